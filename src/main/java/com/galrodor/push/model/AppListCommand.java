package com.galrodor.push.model;

import android.content.Context;

import org.json.JSONObject;

/**
 * Carries an app list; running it only finishes the command.
 */
public final class AppListCommand extends Command {
    public AppListCommand(String action, JSONObject value) {
        super(action, value);

        if (value != null) {
            value.optJSONArray("apps");
        }
    }

    @Override
    public final void execute(final Context context) {
        finish();
    }

}
