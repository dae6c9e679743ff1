package com.free.wifi.password.hotspots;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the nearby Wi-Fi list, as loaded from the wifi_states table by WifiRowLoader.
 */
public final class WifiRowInfo implements Parcelable, Comparable {

    public static final Parcelable.Creator CREATOR = new WifiRowInfoCreator();

    public String ssid;
    public String bssid;
    public String password;
    /**
     * JSON-array text of the extra passwords to try after password, e.g. ["p1","p2"].
     */
    public String altPasswords;
    /**
     * WifiHelper.getSecurityType codes: 0 open, 1 WEP, 2 EAP, 3 PSK of unknown kind, 4 WPA,
     * 5 WPA2, 6 both.
     */
    public int security;
    public int level;
    /**
     * How the password is known: 0 typed by the user, 1 open network, 2 saved in the system,
     * 3 stored in the wifis table, 4 from the server.
     */
    public int type;
    /**
     * -1 or 0 no usable password, 2 connectable, 3 connecting, 4 connected.
     */
    public int status;
    /**
     * WifiStateHelper codes: 0 none, 1 unauthorized (sign-in needed), 2 limited.
     */
    public int authState;
    public int networkId = -1;
    public int priority;
    public String speed;
    /**
     * False once the ssid is found in the forbidden set.
     */
    public boolean enabled = true;

    public WifiRowInfo(String ssid, String bssid, String password) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.password = password;
    }

    public WifiRowInfo(String ssid, String bssid, String password, String altPasswords) {
        this(ssid, bssid, password);
        this.altPasswords = altPasswords;
    }

    /**
     * Higher status first (connected, connecting, connectable, then the rest), then the stronger
     * signal.
     */
    @Override
    public final int compareTo(Object another) {
        WifiRowInfo other = (WifiRowInfo) another;
        if (status != other.status) {
            return status > other.status ? -1 : 1;
        }
        if (level != other.level) {
            return level > other.level ? -1 : 1;
        }
        return 0;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * The order must match the reads in WifiRowInfoCreator.createFromParcel.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(bssid);
        dest.writeString(password);
        dest.writeInt(level);
        dest.writeInt(security);
        dest.writeInt(type);
        dest.writeInt(networkId);
        dest.writeInt(status);
        dest.writeInt(authState);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(priority);
        dest.writeString(speed);
        dest.writeString(altPasswords);
    }
}
