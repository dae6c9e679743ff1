/*
 * Wraps WifiManager for connecting to networks and stores network passwords through a content
 * provider. Static helpers turn a scan result into a security code (0 open, 1 WEP, 2 EAP, 3 to 6
 * PSK variants), build or patch a WifiConfiguration for that code, and sort SupplicantState values
 * into active, associating and handshake groups. saveWifiPassword calls existsInDatabase, then
 * updates or inserts a row whose fields are each encrypted with ConnectProcessor.encryptHex.
 * Instance methods forward to the WifiManager fetched in the constructor.
 */
package com.free.wifi.password.hotspots.network;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.free.wifi.password.hotspots.WifiMasterConnectionService;
import com.free.wifi.password.hotspots.WifiRowInfo;
import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.free.wifi.password.hotspots.provider.WifisUri;
import com.mobile.context.AppContext;

import java.util.Iterator;
import java.util.List;

public final class WifiHelper {

    private WifiManager wifiManager;

    /**
     * Taken at construction; it goes stale until refreshConnectionInfo stores a fresh one.
     */
    private WifiInfo connectionInfo;

    public WifiHelper(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectionInfo = wifiManager.getConnectionInfo();
    }

    /**
     * Tests run in order and the first match wins, so "[WPA-PSK-TKIP][WEP]" yields 1, not a PSK
     * code. A string with none of WEP, EAP or PSK is 0. For PSK, both WPA-PSK and WPA2-PSK give 6,
     * WPA2-PSK alone 5, WPA-PSK alone 4.
     */
    public static int getSecurityType(ScanResult scanResult) {
        int securityType = 0;

        if (scanResult.capabilities.contains("WEP")) {
            securityType = 1;
        } else if (scanResult.capabilities.contains("EAP")) {
            securityType = 2;
        } else if (scanResult.capabilities.contains("PSK")) {
            boolean wpa = scanResult.capabilities.contains("WPA-PSK");
            boolean wpa2 = scanResult.capabilities.contains("WPA2-PSK");
            if (wpa2 && wpa) {
                securityType = 6;
            } else if (wpa2) {
                securityType = 5;
            } else if (wpa) {
                securityType = 4;
            } else {
                // Reached when PSK appears outside both exact tokens, e.g. "[RSN-PSK-CCMP]", which
                // becomes 3.
                Logger.warn("WifiHelper", "Received abnormal flag string: " + scanResult.capabilities);
                securityType = 3;
            }
        }

        return securityType;
    }

    /**
     * The ssid and password are wrapped in double quotes. Type 0 gets key management NONE; 1 gets
     * a WEP key in slot 0; 3 to 6 get a WPA-PSK setup. Type 2 and any other code get only the
     * SSID.
     */
    public static WifiConfiguration buildConfiguration(String ssid, String password, int securityType) {

        WifiConfiguration configuration = new WifiConfiguration();

        configuration.allowedAuthAlgorithms.clear();
        configuration.allowedGroupCiphers.clear();
        configuration.allowedKeyManagement.clear();
        configuration.allowedPairwiseCiphers.clear();
        configuration.allowedProtocols.clear();
        configuration.SSID = "\"" + ssid + "\"";

        if (securityType == 0) {
            configuration.allowedKeyManagement.set(0);
        }

        if (securityType == 1) {
            configuration.hiddenSSID = true;
            configuration.wepKeys[0] = "\"" + password + "\"";
            // Auth bit 1 is AuthAlgorithm.SHARED; group cipher bits 0 to 3 are WEP40, WEP104, TKIP
            // and CCMP, so all four are allowed.
            configuration.allowedAuthAlgorithms.set(1);
            configuration.allowedGroupCiphers.set(3);
            configuration.allowedGroupCiphers.set(2);
            configuration.allowedGroupCiphers.set(0);
            configuration.allowedGroupCiphers.set(1);
            configuration.allowedKeyManagement.set(0);
            configuration.wepTxKeyIndex = 0;
        }

        if (securityType == 3 || securityType == 4 || securityType == 5 || securityType == 6) {
            configuration.preSharedKey = "\"" + password + "\"";
            configuration.hiddenSSID = true;
            // Auth OPEN (0), group TKIP (2) and CCMP (3), key management WPA_PSK (1), pairwise
            // TKIP (1) and CCMP (2).
            configuration.allowedAuthAlgorithms.set(0);
            configuration.allowedGroupCiphers.set(2);
            configuration.allowedKeyManagement.set(1);
            configuration.allowedPairwiseCiphers.set(1);
            configuration.allowedGroupCiphers.set(3);
            configuration.allowedPairwiseCiphers.set(2);
            // 2 is WifiConfiguration.Status.ENABLED.
            configuration.status = 2;
        }

        return configuration;
    }

