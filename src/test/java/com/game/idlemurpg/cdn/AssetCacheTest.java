/*
 * Tests the AssetCache bridge end to end against a local MockWebServer CDN, with a harness page
 * that posts bridge calls and waits for their answers or events. Each test gets a fresh engine,
 * disk stats that report 2 GiB free, and a CDN whose responses are set per path. Cached files are
 * checked directly on disk under the files folder, where an entry lives at ver/<version>/<key>.
 * The version index comes from ver.php, and keys not in it are fetched and stored under version 0.
 * Tests call start before warmup, syncVer or the WebView intercept.
 */
package com.game.idlemurpg.cdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.game.idlemurpg.PageHarness;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

// The AssetCache bridge and the CDN intercept, against a CDN served by MockWebServer on 127.0.0.1.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHarness.RecordingWebView.class)
public class AssetCacheTest {
    private final MockWebServer cdn = new MockWebServer();
    // Path -> response the CDN gives; anything else is a 404.
    private final Map<String, MockResponse> served = new ConcurrentHashMap<>();
    private PageHarness page;
    /**
     * The cache's files folder under the app's external cdn directory; entries are checked as
     * paths such as ver/7/a.png.
     */
    private File files;
    /**
     * CDN root with a trailing slash; only URLs under it are candidates for the intercept.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        // The engine is one per process: forget the previous test's.
        Field f = AssetCacheEngine.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Clears the static singleton, so start builds a new engine with this test's base URL
        // instead of reusing the previous test's.
        f.set(null, null);
        File root = RuntimeEnvironment.getApplication().getExternalFilesDir("cdn");
        // ShadowStatFs counts 4096-byte blocks, so 1<<19 available blocks is 2^31 bytes, the
        // freeBytes that start reports.
        ShadowStatFs.registerStats(root, 1 << 20, 1 << 19, 1 << 19); // 2 GiB free
        files = new File(root, "files");
        cdn.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // encodedPath drops the query, so /ver/ver.php?v=L2 is answered by the
                // /ver/ver.php entry.
                MockResponse m = served.get(r.getRequestUrl().encodedPath());
                return m != null ? m : new MockResponse().setResponseCode(404);
            }
        });
        cdn.start(InetAddress.getByName("127.0.0.1"), 0);
        base = "http://127.0.0.1:" + cdn.getPort() + "/";
        page = PageHarness.start();
    }

    @After
    public void tearDown() throws Exception {
        cdn.shutdown();
    }

    /**
     * A later call for the same path replaces its response, which is how the tests change ver.php
     * between steps.
     */
    private void serve(String path, String type, String body) {
        served.put(path, new MockResponse().setHeader("Content-Type", type).setBody(body));
    }

    /**
     * A null answer fails the test, with the method name in the message.
     */
    private JSONObject call(String method, JSONObject options) {
        JSONObject answer = page.await(page.post("AssetCache", method, options));
        assertNotNull(method + " answered", answer);
        return answer;
    }

    private JSONObject start() throws Exception {
        // maxConcurrentFills is sent as 3 so the settings echoed in the answer can be checked
        // against it.
        JSONObject a = call("start", new JSONObject().put("cdnBase", base).put("maxConcurrentFills", 3));
        assertTrue(a.toString(), a.getBoolean("success"));
        return a.getJSONObject("data");
    }

    private JSONObject warmup(String... paths) throws Exception {
        // The listener is registered before warmup is posted, so the warmupDone event can't arrive
        // unheard. The event carries the ok and fail counts.
        page.post("AssetCache", "addListener", new JSONObject().put("eventName", "warmupDone"));
        JSONObject a = call("warmup", new JSONObject().put("paths", new JSONArray(paths))).getJSONObject("data");
        assertTrue(a.getBoolean("accepted"));
        // queued counts every path given, including ones that will later fail.
        assertEquals(paths.length, a.getInt("queued"));
        return page.awaitEvent("warmupDone");
    }

    @Test
    public void startAnswersSettingsAndStatusFollowsPauseAndStop() throws Exception {
        JSONObject s = start();
        assertEquals("intercept", s.getString("mode"));
        assertEquals(base, s.getString("cdnBase"));
        assertEquals(0, s.getLong("bytesUsed"));
        assertEquals(1L << 31, s.getLong("freeBytes"));
        assertEquals(3, s.getInt("maxConcurrentFills"));
        call("setPaused", new JSONObject().put("paused", true));
        assertTrue(call("getStatus", null).getJSONObject("data").getBoolean("paused"));
        call("setPaused", new JSONObject().put("paused", false));
        call("stop", null);
        JSONObject st = call("getStatus", null).getJSONObject("data");
        // paused is false because of the setPaused(false) call above, not because of stop.
        assertFalse(st.getBoolean("paused"));
        assertFalse(st.getBoolean("started"));
    }

