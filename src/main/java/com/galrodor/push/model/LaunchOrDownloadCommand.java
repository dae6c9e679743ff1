/*
 * Chooses between opening, launching and downloading an app. A download URL not ending in an APK
 * suffix is opened with a view intent. An APK URL goes straight to a download broadcast. With no
 * URL, the package's launcher is started when one exists. Whenever nothing was opened or launched,
 * a download-or-install broadcast carries the app fields and message id, and the command finishes
 * on every path.
 */
package com.galrodor.push.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.log.Logger;

import org.json.JSONObject;

/**
 * Opens a non-APK download URL and asks for a download of an APK one, or launches the package and asks for a
 * download when it cannot be launched.
 */
public final class LaunchOrDownloadCommand extends Command {
    /**
     * These stay null when the JSON value is null, and they are then sent as null extras.
     */
    private String downloadUrl = null;
    private String iconUrl = null;
    private String appName = null;
    private String packageName = null;
    private String appId = null;
    private String tid = null;
    private boolean force = false;

    public LaunchOrDownloadCommand(String action, JSONObject value) {
        super(action, value);

        if (value != null) {
            downloadUrl = value.optString("download_url");
            appName = value.optString("name");
            packageName = value.optString("package_name");
            iconUrl = value.optString("icon_url");
            // A missing app_id gives optLong's 0, so appId becomes "0".
            appId = String.valueOf(value.optLong("app_id"));
            tid = value.optString("tid");
            force = value.optBoolean("force", false);
        }
    }

    /**
     * 
     * @param context
     */
    @Override
    public final void execute(final Context context) {
        String label = "push";

        LorviRenAnalytics.trackEvent(label, "click", "" + getMessageId());
        Logger.debug("beluga_show", "LaunchOrDownload-->" + label + "-->click-->" + getMessageId());

        // This starts true so that an empty URL with an empty or unlaunchable package still
        // reaches the download broadcast.
        boolean needDownloadApp = true;

        if (!TextUtils.isEmpty(downloadUrl)) {
            // Only an all-lowercase or all-uppercase suffix counts. For example, "x.Apk" is
            // treated as a page and opened, not downloaded.
            if (downloadUrl.endsWith(".apk") || downloadUrl.endsWith(".APK")) {
                needDownloadApp = true;
            } else {
                // A failed open is only logged; no download is sent for a non-APK URL.
                needDownloadApp = false;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(downloadUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Logger.info("beluga_show", "LaunchOrDownload-->open url failed: " + e);
                }
            }
        } else {
            if (!TextUtils.isEmpty(packageName)) {
                try {
                    Intent launcherIntent = context.getPackageManager().getLaunchIntentForPackage(
                            packageName);

                    if (launcherIntent != null) {
                        needDownloadApp = false;
                        launcherIntent.setAction(Intent.ACTION_VIEW);
                        context.startActivity(launcherIntent);

                    }
                } catch (Exception e) {
                    // Any exception while looking up or starting the launcher falls back to the
                    // download broadcast.
                    needDownloadApp = true;
                }
            }
        }

        if (needDownloadApp) {
            Intent downloadIntent = new Intent(
                    "com.dolphin.downloader.action.DOWNLOAD_OR_INSTALL_EXTERNAL");
            downloadIntent.putExtra("key_tid", tid);
            downloadIntent.putExtra("key_appid", appId);
            downloadIntent.putExtra("key_app_name", appName);
            downloadIntent.putExtra("key_icon_url", iconUrl);
            downloadIntent.putExtra("is_background", false);
            downloadIntent.putExtra("key_pkgname", packageName);
            downloadIntent.putExtra("is_force", force);
            // The message id goes with the download request, matching the other broadcasting
            // commands.
            downloadIntent.putExtra("message_id", getMessageId());
            context.sendBroadcast(downloadIntent);
        }
        finish();

    }
}
