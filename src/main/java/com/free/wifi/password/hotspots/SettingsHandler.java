package com.free.wifi.password.hotspots;

import android.os.Handler;
import android.os.Message;

/**
 * What 1 applies the notification icon setting; arg1 is 1 when "show icon" is checked.
 */
final class SettingsHandler extends Handler {
    private SettingsActivity activity;

    SettingsHandler(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            SettingsActivity.applyShowIconSetting(activity, msg.arg1 == 0);
        }
    }
}
