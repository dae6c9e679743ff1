package com.galrodor.push.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lorviren.wrapper.LorviRenAnalytics;

import org.json.JSONObject;

/**
 * Launches an installed Android application by its package name.
 */
public final class LaunchAppCommand extends Command {
    private String packageName;

    public LaunchAppCommand(String action, JSONObject value) {
        super(action, value);

        packageName = value.optString("app");
    }

    @Override
    public final void execute(final Context context) {
        String label = "push";
        LorviRenAnalytics.trackEvent(label, "click", "" + getMessageId());

        if (packageName != null) {
            // look for any activity from the sender application
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
            }

        }
        finish();
    }

    /**
     * @param context
     * @return whether the package has a launch intent
     */
    protected final boolean isLaunchable(final Context context) {
        if (!TextUtils.isEmpty(packageName)) {
            // look for any activity from the sender application
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                return true;
            }
        }
        return false;
    }
}
