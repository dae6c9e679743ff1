/*
 * Sends share results to registered listeners and checks whether an SSID appears in a server
 * response's spot list. Listeners are kept as keys of a WeakHashMap, so a listener that nothing
 * else references drops out without being removed, and the stored value is never read.
 * Registration and notification both lock the instance, so another thread's addListener waits
 * until a notification loop finishes.
 */
package com.free.wifi.password.hotspots.share;

import android.text.TextUtils;

import com.free.wifi.password.hotspots.network.Logger;
import com.free.wifi.password.hotspots.response.StringResponse;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;

public final class ShareWifiNotifier {

    /**
     * Shared instance returned by getInstance; the constructor is public, so separate instances
     * with their own listener sets can also exist.
     */
    private static final ShareWifiNotifier INSTANCE = new ShareWifiNotifier();

    private final Map listeners;

    public ShareWifiNotifier() {
        this.listeners = new WeakHashMap();
    }

    // Returns 0 if the ssid is in the response's list, 1 if not, -1 if the response is missing or failed.
    public static int checkSharedWifi(String ssid, StringResponse stringResponse) {
        int result = -1;
        if (stringResponse != null) {
            try {
                if (stringResponse.status == 0) {
                    // For example, with ssid "Home" and spotsJson ["Cafe","Home"], containsSsid
                    // returns true and the result is 0; text that will not parse throws
                    // JSONException and leaves the result at -1.
                    result = !containsSsid(ssid, new JSONArray(stringResponse.spotsJson)) ? 1 : 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static ShareWifiNotifier getInstance() {
        return INSTANCE;
    }

    private synchronized void notifyListeners(int status, String ssid, String bssid, String traceId) {
        Logger.verbose("ShareWifiNotifier", String.format("notifyListener status: %d, ssid: %s, bssid: %s, traceId: %s", status, ssid, bssid, traceId));
        for (Map.Entry entry : (Set<Map.Entry>) this.listeners.entrySet()) {
            ((ShareWifiListener) entry.getKey()).onShareStatus(status, ssid, bssid, traceId);
        }
    }

    private static boolean containsSsid(String ssid, JSONArray spots) {
        // An empty SSID or a missing array counts as "not found", so checkSharedWifi returns 1
        // rather than -1 for these.
        if (TextUtils.isEmpty(ssid) || spots == null) {
            return false;
        }
        int length = spots.length();
        if (length <= 0) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            // The match is exact and case-sensitive against each element's string form.
            if (ssid.equals(spots.optString(i))) {
                return true;
            }
        }
        return false;
    }

    public final void notifyStatus(int status, String ssid, String bssid, StringResponse stringResponse) {
        // With no response there is no trace id to pass, so no listener is called at all.
        if (stringResponse != null) {
            notifyListeners(status, ssid, bssid, stringResponse.traceId);
        }
    }

    public final synchronized void addListener(ShareWifiListener shareWifiListener) {
        // Adding the same listener again only replaces its map entry, so each listener is still
        // notified once per status.
        this.listeners.put(shareWifiListener, Integer.valueOf(1));
    }
}
