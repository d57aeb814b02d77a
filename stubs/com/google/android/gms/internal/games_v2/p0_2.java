// Declaration of a Google Play services internal that TaggedHolder names.
package com.google.android.gms.internal.games_v2;

import android.os.Binder;

import com.google.android.gms.tasks.TaskCompletionSource;

/** The callback binder a games service answers through. */
public class p0_2 extends Binder {
    public final TaskCompletionSource source;
    public final int kind;

    public p0_2(TaskCompletionSource source, int kind) {
        this.source = source;
        this.kind = kind;
    }
}
