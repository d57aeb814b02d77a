// Declaration of a Google Play services internal that TaggedHolder and DelegatingAdapter name.
package com.google.android.gms.common.internal;

/** A client of a remote Play services service. */
public abstract class f_2 {
    public abstract Object getService();
}
