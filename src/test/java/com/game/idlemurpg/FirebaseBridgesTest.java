/*
 * Checks the crash, analytics and performance bridges by sending page messages and reading back
 * the Logcat lines the Firebase libraries write under their tags. call builds the options from
 * alternating key and value arguments and asserts success; logs, last and count read ShadowLog by
 * tag. Most tests go through start, which clears the log after the app has started, so counts hold
 * only lines the test caused. startEnablesCollectionForEach skips it, because it checks what
 * starting the app switched on.
 */
package com.game.idlemurpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.perf.FirebasePerformance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

// The Crash, Analytics and Perf bridges driven by page messages; the Firebase stand-ins' Logcat
// lines show what would be sent.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHarness.RecordingWebView.class)
public class FirebaseBridgesTest {
    /**
     * The tags each library logs under, used to read its lines back.
     */
    private static final String CRASH = "FirebaseCrashlytics", ANALYTICS = "FirebaseAnalytics",
        PERF = "FirebasePerformance";
    private PageHarness page;

    // Sends a page message and checks that it resolved (every method of these bridges resolves).
    private void call(String plugin, String method, Object... keysAndValues) throws Exception {
        JSONObject options = new JSONObject();
        // Arguments must come in key, value pairs: an odd count reads one past the end and throws,
        // while no arguments send empty options.
        for (int i = 0; i < keysAndValues.length; i += 2) options.put((String) keysAndValues[i], keysAndValues[i + 1]);
        assertTrue(page.call(plugin, method, options).getBoolean("success"));
    }

    // Starts the app and forgets what its start wrote, so counts see only the test's own calls.
    private void start() {
        page = PageHarness.start();
        // Clearing after the start rather than before drops every line the app wrote while
        // starting.
        ShadowLog.clear();
    }

