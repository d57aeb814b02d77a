package com.game.idlemurpg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import com.getcapacitor.MessageHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the game page's part against MainActivity: posts messages through the bridge's JavaScript
 * interface and reads what the page receives through window.Capacitor.fromNative. Test classes
 * need {@code @Config(shadows = PageHarness.RecordingWebView.class)}. Events reach the page only
 * for names it listens to: post(pluginId, "addListener", {eventName}) first.
 */
public final class PageHarness {
    private static final String PREFIX = "window.Capacitor.fromNative(";

    /** Records every script the app evaluates in a WebView. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        public final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            scripts.add(script);
        }
    }

    private final ActivityController<MainActivity> controller;
    private int nextId;

    private PageHarness(ActivityController<MainActivity> controller) {
        this.controller = controller;
    }

    public static PageHarness start() {
        return new PageHarness(Robolectric.buildActivity(MainActivity.class).setup());
    }

    public MainActivity activity() {
        return controller.get();
    }

    public ActivityController<MainActivity> controller() {
        return controller;
    }

    RecordingWebView webView() {
        return Shadow.extract(activity().getBridge().getWebView());
    }

    /** Posts the page's message through the JavaScript interface and returns its callbackId. */
    public String post(String pluginId, String methodName, JSONObject options) {
        String id = "cb" + (++nextId);
        try {
            JSONObject message = new JSONObject().put("callbackId", id).put("pluginId", pluginId)
                    .put("methodName", methodName).put("options", options != null ? options : new JSONObject());
            ((MessageHandler) webView().getJavascriptInterface(MessageHandler.INTERFACE_NAME)).postMessage(message.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return id;
    }

    /** Posts, idles the main looper and returns the answer, or null when none came yet. */
    public JSONObject call(String pluginId, String methodName, JSONObject options) {
        String id = post(pluginId, methodName, options);
        idle();
        return answer(id);
    }

    /** Waits up to 10 s, idling the main looper, for that call's answer. */
    public JSONObject await(String callbackId) {
        return waitFor(() -> answer(callbackId));
    }

    /** Waits up to 10 s, idling the main looper, for the first event of that name; returns its data. */
    public JSONObject awaitEvent(String eventName) {
        return waitFor(() -> events(eventName).isEmpty() ? null : events(eventName).get(0));
    }

    /** The data of each event of that name the page received, in order. */
    public List<JSONObject> events(String eventName) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : received()) {
            if (eventName.equals(m.optString("eventName", null))) out.add(m.optJSONObject("data"));
        }
        return out;
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every message the page received so far, in order. */
    List<JSONObject> received() {
        List<JSONObject> out = new ArrayList<>();
        for (String script : webView().scripts) {
            if (!script.startsWith(PREFIX)) continue;
            try {
                out.add(new JSONObject(script.substring(PREFIX.length(), script.length() - 1)));
            } catch (JSONException e) {
                throw new AssertionError("malformed message to the page: " + script, e);
            }
        }
        return out;
    }

    JSONObject answer(String callbackId) {
        for (JSONObject m : received()) {
            if (callbackId.equals(m.optString("callbackId", null))) return m;
        }
        return null;
    }

    JSONObject waitFor(Supplier<JSONObject> probe) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            JSONObject found = probe.get();
            if (found != null || System.currentTimeMillis() > deadline) return found;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }
}
