/*
 * Drives the MessagingBridge plugin the way the game page does, posting bridge messages through
 * PageHarness and checking the JSON answers, the murpg_fcm preference file, the AlarmManager queue
 * and the notifications that follow. Each test gets a fresh MainActivity from start(). restore()
 * afterwards switches FirebaseMessaging availability back on and resets SDK_INT. call() is the
 * shared path for plain requests and fails the test on any unsuccessful answer. deliver() starts
 * MurpgFirebaseMessagingService with an intent and idles the main looper, so its effects have
 * reached the page before the test asserts.
 */
package com.game.idlemurpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

// The MessagingBridge methods as the page calls them, and pushes delivered to the messaging service.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHarness.RecordingWebView.class)
public class MessagingBridgeTest {
    /**
     * The plugin id every message names, and the runtime permission the notification prompt asks
     * for.
     */
    private static final String ID = "MessagingBridge", PERM = Manifest.permission.POST_NOTIFICATIONS;
    /**
     * The SDK level as it stood when the class loaded; restore() writes it back after a test
     * lowers SDK_INT.
     */
    private static final int SDK = Build.VERSION.SDK_INT;
    private PageHarness page;
    /**
     * Tests switch this instance's availability off to make topic and token requests to FCM fail.
     */
    private final FirebaseMessaging fcm = FirebaseMessaging.getInstance();

    @Before
    public void start() {
        page = PageHarness.start();
    }

    @After
    public void restore() {
        // Undoes both switches the tests flip, so a test that fails midway leaves neither one set.
        fcm.setServiceAvailable(true);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", SDK);
    }

