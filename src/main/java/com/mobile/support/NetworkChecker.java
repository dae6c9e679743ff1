/*
 * Static checks of network state through ConnectivityManager. isAvailable scans every network the
 * system reports, while the other three look only at the active network: any connection, a Wi-Fi
 * type code, or a "WIFI" type name that is also connected.
 */
package com.mobile.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

    @SuppressWarnings({"UnusedDeclaration"})
    private static final String TAG = NetworkChecker.class.getSimpleName();

    /**
     * Returns true as soon as one network is CONNECTED; a null context, manager or array gives
     * false.
     */
    public static boolean isAvailable(Context context) {
        boolean result = false;
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (manager != null) {
                NetworkInfo[] networkInfo = manager.getAllNetworkInfo();
                if (networkInfo != null) {
                    for (int i = 0; i < networkInfo.length; i++) {
                        if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Check whether the active link is Wifi or not.
     *
     * @param context
     * @return true if Wifi, false other
     */
    public static boolean isOnWifi(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();

        // Only the network type is compared here, not whether the network is connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Unlike isAvailable, only the active network is asked; when none is active the result is
     * false.
     */
    public static boolean isConnected(Context context) {
        boolean connected = false;
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo != null) {
                connected = networkInfo.isConnected();
            }
        }
        return connected;
    }


    /*
     * 判断wifi是否可用
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMan != null) {
            NetworkInfo netInfo = conMan.getActiveNetworkInfo();
            if (netInfo != null) {
                String typeName = netInfo.getTypeName();
                // The type name must equal "WIFI" exactly and the network must also be connected.
                if (typeName.equals("WIFI") && netInfo.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }
}
