/*
 * Stores cached files on disk under root/files, keyed by slash-separated relative paths, with each
 * write staged as a .part file in root/tmp and then moved into place by commitWrite. Small text
 * metadata goes in root/meta, and manifest.json there is rewritten after commits and purges.
 * bytesUsed keeps a running total of cached bytes, adjusted on every commit and delete, and set
 * once from a background scan that starts in the constructor. canPersist checks an incoming size
 * against a cache cap and a minimum free-space floor; when either is exceeded it queues a purge
 * that deletes the least recently modified files first, and open refreshes a file's modification
 * time on each read. The scan and the purges run on one shared IO thread.
 */
package com.game.idlemurpg.cdn;

import android.content.Context;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/** Disk cache under getExternalFilesDir("cdn"), or filesDir/cdn if that is unavailable. */
public final class CdnCacheStore {
    private static final String TAG = "CdnCache";
    /**
     * readMeta deletes and ignores any metadata file larger than this 4 MiB limit.
     */
    private static final long META_MAX_BYTES = 4 * 1024 * 1024;

    private final File root;
    private final File filesDir;
    private final File metaDir;

    /**
     * Static and single-threaded, so scans and purges from every store instance run one after
     * another.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "cdn-cache-io");
        t.setDaemon(true);
        return t;
    });

    /**
     * When the startup scan finishes, it overwrites whatever commits or deletes have added to or
     * subtracted from this value in the meantime.
     */
    private final AtomicLong bytesUsed = new AtomicLong(0L);
    /**
     * Until the first scan completes, canPersist skips the size-cap check because bytesUsed is not
     * yet known.
     */
    private final AtomicBoolean sizeReady = new AtomicBoolean(false);

    /**
     * Defaults are 128 MiB of free space and a 1536 MiB cap; the setters enforce floors of 64 MiB
     * and 256 MiB.
     */
    private long minFreeBytes = 128L * 1024 * 1024;
    private long maxCacheBytes = 1536L * 1024 * 1024;
    /**
     * Set while a scheduled purge is queued or running, so further requests are dropped rather
     * than stacked.
     */
    private final AtomicBoolean purgeRunning = new AtomicBoolean(false);
    private final File tmpDir;

    public CdnCacheStore(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable, and the internal
        // files directory is used instead.
        File extDir = context.getExternalFilesDir("cdn");
        this.root = extDir != null ? extDir : new File(context.getFilesDir(), "cdn");
        this.filesDir = new File(root, "files");
        this.metaDir = new File(root, "meta");
        this.tmpDir = new File(root, "tmp");
        filesDir.mkdirs();
        metaDir.mkdirs();
        tmpDir.mkdirs();
        scheduleRecalcBytesUsed();
    }

    public File getRoot() {
        return root;
    }

    public File getMetaDir() {
        return metaDir;
    }

    public File getPartFile(String key) {
        return partFileForKey(key);
    }

    public boolean has(String key) {
        File f = fileForKey(key);
        // A zero-length file counts as absent.
        return f.isFile() && f.length() > 0;
    }

    public long sizeOf(String key) {
        File f = fileForKey(key);
        return f.isFile() ? f.length() : 0L;
    }

    public File fileForKey(String key) {
        // Keys are expected in normalizeKey form; each '/' becomes a path separator, so keys map
        // to nested directories.
        return new File(filesDir, key.replace('/', File.separatorChar));
    }

    public File partFileForKey(String key) {
        return partFileForKey(key, null);
    }

    public File partFileForKey(String key, String writeId) {
        // Slashes are flattened so every part file sits directly in tmpDir, for example
        // "img/a.png" with writeId "abc" becomes "img_a.png.abc.part".
        String safe = key.replace('/', '_').replace('\\', '_');
        // Names over 180 characters are shortened to the key's hash in hex, an underscore and the
        // last 80 characters.
        if (safe.length() > 180) {
            safe = Integer.toHexString(key.hashCode()) + "_" + safe.substring(safe.length() - 80);
        }
        // A writeId gives each writer of the same key its own part file.
        String suffix = (writeId != null && !writeId.isEmpty()) ? ("." + writeId) : "";
        return new File(tmpDir, safe + suffix + ".part");
    }

