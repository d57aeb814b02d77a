// Stand-in for a Firebase Performance trace: times start() to stop() and writes the trace it would send to Logcat.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;

public class Trace {
    private static final String TAG = "FirebasePerformance";

    private final String name;
    private long startMillis;
    private boolean running;

    public Trace(String name) {
        this.name = name;
    }

    public synchronized void start() {
        if (running) return;
        startMillis = SystemClock.elapsedRealtime();
        running = true;
    }

    // Stopping a trace that is not running sends nothing.
    public synchronized void stop() {
        if (!running) return;
        running = false;
        long duration = SystemClock.elapsedRealtime() - startMillis;
        if (FirebasePerformance.getInstance().isPerformanceCollectionEnabled()) {
            Log.i(TAG, "trace " + name + " duration=" + duration + "ms");
        } else {
            Log.d(TAG, "collection off, trace not sent: " + name);
        }
    }
}
