package com.free.wifi.password.hotspots;

import android.os.Parcel;
import android.os.Parcelable;

final class WifiRowInfoCreator
    implements Parcelable.Creator
{
    @Override
    public final Object[] newArray(int size) {
        return new WifiRowInfo[size];
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        // The read order must match the order WifiRowInfo writes, field by field, or every later
        // value is shifted.
        WifiRowInfo rowInfo = new WifiRowInfo(source.readString(),
                                              source.readString(),
                                              source.readString());
        rowInfo.signalLevel = source.readInt();
        rowInfo.securityType = source.readInt();
        rowInfo.frequency = source.readInt();
        rowInfo.networkId = source.readInt();
        rowInfo.connectionState = source.readInt();
        rowInfo.pingState = source.readInt();
        // The flag is stored as an int, and only the value 1 counts as true.
        boolean hasVendor = source.readInt() == 1;
        rowInfo.hasVendor = hasVendor;
        rowInfo.vendorId = source.readInt();
        rowInfo.vendorName = source.readString();
        rowInfo.extraInfo = source.readString();
        return rowInfo;
    }
}
