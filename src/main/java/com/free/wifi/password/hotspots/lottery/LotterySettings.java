/*
 * Holds the current lottery activity id and refreshes it from a JSON endpoint on a background
 * handler thread. The singleton is created in the static initializer. Its constructor loads the
 * stored activity id, the last non-empty id and the last query time from the pref_lottery
 * preferences. refreshNow and refreshIfDue post a RefreshTask, which calls refreshLotteryInfo and
 * stamps lastQueryTime on success. A changed id is saved and announced with an
 * ACTION_LOTTERY_INFO_CHANGED broadcast.
 */
package com.free.wifi.password.hotspots.lottery;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;

import com.free.wifi.password.hotspots.R;
import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.free.wifi.password.hotspots.network.HttpJsonClient;
import com.free.wifi.password.hotspots.network.Logger;
import com.free.wifi.password.hotspots.worker.QueryHandlerThread;
import com.mobile.context.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class LotterySettings {
    /**
     * Built from the package name so the broadcast action is specific to this app's package.
     */
    public static final String ACTION_LOTTERY_INFO_CHANGED = AppContext.getContext().getPackageName() + ".LOTTERY_INFO_CHANGED";
    private static final LotterySettings instance;
    private static String defaultCity;
    private String activityId;
    /**
     * Keeps the last non-empty id even after the server reports none, so hasAvailableActivity can
     * stay true while hasActivity is false.
     */
    private String lastAvailableActivityId;
    private final Handler handler;
    /**
     * Package-private so RefreshTask can read and update it.
     */
    long lastQueryTime;
    private final HttpJsonClient httpClient;

    public static LotterySettings getInstance() {
        return LotterySettings.instance;
    }

    public static void setLastChosenCity(final String cityCode) {
        ConnectProcessor.putStringPref(AppContext.getContext(), "pref_lottery", "key_last_choose_city", cityCode);
    }

    private void scheduleRefresh(final boolean force) {
        // All refreshes run on the QueryHandlerThread looper, so the network call stays off the
        // caller's thread and refreshes run one at a time.
        this.handler.post(new RefreshTask(this, force));
    }

    public static boolean isLotteryEnabled() {
        return false;
    }

    public static String getLastChosenCity() {
        // Falls back to the first entry of default_lottery_city_code when no city has been saved.
        return ConnectProcessor.getStringPref(AppContext.getContext(), "pref_lottery", "key_last_choose_city", LotterySettings.defaultCity);
    }

    public static void clearFirstChooseCity() {
        ConnectProcessor.putBooleanPref(AppContext.getContext(), "pref_lottery", "key_is_first_choose_city", false);
    }

    public static boolean isFirstChooseCity() {
        // Defaults to true, so a fresh install counts as a first choice until clearFirstChooseCity
        // writes false.
        return ConnectProcessor.getBooleanPref(AppContext.getContext(), "pref_lottery", "key_is_first_choose_city", true);
    }

    /**
     * Runs on the handler thread. Returns true only when the response parses and its status is 0,
     * even if the id did not change.
     */
    final boolean refreshLotteryInfo() {
        boolean succeed = false;
        final Context ctx = AppContext.getContext();
        final JSONObject reqJson = ConnectProcessor.buildBaseRequest(ctx, "activity/get.json");
        // The endpoint can be overridden by the wifi.lottery.url system property.
        final String url = System.getProperty("wifi.lottery.url", "https://lottery-api.example/api/v2/");
        final String responseJson = this.httpClient.postJson(url, reqJson);
        Logger.debug("LotterySettings", String.format("doRefreshLotteryInfo response %s", responseJson));
        // An empty or null response counts as failure, so RefreshTask leaves lastQueryTime alone
        // and the next due check retries.
        if (TextUtils.isEmpty(responseJson)) {
            return false;
        }
        try {
            final JSONObject json = new JSONObject(responseJson);
            if (json.getInt("status") == 0) {
                final JSONObject data = json.optJSONObject("data");
                final JSONObject activityJson = data == null ? null : data.optJSONObject("activity");
                String activityId = null;
                if (activityJson != null) {
                    activityId = activityJson.optString("activity_id");
                }
                // A missing data or activity object becomes an empty id, meaning no activity; for
                // example, status 0 with no data clears a stored id.
                if (activityId == null) {
                    activityId = "";
                }
                // Only a change is saved and broadcast; an unchanged id produces no broadcast.
                if (!activityId.equals(this.activityId)) {
                    final Context context = AppContext.getContext();
                    // An empty id overwrites activityId but never lastAvailableActivityId.
                    if (!TextUtils.isEmpty(activityId)) {
                        this.lastAvailableActivityId = activityId;
                        ConnectProcessor.putStringPref(context, "pref_lottery", "key_last_available_activity_id", activityId);
                    }
                    this.activityId = activityId;
                    Logger.debug("LotterySettings", String.format("update activity id to be %s", activityId));
                    ConnectProcessor.putStringPref(context, "pref_lottery", "key_activity_id", activityId);
                    context.sendBroadcast(new Intent(LotterySettings.ACTION_LOTTERY_INFO_CHANGED));
                }
                succeed = true;
            }
        }
        catch (JSONException e) {
            // Parse and status errors are thrown before any field is changed, so a bad body
            // changes nothing and reports failure.
            e.printStackTrace();
        }
        return succeed;
    }

    private LotterySettings() {
        this.activityId = "";
        this.lastAvailableActivityId = "";
        this.handler = new Handler(QueryHandlerThread.getInstance().getLooper());
        this.lastQueryTime = 0L;
        this.httpClient = new HttpJsonClient();
        final Context context = AppContext.getContext();
        this.activityId = ConnectProcessor.getStringPref(context, "pref_lottery", "key_activity_id", "");
        this.lastAvailableActivityId = ConnectProcessor.getStringPref(context, "pref_lottery", "key_last_available_activity_id", "");
        // Its value decides whether the first refreshIfDue call is due.
        this.lastQueryTime = ConnectProcessor.getLongPref(context, "pref_lottery", "key_last_query_time");
        // Touches the ShareWifiManager singleton so it is created along with these settings.
        ShareWifiManager.getInstance();
    }

    final String getActivityId() {
        return this.activityId;
    }

    public final boolean hasActivity() {
        return !TextUtils.isEmpty(this.activityId);
    }

    public final boolean hasAvailableActivity() {
        return !TextUtils.isEmpty(this.lastAvailableActivityId);
    }

    public final void refreshNow() {
        this.scheduleRefresh(true);
    }

    public final void refreshIfDue() {
        this.scheduleRefresh(false);
    }

    static {
        // defaultCity is set only after the instance exists, so the constructor must not depend on
        // it.
        instance = new LotterySettings();
        final Resources resource = AppContext.getContext().getResources();
        // Only the first code of the array is used; the array must be non-empty or class
        // initialization fails.
        LotterySettings.defaultCity = resource.getStringArray(R.array.default_lottery_city_code)[0];
    }
}
