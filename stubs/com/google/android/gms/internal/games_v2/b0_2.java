// Declaration of a Google Play services internal that TaggedHolder names.
package com.google.android.gms.internal.games_v2;

import android.os.Parcel;
import android.os.Parcelable;

public final class b0_2 {
    /** Writes a presence flag, then the parcelable when there is one. */
    public static void c(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }
}
