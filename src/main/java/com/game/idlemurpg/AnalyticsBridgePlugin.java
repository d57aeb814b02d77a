/*
 * Forwards analytics calls from a Capacitor app's web layer to Firebase Analytics. Each plugin
 * method reads its arguments from the PluginCall, cuts names and values to fixed lengths, fetches
 * the Firebase instance for the plugin's context and then resolves the call. Every method resolves
 * even when an exception is thrown, so the JavaScript side never sees a rejection. No state is
 * kept between calls.
 */
package com.game.idlemurpg;

import android.os.Bundle;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONObject;

@CapacitorPlugin(name = "AnalyticsBridge")
public class AnalyticsBridgePlugin extends Plugin {

    /**
     * Looks the instance up on each use instead of caching it in a field.
     */
    private FirebaseAnalytics analytics() {
        return FirebaseAnalytics.getInstance(getContext());
    }

    @PluginMethod
    public void logEvent(PluginCall call) {
        try {
            String name = call.getString("name", "");
            // A missing or empty name resolves without logging anything.
            if (name == null || name.isEmpty()) {
                call.resolve();
                return;
            }
            // Trim name to loggable length.
            if (name.length() > 40) name = name.substring(0, 40);

            Bundle b = new Bundle();
            JSONObject obj = call.getObject("params", null);
            if (obj != null) {
                Iterator<String> keys = obj.keys();
                int emitted = 0;
                // At most 25 params are copied, and keys skipped below do not count toward that
                // cap.
                while (keys.hasNext() && emitted < 25) {
                    String k = keys.next();
                    if (k == null || k.isEmpty()) continue;
                    // Two keys that share their first 40 characters end up as one entry, and the
                    // later one overwrites the earlier.
                    String key = k.length() > 40 ? k.substring(0, 40) : k;
                    Object v = obj.opt(k);
                    if (v == null || v == JSONObject.NULL) continue;
                    // Every number, integers included, is stored as a double, so 3 is sent as 3.0.
                    if (v instanceof Number) {
                        b.putDouble(key, ((Number) v).doubleValue());
                    } else {
                        // Booleans, strings, nested objects and arrays are turned into text and
                        // cut to 100 characters.
                        String s = String.valueOf(v);
                        if (s.length() > 100) s = s.substring(0, 100);
                        b.putString(key, s);
                    }
                    emitted++;
                }
            }
            analytics().logEvent(name, b);
            call.resolve();
        } catch (Exception e) {
            // Never reject the JS call; failures are swallowed.
            call.resolve();
        }
    }

    @PluginMethod
    public void setCollectionEnabled(PluginCall call) {
        try {
            Boolean enabled = call.getBoolean("enabled", true);
            // A missing "enabled" defaults to true, which turns collection on.
            analytics().setAnalyticsCollectionEnabled(enabled == null ? true : enabled);
            call.resolve();
        } catch (Exception e) {
            call.resolve();
        }
    }

    @PluginMethod
    public void setUserId(PluginCall call) {
        try {
            String id = call.getString("userId", null);
            // An empty string is treated like null, which clears the user id.
            if (id != null && id.isEmpty()) id = null;
            analytics().setUserId(id);
            call.resolve();
        } catch (Exception e) {
            call.resolve();
        }
    }

    @PluginMethod
    public void setUserProperty(PluginCall call) {
        try {
            String name = call.getString("name", "");
            String value = call.getString("value", "");
            // An empty name skips the Firebase call, but the call still resolves. A null value is
            // passed through unchanged.
            if (name != null && !name.isEmpty()) {
                String n = name.length() > 24 ? name.substring(0, 24) : name;
                String v = value != null && value.length() > 36 ? value.substring(0, 36) : value;
                analytics().setUserProperty(n, v);
            }
            call.resolve();
        } catch (Exception e) {
            call.resolve();
        }
    }
}
