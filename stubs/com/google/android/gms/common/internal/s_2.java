// Declaration of a Google Play services internal (a parcelable request) that DelegatingAdapter names.
package com.google.android.gms.common.internal;

import android.os.Parcelable;

public abstract class s_2 implements Parcelable {
}
