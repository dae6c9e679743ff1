/*
 * Turns a push message into either a stored pending dialog or a status-bar notification. The
 * constructor reads the text, the clearable flag, the click and delete commands and the display
 * area. For area 1, execute writes the raw JSON and message id to shared preferences. For areas 0
 * and 2, it fetches an optional icon, builds a notification whose click and delete pending intents
 * open DialogActivity with the matching command, and posts it. Any other area throws before finish
 * is reached.
 */
package com.galrodor.push.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.images.ImageFetcher;
import com.mobile.images.ImageType;
import com.mobile.images.ImageWorker;
import com.mobile.log.Logger;
import com.galrodor.push.DialogActivity;
import com.galrodor.push.provider.PushProvider;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationCommand extends Command {
    private String title;
    private String description;
    private boolean clearable;
    /**
     * Built from click_action and click_value; its message id is copied in at the start of
     * execute.
     */
    private Command clickCommand;
    private Command deleteCommand;
    /**
     * Selects the branch in execute and defaults to 0 when display_area is absent.
     */
    private int displayArea = 0;
    /**
     * optString on an object value yields its JSON text, which isDetailPage and parseDetailObject
     * then parse again.
     */
    private String clickValue;
    private Context context;
    /**
     * Stays null when there is no icon URL or the fetch returns null, in which case setLargeIcon
     * receives null.
     */
    private Bitmap icon;

    NotificationCommand(String action, JSONObject value) {
        super(action, value);

        title = value.optString("title");
        description = value.optString("description");
        clearable = value.optBoolean("clearable", true);
        clickCommand = Command.create(value.optString("click_action"),
                value.optJSONObject("click_value"));
        deleteCommand = Command.create(value.optString("delete_action"),
                value.optJSONObject("delete_value"));
        displayArea = value.optInt("display_area");
        clickValue = value.optString("click_value");

    }

    /** {@inheritDoc} */
    @Override
    public final void execute(final Context context) {
        this.context = context;
        // Only the click command receives the message id here; the delete command is not updated.
        clickCommand.setMessageId(getMessageId());
        // display area: 0 and 2 show a notification, 1 stores a pending dialog
        switch (displayArea) {
            case 1: {
                Logger.debug("Notification", "execute display a push dialog, title: " + title);
                SharedPreferences sharedPreferences = context.getSharedPreferences(
                        "pending_notification", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Both entries use fixed keys, so a newer area-1 message overwrites an older
                // pending one.
                editor.putString("dialog", json.toString());
                editor.putInt("message_id", getMessageId());
                // commit writes synchronously, so the values are stored before finish runs.
                editor.commit();
                break;
            }
            case 0:
            case 2: {
                Logger.debug("Notification",
                        "execute display a push notification, title: " + title);

                String iconUrl = json.optString("icon_url");
                Logger.debug("Notification", "executeNotification id: " + getMessageId() + " iconUrl: "
                        + iconUrl);
                if (!TextUtils.isEmpty(iconUrl)) {
                    // Area 0 fetches the image as an icon and area 2 as a dialog item.
                    ImageType imageType = displayArea == 0 ? ImageType.ICON
                            : ImageType.DIALOG_ITEM;
                    ImageWorker.BitmapDownloadParameter parameter = new ImageWorker.BitmapDownloadParameter(
                            iconUrl, imageType, null);
                    ImageFetcher imageFetcher = ImageFetcher.getInstance(context);
                    // The assignment keeps whatever the fetch returns, including null, and the
                    // null check only decides whether to log.
                    if ((icon = imageFetcher.getBitmapFromNetworkDirectly(parameter)) != null) {
                        Logger.debug("Notification", "onImageLoaded id: " + getMessageId());
                    }
                    // Without its icon the notification still shows.
                    showNotification(this.context);
                } else {
                    showNotification(context);
                }
                LorviRenAnalytics.trackEvent("push", "show", "" + getMessageId());
                Logger.info("beluga_show", "push-->show-->" + getMessageId());
                break;
            }
            default:
                // Throwing here skips finish, so an unknown area leaves the command unfinished.
                throw new IllegalArgumentException("Unknown display area: " + displayArea);
        }
        finish();
    }

    /**
     * Builds the activity pending intent for a click or a delete. The command's action, value and
     * message id are added only for a non-EMPTY command, so EMPTY yields an intent with just the
     * deleting flag. Click and delete use different request codes, so FLAG_UPDATE_CURRENT keeps
     * them as two separate pending intents. Each new notification then replaces the extras of the
     * earlier intent with the same code.
     */
    private static PendingIntent createPendingIntent(final Context context, final Command command,
            final int msgId, final boolean isDeleting) {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("is_deleting_intent", isDeleting);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (command != Command.EMPTY) {
            intent.putExtra("command_action", command.getAction());
            intent.putExtra("command_value", command.getValue());
            intent.putExtra("message_id", msgId);
        }
        int requestCode = !isDeleting ? 428278807
                : 428278808;
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns true only when detail parses as a JSON object whose url starts with the
     * app-detail-page prefix. Invalid JSON is logged and gives false.
     */
    private boolean isDetailPage(String detail) {
        boolean isDetailPage = false;
        if (!TextUtils.isEmpty(detail)) {
            try {
                JSONObject detailJson = new JSONObject(detail);
                String url = detailJson.optString("url");
                if (url.startsWith("estore://app_detail_page")) {
                    isDetailPage = true;
                }
            } catch (JSONException e) {
                Logger.info(this.getClass().getSimpleName(), e.toString());
            }
        }
        return isDetailPage;
    }

    /**
     * Returns null for empty or unparsable input; otherwise a DetailObject with the five fields,
     * where missing keys give empty strings.
     */
    private DetailObject parseDetailObject(String detail) {
        DetailObject detailObject = null;
        if (!TextUtils.isEmpty(detail)) {
            try {
                JSONObject object = new JSONObject(detail);
                detailObject = new DetailObject();
                detailObject.setAppId(object.optString("app_id"));
                detailObject.setName(object.optString("name"));
                detailObject.setIconUrl(object.optString("icon_url"));
                detailObject.setPackageName(object.optString("package_name"));
                detailObject.setVersionName(object.optString("version_name"));
            } catch (JSONException e) {
                Logger.info(this.getClass().getSimpleName(), e.toString());
            }
        }

        return detailObject;
    }

    private void showNotification(Context context) {
        boolean isDetail = isDetailPage(clickValue);
        PendingIntent deleteIntent = createPendingIntent(context, deleteCommand, getMessageId(), true);
        PendingIntent clickIntent = createPendingIntent(context, clickCommand, getMessageId(), false);

        Intent serviceIntent = new Intent();
        // The service is addressed by class name inside this app's package; for example, package
        // a.b gives a.b.service.DetailBackgroundService.
        serviceIntent.setClassName(context.getPackageName(), context.getPackageName()
                + ".service.DetailBackgroundService");
        serviceIntent.putExtra("update_notification",
                428278807);
        // The detail object may be null when click_value is empty or invalid.
        serviceIntent.putExtra("push_detail", parseDetailObject(clickValue));
        PendingIntent serviceIntentPI = PendingIntent.getService(context,
                428868119, serviceIntent, 0);
        PushProvider.getInstance();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(context.getApplicationInfo().icon);
        builder.setContentTitle(title);
        builder.setContentText(description);
        builder.setLargeIcon(icon);
        builder.setContentIntent(clickIntent);
        builder.setDeleteIntent(deleteIntent);
        builder.setAutoCancel(true);
        Notification notification = builder.getNotification();
        NotificationManager manager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // From API 26 a notification needs a channel, so the push channel is created and the
        // notification rebuilt with that channel id; creating a channel with an existing id does
        // not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("push",
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
            notification = Notification.Builder.recoverBuilder(context, notification)
                    .setChannelId("push").build();
        }
        if (!clearable) {
            // Without this flag, the user's clear-all action removes the notification.
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }
        // A fixed notification id means each new push notification replaces the previous one
        // rather than adding another.
        manager.notify(428278807, notification);
    }

}
