/*
 * Stand-in for the phone's Wi-Fi device, for the start and the tests: the radio and the access
 * points around it, as a Robolectric shadow of WifiManager (registered for all of them in
 * robolectric.properties). The access points are added with addAccessPoint. A scan publishes
 * them as scan results; switching Wi-Fi on or off broadcasts the state change; enabling a
 * configured network joins its access point a moment later (on the "wifi-radio" thread, as a
 * phone's supplicant does) when the configured key is the access point's password or the access
 * point is open, and reports an authentication error otherwise. While joined, the connection
 * info and Robolectric's ConnectivityManager show the Wi-Fi network. The device is one per phone,
 * so its state is static and shared by every WifiManager instance; each test starts afresh.
 */
package com.free.wifi.password.hotspots.stubs;

import static android.net.wifi.WifiManager.WIFI_STATE_DISABLED;
import static android.net.wifi.WifiManager.WIFI_STATE_DISABLING;
import static android.net.wifi.WifiManager.WIFI_STATE_ENABLED;
import static android.net.wifi.WifiManager.WIFI_STATE_ENABLING;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.google.common.net.InetAddresses;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiConfiguration;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

@Implements(WifiManager.class)
public class ShadowWifiDevice extends ShadowWifiManager {

    /** Security of an access point, as its scan result's capabilities show it. */
    public enum Security {
        OPEN("[ESS]"), WEP("[WEP][ESS]"), WPA("[WPA-PSK-TKIP][ESS]"), WPA2("[WPA2-PSK-CCMP][ESS]"),
        WPA_WPA2("[WPA-PSK-CCMP+TKIP][WPA2-PSK-CCMP+TKIP][ESS]"), EAP("[WPA2-EAP-CCMP][ESS]");

        final String capabilities;

        Security(String capabilities) {
            this.capabilities = capabilities;
        }
    }

    /** Time the supplicant takes to join or fail, in real milliseconds. */
    public static final long JOIN_DELAY_MS = 300;

