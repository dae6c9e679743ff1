/*
 * Builds and shows an alert dialog from a JSON description. The constructor reads the title,
 * description, cancelable flag and a buttons array into ButtonSpec objects. Execute maps up to
 * three buttons onto the positive, neutral and negative slots, and each slot runs its own command
 * when clicked. Dismissing the dialog finishes this command through DialogDismissListener, rather
 * than execute finishing it.
 */
package com.galrodor.push.model;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import com.mobile.log.Logger;

final class DialogCommand extends Command {
    private String title;
    private String description;
    private boolean cancelable;
    private ButtonSpec[] buttons;

    DialogCommand(String action, JSONObject value) {
        super(action, value);

        title = value.optString("title");
        description = value.optString("description");
        // Dialogs are cancelable unless the JSON sets cancelable to false.
        cancelable = value.optBoolean("cancelable", true);

        JSONArray buttons = value.optJSONArray("buttons");
        if (buttons == null) {
            // A missing buttons array gives an empty array, so the switch in execute sees zero,
            // matches no case and adds no buttons.
            this.buttons = new ButtonSpec[0];
        } else {
            ButtonSpec[] buttonSpecs = new ButtonSpec[buttons.length()];
            for (int idx = 0; idx < buttonSpecs.length; ++idx) {
                // optJSONObject returns null for an entry that is not an object, and ButtonSpec
                // reads fields from its argument, so each entry needs to be an object.
                buttonSpecs[idx] = new ButtonSpec(buttons.optJSONObject(idx));
            }

            this.buttons = buttonSpecs;
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void execute(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(description);
        builder.setCancelable(cancelable);

        // At most three buttons; each case falls through to add the lower ones too
        switch (Math.min(buttons.length, 3)) {
            case 3:
                // Example: with four specs, min gives 3, so specs 0, 1 and 2 become the positive,
                // neutral and negative buttons and the fourth is dropped.
                ButtonSpec negativeButton = buttons[2];
                builder.setNegativeButton(negativeButton.getText(), new ButtonClickListener(context,
                        negativeButton));
            case 2:
                ButtonSpec neutralButton = buttons[1];
                builder.setNeutralButton(neutralButton.getText(), new ButtonClickListener(context,
                        neutralButton));
            case 1:
                ButtonSpec positiveButton = buttons[0];
                builder.setPositiveButton(positiveButton.getText(), new ButtonClickListener(context,
                        positiveButton));
                break;
        }
        try {
            AlertDialog dialog = builder.create();
            // The listener is attached before show so that the command finishes only once the
            // dialog goes away.
            dialog.setOnDismissListener(new DialogDismissListener(this));
            dialog.show();
        } catch (Exception e) {
            // Any failure while creating or showing the dialog is logged at info level and
            // swallowed.
            Logger.info(this.getClass().getSimpleName(), e.toString());
        }
    }

}
