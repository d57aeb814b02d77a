// Declaration of a Google Play services internal that TaggedHolder names.
package com.google.android.gms.internal.games_v2;

import com.google.android.gms.common.internal.f_2;

public abstract class h1_2 extends f_2 {
}
