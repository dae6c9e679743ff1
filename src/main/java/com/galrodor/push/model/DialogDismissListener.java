/*
 * Finishes a dialog command once its dialog is dismissed, whether by a button click, a cancel or
 * code.
 */
package com.galrodor.push.model;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    private DialogCommand command;

    DialogDismissListener(DialogCommand command) {
        this.command = command;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        command.finish();
    }
}
