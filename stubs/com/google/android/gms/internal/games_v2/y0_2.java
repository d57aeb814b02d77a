// Declaration of a Google Play services internal that TaggedHolder names.
package com.google.android.gms.internal.games_v2;

public final class y0_2 {
    public static void d(Exception exception) {
    }
}
