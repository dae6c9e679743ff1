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
        openUrlCommand.setMessageId(getMessageId());

        launchCommand = new LaunchAppCommand("Launch", value);
        launchCommand.setMessageId(getMessageId());
    }

    @Override
    public final void execute(final Context context) {
        if (launchCommand.isLaunchable(context)) {
            launchCommand.execute(context);
        } else {
            openUrlCommand.execute(context);
        }
        finish();
    }
}
