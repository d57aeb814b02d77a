// Stand-in for Firebase Analytics: keeps the user id and user properties, and writes each event it would send to Logcat.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;
    private String userId;
    private final Map<String, String> userProperties = new TreeMap<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.d(TAG, "collection enabled: " + enabled);
    }

    public synchronized void setUserId(String id) {
        userId = id;
        Log.d(TAG, id == null ? "user id cleared" : "user id: " + id);
    }

    // A null value removes the property.
    public synchronized void setUserProperty(String name, String value) {
        if (value == null) userProperties.remove(name);
        else userProperties.put(name, value);
        Log.d(TAG, "user property: " + name + "=" + value);
    }

    // Each event carries its parameters with the current user id and user properties.
    @SuppressWarnings("deprecation")
    public synchronized void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            Log.d(TAG, "collection off, event not sent: " + name);
            return;
        }
        Map<String, Object> sent = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) sent.put(key, params.get(key));
        }
        Log.i(TAG, "event " + name + " params=" + sent + " user=" + userId + " properties=" + userProperties);
    }
}
