/*
 * Runs HTTP downloads inside this process on a pool of two threads. enqueue copies a Request into
 * an Item in a static map shared by every instance, and start hands it to a worker whose run
 * streams the body into the destination file. Pause, resume and remove only flip flags under the
 * item's lock, and the worker polls them between reads through shouldStop. The running and worker
 * fields record which worker owns an item, so a resume starts a new worker only once the old one
 * has let go. A finished file gets its MD5 and a broadcast limited to this package.
 */
package net.brabevel.common.providers;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.App;

/**
 * The app's own download manager, used like the platform's (enqueue a Request, read rows through
 * a Query) with extras the app needs: each row keeps the expected checksum (content_md5), the
 * MD5 of the downloaded file (md5), the app's file id (file_id), and downloads can be paused and
 * resumed (resumed with an HTTP Range request). Downloads run in this process; when one ends,
 * android.intent.action.DOWNLOAD_COMPLETE or android.intent.action.DOWNLOAD_FAIL is broadcast to
 * the app with extra_download_id (and extra_download_error_code).
 *
 * Row columns: _id, _data (file:// uri of the local file), status (1 pending, 2 running,
 * 4 paused, 8 successful, 16 failed), reason, bytes_so_far, total_size, content_md5, md5,
 * md5_state, file_id, encrypted, title, description, uri.
 */
public class DownloadManager {

    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;

    /**
     * Reason stored while paused; it has the same value as STATUS_PAUSED but goes in the reason
     * column.
     */
    public static final int PAUSED_UNKNOWN = 4;
    /**
     * Reasons for a failed download; an HTTP error status is stored as the reason unchanged, so a
     * reason below 1000 is an HTTP code.
     */
    public static final int ERROR_UNKNOWN = 1000;
    public static final int ERROR_FILE_ERROR = 1001;
    public static final int ERROR_HTTP_DATA_ERROR = 1004;

    public static final String ACTION_DOWNLOAD_COMPLETE = "android.intent.action.DOWNLOAD_COMPLETE";
    public static final String ACTION_DOWNLOAD_FAIL = "android.intent.action.DOWNLOAD_FAIL";
    public static final String EXTRA_DOWNLOAD_ID = "extra_download_id";
    public static final String EXTRA_DOWNLOAD_ERROR_CODE = "extra_download_error_code";

    private static final String[] COLUMNS = {
            "_id", "_data", "status", "reason", "bytes_so_far", "total_size", "content_md5", "md5",
            "md5_state", "file_id", "encrypted", "title", "description", "uri"
    };

    /**
     * Reads and hashes in 16 KiB chunks; pause and remove are noticed once per read.
     */
    private static final int BUFFER_SIZE = 16 * 1024;
    /**
     * Used for connecting and for each read, in milliseconds.
     */
    private static final int TIMEOUT_MS = 30 * 1000;

    /** All downloads of the process, by id, oldest first; shared by every instance. */
    private static final Map<Long, Item> sItems = new LinkedHashMap<>();
    /**
     * Ids start at 1 and only grow under the sItems lock, so none is reused while the process
     * lives.
     */
    private static long sNextId = 1;
    /**
     * At most two downloads transfer at once; later ones wait in the queue with status pending.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);

    private final ContentResolver resolver;
    private final String packageName;
    private boolean accessAllDownloads = false;

    public DownloadManager(ContentResolver resolver, String packageName) {
        this.resolver = resolver;
        this.packageName = packageName;
    }

    /**
     * Kept for callers that ask to see every download; all downloads of the app are visible.
     */
    public void setAccessAllDownloads(boolean accessAllDownloads) {
        this.accessAllDownloads = accessAllDownloads;
    }