    public OutputStream beginWrite(String key) throws FileNotFoundException {
        return beginWrite(key, null);
    }

    public OutputStream beginWrite(String key, String writeId) throws FileNotFoundException {
        File part = partFileForKey(key, writeId);
        File parent = part.getParentFile();
        if (parent != null) parent.mkdirs();
        // Removes any leftover part file so the new stream starts from an empty file; the caller
        // owns the stream and must close it before commitWrite or abortWrite.
        if (part.exists()) part.delete();
        return new FileOutputStream(part);
    }

    public boolean commitWrite(String key) {
        return commitWrite(key, null);
    }

    /**
     * Moves partFileForKey(key, writeId) to fileForKey(key), falling back to a copy.
     * If a previous committed file exists, it is replaced. Returns false on IO failure.
     */
    public boolean commitWrite(String key, String writeId) {
        File part = partFileForKey(key, writeId);
        File target = fileForKey(key);
        // An empty or missing part file counts as a failed write.
        if (!part.isFile() || part.length() <= 0) {
            part.delete();
            return false;
        }
        File parent = target.getParentFile();
        if (parent != null) parent.mkdirs();
        // The old file's size is subtracted from the total before the new one replaces it, so the
        // total never counts both.
        if (target.exists()) {
            long old = target.length();
            target.delete();
            bytesUsed.addAndGet(-old);
        }
        // renameTo can fail, for example across filesystems, so the data is copied and the part
        // file then deleted.
        boolean renamed = part.renameTo(target);
        if (!renamed) {
            try {
                copyFile(part, target);
                part.delete();
                renamed = target.isFile();
            } catch (IOException e) {
                Log.w(TAG, "commit copy failed " + key, e);
                part.delete();
                return false;
            }
        }
        // Only a successful commit adds the new length to the total and rewrites the manifest.
        if (renamed) {
            bytesUsed.addAndGet(target.length());
            touchManifest();
        }
        return renamed;
    }

    public void abortWrite(String key) {
        abortWrite(key, null);
    }

    public void abortWrite(String key, String writeId) {
        File part = partFileForKey(key, writeId);
        if (part.exists()) part.delete();
    }

    public static String newWriteId() {
        // Produces 12 hex characters from a random UUID with its dashes removed.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    public InputStream open(String key) throws IOException {
        File f = fileForKey(key);
        if (!f.isFile()) throw new IOException("missing " + key);
        // Touching the modification time marks the file as recently used, so purgeOldest deletes
        // it later than files that have not been read.
        f.setLastModified(System.currentTimeMillis());
        return new FileInputStream(f);
    }

    public void writeMeta(String name, String content) throws IOException {
        File f = new File(metaDir, name);
        // Content goes to name.part first and is then renamed over the target, with a copy as the
        // fallback.
        File tmp = new File(metaDir, name + ".part");
        try (FileOutputStream fos = new FileOutputStream(tmp)) {
            fos.write(content.getBytes(StandardCharsets.UTF_8));
            fos.flush();
        }
        if (f.exists()) f.delete();
        if (!tmp.renameTo(f)) {
            copyFile(tmp, f);
            tmp.delete();
        }
    }

