// Declaration of a Google Play services internal that TaggedHolder names.
package com.google.android.gms.internal.games_v2;

import com.google.android.gms.tasks.TaskCompletionSource;

public class u_2 {
    public TaskCompletionSource a;
}
