// Stand-in for Firebase In-App Messaging: keeps whether messages are suppressed and writes the switch to Logcat.
package com.google.firebase.inappmessaging;

import android.util.Log;

public class FirebaseInAppMessaging {
    private static final String TAG = "FirebaseInAppMessaging";
    private static FirebaseInAppMessaging instance;

    private boolean messagesSuppressed;

    public static synchronized FirebaseInAppMessaging getInstance() {
        if (instance == null) instance = new FirebaseInAppMessaging();
        return instance;
    }

    public synchronized void setMessagesSuppressed(Boolean suppressed) {
        messagesSuppressed = Boolean.TRUE.equals(suppressed);
        Log.d(TAG, messagesSuppressed ? "messages suppressed" : "messages shown");
    }
}
