/*
 * Connects Firebase Cloud Messaging, the notification permission and retention scheduling to
 * JavaScript as the Capacitor plugin MessagingBridge. load stores the live plugin in a static
 * field so that MurpgFirebaseMessagingService can push received messages through
 * emitForegroundMessage, and handleOnDestroy clears that field. Topics whose subscription succeeds
 * are saved to a SharedPreferences set so resubscribeSavedTopics can replay them later. getToken
 * caches the last token in the same file, which the service's onNewToken also writes. Firebase
 * work is asynchronous: calls resolve from completion listeners, and failures resolve with empty
 * or fallback values instead of rejecting.
 */
package com.game.idlemurpg;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashSet;
import java.util.Set;

import com.google.android.gms.tasks.Task;

import app.bridge.callbacks.ApiCompat;

import androidx.core.content.ContextCompat;

@CapacitorPlugin(
    name = "MessagingBridge",
    permissions = {
        @Permission(alias = "notifications", strings = { "android.permission.POST_NOTIFICATIONS" })
    }
)
public class MessagingBridgePlugin extends Plugin {

    // The service writes "murpg_fcm" and "token" as literals, so these values must stay equal to
    // those for getToken's cached fallback to work.
    private static final String PREFS = "murpg_fcm";
    private static final String KEY_TOPICS = "topics";
    private static final String KEY_TOKEN = "token";

    // Static so the messaging service can reach the loaded plugin without holding a reference to
    // it; it holds only the most recently loaded plugin.
    private static MessagingBridgePlugin instance;

    @Override
    public void load() {
        instance = this;
        ensureChannel();
    }

    @Override
    public void handleOnDestroy() {
        // The field is cleared only if it still points here, so a newer plugin that loaded before
        // this one is destroyed is not dropped.
        if (instance == this) {
            instance = null;
        }
        super.handleOnDestroy();
    }

    // If no plugin is loaded, the message is dropped without error.
    public static void emitForegroundMessage(JSObject payload) {
        try {
            MessagingBridgePlugin plugin = instance;
            if (plugin != null) {
                // The final true asks Capacitor to retain the event until a listener consumes it,
                // so a message arriving before JS subscribes is not lost.
                plugin.notifyListeners("message", payload, true);
            }
        } catch (Throwable ignored) {
        }
    }

    private void ensureChannel() {
        try {
            // Notification channels exist only from API 26; the id lookup avoids recreating the
            // channel, and the service runs the same check, so whichever runs first creates it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager nm = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm == null) return;
                String id = getContext().getString(R.string.default_notification_channel_id);
                if (nm.getNotificationChannel(id) == null) {
                    NotificationChannel channel = ApiCompat.createNotificationChannel(
                        id,
                        getContext().getString(R.string.default_notification_channel_name)
                    );
                    channel.setDescription(getContext().getString(R.string.default_notification_channel_desc));
                    nm.createNotificationChannel(channel);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    @PluginMethod
    public void checkPermissions(PluginCall call) {
        JSObject ret = new JSObject();
        try {
            // Before Android 13 there is no runtime notification permission, so it is reported as
            // granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                ret.put("receive", "granted");
            } else {
                int res = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS);
                // Not granted is reported as "prompt", because this check cannot tell whether the
                // user was ever asked.
                ret.put("receive", res == PackageManager.PERMISSION_GRANTED ? "granted" : "prompt");
            }
        } catch (Throwable t) {
            ret.put("receive", "prompt");
        }
        call.resolve(ret);
    }

    @Override
    @PluginMethod
    public void requestPermissions(PluginCall call) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                JSObject ret = new JSObject();
                ret.put("receive", "granted");
                call.resolve(ret);
                return;
            }

