/*
 * Runs MainActivity under Robolectric through an ActivityController and checks the plugins it
 * registers, the WebView settings and client, the hidden system bars, the forced-update flow, the
 * keep-screen-on flag and how lifecycle and memory callbacks pause and stop the asset cache
 * engine. The store's update answer is set through AppUpdateManagerFactory before start and put
 * back after each test. Update flows are counted by draining the application's queue of started
 * activities.
 */
package com.game.idlemurpg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Looper;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.WebSettings;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.game.idlemurpg.cdn.AssetCacheEngine;
import com.game.idlemurpg.cdn.AssetCachePlugin;
import com.game.idlemurpg.cdn.CdnInterceptWebViewClient;
import com.getcapacitor.Bridge;
import com.getcapacitor.Plugin;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

/** MainActivity as Android runs it: start, fullscreen, WebView, forced update, keep-screen-on, lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Status and navigation bar types together; masking the requested visible types with this
     * gives 0 only when both are hidden.
     */
    private static final int BARS = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();

    @After
    public void storeHasNoUpdate() {
        // noUpdateLaunchesNothing sets no answer of its own, so it relies on this reset when it
        // runs after the forced-update test.
        AppUpdateManagerFactory.setStoreAnswer(1, null, 0);
    }

    private static ActivityController<MainActivity> start() {
        // setup runs create, start, postCreate, resume and visible, so each test begins with the
        // activity resumed.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void startsWithEveryPluginLoadedAndTheWebViewTuned() {
        MainActivity activity = start().get();
        Bridge bridge = activity.getBridge();
        // Ids and expected classes line up by index, and each plugin must hold the activity's own
        // bridge.
        String[] ids = {"AssetCache", "CrashBridge", "AnalyticsBridge", "MessagingBridge", "PerfBridge",
                "PlayGamesBridge", "BillingBridge", "ReviewBridge"};
        Class<?>[] types = {AssetCachePlugin.class, CrashBridgePlugin.class, AnalyticsBridgePlugin.class,
                MessagingBridgePlugin.class, PerfBridgePlugin.class, PlayGamesBridgePlugin.class,
                BillingBridgePlugin.class, ReviewBridgePlugin.class};
        for (int i = 0; i < ids.length; i++) {
            Plugin plugin = bridge.getPlugin(ids[i]);
            assertTrue(ids[i], types[i].isInstance(plugin));
            assertSame(bridge, plugin.getBridge());
        }
        // MessagingBridgePlugin.load() makes the default notification channel.
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel(activity.getString(R.string.default_notification_channel_id)));
        // No line MainActivity logs may be init failed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            assertNotEquals("init failed", item.msg);
        }

        WebSettings s = bridge.getWebView().getSettings();
        assertTrue(s.getJavaScriptEnabled());
        assertTrue(s.getDomStorageEnabled());
        assertFalse(s.getMediaPlaybackRequiresUserGesture());
        assertFalse(s.getAllowFileAccess());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, s.getMixedContentMode());
        // The client set on the bridge must also be the one the WebView itself uses.
        assertTrue(bridge.getWebViewClient() instanceof CdnInterceptWebViewClient);
        assertSame(bridge.getWebViewClient(), shadowOf(bridge.getWebView()).getWebViewClient());
    }

    @Test
    public void barsHiddenOnStartFocusAndResume() {
        ActivityController<MainActivity> controller = start();
        Window window = controller.get().getWindow();
        WindowInsetsController bars = window.getInsetsController();
        // Content draws behind the bars, which start hidden and come back only briefly on a swipe.
        assertFalse(window.decorFitsSystemWindows());
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, bars.getSystemBarsBehavior());
        assertEquals(0, bars.getRequestedVisibleTypes() & BARS);

        // Bars shown by hand are hidden again by a focus gain, and likewise by a pause and resume.
        bars.show(BARS);
        controller.windowFocusChanged(true);
        assertEquals(0, bars.getRequestedVisibleTypes() & BARS);

        bars.show(BARS);
        controller.pause().resume();
        assertEquals(0, bars.getRequestedVisibleTypes() & BARS);
    }

    /** Counts the update flows started (each sends the update's PendingIntent) since the last call. */
    private static int launches(ShadowApplication app) {
        int n = 0;
        while (app.getNextStartedActivity() != null) n++;
        return n;
    }

    @Test
    public void forcedUpdateLaunchedOncePerFlowOnEachCheck() {
        Application app = RuntimeEnvironment.getApplication();
        // The update flow sends this PendingIntent, so each flow shows up as one started activity
        // on the application.
        PendingIntent update = PendingIntent.getActivity(app, 0, new Intent("update"), PendingIntent.FLAG_IMMUTABLE);
        // Set before the start so both the onCreate and the onResume checks receive this answer.
        AppUpdateManagerFactory.setStoreAnswer(2, update, 7);
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        ShadowApplication shadowApp = shadowOf(app);
        assertEquals(1, launches(shadowApp)); // the onCreate and the onResume checks share one flow
        // The flow's request code is read back to feed results to the activity as if the update
        // screen had returned.
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_OK, null);
        assertFalse(activity.isFinishing());

        // The resume checks again and, with the earlier flow settled, starts one new flow once the
        // looper delivers the store's answer.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, launches(shadowApp));
        shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_OK, null);

        AppUpdateInfo inProgress = new AppUpdateInfo(3, update, 7);
        // Delivering the same answer twice directly still starts a single flow.
        activity.onAppUpdateInfo(inProgress);
        activity.onAppUpdateInfo(inProgress);
        assertEquals(1, launches(shadowApp));

        // A canceled update finishes the activity.
        shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noUpdateLaunchesNothing() {
        // With no update answer, neither the start nor the resume check starts a flow.
        start().pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, launches(shadowOf(RuntimeEnvironment.getApplication())));
    }

    @Test
    public void keepScreenOnChangesTheFlagOnTheUiThread() throws Exception {
        MainActivity activity = start().get();
        // Called from another thread the change is posted to the main looper, so the flag stays
        // off until the looper idles; from the main thread it applies at once.
        Thread worker = new Thread(() -> activity.setKeepScreenOn(true));
        worker.start();
        worker.join();
        assertFalse(keptOn(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(keptOn(activity));
        activity.setKeepScreenOn(false);
        assertFalse(keptOn(activity));
    }

    private static boolean keptOn(MainActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void lifecyclePausesResumesAndStopsTheCacheEngine() throws Exception {
        ActivityController<MainActivity> controller = start();
        AssetCacheEngine engine = AssetCacheEngine.peek();
        // Starting the engine with a local base gives it a running state that the lifecycle can
        // pause.
        engine.start(new JSONObject().put("cdnBase", "http://127.0.0.1:9/"));
        // A moderate trim leaves the engine running, a pause pauses it, a resume resumes it, a low
        // trim pauses it, and destroy stops it.
        controller.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
        assertFalse(engine.status().getBoolean("paused"));
        controller.pause();
        assertTrue(engine.status().getBoolean("paused"));
        controller.resume();
        assertFalse(engine.status().getBoolean("paused"));
        controller.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertTrue(engine.status().getBoolean("paused"));
        controller.pause().stop().destroy();
        assertFalse(engine.status().getBoolean("started"));
    }
}
