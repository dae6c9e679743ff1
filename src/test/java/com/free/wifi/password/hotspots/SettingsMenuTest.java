/*
 * Drives the settings screen, the Wi-Fi settings watcher, the web login screen and the overflow
 * menu of the launched main activity under Robolectric. It checks preferences, the notification,
 * and the activities and services the app starts. Each test launches the main activity through
 * AppStart.launch and reaches the other screens through menu and next, which builds an activity
 * from the last intent the app started. Settings rows are addressed by position in list, which
 * only openSettings sets, so tap and checked need openSettings first. The watcher is fed a fake
 * front task through front and sampled through opened.
 */
package com.free.wifi.password.hotspots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Settings, the default Wi-Fi tool (WifiMasterService and its watcher), web login and the menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    /**
     * Used as the package of the boot broadcast, the prefix of the back action, and the text
     * expected in the share and rate intents.
     */
    private static final String PKG = "com.free.wifi.password.hotspots";
    /**
     * The system Wi-Fi settings screen; a front task showing it is what makes the watcher open the
     * nearby list, while the plain Settings component does not.
     */
    private static final String WIFI_SETTINGS = "com.android.settings.Settings$WifiSettingsActivity";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each test before any helper runs; menu clicks the menu button on it.
     */
    private WifiMasterActivity main;
    /**
     * Row 0 toggles wifi_show_icon_on_notification, row 1 wifi_start_app_when_wifi_on and row 2
     * wifi_set_as_default_wifi_tool, as the tests below show.
     */
    private ListView list;

    private SharedPreferences prefs() {
        // The same preference file the app writes, so tests can seed keys before opening screens
        // and read them back after taps.
        return app.getSharedPreferences("wifimaster_settings", Context.MODE_PRIVATE);
    }

    /** Opens the menu popup with the menu button and taps one of its items. */
    private void menu(int item) {
        main.findViewById(R.id.menu_button).performClick();
        // Each item click must also dismiss the popup, which is checked after the click.
        assertTrue(main.menuPopup.isShowing());
        main.menuPopup.getContentView().findViewById(item).performClick();
        assertFalse(main.menuPopup.isShowing());
    }

    /** Starts the activity that the app asked for last, as the system would. */
    private <T extends Activity> T next(Class<T> type) {
        // The shadow hands out started intents in order and removes each one it returns, so a
        // second call sees the next start.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the app's own intent keeps its action and extras; setup runs the activity
        // through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private SettingsActivity openSettings() {
        menu(R.id.item_settings);
        SettingsActivity settings = next(SettingsActivity.class);
        list = (ListView) settings.findViewById(R.id.settings_list);
        return settings;
    }

    private void tap(int row) {
        // Row, position and id are all the same index; getChildAt needs the row laid out, which
        // setup already did.
        list.performItemClick(list.getChildAt(row), row, row);
        // Advances the main looper clock by 300 ms so work the click posts, including short
        // delays, runs before the caller checks state.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        AppStart.host.idle();
    }

    private boolean checked(int row) {
        return ((CheckBox) list.getChildAt(row).findViewById(R.id.setting_check)).isChecked();
    }

    private String notification() {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        // Notification id 0 is read; the result has the form "title / text", such as "Wi-Fi
        // connected / Connected to Home", or null when none is posted.
        return n == null ? null : shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText();
    }

    /** Wi-Fi off, then on: the activities that the app started meanwhile. */
    private List<String> startedOnWifiOn(WifiManager wifi) {
        // Off and then on, so each call produces a fresh change to the enabled state whatever it
        // was before.
        wifi.setWifiEnabled(false);
        wifi.setWifiEnabled(true);
        AppStart.host.idle();
        List<String> started = new ArrayList<>();
        // Drains the whole queue, so a later call sees only activities started after this one.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    private void assertBackToMain(Activity screen) {
        // Going back must reopen the main activity with the package's do_nothing action rather
        // than just finishing.
        screen.findViewById(R.id.navigate_back).performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(WifiMasterActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(PKG + ".do_nothing", back.getAction());
    }

    /** The system's task list: the screen in front. */
    private void front(String pkg, String activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Replaces the whole task list with one task, so each call fully sets which screen is in
        // front.
        task.topActivity = new ComponentName(pkg, activity);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /**
     * Lets the watcher poll (every second of the looper clock) for 1.5 s of real time: it reports
     * at most once a second by the wall clock, so each change of the front screen needs that much.
     * Returns the start of the nearby list if the app asked for one meanwhile.
     */
    private Intent opened() throws InterruptedException {
        // Each pass moves the looper clock on by 1 s and sleeps 100 ms, so about 15 passes run,
        // giving the watcher about 15 polls within the 1.5 s of wall time.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(100);
        }
        Intent nearby = null;
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Other started activities are dropped; if the nearby list started more than once, the
            // last start is returned.
            if (intent.getComponent().getClassName().equals(WifiScanListActivity2.class.getName())) {
                nearby = intent;
            }
        }
        return nearby;
    }

    /**
     * The watcher's poller is a process-wide singleton that a new process would start clean;
     * Robolectric keeps it between tests, so the ending process takes the watcher with it.
     */
    @After
    public void endProcess() {
        AppStart.host.get(WifiMasterService.class).unregisterSettingsMonitor();
    }

    @Test
    public void settingsScreenLoadsAndSavesTogglesAndShowsTheCurrentNetwork() throws Exception {
        main = AppStart.launch();
        prefs().edit().putBoolean("wifi_start_app_when_wifi_on", true).commit();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Connects the first configured network, whose name the notification then shows as Home.
        wifi.enableNetwork(wifi.getConfiguredNetworks().get(0).networkId, true);
        assertTrue(AppStart.waitFor(() -> "Wi-Fi connected / Connected to Home".equals(notification())));
        SettingsActivity settings = openSettings();
        // The seeded start-on-Wi-Fi preference and the default icon preference show ticked; the
        // default-tool row starts unticked.
        assertTrue(checked(0) && checked(1) && !checked(2));

        // Turning the icon off removes the notification at once.
        tap(0);
        assertFalse(prefs().getBoolean("wifi_show_icon_on_notification", true));
        assertNull(notification());
        AppStart.queryWhileStateHeld(() -> tap(0)); // the screen reads the current network from wifi_states
        assertTrue(prefs().getBoolean("wifi_show_icon_on_notification", false));
        assertEquals("Wi-Fi connected / Connected to Home", notification());
        tap(2);
        // Both the saved key and the box must follow the tap.
        assertTrue(prefs().getBoolean("wifi_set_as_default_wifi_tool", false) && checked(2));

        tap(1); // the icon item's turning off unticked it
        // With row 1 ticked, a Wi-Fi off and on cycle brings the main activity up; unticked, it
        // does not.
        assertTrue(checked(1) && startedOnWifiOn(wifi).contains(WifiMasterActivity.class.getName()));
        tap(1);
        assertFalse(startedOnWifiOn(wifi).contains(WifiMasterActivity.class.getName()));

        assertBackToMain(settings);
    }

    @Test
    public void defaultToolWatcherRunsFromStartAndBootAndOpensTheNearbyList() throws Exception {
        main = AppStart.launch();
        openSettings();
        // The app's own screen is set in front before the toggle so the later switch to Wi-Fi
        // settings counts as a change the watcher sees.
        front(PKG, SettingsActivity.class.getName());
        tap(2);
        front("com.android.settings", WIFI_SETTINGS);
        Intent nearby = opened();
        // The nearby list is started with the main action.
        assertEquals(Intent.ACTION_MAIN, nearby.getAction());

        tap(2);
        // After the toggle is off, one poll on the app's own screen, then the Wi-Fi settings
        // screen, must start nothing.
        front(PKG, SettingsActivity.class.getName());
        opened();
        front("com.android.settings", WIFI_SETTINGS);
        assertNull(opened());

        // Cleared first so the check below counts only services started by the boot broadcast.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(PKG));
        // Idling the main looper delivers the broadcast to the package's receivers.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.contains(WifiMasterService.class.getName()));
    }

    @Test
    public void webLoginLoadsTheSignInPageAndRefreshes() throws Exception {
        main = AppStart.launch();
        ((WifiMasterView) main.findViewById(R.id.main_view)).authorizeButton.performClick();
        WifiAuthorizationActivity login = next(WifiAuthorizationActivity.class);
        WebView web = (WebView) login.findViewById(R.id.webView);
        // The sign-in address is loaded as soon as the screen is set up.
        assertEquals("http://203.0.113.10/api/1/wifi/generate_204", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The test calls the client's callbacks itself to play a page load through.
        client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        // While a page loads, the refresh icon is selected, animated and not clickable; once it
        // finishes, it is clickable again.
        assertTrue(login.refreshImage.isSelected() && login.refreshImage.getAnimation() != null);
        assertFalse(login.refreshImage.isClickable());
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(login.refreshImage.isSelected());
        assertTrue(login.refreshImage.isClickable() && login.refreshImage.isEnabled());

        web.loadUrl("http://portal.example/login"); // the portal's own page, as its redirect would lead
        // Refresh reloads the sign-in address, not whatever page the view shows now.
        login.refreshImage.performClick();
        assertEquals("http://203.0.113.10/api/1/wifi/generate_204", shadowOf(web).getLastLoadedUrl());

        assertBackToMain(login);
    }

    @Test
    public void menuSharesRatesAndSendsFeedback() throws Exception {
        main = AppStart.launch();
        menu(R.id.item_share);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries the package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(PKG));

        menu(R.id.item_rate);
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=" + PKG, rate.getDataString());

        menu(R.id.item_support);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // Support opens a chooser; the mail intent sits in its EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void watcherActsOnlyOnTheSystemWifiSettingsScreen() throws Exception {
        main = AppStart.launch();
        openSettings();
        tap(2);
        front(PKG, SettingsActivity.class.getName());
        // One poll on the app's own screen sets the starting front screen so each following change
        // is reported.
        opened();
        front("com.android.settings", "com.android.settings.Settings");
        assertNull(opened());
        front("com.example.browser", "com.example.browser.Main");
        assertNull(opened());
        front("com.android.settings", WIFI_SETTINGS);
        // Only the system Wi-Fi settings screen opens the list, and it is the app's own
        // WifiScanListActivity2.
        assertEquals(new ComponentName(app, WifiScanListActivity2.class), opened().getComponent());
    }

    @Test
    public void dependentToggleFollowsTheIconToggle() throws Exception {
        main = AppStart.launch();
        prefs().edit().putBoolean("wifi_start_app_when_wifi_on", true).commit();
        openSettings();
        // Turning the icon off also unticks row 1, clears its key and dims the row to 0.4 alpha.
        tap(0);
        assertFalse(checked(1));
        assertFalse(prefs().getBoolean("wifi_start_app_when_wifi_on", true));
        assertEquals(0.4f, list.getChildAt(1).getAlpha(), 0.01f);
        // A tap on the dimmed row does nothing.
        tap(1);
        assertFalse(checked(1));

        // Reopened, the screen still shows row 1 unticked and dimmed, and it still ignores taps.
        openSettings();
        tap(1);
        assertFalse(checked(1));
        // The icon back on restores full alpha but leaves row 1 unticked; only a tap then ticks
        // and saves it.
        tap(0);
        assertEquals(1f, list.getChildAt(1).getAlpha(), 0.01f);
        assertFalse(checked(1));
        tap(1);
        assertTrue(checked(1) && prefs().getBoolean("wifi_start_app_when_wifi_on", false));
    }
}
