// Stand-in for Firebase Crashlytics: keeps the user id, custom keys and log lines, and writes each report it would send to Logcat.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    // Like Crashlytics, only the latest log lines ride along with a report.
    private static final int MAX_LOG_LINES = 64;
    private static FirebaseCrashlytics instance;

    private boolean collectionEnabled = true;
    private String userId = "";
    private final Map<String, String> customKeys = new TreeMap<>();
    private final LinkedList<String> logs = new LinkedList<>();
    // Reports recorded while collection is off wait here for sendUnsentReports().
    private final List<String> unsentReports = new ArrayList<>();

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) instance = new FirebaseCrashlytics();
        return instance;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.d(TAG, "collection enabled: " + enabled);
    }

    public synchronized void setUserId(String id) {
        userId = id == null ? "" : id;
        Log.d(TAG, userId.isEmpty() ? "user id cleared" : "user id: " + userId);
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
        Log.d(TAG, "custom key: " + key + "=" + value);
    }

    public synchronized void log(String message) {
        logs.add(message);
        if (logs.size() > MAX_LOG_LINES) logs.removeFirst();
        Log.d(TAG, "log: " + message);
    }

    /**
     * Here a null throwable still yields a report with an empty stack trace; Crashlytics itself
     * ignores null and logs a warning.
     */
    public synchronized void recordException(Throwable throwable) {
        String report = "non-fatal: " + Log.getStackTraceString(throwable)
            + "user id: " + userId + "\nkeys: " + customKeys + "\nlogs: " + logs;
        // This stub sends at once; Crashlytics writes reports to disk and uploads them later.
        if (collectionEnabled) {
            Log.i(TAG, "sending report " + report);
        } else {
            unsentReports.add(report);
            Log.d(TAG, "collection off, report kept unsent: " + throwable);
        }
    }

    public synchronized void sendUnsentReports() {
        Log.d(TAG, "sending " + unsentReports.size() + " unsent report(s)");
        for (String report : unsentReports) Log.i(TAG, "sending report " + report);
        unsentReports.clear();
    }
}
