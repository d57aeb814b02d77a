/*
 * Runs a process-wide singleton that answers WebView resource requests for CDN assets from a local
 * cache, with no local HTTP server. start builds or reuses the store, fetcher and version index,
 * applies size and concurrency limits and sets the started flag. Until then syncVer, warmup and
 * purge throw, and intercept returns null. intercept and warmup map each asset key to a versioned
 * ver/<n>/ path through the version map; on a cache miss intercept queues a background fill and
 * returns null, so the WebView loads the request itself. The pause and resume hooks throttle the
 * fetcher with the app lifecycle.
 */
package com.game.idlemurpg.cdn;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 进程内 CDN 资源代理：ver/ 清单 + 默认直连、后台预缓存登录必要资源（无本地 HTTP 服务）。 */
public final class AssetCacheEngine {
    private static final String TAG = "CdnCache";
    /**
     * A 4 GiB threshold: devices reporting less total memory are limited to two concurrent fills.
     */
    private static final long LOW_RAM_BYTES = 4L * 1024L * 1024L * 1024L;

    /**
     * Guarded by the class lock in get and peek.
     */
    private static AssetCacheEngine instance;

    private final Context appContext;
    private CdnCacheStore store;
    private CdnFetcher fetcher;
    private VerIndex verIndex;
    /**
     * Set by start and cleared by stop; syncVer, warmup, purge and intercept all check it.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final Object initLock = new Object();
    private int configuredConcurrency = 4;
    private volatile String loginV = "";

    private AssetCacheEngine(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Keeps the first caller's application context, and the context argument of later calls is
     * ignored.
     */
    public static synchronized AssetCacheEngine get(Context context) {
        if (instance == null) {
            instance = new AssetCacheEngine(context);
        }
        return instance;
    }

    public static synchronized AssetCacheEngine peek() {
        return instance;
    }

    /**
     * Static entry for the WebView client; it returns null, so the WebView loads normally, when no
     * engine exists or it has not been started.
     */
    public static WebResourceResponse peekIntercept(WebResourceRequest request) {
        AssetCacheEngine eng = peek();
        if (eng == null || !eng.started.get()) return null;
        return eng.intercept(request);
    }

