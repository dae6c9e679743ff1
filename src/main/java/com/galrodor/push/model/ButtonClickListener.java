/*
 * Runs a dialog button's command when that button is clicked. It uses the context given at
 * construction and ignores the dialog and button index.
 */
package com.galrodor.push.model;

import android.content.Context;
import android.content.DialogInterface;

final class ButtonClickListener implements DialogInterface.OnClickListener {
    private Context context;
    private ButtonSpec button;

    ButtonClickListener(Context context, ButtonSpec button) {
        this.context = context;
        this.button = button;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The command comes from the ButtonSpec, built from the button's action and value JSON.
        button.getCommand().execute(context);
    }
}
