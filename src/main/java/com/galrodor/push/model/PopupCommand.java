/*
 * Hands a dialog to DialogActivity. The JSON is kept as a string and passed with the fixed Dialog
 * action, so the activity receives it as a Dialog command.
 */
package com.galrodor.push.model;

import android.content.Context;
import android.content.Intent;

import com.mobile.log.Logger;
import com.galrodor.push.DialogActivity;

import org.json.JSONObject;

/**
 * Starts DialogActivity to show a dialog command.
 */
final class PopupCommand extends Command {
    private String value;

    PopupCommand(String action, JSONObject value) {
        super(action, value);

        this.value = value.toString();
    }

    /** {@inheritDoc} */
    @Override
    public final void execute(final Context context) {
        try {
            Intent intent = new Intent(context, DialogActivity.class);
            intent.putExtra("command_action", "Dialog");
            intent.putExtra("command_value", value);
            // NEW_TASK allows starting from a non-activity context. A start failure is only
            // logged, and the command still finishes.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.info("Command#Popup", e.toString());
        }
        finish();
    }

}
