/*
 * Lets a click on any view toggle the given checkbox, by reading its checked state and setting the
 * opposite.
 */
package com.free.wifi.password.hotspots;

import android.view.View;
import android.widget.CheckBox;

final class CheckBoxClickListener implements android.view.View.OnClickListener {
    private CheckBox checkBox;

    CheckBoxClickListener(CheckBox checkbox) {
        checkBox = checkbox;
    }

    public final void onClick(View view) {
        boolean flag = checkBox.isChecked();
        checkBox.setChecked(!flag);
    }

}