    public String readMeta(String name) {
        File f = new File(metaDir, name);
        if (!f.isFile()) return null;
        if (f.length() > META_MAX_BYTES) {
            Log.w(TAG, "meta too large, discarding " + name + " size=" + f.length());
            f.delete();
            return null;
        }
        try (FileInputStream fis = new FileInputStream(f)) {
            // n never exceeds the checked limit; the loop handles short reads and stops early at
            // end of file, and only the bytes actually read are decoded.
            int n = (int) Math.min(f.length(), META_MAX_BYTES);
            byte[] buf = new byte[n];
            int off = 0;
            while (off < n) {
                int r = fis.read(buf, off, n - off);
                if (r < 0) break;
                off += r;
            }
            return new String(buf, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public long getBytesUsed() {
        return bytesUsed.get();
    }

    public boolean isSizeReady() {
        return sizeReady.get();
    }

    public long getMaxCacheBytes() {
        return maxCacheBytes;
    }

    public long getFreeBytes() {
        try {
            StatFs fs = new StatFs(root.getAbsolutePath());
            long avail = fs.getAvailableBlocksLong();
            long block = fs.getBlockSizeLong();
            // Available blocks times block size; if StatFs fails, Long.MAX_VALUE is returned,
            // which keeps canPersist's low-storage check from triggering.
            return avail * block;
        } catch (Throwable ignored) {
            return Long.MAX_VALUE;
        }
    }

    public void setMaxCacheBytes(long bytes) {
        this.maxCacheBytes = Math.max(256L * 1024 * 1024, bytes);
    }

    public void setMinFreeBytes(long bytes) {
        this.minFreeBytes = Math.max(64L * 1024 * 1024, bytes);
    }

    public void scheduleRecalcBytesUsed() {
        IO.execute(() -> {
            try {
                // Scans the whole files tree on the IO thread; if the scan throws, sizeReady keeps
                // its previous value.
                long total = computeDirSize(filesDir);
                bytesUsed.set(total);
                sizeReady.set(true);
                Log.i(TAG, "cache bytesUsed ready=" + total);
            } catch (Throwable t) {
                Log.w(TAG, "computeDirSize", t);
            }
        });
    }

    /** Schedules one background purge; ignored while another purge is running. */
    public void schedulePurgeOldest(long overage) {
        if (overage <= 0) return;
        // compareAndSet lets only one caller win, and the finally block clears the flag even if
        // the purge throws.
        if (!purgeRunning.compareAndSet(false, true)) return;
        IO.execute(() -> {
            try {
                purgeOldest(overage);
            } finally {
                purgeRunning.set(false);
            }
        });
    }

    /** True if incomingBytes may be persisted; schedules a purge when over the limits. */
    public boolean canPersist(long incomingBytes) {
        long used = bytesUsed.get();
        long free = getFreeBytes();
        // Example with the defaults: used 1530 MiB plus incoming 10 MiB is 1540 MiB, which is over
        // the 1536 MiB cap.
        boolean overCap = sizeReady.get() && (used + incomingBytes) > maxCacheBytes;
        boolean overLowStorage = (free - incomingBytes) < minFreeBytes;
        if (overCap || overLowStorage) {
            // The purge target is the overage plus 32 MiB of headroom, or the free-space shortfall
            // plus 64 MiB; the cap formula wins when both limits are exceeded. In the example
            // above, 4 MiB plus 32 MiB means 36 MiB is purged.
            long need = overCap ? (used + incomingBytes - maxCacheBytes + 32L * 1024 * 1024)
                : (minFreeBytes + incomingBytes - free + 64L * 1024 * 1024);
            schedulePurgeOldest(need);
            // The write is refused only beyond 5% over the cap, which is 1612.8 MiB by default, so
            // the 1540 MiB example is still allowed while the purge runs.
            if (overCap && (used + incomingBytes) > maxCacheBytes * 1.05) return false;
            // With the default floor, writes are refused only once free space falls below 64 MiB.
            if (overLowStorage && free < minFreeBytes / 2) return false;
        }
        return true;
    }

    public void purgeOldest(long targetFree) {
        if (targetFree <= 0) return;
        List<File> files = new ArrayList<>();
        collectFiles(filesDir, files);
        // Oldest modification time first, so the least recently read or written files are deleted
        // before others.
        files.sort(Comparator.comparingLong(File::lastModified));
        long freed = 0L;
        for (File f : files) {
            // Deletion stops once enough bytes are freed, and only successful deletes count;
            // emptied directories remain.
            if (freed >= targetFree) break;
            long len = f.length();
            if (f.delete()) {
                freed += len;
                bytesUsed.addAndGet(-len);
            }
        }
        Log.i(TAG, "purged ~" + freed + " bytes");
        touchManifest();
    }

    public void purgeAll() {
        // Also clears tmpDir, which removes any in-flight part files; metaDir is kept.
        deleteRecursive(filesDir);
        filesDir.mkdirs();
        deleteRecursive(tmpDir);
        tmpDir.mkdirs();
        bytesUsed.set(0L);
        // The size is known to be zero here, so it counts as ready without a scan.
        sizeReady.set(true);
        touchManifest();
    }

    private void touchManifest() {
        // Failures are swallowed so a failed manifest write never fails the commit or purge that
        // triggered it.
        try {
            JSONObject m = new JSONObject();
            m.put("bytesUsed", bytesUsed.get());
            m.put("freeBytes", getFreeBytes());
            m.put("updatedAt", System.currentTimeMillis());
            writeMeta("manifest.json", m.toString());
        } catch (Throwable ignored) {
        }
    }

    public static String normalizeKey(String path) {
        if (path == null) return "";
        // Strips the query and fragment and any leading slashes, so "/img/a.png?v=3#x" becomes
        // "img/a.png".
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        int h = path.indexOf('#');
        if (h >= 0) path = path.substring(0, h);
        while (path.startsWith("/")) path = path.substring(1);
        // Any ".." or backslash rejects the whole path with an empty string, which keeps keys
        // inside filesDir.
        if (path.contains("..") || path.contains("\\")) return "";
        return path;
    }

    public static String guessMime(String key) {
        String lower = key.toLowerCase(Locale.US);
        if (lower.endsWith(".js")) return "application/javascript";
        // Matching is case-insensitive on the suffix, except that "ver.php" anywhere in the key
        // counts as JSON; anything unmatched is application/octet-stream.
        if (lower.endsWith(".json") || lower.contains("ver.php")) return "application/json";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".webp")) return "image/webp";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".mp3")) return "audio/mpeg";
        if (lower.endsWith(".ogg")) return "audio/ogg";
        if (lower.endsWith(".wav")) return "audio/wav";
        if (lower.endsWith(".zip")) return "application/zip";
        if (lower.endsWith(".fnt")) return "text/plain";
        if (lower.endsWith(".txt")) return "text/plain";
        return "application/octet-stream";
    }

    public boolean deleteKey(String key) {
        File f = fileForKey(key);
        if (!f.isFile()) return false;
        long len = f.length();
        boolean ok = f.delete();
        // The total is reduced only when the delete actually succeeded.
        if (ok) bytesUsed.addAndGet(-len);
        return ok;
    }

    /**
     * Each subdirectory of files/ver is a variant folder, and relPath is deleted from each one;
     * the return value counts the files removed.
     */
    public int deleteVerVariants(String relPath, Integer exceptId) {
        File base = new File(filesDir, "ver");
        if (!base.isDirectory()) return 0;
        int removed = 0;
        File[] children = base.listFiles();
        if (children == null) return 0;
        for (File child : children) {
            if (!child.isDirectory()) continue;
            String name = child.getName();
            // The skipped folder is the one named for the low byte of exceptId in decimal, so 3
            // skips "ver/3" and 258 skips "ver/2".
            if (exceptId != null && name.equals(String.valueOf(exceptId & 0xff))) continue;
            File f = new File(child, relPath.replace('/', File.separatorChar));
            if (f.isFile()) {
                long len = f.length();
                if (f.delete()) {
                    bytesUsed.addAndGet(-len);
                    removed++;
                }
            }
        }
        return removed;
    }

    private static long computeDirSize(File dir) {
        long total = 0;
        List<File> all = new ArrayList<>();
        collectFiles(dir, all);
        for (File f : all) total += f.length();
        return total;
    }

    private static void collectFiles(File dir, List<File> out) {
        File[] kids = dir.listFiles();
        // listFiles returns null for unreadable or non-directory entries, and those are skipped.
        if (kids == null) return;
        for (File k : kids) {
            if (k.isDirectory()) collectFiles(k, out);
            else if (k.isFile()) out.add(k);
        }
    }

    private static void copyFile(File src, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null) parent.mkdirs();
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dest)) {
            // Copies in 64 KiB chunks.
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
            }
            out.flush();
        }
    }

    private static void deleteRecursive(File f) {
        if (f == null || !f.exists()) return;
        if (f.isDirectory()) {
            File[] kids = f.listFiles();
            if (kids != null) {
                // Children are deleted first so each directory is empty before its own delete.
                for (File k : kids) deleteRecursive(k);
            }
        }
        f.delete();
    }
}
