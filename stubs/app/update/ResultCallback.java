// Stand-in for Play Core's AppUpdateManager interface (here named app.update.ResultCallback).
package app.update;

/** The app update manager type; callers cast it to AppUpdateManagerImpl to ask for the update info. */
public interface ResultCallback {
}
