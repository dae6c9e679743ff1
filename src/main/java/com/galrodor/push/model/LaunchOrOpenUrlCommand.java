package com.galrodor.push.model;

import android.content.Context;

import org.json.JSONObject;

/**
 * Launches the application when it is installed, otherwise opens the URL.
 */
public final class LaunchOrOpenUrlCommand extends Command {
    private final OpenUrlCommand openUrlCommand;
    private final LaunchAppCommand launchCommand;

    public LaunchOrOpenUrlCommand(JSONObject value) {
        super("LaunchOrOpenURL", value);

        openUrlCommand = new OpenUrlCommand("OpenURL", value);

        launchCommand = new LaunchAppCommand("Launch", value);
    }

    @Override
    public final void execute(final Context context) {
        // the message id is set after construction, so it is handed on here
        openUrlCommand.setMessageId(getMessageId());
        launchCommand.setMessageId(getMessageId());
        if (launchCommand.isLaunchable(context)) {
            launchCommand.execute(context);
        } else {
            openUrlCommand.execute(context);
        }
        finish();
    }
}
