// Declaration of a Google Play services internal that TaggedHolder names.
package com.google.android.gms.internal.games_v2;

import android.os.Parcelable;

public abstract class i1_2 implements Parcelable {
}