    public static void startPingService(Context context, boolean stopWhenDone) {
        // The service is started with the ping-only action when it is not already running, or
        // always when stopWhenDone is true.
        if (!ConnectProcessor.isServiceRunning(context, "com.free.wifi.password.hotspots.WifiMasterConnectionService") || stopWhenDone) {
            Intent intent = new Intent(context, WifiMasterConnectionService.class);
            intent.setAction("com.free.wifi.password.hotspots.do_ping_only");
            intent.putExtra("stop_when_done", true);
            context.startService(intent);
        }
    }

    /**
     * Chooses between storing pwd as a raw hex key or as a quoted passphrase; other security types
     * leave the configuration unchanged. Example: WEP "0123456789" (10 hex digits) is stored bare,
     * while "abcde" is stored with quotes around it.
     */
    public static void setPassword(WifiConfiguration configuration, String pwd, int securityType) {
        if (securityType == 1) {
            int length = pwd.length();
            // WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
            if ((length == 10 || length == 26 || length == 58) && pwd.matches("[0-9A-Fa-f]*")) {
                configuration.wepKeys[0] = pwd;
            } else {
                configuration.wepKeys[0] = '"' + pwd + '"';
            }
        } else if (securityType == 3 || securityType == 4 || securityType == 5 || securityType == 6) {
            // Exactly 64 hex digits is taken as a raw pre-shared key; anything else, such as a
            // 12-character passphrase, is quoted.
            if (pwd.matches("[0-9A-Fa-f]{64}")) {
                configuration.preSharedKey = pwd;
            } else {
                configuration.preSharedKey = '"' + pwd + '"';
            }
        }
    }

    /**
     * Any connecting or connected state counts as active, SCANNING included. A state outside the
     * listed cases throws, and a null argument makes the switch throw a NullPointerException.
     */
    public static boolean isActiveState(SupplicantState supplicantState) {
        switch (supplicantState) {
            case COMPLETED:
            case AUTHENTICATING:
            case ASSOCIATED:
            case FOUR_WAY_HANDSHAKE:
            case GROUP_HANDSHAKE:
            case ASSOCIATING:
            case SCANNING:
                return true;

            case DISCONNECTED:
            case INTERFACE_DISABLED:
            case INACTIVE:
            case DORMANT:
            case UNINITIALIZED:
            case INVALID:
                return false;

            default:
                throw new IllegalArgumentException("Unknown supplicant state");
        }
    }

