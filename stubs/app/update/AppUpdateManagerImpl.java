// Stand-in for Play Core's AppUpdateManager: the Play Store is not here, so it answers "no update available"
// unless a test's own call to setStoreAnswer says an update is available or in progress.
package app.update;

import android.app.PendingIntent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class AppUpdateManagerImpl implements ResultCallback {
    private static int availability = 1;
    private static PendingIntent intentSender;
    private static int versionCode;

    /** What the store answers from now on: availability 1, 2 or 3, the update intent and the version offered. */
    public static synchronized void setStoreAnswer(int updateAvailability, PendingIntent sender, int availableVersionCode) {
        availability = updateAvailability;
        intentSender = sender;
        versionCode = availableVersionCode;
    }

    /** Each call answers with a new info, its started latch unset. */
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        synchronized (AppUpdateManagerImpl.class) {
            return Tasks.forResult(new AppUpdateInfo(availability, intentSender, versionCode));
        }
    }
}
