/*
 * Settings screen that shows toggle items from SettingsAdapter. Each tap on an enabled item flips
 * it and saves it as a boolean setting, then triggers a side effect for specific keys. Toggling
 * the notification-icon item posts a debounced message to SettingsHandler and enables or disables
 * the item below it. The default-tool item broadcasts "set_as_default". applyShowIconSetting
 * either cancels all notifications or rebuilds a status broadcast from the connected network row
 * returned by getConnectedNetwork.
 */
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
   * Returns the ssid and ping_state of the first row whose network_state equals the ordinal of
   * CONNECTED. It returns null when there is no such row, when the cursor is null or when the
   * query throws, and the cursor is closed in every case.
   */
  final Pair<String, Integer> getConnectedNetwork() {
    Cursor cursor = null;
    try {
      cursor = getContentResolver().query(WifiStatesUri.wifiStatesUri,
          new String[] { "ssid", "ping_state" }, "network_state = ?",
          new String[] { String.valueOf(NetworkInfo.State.CONNECTED.ordinal()) }, null);
      if (cursor != null && cursor.moveToFirst()) {
        return Pair.create(cursor.getString(0), cursor.getInt(1));
      }
      return null;
    } catch (Exception e) {
      Logger.warn(TAG, "getConnectedNetworkInfo error: " + e);
      return null;
    } finally {
      ConnectProcessor.closeQuietly(cursor);
    }
  }

  /**
   * The broadcast carries display=true and service_sender=false along with the state code and
   * description.
   */
  final void sendStatusBroadcast(int state, String description) {
    Intent intent = new Intent("com.free.wifi.password.hotspots.status_changed");
    intent.putExtra("state", state);
    intent.putExtra("description", description);
    intent.putExtra("display", true);
    intent.putExtra("service_sender", false);
    sendBroadcast(intent);
  }

  // Clears all notifications when the icon is turned off, otherwise re-sends the current connection status.
  static void applyShowIconSetting(SettingsActivity activity, boolean hideIcon) {
    // Every notification of this app is cancelled, not just the status one.
    if (hideIcon) {
      NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
      if (notificationManager != null) {
        notificationManager.cancelAll();
      }
      o.a(activity).a(Q.a("settings_action", "show_icon", "uncheck").a());
    } else {
      Pair<String, Integer> pair = activity.getConnectedNetwork();
      if (pair != null) {
        String first = pair.first;
        int intValue = pair.second;
        int state;
        String description;
        // ping_state picks the state code. A value of 1 gives 83 and 2 gives 85, both with the
        // "connected to" text; any other value gives 84 with only the bold SSID. For example,
        // ping_state 2 on "Cafe" sends 85 and connected_to_ssid with "Cafe" in bold.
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
        // With no connected row, the state code comes from the helper's current Wi-Fi state via
        // toSecurityIndex, and the description is null.
        activity.sendStatusBroadcast(ConnectProcessor.toSecurityIndex(activity.settingsHelper.getWifiState()), null);
      }
    }
  }

  @Override
  public void onClick(View view) {
    if (this.backButton == view) {
        ConnectProcessor.launchHiddenMain(this);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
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
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    SettingsAdapter adapter = (SettingsAdapter) parent.getAdapter();
    SettingItem item = adapter.getEntry(position);
    // Taps on disabled items are ignored entirely.
    if (item.enabled) {
      item.checked = (!item.checked);
      // The new value is saved before any broadcast below, so receivers that read the setting see
      // the updated value.
      ConnectProcessor.putBooleanSetting(this, item.key, item.checked);
      if (item.key.equals("wifi_show_icon_on_notification")) {
        Message message = this.handler.obtainMessage(1);
        message.arg1 = item.checked ? 1 : 0;
        // Any pending message 1 is removed first, so rapid toggling delivers only the last state,
        // 200 ms after the final tap.
        if (this.handler.hasMessages(message.what)) {
          this.handler.removeMessages(message.what);
        }
        this.handler.sendMessageDelayed(message, 200L);
        // The item directly after the icon toggle depends on it: it is enabled only while the icon
        // is on, and turning the icon off also unchecks it and saves false. The bounds check
        // covers the icon item being last.
        if (1 + position < adapter.getCount()) {
          SettingItem nextItem = adapter.getEntry(1 + position);
          nextItem.enabled = item.checked;
          if (item.checked == false) {
            nextItem.checked = false;
            ConnectProcessor.putBooleanSetting(this, nextItem.key, false);
          }
        }
      } else if (item.key.equals("wifi_start_app_when_wifi_on") && item.checked) {
        o.a(this).a(Q.a("settings_action", "open_wifimaster", "check").a());
      } else if ("wifi_set_as_default_wifi_tool".equals(item.key)) {
        // DefaultToolReceiver listens for this action and re-reads the flag just saved.
        sendBroadcast(new Intent("set_as_default"));
      }
      // Redraws the rows so that changes to both this item and a dependent item become visible.
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    o.a(this).a(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    o.a(this).a();
  }
}
