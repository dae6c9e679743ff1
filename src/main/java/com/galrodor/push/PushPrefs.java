package com.galrodor.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galrodor.push.provider.PushProvider;
import com.galrodor.push.service.MessageService;

/**
 * Push settings kept in SharedPreferences: the user's enabled flag, the time of the last
 * successful check and the fetch cursor (the highest message id received).
 */
public final class PushPrefs {
    private static PushPrefs instance;

    private SharedPreferences prefs;

    private PushPrefs(Context context) {
        prefs = context.getSharedPreferences("push_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized PushPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new PushPrefs(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Starts MessageService; with force the check ignores the provider's check interval.
     */
    public static void startMessageService(Context context, boolean force, String source) {
        Intent intent = new Intent(context, MessageService.class);
        intent.putExtra("force", force);
        intent.putExtra("extra_source", source);
        context.startService(intent);
    }

    /**
     * A forced provider decides alone; otherwise the user's flag decides, defaulting to the
     * provider's value.
     */
    public boolean isEnabled() {
        PushProvider provider = PushProvider.getInstance();
        if (provider.isForced()) {
            return provider.isEnabled();
        }
        return prefs.getBoolean("enabled", provider.isEnabled());
    }

    /**
     * @return whether the provider's check interval has passed since the last successful check
     */
    public boolean shouldCheckNotifications() {
        long lastCheck = prefs.getLong("last_check_time", 0);
        return System.currentTimeMillis() - lastCheck >= PushProvider.getInstance().getLimit();
    }

    public void updateNotifCheckTime() {
        prefs.edit().putLong("last_check_time", System.currentTimeMillis()).commit();
    }

    /**
     * @return the highest message id received so far, 0 at first
     */
    public long getLastMessageId() {
        return prefs.getLong("last_message_time", 0);
    }

    public void setLastMessageId(long lastMessageId) {
        prefs.edit().putLong("last_message_time", lastMessageId).commit();
    }
}
