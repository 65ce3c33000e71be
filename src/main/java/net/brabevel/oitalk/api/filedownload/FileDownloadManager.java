/*
 * Tracks file downloads handed to the Android DownloadManager and passes their progress on to
 * registered listeners. download() picks a unique destination inside a folder, enqueues the
 * request, records it in the app database, caches a Status and a DownloadingItem keyed by download
 * id, and then starts a main-thread poller. The poller queries DownloadManager for every cached
 * Status that is pending, running or paused and refreshes it through doUpdateStatusFields, which
 * fires start, pause, resume and progress events; it reposts itself while any DownloadingItem
 * remains. A broadcast receiver registered in the constructor handles completion and failure by
 * refreshing the Status, updating the database and notifying listeners. init() must run after the
 * singleton is created to rebuild the caches from DownloadManager's existing rows.
 */
package net.brabevel.oitalk.api.filedownload;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import net.brabevel.common.Debug;
import net.brabevel.common.MediaScanner;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.database.DBManager;

/**
 * File 다운로드 매니저
 */


public class FileDownloadManager {
    //다운로드 에러 코드
    public static final String EXTRA_DOWNLOAD_ERROR_CODE = "extra_download_error_code";
    //다운로드 실패
    public static final String ACTION_DOWNLOAD_FAIL = "android.intent.action.DOWNLOAD_FAIL";

    //모니터 interval - ms
    private final static int STATUS_UPDATE_INTERVAL = 100;

    //다운로드 메니저
    private DownloadManager downloadManager = null;
    /**
     * Copy-on-write, so a listener that registers or unregisters from inside a callback does not
     * disturb the loops that iterate this list; the register methods keep duplicates out.
     */
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    //다운로드 상태 저장
    private final Map<Long,Status> mapStatus           /*Status.id , Status*/ = new HashMap<>();
    //다운로드 리스트 저장
    private final Map<Long,DownloadingItem> mapDownloading /*Status.id , DownloadingItem*/ = new HashMap<>();
    /**
     * Bound to the main looper, so the status poller and everything it calls, including the
     * database lookups in doUpdateStatusFields, run on the main thread.
     */
    private final Handler hnd = new Handler(Looper.getMainLooper());
    //모니터링 시간 설정.
    private int statusUpdateInterval = 0;

    /**
     * Holder idiom: the instance, and with it the receiver registration done in the constructor,
     * is created on the first instance() call, and class initialization makes that creation happen
     * only once.
     */
    private static class SingleTonHolder {
        private static final FileDownloadManager instance = new FileDownloadManager();
    }

    /**
     * Every static helper goes through this instance. App.context() must already be usable when
     * this is first called, because the constructor reads the download service and registers the
     * receiver from it.
     */
    public static FileDownloadManager instance() {
        return SingleTonHolder.instance;
    }

    //polls download status every status_update_interval
    private final Runnable runStatusUpdater = () -> {
        // Poll step: only downloads whose cached Status is pending, running or paused are queried,
        // so finished or failed ones drop out without being removed from mapStatus. When none are
        // active the chain stops here without reposting.
        long[] ids = doGetDownloadingIds();
        if (ids.length < 1) {
            return;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(ids);
        Cursor c = downloadManager.query(query);

        try{
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                Status status = doGetStatus(id);
                if (status == null) {
                    // A row returned by DownloadManager that is missing from the cache gets a new
                    // Status, so later lookups by id find it.
                    status = new Status(id);
                    mapStatus.put(id, status);
                }

                doUpdateStatusFields(c, status);
            }
        } finally{
            if (null != c && !c.isClosed()){
                c.close();
            }
        }

        // Reposts only while mapDownloading holds something. The early return above still ends the
        // chain once no cached Status is active, even if items remain in this map.
        if(mapDownloading.size() > 0) {
            hnd.postDelayed(FileDownloadManager.instance().runStatusUpdater, getStatusUpdateInterval());
        }
    };

    /**
     * Creating the instance fetches the system DownloadManager and starts listening for
     * completion, click and failure broadcasts; the caches stay empty until init() runs.
     */
    public FileDownloadManager() {
        downloadManager = (DownloadManager) App.context().getSystemService(Context.DOWNLOAD_SERVICE);
        App.context().registerReceiver(receiver, getIntentFilter());
    }

