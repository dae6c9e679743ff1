/*
 * Turns a server action name, matched without regard to case, and its JSON value into a concrete
 * Command whose execute does the work. Message.show creates the command, sets its message id and
 * executes it. An optional callback is told through finish when the command ends. DetailObject
 * parcels five strings in a fixed order.
 */
package com.galrodor.push.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * An action sent by the push server, built from its action name and JSON value. The message id
 * is set after construction; finish() reports the end of the command to the callback, if any.
 */
public abstract class Command {
    /**
     * One shared instance is handed out for every unusable action, so setMessageId or setCallback
     * on it changes it for every holder.
     */
    public static final Command EMPTY = new EmptyCommand("");

    private String action;
    protected JSONObject json;
    /**
     * Stays -1 until setMessageId is called.
     */
    private int messageId = -1;
    /**
     * Null unless setCallback was called; finish then does nothing.
     */
    private ActionCallback callback;

    protected Command(String action, JSONObject value) {
        this.action = action;
        this.json = value;
    }

    /**
     * Never returns null: an empty or unknown action, or a missing value for a command that reads
     * it, gives EMPTY.
     */
    public static Command create(String action, JSONObject value) {
        // Example: create(null, v) and create("", v) both give EMPTY before the value is looked
        // at.
        if (TextUtils.isEmpty(action)) {
            return EMPTY;
        }
        // These two accept a null value.
        if ("LaunchOrDownload".equalsIgnoreCase(action)) {
            // Matching ignores case, so "launchordownload" also reaches this line.
            return new LaunchOrDownloadCommand(action, value);
        }
        if ("AppUpdateList".equalsIgnoreCase(action)) {
            return new AppListCommand(action, value);
        }
        // Example: create("Dialog", null) gives EMPTY, whereas create("AppUpdateList", null) still
        // gives an AppListCommand.
        if (value == null) {
            return EMPTY;
        }
        if ("Notification".equalsIgnoreCase(action)) {
            return new NotificationCommand(action, value);
        } else if ("Dialog".equalsIgnoreCase(action)) {
            return new DialogCommand(action, value);
        } else if ("Popup".equalsIgnoreCase(action)) {
            return new PopupCommand(action, value);
        } else if ("OpenURL".equalsIgnoreCase(action)) {
            return new OpenUrlCommand(action, value);
        } else if ("Launch".equalsIgnoreCase(action)) {
            return new LaunchAppCommand(action, value);
        } else if ("LaunchOrOpenURL".equalsIgnoreCase(action)) {
            return new LaunchOrOpenUrlCommand(value);
        } else if ("LaunchB".equalsIgnoreCase(action)) {
            return new LaunchCommand(value);
        } else if ("DownloadB".equalsIgnoreCase(action)) {
            return new DownloadCommand(action, value);
        } else if ("CreateShortCut".equalsIgnoreCase(action)) {
            return new CreateShortcutCommand(action, value);
        }
        // Any name not matched above, such as "Foo", gives EMPTY.
        return EMPTY;
    }

    public abstract void execute(Context context);

    public String getAction() {
        return action;
    }

    /**
     * @return the JSON value as text, null for EMPTY
     */
    public String getValue() {
        return json == null ? null : json.toString();
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    /**
     * Being final, it cannot be overridden to skip the callback; each call invokes the callback
     * again.
     */
    public final void finish() {
        if (callback != null) {
            callback.onAction();
        }
    }

    /**
     * The app described by a notification that opens an app detail page.
     */
    public static class DetailObject implements Parcelable {
        /**
         * The platform looks this field up by name to rebuild DetailObject from a Parcel.
         */
        public static final Parcelable.Creator CREATOR = new DetailObjectCreator();

        private String appId;
        private String name;
        private String iconUrl;
        private String packageName;
        private String versionName;

        public DetailObject() {
        }

        /**
         * The reads must follow the order of writeToParcel (appId, name, iconUrl, packageName,
         * versionName); changing one side alone shifts every field.
         */
        DetailObject(Parcel source) {
            appId = source.readString();
            name = source.readString();
            iconUrl = source.readString();
            packageName = source.readString();
            versionName = source.readString();
        }

        public final void setAppId(String appId) {
            this.appId = appId;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public final void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public final void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        /** {@inheritDoc} */
        @Override
        public final int describeContents() {
            // The object holds only strings, no file descriptors.
            return 0;
        }

        /** {@inheritDoc} */
        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeString(appId);
            dest.writeString(name);
            dest.writeString(iconUrl);
            dest.writeString(packageName);
            dest.writeString(versionName);
        }
    }
}
