/*
 * Rebuilds WifiRowInfo objects from a Parcel. It reads three strings for the constructor, then six
 * ints, a boolean stored as an int, one more int and two strings. The read order must match
 * whatever wrote the parcel, or every later field shifts.
 */
package com.free.wifi.password.hotspots;

import android.os.Parcel;
import android.os.Parcelable;

final class WifiRowInfoCreator
    implements Parcelable.Creator
{
    @Override
    public final Object[] newArray(int size) {
        // The array is typed as WifiRowInfo[] even though the signature returns Object[].
        return new WifiRowInfo[size];
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        WifiRowInfo rowInfo = new WifiRowInfo(source.readString(),
                                              source.readString(),
                                              source.readString());
        rowInfo.level = source.readInt();
        rowInfo.security = source.readInt();
        rowInfo.type = source.readInt();
        rowInfo.networkId = source.readInt();
        rowInfo.status = source.readInt();
        rowInfo.authState = source.readInt();
        // Only an int of exactly 1 becomes true; 0 or any other value becomes false.
        boolean enabled = source.readInt() == 1;
        rowInfo.enabled = enabled;
        rowInfo.priority = source.readInt();
        rowInfo.speed = source.readString();
        rowInfo.altPasswords = source.readString();
        return rowInfo;
    }
}
