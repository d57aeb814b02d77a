// Declaration of a Google Play services internal that TaggedHolder names.
package com.google.android.gms.internal.games_v2;

public abstract class l1_2 extends a_2 {
}
