// Stand-in for Play Core's AppUpdateManagerFactory: the Play Store is not here, so its manager answers "no update available"
// unless a test's own call to setStoreAnswer says an update is available or in progress.
package com.google.android.play.core.appupdate;

import android.app.PendingIntent;
import android.content.Context;
import com.google.android.gms.tasks.Tasks;

public final class AppUpdateManagerFactory {
    private static int availability = 1;
    private static PendingIntent intentSender;
    private static int versionCode;

    private AppUpdateManagerFactory() {
    }

    /** What the store answers from now on: availability 1, 2 or 3, the update intent and the version offered. */
    public static synchronized void setStoreAnswer(int updateAvailability, PendingIntent sender, int availableVersionCode) {
        availability = updateAvailability;
        intentSender = sender;
        versionCode = availableVersionCode;
    }

    /** Creates the app update manager for the given context; each of its calls answers with a new info, its started latch unset. */
    public static AppUpdateManager create(Context context) {
        return () -> {
            synchronized (AppUpdateManagerFactory.class) {
                return Tasks.forResult(new AppUpdateInfo(availability, intentSender, versionCode));
            }
        };
    }
}
