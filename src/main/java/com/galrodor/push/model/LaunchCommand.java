/*
 * Launches another installed app in two phases. The first execute for a message id only tracks a
 * show event and saves the JSON under that id with LaunchedAppManager. A later execute, once the
 * id is recorded, starts the target and retires the record. The target is the explicit activity
 * from the package and description fields when it resolves, otherwise the package's launcher
 * intent. Nothing happens when neither can be launched.
 */
package com.galrodor.push.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.galrodor.push.LaunchedAppManager;
import com.mobile.log.Logger;

import org.json.JSONObject;

/**
 * Launches another application when the message is already recorded, otherwise records it.
 */
final class LaunchCommand extends Command {
    private String packageName;
    private String className;
    private String value;

    public LaunchCommand(JSONObject value) {
        super("LaunchB", value);
        this.value = value.toString();
        packageName = value.optString("package_name");
        value.optString("name");
        // the activity class name is sent in the "description" field
        className = value.optString("description");
    }

    private boolean isPackageLaunchable(final Context context) {
        Intent launcherIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        return launcherIntent != null;
    }

    private boolean isActivityResolvable(final Context context) {
        boolean resolvable = false;
        // An empty class name, which optString returns when description is absent, means no
        // explicit activity is tried.
        if (!TextUtils.isEmpty(className)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, className));
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                resolvable = true;
            }
        }
        return resolvable;
    }

    @Override
    public final void execute(final Context context) {
        // Returning early here also skips saving the record, so a message for an app that cannot
        // be launched is never stored.
        if (!isPackageLaunchable(context) && !isActivityResolvable(context)) {
            return;
        }
        if (LaunchedAppManager.getInstance().isRecorded(getMessageId())) {
            // The explicit activity is checked first and takes precedence over the launcher
            // intent.
            if (isActivityResolvable(context)) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, className));
                // NEW_TASK is required to start an activity from a context that may not be an
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("LaunchB", true);
                try {
                    context.startActivity(intent);
                    // The record is retired only after startActivity returns, so a
                    // SecurityException leaves the message recorded.
                    LaunchedAppManager.getInstance().retireRecord(getMessageId(), packageName);
                    Logger.debug("Command", packageName + " launched successfully");
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            } else if (isPackageLaunchable(context)) {
                Intent launcherIntent = context.getPackageManager().getLaunchIntentForPackage(
                        packageName);
                // Both launch paths mark the started intent with the LaunchB extra set to true.
                launcherIntent.putExtra("LaunchB", true);
                context.startActivity(launcherIntent);
                LaunchedAppManager.getInstance().retireRecord(getMessageId(), packageName);
                Logger.debug("Command", packageName + " launched successfully");
            }
        } else {

            String label = "push";
            String action = "show";

            LorviRenAnalytics.trackEvent(label, action, "" + getMessageId());

            // The whole JSON string is saved, not just the package, under this message id.
            LaunchedAppManager.getInstance().saveRecord(getMessageId(), value);
        }

    }
}