    // syncVer stores the index and evicts files whose version changed; HTML or bad JSON keeps it.
    @Test
    public void syncVerStoresIndexEvictsChangedAndKeepsOldOnBadAnswer() throws Exception {
        start();
        // Each key maps to a version, and the file is fetched from /ver/<version>/<key>; a.png at
        // version 1 comes from /ver/1/a.png.
        serve("/ver/ver.php", "application/json", "{\"a.png\":1,\"b.png\":2}");
        serve("/ver/1/a.png", "image/png", "AAAA");
        serve("/ver/2/b.png", "image/png", "BBBB");
        JSONObject w = warmup("a.png", "b.png");
        assertEquals(2, w.getInt("ok"));
        assertTrue(new File(files, "ver/1/a.png").isFile());

        // a.png moves from 1 to 3, b.png stays at 2 and c.png is new. That gives 3 keys, and only
        // a.png's old file is evicted.
        serve("/ver/ver.php", "application/json", "{\"a.png\":3,\"b.png\":2,\"c.png\":1}");
        JSONObject d = call("syncVer", new JSONObject().put("v", "L2")).getJSONObject("data");
        assertEquals(3, d.getInt("keys"));
        assertEquals("L2", d.getString("v"));
        assertFalse(new File(files, "ver/1/a.png").exists());
        assertTrue(new File(files, "ver/2/b.png").isFile());

        // A maintenance HTML page and a truncated JSON object; each must fail without replacing
        // the stored index (3 keys, version L2).
        for (String bad : new String[] {"<!DOCTYPE html><html><body>maintenance</body></html>", "{\"a.png\":"}) {
            serve("/ver/ver.php", "text/html", bad);
            assertFalse(call("syncVer", new JSONObject().put("v", "L3")).getBoolean("success"));
            JSONObject st = call("getStatus", null).getJSONObject("data");
            assertEquals(3, st.getInt("verKeys"));
            assertEquals("L2", st.getString("verV"));
        }
    }

    // Warmup counts ok/fail; a body that is HTML, by type or by content, is passed on but never cached.
    @Test
    public void warmupFillsCacheUnderVersionAndNeverCachesHtml() throws Exception {
        start();
        // Only a.png is in the index, at version 7; the other keys fall back to version 0.
        serve("/ver/ver.php", "application/json", "{\"a.png\":7}");
        serve("/ver/7/a.png", "image/png", "PNGDATA");
        serve("/ver/0/page.png", "image/png", "<!doctype html><html><head></head></html>");
        serve("/ver/0/index.json", "text/html; charset=utf-8", "{\"looks\":\"like json\"}");
        // ok is 3 (a.png, page.png, index.json) and fail is 1 (missing.png, a 404). The two HTML
        // answers count as ok but are not written.
        JSONObject w = warmup("a.png", "missing.png", "page.png", "index.json");
        assertEquals(3, w.getInt("ok"));
        assertEquals(1, w.getInt("fail"));
        assertEquals("PNGDATA", new String(Files.readAllBytes(new File(files, "ver/7/a.png").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(files, "ver/0/page.png").exists());
        assertFalse(new File(files, "ver/0/index.json").exists());
    }

    @Test
    public void purgeEmptiesCacheThenSendsPurgeDone() throws Exception {
        start();
        // Written straight to disk, bypassing the bridge, to show that purge removes files it did
        // not fill.
        File cached = new File(files, "ver/0/a.png");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[] {1, 2, 3});
        page.post("AssetCache", "addListener", new JSONObject().put("eventName", "purgeDone"));
        assertTrue(call("purge", null).getJSONObject("data").getBoolean("accepted"));
        JSONObject done = page.awaitEvent("purgeDone");
        assertNotNull(done);
        // After the purge the cache reports no bytes used.
        assertEquals(0, done.getLong("bytesUsed"));
        assertFalse(cached.exists());
    }

    @Test
    public void setKeepScreenOnSetsAndClearsWindowFlag() throws Exception {
        call("setKeepScreenOn", new JSONObject().put("enabled", true));
        // Pending work is run before the window flags are read.
        page.idle();
        assertTrue((page.activity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        call("setKeepScreenOn", new JSONObject().put("enabled", false));
        page.idle();
        assertEquals(0, page.activity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // A GET under the base misses, goes to the network and is filled in the background, then is
    // answered from the cache; other methods, ver.php, `..` keys and other hosts never are.
    @Test
    public void webViewRequestsAnsweredFromCacheOnlyForCachedCdnGets() throws Exception {
        start();
        serve("/ver/0/a.png", "image/png", "PNGDATA");
        WebView view = page.activity().getBridge().getWebView();
        WebViewClient client = Shadows.shadowOf(view).getWebViewClient();
        // A miss answers null, so the WebView loads from the network while the engine fills the
        // file in the background.
        assertNull(client.shouldInterceptRequest(view, request("GET", base + "a.png")));
        File filled = new File(files, "ver/0/a.png");
        // Polls for up to 1000 × 10 ms, 10 s, for the background fill.
        for (int i = 0; i < 1000 && !filled.isFile(); i++) Thread.sleep(10);
        assertTrue(filled.isFile());

        // The query string is ignored for the cache key, so a.png?x=1 is served from ver/0/a.png.
        WebResourceResponse hit = client.shouldInterceptRequest(view, request("GET", base + "a.png?x=1"));
        assertEquals("image/png", hit.getMimeType());
        assertEquals("PNGDATA", new String(hit.getData().readAllBytes(), StandardCharsets.UTF_8));

        serve("/ver/ver.php", "application/json", "{}");
        call("syncVer", new JSONObject().put("v", "1"));
        // ver.php is now on disk, yet a GET for it must still not be answered from the cache.
        assertTrue(new File(files, "ver/ver.php").isFile());
        // In order: a non-GET method, the version index, a key with a `..` segment, and a host
        // other than the base.
        for (String[] r : new String[][] {{"POST", base + "a.png"}, {"GET", base + "ver/ver.php?v=1"},
                {"GET", base + "ver/0/../0/a.png"}, {"GET", "http://127.0.0.2:1/a.png"}}) {
            assertNull(r[1], client.shouldInterceptRequest(view, request(r[0], r[1])));
        }
    }

    /**
     * Builds a request where only the URL and method vary; the frame, redirect and gesture flags
     * are false and there are no headers.
     */
    private static WebResourceRequest request(String method, String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
