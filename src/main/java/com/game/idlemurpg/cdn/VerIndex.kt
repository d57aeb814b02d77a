/*
 * Keeps an index from CDN keys to version numbers. The index is loaded from stored metadata at
 * construction and replaced by sync, which downloads ver/ver.php. ensure decides whether the
 * in-memory map can be returned as it is or must be synced again. sync compares the old map with
 * the new one and removes cached files whose version changed, then saves the new map, its wrapper
 * metadata and ver.php itself through CdnCacheStore. The three volatile fields are shared state:
 * sync is synchronized, while ensure and the getters read them without locking.
 */
package com.game.idlemurpg.cdn

import android.util.Log
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.util.concurrent.TimeUnit

/**
 * `ver/ver.php` を真実源としたキャッシュバージョンインデックス。
 *
 * - key → バージョン番号
 * - fetchedAt と source v (ver.php に渡した CDN ver) もメタ保存
 * - バージョンが変わったキーは、以前キャッシュしていたファイルを evict する
 */
class VerIndex(
    private val store: CdnCacheStore,
    private val fetcher: CdnFetcher
) {

    companion object {
        private const val TAG = "CdnCache"
        private const val META_NAME = "ver.php.json"
        private const val META_WRAP = "ver_meta.json"
        /**
         * Twelve minutes in milliseconds: 12 × 60 × 1000 = 720000.
         */
        private const val ENSURE_TTL_MS = 12L * 60L * 1000L
    }

    @Volatile private var currentMap: JSONObject? = null
    /**
     * Zero means no fetch time is recorded, and ensure then skips the age check.
     */
    @Volatile private var fetchedAtMs: Long = 0
    /**
     * Stays empty until a sync with a non-null v, or a stored wrapper, sets it.
     */
    @Volatile private var sourceV: String = ""

    /**
     * Loading here lets ensure reuse a map saved by an earlier run without a network call.
     */
    init { loadFromDisk() }

    fun getCurrentMap(): JSONObject? = currentMap
    fun getSourceV(): String = sourceV

    /**
     * キャッシュが ver.php と整合しているか確認。整合してなければ同期。
     * 渡された v との乖離 / TTL 切れ / キャッシュ未存在で動く。
     */
    @Throws(IOException::class, KeyManagementException::class, KeyStoreException::class,
        NoSuchAlgorithmException::class, NoSuchProviderException::class)
    fun ensure(sourceCdnV: String?): JSONObject? {
        val cur = currentMap
        // A missing or empty map, or no cached ver.php file, forces a sync whatever the v or the
        // age.
        if (cur == null || cur.length() == 0 || !store.has("ver/ver.php")) {
            return sync(sourceCdnV)
        }
        // A null or empty v skips this comparison; for example, a stored "12" and a passed "13"
        // cause a sync.
        if (!sourceCdnV.isNullOrEmpty() && sourceCdnV != sourceV) {
            return sync(sourceCdnV)
        }
        // For example, a fetch 800000 ms ago is past the 720000 limit and causes a sync, while one
        // 600000 ms ago returns the current map.
        if (fetchedAtMs > 0 &&
            System.currentTimeMillis() - fetchedAtMs > ENSURE_TTL_MS) {
            return sync(sourceCdnV)
        }
        return cur
    }

    /** ver.php を取得してインデックスを差し替え、差分を eviction。 */
    @Synchronized
    @Throws(IOException::class, KeyManagementException::class, KeyStoreException::class,
        NoSuchAlgorithmException::class, NoSuchProviderException::class)
    fun sync(sourceCdnV: String?): JSONObject {
        // The millisecond timestamp in the query makes each request URL differ from the one
        // before.
        val url = "${fetcher.getCdnBase()}ver/ver.php?v=${System.currentTimeMillis()}"
        // タイムアウト 20 秒 / 60 秒のクライアント
        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.connectTimeout(20L, TimeUnit.SECONDS)
        clientBuilder.readTimeout(60L, TimeUnit.SECONDS)
        val client = clientBuilder.build()
        val requestBuilder = Request.Builder()
        requestBuilder.url(url)
        requestBuilder.header("User-Agent", "IdleMuRPG-AssetCache/1.0")
        requestBuilder.method("GET", null)
        val request = requestBuilder.build()
        return try {
            FirebasePerfOkHttpClient.execute(client.newCall(request)).use { resp ->
                val body = resp.body
                // A non-2xx response or one with no body fails the sync and leaves the current
                // index unchanged.
                if (resp.code !in 200..299 || body == null) {
                    throw IOException("ver.php HTTP ${resp.code}")
                }
                val text = body.string()
                // A body that CdnFetcher.looksLikeHtml flags, given a length of at most 64, is
                // rejected before JSON parsing.
                if (CdnFetcher.looksLikeHtml(text.toByteArray(StandardCharsets.UTF_8), minOf(text.length, 64))) {
                    throw IOException("ver.php returned HTML")
                }
                val obj = JSONObject(text)
                // The comparison must use the previous map before it is replaced; on the first
                // sync with no map loaded, nothing is evicted.
                val old = currentMap
                val evicted = if (old != null) diffAndInvalidate(old, obj) else 0

                currentMap = obj
                // A null v keeps the previous source v instead of clearing it.
                sourceV  = sourceCdnV ?: sourceV
                fetchedAtMs = System.currentTimeMillis()
                // Saved so that loadFromDisk can restore the map the next time this class is
                // constructed.
                store.writeMeta(META_NAME, obj.toString())
                // ver.php 自体もキャッシュに保存しておく
                writeAsCachedFile("ver/ver.php", text)
                // The wrapper records v and fetchedAt, which loadFromDisk reads back, plus the key
                // and removal counts.
                store.writeMeta(META_WRAP, JSONObject().apply {
                    put("v", sourceV); put("fetchedAt", fetchedAtMs); put("keys", obj.length())
                    put("removed", evicted)
                }.toString())
                Log.i(TAG, "ver.php synced keys=${obj.length()} removed=$evicted")
                obj
            }
        } catch (e: JSONException) {
            // JSON errors, including those from the wrapper puts, reach callers as IOException,
            // the same as HTTP failures.
            throw IOException("ver.php JSON invalid", e)
        }
    }

    /**
     * 旧マップと新マップを比較し、バージョンが変わったキーに対応する
     * キャッシュファイルを削除する。
     */
    private fun diffAndInvalidate(old: JSONObject, fresh: JSONObject): Int {
        var removed = 0
        for (k in old.keys()) {
            // A key whose old value is missing or not an int reads as -1 and is skipped; keys
            // found only in the new map are never visited.
            val oldV = old.optInt(k, -1)
            val newV = if (fresh.has(k)) fresh.optInt(k, -1) else -1
            if (oldV < 0) continue
            // パスに使う番号はバージョンの下位 8 ビット
            val oldNum = oldV and 0xFF
            val newNum = if (newV >= 0) newV and 0xFF else -1
            // Only an identical version is skipped: old 261 and new 5 share path number 5 but
            // still count as changed, so the old file is removed.
            if (newV >= 0 && newNum == oldNum && newV == oldV) continue

            // 旧ファイルのキャッシュ削除（CDN パス相対）
            val rel = "ver/$oldNum/$k"
            // Counted only when the store reports that the file was deleted.
            if (store.deleteKey(rel)) removed++
            // 同じキーの派生ファイルもまとめて削除
            removed += store.deleteVerVariants(k, if (newV >= 0) (newV and 0xFF) else null)
        }
        return removed
    }

    private fun loadFromDisk() {
        try {
            store.readMeta(META_NAME)?.let {
                // Content that does not start with a brace is ignored, which leaves the map null
                // so that ensure syncs.
                if (it.trim().startsWith("{")) currentMap = JSONObject(it)
            }
            store.readMeta(META_WRAP)?.let {
                // Any failure here keeps only what was already loaded; a fetchedAtMs still at 0
                // then turns off the age check in ensure.
                val w = JSONObject(it)
                sourceV  = w.optString("v", "")
                fetchedAtMs = w.optLong("fetchedAt", 0)
            }
        } catch (t: Throwable) { Log.w(TAG, "ver load failed", t) }
    }

    /** ver.php 自体をキャッシュファイルとしても保存。 */
    private fun writeAsCachedFile(cdnPath: String, content: String) {
        // Each write uses a fresh write id: begin, write and close, then commit, and abort that id
        // if the commit reports failure.
        val wid = CdnCacheStore.newWriteId()
        store.beginWrite(cdnPath, wid).use { out ->
            out.write(content.toByteArray(StandardCharsets.UTF_8))
            out.flush()
        }
        if (!store.commitWrite(cdnPath, wid)) {
            store.abortWrite(cdnPath, wid)
        }
    }
}