    /**
     * Builds the options from alternating key and value arguments; for example,
     * call("subscribeTopic", "topic", "news") sends {"topic":"news"}, and an odd count throws on
     * the last key. The answer must arrive while the looper idles; otherwise page.call returns
     * null and getBoolean throws.
     */
    private JSONObject call(String method, Object... kv) throws Exception {
        JSONObject options = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) options.put((String) kv[i], kv[i + 1]);
        JSONObject answer = page.call(ID, method, options);
        assertTrue(answer.getBoolean("success"));
        return answer.optJSONObject("data");
    }

    /**
     * The permission state the permission methods put under data.receive.
     */
    private String receive(String method) throws Exception {
        return call(method).getString("receive");
    }

    /**
     * The preference file the bridge saves its topics and token in, as the topic and token tests
     * read it.
     */
    private SharedPreferences prefs() {
        return page.activity().getSharedPreferences("murpg_fcm", Context.MODE_PRIVATE);
    }

    /**
     * Creates the service with the intent and runs its start command. The idle afterwards lets
     * main-thread work posted by the service reach the page.
     */
    private void deliver(Intent intent) {
        Robolectric.buildService(MurpgFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        page.idle();
    }

    @Test
    public void permissionsThroughNotificationsAlias() throws Exception {
        // Before any grant, the state reads prompt.
        assertEquals("prompt", receive("checkPermissions"));
        // The user denies, then grants; Android hands the dialog's answer back as an activity result.
        for (boolean grant : new boolean[] {false, true}) {
            // Uses post rather than call, because the answer waits for the dialog's result; the id
            // is kept for await.
            String id = page.post(ID, "requestPermissions", new JSONObject());
            page.idle();
            // The permission request appears as an activity started for a result, and the result
            // has to be matched to its intent.
            Intent dialog = shadowOf(page.activity()).getNextStartedActivityForResult().intent;
            // The grant is recorded on the application before the result arrives, so a permission
            // check also sees it, not only the result extras.
            if (grant) shadowOf(page.activity().getApplication()).grantPermissions(PERM);
            // The extras follow the platform's permission result: 0 marks granted and -1 denied.
            shadowOf(page.activity()).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {PERM})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {grant ? 0 : -1}));
            assertEquals(grant ? "granted" : "denied", page.await(id).getJSONObject("data").getString("receive"));
        }
        // Once granted, both methods answer straight away, with no dialog and no result to wait
        // for.
        assertEquals("granted", receive("checkPermissions"));
        assertEquals("granted", receive("requestPermissions"));
        // Below Android 13 no runtime grant is needed.
        shadowOf(page.activity().getApplication()).denyPermissions(PERM);
        // 32 is below API 33, where POST_NOTIFICATIONS became a runtime permission. The permission
        // is denied first, so granted can only come from the SDK check.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        assertEquals("granted", receive("checkPermissions"));
        assertEquals("granted", receive("requestPermissions"));
    }

    @Test
    public void topicsFollowSubscriptionResults() throws Exception {
        // All three calls answer success, yet only news ends up saved. Saving therefore follows
        // each subscription's result, not the request.
        call("subscribeTopic", "topic", "news");
        call("subscribeTopic", "topic", "bad topic!");
        fcm.setServiceAvailable(false);
        call("subscribeTopic", "topic", "events");
        assertEquals(new HashSet<>(Arrays.asList("news")), prefs().getStringSet("topics", null));
        // Unsubscribing drops the saved topic even when FCM can't be reached.
        call("unsubscribeTopic", "topic", "news");
        assertTrue(prefs().getStringSet("topics", null).isEmpty());

        // Resubscribing answers once every saved topic has answered, refused ones included.
        fcm.setServiceAvailable(true);
        prefs().edit().putStringSet("topics", new HashSet<>(Arrays.asList("a", "b", "bad topic!"))).apply();
        call("resubscribeSavedTopics");
        // Checked with containsAll, so the test does not depend on what else the subscribed set
        // holds.
        assertTrue(fcm.getSubscribedTopics().containsAll(Arrays.asList("a", "b")));
    }

    @Test
    public void tokenIsCachedAndNewTokenIsTheFallback() throws Exception {
        // The first token comes from FCM and is also written under token.
        String token = call("getToken").getString("token");
        assertEquals(fcm.getToken().getResult(), token);
        assertEquals(token, prefs().getString("token", null));
        // ACTION_NEW_TOKEN hands the rotated token tok-2 to the service.
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "tok-2"));
        fcm.setServiceAvailable(false);
        // With FCM unreachable, getToken falls back to the stored token. Getting tok-2 rather than
        // the first token shows the push replaced the cached value.
        assertEquals("tok-2", call("getToken").getString("token"));
    }

    @Test
    public void retentionCallsReachScheduler() throws Exception {
        AlarmManager am = (AlarmManager) page.activity().getSystemService(Context.ALARM_SERVICE);
        call("setRetentionEnabled", "enabled", false);
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        // Read before the touch, to give a lower bound of t plus DELAY_MS for the trigger.
        long t = System.currentTimeMillis();
        call("touchRetention");
        assertTrue(shadowOf(am).getNextScheduledAlarm().triggerAtTime >= t + RetentionScheduler.DELAY_MS);
    }

    // "title: text" of each notification shown on the default channel.
    private static List<String> shown(NotificationManager nm) {
        List<String> out = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // A notification on any channel other than default fails the test here.
            assertEquals("default", n.getChannelId());
            // A missing title or text prints as null, so the gap stays visible in the comparison.
            out.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return out;
    }

    @Test
    public void pushReachesPageAndNotification() throws Exception {
        // The listener is added before the push, because the page gets events only for names it
        // listens to.
        call("addListener", "eventName", "message");
        // The gcm.notification extras form the notification part, while title and reward are data
        // fields. The page's title comes from the notification part (Hi), not from the data title.
        deliver(new Intent().putExtra("gcm.notification.title", "Hi").putExtra("gcm.notification.body", "Gift")
            .putExtra("title", "data title").putExtra("reward", "gold"));
        JSONObject event = page.awaitEvent("message");
        assertEquals("Hi", event.getString("title"));
        assertEquals("Gift", event.getString("body"));
        assertEquals("gold", event.getJSONObject("data").getString("reward"));
        NotificationManager nm = (NotificationManager) page.activity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, built from the notification part.
        assertEquals("[Hi: Gift]", shown(nm).toString());
        // The default channel exists once the first push has been shown.
        assertTrue(nm.getNotificationChannel("default") != null);

        // Data fields stand in when there is no notification part; with neither, nothing is shown.
        deliver(new Intent().putExtra("body", "Data body"));
        deliver(new Intent().putExtra("reward", "gems"));
        // All three pushes reach the page as events, including the one that shows no notification.
        assertEquals(3, page.events("message").size());
        // The data-only body appears under the app name as its title. The lists are compared as
        // sets, because the order of notifications is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("Hi: Gift", "Idle MU RPG: Data body")), new HashSet<>(shown(nm)));
    }
}
