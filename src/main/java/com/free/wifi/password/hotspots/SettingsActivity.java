package com.free.wifi.password.hotspots;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.free.wifi.password.hotspots.activities.BaseActivity;
import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.free.wifi.password.hotspots.network.Logger;
import com.free.wifi.password.hotspots.network.WifiHelper;
import com.free.wifi.password.hotspots.provider.WifiStatesUri;
import com.google.analytics.tracking.android.Q;
import com.google.analytics.tracking.android.o;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

  private static final String TAG = SettingsActivity.class.getSimpleName();
  private View backButton;
  private Handler handler = new SettingsHandler(this);
  private ListView listView;
  WifiHelper settingsHelper;

  /**
   * Returns the SSID and ping state of the first row marked connected, or null when there is none
   * or the query fails; the cursor is always closed.
   */
  final Pair<String, Integer> getConnectedNetwork() {
    Cursor localCursor = null;
    try {
      localCursor = getContentResolver().query(WifiStatesUri.wifiStatesUri,
          new String[] { "ssid", "ping_state" }, "network_state = ?",
          new String[] { String.valueOf(NetworkInfo.State.CONNECTED.ordinal()) }, null);
      if (localCursor != null && localCursor.moveToFirst()) {
        Pair localPair = Pair.create(localCursor.getString(0), localCursor.getInt(1));
        return localPair;
      }
      return null;
    } catch (Exception localException) {
      Logger.warn(TAG, "getConnectedNetworkInfo error: " + localException);
      return null;
    } finally {
      ConnectProcessor.closeQuietly(localCursor);
    }
  }

  final void sendStatusBroadcast(int paramInt, String paramString) {
    Intent localIntent = new Intent("com.free.wifi.password.hotspots.status_changed");
    localIntent.putExtra("state", paramInt);
    localIntent.putExtra("description", paramString);
    localIntent.putExtra("display", true);
    localIntent.putExtra("service_sender", false);
    sendBroadcast(localIntent);
  }

  // Clears all notifications when the icon is turned off, otherwise re-sends the current connection status.
  static void applyShowIconSetting(SettingsActivity activity, boolean hideIcon) {
    if (hideIcon) {
      NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
      if (notificationManager != null) {
        notificationManager.cancelAll();
      }
      o.a((Context) activity).a(Q.a("settings_action", "show_icon", "uncheck").a());
    } else {
      Pair<String, Integer> pair = activity.getConnectedNetwork();
      if (pair != null) {
        String first = pair.first;
        int intValue = pair.second;
        int state;
        String description;
        if (intValue == 1) {
          state = 83;
          description = activity.getString(R.string.connected_to_ssid, ConnectProcessor.boldHtml(first));
        } else if (intValue == 2) {
          state = 85;
          description = activity.getString(R.string.connected_to_ssid, ConnectProcessor.boldHtml(first));
        } else {
          state = 84;
          description = ConnectProcessor.boldHtml(first);
        }
        activity.sendStatusBroadcast(state, description);
      } else {
        // With no connected row, the broadcast is built from the helper's network state and has no
        // description.
        activity.sendStatusBroadcast(ConnectProcessor.toSecurityIndex(activity.settingsHelper.getWifiState()), null);
      }
    }
  }

  @Override
  public void onClick(View paramView) {
    if (this.backButton == paramView) {
        ConnectProcessor.launchHiddenMain(this);
    }
  }

  @Override
  protected void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
    setContentView(R.layout.app_settings);
    this.settingsHelper = new WifiHelper(this);
    this.backButton = findViewById(R.id.navigate_back);
    this.backButton.setOnClickListener(this);
    ((TextView) findViewById(R.id.title)).setText(R.string.settings);
    this.listView = ((ListView) findViewById(R.id.settings_list));
    this.listView.setDivider(null);
    this.listView.setDividerHeight(0);
    this.listView.setOnItemClickListener(this);
    this.listView.setAdapter(new SettingsAdapter(this));
  }

  @Override
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
    SettingsAdapter localSettingsAdapter = (SettingsAdapter) paramAdapterView.getAdapter();
    SettingItem localSettingItem1 = localSettingsAdapter.getEntry(paramInt);
    // Taps on disabled items change nothing.
    if (localSettingItem1.enabled) {
      localSettingItem1.checked = (!localSettingItem1.checked);
      ConnectProcessor.putBooleanSetting(this, localSettingItem1.key, localSettingItem1.checked);
      if (localSettingItem1.key.equals("wifi_show_icon_on_notification")) {
        // Delayed by 200 ms, and any pending message is dropped first, so quick repeated taps send
        // only the last value.
        Message localMessage = this.handler.obtainMessage(1);
        localMessage.arg1 = localSettingItem1.checked ? 1 : 0;
        if (this.handler.hasMessages(localMessage.what)) {
          this.handler.removeMessages(localMessage.what);
        }
        this.handler.sendMessageDelayed(localMessage, 200L);
        // The item after the icon item depends on it: it is disabled with it, and unchecked and
        // saved as false when the icon item is turned off.
        if (1 + paramInt < localSettingsAdapter.getCount()) {
          SettingItem localSettingItem2 = localSettingsAdapter.getEntry(1 + paramInt);
          localSettingItem2.enabled = localSettingItem1.checked;
          if (localSettingItem1.checked == false) {
            localSettingItem2.checked = false;
            ConnectProcessor.putBooleanSetting(this, localSettingItem2.key, false);
          }
        }
      } else if (localSettingItem1.key.equals("wifi_start_app_when_wifi_on") && localSettingItem1.checked) {
        o.a((Context) this).a(Q.a("settings_action", "open_wifimaster", "check").a());
      } else if ("wifi_set_as_default_wifi_tool".equals(localSettingItem1.key)) {
        sendBroadcast(new Intent("set_as_default"));
      }
      localSettingsAdapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    o.a((Context) this).a(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    o.a((Context) this).a();
  }
}
