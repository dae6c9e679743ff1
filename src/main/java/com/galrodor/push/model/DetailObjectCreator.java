/*
 * Parcelable creator that rebuilds Command.DetailObject instances from a parcel and allocates
 * typed arrays of them.
 */
package com.galrodor.push.model;

import android.os.Parcel;
import android.os.Parcelable;

final class DetailObjectCreator implements Parcelable.Creator {
    /** {@inheritDoc} */
    @Override
    public final Object createFromParcel(Parcel source) {
        // Reading the fields is left to DetailObject's parcel constructor.
        return new Command.DetailObject(source);
    }

    /** {@inheritDoc} */
    @Override
    public final Object[] newArray(int size) {
        return new Command.DetailObject[size];
    }

}
