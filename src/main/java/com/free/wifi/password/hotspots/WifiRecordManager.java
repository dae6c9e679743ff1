/*
 * Keeps, in one process-wide instance, the networks waiting to be shared or reported as failing,
 * keyed by bssid. Records are loaded from a string-set preference when the instance is built, and
 * each add, and each remove that finds a match, writes the whole set back. A record is a share
 * (reportType 0) or an error report (reportType 1); a bssid holds at most one, so adding the other
 * kind overwrites it. shareIfNeeded starts the share service while any record is pending.
 */
package com.free.wifi.password.hotspots;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.free.wifi.password.hotspots.network.Logger;
import com.mobile.context.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WifiRecordManager {
    /**
     * Built when the class loads, so the first getInstance call already reads preferences through
     * AppContext.
     */
    private static final WifiRecordManager instance = new WifiRecordManager();
    /**
     * Maps bssid to SharedWifiEntry; as a HashMap it gives getShares and the saved set no fixed
     * order.
     */
    private final Map shares = new HashMap();

    private WifiRecordManager() {
        loadShares();
    }

    public static WifiRecordManager getInstance() {
        return instance;
    }

    private void loadShares() {
        Set set = ConnectProcessor.getStringSetPrefs(AppContext.getContext(), "to_share_or_report_error_list");
        if (set != null) {
            Iterator iterator = set.iterator();
            while(iterator.hasNext()) {
                SharedWifiEntry sharedWifiEntry = new SharedWifiEntry();
                String wifiStr = (String)iterator.next();
                // Parts come in the order SharedWifiEntry.toString writes them: flag, ssid, bssid,
                // password, securityType, reportType.
                String aTmp[] = wifiStr.split("<,,,,>");
                sharedWifiEntry.encrypted = Boolean.parseBoolean(aTmp[0]);
                sharedWifiEntry.ssid = aTmp[1];
                sharedWifiEntry.bssid = aTmp[2];
                sharedWifiEntry.password = aTmp[3];
                sharedWifiEntry.securityType = Integer.parseInt(aTmp[4]);
                sharedWifiEntry.reportType = Integer.parseInt(aTmp[5]);
                // Only records flagged encrypted are decrypted; unflagged ones are kept as read.
                if (sharedWifiEntry.encrypted) {
                    sharedWifiEntry.ssid = ConnectProcessor.decryptHex(sharedWifiEntry.ssid, "YOUR_SECRET_KEY_");
                    sharedWifiEntry.bssid = ConnectProcessor.decryptHex(sharedWifiEntry.bssid, "YOUR_SECRET_KEY_");
                    sharedWifiEntry.password = ConnectProcessor.decryptHex(sharedWifiEntry.password, "YOUR_SECRET_KEY_");
                }
                // A record with an empty ssid, bssid or password is dropped here, and the next
                // save removes it from the preference as well.
                if (isValid(sharedWifiEntry.ssid, sharedWifiEntry.bssid, sharedWifiEntry.password))
                    shares.put(sharedWifiEntry.bssid, sharedWifiEntry);
            }

        }
    }

    /**
     * True only if all three strings are non-empty; TextUtils.isEmpty counts null as empty.
     */
    private static boolean isValid(String s, String s1, String s2) {
        boolean b = true;

        if (TextUtils.isEmpty(s) || TextUtils.isEmpty(s1) || TextUtils.isEmpty(s2)) {
            b = false;
        }
        return b;
    }

    /**
     * Rebuilds the whole set from the map and replaces the stored preference, so an entry removed
     * from the map vanishes from storage.
     */
    private void saveShares() {
        Set set = new HashSet();
        SharedWifiEntry sharedWifiEntry;
        for (Iterator iterator = shares.entrySet().iterator(); iterator.hasNext(); set.add(sharedWifiEntry.toString())) {
            Map.Entry entry = (Map.Entry)iterator.next();
            sharedWifiEntry = (SharedWifiEntry)entry.getValue();
        }

        ConnectProcessor.putStringSetPref(AppContext.getContext(), "to_share_or_report_error_list", set);
    }

    /**
     * Starts WifiMasterShareService with the share action only while records are pending; with an
     * empty map it only logs.
     */
    public final void shareIfNeeded(Context context) {
        if (shares.isEmpty()) {
            Logger.debug("ShareHelper", "[shareIfNeeded] cancel, has nothing to do");
        } else {
            Intent intent = new Intent(context, WifiMasterShareService.class);
            intent.setAction("com.free.wifi.password.hotspots.share_wifis");
            context.startService(intent);
        }
    }


    public final void removeShare(String s, String s1) {
        // Passing "test" as the third argument makes the check depend on ssid and bssid alone.
        if (!isValid(s, s1, "test")) {
            Logger.debug("ShareHelper", "[removeShare] cancel, invalid data");
        } else {
            SharedWifiEntry sharedWifiEntry = (SharedWifiEntry)shares.get(s1);
            // Only a share is removed; an error report under the same bssid stays, and an unknown
            // bssid changes nothing and skips the save.
            if (sharedWifiEntry != null && sharedWifiEntry.reportType == 0) {
                shares.remove(s1);
                Logger.debug("ShareHelper", "[removeShare] remove : " + sharedWifiEntry);
                saveShares();
            }
        }
    }

    public final void addErrorReport(String s, String s1, String s2) {
        if(!isValid(s, s1, s2)) {
            Logger.debug("ShareHelper", "[addErrorReport] cancel, invalid data");
        } else {
            SharedWifiEntry sharedWifiEntry = (SharedWifiEntry)shares.get(s1);

            // An existing entry for the bssid is reused, so a pending share becomes an error
            // report with the new values.
            if (sharedWifiEntry == null) {
                sharedWifiEntry = new SharedWifiEntry();
                shares.put(s1, sharedWifiEntry);
            }

            sharedWifiEntry.reportType = 1;
            sharedWifiEntry.ssid = s;
            sharedWifiEntry.bssid = s1;
            sharedWifiEntry.password = s2;
            // Error reports always get securityType -1, while addShare stores the caller's value.
            sharedWifiEntry.securityType = -1;
            Logger.debug("ShareHelper", "[addErrorReport] add : " + sharedWifiEntry);
            saveShares();
        }
    }

    public final void addShare(String s, String s1, String s2, int i) {
        if (!isValid(s, s1, s2)) {
            Logger.debug("ShareHelper", "[addShare] cancel, invalid data");
        } else {
            SharedWifiEntry sharedWifiEntry = (SharedWifiEntry)shares.get(s1);

            // As in addErrorReport, a record already under this bssid, even an error report, is
            // turned into a share.
            if (sharedWifiEntry == null) {
                sharedWifiEntry = new SharedWifiEntry();
                shares.put(s1, sharedWifiEntry);
            }

            sharedWifiEntry.reportType = 0;
            sharedWifiEntry.ssid = s;
            sharedWifiEntry.bssid = s1;
            sharedWifiEntry.password = s2;
            sharedWifiEntry.securityType = i;
            Logger.debug("ShareHelper", "[addShare] add : " + sharedWifiEntry);
            saveShares();
        }
    }

    /**
     * Returns a new list holding the stored entry objects, so edits to an entry's fields reach the
     * map and are persisted by the next save.
     */
    public final List getShares() {
        ArrayList arraylist = new ArrayList();
        for (Iterator iterator = shares.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry)iterator.next();
            arraylist.add(entry.getValue());
        }

        return arraylist;
    }
    public final void removeErrorReport(String s, String s1, String s2) {
        if(!isValid(s, s1, s2)) {
            Logger.debug("ShareHelper", "[removeErrorReport] cancel, invalid data");
        } else {
            SharedWifiEntry sharedWifiEntry = (SharedWifiEntry)shares.get(s1);
            // Unlike removeShare, this also requires a non-empty password, and it removes only an
            // error report.
            if(sharedWifiEntry != null && sharedWifiEntry.reportType == 1) {
                shares.remove(s1);
                Logger.debug("ShareHelper", "[removeErrorReport] remove : " + sharedWifiEntry);
                saveShares();
            }
        }
    }

}
