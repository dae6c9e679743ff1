package com.free.wifi.password.hotspots.worker.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.free.wifi.password.hotspots.AppStart;
import com.free.wifi.password.hotspots.WifiRowInfo;
import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.free.wifi.password.hotspots.network.WifiRowLoader;
import com.free.wifi.password.hotspots.provider.WifisUri;
import com.free.wifi.password.hotspots.stubs.ServerStandIn;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 7: a scan result makes the app fetch the shared passwords of nearby secured networks. */
@RunWith(RobolectricTestRunner.class)
public class PasswordPrefetchTest {

    private static final String CAFE = "00:11:22:33:44:03";
    private static final String OFFICE = "00:11:22:33:44:04";

    private Application app;
    private ServerStandIn server;

    @Before
    public void start() throws Exception {
        server = ServerStandIn.start();
        // AppStart's fresh process keeps this final singleton; a new process reads the time from
        // the preferences, which every test starts without.
        QueryWifiManager.getInstance().lastQueryTime = 0;
        AppStart.launch();
        app = RuntimeEnvironment.getApplication();
        assertTrue(AppStart.waitFor(() -> WifiRowLoader.getAllWifiRows(app).size() == 4));
    }

    @Test
    public void scanResultBringsTheSharedPasswordIntoTheRows() throws Exception {
        scanResult();

        assertTrue(AppStart.waitFor(() -> hasPassword("Cafe", "latte2024")));
        WifiRowInfo cafe = row("Cafe");
        assertEquals(3, cafe.type);
        assertEquals(2, cafe.status);
        // stored through the provider, encrypted
        try (Cursor cursor = app.getContentResolver().query(WifisUri.wifisUri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertFalse(cursor.getString(cursor.getColumnIndex("psd")).contains("latte"));
            assertFalse(cursor.getString(cursor.getColumnIndex("ssid")).contains("Cafe"));
        }
        assertEquals("latte2024", ConnectProcessor.queryPasswordByBssid(app, CAFE));
        // a spot the server doesn't know stays without a password
        assertNull(ConnectProcessor.queryPasswordByBssid(app, OFFICE));
        assertTrue(TextUtils.isEmpty(row("Office").password));
        assertEquals(0, row("Office").status);
    }

    @Test
    public void undecryptableReplyStoresNothingAndTheNextScanAsksAgain() throws Exception {
        server.addSharedPassword("Office", OFFICE, "secret99");
        // due, whatever the start's own queries did
        QueryWifiManager.getInstance().lastQueryTime -= 3600001;
        long last = QueryWifiManager.getInstance().getLastQueryTime();
        server.setGarbledReplies(true);
        scanResult();

        assertNull(ConnectProcessor.queryPasswordByBssid(app, OFFICE));
        assertEquals(last, QueryWifiManager.getInstance().getLastQueryTime());
        assertEquals(0, row("Office").status);

        server.setGarbledReplies(false);
        scanResult();
        assertTrue(AppStart.waitFor(() -> hasPassword("Office", "secret99")));
        assertEquals(2, row("Office").status);
    }

    @Test
    public void queryRunsAtMostHourly() throws Exception {
        scanResult();
        assertTrue(AppStart.waitFor(() -> hasPassword("Cafe", "latte2024")));
        server.addSharedPassword("Office", OFFICE, "secret99");

        scanResult();
        assertNull(ConnectProcessor.queryPasswordByBssid(app, OFFICE));

        // the last query more than an hour ago (it runs on the wall clock)
        QueryWifiManager.getInstance().lastQueryTime -= 3600001;
        scanResult();
        assertTrue(AppStart.waitFor(() -> hasPassword("Office", "secret99")));
    }

    /**
     * The system's broadcast after a scan, which WifiMasterReceiver takes, and the query that it
     * sets off. WifiStateService rewrites wifi_states on the same broadcast, with yields that let
     * a reader see the table half written; it is held until the query has read and is done.
     */
    private void scanResult() throws Exception {
        AppStart.queryWhileStateHeld(() -> app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                .putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true)));
    }

    /** The row of a network, once WifiStateService's rewrite of the table (delete, then insert) is through. */
    private WifiRowInfo row(String ssid) throws Exception {
        WifiRowInfo[] found = new WifiRowInfo[1];
        assertTrue(AppStart.waitFor(() -> (found[0] = find(ssid)) != null));
        return found[0];
    }

    private boolean hasPassword(String ssid, String password) {
        WifiRowInfo row = find(ssid);
        return row != null && password.equals(row.password);
    }

    private WifiRowInfo find(String ssid) {
        for (WifiRowInfo row : WifiRowLoader.getAllWifiRows(app)) {
            if (ssid.equals(row.ssid)) {
                return row;
            }
        }
        return null;
    }
}
