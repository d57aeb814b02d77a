// Stand-in for a Google Play services internal (the null check) that ServiceBindingTracker calls.
package com.google.android.gms.common.internal;

public final class f0_2 {
    /** Returns the reference, or throws NullPointerException when it is null. */
    public static <T> T i(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
