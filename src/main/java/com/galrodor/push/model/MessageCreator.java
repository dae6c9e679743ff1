/*
 * Parcelable creator for Message: it rebuilds one through Message's parcel constructor and
 * allocates Message arrays of the requested size.
 */
package com.galrodor.push.model;

import android.os.Parcel;
import android.os.Parcelable;

final class MessageCreator implements Parcelable.Creator {
    /** {@inheritDoc} */
    @Override
    public final Object createFromParcel(Parcel source) {
        return new Message(source);
    }

    /** {@inheritDoc} */
    @Override
    public final Object[] newArray(int size) {
        return new Message[size];
    }

}
