/*
 * Turns a plain view click into an OnItemClickListener call for a fixed row. It passes the
 * position as both position and id, with null for the AdapterView and view. A null listener makes
 * the click do nothing.
 */
package com.free.wifi.password.hotspots.lottery.adapter;

import android.view.View;
import android.widget.AdapterView;

final class PositionClickListener implements View.OnClickListener {
    private AdapterView.OnItemClickListener listener;
    private int position;

    PositionClickListener(AdapterView.OnItemClickListener onItemClickListener, int pos) {
        listener = onItemClickListener;
        position = pos;
    }

    public final void onClick(View view) {
        if (listener != null) {
            listener.onItemClick(null, null, position, position);
        }
    }
}
