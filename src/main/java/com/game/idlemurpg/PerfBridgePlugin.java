/*
 * Exposes Firebase Performance and In-App Messaging to JavaScript as the Capacitor plugin
 * PerfBridge. It switches performance collection and message suppression, and runs named custom
 * traces. The traces map holds running traces keyed by name cut to 100 characters: startTrace
 * stops and replaces any running trace with the same key, and stopTrace removes and stops it.
 * Every method resolves its call, even after an exception.
 */
package com.game.idlemurpg;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;
import java.util.Map;

@CapacitorPlugin(name = "PerfBridge")
public class PerfBridgePlugin extends Plugin {

    /**
     * Holds only traces that were started and not yet stopped.
     */
    private final Map<String, Trace> traces = new HashMap<>();

    @PluginMethod
    public void setPerformanceCollectionEnabled(PluginCall call) {
        try {
            Boolean enabled = call.getBoolean("enabled", Boolean.TRUE);
            // A missing enabled argument leaves collection on, while a missing suppressed argument
            // leaves messages shown.
            FirebasePerformance.getInstance().setPerformanceCollectionEnabled(enabled == null || enabled);
            call.resolve();
        } catch (Exception ignored) {
            call.resolve();
        }
    }

    @PluginMethod
    public void setInAppMessagingSuppressed(PluginCall call) {
        try {
            Boolean suppressed = call.getBoolean("suppressed", Boolean.FALSE);
            FirebaseInAppMessaging.getInstance().setMessagesSuppressed(suppressed != null && suppressed);
            call.resolve();
        } catch (Exception ignored) {
            call.resolve();
        }
    }

    @PluginMethod
    public void startTrace(PluginCall call) {
        try {
            String name = call.getString("name", "");
            if (name == null || name.isEmpty()) {
                call.resolve();
                return;
            }
            // Names are cut to 100 characters, so two long names that share their first 100
            // characters share one trace.
            if (name.length() > 100) {
                name = name.substring(0, 100);
            }
            // Starting a name that is already running stops the old trace first, so the map never
            // holds two traces under one key.
            Trace old = traces.remove(name);
            if (old != null) {
                try {
                    old.stop();
                } catch (Throwable ignored) {
                }
            }
            Trace trace = FirebasePerformance.getInstance().newTrace(name);
            trace.start();
            traces.put(name, trace);
            call.resolve();
        } catch (Exception ignored) {
            call.resolve();
        }
    }

    @PluginMethod
    public void stopTrace(PluginCall call) {
        try {
            String name = call.getString("name", "");
            // Cut like startTrace's key, so a long name finds its trace.
            if (name != null && name.length() > 100) name = name.substring(0, 100);
            // An unknown or already stopped name finds nothing, and the call still resolves.
            Trace trace = name == null ? null : traces.remove(name);
            if (trace != null) {
                trace.stop();
            }
            call.resolve();
        } catch (Exception ignored) {
            call.resolve();
        }
    }
}
