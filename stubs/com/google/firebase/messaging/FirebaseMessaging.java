// Stand-in for Firebase Cloud Messaging: keeps one generated token and the subscribed topics, logs what it would send.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    /** The topic names FCM accepts. */
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    private static FirebaseMessaging instance;

    private String token;
    private final Set<String> topics = new HashSet<>();
    /** FCM's servers are out of reach when false: every request then fails as FCM does offline. */
    private boolean serviceAvailable = true;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** For tests: makes FCM's servers reachable or not. */
    public synchronized void setServiceAvailable(boolean available) {
        serviceAvailable = available;
    }

    /** The topics currently subscribed. */
    public synchronized Set<String> getSubscribedTopics() {
        return new HashSet<>(topics);
    }

    /** The registration token, generated once and then kept. */
    public synchronized Task<String> getToken() {
        if (!serviceAvailable) {
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            Log.i(TAG, "new registration token " + token);
        }
        return Tasks.forResult(token);
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        Exception refused = refuse(topic);
        if (refused != null) {
            return Tasks.forException(refused);
        }
        topics.add(topic);
        Log.i(TAG, "subscribe to topic " + topic);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        Exception refused = refuse(topic);
        if (refused != null) {
            return Tasks.forException(refused);
        }
        topics.remove(topic);
        Log.i(TAG, "unsubscribe from topic " + topic);
        return Tasks.forResult(null);
    }

    /** Why a topic request fails, or null when it can go ahead. */
    private Exception refuse(String topic) {
        if (topic == null || !TOPIC_NAME.matcher(topic).matches()) {
            return new IllegalArgumentException("Invalid topic name: " + topic);
        }
        return serviceAvailable ? null : new IOException("SERVICE_NOT_AVAILABLE");
    }
}