    private static final class Item {
        final long id;
        final Uri uri;
        final File file;
        final String title;
        final String description;
        final String contentMD5;
        final String fileId;
        /**
         * Volatile fields are written by the worker and read by query and the control methods
         * without the item lock.
         */
        volatile int status = STATUS_PENDING;
        volatile int reason = 0;
        volatile long bytesSoFar = 0;
        volatile long totalSize = -1;
        volatile String md5;
        volatile String md5State;
        /**
         * Set by pauseDownload and cleared by resumeDownload; the worker reads it in shouldStop.
         */
        volatile boolean pauseRequested = false;
        volatile boolean removed = false;
        /** Set once a worker has opened the file; a file found there before is not this download's. */
        volatile boolean opened = false;
        /** True while a worker runs this download; guarded by the item itself. */
        boolean running = false;
        /** Marks the worker that currently owns the download. */
        Object worker = null;

        /**
         * Copies the Request's values, so calling its setters after enqueue does not change this
         * download.
         */
        Item(long id, Request request) {
            this.id = id;
            this.uri = request.uri;
            this.file = request.destination;
            this.title = request.title;
            this.description = request.description;
            this.contentMD5 = request.contentMD5;
            this.fileId = request.fileId;
            this.md5 = request.md5;
            this.md5State = request.md5State;
        }
    }

    public static class Request {
        private final Uri uri;
        private File destination;
        private String title;
        private String description;
        private String contentMD5;
        private String md5;
        private String md5State;
        private String fileId;
        private int allowedNetworkTypes = ~0;
        private boolean allowedOverRoaming = true;

        public Request(Uri uri) {
            if (uri == null) throw new NullPointerException("uri");
            String scheme = uri.getScheme();
            // Only lower-case http and https schemes pass; a missing scheme throws too.
            if (scheme == null || !(scheme.equals("http") || scheme.equals("https"))) {
                throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + uri);
            }
            this.uri = uri;
        }

