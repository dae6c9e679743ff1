/*
 * Drives the push library end to end under Robolectric, against a local ServerStandIn that hands
 * out queued push messages. start boots the app, resets the service's static screen receiver and,
 * when asked, installs HostProvider as the global PushProvider. check sends a start request to
 * MessageService and blocks until the service stops itself, so every assertion after it sees a
 * finished run. The tests then read what the run left behind: broadcasts, posted notifications,
 * started activities, scheduled alarms and the last-message-id cursor in PushPrefs. PushProvider's
 * instance and that cursor persist across checks within a test, so later checks build on earlier
 * ones.
 */
package com.galrodor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.free.wifi.password.hotspots.AppStart;
import com.free.wifi.password.hotspots.push.PushConfig;
import com.free.wifi.password.hotspots.stubs.ServerStandIn;
import com.galrodor.push.provider.DefaultPushProvider;
import com.galrodor.push.provider.PushListener;
import com.galrodor.push.provider.PushProvider;
import com.galrodor.push.service.MessageService;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The push library's jobs, run as a host app that enables push would run them. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * The broadcast action that DownloadB messages produce; shown() reads the message ids back
     * from it.
     */
    private static final String DOWNLOAD = "com.dolphin.eshore.action.DownloadB";
    /**
     * A launcher activity that installGame registers, so Launch, LaunchB and the popup's Play
     * button can resolve the game's package.
     */
    private static final ComponentName GAME = new ComponentName("com.example.game", "com.example.game.Main");

    private Application app;
    private ServerStandIn server;

    /** A host app's provider: push on, the local server as endpoint, an hour between checks, the app's listener. */
    static final class HostProvider extends DefaultPushProvider {
        /**
         * The endpoint the provider reports as its name; tests point it at a missing path or a
         * closed port to force errors.
         */
        private final String url;

        HostProvider(String url) {
            this.url = url;
        }

        @Override
        public String getName() {
            // The name doubles as the endpoint URL, so swapping the provider is how a test changes
            // where the service fetches from.
            return url;
        }

        @Override
        public long getLimit() {
            // The minimum gap between fetches, in milliseconds; the alarm-driven start in the
            // first test falls inside it and fetches nothing, while a forced start ignores it.
            return AlarmManager.INTERVAL_HOUR;
        }

        @Override
        public PushListener getListener() {
            // Errors reach this listener, which logs them as "event push/error/<status>" under the
            // LorviRenStandIn tag that the error test polls.
            return new PushConfig().getListener();
        }
    }

    /** The app is up with its own PushConfig; with hostProvider the host then hands in its provider. */
    private void start(boolean hostProvider) throws Exception {
        // A new process has no screen receiver registered yet; the field outlives Robolectric's application.
        Field receiver = MessageService.class.getDeclaredField("screenReceiver");
        // The field is static, so the receiver argument to set is null; clearing it makes the
        // service register its screen receiver again in each test.
        receiver.setAccessible(true);
        receiver.set(null, null);
        AppStart.launch();
        app = RuntimeEnvironment.getApplication();
        server = ServerStandIn.start();
        if (hostProvider) {
            // Without this the app's own PushConfig stays in force, and with it the service stops
            // without fetching, as the last test shows.
            PushProvider.setInstance(new HostProvider(server.pushUrl()));
        }
    }

    /** Sends a start request as PushPrefs' callers or the alarm do, and waits until the service has stopped. */
    private void check(Runnable request) throws Exception {
        // The instance is fetched before the request so waitFor polls the same service's self-stop
        // flag that this run will set.
        MessageService service = AppStart.host.get(MessageService.class);
        request.run();
        assertTrue(AppStart.waitFor(() -> shadowOf(service).isStoppedBySelf()));
    }

    private void check(boolean force) throws Exception {
        // force true fetches even inside the provider's limit; false lets the hourly gate decide.
        check(() -> PushPrefs.startMessageService(app, force, "test"));
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> sent = new ArrayList<Intent>();
        // The shadow keeps every broadcast sent since the test began, so results accumulate across
        // checks, e.g. [3, 5] then [3, 5, 7].
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    private List<Integer> shown() {
        List<Integer> ids = new ArrayList<Integer>();
        for (Intent intent : broadcasts(DOWNLOAD)) {
            // A missing extra reads as 0, which would show up as a stray 0 in the list.
            ids.add(intent.getIntExtra("message_id", 0));
        }
        return ids;
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static JSONObject json(Object... pairs) throws Exception {
        JSONObject json = new JSONObject();
        // Arguments alternate key and value, so json("file", "a.zip") gives {"file":"a.zip"};
        // json() gives an empty object, and an odd count throws on pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    private void installGame() {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(GAME);
        // Without a MAIN/LAUNCHER filter the package manager finds no launch intent for the game's
        // package.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(GAME, launcher);
    }

    /** Runs the activity that an intent of the library opens; returns it. */
    private DialogActivity open(Intent intent) {
        // Every command intent the library builds must target DialogActivity; setup runs it
        // through create, start and resume, which is where the command executes.
        assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
    }

    @Test
    public void pollFetchesStoresShowsMovesTheCursorAndReArmsTheAlarm() throws Exception {
        start(true);
        server.addPushMessage(3, "DownloadB", json("file", "a.zip"));
        server.addPushMessage(5, "DownloadB", json("file", "b.zip"));
        check(false);
        assertEquals(Arrays.asList(3, 5), shown());
        assertEquals("{\"file\":\"a.zip\"}", broadcasts(DOWNLOAD).get(0).getStringExtra("value"));
        assertEquals(5, PushPrefs.getInstance(app).getLastMessageId());
        // The alarm is re-armed after the fetch, so the test waits for it rather than reading it
        // at once.
        assertTrue(AppStart.waitFor(() -> alarms().size() == 1));
        // The alarm's PendingIntent carries a start request tagged as coming from the alarm, which
        // the service distinguishes from caller starts.
        Intent alarm = shadowOf(alarms().get(0).operation).getSavedIntent();
        assertEquals("source_alarm", alarm.getStringExtra("extra_source"));

        // the alarm within the hour: no fetch; a forced start fetches only what came after the cursor
        server.addPushMessage(7, "DownloadB", json("file", "c.zip"));
        check(() -> {
            try {
                // Firing the alarm replays that start request; CanceledException is checked, so it
                // is rethrown unchecked inside the Runnable.
                alarms().get(0).operation.send();
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
        });
        // An unchanged list proves the alarm start within the hour fetched nothing, although
        // message 7 was waiting.
        assertEquals(Arrays.asList(3, 5), shown());
        check(true);
        // Only 7 is added: the cursor stood at 5, so the forced fetch returned only what came
        // after it.
        assertEquals(Arrays.asList(3, 5, 7), shown());
        assertEquals(7, PushPrefs.getInstance(app).getLastMessageId());
    }

    @Test
    public void notificationIsPostedAndItsClickAndDeleteRunInDialogActivity() throws Exception {
        start(true);
        // display_area 0 posts a notification; clearable false must set FLAG_NO_CLEAR, checked
        // below.
        server.addPushMessage(4, "Notification", json("title", "Free Wi-Fi", "description", "Spots near you",
                "display_area", 0, "clearable", false,
                "click_action", "OpenURL", "click_value", json("url", "http://example.org/spots"),
                "delete_action", "CreateShortCut", "delete_value", json("name", "Spots")));
        check(false);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Free Wi-Fi", shadowOf(notification).getContentTitle().toString());
        assertEquals("Spots near you", shadowOf(notification).getContentText().toString());
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
        // one whose icon can't be fetched shows without it
        server.addPushMessage(5, "Notification", json("title", "Cafe open", "display_area", 0,
                "icon_url", server.pushUrl().replace("/android/", "/none.png")));
        check(true);
        assertEquals("Cafe open", shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0)).getContentTitle().toString());

        // The click intent names its command; opening it runs OpenURL and the activity finishes at
        // once, having no UI of its own.
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("OpenURL", click.getStringExtra("command_action"));
        assertTrue(open(click).isFinishing());
        Intent opened = broadcasts("com.dolphin.eshore.action.apppage.url").get(0);
        assertEquals("http://example.org/spots", opened.getStringExtra("apppage_params"));
        // The message id travels from the notification through the activity into the broadcast it
        // sends.
        assertEquals(4, opened.getIntExtra("message_id", 0));

        Intent delete = shadowOf(notification.deleteIntent).getSavedIntent();
        // The delete intent is flagged, so DialogActivity runs the delete_action rather than the
        // click_action, broadcasting its value as a JSON string.
        assertTrue(delete.getBooleanExtra("is_deleting_intent", false));
        open(delete);
        assertEquals("{\"name\":\"Spots\"}", broadcasts("com.dolphin.eshore.action.createShortCut").get(0)
                .getStringExtra("value"));
    }

    @Test
    public void popupShowsTheDialogWhoseButtonsRunTheirOwnCommands() throws Exception {
        start(true);
        installGame();
        // Three buttons map in order onto positive, neutral and negative; Snooze is not a known
        // action.
        JSONArray buttons = new JSONArray()
                .put(json("text", "Play", "action", "Launch", "value", json("app", GAME.getPackageName())))
                .put(json("text", "Later", "action", "Snooze", "value", json()))
                .put(json("text", "Read", "action", "LaunchOrDownload", "value", json("download_url", "http://example.org/news")));
        server.addPushMessage(8, "Popup", json("title", "New game", "description", "Try it", "buttons", buttons));
        check(false);
        // A Popup message starts DialogActivity directly with the Dialog command instead of
        // posting a notification.
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals("Dialog", popup.getStringExtra("command_action"));

        String[] labels = {"Play", "Later", "Read"};
        int[] which = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE};
        List<Intent> started = new ArrayList<Intent>();
        for (int i = 0; i < 3; i++) {
            // A fresh activity per round, because each button click finishes the one that showed
            // it.
            DialogActivity activity = open(popup);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("New game", shadowOf(dialog).getTitle().toString());
            assertEquals("Try it", shadowOf(dialog).getMessage().toString());
            assertFalse(activity.isFinishing());
            assertEquals(labels[i], dialog.getButton(which[i]).getText().toString());
            dialog.getButton(which[i]).performClick();
            // Idling the main looper lets the click handler's posted work run before finishing and
            // started activities are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
            // getNextStartedActivity consumes the entry, so a null here means the click started
            // nothing.
            started.add(shadowOf(app).getNextStartedActivity());
        }
        assertEquals(GAME.getPackageName(), started.get(0).getComponent().getPackageName());
        assertNull(started.get(1)); // an unknown action is the empty command: nothing runs
        assertEquals(Intent.ACTION_VIEW, started.get(2).getAction());
        assertEquals("http://example.org/news", started.get(2).getDataString());
    }

    @Test
    public void launchOpenUrlDownloadAndShortcutCommandsActAndLaunchBWaitsForTheScreen() throws Exception {
        start(true);
        installGame();
        // All nine messages arrive in one fetch; each command's effect is checked by its own
        // broadcast or started activity below.
        server.addPushMessage(10, "Launch", json("app", GAME.getPackageName()));
        server.addPushMessage(11, "OpenURL", json("url", "estore://app_detail_page?id=9"));
        server.addPushMessage(12, "LaunchOrOpenURL", json("app", "com.example.absent", "url", "http://example.org/a"));
        server.addPushMessage(13, "LaunchOrDownload", json("package_name", "com.example.absent", "name", "Absent"));
        server.addPushMessage(14, "DownloadB", json("file", "d.zip"));
        server.addPushMessage(15, "CreateShortCut", json("name", "Spots"));
        server.addPushMessage(16, "LaunchB", json("package_name", GAME.getPackageName(), "description", GAME.getClassName()));
        server.addPushMessage(17, "LaunchOrDownload", json("download_url", "http://example.org/page"));
        server.addPushMessage(18, "LaunchOrDownload", json("download_url", "http://example.org/game.apk", "app_id", 9));
        check(false);

        // Only two activities start: the plain page link from 17 and the game from 10; 11 and 12
        // broadcast, 13 and 18 go to the downloader.
        assertEquals("http://example.org/page", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(GAME.getPackageName(), shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertNull(shadowOf(app).getNextStartedActivity()); // LaunchB only records its launch
        // The estore scheme is stripped and the rest passed as the app page's parameters.
        assertEquals("app_detail_page?id=9", broadcasts("com.dolphin.eshore.action.apppage").get(0)
                .getStringExtra("apppage_params"));
        Intent url = broadcasts("com.dolphin.eshore.action.apppage.url").get(0);
        assertEquals("http://example.org/a", url.getStringExtra("apppage_params"));
        assertEquals(12, url.getIntExtra("message_id", 0));
        List<Intent> downloads = broadcasts("com.dolphin.downloader.action.DOWNLOAD_OR_INSTALL_EXTERNAL");
        assertEquals(2, downloads.size()); // the absent package's and the APK link's
        assertEquals("com.example.absent", downloads.get(0).getStringExtra("key_pkgname"));
        assertEquals(13, downloads.get(0).getIntExtra("message_id", 0));
        // An app_id in a LaunchOrDownload routes to the downloader, with the numeric id sent as
        // the string "9".
        assertEquals("9", downloads.get(1).getStringExtra("key_appid"));
        assertEquals(Arrays.asList(14), shown());
        assertEquals(15, broadcasts("com.dolphin.eshore.action.createShortCut").get(0).getIntExtra("message_id", 0));
        // LaunchB records message 16 for a later launch instead of starting the app now.
        assertTrue(LaunchedAppManager.getInstance().isRecorded(16));

        // later, when the screen comes back on, the recorded app is launched once
        for (int round = 0; round < 2; round++) {
            // Two off/on rounds: the first launches the recorded app, the second must find the
            // record cleared and start nothing.
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent launched = shadowOf(app).getNextStartedActivity();
        // The launch target is built from package_name and the class name sent as description.
        assertEquals(GAME, launched.getComponent());
        assertTrue(launched.getBooleanExtra("LaunchB", false));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(LaunchedAppManager.getInstance().isRecorded(16));
    }

    @Test
    public void aServerErrorOrNoNetworkReachesTheProvidersListenerWithItsStatus() throws Exception {
        start(false);
        PushProvider.setInstance(new HostProvider(server.pushUrl().replace("/android/", "/none/")));
        check(false);
        assertTrue(AppStart.waitFor(() -> ShadowLog.getLogsForTag("LorviRenStandIn").stream()
                .anyMatch(log -> log.msg.endsWith("event push/error/404"))));

        int closed;
        // Binding port 0 gets a free port; closing the socket at once leaves a port that refuses
        // connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // no network: Wi-Fi off and mobile data down
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
        // With Wi-Fi off, mobile disconnected and no active network, the library sees no network
        // at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PushProvider.setInstance(new HostProvider("http://127.0.0.1:" + closed + "/api/notification/android/"));
        check(false);
        // With no HTTP reply the reported status is 0.
        assertTrue(AppStart.waitFor(() -> ShadowLog.getLogsForTag("LorviRenStandIn").stream()
                .anyMatch(log -> log.msg.endsWith("event push/error/0"))));
        // Neither failed run moved the cursor, so nothing is skipped once the server is reachable
        // again.
        assertEquals(0, PushPrefs.getInstance(app).getLastMessageId());
    }

    @Test
    public void anIdIsShownOnceTheCursorTakesTheHighestIdAndABadMessageSparesItsBatch() throws Exception {
        start(true);
        server.addPushMessage(2, "DownloadB", json("file", "a.zip"));
        // display_area 9 makes message 3 fail, yet 2 and 6 in the same batch are still shown.
        server.addPushMessage(3, "Notification", json("title", "Bad", "display_area", 9));
        server.addPushMessage(6, "DownloadB", json("file", "b.zip"));
        check(false);
        assertEquals(Arrays.asList(2, 6), shown());
        // The cursor takes the highest id of the batch, 6, including past the failed message.
        assertEquals(6, PushPrefs.getInstance(app).getLastMessageId());

        // the cursor is lost: the server sends the whole list again, and only the new message is shown
        PushPrefs.getInstance(app).setLastMessageId(0);
        server.addPushMessage(9, "DownloadB", json("file", "c.zip"));
        check(true);
        assertEquals(Arrays.asList(2, 6, 9), shown());
        assertEquals(9, PushPrefs.getInstance(app).getLastMessageId());
    }

    @Test
    public void withThisAppsPushConfigTheServiceStopsWithoutFetching() throws Exception {
        start(false);
        server.addPushMessage(1, "DownloadB", json("file", "a.zip"));
        // Even a forced start fetches nothing here: no messages shown, cursor still 0 and no alarm
        // armed.
        check(true);
        assertTrue(shown().isEmpty());
        assertEquals(0, PushPrefs.getInstance(app).getLastMessageId());
        assertTrue(alarms().isEmpty());
    }
}
