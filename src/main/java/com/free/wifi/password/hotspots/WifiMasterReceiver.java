/*
 * The receiver turns Wi-Fi radio changes, network connection changes, the app's status_changed
 * broadcasts, boot completion and connectivity changes into notifications and service starts.
 * Radio, network and scan-result broadcasts are also forwarded to WifiStateService, carrying the
 * original intent, and each triggers a query request. showNotification maps a numeric status to a
 * title and text and posts under id 0, so each post replaces the last, but only while the
 * show-icon setting is on. The static notificationShown flag is shared by every call in the
 * process. While it is true, a disconnect does not overwrite the notification with the radio
 * state.
 */
package com.free.wifi.password.hotspots;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;

import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.free.wifi.password.hotspots.lottery.LotterySettings;
import com.free.wifi.password.hotspots.lottery.ShareWifiManager;
import com.free.wifi.password.hotspots.worker.query.QueryWifiManager;
import com.free.wifi.password.hotspots.network.Logger;
import com.free.wifi.password.hotspots.network.WifiHelper;
import com.mobile.context.AppContext;
import com.mobile.support.NetworkChecker;
import com.galrodor.push.PushPrefs;

/**
 * To receive the {@link WifiManager#WIFI_STATE_CHANGED_ACTION} and
 * {@link WifiManager#NETWORK_STATE_CHANGED_ACTION} intents
 */

public class WifiMasterReceiver extends BroadcastReceiver {

    private static final java.lang.String TAG = "WifiMasterReceiver";

    /**
     * Set only by the default branch with display true, and cleared by types 81 and 82 and
     * whenever the connection service is not running.
     */
    private static boolean notificationShown = false;

    /**
     * A type of 0 or less does nothing. contentText starts as desc, and most cases replace it with
     * a string resource. Example: type 84 with desc "Home" gets the status title and the
     * connected_to_wifi text formatted with "Home". An unknown type posts a progress title only
     * when display is true and returns otherwise.
     */
    private static void showNotification(Context context, final int type, final String desc, boolean display) {

        String contentTitle = null;
        String contentText = desc;
        Intent targetIntent = new Intent();
        if (type > 0) {
            switch (type) {
                case 1: {
                    contentTitle = context.getString(R.string.notif_wifi_disabling_title);
                    break;
                }
                case 2: {
                    contentTitle = context.getString(R.string.notif_wifi_disabled_title);
                    contentText = context.getString(R.string.notif_wifi_disabled_text);
                    break;
                }
                case 3: {
                    contentTitle = context.getString(R.string.notif_wifi_enabling_title);
                    contentText = context.getString(R.string.notif_wifi_enabling_text);
                    break;
                }
                case 4: {
                    contentTitle = context.getString(R.string.notif_wifi_enabled_title);
                    contentText = context.getString(R.string.notif_tap_to_connect);
                    // Only this type gives the tap intent an action, which WifiMasterActivity
                    // reads as a request to connect.
                    targetIntent.setAction("com.free.wifi.password.hotspots.auto_connection");
                    break;
                }
                case 5: {
                    contentTitle = context.getString(R.string.notif_wifi_unknown_title);
                    break;
                }
                case 71: {
                    contentTitle = context.getString(R.string.notif_progress_title);
                    contentText = context.getString(R.string.notif_state71_text);
                    break;
                }
                case 81: {
                    contentTitle = new String(desc);
                    contentText = context.getString(R.string.notif_checking_connection);
                    notificationShown = false;
                    break;
                }
                case 82: {
                    contentTitle = context.getString(R.string.connect_failed);
                    contentText = context.getString(R.string.notif_connect_failed_text);
                    notificationShown = false;
                    break;
                }
                case 83: {
                    contentTitle = new String(desc);
                    contentText = context.getString(R.string.notif_wifi_limited_text);
                    break;
                }
                case 84: {
                    contentTitle = context.getString(R.string.notif_wifi_status_title);
                    contentText = context.getString(R.string.connected_to_wifi, desc);
                    break;
                }
                case 85: {
                    contentTitle = context.getString(R.string.notif_wifi_status_title);
                    contentText = context.getString(R.string.notif_wifi_needs_auth_text, desc);
                    break;
                }
                default: {
                    if (display) {
                        contentTitle = context.getString(R.string.notif_progress_title);
                        notificationShown = true;
                    } else {
                        return;
                    }
                    break;
                }
            }

            // With the setting off nothing is posted, but the flag changes made above still apply.
            if (ConnectProcessor.getBooleanSetting(context,
                    "wifi_show_icon_on_notification", true)) {
                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(context);
                builder.setAutoCancel(true);
                builder.setSmallIcon(R.drawable.ic_stat_notify);
                // Html.fromHtml renders the bold markup that onReceive adds around SSIDs.
                builder.setContentTitle(Html.fromHtml(contentTitle));
                if (!TextUtils.isEmpty(contentText)) {
                    builder.setContentText(Html.fromHtml(contentText));
                }
                // setClass keeps any action set above, so a Wi-Fi-enabled tap opens the activity
                // with auto_connection.
                targetIntent.setClass(context, WifiMasterActivity.class);
                // FLAG_CANCEL_CURRENT with request code 0 replaces the earlier pending intent, so
                // an old action does not stay attached to a newer notification.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                        targetIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                builder.setContentIntent(pendingIntent);

                NotificationManager manager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(0, builder.getNotification());
            }
        }
    }