    /**
     * Returns true when an existing row was updated or a new row was inserted. Lookup and update
     * both match on the encrypted ssid and bssid, using the same key as the insert branch; an
     * update rewrites only psd and altpasswords.
     */
    public static boolean saveWifiPassword(WifiRowInfo wifiRowInfo) {

        boolean result = false;

        if (WifiHelper.existsInDatabase(wifiRowInfo)) {

            ContentResolver contentResolver= AppContext.getContext().getContentResolver();

            String ssidEnc = ConnectProcessor.encryptHex(wifiRowInfo.ssid, "PLACEHOLDER_KEY_");
            String bssidEnc = ConnectProcessor.encryptHex(wifiRowInfo.bssid, "PLACEHOLDER_KEY_");

            String whereClause = "(ssid=? AND bssid=? )";

            ContentValues values = new ContentValues();

            //passwords
            values.put("psd", ConnectProcessor.encryptHex(wifiRowInfo.password, "PLACEHOLDER_KEY_"));

            //altpasswords
            values.put("altpasswords", ConnectProcessor.encryptHex(wifiRowInfo.altPasswords, "PLACEHOLDER_KEY_"));

            int updating = contentResolver.update(WifisUri.wifisUri, values, whereClause, new String[]{ssidEnc, bssidEnc});

            // Every row matching both encrypted values receives the new passwords; zero rows
            // changed gives false.
            result = updating > 0;

            Logger.verbose("WifiHelper", String.format("updateWifiPassword ssid: %s %s", wifiRowInfo.ssid, result ? "success" : "fail"));
        } else {
            ContentResolver contentResolver = AppContext.getContext().getContentResolver();

            ContentValues values = new ContentValues();

            //bssid
            values.put("bssid", ConnectProcessor.encryptHex(wifiRowInfo.bssid, "PLACEHOLDER_KEY_"));

            //ssid
            values.put("ssid", ConnectProcessor.encryptHex(wifiRowInfo.ssid, "PLACEHOLDER_KEY_"));

            //passwords
            values.put("psd", ConnectProcessor.encryptHex(wifiRowInfo.password, "PLACEHOLDER_KEY_"));

            //altpasswords
            values.put("altpasswords", ConnectProcessor.encryptHex(wifiRowInfo.altPasswords, "PLACEHOLDER_KEY_"));

            Uri insert = contentResolver.insert(WifisUri.wifisUri, values);

            // A null Uri from the provider maps to false.
            result = null != insert;

            Logger.verbose("WifiHelper", String.format("insertWifi %s, ssid: %s", result ? "success" : "fail", wifiRowInfo.ssid));

        }

        return result;
    }

    /**
     * True only for SCANNING through AUTHENTICATING; COMPLETED and the two handshake states return
     * false.
     */
    public static boolean isAssociatingState(SupplicantState supplicantState) {
        switch (supplicantState) {
            case UNINITIALIZED:
            case INVALID:
            case DISCONNECTED:
            case INTERFACE_DISABLED:
            case INACTIVE:
            case DORMANT:
            case COMPLETED:
                return false;

            case SCANNING:
            case ASSOCIATING:
            case ASSOCIATED:
            case AUTHENTICATING:
                return true;

            case FOUR_WAY_HANDSHAKE:
            case GROUP_HANDSHAKE:
                return false;

            default:
                throw new IllegalArgumentException("Unknown supplicant state");
        }
    }