    private static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
        return lines;
    }

    private static String last(String tag) {
        List<String> lines = logs(tag);
        // Throws when the tag has no lines, since the index is then -1.
        return lines.get(lines.size() - 1);
    }

    private static int count(String tag, String prefix) {
        int n = 0;
        for (String line : logs(tag)) if (line.startsWith(prefix)) n++;
        return n;
    }

    @Test
    public void startEnablesCollectionForEach() throws Exception {
        // Every collection switch is turned off and messages suppressed before the start, so the
        // lines below prove that starting the app turns each back on.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
        FirebaseAnalytics.getInstance(null).setAnalyticsCollectionEnabled(false);
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(false);
        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(true);
        page = PageHarness.start();
        call("CrashBridge", "record", "message", "boom");
        assertTrue(last(CRASH).startsWith("sending report non-fatal: java.lang.Exception: boom"));
        call("AnalyticsBridge", "logEvent", "name", "open");
        assertTrue(last(ANALYTICS).startsWith("event open "));
        call("PerfBridge", "startTrace", "name", "t");
        call("PerfBridge", "stopTrace", "name", "t");
        // The trace line appears only at stopTrace, which pairs with the start of the same name.
        assertTrue(last(PERF).startsWith("trace t duration="));
        assertEquals("messages shown", last("FirebaseInAppMessaging"));
    }

    @Test
    public void crashBridgeKeepsUserKeysAndLogsAndRecords() throws Exception {
        start();
        // User id, custom keys and log lines set before record are all carried into the report.
        call("CrashBridge", "setUserId", "userId", "u1");
        assertEquals("user id: u1", last(CRASH));
        call("CrashBridge", "setCustomKey", "key", "k", "value", "v");
        call("CrashBridge", "setCustomKeys", "keys", new JSONObject().put("n", 3));
        call("CrashBridge", "log", "message", "hello");
        call("CrashBridge", "record", "message", "failed", "stack", "at f (a.js:1)");
        String report = last(CRASH);
        // The report holds message and stack, then the user id, the keys k=v and n=3, and the log
        // lines, with the recorded message itself ending the logs list.
        assertTrue(report, report.startsWith("sending report non-fatal: java.lang.Exception: failed\nat f (a.js:1)\n"));
        assertTrue(report, report.contains("user id: u1\nkeys: {") && report.contains("k=v, n=3}\nlogs: ["));
        assertTrue(report, report.endsWith("hello, failed]"));
        // An empty user id clears it rather than storing an empty one.
        call("CrashBridge", "setUserId", "userId", "");
        assertEquals("user id cleared", last(CRASH));
    }

    @Test
    public void crashReportsWaitWhileCollectionIsOff() throws Exception {
        start();
        // Turning collection off after the start holds the report back until sendUnsentReports
        // sends exactly one.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
        call("CrashBridge", "record", "message", "late");
        assertEquals(0, count(CRASH, "sending report"));
        call("CrashBridge", "sendUnsentReports");
        assertEquals(1, count(CRASH, "sending report non-fatal: java.lang.Exception: late"));
    }

    @Test
    public void crashRecordFiltersNoiseAndPrefixesContextOnce() throws Exception {
        start();
        // A blank message is only logged as empty, and a bare script error without a stack is only
        // logged, with its context put in front.
        call("CrashBridge", "record", "message", "  ");
        assertEquals("log: empty js error", last(CRASH));
        call("CrashBridge", "record", "message", "Script error.", "context", "window");
        assertEquals("log: window: Script error.", last(CRASH));
        // The bracketed form, also without a stack, sends nothing; the same script error with a
        // stack is sent as a report.
        call("CrashBridge", "record", "message", "[window] script error");
        assertEquals(0, count(CRASH, "sending report"));
        call("CrashBridge", "record", "message", "Script error.", "stack", "at x");
        assertEquals(1, count(CRASH, "sending report"));
        // The context is put in front once: the plain message and one already starting with the
        // same prefix give the same report text, and each record sets js_context.
        call("CrashBridge", "record", "message", "failed", "context", "boot");
        call("CrashBridge", "record", "message", "boot: failed", "context", "boot");
        assertEquals(2, count(CRASH, "sending report non-fatal: java.lang.Exception: boot: failed\n"));
        assertEquals(2, count(CRASH, "custom key: js_context=boot"));
    }

    @Test
    public void analyticsBridgeSendsEventsWithUserAndHonoursSwitch() throws Exception {
        start();
        call("AnalyticsBridge", "setUserId", "userId", "p1");
        call("AnalyticsBridge", "setUserProperty", "name", "tier", "value", "gold");
        call("AnalyticsBridge", "logEvent", "name", "level_up",
            "params", new JSONObject().put("level", 3).put("hero", "Ann").put("won", true));
        String event = last(ANALYTICS);
        // Params print sorted by key, hero before level before won, not in the order they were
        // put; numbers print as doubles, so 3 becomes 3.0.
        assertTrue(event, event.startsWith("event level_up params={hero=Ann, level=3.0, won=true} user=p1 properties={"));
        assertTrue(event, event.contains("tier=gold"));
        call("AnalyticsBridge", "setUserId", "userId", "");
        assertEquals("user id cleared", last(ANALYTICS));
        // With collection off the event is logged as not sent; setCollectionEnabled with no option
        // turns it back on, and the cleared user id prints as null.
        call("AnalyticsBridge", "setCollectionEnabled", "enabled", false);
        call("AnalyticsBridge", "logEvent", "name", "hidden");
        assertEquals("collection off, event not sent: hidden", last(ANALYTICS));
        call("AnalyticsBridge", "setCollectionEnabled");
        call("AnalyticsBridge", "logEvent", "name", "shown");
        assertTrue(last(ANALYTICS).startsWith("event shown params={} user=null"));
    }

    @Test
    public void analyticsCutsNamesAndValuesAndCapsParams() throws Exception {
        start();
        JSONObject params = new JSONObject().put("k".repeat(45), "v".repeat(150));
        for (int i = 0; i < 30; i++) params.put("p" + i, i);
        call("AnalyticsBridge", "logEvent", "name", "e".repeat(50), "params", params);
        String event = last(ANALYTICS);
        // The name is cut to 40 characters, the param key to 40 and the string value to 100.
        assertTrue(event, event.startsWith("event " + "e".repeat(40) + " params={" + "k".repeat(40) + "=" + "v".repeat(100) + ", p0=0.0"));
        // The cap keeps the first params in the order they were put: the long key and p0 to p23,
        // 25 in all, so p24 is gone.
        assertTrue(event, event.contains("p23=23.0") && !event.contains("p24"));
        call("AnalyticsBridge", "setUserProperty", "name", "n".repeat(30), "value", "v".repeat(50));
        // User property names are cut to 24 characters and values to 36.
        assertEquals("user property: " + "n".repeat(24) + "=" + "v".repeat(36), last(ANALYTICS));
    }

    @Test
    public void perfBridgeTracesRestartAndSwitches() throws Exception {
        start();
        call("PerfBridge", "startTrace", "name", "load");
        call("PerfBridge", "startTrace", "name", "load");
        // Starting a running name again sends one trace line; the two stops that follow add one
        // more, making two.
        assertEquals(1, count(PERF, "trace load "));
        call("PerfBridge", "stopTrace", "name", "load");
        call("PerfBridge", "stopTrace", "name", "load");
        assertEquals(2, count(PERF, "trace load "));
        call("PerfBridge", "startTrace", "name", "x".repeat(120));
        call("PerfBridge", "stopTrace", "name", "x".repeat(120));
        // Trace names are cut to 100 characters.
        assertTrue(last(PERF).startsWith("trace " + "x".repeat(100) + " duration="));
        call("PerfBridge", "setPerformanceCollectionEnabled", "enabled", false);
        call("PerfBridge", "startTrace", "name", "off");
        call("PerfBridge", "stopTrace", "name", "off");
        // With collection off a stopped trace is only logged as not sent; the call with no enabled
        // option turns collection back on.
        assertEquals("collection off, trace not sent: off", last(PERF));
        call("PerfBridge", "setPerformanceCollectionEnabled");
        assertEquals("collection enabled: true", last(PERF));
        call("PerfBridge", "setInAppMessagingSuppressed", "suppressed", true);
        // In-app message suppression goes through the perf bridge, and the call with no suppressed
        // option shows messages again.
        assertEquals("messages suppressed", last("FirebaseInAppMessaging"));
        call("PerfBridge", "setInAppMessagingSuppressed");
        assertEquals("messages shown", last("FirebaseInAppMessaging"));
    }
}
