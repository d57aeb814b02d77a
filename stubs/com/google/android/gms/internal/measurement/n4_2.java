// Declaration of a Google Play services internal that TaggedHolder names.
package com.google.android.gms.internal.measurement;

import android.app.Activity;

public class n4_2 {
    public final Activity activity;
    public Object l;
    public Object m;

    public n4_2(Activity activity) {
        this.activity = activity;
    }

    public void h() {
    }
}
