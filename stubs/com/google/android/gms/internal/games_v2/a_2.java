// Declaration of a Google Play services internal that TaggedHolder names.
package com.google.android.gms.internal.games_v2;

import android.os.Parcel;

/** A proxy to a remote games service: obtains request parcels and sends transactions. */
public abstract class a_2 {
    public abstract Parcel zza();

    public abstract void zzc(int code, Parcel data);
}