    /**
     * The radio state is mapped through toSecurityIndex and always posted with display true. A
     * positive value outside the listed cases therefore falls to the default branch and sets
     * notificationShown.
     */
    private static void showWifiStateNotification(Context context, WifiManager wifiManager) {
        final int wifiState = wifiManager.getWifiState();
        final int type = ConnectProcessor.toSecurityIndex(wifiState);
        showNotification(context, type, null, true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            return;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // When the connection service is not running, the flag is cleared so that disconnects can
        // show the radio state again.
        if (!ConnectProcessor.isServiceRunning(context, "com.free.wifi.password.hotspots.WifiMasterConnectionService")) {
            notificationShown = false;
        }

        final String action = intent.getAction();
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action) ||
                WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action) ||
                WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // Forwarded intents reach WifiStateService through startService, with the original
            // broadcast as the "intent" extra.
            Intent stateIntent = new Intent(context, WifiStateService.class);
            stateIntent.setAction("ACTION_BROADCAST_RECEIVED");
            stateIntent.putExtra("intent", intent);
            context.startService(stateIntent);
            QueryWifiManager.getInstance().requestQuery();
        }

        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            Parcelable parcelableExtra = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (parcelableExtra != null) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                Logger.info(TAG, "receive the network state changed: " + networkInfo.getState());
                if (networkInfo.isConnected()) {
                    ConnectProcessor.trackCurrentWifi(context);
                    WifiRecordManager.getInstance().shareIfNeeded(context);

                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // The SSID is unquoted and bolded, then posted as type 81, which also clears
                    // notificationShown.
                    if (wifiInfo.getSSID() != null) {
                        String ssid = ConnectProcessor.stripQuotes(wifiInfo.getSSID());
                        ssid = ConnectProcessor.boldHtml(ssid);
                        final String title = context.getString(R.string.connected_to_ssid, ssid);
                        showNotification(context, 81, title, true);
                    }
                    WifiHelper.startPingService(context, false);
                    if (LotterySettings.getInstance().hasActivity()) {
                        ShareWifiManager.getInstance().onNetworkChanged(networkInfo);
                    } else {
                        Logger.info(TAG, "receive the network state connected, but activity is not enabled");
                    }
                } else if (NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {
                    if (!notificationShown) {
                        showWifiStateNotification(context, wifiManager);
                    }
                }
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {

            // A missing extra counts as WIFI_STATE_DISABLED.
            int newWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_DISABLED);
            Logger.info(TAG, "receive the wifi state changed: " + newWifiState);
            showWifiStateNotification(context, wifiManager);
            if (newWifiState == WifiManager.WIFI_STATE_ENABLED
                    && ConnectProcessor.getBooleanSetting(context, "wifi_start_app_when_wifi_on", false)) {
                Intent startIntent = new Intent(context, WifiMasterActivity.class);
                // A receiver's context is not an activity, so starting one needs
                // FLAG_ACTIVITY_NEW_TASK.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startIntent);
            }
        } else if ("com.free.wifi.password.hotspots.status_changed".equals(action)) {
            // A missing state extra defaults to 91, which, like an explicit 91, redraws the
            // radio-state notification and ignores desc and display.
            int type = intent.getIntExtra("state", 91);
            String desc = intent.getStringExtra("description");
            boolean display = intent.getBooleanExtra("display", false);
            if (type == 91) {
                showWifiStateNotification(context, wifiManager);
            } else {
                showNotification(context, type, desc, display);
            }
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            WifiMasterService.startOnBoot();
        } else if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // Push and lottery refreshes run only when NetworkChecker reports the network as
            // available.
            if (NetworkChecker.isAvailable(context)) {
                PushPrefs.startMessageService(AppContext.getContext(), false, TAG);
                LotterySettings.getInstance().refreshNow();
            }
        }
    }
}
