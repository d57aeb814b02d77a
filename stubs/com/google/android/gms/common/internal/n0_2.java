// Stand-in for a Google Play services internal (its own service connection type, bound without tracking) that ServiceBindingTracker names.
package com.google.android.gms.common.internal;

import android.content.ServiceConnection;

public abstract class n0_2 implements ServiceConnection {
}
