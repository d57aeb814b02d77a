/*
 * Schedules one repeating reminder notification that fires after a day without activity, keeping
 * the next trigger time, an on/off flag and a rotating message counter in private
 * SharedPreferences. setEnabled, onUserActive, onUserInactive and onBoot all lead to scheduleAt,
 * which stores the trigger time and replaces the single AlarmManager broadcast alarm. onAlarmFired
 * posts the notification and re-arms for another 24 hours, so reminders repeat daily until the
 * user returns or the feature is disabled. Each public entry point catches and logs any Throwable
 * instead of passing it to the caller.
 */
package com.game.idlemurpg;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import app.bridge.callbacks.ApiCompat;

import android.app.Notification;
import notifications.NotificationBuilder;

/** 24h inactivity reminder. */
public final class RetentionScheduler {
    public static final String PREFS = "murpg_retention";
    public static final String KEY_ENABLED = "enabled";
    /**
     * Holds the absolute wall-clock epoch millis of the pending alarm, written before arming and
     * removed on cancel, so onBoot and onUserInactive can restore the same deadline.
     */
    public static final String KEY_TRIGGER_AT = "trigger_at";
    /**
     * Counter incremented each time a reminder is shown; it picks the body text round-robin.
     */
    public static final String KEY_MSG_INDEX = "msg_index";

    public static final long DELAY_MS = TimeUnit.HOURS.toMillis(24);
    /**
     * A fixed id makes each new reminder replace the previous one and lets cancelNotification
     * clear it; it is also the request code of the tap intent.
     */
    public static final int NOTIF_ID = 24001;
    /**
     * This request code, with the fixed action and receiver, makes every alarmPendingIntent call
     * match the same alarm, so scheduling replaces it and cancelAlarm removes it.
     */
    public static final int REQ_ALARM = 24002;

    private static final String[] BODIES = new String[] {
        "Your free rewards are waiting for you!",
        "Come back — daily rewards are ready to claim!",
        "Your idle heroes miss you. Claim your rewards!",
        "Don't miss your free login bonus — it's waiting!",
        "Idle progress awaits. Tap to collect your rewards!",
        "Your rewards are stacking up. Come claim them!"
    };

    private RetentionScheduler() {}

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getApplicationContext()
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The flag is saved first; disabling drops both the pending alarm and any shown reminder,
     * while enabling arms a fresh 24-hour alarm from now.
     */
    public static void setEnabled(Context ctx, boolean enabled) {
        try {
            Context app = ctx.getApplicationContext();
            prefs(app).edit().putBoolean(KEY_ENABLED, enabled).apply();
            if (!enabled) {
                cancelAlarm(app);
                cancelNotification(app);
                return;
            }
            scheduleFromNow(app, DELAY_MS);
        } catch (Throwable t) {
            Log.w("Retention", "setEnabled", t);
        }
    }

    /**
     * Forces the flag to true even after setEnabled(false), clears the shown reminder and pushes
     * the alarm a full 24 hours out, so each activity restarts the countdown.
     */
    public static void onUserActive(Context ctx) {
        try {
            Context app = ctx.getApplicationContext();
            prefs(app).edit().putBoolean(KEY_ENABLED, true).apply();
            cancelNotification(app);
            scheduleFromNow(app, DELAY_MS);
        } catch (Throwable t) {
            Log.w("Retention", "onUserActive", t);
        }
    }

    public static void onUserInactive(Context ctx) {
        try {
            Context app = ctx.getApplicationContext();
            // A missing flag reads as true, so reminders are on until setEnabled(false) is called.
            if (!prefs(app).getBoolean(KEY_ENABLED, true)) return;
            long at = prefs(app).getLong(KEY_TRIGGER_AT, 0);
            // A missing (0) or past trigger time restarts the 24-hour countdown; a future one is
            // re-armed unchanged, keeping the original deadline.
            if (at <= System.currentTimeMillis()) {
                scheduleFromNow(app, DELAY_MS);
            } else {
                scheduleAt(app, at);
            }
        } catch (Throwable t) {
            Log.w("Retention", "onUserInactive", t);
        }
    }

    public static void onAlarmFired(Context ctx) {
        try {
            Context app = ctx.getApplicationContext();
            // When disabled, the alarm neither shows the notification nor re-arms.
            if (!prefs(app).getBoolean(KEY_ENABLED, true)) return;
            showRetentionNotification(app);
            // Re-arming after showing makes the reminder repeat every 24 hours while the user
            // stays away.
            scheduleFromNow(app, DELAY_MS);
        } catch (Throwable t) {
            Log.w("Retention", "onAlarmFired", t);
        }
    }

