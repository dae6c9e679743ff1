/*
 * The activity is the home screen. It mirrors the Wi-Fi radio state in mainView and sends taps on
 * the radio switch, connect button, nearby, authorize and lottery buttons and the popup menu items
 * through onClick. It drives the bound WifiMasterConnectionService with numeric commands. onCreate
 * starts and binds the connection service and registers a WifiStateReceiver, and onDestroy undoes
 * both. onResume starts and binds WifiStateService, and onPause stops its updates and unbinds it,
 * so that binding exists only while the screen is in the foreground. The stateSaved flag is set in
 * onSaveInstanceState and cleared in onResume, and each dialog built here checks it first;
 * mainView's connect state, 0 to 3, decides what the connect button does.
 */
package com.free.wifi.password.hotspots;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.free.wifi.password.hotspots.activities.BaseFragmentActivity;
import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.free.wifi.password.hotspots.lottery.LotterySettings;
import com.free.wifi.password.hotspots.lottery.activity.LotteryActivity;
import com.free.wifi.password.hotspots.lottery.activity.MyTicketsActivity;
import com.free.wifi.password.hotspots.worker.query.QueryWifiManager;
import com.free.wifi.password.hotspots.network.Logger;
import com.free.wifi.password.hotspots.network.WifiHelper;
import com.google.analytics.tracking.android.Q;
import com.google.analytics.tracking.android.o;
import com.mobile.context.AppContext;
import com.mobile.support.FeedbackHelper;
import com.galrodor.push.PushPrefs;

