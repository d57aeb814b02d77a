/*
 * Serves asset bytes by key, either from the local CdnCacheStore or by an HTTP GET against a
 * configurable base URL, handing the caller a stream in both cases. open checks the cache, then
 * serialises concurrent misses for the same key on a per-key lock and calls fetchAndMaybeCache,
 * which takes a fill permit and decides whether the body is passed through or copied into a cache
 * part file while it is read. For a network fetch, the permit, the HTTP response and the part
 * write stay open until the returned stream is closed, so callers must close it. Background fills
 * go through a two-thread executor that drops duplicate keys and drains each stream fully so the
 * write can commit.
 */
package com.game.idlemurpg.cdn

import android.util.Log
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max
import kotlin.math.min

class CdnFetcher @Throws(
    KeyManagementException::class,
    KeyStoreException::class,
    NoSuchAlgorithmException::class,
    NoSuchProviderException::class
) constructor(private val store: CdnCacheStore) {
    private val client: OkHttpClient
    /**
     * Maps a key to the lock object that callers fetching that key synchronise on; an entry exists
     * only while a fetch for the key is being set up.
     */
    private val singleFlight: MutableMap<String, Any> = ConcurrentHashMap()
    private val fillExecutor: ExecutorService
    /**
     * Keys that are queued or running in fillExecutor; scheduleBackgroundFill adds to it and the
     * task removes its key when it ends.
     */
    private val fillQueued: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val fillSlots: FillSlots
    /**
     * Mirrors the permit total of fillSlots so setMaxConcurrent can compute deltas; init sets it
     * to 6 to match FillSlots(6).
     */
    private val maxConcurrent = AtomicInteger(3)

    @Volatile
    private var cdnBase: String = "https://cdn.example/"

    @Volatile
    @get:JvmName("isPaused")
    var paused: Boolean = false
        set(value) {
            // Pausing also lowers the fill limit to 2; setting false leaves the limit where it is.
            field = value
            if (value) {
                setMaxConcurrent(2)
            }
        }

    class FetchResult(
        @JvmField val stream: InputStream,
        @JvmField val contentType: String,
        @JvmField val contentLength: Long,
        @JvmField val fromCache: Boolean,
        @JvmField val onComplete: Runnable?
    )

    init {
        /**
         * Both fill threads are daemons (see newFillThread), so pending fills do not keep the
         * process alive.
         */
        fillExecutor = Executors.newFixedThreadPool(2) { runnable -> newFillThread(runnable) }
        fillSlots = FillSlots(6)
        maxConcurrent.set(6)
        val dispatcher = Dispatcher()
        /**
         * Raises OkHttp's per-host limit above its default of 5, since every request goes to the
         * one CDN host.
         */
        dispatcher.maxRequestsPerHost = 12
        val builder = OkHttpClient.Builder()
        builder.dispatcher(dispatcher)
        /**
         * Keeps up to 10 idle connections alive for 5 minutes for reuse between asset requests.
         */
        builder.connectionPool(ConnectionPool(10, 5, TimeUnit.MINUTES))
        builder.connectTimeout(12L, TimeUnit.SECONDS)
        builder.readTimeout(90L, TimeUnit.SECONDS)
        builder.writeTimeout(60L, TimeUnit.SECONDS)
        builder.retryOnConnectionFailure(true)
        client = builder.build()
    }

    fun getCdnBase(): String = cdnBase

    fun setCdnBase(base: String?) {
        // A null or empty base is ignored and the previous base stays.
        if (base.isNullOrEmpty()) return
        cdnBase = if (base.endsWith("/")) base else "$base/"
    }

    /**
     * The value is clamped to 1..8, and the permit delta is taken from the previous value. For
     * example, going from 6 to 2 takes back 4 permits, and going from 2 to 8 releases 6. Permits
     * held by running fills are taken back too, without waiting: the count goes below zero until
     * those fills return theirs.
     */
    fun setMaxConcurrent(limit: Int) {
        val n = max(1, min(8, limit))
        val prev = maxConcurrent.getAndSet(n)
        if (n > prev) {
            fillSlots.release(n - prev)
        } else if (n < prev) {
            fillSlots.reducePermits(prev - n)
        }
    }

    /** The fill permits, which setMaxConcurrent can take back while fills hold them. */
    private class FillSlots(permits: Int) : Semaphore(permits) {
        /**
         * Semaphore.reducePermits is protected; this override only makes it callable from
         * setMaxConcurrent.
         */
        public override fun reducePermits(reduction: Int) = super.reducePermits(reduction)
    }

    @Throws(IOException::class)
    private fun fetchAndMaybeCache(key: String): FetchResult {
        val writeId = CdnCacheStore.newWriteId()
        var permitted = false
        try {
            // Waits at most 3 seconds for a permit; on timeout the caller gets an IOException
            // rather than blocking.
            permitted = fillSlots.tryAcquire(3, TimeUnit.SECONDS)
            if (!permitted) {
                Log.w(TAG, "cdn fill queue busy, skip $key")
                throw IOException("fill queue busy $key")
            }
            val url = cdnBase + key
            Log.d(TAG, "MISS fetch $url")
            val requestBuilder = Request.Builder()
            requestBuilder.url(url)
            requestBuilder.header("User-Agent", "IdleMuRPG-AssetCache/1.0")
            requestBuilder.header("Accept", "*/*")
            requestBuilder.method("GET", null)
            val request = requestBuilder.build()
            val resp = FirebasePerfOkHttpClient.execute(client.newCall(request))
            // Any status outside 2xx, redirects OkHttp did not follow included, is an error; the
            // response is closed before throwing so its connection is freed.
            if (resp.code !in 200..299) {
                resp.close()
                throw IOException("remote HTTP ${resp.code} for $key")
            }
            val remoteBody = resp.body
            if (remoteBody == null) {
                resp.close()
                throw IOException("empty body $key")
            }
            var contentType = resp.header("Content-Type")
            if (contentType.isNullOrEmpty()) {
                // Without a server type the MIME type is guessed from the key, which also feeds
                // shouldCache.
                contentType = CdnCacheStore.guessMime(key)
            }
            // contentLength is -1 when the server sends no length; a length of 0 takes neither
            // branch below and stays cacheable without a disk check.
            val length = remoteBody.contentLength()
            var cacheable = shouldCache(key, contentType, length)
            // 长度未知时至少需要 2MiB 可用空间
            if (cacheable && length > 0) {
                if (!store.canPersist(length)) {
                    Log.w(TAG, "low disk, passthrough only $key")
                    cacheable = false
                }
            } else if (cacheable && length < 0) {
                if (!store.canPersist(2L * 1024 * 1024)) {
                    cacheable = false
                }
            }
            val remote: InputStream = remoteBody.byteStream()
            if (!cacheable) {
                // From here the passthrough stream owns the permit and the response, both freed in
                // its close.
                val released = permitted
                val passthrough: InputStream = object : FilterInputStream(remote) {
                    override fun close() {
                        try {
                            super.close()
                        } finally {
                            resp.close()
                            if (released) fillSlots.release()
                        }
                    }
                }
                return FetchResult(passthrough, contentType, length, false, null)
            }
            // The response is closed here if the part file cannot be opened; the catch below only
            // releases the permit and aborts the write.
            val part = try { store.beginWrite(key, writeId) } catch (e: IOException) { resp.close(); throw e }
            // The tee now owns the response, the part file and the permit; each is released once,
            // when the tee is closed.
            val tee = TeeCloseStream(remote, part, resp, key, writeId, store, fillSlots)
            return FetchResult(tee, contentType, length, false, null)
        } catch (e: InterruptedException) {
            // Restores the interrupt flag so callers up the stack still see it; this path rethrows
            // without calling abortWrite.
            Thread.currentThread().interrupt()
            throw IOException("interrupted", e)
        } catch (e: IOException) {
            if (permitted) {
                fillSlots.release()
            }
            // abortWrite runs for every IOException caught here, including ones raised before
            // beginWrite was called.
            store.abortWrite(key, writeId)
            throw e
        }
    }

    @Throws(IOException::class)
    fun open(key: String?): FetchResult {
        if (key.isNullOrEmpty()) {
            throw IOException("empty key")
        }
        // A hit returns the stored file with a type guessed from the key, not the type the server
        // first sent.
        if (store.has(key!!)) {
            Log.d(TAG, "HIT $key")
            return FetchResult(store.open(key), CdnCacheStore.guessMime(key), store.sizeOf(key), true, null)
        }
        // Concurrent misses for one key share one lock, so only one thread at a time builds a
        // fetch for it; the others wait and then recheck the cache.
        val lock = singleFlight.computeIfAbsent(key) { Any() }
        synchronized(lock) {
            // Rechecks the cache after the lock is held, since the previous holder may have stored
            // the key meanwhile.
            if (store.has(key)) {
                Log.d(TAG, "HIT after wait $key")
                return FetchResult(store.open(key), CdnCacheStore.guessMime(key), store.sizeOf(key), true, null)
            }
            try {
                return fetchAndMaybeCache(key)
            } finally {
                // The two-argument remove deletes the entry only if it still maps to this lock.
                // The lock is released once the stream is returned, not when caching finishes.
                singleFlight.remove(key, lock)
            }
        }
    }

    /** 仅读本地缓存；不触网、不写入。 */
    @Throws(IOException::class)
    fun openCachedOnly(key: String?): FetchResult? {
        if (key.isNullOrEmpty()) {
            throw IOException("empty key")
        }
        // Returns null on a miss instead of fetching.
        if (!store.has(key)) {
            return null
        }
        Log.d(TAG, "HIT $key")
        return FetchResult(store.open(key), CdnCacheStore.guessMime(key), store.sizeOf(key), true, null)
    }

    @Throws(IOException::class)
    fun prefetch(key: String?) {
        if (store.has(key!!)) return
        val r = open(key)
        try {
            val buf = ByteArray(65536)
            // Reads until end of stream so a caching tee has the whole body written before close
            // commits it.
            while (r.stream.read(buf) >= 0) {
            }
        } finally {
            try {
                // A failure while closing is ignored; the tee's close already records it as an
                // aborted write.
                r.stream.close()
            } catch (e: IOException) {
            }
            val cb = r.onComplete
            cb?.run()
        }
    }

    /** 后台填充，自动去重与限流。 */
    fun scheduleBackgroundFill(key: String?) {
        // While paused, new requests are dropped rather than queued.
        if (key.isNullOrEmpty() || paused) return
        if (store.has(key)) return
        // A key already queued or running is not scheduled twice.
        if (!fillQueued.add(key)) return
        fillExecutor.execute {
            try {
                // Rechecks pause and cache at run time, since either may have changed while the
                // task waited in the queue.
                if (paused || store.has(key!!)) return@execute
                prefetch(key)
            } catch (e: Throwable) {
                Log.w(TAG, "bg fill fail $key: ${e.message}")
            } finally {
                fillQueued.remove(key)
            }
        }
    }

    /** 边读边写入缓存；前 64B 像 HTML 则拒写，关闭时剩余超过 256KiB 未读则放弃写入。 */
    class TeeCloseStream(
        stream: InputStream?,
        private val partOut: OutputStream?,
        private val resp: Response?,
        private val key: String?,
        private val writeId: String?,
        private val store: CdnCacheStore?,
        private val slots: Semaphore?
    ) : FilterInputStream(stream) {
        private var closed = false
        private var failed = false
        private var committed = false
        /**
         * Holds the first bytes of the body, up to 64, checked for HTML before anything is written
         * to the part file.
         */
        private val peek = ByteArray(64)
        private var peekLen = 0
        private var peekPos = 0
        private var peeked = false
        private var bytesRead: Long = 0

        private fun ensurePeek() {
            if (peeked) return
            peeked = true
            var n = 0
            while (n < peek.size) {
                // Loops because one read may return fewer bytes than asked; it stops at 64 bytes
                // or end of stream.
                val r = `in`.read(peek, n, peek.size - n)
                if (r < 0) break
                n += r
            }
            peekLen = n
            peekPos = 0
            if (looksLikeHtml(peek, peekLen)) {
                // An HTML body is still returned to the reader but is never written, and close
                // aborts the write.
                failed = true
                Log.w(TAG, "reject HTML body $key")
                return
            }
            if (peekLen > 0) {
                try {
                    // The peeked bytes are written here once; the read methods later serve them
                    // from the buffer without writing them again.
                    partOut!!.write(peek, 0, peekLen)
                    bytesRead += peekLen.toLong()
                } catch (io: IOException) {
                    failed = true
                }
            }
        }

        private fun closeParts() {
            try {
                partOut!!.flush()
            } catch (e: IOException) {
            }
            try {
                partOut!!.close()
            } catch (e: IOException) {
            }
            try {
                `in`.close()
            } catch (e: IOException) {
            }
            resp!!.close()
            // Returns the single permit this stream took over from fetchAndMaybeCache; the closed
            // flag keeps it from being released twice.
            slots!!.release()
        }

        override fun close() {
            if (closed) return
            closed = true
            try {
                try {
                    ensurePeek()
                    if (!failed) {
                        // 最多再读 256KiB 写入缓存；读满仍未结束则放弃
                        val buf = ByteArray(65536)
                        var n = -1
                        var remaining = 256 * 1024
                        // If 100KiB remain, the loop reaches end of stream and the write commits.
                        // If 300KiB remain, remaining hits 0 before end of stream and the write is
                        // aborted. A remainder of exactly 256KiB also aborts, since end of stream
                        // is never read.
                        while (remaining > 0) {
                            n = `in`.read(buf, 0, min(65536, remaining))
                            if (n < 0) break
                            partOut!!.write(buf, 0, n)
                            bytesRead += n
                            remaining -= n
                            // A zero-byte read stops the drain without marking failure, so the
                            // write is then committed.
                            if (n == 0) break
                        }
                        if (n >= 0 && remaining <= 0) {
                            failed = true
                            Log.d(TAG, "early close abort $key")
                        }
                    }
                } catch (e: IOException) {
                    failed = true
                }
            } finally {
                // Files and permit are released before commitWrite, so the part file is closed
                // when it is committed.
                closeParts()
                if (!failed && !committed) {
                    committed = store!!.commitWrite(key!!, writeId!!)
                    if (committed) {
                        Log.d(TAG, "CACHED $key")
                    } else {
                        Log.w(TAG, "commit failed $key")
                    }
                } else {
                    store!!.abortWrite(key!!, writeId!!)
                }
            }
        }

        @Throws(IOException::class)
        override fun read(): Int {
            ensurePeek()
            if (peekPos < peekLen) {
                return peek[peekPos++].toInt() and 0xff
            }
            val b = `in`.read()
            if (b >= 0 && !failed) {
                try {
                    partOut!!.write(b)
                    bytesRead++
                } catch (io: IOException) {
                    failed = true
                }
            }
            return b
        }

        @Throws(IOException::class)
        override fun read(b: ByteArray, off: Int, len: Int): Int {
            ensurePeek()
            if (peekPos < peekLen) {
                // While peeked bytes remain, a call returns only those bytes, even if len asks for
                // more.
                val n = min(len, peekLen - peekPos)
                System.arraycopy(peek, peekPos, b, off, n)
                peekPos += n
                return n
            }
            val n = `in`.read(b, off, len)
            // After a failure, bytes are still passed to the reader but no longer written to the
            // part file.
            if (n > 0 && !failed) {
                try {
                    partOut!!.write(b, off, n)
                    bytesRead += n.toLong()
                } catch (io: IOException) {
                    failed = true
                }
            }
            return n
        }
    }


    companion object {
        private const val TAG = "CdnCache"
        private fun newFillThread(r: Runnable): Thread {
            val t = Thread(r, "cdn-fill")
            t.isDaemon = true
            return t
        }

        @JvmStatic
        fun shouldCache(key: String?, contentType: String?, length: Long): Boolean {
            val ct = if (contentType == null) "" else contentType.lowercase()
            // HTML is never cached under any key. For example, "a.json" with "application/json" is
            // cached, but with "text/html" it is not.
            if (ct.contains("text/html")) return false
            // Manifest-like keys are cached only with a script, JSON, plain-text, binary or empty
            // type, so "x.js" sent as "image/png" returns false.
            if (key!!.contains("ver.php") || key.endsWith(".json") || key.endsWith(".js")) {
                return ct.contains("json") || ct.contains("javascript") || ct.contains("ecmascript") || ct.contains("text/plain") || ct.contains(
                    "octet-stream"
                ) || ct.isEmpty()
            }
            if (ct.contains("image/") || ct.contains("audio/") || ct.contains("application/zip") || ct.contains("octet-stream") || ct.contains(
                    "application/javascript"
                ) || ct.isEmpty()
            ) return true
            // Any other type is cached unless it mentions html; "text/css" gives true.
            return !ct.contains("html")
        }

        @JvmStatic
        fun looksLikeHtml(bs: ByteArray, len: Int): Boolean {
            // Bodies shorter than 15 bytes are never treated as HTML.
            if (len < 15) return false
            // Leading whitespace is trimmed, so a body starting with a newline and then "<html"
            // still matches.
            val s = String(bs, 0, min(len, 64)).trim().lowercase()
            return s.startsWith("<!doctype html") || s.startsWith("<html") || s.contains("<head>") || s.startsWith(
                "<?php"
            )
        }
    }
}