        /**
         * The file goes to subPath inside the public directory dirType (a type such as
         * Environment.DIRECTORY_DOWNLOADS, or a path below external storage).
         */
        public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // A failed mkdirs is only logged here; the worker tries again and fails the download
            // with ERROR_FILE_ERROR if the directory is still missing.
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            if (!dir.exists() && !dir.mkdirs()) {
                Debug.error("DownloadManager: cannot make " + dir);
            }
            destination = new File(dir, subPath);
            return this;
        }

        public Request setTitle(String title) {
            this.title = title;
            return this;
        }

        public Request setDescription(String description) {
            this.description = description;
            return this;
        }

        public Request setAllowedNetworkTypes(int flags) {
            this.allowedNetworkTypes = flags;
            return this;
        }

        public Request setAllowedOverRoaming(boolean allowed) {
            this.allowedOverRoaming = allowed;
            return this;
        }

        /** The checksum the file is expected to have (hex MD5). */
        public Request setContentMD5(String contentMD5) {
            this.contentMD5 = contentMD5;
            return this;
        }

        /** The MD5 recorded for an earlier download of the same file. */
        public Request setMD5(String md5) {
            this.md5 = md5;
            return this;
        }

        public Request setMD5State(String md5State) {
            this.md5State = md5State;
            return this;
        }

        public Request setFileId(String fileId) {
            this.fileId = fileId;
            return this;
        }
    }

    public static class Query {
        private long[] ids = null;

        /**
         * Called with no arguments, ids becomes an empty array, which matches nothing, unlike the
         * null default that matches every id.
         */
        public Query setFilterById(long... ids) {
            this.ids = ids;
            return this;
        }

        boolean matches(long id) {
            if (ids == null) return true;
            for (long i : ids) {
                if (i == id) return true;
            }
            return false;
        }
    }

    /**
     * Starts the download in the background and returns its id.
     */
    public long enqueue(Request request) {
        // Checked before an id is taken, so a request without a destination leaves no row.
        if (request.destination == null) {
            throw new IllegalStateException("No destination set for " + request.uri);
        }
        Item item;
        synchronized (sItems) {
            item = new Item(sNextId++, request);
            sItems.put(item.id, item);
        }
        // The item is already visible to query as pending before its worker is queued.
        start(item);
        return item.id;
    }

    public Cursor query(Query query) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        List<Item> snapshot;
        synchronized (sItems) {
            // Items are copied under the lock and their fields read without it, so one row can
            // combine values written at different moments by a running worker.
            snapshot = new ArrayList<>(sItems.values());
        }
        for (Item item : snapshot) {
            if (query != null && !query.matches(item.id)) continue;
            // Values must follow the order of COLUMNS; encrypted is always 0.
            cursor.addRow(new Object[]{
                    item.id,
                    Uri.fromFile(item.file).toString(),
                    item.status,
                    item.reason,
                    item.bytesSoFar,
                    item.totalSize,
                    item.contentMD5,
                    item.md5,
                    item.md5State,
                    item.fileId,
                    0,
                    item.title,
                    item.description,
                    item.uri.toString()
            });
        }
        return cursor;
    }

    /**
     * Stops the downloads, deletes their files and forgets them. Returns how many were removed.
     */
    public int remove(long... ids) {
        int count = 0;
        for (long id : ids) {
            Item item;
            synchronized (sItems) {
                // Taking the item out of the map first means an id given twice counts once.
                item = sItems.remove(id);
            }
            if (item == null) continue;
            // A worker still on this item stops at its next shouldStop check, and its catch does
            // not mark the download failed.
            item.removed = true;
            if (item.file.exists() && !item.file.delete()) {
                Debug.error("DownloadManager: cannot delete " + item.file);
            }
            count++;
        }
        return count;
    }

    public void pauseDownload(long id) {
        Item item = get(id);
        if (item == null) return;
        synchronized (item) {
            // Only pending or running downloads pause. The status changes at once; the worker
            // stops at its next check.
            if (item.status == STATUS_PENDING || item.status == STATUS_RUNNING) {
                item.pauseRequested = true;
                item.status = STATUS_PAUSED;
                item.reason = PAUSED_UNKNOWN;
            }
        }
    }

    public void resumeDownload(long id) {
        Item item = get(id);
        // The status test runs before the lock; the running test under it decides whether the old
        // worker carries on or a new one starts.
        if (item == null || item.status != STATUS_PAUSED) return;
        synchronized (item) {
            item.pauseRequested = false;
            item.reason = 0;
            // shouldStop clears running under this same lock, so a worker either has already let
            // go or will see pauseRequested false at its next check.
            if (item.running) {
                // The worker has not stopped yet; it simply carries on.
                item.status = STATUS_RUNNING;
                return;
            }
            item.status = STATUS_PENDING;
        }
        // Called outside the lock; if a worker had opened the file, the new one asks for the rest
        // with a Range request from the file's current length.
        start(item);
    }

    /** True when the worker must stop here (paused or removed); it is then marked stopped. */
    private static boolean shouldStop(Item item) {
        // Clearing running and worker in the same locked step as the check lets resumeDownload
        // tell a worker that has stopped from one that will continue.
        synchronized (item) {
            if (item.removed || item.pauseRequested) {
                item.running = false;
                item.worker = null;
                return true;
            }
            return false;
        }
    }

    private static Item get(long id) {
        synchronized (sItems) {
            return sItems.get(id);
        }
    }

    private void start(final Item item) {
        // A fresh token for each start identifies this worker.
        final Object worker = new Object();
        synchronized (item) {
            item.running = true;
            item.worker = worker;
        }
        sExecutor.execute(() -> {
            try {
                run(item);
            } finally {
                synchronized (item) {
                    // Only the owning worker clears the flags; one that stopped through shouldStop
                    // already cleared them, and a newer worker started by resume must keep them.
                    if (item.worker == worker) {
                        item.running = false;
                        item.worker = null;
                    }
                }
            }
        });
    }

    private void run(Item item) {
        // A download paused or removed while it waited in the queue stops here before connecting;
        // shouldStop takes the same lock again, which Java allows.
        synchronized (item) {
            if (shouldStop(item)) return;
            item.status = STATUS_RUNNING;
        }

        HttpURLConnection connection = null;
        try {
            File parent = item.file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                fail(item, ERROR_FILE_ERROR);
                return;
            }

            // Resumes from the file's length only if a worker of this download opened it; a file
            // found there before is rewritten from byte 0.
            long offset = item.opened && item.file.exists() ? item.file.length() : 0;
            connection = (HttpURLConnection) new URL(item.uri.toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }

            // 206 with an offset appends; 200 means the whole body came back, so the file is
            // rewritten from the start; 416 with an offset counts as already complete; any other
            // code fails with that code as the reason.
            int code = connection.getResponseCode();
            boolean append;
            if (code == HttpURLConnection.HTTP_PARTIAL && offset > 0) {
                append = true;
            } else if (code == HttpURLConnection.HTTP_OK) {
                append = false;
                offset = 0;
            } else if (code == 416 && offset > 0) {
                // The file is already complete.
                finish(item);
                return;
            } else {
                fail(item, code);
                return;
            }

            long length = connection.getContentLengthLong();
            // totalSize counts the whole file: offset 1000 and a 206 body of 4000 bytes give 5000,
            // with bytesSoFar starting at 1000; an unknown length gives -1.
            item.totalSize = length >= 0 ? offset + length : -1;
            item.bytesSoFar = offset;

            byte[] buffer = new byte[BUFFER_SIZE];
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(item.file, append)) {
                // From here on, a later run of this item resumes from the file's length.
                item.opened = true;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked before writing, so a buffer read after a pause or remove is dropped.
                    if (shouldStop(item)) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    item.bytesSoFar += n;
                }
            }

            if (shouldStop(item)) return;
            // A body shorter than its Content-Length, e.g. a stream ending at 4500 of 5000, fails
            // with ERROR_HTTP_DATA_ERROR instead of finishing.
            if (item.totalSize >= 0 && item.bytesSoFar < item.totalSize) {
                fail(item, ERROR_HTTP_DATA_ERROR);
                return;
            }
            finish(item);
        } catch (Exception e) {
            Debug.error("DownloadManager: " + item.uri + " " + e);
            // An error that follows a pause or remove, such as the file being deleted, leaves the
            // status those calls set.
            if (!item.removed && !item.pauseRequested) {
                fail(item, ERROR_UNKNOWN);
            }
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void finish(Item item) throws Exception {
        // Hashes the whole file on disk, including bytes from earlier runs; an exception here
        // reaches run's catch, which fails the download.
        item.md5 = md5Hex(item.file);
        item.md5State = "done";
        item.bytesSoFar = item.file.length();
        // With no Content-Length, the final size is the file's length.
        if (item.totalSize < 0) item.totalSize = item.bytesSoFar;
        item.status = STATUS_SUCCESSFUL;
        item.reason = 0;
        broadcast(new Intent(ACTION_DOWNLOAD_COMPLETE).putExtra(EXTRA_DOWNLOAD_ID, item.id));
    }

    private void fail(Item item, int errorCode) {
        item.status = STATUS_FAILED;
        item.reason = errorCode;
        broadcast(new Intent(ACTION_DOWNLOAD_FAIL)
                .putExtra(EXTRA_DOWNLOAD_ID, item.id)
                .putExtra(EXTRA_DOWNLOAD_ERROR_CODE, errorCode));
    }

    private void broadcast(Intent intent) {
        // Limits delivery to receivers in packageName.
        intent.setPackage(packageName);
        try {
            App.context().sendBroadcast(intent);
        } catch (Exception e) {
            Debug.error("DownloadManager: " + e);
        }
    }

    private static String md5Hex(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[BUFFER_SIZE];
        try (InputStream in = new FileInputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Two lower-case hex digits per byte give a 32-character string.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