public class WifiMasterActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "WifiMasterActivity";
    Handler handler = new Handler();
    boolean startupPending;
    boolean autoConnect;
    /**
     * One-shot flag set by the auto_enable_wifi action, either at launch or through onNewIntent.
     * It is cleared in onResume when the radio is off, right before the switch is clicked on the
     * user's behalf.
     */
    private boolean autoEnableWifi;
    WifiHelper wifiController;
    WifiMasterView mainView;
    PopupWindow menuPopup;
    /**
     * Every use in this class checks for null, because it is assigned outside these methods and
     * cleared in onDestroy.
     */
    WifiMasterConnectionService connectionService;
    private ServiceConnection connectionServiceConnection = new ConnectionServiceConnection(this);
    private ServiceConnection stateServiceConnection = new StateServiceConnection(this);
    /**
     * Non-null only while bound; onPause stops its updates and unbinds only in that case.
     */
    WifiStateService stateService;
    private WifiStateReceiver wifiStateReceiver;
    private FeedbackHelper feedbackSender;
    private ImageView menuButton;
    /**
     * Registered at the end of onCreate and unregistered first in onDestroy, before
     * super.onDestroy runs.
     */
    private final LifecycleHelper lifecycleHelper = new LifecycleHelper(this);

    /**
     * Empties the SSID set that connect state 3 fills and zeroes the change counter, so skipped
     * networks last only one activity lifetime; it runs in both onCreate and onDestroy.
     */
    private void resetWifiSettings() {
        ConnectProcessor.putStringSetPref(this,
                "forbidden_wifis_name", null);
        ConnectProcessor.putIntPref(this, "change_wifi_count", 0);
    }

    // Once the instance state is saved no dialog may be shown, so the action runs directly.
    static void showMobileDataDialog(WifiMasterActivity activity) {
        if (activity.stateSaved) {
            // The mobile data step still runs, just without asking.
            activity.maybeShowHint();
        } else {
            DialogBuilder builder = new DialogBuilder(activity);
            // Dialog width and height come from dimension resources, truncated to whole pixels.
            builder.setSize((int) activity.getResources().getDimension(R.dimen.main_dialog_width),
                    (int) activity.getResources().getDimension(R.dimen.mobile_data_dialog_height));
            builder.setTitle(R.string.mobile_data_dialog_title);
            builder.setMessage(R.string.mobile_data_dialog_message);
            builder.setPositiveButton(R.string.turn_on_mobile_data, new DialogPositiveListener(activity));
            builder.setNegativeButton(R.string.not_now, new MobileDataDeclinedListener(activity));
            builder.build().show();
        }
    }

    /**
     * Called with createNew true from onBackPressed and false from the connect button while
     * connecting. If the user earlier chose never to be reminded, it cancels at once: it sends the
     * pause command and broadcast, and only when createNew is true it also sends command 12 and
     * schedules a delayed check. Otherwise it shows a confirmation dialog whose stop button gets
     * the checkbox and createNew.
     */
    private void cancelConnection(boolean createNew) {
        // The early return skips both branches, so after state is saved a cancel request is
        // dropped entirely, not just its dialog.
        if (stateSaved) {
            return;
        }
        if (ConnectProcessor.getBooleanSetting(this,
                "connection_pause_never_remind", false)) {
            o.a(this).a(Q.a("home",
                    "connect", "cancel").a());
            // Runs before sendPauseStatus, while the service still holds this attempt's start
            // time.
            trackCancelCost();
            if (connectionService != null) {
                sendPauseStatus();
                if (createNew) {
                    connectionService.sendCommand(12);
                }
            }
            if (createNew) {
                // Scheduled even when the service is not bound.
                delayedCheck();
            }
        } else {
            DialogBuilder builder = new DialogBuilder(this);
            builder.setSize((int) getResources().getDimension(R.dimen.main_dialog_width),
                    (int) getResources().getDimension(R.dimen.cancel_connect_dialog_height));
            builder.setTitle(R.string.cancel_connect_title);
            View customView = LayoutInflater.from(this)
                    .inflate(R.layout.dialog_cancel_connect, null, false);
            builder.setCustomView(customView);
            View remindBox = customView.findViewById(R.id.remind_box);
            final CheckBox checkBox = (CheckBox) customView.findViewById(R.id.chk_save);
            // The checkbox is handed to the row's listener and to the stop button's listener.
            remindBox.setOnClickListener(new CheckBoxClickListener(checkBox));
            builder.setPositiveButton(R.string.stop_connecting, new CancelDialogListener(this, checkBox, createNew));
            // No listener, so choosing to keep connecting runs no code in this class.
            builder.setNegativeButton(R.string.keep_connecting, null);
            builder.build().show();
        }
    }

    final void openWifiScanList() {
        startActivity(new Intent(this, WifiScanListActivity2.class));
    }

    /**
     * Turns mobile data on only when the mobile network is neither connected nor connecting and
     * getMobileDataState returns 0; it then sends command 6 if the service is bound.
     */
    final void maybeShowHint() {
        int mobileDataState = ConnectProcessor.getMobileDataState(this, TAG);
        if (!ConnectProcessor.isMobileConnectedOrConnecting(this) &&
                (mobileDataState == 0)) {
            ConnectProcessor.setMobileDataEnabled(this, TAG);
            if (connectionService != null) {
                connectionService.sendCommand(6);
            }
        }
    }

    /**
     * Sorts the time since the connect attempt began into 60-second bands that are open on the
     * left and closed on the right. This assumes getConnectStartTime is a System.nanoTime reading.
     * Integer division truncates to whole seconds, so a cancel within the first second gives 0 and
     * is only logged. Example: start 5,000,000,000 ns and now 130,000,000,000 ns give 125 s, which
     * skips the 300, 240 and 180 tests and matches "(120,180]".
     */
    final void trackCancelCost() {
        if (connectionService == null) return;
        long timeStart = connectionService.getConnectStartTime();
        long timeCost = (System.nanoTime() - timeStart) / 1000000000L;
        if (timeCost <= 0) {
            Logger.error(TAG, "Tracker: cancel connection cost time error, it less than 0.");
            return;
        }

        String label = null;
        if (timeCost > 300L) {
            label = "(300,max)";
        } else if (timeCost > 240L) {
            label = "(240,300]";
        } else if (timeCost > 180L) {
            label = "(180,240]";
        } else if (timeCost > 120L) {
            label = "(120,180]";
        } else if (timeCost > 60L) {
            label = "(60,120]";
        } else if (timeCost > 0L) {
            label = "(0,60]";
        }
        if (label != null) {
            o.a(this)
                    .a(Q.a("home_time_cost", "connect_to_cancel",
                            label).a());
        }
    }

    // Shown only while the instance state is not saved yet.
    static void showSuggestionDialog(WifiMasterActivity activity) {
        if (!activity.stateSaved) {
            DialogBuilder builder = new DialogBuilder(activity);
            builder.setSize((int) activity.getResources().getDimension(R.dimen.main_dialog_width),
                    (int) activity.getResources().getDimension(R.dimen.connect_failed_dialog_height));
            builder.setTitle(R.string.connect_failed_title);
            builder.setMessage(R.string.connect_failed_suggestion);
            builder.setNeutralButton(R.string.nearby_wifi, activity.getResources().getColor(R.color.dialog_highlight_button_text),
                    new ColorDialogListener(activity));
            builder.setNegativeButton(R.string.retry, new DialogNegativeListener(activity));
            builder.build().show();
        }
    }

    // Consumes the one-shot auto-connect flag before the connect button is pressed for it.
    static void resumeAutoConnect(WifiMasterActivity activity) {
        activity.autoConnect = false;
    }

    /**
     * Posts DelayedCheckRunnable on the activity's handler 200 ms later.
     */
    final void delayedCheck() {
        handler.postDelayed(new DelayedCheckRunnable(this), 200);
    }

    /**
     * Sends command 8 when bound, then broadcasts status_changed with state 91 and display false.
     * WifiMasterReceiver treats state 91 as a request to redraw the radio-state notification
     * instead of a progress message.
     */
    final void sendPauseStatus() {
        if (connectionService != null) {
            connectionService.sendCommand(8);
        }
        Intent intent = new Intent("com.free.wifi.password.hotspots.status_changed");
        intent.putExtra("state", 91);
        intent.putExtra("description", "pause");
        intent.putExtra("display", false);
        intent.putExtra("service_sender", true);
        sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        // Back while connecting (state 2) cancels the attempt instead of leaving; in any other
        // state it behaves normally.
        if ((mainView != null) && (mainView.getConnectState() == 2)) {
            cancelConnection(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.item_settings) {
            startActivity(new Intent(WifiMasterActivity.this, SettingsActivity.class));
            o.a(WifiMasterActivity.this).a(Q
                    .a("home_ui", "menu", "settings").a());
        } else if (id == R.id.item_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT,
                    getString(R.string.share_app_text, getPackageName()));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_app_subject));
            // The share chooser is started in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            o.a(WifiMasterActivity.this).a(Q
                    .a("home_ui", "menu", "share").a());
        } else if (id == R.id.item_rate) {
            ConnectProcessor.openPlayStore(WifiMasterActivity.this);
            o.a(WifiMasterActivity.this).a(Q
                    .a("home_ui", "menu", "rate").a());
        } else if (id == R.id.item_support) {
            feedbackSender.showFeedback();
            o.a(WifiMasterActivity.this).a(Q
                    .a("home_ui", "menu", "feedback").a());
        }

        if (menuPopup.isShowing()) {
            menuPopup.dismiss();
        }

        if (v == mainView.wifiSwitch) {
            // Taps are ignored while the radio changes; nothing in this method makes the switch
            // clickable again.
            mainView.wifiSwitch.setClickable(false);
            if (!mainView.wifiSwitch.isOn()) {
                wifiController.enableWifi();
            } else {
                wifiController.disableWifi();
                o.a(this).a(Q.a(
                        "home_ui",
                        "wifi_toggle",
                        "turn_off").a());
            }
        } else if (v == mainView.connectButton) {
            final o tracker = o.a(this);
            // State 0 means the radio is off (onResume sets it then), so the button does nothing.
            // State 1 starts connecting, state 2 cancels, and state 3 skips the current network
            // and connects again.
            switch (mainView.getConnectState()) {
                case 0: {
                    break;
                }
                case 1: {
                    // The view moves to connecting before the service call, so the UI shows
                    // connecting even when the service is not bound yet.
                    mainView.setConnectState(2);
                    if (connectionService != null) {
                        connectionService.startConnecting(2, true);
                    }
                    tracker.a(Q.a("home",
                            "click_button", "connect").a());
                    break;
                }
                case 2: {
                    cancelConnection(false);
                    break;
                }
                case 3: {
                    if (connectionService != null) {
                        // The current SSID, stripped of its quotes, joins the forbidden set that
                        // resetWifiSettings clears. The service is then reset and restarted with
                        // mode 14, so this attempt passes over that network.
                        ConnectProcessor.addToStringSetPref(this,
                                "forbidden_wifis_name",
                                ConnectProcessor.stripQuotes(wifiController.refreshConnectionInfo().getSSID()));
                        connectionService.resetConnection();
                        connectionService.startConnecting(14, true);
                    }
                    mainView.setConnectState(2);
                    tracker.a(Q.a("home",
                            "click_button", "change").a());
                    break;
                }
                default:
                    Logger.error(TAG, "unkown connect state: " + mainView.getConnectState());
                    break;
            }
        } else if (v == mainView.nearbyButton) {
            openWifiScanList();
            o.a(WifiMasterActivity.this).a(Q.a(
                    "nearby",
                    "from",
                    "home").a());
        } else if (v == mainView.authorizeButton) {
            startActivity(new Intent(this, WifiAuthorizationActivity.class));
        } else if (v == mainView.lotteryButton) {
            // The lottery screen opens only when LotterySettings reports an activity; otherwise
            // the tickets screen opens.
            if (LotterySettings.getInstance().hasActivity()) {
                startActivity(new Intent(this, LotteryActivity.class));
            } else {
                startActivity(new Intent(getApplicationContext(), MyTicketsActivity.class));
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LorviRenAnalytics.onCreate(this);
        Intent intent = getIntent();
        String action = intent.getAction();
        // Only the auto_connection action sets the one-shot auto-connect flag. WifiMasterReceiver
        // puts this action on the tap intent of its Wi-Fi-enabled notification.
        if ("com.free.wifi.password.hotspots.auto_connection".equals(action)) {
            autoConnect = true;
        } else {
            autoConnect = false;
        }

        if ("com.free.wifi.password.hotspots.auto_enable_wifi".equals(action)) {
            autoEnableWifi = true;
        } else {
            autoEnableWifi = false;
        }

        setContentView(R.layout.activity_wifi_master);
        mainView = (WifiMasterView) findViewById(R.id.main_view);
        // This activity listens to all five buttons, which is why onClick compares views.
        mainView.wifiSwitch.setOnClickListener(this);
        mainView.connectButton.setOnClickListener(this);
        mainView.nearbyButton.setOnClickListener(this);
        mainView.lotteryButton.setOnClickListener(this);
        mainView.authorizeButton.setOnClickListener(this);

        wifiController = new WifiHelper(this);
        feedbackSender = new FeedbackHelper(this);

        startupPending = true;
        //init the popup menu
        View customView = LayoutInflater.from(this).
                inflate(R.layout.popup_main_menu, null, false);
        menuPopup = new PopupWindow(customView,
                (int) getResources().getDimension(R.dimen.menu_popup_width),
                WindowManager.LayoutParams.WRAP_CONTENT);
        // The background lets outside touches dismiss the popup on older platform versions of
        // PopupWindow.
        menuPopup.setBackgroundDrawable(getResources().
                getDrawable(R.drawable.bg_menu_popup));
        menuPopup.setOutsideTouchable(true);
        menuPopup.setFocusable(true);
        // The popup and its content are focusable so that key presses reach KeyListener while the
        // menu is open.
        customView.setFocusableInTouchMode(true);
        customView.setOnKeyListener(new KeyListener(this));

        final int menuIconWidth = (int) getResources().getDimension(R.dimen.menu_popup_offset_x);
        final int menuIconHeight = (int) getResources().getDimension(R.dimen.menu_popup_offset_y);
        menuButton = (ImageView) findViewById(R.id.menu_button);
        // The two offsets go to the menu button's listener, which places the popup.
        menuButton.setOnClickListener(new ImageClickListener(this, menuIconWidth, menuIconHeight));

        customView.findViewById(R.id.item_settings).setOnClickListener(this);
        customView.findViewById(R.id.item_share).setOnClickListener(this);
        customView.findViewById(R.id.item_rate).setOnClickListener(this);
        customView.findViewById(R.id.item_support).setOnClickListener(this);
        // Listens for radio, network and the app's own status_changed broadcasts until onDestroy
        // unregisters it.
        wifiStateReceiver = new WifiStateReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction("com.free.wifi.password.hotspots.status_changed");
        registerReceiver(wifiStateReceiver, intentFilter);

        Intent serviceIntent = new Intent(this, WifiMasterConnectionService.class);
        // The service is started only if it is not already running, then always bound. Because it
        // is started, it outlives the unbind in onDestroy.
        if (!ConnectProcessor.isConnectionServiceRunning(this)) {
            startService(serviceIntent);
            Logger.debug(TAG, "the connection service is ready");
        } else {
            Logger.debug(TAG, "the connection service is running");
        }
        bindService(serviceIntent, connectionServiceConnection, Context.BIND_AUTO_CREATE);
        resetWifiSettings();

        // These defaults, true and false, match the ones WifiMasterReceiver uses for the same
        // keys.
        boolean iconShown = ConnectProcessor.getBooleanSetting(
                this, "wifi_show_icon_on_notification", true);
        boolean startWhenOn = ConnectProcessor.getBooleanSetting(
                this, "wifi_start_app_when_wifi_on", false);
        final o tracker = o.a(WifiMasterActivity.this);
        tracker.a(Q.a("settings_status",
                "show_icon", (iconShown ? "checked" : "unchecked")).a());
        tracker.a(Q.a("settings_status",
                "open_wifimaster", (startWhenOn ? "checked" : "unchecked")).a());
        PushPrefs.startMessageService(AppContext.getContext(), true, TAG);
        lifecycleHelper.register(this);
        LotterySettings.getInstance().refreshIfDue();

        QueryWifiManager.getInstance().queryWifi(true);

        ConnectProcessor.trackCurrentWifi(this);
    }

    // The activity is singleTask, so the notification's actions reach a running instance here.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        if ("com.free.wifi.password.hotspots.auto_connection".equals(action)) {
            // Reuses the onClick path only when the service is bound and the button is ready
            // (state 1); in other states the request is ignored.
            if (connectionService != null && mainView.getConnectState() == 1) {
                mainView.connectButton.performClick();
            }
        } else if ("com.free.wifi.password.hotspots.auto_enable_wifi".equals(action)) {
            // onResume, which follows onNewIntent, consumes this flag.
            autoEnableWifi = true;
        }
    }

    @Override
    protected void onDestroy() {
        lifecycleHelper.unregister(this);
        super.onDestroy();
        unbindService(connectionServiceConnection);
        // Command 12 is sent only when the service's own state is not 2; the pointer is then
        // cleared so no later code reaches the unbound service.
        if (connectionService != null &&
                connectionService.getConnectState() != 2) {
            connectionService.sendCommand(12);
        }
        connectionService = null;
        if (wifiStateReceiver != null) {
            unregisterReceiver(wifiStateReceiver);
        }

        resetWifiSettings();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key opens the same popup as the on-screen menu button and is consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU && menuButton != null) {
            menuButton.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (stateService != null) {
            // Updates stop before unbinding; onResume binds again each time, so bind and unbind
            // stay paired.
            stateService.stopUpdates();
            unbindService(stateServiceConnection);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From here on, dialogs may be shown again.
        stateSaved = false;

        // When the radio is on, only state 0 moves to ready (1), so connecting and connected
        // states survive a resume. When it is off, the view is forced to state 0.
        if (wifiController.isWifiEnabled()) {
            if (mainView.getConnectState() == 0) {
                mainView.setEnabled(true);
                mainView.setConnectState(1);
            }
            mainView.wifiSwitch.setOn(true);
        } else {
            mainView.setEnabled(false);
            mainView.setConnectState(0);
            mainView.wifiSwitch.setOn(false);
            if (autoEnableWifi) {
                autoEnableWifi = false;
                // Clicking the switch goes through onClick's enable path, which also locks the
                // switch.
                mainView.wifiSwitch.performClick();
            }
        }

        Intent serviceIntent = new Intent(this, WifiStateService.class);
        if (!ConnectProcessor.isServiceRunning(this, WifiStateService.class.getName())) {
            startService(serviceIntent);
            Logger.debug(TAG, "the state service is ready");
        } else {
            Logger.debug(TAG, "the state service is running");
        }
        // Same start-then-bind pattern as the connection service; onPause unbinds it.
        bindService(serviceIntent, stateServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * True from onSaveInstanceState until the next onResume; every dialog built here checks it.
     */
    boolean stateSaved;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mainView != null) {
            // Restarts the connecting animation when returning in state 2; onStop stops it on
            // every stop.
            final int state = mainView.getConnectState();
            if (2 == state) {
                mainView.startConnectingAnimation();
            }
        }
        o.a(this).a(this);

        if (ConnectProcessor.isWifiAvailable(this)) {
            // The ping service starts only when ConnectProcessor reports Wi-Fi as available.
            WifiHelper.startPingService(this, true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mainView != null) {
            mainView.stopConnectingAnimation();
        }
        o.a(this).a();
    }
}
