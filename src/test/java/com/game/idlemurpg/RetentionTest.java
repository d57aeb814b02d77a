/*
 * Tests RetentionScheduler and RetentionAlarmReceiver through the shadow AlarmManager and
 * NotificationManager. The stored trigger time under KEY_TRIGGER_AT and the body counter under
 * KEY_MSG_INDEX live in the scheduler's preference file, and the tests write them directly to set
 * up each case. fire() plays the armed alarm and returns the reminder it posted. onlyAlarm checks
 * that a single RTC_WAKEUP alarm is armed within a time window. Each window runs from a clock
 * reading taken before the action to one taken after it, because the scheduler reads the clock in
 * between.
 */
package com.game.idlemurpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

// The 24h retention reminder as Android drives it: the activity going inactive and back, the
// alarm broadcast and BOOT_COMPLETED reaching RetentionAlarmReceiver.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHarness.RecordingWebView.class)
public class RetentionTest {
    /**
     * DAY is the scheduler's own delay, so the tests follow any change to it. MINUTE is the delay
     * used after a boot that finds a passed trigger.
     */
    private static final long DAY = RetentionScheduler.DELAY_MS, MINUTE = 60_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final ShadowAlarmManager alarms = shadowOf(am);
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private SharedPreferences prefs() {
        return app.getSharedPreferences(RetentionScheduler.PREFS, Context.MODE_PRIVATE);
    }

    // The one armed alarm: asserts it is the only one and fires between from and to.
    private ScheduledAlarm onlyAlarm(long from, long to) {
        List<ScheduledAlarm> all = alarms.getScheduledAlarms();
        assertEquals(1, all.size());
        ScheduledAlarm a = all.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, a.type);
        assertTrue(a.triggerAtTime + " not in [" + from + "," + to + "]", a.triggerAtTime >= from && a.triggerAtTime <= to);
        return a;
    }

    // Fires the one armed alarm as AlarmManager would and returns the reminder it shows.
    private Notification fire() {
        // Firing through the shadow sends the alarm's PendingIntent, and idling lets the receiver
        // run and post the reminder.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // Null when nothing was posted under NOTIF_ID.
        return shadowOf(nm).getNotification(RetentionScheduler.NOTIF_ID);
    }

    private void broadcast(String action) {
        // The broadcast is scoped to the app's own package, so it reaches the app's receivers.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Comes back, then with the given trigger stored and no alarm pending goes inactive: the alarm's time.
    private long pauseWithTrigger(PageHarness page, long storedTrigger) {
        // Resume comes first because it clears and re-arms. The trigger is stored after it, so the
        // stored value is what pause finds.
        page.controller().resume();
        prefs().edit().putLong(RetentionScheduler.KEY_TRIGGER_AT, storedTrigger).apply();
        // Cancels the alarm that resume armed, so pause finds no pending alarm and only the stored
        // trigger.
        am.cancel(alarms.peekNextScheduledAlarm().operation);
        page.controller().pause();
        // Pause must leave exactly one alarm; its time is returned.
        assertEquals(1, alarms.getScheduledAlarms().size());
        return alarms.peekNextScheduledAlarm().triggerAtTime;
    }

    @Test
    public void activityPauseArmsOrKeepsAlarmAndResumeClearsAndRearms() {
        PageHarness page = PageHarness.start();
        // The activity is resumed after setup, so it is paused before pauseWithTrigger resumes it.
        page.controller().pause();
        // Going inactive arms a day ahead, keeps an earlier pending reminder, replaces a passed one.
        for (long stored : new long[] {0, System.currentTimeMillis() - 1}) {
            // t is read before the pause and the upper bound after it, which brackets the
            // scheduler's own clock reading.
            long t = System.currentTimeMillis(), at = pauseWithTrigger(page, stored);
            assertTrue(at >= t + DAY && at <= System.currentTimeMillis() + DAY);
        }
        // An hour ahead comes earlier than a day ahead, so pause keeps it to the exact
        // millisecond.
        long earlier = System.currentTimeMillis() + 3_600_000L;
        assertEquals(earlier, pauseWithTrigger(page, earlier));

        // Coming back removes the shown reminder and re-arms a full day from now.
        assertTrue(fire() != null);
        long t2 = System.currentTimeMillis();
        page.controller().resume();
        assertNull(shadowOf(nm).getNotification(RetentionScheduler.NOTIF_ID));
        onlyAlarm(t2 + DAY, System.currentTimeMillis() + DAY);
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void alarmShowsReminderWithBodiesInRotationAndArmsNext() {
        // Arms straight from the scheduler, with no activity involved.
        RetentionScheduler.onUserInactive(app);
        long t = System.currentTimeMillis();
        Notification n = fire();
        // Firing arms the next reminder a day after the fire.
        onlyAlarm(t + DAY, System.currentTimeMillis() + DAY);
        assertEquals(app.getString(R.string.retention_notification_channel_id), n.getChannelId());
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text(n), n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Tapping the reminder opens MainActivity with the retention extra set to true.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("retention", false));

        // Six different bodies in turn; the counter wraps, also from a negative value.
        Set<String> bodies = new LinkedHashSet<>();
        bodies.add(text(n));
        // Five more fires give bodies two to six; the set would hold fewer than 6 if any body
        // repeated.
        for (int i = 1; i < 6; i++) bodies.add(text(fire()));
        assertEquals(6, bodies.size());
        // The seventh fire returns to the first body, so the rotation is six bodies long.
        assertEquals(text(n), text(fire()));
        // With the counter stored at -1, the next body is the sixth, at index 5, as if the counter
        // had wrapped from the end.
        prefs().edit().putInt(RetentionScheduler.KEY_MSG_INDEX, -1).apply();
        assertEquals(new ArrayList<>(bodies).get(5), text(fire()));
    }

    @Test
    public void bootRearmsFromStoredTrigger() {
        long t0 = System.currentTimeMillis();
        // With no stored trigger, boot arms a full day ahead.
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        onlyAlarm(t0 + DAY, System.currentTimeMillis() + DAY);

        // A trigger passed while the device was off fires a minute after boot.
        long t1 = System.currentTimeMillis();
        // A trigger an hour in the past.
        prefs().edit().putLong(RetentionScheduler.KEY_TRIGGER_AT, t1 - 3_600_000L).apply();
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        onlyAlarm(t1 + MINUTE, System.currentTimeMillis() + MINUTE);

        // A future trigger is kept to the exact millisecond.
        long future = System.currentTimeMillis() + 3_600_000L;
        prefs().edit().putLong(RetentionScheduler.KEY_TRIGGER_AT, future).apply();
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        onlyAlarm(future, future);
    }

    @Test
    public void disablingCancelsAlarmAndReminderAndNothingFiresWhileDisabled() {
        // A reminder is shown first, so disabling has one to remove.
        RetentionScheduler.onUserInactive(app);
        assertTrue(fire() != null);
        RetentionScheduler.setEnabled(app, false);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(shadowOf(nm).getNotification(RetentionScheduler.NOTIF_ID));

        // While disabled, going inactive and booting arm nothing, and a direct alarm broadcast
        // posts no notification at all.
        RetentionScheduler.onUserInactive(app);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        broadcast(RetentionAlarmReceiver.ACTION_ALARM);
        assertEquals(0, shadowOf(nm).size());
    }
}