    public static void onBoot(Context ctx) {
        try {
            Context app = ctx.getApplicationContext();
            if (!prefs(app).getBoolean(KEY_ENABLED, true)) return;
            long at = prefs(app).getLong(KEY_TRIGGER_AT, 0);
            long now = System.currentTimeMillis();
            // AlarmManager alarms do not survive a reboot. With no stored time (0, or removed by
            // cancelAlarm) a full day is armed; a time that passed while the device was off fires
            // in one minute; a future time is restored exactly.
            if (at <= 0) {
                scheduleFromNow(app, DELAY_MS);
            } else if (at <= now) {
                scheduleFromNow(app, TimeUnit.MINUTES.toMillis(1));
            } else {
                scheduleAt(app, at);
            }
        } catch (Throwable t) {
            Log.w("Retention", "onBoot", t);
        }
    }

    private static void scheduleFromNow(Context ctx, long delayMs) {
        // The delay has a floor of one minute: a request of 0 or 30 000 ms becomes now + 60 000
        // ms, while DELAY_MS gives now + 86 400 000 ms.
        long at = System.currentTimeMillis() + Math.max(delayMs, 60_000L);
        scheduleAt(ctx, at);
    }

    private static void scheduleAt(Context ctx, long triggerAt) {
        // The time is saved before the AlarmManager lookup, so it persists even when no alarm can
        // be set.
        prefs(ctx).edit().putLong(KEY_TRIGGER_AT, triggerAt).apply();
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        PendingIntent pi = alarmPendingIntent(ctx);
        try {
            // Drops any earlier alarm for the same PendingIntent before arming the new time.
            am.cancel(pi);
        } catch (Throwable ignored) {}
        try {
            // setAndAllowWhileIdle exists from API 23 and lets the alarm fire during Doze; where
            // it throws, the plain set() below is tried instead.
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi);
        } catch (Throwable t) {
            // Fall back to a plain alarm where idle-allowed alarms are unavailable
            try {
                am.set(AlarmManager.RTC_WAKEUP, triggerAt, pi);
            } catch (Throwable ignored) {}
        }
    }

    private static void cancelAlarm(Context ctx) {
        try {
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                am.cancel(alarmPendingIntent(ctx));
            }
            // With the key removed, onBoot sees 0 and arms a full day instead of a catch-up alarm.
            prefs(ctx).edit().remove(KEY_TRIGGER_AT).apply();
        } catch (Throwable ignored) {}
    }

    private static PendingIntent alarmPendingIntent(Context ctx) {
        Intent i = new Intent(ctx, RetentionAlarmReceiver.class);
        i.setAction("com.game.idlemurpg.RETENTION_ALARM");
        // FLAG_UPDATE_CURRENT reuses the existing PendingIntent, and FLAG_IMMUTABLE is required
        // for PendingIntents on Android 12+ targets.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getBroadcast(ctx, REQ_ALARM, i, flags);
    }

    private static void cancelNotification(Context ctx) {
        try {
            NotificationManager nm =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) nm.cancel(NOTIF_ID);
        } catch (Throwable ignored) {}
    }

    private static void ensureChannel(Context ctx) {
        // Notification channels exist only from Android 8.0 (API 26); earlier versions post
        // without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm =
            (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        String id = ctx.getString(R.string.retention_notification_channel_id);
        // Skips creation once the channel exists, leaving its current settings as they are.
        if (nm.getNotificationChannel(id) != null) return;
        NotificationChannel ch = ApiCompat.createNotificationChannel(
            id,
            ctx.getString(R.string.retention_notification_channel_name)
        );
        ch.setDescription(ctx.getString(R.string.retention_notification_channel_desc));
        nm.createNotificationChannel(ch);
    }

    private static void showRetentionNotification(Context ctx) {
        ensureChannel(ctx);
        SharedPreferences sp = prefs(ctx);
        int index = sp.getInt(KEY_MSG_INDEX, 0);
        int n = BODIES.length;
        // The double modulo keeps the index in 0..n-1 even if the stored counter goes negative, as
        // when index + 1 wraps past Integer.MAX_VALUE: index 7 with 6 bodies gives BODIES[1], and
        // index -1 gives BODIES[5].
        String body = BODIES[((index % n) + n) % n];
        sp.edit().putInt(KEY_MSG_INDEX, index + 1).apply();

        Intent open = new Intent(ctx, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of stacking a
        // new one, and the "retention" extra marks the launch as coming from the reminder.
        open.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        open.putExtra("retention", true);
        int pFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, NOTIF_ID, open, pFlags);

        NotificationBuilder b = new NotificationBuilder(ctx, ctx.getString(R.string.retention_notification_channel_id));
        b.notification.icon = R.mipmap.ic_launcher;
        b.contentTitle = NotificationBuilder.prepareText(ctx.getString(R.string.app_name));
        b.contentText = NotificationBuilder.prepareText(body);
        Notification.BigTextStyle style = new Notification.BigTextStyle();
        style.bigText(NotificationBuilder.prepareText(body));
        b.setStyle(style);
        // Auto-cancel removes the notification when the user taps it.
        b.setAutoCancel(true);
        b.contentIntent = contentIntent;
        b.priority = 0;

        NotificationManager nm =
            (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify(NOTIF_ID, b.build());
        }
    }

}