            int res = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS);
            if (res == PackageManager.PERMISSION_GRANTED) {
                JSObject ret = new JSObject();
                ret.put("receive", "granted");
                call.resolve(ret);
                return;
            }

            // Shows the system dialog; the result arrives in the method named by the last
            // argument, so that name must match notificationPermCallback.
            requestPermissionForAlias("notifications", call, "notificationPermCallback");
        } catch (Exception ignored) {
            JSObject ret = new JSObject();
            ret.put("receive", "denied");
            call.resolve(ret);
        }
    }

    @PermissionCallback
    private void notificationPermCallback(PluginCall call) {
        JSObject ret = new JSObject();
        try {
            int res = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS);
            // After the dialog has run, not granted means "denied" rather than "prompt".
            ret.put("receive", res == PackageManager.PERMISSION_GRANTED ? "granted" : "denied");
        } catch (Throwable t) {
            ret.put("receive", "denied");
        }
        call.resolve(ret);
    }

    @PluginMethod
    public void subscribeTopic(PluginCall call) {
        String topic = call.getString("topic", "");
        // An empty or missing topic resolves at once without contacting Firebase.
        if (topic == null || topic.isEmpty()) {
            call.resolve();
            return;
        }

        try {
            // The call is resolved later by saveTopicSubscription when the Firebase task
            // completes, not here.
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(task -> saveTopicSubscription(topic, call, task));
        } catch (Exception ignored) {
            call.resolve();
        }
    }

    @PluginMethod
    public void unsubscribeTopic(PluginCall call) {
        String topic = call.getString("topic", "");
        if (topic == null || topic.isEmpty()) {
            call.resolve();
            return;
        }

        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnCompleteListener(task -> removeTopicSubscription(topic, call, task));
        } catch (Exception ignored) {
            call.resolve();
        }
    }

    @PluginMethod
    public void getToken(PluginCall call) {
        try {
            FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> fetchTokenResult(call, task));
        } catch (Exception ignored) {
            JSObject ret = new JSObject();
            ret.put("token", "");
            call.resolve(ret);
        }
    }

    @PluginMethod
    public void touchRetention(PluginCall call) {
        try {
            RetentionScheduler.onUserActive(getContext());
            call.resolve();
        } catch (Exception ignored) {
            call.resolve();
        }
    }

    @PluginMethod
    public void setRetentionEnabled(PluginCall call) {
        try {
            // A missing enabled argument counts as true.
            Boolean enabled = call.getBoolean("enabled", Boolean.TRUE);
            RetentionScheduler.setEnabled(getContext(), enabled == null || enabled);
            call.resolve();
        } catch (Exception ignored) {
            call.resolve();
        }
    }

    @PluginMethod
    public void resubscribeSavedTopics(PluginCall call) {
        try {
            SharedPreferences prefs = prefs();
            Set<String> topics = prefs.getStringSet(KEY_TOPICS, new HashSet<String>());
            if (topics == null || topics.isEmpty()) {
                call.resolve();
                return;
            }

            // Resolved once every subscription attempt has completed
            final int[] pending = new int[] { topics.size() };

            for (String topic : topics) {
                FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(task -> countDownResubscribe(pending, call, task));
            }
        } catch (Exception ignored) {
            call.resolve();
        }
    }

    // Listeners added without an executor run on the main thread, so the counter is not
    // decremented concurrently; the task's outcome is ignored.
    private static void countDownResubscribe(int[] pending, PluginCall call, Task task) {
        pending[0]--;
        if (pending[0] <= 0) {
            call.resolve();
        }
    }

    public void saveTopicSubscription(String topic, PluginCall call, Task task) {
        try {
            if (task.isSuccessful()) {
                SharedPreferences prefs = prefs();
                // The stored set is copied before adding, since the instance returned by
                // getStringSet must not be modified, and a new set makes the change persist.
                Set<String> topics = new HashSet<>(prefs.getStringSet(KEY_TOPICS, new HashSet<String>()));
                topics.add(topic);
                prefs.edit().putStringSet(KEY_TOPICS, topics).apply();
            }
        } catch (Throwable ignored) {
        }
        call.resolve();
    }

    public void removeTopicSubscription(String topic, PluginCall call, Task task) {
        try {
            SharedPreferences prefs = prefs();
            Set<String> topics = new HashSet<>(prefs.getStringSet(KEY_TOPICS, new HashSet<String>()));
            topics.remove(topic);
            prefs.edit().putStringSet(KEY_TOPICS, topics).apply();
        } catch (Throwable ignored) {
        }
        call.resolve();
    }

    private void fetchTokenResult(PluginCall call, Task task) {
        JSObject ret = new JSObject();
        try {
            // On success the token is cached and returned; on failure the last cached token
            // (possibly written by onNewToken) is returned instead, or "" if none was cached.
            if (task.isSuccessful() && task.getResult() != null) {
                String token = (String) task.getResult();
                prefs().edit().putString(KEY_TOKEN, token).apply();
                ret.put("token", token);
            } else {
                ret.put("token", prefs().getString(KEY_TOKEN, ""));
            }
        } catch (Throwable t) {
            ret.put("token", "");
        }
        call.resolve(ret);
    }

    // All reads and writes go to one private preferences file that the service also uses.
    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
