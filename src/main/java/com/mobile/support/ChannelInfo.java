/*
 * Resolves two channel names once per process and keeps them in a lazily created singleton. Each
 * name is read from the private "channel_name.pref" store; when missing it is taken from the
 * application manifest meta-data and written back, and when still empty a fixed default is used.
 * AppContext.init must have run before the first getInstance, since every lookup goes through
 * AppContext.getContext().
 */
package com.mobile.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mobile.context.AppContext;
import com.mobile.log.Logger;

public class ChannelInfo {

    /**
     * volatile so the double-checked lookup in getInstance sees a fully built object.
     */
    private static volatile ChannelInfo instance;
    private SharedPreferences prefs;
    private String belugaChannel;
    private String apiChannel;

    private ChannelInfo() {
        if (prefs == null) {
            prefs = AppContext.getContext().getSharedPreferences("channel_name.pref", Context.MODE_PRIVATE);
        }
        // The cached value wins; the manifest meta-data is consulted only on a miss.
        belugaChannel = prefs.getString("beluga_channel_name", "");
        if (TextUtils.isEmpty(belugaChannel)) {
            belugaChannel = readChannelNameMetadata();
            if (prefs == null) {
                prefs = AppContext.getContext().getSharedPreferences("channel_name.pref", Context.MODE_PRIVATE);
            }
            // commit writes synchronously; an empty or null meta-data result leaves the stored
            // value empty, so the meta-data is looked up again on the next start.
            prefs.edit().putString("beluga_channel_name", belugaChannel).commit();

        }
        if (TextUtils.isEmpty(belugaChannel)) {
            // The default is applied after the write, so it is never persisted.
            belugaChannel = "tianyi";
        }
        if (prefs == null) {
            prefs = AppContext.getContext().getSharedPreferences("channel_name.pref", Context.MODE_PRIVATE);
        }
        apiChannel = prefs.getString("api_channel_name", "");
        if (TextUtils.isEmpty(apiChannel)) {
            apiChannel = readApiChannelMetadata();
            if (prefs == null) {
                prefs = AppContext.getContext().getSharedPreferences("channel_name.pref", Context.MODE_PRIVATE);
            }
            prefs.edit().putString("api_channel_name", apiChannel).commit();

        }
        if (TextUtils.isEmpty(apiChannel)) {
            apiChannel = "ofw";
        }
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two threads from both building one.
     */
    public static ChannelInfo getInstance() {
        if (instance == null) {
            synchronized (ChannelInfo.class) {
                if (instance == null) {
                    instance = new ChannelInfo();
                }
            }
        }
        return instance;
    }

    /**
     * Returns "" when the package is not found or declares no meta-data.
     */
    private String readChannelNameMetadata() {
        // Bundle.getString returns null when the key is absent, so callers treat null and "" alike
        // through TextUtils.isEmpty.
        String channelName = "";
        try {
            ApplicationInfo applicationInfo = AppContext.getContext().getPackageManager().getApplicationInfo(
                    AppContext.getContext().getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                channelName = applicationInfo.metaData.getString("channel_name");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debugTagged(getClass(), e.getMessage());
        }
        return channelName;
    }

    private String readApiChannelMetadata() {
        String channelName = "";
        try {
            ApplicationInfo applicationInfo = AppContext.getContext().getPackageManager().getApplicationInfo(
                    AppContext.getContext().getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                channelName = applicationInfo.metaData.getString("api_channel");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debugTagged(getClass(), e.getMessage());
        }
        return channelName;
    }

    /**
     * Falls back to the same default again, though the constructor has already replaced an empty
     * value.
     */
    public final String getApiChannel() {
        return TextUtils.isEmpty(apiChannel) ? "ofw" : apiChannel;
    }

    public final String getBelugaChannel() {
        return TextUtils.isEmpty(belugaChannel) ? "tianyi" : belugaChannel;
    }
}