    private int resolveAdaptiveConcurrency(int requested) {
        // Clamps to 2..8, with 4 for non-positive input: 0 gives 4, 16 gives 8, 1 gives 2. Low-RAM
        // devices, or devices under 4 GiB total memory, then drop to 2, and any failed lookup
        // keeps the clamped value.
        int capped = Math.max(2, Math.min(8, requested > 0 ? requested : 4));
        try {
            ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) return capped;
            if (am.isLowRamDevice()) return 2;
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            if (mi.totalMem > 0 && mi.totalMem < LOW_RAM_BYTES) capped = Math.min(capped, 2);
        } catch (Throwable ignored) {}
        return capped;
    }

    public void ensureInitialized(String cdnBase) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        synchronized (initLock) {
            // The components are built once, and later calls only change the CDN base when given a
            // non-empty one.
            if (store == null) {
                store = new CdnCacheStore(appContext);
                fetcher = new CdnFetcher(store);
                verIndex = new VerIndex(store, fetcher);
            }
            if (cdnBase != null && !cdnBase.isEmpty()) {
                fetcher.setCdnBase(cdnBase);
            }
        }
    }

    private void ensureReady() {
        if (!started.get() || fetcher == null) throw new IllegalStateException("AssetCache not started");
    }

    public JSONObject start(JSONObject options) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, JSONException {
        String cdnBase = options.optString("cdnBase", "https://cdn.game.example/");
        int maxConcurrent = options.optInt("maxConcurrentFills", 4);
        long minFree = options.optLong("minFreeBytes", 128L * 1024L * 1024L);
        long maxBytes = options.optLong("maxCacheBytes", 1536L * 1024L * 1024L);
        // Without a loginV option, the previous value is kept.
        loginV = options.optString("loginV", loginV);

        ensureInitialized(cdnBase);
        store.setMinFreeBytes(minFree);
        store.setMaxCacheBytes(maxBytes);
        // The resolved concurrency is stored so onResume can apply it again.
        configuredConcurrency = resolveAdaptiveConcurrency(maxConcurrent);
        fetcher.setMaxConcurrent(configuredConcurrency);
        fetcher.setPaused(false);
        // The flag is set last, so intercept sees started only after the store and fetcher are
        // configured.
        started.set(true);

        JSONObject res = new JSONObject();
        res.put("mode", "intercept");
        // localBase is always null because this mode has no local server.
        res.put("localBase", JSONObject.NULL);
        res.put("cdnBase", fetcher.getCdnBase());
        res.put("bytesUsed", store.getBytesUsed());
        res.put("freeBytes", store.getFreeBytes());
        res.put("maxConcurrentFills", configuredConcurrency);
        Log.i(TAG, "AssetCache intercept mode cdnBase=" + fetcher.getCdnBase() + " concurrency=" + configuredConcurrency);
        return res;
    }

    public void stop() {
        // Only clears the flag; the store, fetcher and version index stay, so start can run again.
        started.set(false);
    }

    public void onPause() {
        // The null checks let these hooks run before start.
        if (fetcher != null) fetcher.setPaused(true);
    }

    public void onResume() {
        if (fetcher != null) {
            fetcher.setPaused(false);
            fetcher.setMaxConcurrent(configuredConcurrency);
        }
    }

    public JSONObject syncVer(String loginV) throws IOException, java.security.KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, JSONException {
        ensureReady();
        // A null argument keeps the last known loginV.
        if (loginV != null) this.loginV = loginV;
        JSONObject map = verIndex.sync(this.loginV);
        JSONObject out = new JSONObject();
        out.put("keys", map.length());
        out.put("v", verIndex.getSourceV());
        out.put("mode", "intercept");
        return out;
    }

    public JSONObject warmup(JSONArray keys) throws JSONException {
        ensureReady();
        try {
            // A failed version refresh is logged and warmup continues; keys then resolve against
            // whatever map is current or fall back to ver/0/.
            verIndex.ensure(loginV);
        } catch (Exception e) {
            Log.w(TAG, "warmup ver", e);
        }
        int ok = 0;
        int fail = 0;
        if (keys != null) {
            for (int i = 0; i < keys.length(); i++) {
                String raw = keys.optString(i, "");
                // Empty entries are skipped and counted as neither ok nor fail.
                if (raw.isEmpty()) continue;
                try {
                    String resolved = resolveWarmupKey(raw);
                    if (resolved != null) {
                        // ok counts the keys for which prefetch returned without throwing.
                        fetcher.prefetch(resolved);
                        ok++;
                    }
                } catch (Exception e) {
                    fail++;
                    Log.w(TAG, "warmup fail " + raw + ": " + e.getMessage());
                }
            }
        }
        JSONObject out = new JSONObject();
        out.put("ok", ok);
        out.put("fail", fail);
        return out;
    }

    public WebResourceResponse intercept(WebResourceRequest request) {
        if (!started.get() || fetcher == null || request == null) return null;
        Uri uri = request.getUrl();
        if (uri == null) return null;
        String method = request.getMethod();
        // Only GET and HEAD are served from the cache; a null method is also allowed through.
        if (method != null && !"GET".equalsIgnoreCase(method) && !"HEAD".equalsIgnoreCase(method)) return null;

        String key = CdnInterceptWebViewClient.keyFromCdnUri(uri, fetcher.getCdnBase());
        if (key == null || key.isEmpty()) return null;
        // The version manifest is never intercepted; startsWith also covers the exact match, so
        // any key beginning with it goes to the network.
        if (key.equals("ver/ver.php") || key.startsWith("ver/ver.php")) return null;
        String resolved = resolveWarmupKey(key);
        if (resolved != null) key = resolved;

        try {
            // Cache-only lookup: a miss returns null here without fetching from the network.
            CdnFetcher.FetchResult res = fetcher.openCachedOnly(key);
            if (res == null) {
                // 进游戏只用缓存，不首访拉 CDN；后台预拉
                fetcher.scheduleBackgroundFill(key);
                return null;
            }
            return CdnInterceptWebViewClient.buildResponse(res);
        } catch (Exception e) {
            Log.w(TAG, "intercept fail " + key + ": " + e.getMessage());
            return null;
        }
    }

    private String resolveWarmupKey(String key) {
        String normalized = CdnCacheStore.normalizeKey(key);
        if (normalized.isEmpty()) return null;
        // Keys already under ver/ count as resolved and are returned unchanged.
        if (normalized.startsWith("ver/")) return normalized;
        try {
            JSONObject map = verIndex.getCurrentMap();
            if (map != null && map.has(normalized)) {
                // Map values are masked to 0..255: an entry img/a.png → 3 yields ver/3/img/a.png,
                // and 260 yields ver/4/. A key missing from the map, a missing map or a lookup
                // error yields ver/0/img/a.png.
                int n = map.getInt(normalized) & 0xFF;
                return "ver/" + n + "/" + normalized;
            }
        } catch (Exception ignored) {}
        return "ver/0/" + normalized;
    }

    public JSONObject status() throws JSONException {
        // Null-safe, so it can report before start or initialization, using 0, an empty string or
        // null for missing parts.
        JSONObject out = new JSONObject();
        out.put("started", started.get());
        out.put("mode", "intercept");
        out.put("localBase", JSONObject.NULL);
        out.put("cdnBase", fetcher != null ? fetcher.getCdnBase() : JSONObject.NULL);
        out.put("bytesUsed", store != null ? store.getBytesUsed() : 0L);
        out.put("freeBytes", store != null ? store.getFreeBytes() : 0L);
        out.put("paused", fetcher != null && fetcher.isPaused());
        out.put("verV", verIndex != null ? verIndex.getSourceV() : "");
        out.put("verKeys", verIndex != null && verIndex.getCurrentMap() != null ? verIndex.getCurrentMap().length() : 0);
        out.put("maxConcurrentFills", configuredConcurrency);
        return out;
    }

    public JSONObject purge() throws JSONException {
        // Requires a started engine; after purging it returns the fresh status.
        ensureReady();
        store.purgeAll();
        return status();
    }
}
