/*
 * Receives Firebase Cloud Messaging messages and token updates. onMessageReceived copies the
 * notification title and body, plus the data map, into a JSObject and passes it to
 * MessagingBridgePlugin.emitForegroundMessage. It then posts a system notification built from the
 * notification part, or else from the data keys "title" and "body". onNewToken caches the token in
 * the same preferences file that the plugin's getToken reads as a fallback. Each entry point
 * swallows every Throwable, so a bad message cannot crash the service.
 */
package com.game.idlemurpg;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.getcapacitor.JSObject;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.bridge.callbacks.ApiCompat;

import notifications.NotificationBuilder;

public class MurpgFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            JSObject payload = new JSObject();
            if (message.getNotification() != null) {
                payload.put("title", message.getNotification().getTitle());
                payload.put("body", message.getNotification().getBody());
            }

            JSObject data = new JSObject();
            Map<String, String> src = message.getData();
            if (src != null) {
                for (Map.Entry<String, String> e : src.entrySet()) {
                    data.put(e.getKey(), e.getValue());
                }
            }
            payload.put("data", data);

            MessagingBridgePlugin.emitForegroundMessage(payload);

            RemoteMessage.Notification notif = message.getNotification();
            // The notification part takes precedence: a notification with only a body still
            // returns here, and showNotification then uses the app name as the title.
            if (notif != null && (notif.getTitle() != null || notif.getBody() != null)) {
                showNotification(notif.getTitle(), notif.getBody(), src);
                return;
            }

            // A message with no usable notification part shows a notification only if its data
            // contains a title or body key.
            if (src != null && (src.containsKey("title") || src.containsKey("body"))) {
                showNotification(src.get("title"), src.get("body"), src);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onNewToken(String token) {
        try {
            // These literals must match PREFS and KEY_TOKEN in MessagingBridgePlugin; a null token
            // is stored as an empty string.
            SharedPreferences prefs = getSharedPreferences("murpg_fcm", MODE_PRIVATE);
            prefs.edit().putString("token", token == null ? "" : token).apply();
        } catch (Throwable ignored) {
        }
    }

    private void ensureChannel() {
        // Channels exist only from API 26, and an existing channel with this id is left as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        try {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (nm == null) return;
            String id = getString(R.string.default_notification_channel_id);
            if (nm.getNotificationChannel(id) == null) {
                NotificationChannel channel = ApiCompat.createNotificationChannel(
                    id,
                    getString(R.string.default_notification_channel_name)
                );
                channel.setDescription(getString(R.string.default_notification_channel_desc));
                nm.createNotificationChannel(channel);
            }
        } catch (Throwable ignored) {
        }
    }

    private void showNotification(String title, String body, Map<String, String> data) {
        try {
            ensureChannel();
            String channelId = getString(R.string.default_notification_channel_id);

            Intent launch = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead of
            // stacking a new one, and every data entry travels along as an extra.
            launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (data != null) {
                for (Map.Entry<String, String> e : data.entrySet()) {
                    launch.putExtra(e.getKey(), e.getValue());
                }
            }

            // With request code 0 and FLAG_UPDATE_CURRENT, all these notifications share one
            // PendingIntent, so tapping an older notification delivers the extras of the newest
            // one.
            PendingIntent pi = PendingIntent.getActivity(
                this,
                0,
                launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            NotificationBuilder b = new NotificationBuilder(this, channelId);
            b.notification.icon = R.mipmap.ic_launcher;
            b.contentTitle = NotificationBuilder.prepareText(
                title == null ? getString(R.string.app_name) : title
            );
            b.contentText = NotificationBuilder.prepareText(
                body == null ? "" : body
            );
            b.setAutoCancel(true);
            b.contentIntent = pi;
            // A priority of 0 is the default level.
            b.priority = 0;

            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (nm != null) {
                // A time-based id keeps notifications from replacing each other: 1,700,000,000,000
                // ms mod 2,147,483,647 gives id 1,340,435,223, while two messages in the same
                // millisecond share an id.
                nm.notify((int) (System.currentTimeMillis() % Integer.MAX_VALUE), b.build());
            }
        } catch (Throwable ignored) {
        }
    }
}