    private static final ScheduledExecutorService RADIO = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "wifi-radio");
        thread.setDaemon(true);
        return thread;
    });

    private static Application owner;
    // In range: each access point as its scan result shows it, and its password by BSSID.
    private static final List<ScanResult> accessPoints = new ArrayList<>();
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<Integer, WifiConfiguration> configs = new LinkedHashMap<>();
    private static List<ScanResult> scanResults = new ArrayList<>();
    private static int wifiState = WIFI_STATE_ENABLED;
    private static int nextNetworkId;
    private static WifiInfo connection;
    private static int connectedId = -1;
    private static int joiningId = -1;
    // Raised whenever a pending join is called off; a join runs only if it is still the latest.
    private static int attempt;

    /** Puts an access point in range; level is its signal in dBm (e.g. -50 strong, -85 weak). */
    public static synchronized void addAccessPoint(String ssid, String bssid, Security security, String password, int level) {
        device();
        accessPoints.add(ShadowScanResult.newInstance(ssid, bssid, security.capabilities, level, 2437));
        passwords.put(bssid, password);
    }

    /** Takes an access point out of range (the phone moved away); the next scan no longer shows it. */
    public static synchronized void removeAccessPoint(String ssid) {
        device();
        accessPoints.removeIf(ap -> ap.SSID.equals(ssid));
    }

    /** The device of this test: a new test has a new application, and the device starts afresh. */
    private static synchronized Class<ShadowWifiDevice> device() {
        if (owner != RuntimeEnvironment.getApplication()) {
            owner = RuntimeEnvironment.getApplication();
            reset();
        }
        return ShadowWifiDevice.class;
    }

    private static void reset() {
        accessPoints.clear();
        passwords.clear();
        configs.clear();
        scanResults = new ArrayList<>();
        wifiState = WIFI_STATE_ENABLED;
        nextNetworkId = 0;
        connection = null;
        connectedId = -1;
        joiningId = -1;
        attempt++;
    }

    @Implementation
    protected boolean setWifiEnabled(boolean enabled) {
        synchronized (device()) {
            if (enabled != (wifiState == WIFI_STATE_ENABLED)) {
                if (!enabled) {
                    attempt++;
                    drop();
                    scanResults = new ArrayList<>();
                }
                changeState(enabled ? WIFI_STATE_ENABLING : WIFI_STATE_DISABLING);
                changeState(enabled ? WIFI_STATE_ENABLED : WIFI_STATE_DISABLED);
            }
            return true;
        }
    }

    @Implementation
    protected int getWifiState() {
        synchronized (device()) {
            return wifiState;
        }
    }

    @Implementation
    protected boolean isWifiEnabled() {
        return getWifiState() == WIFI_STATE_ENABLED;
    }

    @Implementation
    protected boolean startScan() {
        synchronized (device()) {
            if (wifiState != WIFI_STATE_ENABLED) {
                return false;
            }
            scanResults = new ArrayList<>(accessPoints);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                    .putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
            return true;
        }
    }

    @Implementation
    protected List<ScanResult> getScanResults() {
        synchronized (device()) {
            return new ArrayList<>(scanResults);
        }
    }

    @Implementation
    protected WifiInfo getConnectionInfo() {
        synchronized (device()) {
            if (connection != null) {
                return connection;
            }
            WifiInfo idle = ShadowWifiInfo.newInstance();
            ((ShadowWifiInfo) Shadow.extract(idle)).setSupplicantState(SupplicantState.DISCONNECTED);
            return idle;
        }
    }

    @Implementation
    protected List<WifiConfiguration> getConfiguredNetworks() {
        synchronized (device()) {
            List<WifiConfiguration> list = new ArrayList<>();
            for (WifiConfiguration config : configs.values()) {
                list.add(copy(config, config.networkId));
            }
            return list;
        }
    }

    @Implementation
    protected int addNetwork(WifiConfiguration config) {
        synchronized (device()) {
            if (config == null) {
                return -1;
            }
            int networkId = nextNetworkId++;
            configs.put(networkId, copy(config, networkId));
            return networkId;
        }
    }

    @Implementation
    protected int updateNetwork(WifiConfiguration config) {
        synchronized (device()) {
            if (config == null || !configs.containsKey(config.networkId)) {
                return -1;
            }
            configs.put(config.networkId, copy(config, config.networkId));
            return config.networkId;
        }
    }

    @Implementation
    protected boolean removeNetwork(int networkId) {
        synchronized (device()) {
            leave(networkId);
            return configs.remove(networkId) != null;
        }
    }

    @Implementation
    protected boolean disableNetwork(int networkId) {
        synchronized (device()) {
            leave(networkId);
            return configs.containsKey(networkId);
        }
    }

    /** With disableOthers the radio joins this network, after JOIN_DELAY_MS. */
    @Implementation
    protected boolean enableNetwork(int networkId, boolean disableOthers) {
        synchronized (device()) {
            if (wifiState != WIFI_STATE_ENABLED || !configs.containsKey(networkId)) {
                return false;
            }
            if (disableOthers) {
                final int thisAttempt = ++attempt;
                joiningId = networkId;
                RADIO.schedule(() -> join(networkId, thisAttempt), JOIN_DELAY_MS, TimeUnit.MILLISECONDS);
            }
            return true;
        }
    }

    /** The join that enableNetwork started is already under way. */
    @Implementation
    protected boolean reconnect() {
        return isWifiEnabled();
    }

    @Implementation
    protected boolean disconnect() {
        synchronized (device()) {
            attempt++;
            drop();
            return true;
        }
    }

    private static synchronized void join(int networkId, int thisAttempt) {
        device();
        WifiConfiguration config = configs.get(networkId);
        if (thisAttempt != attempt || config == null || wifiState != WIFI_STATE_ENABLED) {
            return;
        }
        joiningId = -1;
        String ssid = config.SSID == null ? "" : config.SSID.replaceAll("^\"(.*)\"$", "$1");
        ScanResult target = null;
        for (ScanResult ap : accessPoints) {
            if (ap.SSID.equals(ssid) && (target == null || ap.level > target.level)) {
                target = ap;
            }
        }
        // Nothing in range to join: the supplicant keeps looking and reports nothing.
        if (target == null) {
            return;
        }
        drop();
        if (!accepts(target, config)) {
            sticky(supplicantIntent(SupplicantState.DISCONNECTED)
                    .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
            return;
        }
        connection = ShadowWifiInfo.newInstance();
        ShadowWifiInfo info = Shadow.extract(connection);
        info.setSSID(target.SSID);
        info.setBSSID(target.BSSID);
        info.setNetworkId(networkId);
        info.setRssi(target.level);
        info.setLinkSpeed(72);
        info.setFrequency(2437);
        info.setSupplicantState(SupplicantState.COMPLETED);
        info.setInetAddress(InetAddresses.fromInteger(0xC0A80164 + networkId % 100));
        connectedId = networkId;
        NetworkInfo wifi = wifiNetworkInfo(NetworkInfo.DetailedState.CONNECTED, "\"" + target.SSID + "\"");
        connectivity().setActiveNetworkInfo(wifi);
        sticky(supplicantIntent(SupplicantState.COMPLETED));
        sticky(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi)
                .putExtra(WifiManager.EXTRA_WIFI_INFO, connection).putExtra(WifiManager.EXTRA_BSSID, target.BSSID));
        sticky(connectivityIntent(wifi, false));
    }

    /** Open access points take anyone; the others the key that is their password. */
    private static boolean accepts(ScanResult ap, WifiConfiguration config) {
        if (!ap.capabilities.matches(".*(WEP|PSK|EAP).*")) {
            return true;
        }
        String key = ap.capabilities.contains("WEP") ? config.wepKeys[config.wepTxKeyIndex] : config.preSharedKey;
        String password = passwords.get(ap.BSSID);
        if (key == null || password == null) {
            return false;
        }
        // A quoted key is a passphrase or ASCII key; an unquoted one is hex digits.
        if (key.length() > 1 && key.startsWith("\"") && key.endsWith("\"")) {
            return key.substring(1, key.length() - 1).equals(password);
        }
        return key.equalsIgnoreCase(password);
    }

    /** Calls off a pending join of this network and leaves it if joined. */
    private static void leave(int networkId) {
        if (joiningId == networkId) {
            attempt++;
        }
        if (connectedId == networkId) {
            drop();
        }
    }

    /** Leaves the joined network; the phone falls back to mobile data if it has it. */
    private static void drop() {
        if (connection == null) {
            return;
        }
        connection = null;
        connectedId = -1;
        NetworkInfo mobile = ((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo fallback = mobile != null && mobile.isConnected() ? mobile : null;
        NetworkInfo wifi = wifiNetworkInfo(NetworkInfo.DetailedState.DISCONNECTED, null);
        connectivity().setActiveNetworkInfo(fallback);
        connectivity().setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Robolectric forgets every network when none is active; the phone keeps its mobile one.
        connectivity().setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        sticky(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        sticky(connectivityIntent(wifi, fallback == null));
    }

    private static void changeState(int state) {
        Intent intent = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, state)
                .putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, wifiState);
        wifiState = state;
        sticky(intent);
    }

    private static NetworkInfo wifiNetworkInfo(NetworkInfo.DetailedState state, String extraInfo) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED);
        ((ShadowNetworkInfo) Shadow.extract(info)).setExtraInfo(extraInfo);
        // Robolectric's NetworkInfo has no type name; the app compares it with "WIFI".
        ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        return info;
    }

    private static Intent supplicantIntent(SupplicantState state) {
        return new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) state);
    }

    private static Intent connectivityIntent(NetworkInfo wifi, boolean noConnectivity) {
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, noConnectivity);
    }

    private static ShadowConnectivityManager connectivity() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    private static WifiConfiguration copy(WifiConfiguration config, int networkId) {
        WifiConfiguration copy = ((ShadowWifiConfiguration) Shadow.extract(config)).copy();
        copy.networkId = networkId;
        return copy;
    }

    /** Android keeps these sticky, so a receiver registered later is told the current state. */
    private static void sticky(Intent intent) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
    }
}
