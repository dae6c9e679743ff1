/*
 * Drives the main screen end to end under Robolectric, with each test first calling start(), which
 * launches the app through AppStart and records every status_changed broadcast's integer state
 * together with the notification shown at that moment. Tests then tap views, move the main
 * looper's clock with later() and poll with await() until the connect state or the recorded states
 * reach what they expect. settle() waits until the prefetch, state and connection-service loopers
 * are all idle at once. It has to follow any action that posts background work, because the
 * assertions on notifications, rows and preferences read what those threads write.
 */
package com.free.wifi.password.hotspots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.free.wifi.password.hotspots.state.WifiStateDbHelper;
import com.free.wifi.password.hotspots.state.WifiStateHelper;
import com.free.wifi.password.hotspots.stubs.ServerStandIn;
import com.free.wifi.password.hotspots.stubs.ShadowWifiDevice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's jobs from the start, on the Wi-Fi device and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * Each broadcast's "state" extra in arrival order, or -1 when it has none; tests clear it
     * before a run so contains and subList checks see only that run.
     */
    private final List<Integer> states = new ArrayList<>();
    // The notification as it stood when each status_changed state had been handled.
    private final List<String> notes = new ArrayList<>();
    /**
     * Set by start(); every helper below reads them, so each test calls start() before anything
     * else.
     */
    private WifiMasterActivity activity;
    private WifiMasterView main;
    private WifiManager wifi;
    private ServerStandIn server;

    /**
     * Each test is a new phone, but WifiStateHelper's singleton is final: AppStart's fresh process
     * keeps the ping marks (limited, sign-in) that earlier tests left in its memory.
     */
    @Before
    public void forgetPingMarks() {
        // Builds the four BSSIDs "00:11:22:33:44:01" to "00:11:22:33:44:04", the same four access
        // points that AppStart.launch adds.
        for (int i = 1; i <= 4; i++) {
            WifiStateHelper.getInstance().forget("00:11:22:33:44:0" + i);
        }
    }

    /**
     * The receiver is registered only after launch, so broadcasts sent during the launch are not
     * recorded; the closing settle lets the launch's background work finish before a test acts.
     */
    private void start() throws Exception {
        activity = AppStart.launch();
        main = (WifiMasterView) activity.findViewById(R.id.main_view);
        wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        // Kept so tests can change the server's shared passwords and ping replies between runs.
        server = ServerStandIn.start();
        // note() is read inside onReceive, so notes.get(i) is the notification as it stood when
        // states.get(i) arrived; tests pair the two with states.lastIndexOf.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra("state", -1));
                notes.add(note());
            }
        }, new IntentFilter("com.free.wifi.password.hotspots.status_changed"));
        settle();
    }

    /**
     * As a user lets the screen calm down before the next tap: the password prefetch, the state
     * service's table and the connection service have no work due (a delayed ping waits for the clock).
     */
    private void settle() throws Exception {
        // The connection service's worker looper is read by reflection; AppStart.waitFor idles the
        // host between polls, and the final host.idle runs whatever those loopers' last tasks
        // posted.
        Looper worker = ReflectionHelpers.getField(service(), "workerLooper");
        Looper query = AppStart.queryLooper();
        Looper state = AppStart.host.get(WifiStateService.class).handler.getLooper();
        await(() -> shadowOf(query).isIdle() && shadowOf(state).isIdle() && shadowOf(worker).isIdle());
        AppStart.host.idle();
    }

    private void await(BooleanSupplier condition) throws Exception {
        // Fails with the recorded states in the message when the condition still does not hold
        // after waitFor's 400 polls, 50 ms apart.
        assertTrue("states " + states, AppStart.waitFor(condition));
    }

    private WifiMasterConnectionService service() {
        return AppStart.host.get(WifiMasterConnectionService.class);
    }

    private void click(android.view.View view) throws Exception {
        // performClick runs the handler at once; host.idle then lets the services the click
        // reached do their part.
        view.performClick();
        AppStart.host.idle();
    }

    /** Lets the app's short delays (dialog buttons, debounces) pass on the main looper. */
    private static void later(long ms) {
        // Advances the main looper's clock and runs the delayed tasks that come due, for example
        // the auto connect after a scan once 5000 ms pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        AppStart.host.idle();
    }

    private void connectAndWait() throws Exception {
        // Clears both lists so each connect's checks see only its own broadcasts.
        states.clear();
        notes.clear();
        click(main.connectButton);
        // Waits until the state leaves 2, the value seen right after a tap while the button reads
        // cancel; the caller checks whether the run ended at 3 or 1.
        await(() -> main.getConnectState() != 2);
        settle();
    }

    private String ssid() {
        // getSSID gives the name in quotes; stripQuotes turns "\"Home\"" into "Home".
        return ConnectProcessor.stripQuotes(wifi.getConnectionInfo().getSSID());
    }

    private static Notification notification() {
        // Reads the notification with id 0, or null when none is posted; note() passes that null
        // on, and the settings test relies on it.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private static String note() {
        Notification notification = notification();
        // Formats "title / text", the same shape note(int, String) builds for the expected values.
        return notification == null ? null
                : shadowOf(notification).getContentTitle() + " / " + shadowOf(notification).getContentText();
    }

    private String string(int id, Object... args) {
        return activity.getString(id, args);
    }

    private String note(int title, String text) {
        return string(title) + " / " + text;
    }

    private static Dialog dialog() {
        // The latest dialog shown; tests compare it by identity, as in assertEquals(ask,
        // dialog()), to prove no new dialog opened.
        return ShadowDialog.getLatestDialog();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString();
    }

    /** The phone moves away from all but Office; the radio's next scan shows only it. */
    private void onlyOfficeAround() throws Exception {
        // Leaves Office, whose password the phone lacks, so no network can be joined without the
        // server.
        for (String ssid : new String[] {"Library", "Home", "Cafe"}) {
            ShadowWifiDevice.removeAccessPoint(ssid);
        }
        // The scan and settle let the app see the list of one before the next tap.
        wifi.startScan();
        settle();
    }

    /** The phone's SIM and its mobile network: switched off by the user, connecting, or up. */
    private void mobile(NetworkInfo.State state, boolean dataEnabled) {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Makes lookups by the default data subscription id reach this same telephony instance,
        // whose data-enabled flag is set next.
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
        shadowOf(telephony).setDataEnabled(dataEnabled);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The detailed state is chosen by name, so CONNECTING gives DetailedState.CONNECTING.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_MOBILE, 0, true, state);
        // Read before the active network changes so it can be put back just after.
        NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Robolectric forgets all networks when none is active; Wi-Fi is not joined in these tests.
        shadowOf(connectivity).setActiveNetworkInfo(mobile.isConnected() ? mobile : null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
    }

    @Test
    public void wifiSwitchTurnsWifiOffAndOnAndTheScreenFollows() throws Exception {
        start();
        main.wifiSwitch.performClick();
        // Between the tap and host.idle the switch takes no taps, and once the change has run it
        // is clickable again.
        assertFalse(main.wifiSwitch.isClickable());
        AppStart.host.idle();
        assertFalse(wifi.isWifiEnabled());
        // With Wi-Fi off the state is 0 and the connect button is disabled.
        assertEquals(0, main.getConnectState());
        assertFalse(main.wifiSwitch.isOn());
        assertTrue(main.wifiSwitch.isClickable());
        assertFalse(main.connectButton.isEnabled());
        assertEquals(note(R.string.notif_wifi_disabled_title, string(R.string.notif_wifi_disabled_text)), note());

        main.wifiSwitch.performClick();
        assertFalse(main.wifiSwitch.isClickable());
        AppStart.host.idle();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(1, main.getConnectState());
        assertTrue(main.wifiSwitch.isOn());
        assertTrue(main.wifiSwitch.isClickable());
        assertTrue(main.connectButton.isEnabled());
        assertEquals(note(R.string.notif_wifi_enabled_title, string(R.string.notif_tap_to_connect)), note());
    }

    @Test
    public void oneTapConnectJoinsASavedOrOpenNetworkAndRecordsIt() throws Exception {
        start();
        // Clicked without host.idle, so state 2 and the cancel label are checked before the
        // background run starts.
        main.connectButton.performClick();
        assertEquals(2, main.getConnectState());
        assertEquals(string(R.string.cancel), ((TextView) main.connectButton).getText().toString());
        await(() -> main.getConnectState() == 3);

        // Home is joined because launch saved its configuration on the phone; the first five
        // states are checked in their order.
        assertEquals("Home", ssid());
        assertEquals(Arrays.asList(24, 86, 31, 32, 33), states.subList(0, 5));
        String lines = "";
        // Rows are joined with "|" so the check below proves the connecting row is directly
        // followed by the connected row.
        for (android.view.View row : main.rowViews) {
            lines += ((TextView) row).getText() + "|";
        }
        assertTrue(lines, lines.contains(string(R.string.connecting_to_wifi, "Home") + "|" + string(R.string.connected_to_wifi, "Home")));
        // notes.get(3) pairs with the fourth recorded broadcast.
        assertEquals(note(R.string.notif_progress_title, string(R.string.connecting_to_wifi, "Home")), notes.get(3));
        await(() -> note(R.string.notif_wifi_status_title, string(R.string.connected_to_wifi, "Home")).equals(note()));
        settle();
        WifiRowInfo home = null;
        // home stays null, and the next assertion throws, if the service has no Home row.
        for (Object row : service().getRowInfos()) {
            if ("Home".equals(((WifiRowInfo) row).ssid)) {
                home = (WifiRowInfo) row;
            }
        }
        assertEquals(4, home.status);
        assertEquals(1, service().getConnectState());
    }

    @Test
    public void cancelPausesTheRunWithTheDontRemindDialogThenWithout() throws Exception {
        start();
        onlyOfficeAround();
        // Mobile data is coming up, so the run waits for a network before it asks the server.
        mobile(NetworkInfo.State.CONNECTING, true);
        click(main.connectButton);
        await(() -> states.contains(43));

        click(main.connectButton);
        Dialog ask = dialog();
        assertEquals(string(R.string.cancel_connect_title), title(ask));
        // Ticking the box before confirming makes the pause save connection_pause_never_remind as
        // true, checked below.
        click(ask.findViewById(R.id.remind_box));
        click(ask.findViewById(R.id.positive_button));
        await(() -> service().getConnectState() == 1 && !service().hasPendingWork());
        settle();
        assertEquals(1, main.getConnectState());
        assertTrue(ConnectProcessor.getBooleanSetting(activity, "connection_pause_never_remind", false));
        assertTrue(states.toString(), states.contains(91));
        // 82 is the state the mobile-data test sees before the connect-failed dialog; here
        // cancelling must not reach it.
        assertFalse(states.toString(), states.contains(82));
        assertEquals(ask, dialog());

        // Back while connecting: no dialog any more; the run pauses and the screen closes.
        states.clear();
        click(main.connectButton);
        await(() -> states.contains(43));
        // Back is pressed while state 43 is current; later(200) lets the delayed finish of the
        // screen run.
        activity.onBackPressed();
        AppStart.host.idle();
        assertEquals(ask, dialog());
        later(200);
        assertTrue(activity.isFinishing());
        await(() -> service().getConnectState() == 1 && !service().hasPendingWork());
        assertFalse(states.toString(), states.contains(82));
    }

    @Test
    public void changeWifiForbidsTheCurrentNetworkAndFromTheThirdChangeAsksTheServer() throws Exception {
        start();
        // Each further connectAndWait leaves the current network and joins another, so the joins
        // go Home, Library, Cafe.
        connectAndWait();
        assertEquals("Home", ssid());

        connectAndWait();
        assertEquals(3, main.getConnectState());
        assertEquals("Library", ssid());
        assertTrue(states.toString(), states.contains(31));
        connectAndWait();
        assertEquals("Cafe", ssid());
        assertTrue(states.toString(), states.contains(31));

        // The third change goes straight to the server, which now knows Office.
        server.addSharedPassword("Office", "00:11:22:33:44:04", "secret99");
        connectAndWait();
        assertEquals(3, main.getConnectState());
        assertEquals("Office", ssid());
        assertFalse(states.toString(), states.contains(31));
        assertTrue(states.toString(), states.containsAll(Arrays.asList(41, 61, 64, 65, 66)));
        // The forbidden set holds the three networks joined before Office, and not Office itself.
        assertEquals(new java.util.HashSet<>(Arrays.asList("Home", "Library", "Cafe")),
                ConnectProcessor.getStringSetPrefs(activity, "forbidden_wifis_name"));
    }

    @Test
    public void mobileDataPromptEndsTheRunOrRunsTheServerStep() throws Exception {
        start();
        onlyOfficeAround();
        server.addSharedPassword("Office", "00:11:22:33:44:04", "secret99");
        // Mobile down and data switched off, so the run stops at 42 with the mobile-data dialog.
        mobile(NetworkInfo.State.DISCONNECTED, false);
        click(main.connectButton);
        await(() -> states.contains(42));
        Dialog prompt = dialog();
        assertEquals(string(R.string.mobile_data_dialog_title), title(prompt));
        // The negative button ends the run: 82, state 1 and the connect-failed dialog, which is
        // dismissed before the second try.
        click(prompt.findViewById(R.id.negative_button));
        await(() -> states.contains(82));
        assertEquals(1, main.getConnectState());
        assertEquals(string(R.string.connect_failed_title), title(dialog()));
        dialog().dismiss();

        states.clear();
        click(main.connectButton);
        await(() -> states.contains(42));
        // The positive button lets the run go on to 43, where it waits until mobile is CONNECTED.
        click(dialog().findViewById(R.id.positive_button));
        await(() -> states.contains(43));
        // The phone's mobile data comes up while the server step waits for a network.
        mobile(NetworkInfo.State.CONNECTED, true);
        await(() -> main.getConnectState() == 3);
        assertEquals("Office", ssid());
        assertTrue(states.toString(), states.containsAll(Arrays.asList(61, 64, 66)));
    }

    @Test
    public void internetCheckAfterAConnectShowsOnlineSignInOrLimited() throws Exception {
        start();
        connectAndWait();
        await(() -> states.contains(84));
        // The expected notification is the one recorded with the last 84, not the one shown now.
        assertEquals(note(R.string.notif_wifi_status_title, string(R.string.connected_to_wifi, "Home")),
                notes.get(states.lastIndexOf(84)));

        // Set before the next connect so that join's internet check gets the sign-in reply.
        server.setPingResult(ServerStandIn.PING_SIGN_IN);
        connectAndWait();
        await(() -> states.contains(85));
        assertEquals(note(R.string.notif_wifi_status_title,
                string(R.string.notif_wifi_needs_auth_text, string(R.string.connected_to_ssid, "Library"))),
                notes.get(states.lastIndexOf(85)));

        server.setPingResult(ServerStandIn.PING_LIMITED);
        connectAndWait();
        await(() -> states.contains(83));
        assertFalse(states.toString(), states.contains(84));
        // For the limited case the title is the connected-to text itself, not a resource title.
        assertEquals(string(R.string.connected_to_ssid, "Cafe") + " / " + string(R.string.notif_wifi_limited_text),
                notes.get(states.lastIndexOf(83)));
        // a limited mark saved before a reboot, at a later uptime than now, has expired once reloaded
        assertTrue(WifiStateHelper.getInstance().isWifiLimited("00:11:22:33:44:03", "Cafe"));
        // update with a null where clause moves every row's elapsed_time an hour past the current
        // uptime; loadStates, called by reflection, reads them back and the limited mark is gone.
        ContentValues uptime = new ContentValues();
        uptime.put("elapsed_time", SystemClock.elapsedRealtime() + 3600000);
        WifiStateDbHelper.getInstance().getWritableDatabase().update("table_wifi_state", uptime, null, null);
        ReflectionHelpers.callInstanceMethod(WifiStateHelper.getInstance(), "loadStates");
        assertFalse(WifiStateHelper.getInstance().isWifiLimited("00:11:22:33:44:03", "Cafe"));

        // Wi-Fi switched off while a join's check is still due: nothing is joined, so nothing is checked
        server.setPingResult(ServerStandIn.PING_ONLINE);
        connectAndWait();
        states.clear();
        click(main.wifiSwitch);
        // After the switch is turned off, 3000 ms pass so any check still due would have run; 84
        // must not appear.
        later(3000);
        settle();
        assertFalse(states.toString(), states.contains(84));
        assertEquals(note(R.string.notif_wifi_disabled_title, string(R.string.notif_wifi_disabled_text)), note());
    }

    @Test
    public void notificationTapOnWifiOnConnectsAndTheSettingHidesIt() throws Exception {
        start();
        // Off and on again leaves the notification that offers a tap to connect.
        click(main.wifiSwitch);
        click(main.wifiSwitch);
        settle();
        // getSavedIntent gives the intent wrapped in the notification's PendingIntent.
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals("com.free.wifi.password.hotspots.auto_connection", tap.getAction());
        assertEquals(WifiMasterActivity.class.getName(), tap.getComponent().getClassName());

        // The main screen is singleTask: the tap reaches the running one.
        activity.onNewIntent(tap);
        AppStart.host.idle();
        await(() -> main.getConnectState() == 3);
        assertEquals("Home", ssid());
        settle();

        // The user unticks the icon item on the settings screen.
        ListView settings = (ListView) Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .findViewById(R.id.settings_list);
        // later(200) lets the setting reach the notification; it is gone, and stays gone after a
        // further connect.
        settings.performItemClick(settings.getChildAt(0), 0, 0);
        later(200);
        assertEquals(null, note());
        connectAndWait();
        assertEquals("Library", ssid());
        assertEquals(null, note());
    }

    @Test
    public void autoConnectAfterAScanJoinsAKnownNetworkWithNoTap() throws Exception {
        start();
        // No tap: advancing the clock 5 s lets the connect after the scan run by itself.
        later(5000);
        await(() -> states.contains(33));
        assertEquals(3, main.getConnectState());
        assertEquals("Home", ssid());
        assertTrue(states.toString(), states.contains(86));
    }

    @Test
    public void serverPathEndsInTheSuggestionDialogOrJoinsASharedPassword() throws Exception {
        start();
        onlyOfficeAround();
        connectAndWait();
        // The server does not know Office yet, so the run ends at 82 with the connect-failed
        // dialog.
        assertTrue(states.toString(), states.containsAll(Arrays.asList(41, 61, 64, 82)));
        assertEquals(1, main.getConnectState());
        Dialog failed = dialog();
        assertEquals(string(R.string.connect_failed_title), title(failed));
        // The neutral button opens the nearby list, WifiScanListActivity2.
        click(failed.findViewById(R.id.neutral_button));
        later(200);
        assertEquals(WifiScanListActivity2.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // The auto connector finds nothing to join after the scan either.
        states.clear();
        later(5000);
        // 87 is awaited after the scan, the state seen when the auto connector has nothing to
        // join.
        await(() -> states.contains(87));
        settle();

        connectAndWait();
        // The password is added only after this run fails again, so pressing the dialog's negative
        // button leads on to Office being joined.
        server.addSharedPassword("Office", "00:11:22:33:44:04", "secret99");
        click(dialog().findViewById(R.id.negative_button));
        later(200);
        await(() -> main.getConnectState() == 3);
        assertEquals("Office", ssid());
        assertTrue(states.toString(), states.containsAll(Arrays.asList(62, 65, 66)));
    }
}
