package com.free.wifi.password.hotspots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.free.wifi.password.hotspots.network.HttpJsonClient;
import com.free.wifi.password.hotspots.share.ShareWifiListener;
import com.free.wifi.password.hotspots.share.ShareWifiNotifier;
import com.free.wifi.password.hotspots.stubs.ServerStandIn;
import com.free.wifi.password.hotspots.stubs.ShadowWifiDevice;
import com.free.wifi.password.hotspots.stubs.ShadowWifiDevice.Security;
import com.free.wifi.password.hotspots.worker.query.QueryWifiManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The nearby Wi-Fi list jobs, from the start through the list's own views, on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class NearbyListTest {

    private static final String HOME = "00:11:22:33:44:02";
    private static final String OFFICE = "00:11:22:33:44:04";

    private final ServerStandIn server = ServerStandIn.start();
    private final List<String> told = new ArrayList<String>();
    private final ShareWifiListener listener = (status, ssid, bssid, traceId) -> told.add(status + " " + ssid + " " + bssid + " " + traceId);
    private WifiScanListActivity2 list;

    /**
     * The start, the main screen's nearby button, the list it opens and its rows. The start's
     * freshProcess keeps final singletons, so the share queue is emptied here as a new process
     * would read it from its new preferences.
     */
    private void openList() throws Exception {
        WifiMasterActivity main = AppStart.launch();
        ((Map<?, ?>) field(WifiRecordManager.getInstance(), "shares")).clear();
        ((WifiMasterView) main.findViewById(R.id.main_view)).nearbyButton.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WifiScanListActivity2.class.getName(), started.getComponent().getClassName());
        list = Robolectric.buildActivity(WifiScanListActivity2.class, started).setup().get();
        assertTrue(AppStart.waitFor(() -> list.wifiAdapter.getCount() == 4 && list.masterService != null));
    }

    /**
     * An hour on, the user taps refresh and the app asks the server for the secured spots without
     * a password. The query runs on the scan broadcast while WifiStateService rewrites the rows
     * with yields, so it may read them half written; the rewrite is held until the query is done.
     */
    private void learnSharedPasswords() throws Exception {
        Field last = QueryWifiManager.class.getDeclaredField("lastQueryTime");
        last.setAccessible(true);
        last.setLong(QueryWifiManager.getInstance(), 0L);
        AppStart.queryWhileStateHeld(() -> list.findViewById(R.id.refresh_image).performClick());
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private View rowView(String ssid) {
        ListView view = (ListView) list.findViewById(R.id.wifi_list);
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            if (ssid.equals(((TextView) row.findViewById(R.id.wifi_ssid)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private String stateOf(String ssid) {
        View row = rowView(ssid);
        return row == null ? null : ((TextView) row.findViewById(R.id.wifi_state)).getText().toString();
    }

    /** A tap on the row; the dialog it opens. */
    private Dialog tap(String ssid) {
        ListView view = (ListView) list.findViewById(R.id.wifi_list);
        View row = rowView(ssid);
        int position = view.getPositionForView(row);
        view.performItemClick(row, position, view.getItemIdAtPosition(position));
        later();
        return ShadowDialog.getLatestDialog();
    }

    /** The app's short UI delays (200 ms) pass. */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        AppStart.host.idle();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        later();
    }

    private void connect(String ssid) throws Exception {
        click(tap(ssid), R.id.btn_connect);
        assertTrue(AppStart.waitFor(() -> !list.connecting));
    }

    /**
     * Connects and waits until the list shows the row connected (whatever its internet check
     * says: the app keeps a sign-in mark per BSSID in a singleton that outlives a test).
     */
    private void join(String ssid) throws Exception {
        connect(ssid);
        assertTrue(AppStart.waitFor(() -> String.valueOf(stateOf(ssid)).startsWith("Connected")));
    }

    private static String connectedSsid() {
        return ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo().getSSID();
    }

    /** Another phone asks the server for this spot's password, as the app's query does. */
    private static String answeredTo(String ssid, String bssid) throws Exception {
        ArrayList<WifiRowInfo> asked = new ArrayList<WifiRowInfo>();
        asked.add(new WifiRowInfo(ssid, bssid, null, null));
        JSONArray spots = ConnectProcessor.parseDataResponse(ConnectProcessor.uploadSpots(new HttpJsonClient(), asked, null))
                .data.getJSONArray("spots");
        return spots.length() == 0 ? null : spots.getJSONObject(0).getString("password");
    }

    private static List<SharedWifiEntry> queue() {
        return WifiRecordManager.getInstance().getShares();
    }

    /** Shares from the connected row, typing the password; waits until the upload has run. */
    private void shareTyped(String ssid, String password) throws Exception {
        click(tap(ssid), R.id.positive_button);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edit_input_password)).setText(password);
        WifiMasterShareService service = AppStart.host.get(WifiMasterShareService.class);
        click(input, R.id.btn_confirm);
        assertTrue(AppStart.waitFor(() -> shadowOf(service).isStoppedBySelf()));
    }

    @Test
    public void listShowsScannedNetworksWithTheirStatesAndRefreshes() throws Exception {
        openList();
        assertEquals("Saved password", stateOf("Home"));
        assertEquals("Open", stateOf("Library"));
        assertEquals("Locked", stateOf("Office"));
        ShadowWifiDevice.addAccessPoint("Station", "00:11:22:33:44:05", Security.OPEN, null, -50);
        ScanRefreshImage refresh = (ScanRefreshImage) list.findViewById(R.id.refresh_image);
        refresh.performClick();
        assertTrue(refresh.isSelected());
        assertTrue(AppStart.waitFor(() -> "Open".equals(stateOf("Station"))));
        assertFalse(refresh.isSelected());
        assertTrue(refresh.isEnabled());

        learnSharedPasswords();
        assertTrue(AppStart.waitFor(() -> "Shared password".equals(stateOf("Cafe"))));
        assertEquals("Locked", stateOf("Office"));
    }

    @Test
    public void connectFromListJoinsRefusesOrReportsAWrongPassword() throws Exception {
        openList();
        server.setPingResult(ServerStandIn.PING_SIGN_IN);
        click(tap("Office"), R.id.btn_connect);
        assertEquals("Can't connect to this Wi-Fi now", ShadowToast.getTextOfLatestToast());
        assertFalse(list.connecting);

        click(tap("Home"), R.id.btn_connect);
        assertEquals("Connecting…", stateOf("Home"));
        assertTrue(AppStart.waitFor(() -> "Connected, web login needed".equals(stateOf("Home"))));
        assertEquals("Connected to Home", ShadowToast.getTextOfLatestToast());
        assertEquals("\"Home\"", connectedSsid());

        // Someone shares a wrong password for Office; the app learns it and fails with it.
        server.addSharedPassword("Office", OFFICE, "wrong-one");
        learnSharedPasswords();
        assertTrue(AppStart.waitFor(() -> "Shared password".equals(stateOf("Office"))));
        connect("Office");
        assertEquals("Connection failed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, queue().size());
        assertEquals(1, queue().get(0).reportType);

        // The next connect uploads the report; the server drops that password.
        connect("Cafe");
        assertEquals("\"Cafe\"", connectedSsid());
        assertTrue(AppStart.waitFor(() -> queue().isEmpty()));
        assertNull(answeredTo("Office", OFFICE));
    }

    @Test
    public void disconnectDropsTheNetworkAndTheRowShowsItAtOnce() throws Exception {
        openList();
        join("Library");
        click(tap("Library"), R.id.negative_button);
        assertEquals("Open", stateOf("Library"));
        assertEquals(WifiManager.UNKNOWN_SSID, connectedSsid());
        later();
        assertEquals(WifiManager.UNKNOWN_SSID, connectedSsid());
    }

    @Test
    public void shareUploadsTheTypedOrSavedPasswordAndTellsListeners() throws Exception {
        openList();
        ShareWifiNotifier.getInstance().addListener(listener);
        join("Home");
        click(tap("Home"), R.id.positive_button);
        Dialog input = ShadowDialog.getLatestDialog();
        EditText password = (EditText) input.findViewById(R.id.edit_input_password);
        View confirm = input.findViewById(R.id.btn_confirm);
        assertFalse(confirm.isEnabled());
        password.setText("homepass1");
        assertTrue(confirm.isEnabled());
        password.setText("");
        assertFalse(confirm.isEnabled());
        password.setText("homepass1");
        click(input, R.id.btn_confirm);
        assertTrue(AppStart.waitFor(() -> !told.isEmpty() && queue().isEmpty()));
        assertTrue(told.get(0), told.get(0).startsWith("0 Home " + HOME + " trace-"));
        assertEquals("homepass1", answeredTo("Home", HOME));

        // A password the app keeps (Cafe's, learnt from the server) is offered filled in.
        learnSharedPasswords();
        assertTrue(AppStart.waitFor(() -> "Shared password".equals(stateOf("Cafe"))));
        join("Cafe");
        click(tap("Cafe"), R.id.positive_button);
        input = ShadowDialog.getLatestDialog();
        assertEquals("latte2024", ((EditText) input.findViewById(R.id.edit_input_password)).getText().toString());
        assertTrue(input.findViewById(R.id.btn_confirm).isEnabled());
    }

    @Test
    public void aFailedUploadKeepsOneEntryPerBssidAcrossARestart() throws Exception {
        openList();
        join("Home");
        server.setGarbledReplies(true);
        shareTyped("Home", "first-try");
        shareTyped("Home", "homepass1");
        assertEquals(1, queue().size());

        // A new process reads the queue back from the preference.
        Constructor<WifiRecordManager> create = WifiRecordManager.class.getDeclaredConstructor();
        create.setAccessible(true);
        List<?> restored = create.newInstance().getShares();
        assertEquals(1, restored.size());
        SharedWifiEntry entry = (SharedWifiEntry) restored.get(0);
        assertEquals("Home " + HOME + " homepass1 0", entry.ssid + " " + entry.bssid + " " + entry.password + " " + entry.reportType);

        server.setGarbledReplies(false);
        connect("Library");
        assertTrue(AppStart.waitFor(() -> queue().isEmpty()));
        assertEquals("homepass1", answeredTo("Home", HOME));
    }
}