    //file_id로 다운로드 상태 조회
    private Status doGetDownloadStatus(String file_id){
        // Scans every download DownloadManager knows and maps each id back to a file_id through
        // the database. It returns the cached Status of the first case-insensitive match, or null
        // when no row matches or the matching id has no cached Status yet.
        DownloadManager.Query query = new DownloadManager.Query();
        Cursor c = downloadManager.query(query);
        try {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));

                String tempFileId = DBManager.getInstance().getDownloadFileId(id);
                if ((tempFileId == null) || (!tempFileId.equalsIgnoreCase(file_id))){
                    continue;
                }
                return mapStatus.get(id);
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return null;
    }

    //다운로드 중인 리스트 @param { long id[] }
    private long[] doGetDownloadingIds() {
        // Collects the ids of cached downloads that are pending, running or paused, for use as the
        // poller's query filter; an empty array means nothing is active.
        List<Long> list = new CopyOnWriteArrayList<>();

        Iterator<Map.Entry<Long, Status>> iterator = mapStatus.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, Status> entry = iterator.next();
            Status status = entry.getValue();
            if (status.isDownloading(true)) {
                list.add(status.id);
            }
        }

        long[] downloadingIds = new long[list.size()];

        for (int i = 0 ; i < list.size() ; ++i) {
            downloadingIds[i] = list.get(i);
        }

        return downloadingIds;
    }

    //다운로드 상태값을 가져옴. @param { long id , Status status }
    private Status doGetStatus(long id) {
        // Cache-only lookup: -1, which download() returns on rejection and the receiver uses for a
        // missing id, yields null, as does any id not yet in mapStatus.
        if (id == -1) {
            return null;
        }

        Status result = null;
        if (mapStatus.containsKey(id)) {
            result = mapStatus.get(id);
        }

        return result;
    }

    //DownloadMnager에 등록된 status 가져옴
    private Status doQueryStatus(long downloadId) {
        // Unlike doGetStatus, this asks DownloadManager for the row, creates and caches a Status
        // if needed and refreshes it, so listener events may fire as a side effect. It returns
        // null when the id is -1 or DownloadManager has no such row.
        if (downloadId == -1) {
            return null;
        }

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        Cursor c = downloadManager.query(query);

        try {
            if (c.moveToFirst()) {
                Status status = doGetStatus(downloadId);
                if (status == null) {
                    status = new Status(downloadId);
                    mapStatus.put(downloadId, status);
                }

                doUpdateStatusFields(c, status);

                return status;
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return null;
    }

    //다운로드 항목 및 파일 삭제
    private void doRemove(String file_id) {
        // Removes a download identified by file_id: the path stored in the database for that file
        // is compared with the local path of each DownloadManager row to find its download id.
        try {
            String filePath = DBManager.getInstance().getDownloadPath(file_id);
            long download_id = -1;
            DownloadManager.Query query = new DownloadManager.Query();
            Cursor c = downloadManager.query(query);
            try {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    download_id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                    String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    String value = uriStrToFilePath(localUri);
                    if (filePath != null && filePath.equals(value)) {
                        break;
                    }

                    // Reset on every row that does not match, so after the loop download_id is -1
                    // unless the break found a match.
                    download_id = -1;
                }
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }

            // The database row is deleted even when no DownloadManager row matched, so a record
            // whose download is already gone is still cleared.
            DBManager.getInstance().deleteDownloadFile(file_id);
            if (download_id > -1) {
                downloadManager.remove(download_id);
                mapStatus.remove(download_id);
                mapDownloading.remove(download_id);
            }

            // The file at the stored path is deleted whether or not a download row was found;
            // directories are left alone.
            if (filePath != null) {
                File f = new File(filePath);
                if (f.exists() && !f.isDirectory()) {
                    f.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //다운로드 상태값 갱신
    private void doUpdateStatusFields(Cursor c, Status status) {
        // Copies the current cursor row into status, then notifies listeners of what changed. The
        // previous status code and byte count are captured first because the events below are
        // chosen by comparing against them.
        long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        int prevStatusCode = status.status;
        long prevBytes = status.downBytes;
        String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        String filePath = uriStrToFilePath(localUri);

        // The name is the last segment of the local path, or null while DownloadManager has not
        // yet assigned a local URI.
        status.filename = uriStrToFileName(filePath);

        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
        status.status = c.getInt(columnIndex);

        columnIndex = c.getColumnIndex(DownloadManager.COLUMN_REASON);
        status.reason = c.getInt(columnIndex);

        columnIndex = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
        status.downBytes = c.getLong(columnIndex);

        Debug.trace("**** downBytes = " + status.downBytes + ", " + status.filename + ", " + filePath + ", " + FileUtil.getFileSize(filePath));

        columnIndex = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
        status.totalBytes = c.getLong(columnIndex);

        // file_id is looked up in the database only while it is empty, so it is resolved once per
        // Status.
        if (Utils.isEmpty(status.file_id)) {
            status.file_id = DBManager.getInstance().getDownloadFileId(id);
        }

        // The estimate is measured from startTime, which is set the first time a running download
        // reports bytes; on that first pass the elapsed time is zero, so the estimate is 0.
        if (status.status == DownloadManager.STATUS_RUNNING) {
            if (status.totalBytes > 0 && status.downBytes > 0) {

                if (status.startTime == 0) {
                    status.startTime = System.currentTimeMillis();
                }

                // Only bytes since the last pause are used, so the rate ignores progress made
                // before it. Example: pausedDownBytes 400, downBytes 500, totalBytes 1000 and 1000
                // ms elapsed give processed 100, left 500, and 500 * 1000 / 100 / 1000 = 5
                // seconds.
                long processed = status.downBytes - status.pausedDownBytes;
                double left = status.totalBytes - status.pausedDownBytes - processed;
                double processTime = System.currentTimeMillis() - status.startTime;

                status.estimatedTime = (int) (((left * processTime) / processed) / 1000);
            }
        } else if (status.status == DownloadManager.STATUS_PAUSED) {
            // Storing the byte count at the pause and clearing startTime makes the next running
            // pass restart the rate measurement from this point.
            status.pausedDownBytes = status.downBytes;
            status.startTime = 0;
            status.estimatedTime = 0;
        }

        // Any active download not yet tracked, such as one found by loadItems, gets a placeholder
        // DownloadingItem with no _File; completion and failure handling send no listener event
        // for such placeholders.
        if ((status.isDownloading(true))) {
            DownloadingItem downloadingItem  = mapDownloading.get(id);
            if (downloadingItem == null) {
                _File item = null;
                downloadingItem = new DownloadingItem( item, null, status);
                mapDownloading.put(id, downloadingItem);
            }
            // Points the item at this same Status object, so enumDownloadingStatus sees the
            // instance the cache holds.
            downloadingItem.status = status;
        }

        Debug.trace("***** onProgress = " + status.downBytes + ", " + prevBytes);
        // Listeners hear only about changes: a repeat poll with the same code and byte count fires
        // nothing.
        if ((status.status != prevStatusCode)
                || (status.downBytes != prevBytes)) {

            for (EventListener listener : listeners) {
                if (listener == null) {
                    continue;
                }
                // Transitions map to events: running after paused is a resume, running after
                // anything else is a start, and paused is a pause. Pending and failed raise no
                // event here; a failure is reported through the receiver.
                if (status.status != prevStatusCode) {
                    switch (status.status) {
                        case DownloadManager.STATUS_RUNNING:
                            if (prevStatusCode == DownloadManager.STATUS_PAUSED) {
                                listener.onResume(id);
                            } else {
                                listener.onStart(id);
                            }
                            break;
                        case DownloadManager.STATUS_PAUSED:
                            listener.onPause(id);
                            break;
                        case DownloadManager.STATUS_PENDING:
                            break;
                        case DownloadManager.STATUS_FAILED:
                            break;
                    }
                }
                if (status.downBytes != prevBytes) {
                    // The fourth argument is the estimated number of seconds remaining, computed
                    // above.
                    listener.onProgress(id, status.downBytes, status.totalBytes, status.estimatedTime);
                }
            }
        }
    }

    /**
     * Used by download() when it is given an empty path.
     */
    private String getDefaultDirectory() {
        return Consts.getDownloadDir();
    }

    /**
     * Static helper that returns the bytes downloaded so far for the tracked download whose
     * file_id matches exactly, paused ones included. It returns 0 when nothing matches or nothing
     * is tracked.
     */
    public static long getDownBytes(String file_id) {
        List<Status> list = FileDownloadManager.instance().enumDownloadingStatus(true);
        if (list == null || list.isEmpty()) {
            return 0;
        }

        for (Status s : list) {
            if (s == null) {
                continue;
            }
            if (Utils.isEmpty(s.file_id) || (!s.file_id.equals(file_id))) {
                continue;
            }
            return s.downBytes;
        }

        return 0;
    }

    /**
     * Negative keys, including the -1 used for unknown downloads, return null without touching the
     * map.
     */
    private DownloadingItem getDownloadingItem(long key) {
        if (key <= -1) {
            return null;
        }
        return mapDownloading.get(key);
    }

    /**
     * The custom failure action is received alongside the two system actions. onReceive handles
     * all three the same way, acting on the status it queries for the download rather than on the
     * action.
     */
    private IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        intentFilter.addAction(ACTION_DOWNLOAD_FAIL);
        return intentFilter;
    }

    /**
     * Returns an empty string, not null, when the cursor is null or has no row for this id.
     */
    private String getLocalFilePath(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor == null) {
            return "";
        }

        try {
            if (!cursor.moveToFirst()) {
                return "";
            } else {
                String path = uriStrToFilePath(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                Debug.trace("**** getLocalFilePath = " + path);
                return path;
            }
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Picks a file name inside path that no existing file uses. The base name is cut to a byte
     * budget of 251 minus the bytes of its suffix, then numbered from (1) upward until a free name
     * is found. Example: with report.pdf present and report(1).pdf absent, the result is
     * report(1).pdf. A name without a dot is returned unchanged without a clash check, and an
     * exception falls back to the bare name.
     */
    private String getOutputFileName(@NonNull File path, String fileNname) {
        if (Utils.isEmpty(fileNname)) {
            return "";
        }

        // Only the last path segment is kept, so directory parts in the supplied name never reach
        // the output.
        fileNname = new File(fileNname).getName();

        try {
            int pos = fileNname.lastIndexOf(".");
            if (pos < 0) {
                return fileNname;
            }

            String fileOnly = fileNname.substring(0, pos);
            String extension = fileNname.substring(pos + 1);
            int i = 0;

            StringBuilder builder = new StringBuilder();
            do {
                if (i == 0) {
                    String tail = "." + extension;
                    // The first pass tries the name with no number. The tail's bytes are
                    // subtracted so the whole name fits the same budget; for example, .pdf costs 4
                    // bytes and leaves 247 for the base.
                    builder.append(subString(fileOnly, 251 - tail.getBytes().length, "utf-8"));
                    builder.append(".");
                } else {
                    // Later passes rebuild the name from scratch with the counter placed before
                    // the extension.
                    builder.setLength(0);
                    String tail = "(" + i + ")." + extension;
                    final int end = 251 - tail.getBytes().length;
                    builder.append(subString(fileOnly, end, "utf-8"));
                    builder.append("(");
                    builder.append(i);
                    builder.append(")");
                    builder.append(".");
                }
                builder.append(extension);

                Uri uri = Uri.withAppendedPath(Uri.fromFile(path), builder.toString());

                File f = new File(Objects.requireNonNull(uri.getPath()));

                if (!f.exists()) {
                    break;
                }
                ++i;
            } while (true);
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileNname;
    }


    /**
     * Static access to the cached Status only; it never queries DownloadManager.
     */
    public static Status getStatus(long id) {
        return FileDownloadManager.instance().doGetStatus(id);
    }

    /**
     * A stored interval of 0 means no listener set one, which gives the 100 ms default.
     */
    private int getStatusUpdateInterval() {
        return statusUpdateInterval == 0 ? STATUS_UPDATE_INTERVAL : statusUpdateInterval;
    }

    /**
     * Both paths are canonicalized, so links and dot segments are resolved before the comparison.
     * Appending the separator keeps a sibling such as /dl2/a from counting as inside /dl. An
     * IOException counts as outside, which makes download() return -1.
     */
    private boolean isInsideFolder(@NonNull File folder, @NonNull File f) {
        try {
            String base = folder.getCanonicalPath();
            String target = f.getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rebuilds both caches from every row DownloadManager holds. Active rows also get placeholder
     * DownloadingItems through doUpdateStatusFields, and because each row is compared against a
     * fresh Status, listeners may receive start, pause or progress events while loading.
     */
    private void loadItems() {
        mapStatus.clear();
        mapDownloading.clear();

        DownloadManager.Query query = new DownloadManager.Query();
        Cursor c = downloadManager.query(query);
        if (c == null) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            return;
        }

        try {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                Status status = new Status(id);

                doUpdateStatusFields(c, status);

                mapStatus.put(id, status);
            }
        } finally {
            if (!c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * Finishes a successful download that this manager tracks. A placeholder with no _File is
     * simply dropped. Otherwise the _File gets its final name and local modification time, the
     * database row is marked complete, and media files go to the media scanner only when that
     * database update reports success.
     */
    private void onDownloadComplete(Status status) {
        if (status == null) {
            return;
        }

        DownloadingItem downloadingItem = getDownloadingItem(status.id);
        if (downloadingItem == null) {
            return;
        }

        _File item = downloadingItem.item;
        if (item == null) {
            removeDownloadingItem(status.id);
            return;
        }

        long localLastModified = FileUtil.getLastModified(getLocalFilePath(status.id));
        item.setRename(status.filename);

        item.local_lastmodified = localLastModified;

        boolean bVerified    = status.verified();
        boolean upBool       = DBManager.getInstance().updateDownloadFileComplete(status.file_id, status.filename, bVerified, localLastModified);
        // The scan path joins the item's folder with the rename just applied.
        String scaningFileName = item.path + "/" + item.rename;

        if (upBool && (FileUtil.isImageFile(item.rename) || FileUtil.isVideoFile(item.rename)
                || FileUtil.isAudioFile(item.rename))) {
            try {
                MediaScanner.instance(App.context()).scanning(scaningFileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The Status stays in mapStatus with a successful code, so the poller stops querying it
        // while lookups by id still work.
        mapDownloading.remove(status.id); //다운로드 성공하여 다운로드 항목 제거

        for (EventListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onComplete(status.id, bVerified, item);
        }
    }

    /**
     * Failures are reported only for downloads started through download(), which carry a _File.
     * The entry stays in mapDownloading and the Status stays in mapStatus.
     */
    private void onFail(Status status, int reason) {
        if (status == null) {
            return;
        }

        DownloadingItem downloadingItem = mapDownloading.get(status.id);

        _File item = null;
        item = downloadingItem != null ? downloadingItem.item : null;
        if (item == null) {
            return;
        }

        for (EventListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onFail(status.id, reason, item);
        }
    }


    /**
     * Removes by download id: the database path is read before its row is deleted, then the
     * download, both cache entries and the local file are removed. An exception is printed and
     * swallowed, so the steps after it do not run.
     */
    private void remove(long key) {
        try {
            String path = DBManager.getInstance().getDownloadPath(key);
            DBManager.getInstance().deleteDownloadFile(key);
            Debug.trace("*** FileDownloadManager remove path = " + path);

            downloadManager.remove(key);
            mapStatus.remove(key);
            mapDownloading.remove(key);

            if (Utils.isEmpty(path)) {
                return;
            }
            File f = new File(path);
            if (f.exists() && !f.isDirectory()) {
                f.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes from DownloadManager every row the query returns; the caches and database rows are
     * left as they are.
     */
    private void removeAll() {
        DownloadManager.Query query = new DownloadManager.Query();
        Cursor c = downloadManager.query(query);
        List<Long> list = new ArrayList<>();
        if (c == null) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            return;
        }

        try {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                downloadManager.remove(id);
            }
        } finally {
            if (!c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * Drops only the tracking item; the Status stays cached.
     */
    private void removeDownloadingItem(long key) {
        if (key <= -1) {
            return;
        }
        mapDownloading.remove(key);
    }

    /**
     * Static entry to doRemove for callers that hold a file_id rather than a download id.
     */
    public static void removeLocalDB(String file_id) {
        FileDownloadManager.instance().doRemove(file_id);
    }

    /**
     * One interval is shared by all listeners, and the last listener registered with an interval
     * sets it.
     */
    private void setStatusUpdateInterval(int statusUpdateInterval) {
        this.statusUpdateInterval = statusUpdateInterval;
    }

    /**
     * Cuts src so its estimated byte size stays under byteLength, counting each char above 127 as
     * 3 bytes for utf-8 (2 otherwise) and every other char as 1. Example: "ab" followed by two
     * Korean syllables with byteLength 5 keeps a and b (2 bytes), then stops because 5 is not
     * greater than 2 + 3, and returns "ab".
     */
    private String subString(String src, int byteLength, @NonNull String enc) {
        if (src == null || Utils.isEmpty(src)) {
            return "";
        }
        if (src.getBytes().length <= byteLength) {
            return src;
        } else {
            int bytesLength = 0;
            int increment = 0;
            int sublen = 0;
            int length = src.length();
            increment = (enc.equalsIgnoreCase("utf-8")) ? 3 : 2;
            for (int i = 0; i < length; i++) {
                char ch = src.charAt(i);
                if (ch > 127) {
                    if (byteLength > bytesLength + increment) {
                        sublen++;
                        bytesLength += increment;
                    } else {
                        break;
                    }
                } else {
                    if (byteLength > bytesLength) {
                        sublen++;
                        bytesLength++;
                    }
                }
            }

            return src.substring(0, sublen);
        }
    }

    /**
     * Returns the last path segment of a URI string, or null when it has no path.
     */
    @Nullable
    private String uriStrToFileName(String uri) {
        String path = uriStrToFilePath(uri);
        if (path == null) {
            return null;
        }

        return new File(path).getName();
    }

    @Nullable
    private String uriStrToFilePath(String uri) {
        String path = null;
        if(uri != null && uri.length() != 0) {
            Uri parsed = Uri.parse(uri);
            path = parsed.getPath();
        }
        return path;
    }

    /**
     * Starts downloading item into path, or into the default download directory when path is
     * empty. It returns the new download id, or -1 when the request is rejected. large_url is
     * preferred over url, and only URLs containing http are accepted.
     */
    public long download(String file_id, @NonNull _File item, String path, String filename, boolean append) {
        String uri = Utils.isEmpty(item.large_url) ? item.url : item.large_url;
        if ((!uri.contains("http")) && (!uri.contains("https"))) {
            return -1;
        }

        Uri url = Uri.parse(uri);
        if(url == null) {
            return -1;
        }

        File folder = new File(Utils.isEmpty(path) ? getDefaultDirectory() : path);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // An explicit filename wins over item.name. getOutputFileName returns a free name when the
        // name has an extension, so the existence checks below mainly matter for names without
        // one.
        String outputFileName = getOutputFileName(folder, Utils.isEmpty(filename) ? item.name : filename);

        File f = new File(folder + "/" + outputFileName);
        // Checks that the joined path still resolves inside the folder before anything is
        // enqueued.
        if (!isInsideFolder(folder, f)) {
            return -1;
        }

        Debug.trace("*** outUri path = " + f.getPath());

        DownloadManager.Request request = new DownloadManager.Request(url);
        // Mobile or Wi-Fi networks are allowed, metered connections too, but not roaming; the
        // notification shows the app name and the output file name.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        request.setAllowedOverMetered(true);
        String macro = App.context().getString(R.string.app_name);
        request.setTitle(macro);
        request.setDescription("Downloading " + outputFileName);

        // The destination is the exact file chosen above rather than a name DownloadManager picks.
        request.setDestinationUri(Uri.fromFile(f));


        long key = -1;
        // Looks for an earlier cached download with the same output name, ignoring case, and the
        // same file; if several match, the last one visited wins.
        for (Map.Entry<Long, Status> entry : mapStatus.entrySet()) {
            Status stat = entry.getValue();
            if (stat == null) {
                continue;
            }

            if ((stat.filename != null) && (stat.filename.equalsIgnoreCase(outputFileName))) {
                if (item.isEqual(stat.file_id)) {
                    key = entry.getKey();
                }
            }
        }

        // When DownloadManager still knows the earlier download: an existing file blocks the
        // request unless append is true, and a missing file causes the old download and its
        // records to be removed first.
        if (key != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(key);
            Cursor cursor = downloadManager.query(query);
            if ((cursor != null) && (cursor.moveToFirst())) {
                if ((f.exists()) && (!f.isDirectory())) {
                    if (!append) {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                        return -1;
                    }

                    f.exists();
                } else {
                    remove(key);
                }
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } else {
            // With no earlier download, an existing file blocks the request unless append is true;
            // in that case the file is deleted before enqueuing.
            if ((f.exists()) && (!f.isDirectory())) {
                if (!append) {
                    return -1;
                }

                f.delete();
            }
        }

        // After the enqueue, the item and the database get the new id, then doQueryStatus caches
        // its Status.
        long downloadId = downloadManager.enqueue(request);

        item.updateDownload(downloadId, path, outputFileName);
        DBManager.getInstance().insertDownloadFile(file_id, item, path, 0, false);

        Status status = doQueryStatus(downloadId);

        Debug.trace("*** FileDownloadManager download id = " + downloadId + ", " + mapDownloading.size());
        int cnt = mapDownloading.size();
        // Stored after doQueryStatus on purpose: that call may already have added a placeholder
        // with no _File for this id, and this put replaces it with the real item so that
        // completion and failure are reported.
        mapDownloading.put(downloadId, new DownloadingItem(item, null, status));

        for (EventListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onEnqueue(downloadId, item);
        }
        // Each call posts the poller, which keeps reposting itself while items are tracked.
        hnd.postDelayed(runStatusUpdater, getStatusUpdateInterval());

        return downloadId;
    }


    /**
     * Same as the full download with no explicit name, so item.name is used.
     */
    public long download(String file_id, @NonNull _File item, String path, boolean append) {
        return download(file_id, item, path, "", append);
    }

    /**
     * Returns null, not an empty list, when nothing is tracked. With includePaused false only
     * paused entries are left out; failed entries stay listed because onFail keeps them.
     */
    public List<Status> enumDownloadingStatus(boolean includePaused) {
        if (mapDownloading.size() < 1) {
            return null;
        }

        List<Status> list = new ArrayList<>();
        Iterator<Map.Entry<Long, DownloadingItem>> iterator = mapDownloading.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<Long, DownloadingItem> entry = iterator.next();

            DownloadingItem t = entry.getValue();
            if (t == null) {
                continue;
            }

            Status status = t.status;
            if (status != null) {
                if (includePaused) {
                    list.add(status);
                } else if (!status.isPaused()) {
                    list.add(status);
                }
            }
        }

        return list;
    }

    /**
     * Returns an empty string for negative ids, untracked ids and placeholders without a _File.
     */
    public String findFileIdByDownloadId(long downloadId) {
        if (downloadId < 0) {
            return "";
        }

        DownloadingItem item = mapDownloading.get(downloadId);
        return ((item == null) || (item.item == null)) ? "" : item.item.getId();
    }

    /**
     * Must run once the singleton exists and before the caches are relied on: it loads every
     * DownloadManager row and starts polling if any download is active.
     */
    public void init() {
        loadItems();

        if (mapDownloading.size() > 0) {
            hnd.postDelayed(runStatusUpdater, getStatusUpdateInterval());
        }
    }

    /**
     * Goes through doGetDownloadStatus, so each call queries DownloadManager and the database;
     * paused downloads count as downloading.
     */
    public boolean isDownloading(String file_id) {
        Status status = doGetDownloadStatus(file_id);
        if ((status != null) && (status.isDownloading(true))) {
            return true;
        }

        return false;
    }

    /**
     * Null and duplicate listeners are ignored.
     */
    public void registerEventListener(EventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The interval is applied only when this listener is newly added; passing 0 restores the 100
     * ms default.
     */
    public void registerEventListener(EventListener listener, int interval) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            setStatusUpdateInterval(interval);
        }
    }

    /**
     * Stops polling and unregisters the receiver; the caches and listeners are kept. Exceptions,
     * such as one from unregistering twice, are printed and ignored.
     */
    public void uninit() {
        try {
            hnd.removeCallbacks(runStatusUpdater);
            if (App.context() == null) {
                return;
            }
            App.context().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first entry equal to listener; null or unknown listeners are ignored.
     */
    public void unregisterEventListener(EventListener listener) {
        if (listener == null) {
            return;
        }
        int i = listeners.indexOf(listener);
        if(i <= -1) {
            return;
        }
        listeners.remove(i);
    }

    /**
     * Registered in the constructor without a handler, so onReceive runs on the main thread, the
     * same thread as the poller that shares the two maps.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Debug.trace("**** action = " + action);
            if(Utils.isEmpty(action)) {
                return;
            }

            // A missing id becomes -1, which matches no row, so the intent is ignored.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);

            Cursor cur = downloadManager.query(query);
            if(cur == null) {
                return;
            }

            if (!cur.moveToFirst()) {
                cur.close();
                return;
            }

            int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int columnReason = cur.getColumnIndex(DownloadManager.COLUMN_REASON);
            if ((columnIndex < 0) || (columnReason < 0)) {
                return;
            }

            Debug.trace("*** column index = " + columnIndex + ", " + columnReason);

            int status = cur.getInt(columnIndex);
            int reason = cur.getInt(columnReason);

            cur.close();

            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    Debug.trace("***** FileDonwloadManager 다운로드가 중지되었습니다.");
                    break;
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Debug.trace("***** FileDonwloadManager 다운로드를 완료하였습니다.");

                    // Only downloads already in the cache are completed; the fresh query then
                    // refreshes the Status before onDownloadComplete uses it.
                    Status stat = doGetStatus(downloadId);
                    if (stat == null) {
                        return;
                    }

                    onDownloadComplete(doQueryStatus(downloadId));
                    break;
                case DownloadManager.STATUS_FAILED:

                    Debug.trace("***** FileDonwloadManager 다운로드가 취소되었습니다.");

                    // The Status is refreshed, and the reason read from the broadcast's cursor is
                    // passed on to listeners.
                    stat = doQueryStatus(downloadId);
                    onFail(stat, reason);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Callbacks run on the thread that detects the change: the poller and the receiver run on the
     * main thread, while onEnqueue runs on whichever thread called download().
     */
    public interface EventListener {
        void onEnqueue(long id, _File item);
        void onStart (long id);
        void onPause(long id);
        void onResume(long id);
        /**
         * speed receives the estimated seconds remaining, not a rate.
         */
        void onProgress(long id, long progress, long total, long speed);
        void onClicked(long id);
        void onComplete(long id, boolean verified, _File item);
        void onFail(long id, int reason, _File item);
    }

    /**
     * Pairs a download with its _File and latest Status. item is null for placeholders created
     * while refreshing status, and each construction shown passes null for sec.
     */
    public static class DownloadingItem {

        public _File item;
        public Sec sec;
        public Status status;

        public DownloadingItem(_File file, Sec sec, Status status) {
            this.item = file;
            this.sec = sec;
            this.status = status;
        }
    }

    /**
     * Snapshot of one download's DownloadManager row plus derived data. status holds a
     * DownloadManager STATUS_ constant and estimatedTime is in seconds; the same instance is
     * shared by mapStatus and the matching DownloadingItem.
     */
    public static class Status implements Cloneable {

        public long id;                  //download id
        public int status;               //state
        public int reason;               //a resaon of error or invalid state, specialy STATUS_PAUSED
        public long downBytes = 0;       //down bytes
        public long totalBytes = 0;      //total bytes
        public long estimatedTime = 0;   //estimated time (seconds)
        public long startTime = 0;       //start time
        public String filename;
        public String file_id;           //file-id (_File.id)
        public String md5;
        public String contentMD5;
        public boolean encrypted = false;//wheter the file is encrypted

        public long avgDownByes;
        /**
         * Bytes done at the last pause, subtracted so the time estimate counts only progress made
         * since resuming.
         */
        private long pausedDownBytes = 0;

        public Status(long id) {
            super();
            this.id = id;
        }

        /**
         * With checkPaused true a paused download counts as active, which is how the poller and
         * the caches decide what to keep watching.
         */
        public boolean isDownloading(boolean checkPaused) {
            if (checkPaused) {
                return ((status == DownloadManager.STATUS_PAUSED) ||
                        (status == DownloadManager.STATUS_PENDING) ||
                        (status == DownloadManager.STATUS_RUNNING));
            } else {
                return ((status == DownloadManager.STATUS_PENDING) ||
                        (status == DownloadManager.STATUS_RUNNING));
            }
        }

        public boolean isPaused() {
            return (status == DownloadManager.STATUS_PAUSED);
        }

        public boolean isPending() {
            return (status == DownloadManager.STATUS_PENDING);
        }

        public boolean isRunning() {
            return (status == DownloadManager.STATUS_RUNNING);
        }

        public boolean isFailed() {
            return (status == DownloadManager.STATUS_FAILED);
        }

        public boolean isSuccessful() {
            return (status == DownloadManager.STATUS_SUCCESSFUL);
        }

        /**
         * Reports every download as verified; the value reaches the database and onComplete.
         */
        public boolean verified() {
            return true;
        }
    }
}
