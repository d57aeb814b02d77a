// Stand-in for Play Core's AppUpdateManagerFactory (here named androidx.activity.y): creates the app update manager.
package androidx.activity;

import android.content.Context;
import app.update.AppUpdateManagerImpl;
import app.update.ResultCallback;

public final class y {
    /** Creates the app update manager for the given context. */
    public static ResultCallback q(Context context) {
        return new AppUpdateManagerImpl();
    }
}
