/*
 * Exposes the asset cache engine to the JavaScript side as the "AssetCache" plugin, turning each
 * bridge call into an engine operation and sending the engine's JSON results back. start,
 * getStatus, syncVer, purge and warmup run on one shared background thread, so they execute one at
 * a time in the order they were called. stop, setPaused and setKeepScreenOn run directly on the
 * calling thread. purge and warmup resolve the call right away and deliver their result later
 * through the "purgeDone" or "warmupDone" event, which carries an "error" field when the work
 * throws.
 */
package com.game.idlemurpg.cdn;

import com.game.idlemurpg.MainActivity;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS–native bridge for cache warmup and Ver status.
 * Engine work runs on a single background executor.
 */
@CapacitorPlugin(name = "AssetCache")
public class AssetCachePlugin extends Plugin {

    /**
     * Static, so every plugin instance shares this single thread and its queue; the daemon flag
     * keeps the thread from holding the process open.
     */
    private static final ExecutorService WORK = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "asset-cache-plugin");
        t.setDaemon(true);
        return t;
    });

    @PluginMethod
    public void start(PluginCall call) {
        WORK.execute(() -> {
            try {
                JSObject data = call.getData();
                if (data == null) data = new JSObject();
                // Missing call data becomes an empty object, so the engine always receives a
                // non-null options object.
                JSONObject result = AssetCacheEngine.get(getContext()).start(data);
                call.resolve(toJS(result));
            } catch (Exception e) {
                call.reject("AssetCache.start failed: " + e.getMessage(), e);
            }
        });
    }

    @PluginMethod
    public void stop(PluginCall call) {
        try {
            // peek is used instead of get, so stop does nothing when no engine exists yet rather
            // than creating one.
            AssetCacheEngine engine = AssetCacheEngine.peek();
            if (engine != null) engine.stop();
            call.resolve();
        } catch (Exception e) {
            call.reject(e.getMessage(), e);
        }
    }

    @PluginMethod
    public void getStatus(PluginCall call) {
        WORK.execute(() -> {
            try {
                JSONObject status = AssetCacheEngine.get(getContext()).status();
                call.resolve(toJS(status));
            } catch (Exception e) {
                call.reject(e.getMessage(), e);
            }
        });
    }

    @PluginMethod
    public void purge(PluginCall call) {
        // The call resolves before any work is queued, so "accepted" only means the request was
        // queued; the outcome arrives only through the "purgeDone" event.
        call.resolve(new JSObject().put("accepted", true));
        WORK.execute(() -> {
            try {
                JSONObject result = AssetCacheEngine.get(getContext()).purge();
                notifyListeners("purgeDone", toJS(result));
            } catch (Exception e) {
                JSObject err = new JSObject();
                err.put("error", e.getMessage() != null ? e.getMessage() : "purge failed");
                notifyListeners("purgeDone", err);
            }
        });
    }

    /** Keeps the screen on or lets it turn off (calls MainActivity). */
    @PluginMethod
    public void setKeepScreenOn(PluginCall call) {
        try {
            // getBoolean returns a boxed value, and Boolean.TRUE.equals turns a null into false.
            boolean enabled = Boolean.TRUE.equals(call.getBoolean("enabled", false));
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setKeepScreenOn(enabled);
            }
            call.resolve();
        } catch (Exception e) {
            call.reject(e.getMessage(), e);
        }
    }

    /** Pauses or resumes the engine, if one exists. */
    @PluginMethod
    public void setPaused(PluginCall call) {
        try {
            boolean paused = Boolean.TRUE.equals(call.getBoolean("paused", false));
            AssetCacheEngine engine = AssetCacheEngine.peek();
            if (engine != null) {
                if (paused) engine.onPause();
                else engine.onResume();
            }
            call.resolve();
        } catch (Exception e) {
            call.reject(e.getMessage(), e);
        }
    }

    /** Syncs the server version ("v", falling back to "loginV"). */
    @PluginMethod
    public void syncVer(PluginCall call) {
        // Both keys are read on the calling thread before queueing: "v" wins, then "loginV", then
        // an empty string.
        String v = call.getString("v", call.getString("loginV", ""));
        WORK.execute(() -> {
            try {
                JSONObject result = AssetCacheEngine.get(getContext()).syncVer(v);
                call.resolve(toJS(result));
            } catch (Exception e) {
                call.reject(e.getMessage(), e);
            }
        });
    }

    /** Queues the given paths for warmup; the result is sent as a "warmupDone" event. */
    @PluginMethod
    public void warmup(PluginCall call) {
        JSONArray paths = new JSONArray();
        try {
            JSArray arr = call.getArray("paths");
            if (arr != null) {
                // Null entries are skipped and everything else is stored as its string form, so
                // ["a.png", null, 5] queues the two paths "a.png" and "5".
                List<Object> list = arr.toList();
                if (list != null) {
                    for (Object o : list) {
                        if (o != null) paths.put(String.valueOf(o));
                    }
                }
            }
        } catch (Exception e) {
            call.reject(e.getMessage(), e);
            return;
        }
        // "queued" counts the cleaned paths, not the raw array length.
        call.resolve(new JSObject().put("accepted", true).put("queued", paths.length()));
        WORK.execute(() -> {
            try {
                JSONObject result = AssetCacheEngine.get(getContext()).warmup(paths);
                notifyListeners("warmupDone", toJS(result));
            } catch (Exception e) {
                JSObject err = new JSObject();
                err.put("error", e.getMessage() != null ? e.getMessage() : "warmup failed");
                notifyListeners("warmupDone", err);
            }
        });
    }

    /**
     * Converts by serializing to text and parsing again; a parse failure throws JSONException,
     * which each caller's catch turns into a rejection or an error event.
     */
    private static JSObject toJS(JSONObject obj) throws JSONException {
        return new JSObject(obj.toString());
    }
}
