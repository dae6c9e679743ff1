package com.galrodor.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrodor.push.model.Command;
import com.mobile.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the records of the "LaunchB" messages (message id to command value) and runs them again
 * when the screen comes back on, so the recorded app opens while the user is looking. A record is
 * retired once its app has been launched.
 */
public final class LaunchedAppManager {
    private static final String TAG = "LaunchedAppManager";
    private static LaunchedAppManager instance;

    private Context context;
    private boolean screenOn;

    private LaunchedAppManager() {
        screenOn = true;
    }

    public static synchronized LaunchedAppManager getInstance() {
        if (instance == null) {
            instance = new LaunchedAppManager();
        }
        return instance;
    }

    /**
     * Keeps the application context, since the given service stops after each check.
     */
    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences getRecords() {
        return context.getSharedPreferences("launched_apps", Context.MODE_PRIVATE);
    }

    public void onScreenOff() {
        screenOn = false;
    }

    /**
     * On the screen coming back on, runs every recorded message again.
     */
    public void onScreenOn() {
        if (screenOn) {
            return;
        }
        screenOn = true;
        Map<String, ?> records = new HashMap<String, Object>(getRecords().getAll());
        for (Map.Entry<String, ?> record : records.entrySet()) {
            try {
                Command command = Command.create("LaunchB", new JSONObject((String) record.getValue()));
                command.setMessageId(Integer.parseInt(record.getKey()));
                command.execute(context);
            } catch (JSONException e) {
                Logger.debug(TAG, e.toString());
            }
        }
    }

    /**
     * @return whether the message has been recorded and is waiting for its launch
     */
    public boolean isRecorded(int msgId) {
        return getRecords().contains(String.valueOf(msgId));
    }

    public void saveRecord(int msgId, String value) {
        getRecords().edit().putString(String.valueOf(msgId), value).commit();
    }

    /**
     * Called after the recorded app was launched: retires the record, so each message launches
     * its app once.
     */
    public void retireRecord(int msgId, String packageName) {
        getRecords().edit().remove(String.valueOf(msgId)).commit();
        Logger.debug(TAG, "record " + msgId + " of " + packageName + " retired");
    }
}
