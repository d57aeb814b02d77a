/*
 * Sends page messages through PageHarness into MainActivity's bridge and reads back answers and
 * events. One test checks that a resolved call carries its method name and data, and that an
 * unknown method or plugin comes back as a failure. The other shows that an event emitted before
 * any listener is kept and handed over once the page adds a listener.
 */
package com.game.idlemurpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.getcapacitor.JSObject;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page's messages reach the plugins through MainActivity's bridge, and their answers and events come back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHarness.RecordingWebView.class)
public class BridgeTest {

    @Test
    public void messageResolvesWithDataAndRejectionsReachThePage() throws Exception {
        PageHarness page = PageHarness.start();

        // A resolved answer echoes methodName beside the data.
        JSONObject answer = page.call("MessagingBridge", "checkPermissions", new JSONObject());
        assertTrue(answer.getBoolean("success"));
        assertEquals("checkPermissions", answer.getString("methodName"));
        assertEquals("prompt", answer.getJSONObject("data").getString("receive"));

        // An unknown method on a known plugin fails with code UNIMPLEMENTED; an unknown plugin
        // also fails.
        JSONObject unknown = page.call("AnalyticsBridge", "noSuchMethod", new JSONObject());
        assertFalse(unknown.getBoolean("success"));
        assertEquals("UNIMPLEMENTED", unknown.getJSONObject("error").getString("code"));
        assertFalse(page.call("NoSuchPlugin", "logEvent", new JSONObject()).getBoolean("success"));
    }

    @Test
    public void retainedEventWaitsForTheListener() throws Exception {
        PageHarness page = PageHarness.start();
        MessagingBridgePlugin.emitForegroundMessage(new JSObject().put("title", "early"));
        // Idling the looper gives the event every chance to be delivered, so an empty list shows
        // it is held rather than still in transit.
        page.idle();
        assertTrue(page.events("message").isEmpty());

        // Adding the listener releases the held event with its payload intact.
        assertTrue(page.call("MessagingBridge", "addListener", new JSONObject().put("eventName", "message")).getBoolean("success"));
        assertEquals("early", page.awaitEvent("message").getString("title"));
    }
}
