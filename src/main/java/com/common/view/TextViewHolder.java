package com.common.view;

import android.view.View;
import android.widget.TextView;

/**
 * Holds the text view of a one-line list row: the row itself when it is a TextView, otherwise its
 * child with id android.R.id.text1.
 */
public final class TextViewHolder {
    public TextView textView;

    public TextViewHolder(View row) {
        if (row instanceof TextView) {
            textView = (TextView) row;
        } else {
            textView = (TextView) row.findViewById(android.R.id.text1);
        }
    }
}
