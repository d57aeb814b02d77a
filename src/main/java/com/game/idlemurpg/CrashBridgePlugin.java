/*
 * Exposes Firebase Crashlytics to the JavaScript side as the Capacitor plugin CrashBridge. Each
 * plugin method reads its arguments from the PluginCall, passes them to the shared
 * FirebaseCrashlytics instance, and resolves the call in its catch block as well, so Crashlytics
 * failures do not reach the JS caller as rejections. record is the main path: it trims its inputs
 * and turns noise, as judged by isNoise, into a plain log line. Otherwise it prefixes the context,
 * stores it as a custom key, logs the message and records a synthetic Exception carrying the JS
 * stack. The class keeps no state of its own.
 */
package com.game.idlemurpg;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Iterator;

@CapacitorPlugin(name = "CrashBridge")
public class CrashBridgePlugin extends Plugin {

    @PluginMethod
    public void setUserId(PluginCall call) {
        try {
            String userId = call.getString("userId", "");
            // A missing or empty userId falls to the else branch, which sets an empty id and so
            // replaces any id set earlier.
            if (userId != null && !userId.isEmpty()) {
                FirebaseCrashlytics.getInstance().setUserId(userId);
            } else {
                FirebaseCrashlytics.getInstance().setUserId("");
            }
            call.resolve();
        } catch (Exception ignored) {
            call.resolve();
        }
    }

    @PluginMethod
    public void setCustomKey(PluginCall call) {
        try {
            String key = call.getString("key", "");
            String value = call.getString("value", "");
            // An empty key is skipped without error, while a null value is stored as an empty
            // string.
            if (key != null && !key.isEmpty()) {
                FirebaseCrashlytics.getInstance().setCustomKey(key, value == null ? "" : value);
            }
            call.resolve();
        } catch (Exception ignored) {
            call.resolve();
        }
    }

    @PluginMethod
    public void setCustomKeys(PluginCall call) {
        try {
            // The empty default means a call without keys loops zero times and just resolves.
            JSObject keys = call.getObject("keys", new JSObject());
            if (keys != null) {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                for (Iterator<String> iterator = keys.keys(); iterator.hasNext();) {
                    String key = iterator.next();
                    Object value = keys.opt(key);
                    // Values are turned into text with String.valueOf, so {"level": 12} sets the
                    // key level to "12".
                    crashlytics.setCustomKey(key, value == null ? "" : String.valueOf(value));
                }
            }
            call.resolve();
        } catch (Exception ignored) {
            call.resolve();
        }
    }

    @PluginMethod
    public void log(PluginCall call) {
        try {
            String message = call.getString("message", "");
            FirebaseCrashlytics.getInstance().log(message == null ? "" : message);
            call.resolve();
        } catch (Exception ignored) {
            call.resolve();
        }
    }

    @PluginMethod
    public void record(PluginCall call) {
        try {
            String message = call.getString("message", "");
            String stack = call.getString("stack", "");
            String context = call.getString("context", "");
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            // Trimming before isNoise makes a whitespace-only message count as empty, and so as
            // noise.
            String safeMessage = message == null ? "" : message.trim();
            String safeStack = stack == null ? "" : stack.trim();
            String safeContext = context == null ? "" : context.trim();
            if (isNoise(safeMessage, safeStack)) {
                // Noise is only kept as a breadcrumb, not recorded as an exception
                String breadcrumb = safeContext.isEmpty() ? "" : safeContext + ": ";
                // With context "boot" and an empty message, the breadcrumb reads "boot: empty js
                // error".
                crashlytics.log(breadcrumb + (safeMessage.isEmpty() ? "empty js error" : safeMessage));
                call.resolve();
                return;
            }
            // The context is added only if the message is not already tagged: context "save" and
            // message "disk full" give "save: disk full", while "[save] disk full" stays as it is.
            if (!safeContext.isEmpty()
                && !safeMessage.startsWith("[" + safeContext + "]")
                && !safeMessage.startsWith(safeContext + ":")) {
                safeMessage = safeContext + ": " + safeMessage;
            }
            if (!safeContext.isEmpty()) {
                crashlytics.setCustomKey("js_context", safeContext);
            }
            // Logging before recording puts the message into the breadcrumbs attached to the
            // report recorded next.
            crashlytics.log(safeMessage);
            // The JS stack exists only inside the exception's message text; the exception's own
            // stack trace is the Java one from this method.
            Exception error = safeStack.isEmpty() ? new Exception(safeMessage) : new Exception(safeMessage + "\n" + safeStack);
            crashlytics.recordException(error);
            call.resolve();
        } catch (Exception ignored) {
            call.resolve();
        }
    }

    // Empty messages and opaque browser errors without a stack carry no useful information
    private static boolean isNoise(String msg, String stack) {
        if (msg == null || msg.isEmpty()) return true;
        String lower = msg.toLowerCase();
        // Comparisons use the lowercased message, so "[window] Unknown Error" matches through its
        // "] unknown error" ending.
        boolean opaqueMsg = lower.equals("unknown error")
            || lower.equals("[unhandledrejection] unknown error")
            || lower.endsWith("] unknown error");
        boolean opaqueScript = lower.equals("script error.")
            || lower.equals("script error")
            || lower.endsWith("] script error.")
            || lower.endsWith("] script error");
        // An opaque message with a non-empty stack is not noise and is recorded as an exception.
        if ((opaqueMsg || opaqueScript) && (stack == null || stack.isEmpty())) {
            return true;
        }
        return false;
    }

    @PluginMethod
    public void sendUnsentReports(PluginCall call) {
        try {
            // Asks Crashlytics to upload any reports it has queued now, instead of waiting for its
            // own schedule.
            FirebaseCrashlytics.getInstance().sendUnsentReports();
            call.resolve();
        } catch (Exception ignored) {
            call.resolve();
        }
    }
}