    /**
     * Counts rows matching the encrypted ssid and bssid; a null cursor counts as absent. The
     * finally block closes the cursor even after the early true return.
     */
    private static boolean existsInDatabase(WifiRowInfo wifiRowInfo) {

        ContentResolver resolver=AppContext.getContext().getContentResolver();

        Cursor cursor=null;
        try {
            String ssidEnc = ConnectProcessor.encryptHex(wifiRowInfo.ssid, "PLACEHOLDER_KEY_");
            String bssidEnc = ConnectProcessor.encryptHex(wifiRowInfo.bssid, "PLACEHOLDER_KEY_");

            String whereClause = "(ssid=? AND bssid=? )";

            cursor = resolver.query(WifisUri.wifisUri, null, whereClause, new String[]{ssidEnc, bssidEnc}, null);

            if (null != cursor) {
                int count = cursor.getCount();
                if (count > 0) {
                    return true;
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * True only for the four-way and group handshakes; every other listed state returns false.
     */
    public static boolean isHandshakeState(SupplicantState supplicantState) {
        switch (supplicantState) {
            case UNINITIALIZED:
            case INVALID:
            case DISCONNECTED:
            case INTERFACE_DISABLED:
            case INACTIVE:
            case DORMANT:
            case COMPLETED:
            case SCANNING:
            case ASSOCIATING:
            case ASSOCIATED:
            case AUTHENTICATING:
                return false;

            case FOUR_WAY_HANDSHAKE:
            case GROUP_HANDSHAKE:
                return true;

            default:
                throw new IllegalArgumentException("Unknown supplicant state");
        }
    }

    /**
     * Returns the new network id, or -1 when the platform rejects the configuration.
     */
    public final int addNetwork(WifiConfiguration wifiConfiguration) {
        return wifiManager.addNetwork(wifiConfiguration);
    }

    /**
     * Returns the first scan result whose BSSID equals the connection's; null when the scan list
     * is null, nothing matches, or wifiInfo has no BSSID, since equals(null) is false.
     */
    public final ScanResult findScanResult(WifiInfo wifiInfo) {
        List<ScanResult> scanResults = wifiManager.getScanResults();

        if (scanResults != null) {
            for (ScanResult scanResult : scanResults) {
                if (scanResult.BSSID != null && scanResult.BSSID.equals(wifiInfo.getBSSID())) {
                    return scanResult;
                }
            }
        }

        return null;
    }

    /**
     * -1 means no network, so null comes back without reading the configured list; null also when
     * no entry has that id.
     */
    public final WifiConfiguration getConfiguredNetwork(int networkId) {
        WifiConfiguration configuration = null;
        if (networkId != -1) {
            List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
            if (configurations != null) {
                for (WifiConfiguration wifiConfiguration : configurations) {
                    if (wifiConfiguration.networkId == networkId) {
                        configuration = wifiConfiguration;
                        break;
                    }
                }
            }
        }
        return configuration;
    }

    /**
     * Does nothing if Wi-Fi is already on; a SecurityException from the platform is caught, so the
     * caller gets no signal that Wi-Fi stayed off.
     */
    public final void enableWifi() {
        if (!wifiManager.isWifiEnabled()) {
            try {
                wifiManager.setWifiEnabled(true);
            } catch (SecurityException e) {
            }
        }
    }

    /**
     * A network the platform won't let this app change (-1) keeps its own id.
     */
    public final int updateNetwork(WifiConfiguration wifiConfiguration) {
        int networkId = wifiManager.updateNetwork(wifiConfiguration);
        return networkId == -1 ? wifiConfiguration.networkId : networkId;
    }

    /**
     * Mirror of enableWifi: no-op when already off, and a SecurityException is caught.
     */
    public final void disableWifi() {
        if (wifiManager.isWifiEnabled()) {
            try {
                wifiManager.setWifiEnabled(false);
            } catch (SecurityException e) {
            }
        }
    }

    public final boolean enableNetwork(int networkId) {
        // Passing true disables every other configured network, leaving this one as the only
        // candidate; failure is logged and returned as false.
        if (wifiManager.enableNetwork(networkId, true)) {
            return true;
        }
        Logger.error("WifiHelper", "wifi configuration has something wrong.");
        return false;
    }

    public final int getWifiState() {
        return wifiManager.getWifiState();
    }

    public final boolean removeNetwork(int netId) {
        return wifiManager.removeNetwork(netId);
    }

    public final boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public final boolean disableNetwork(int netId) {
        return wifiManager.disableNetwork(netId);
    }

    public final WifiInfo refreshConnectionInfo() {
        // Replaces the cached snapshot as well as returning it.
        connectionInfo = wifiManager.getConnectionInfo();

        return connectionInfo;
    }

    public final boolean reconnect() {
        return wifiManager.reconnect();
    }

    public final boolean disconnect() {
        return wifiManager.disconnect();
    }
}
