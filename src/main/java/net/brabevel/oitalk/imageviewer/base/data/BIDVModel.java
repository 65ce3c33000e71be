/*
 * Abstract base for a viewer's data model: it holds a list of items, the current position and
 * values read from the launching Intent, and it saves, opens and deletes the files behind those
 * items. The constructor registers the model with FileDownloader, so download events reach
 * OnBIDVModelListener until uninit() unregisters it and drops the context, request manager,
 * listener and items. Single-file work (openFile, saveFile, deleteCurrentDownloadFile) runs on a
 * background thread. saveAllFiles chains one Glide download per position on the disk IO executor,
 * and each result is posted to the main thread, which schedules the next position. Call
 * init(intent) before the file methods, because they depend on the group id, mime type and room
 * flag.
 */
package net.brabevel.oitalk.imageviewer.base.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.bumptech.glide.RequestManager;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.SysUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.AppExecutors;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.api.filedownload.FileDownloader;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.media.MediaStoreUtil;

/**
 * The item type T is left open, but downloadAndStore casts items to _File, so saveAllFiles needs a
 * list of _File items.
 */
public abstract class BIDVModel<T> implements FileDownloader.EventListener {

    /**
     * Matched exactly with equals against both the intent's mime_type and _File.getMimeType(), so
     * only the bare string "video" counts.
     */
    private static final String VIDEO_TYPE = "video";

    /**
     * Null until setItems is called and nulled again by uninit, and getItemCount treats null as an
     * empty list.
     */
    private List<T> items;

    protected Context getContext() { return context; }
    /**
     * Cleared by uninit, and deleteDownloadFile skips the MediaStore cleanup when this is null.
     */
    private Context context = null;

    public String getGroupId() { return groupId; }
    /**
     * Filled from the "group_id" extra by init, where a missing extra becomes "", and stored with
     * each saved file's download record.
     */
    private String groupId = "";

    /**
     * Read only by isMimeTypeVideo.
     */
    private String mimeType = "";

    public int getCurrentPosition() { return currentPosition; }
    public void setCurrentPosition(int position) { this.currentPosition = position; }
    /**
     * -1 means no item is selected, and saveFile does nothing while the position is negative.
     */
    private int currentPosition = -1;

    public int getProgressId() { return progressId; }
    public void setProgressId(int id) { this.progressId = id; }

    public int getArticleType() { return articleType; }
    private int articleType = -1;

    /**
     * Reset to -1 by uninit.
     */
    private int progressId = -1;
    /**
     * True when the intent carries a non-empty room_id, and openFile uses it to flag large files
     * in confirmDownload.
     */
    private boolean hasRoom = false;
    /**
     * Glide request manager used for blocking image fetches; uninit nulls it, and the background
     * save paths turn a null value into an IOException.
     */
    private RequestManager requestManager = null;
    protected BIDVModel.OnBIDVModelListener mOnBIDVModelListener = null;

    public BIDVModel(Context context, RequestManager requestManager,
                     BIDVModel.OnBIDVModelListener onBIDVModelListener) {
        this.context = context;
        this.requestManager = requestManager;
        mOnBIDVModelListener = onBIDVModelListener;
        // Registration happens at construction, so download callbacks can arrive even before init
        // is called.
        FileDownloader.registerEventListener(this, 100);
    }

    /**
     * @return first position saved by saveAllFiles
     */
    public int beginPos() {
        // Default start of the saveAllFiles range; subclasses override this together with
        // totalPageCount.
        return 0;
    }

    /**
     * @return item total count
     */
    public int totalPageCount() {
        // With the default of 0 the saveAllFiles range is empty, so it reports onAllSaved straight
        // away.
        return 0;
    }

    public void init(Intent intent) {
        groupId = getIntentStrByName(intent, "group_id");
        articleType = getIntentIntByName(intent, "article_type", -1);
        mimeType = getIntentStrByName(intent, "mime_type");
        // A room_id that is absent or empty leaves hasRoom false.
        hasRoom = !isEmptyText(getIntentStrByName(intent, "room_id"));
    }

    /**
     * The listener is unregistered first, so no download event reaches a model whose references
     * are being cleared. items.clear() empties the same list object that was passed to setItems.
     */
    public void uninit() {
        context = null;
        requestManager = null;
        mOnBIDVModelListener = null;
        FileDownloader.unregisterEventListener(this);
        if (items != null) {
            items.clear();
        }
        items = null;
        progressId = -1;
    }

    public int getIntentIntByName(Intent intent, String name, int defValue) {
        // Returns defValue when the extra is absent.
        return intent.getIntExtra(name, defValue);
    }

    public String getIntentStrByName(Intent intent, String name) {
        String value = intent.getStringExtra(name);
        // Null is turned into "", so callers can test with isEmptyText instead of checking for
        // null.
        return value == null ? "" : value;
    }

    public boolean isCollagePhotos() {
        return false;
    }

    public abstract void loadFiles(String accountId, String groupId, String type);

    public abstract void sort(List<T> jsonItems);

    /**
     * @return current item
     */
    public abstract T getCurrentItem();

    public boolean isMimeTypeVideo() {
        return VIDEO_TYPE.equals(mimeType);
    }

    /**
     *
     * @return creator user id
     */
    public abstract String getCreatorId();

    /**
     * @param pos
     * @return if the file is what sender burned
     */
    public abstract boolean isBomb(int pos);

    private String getPicturesDir() {
        return Consts.getPicturesDir();
    }

    public String getDownloadDir(_File file) {
        // Images go to the pictures dir, videos to the video dir, and everything else (including a
        // null file, for which both type checks are false) to the general download dir.
        return isImageType(file) ? Consts.getPicturesDir() : (isVideoType(file) ? getVideoDir() : Consts.getDownloadDir());
    }

    public String getVideoDir() { return Consts.getVideoDir(); }

    public boolean isEqualSelfAccountId(String accountId) {
        // A null account id for the app always gives false.
        return App.getAccountId() != null ? App.getAccountId().equals(accountId) : false;
    }

    /**
     * Reports the position after index, for example index 3 gives 4, which the saveAllFiles
     * callback treats as the next position to fetch.
     */
    private static void reportNextIndex(Callbacks.Callback1 callback, int index) {
        if (callback == null) {
            return;
        }
        callback.onDone(index + 1);
    }

    /**
     * Both failure reporters send -1, so the receiving callback cannot tell a missing item from a
     * failed download.
     */
    private static void reportNoItem(Callbacks.Callback1 callback) {
        if (callback == null) {
            return;
        }
        callback.onDone(-1);
    }

    private static void reportDownloadError(Callbacks.Callback1 callback) {
        if (callback == null) {
            return;
        }
        callback.onDone(-1);
    }

    /**
     * Saves the item at pos to the pictures directory and reports the next position.
     *
     * pos          position of file
     * callback     receives the next position, or -1 on failure
     * testGroupId  group id
     */
    private void downloadAndStore(int pos, Callbacks.Callback1 callback, String testGroupId) {
        String localpath = "";
        // getItem returns null for any position outside 0..getItemCount()-1, and that ends the
        // chain with a -1 report.
        _File file = (_File) getItem(pos);
        if (file == null) {
            AppExecutors.getInstance().getMainThreadExecutor().execute(() -> reportNoItem(callback));
            return;
        }

        String savedName = "";
        try {
            File parentDir = new File(getPicturesDir());
            // mkdirs returns false when the directory already exists, so failure is declared only
            // when the path is still not a usable directory afterwards.
            if (!parentDir.mkdirs() && (!parentDir.exists() || !parentDir.isDirectory())) {
                throw new IOException("Cannot ensure parent directory for file " + file);
            }

            String filename = FileUtil.getOutFileName(parentDir, FileUtil.createFileName(file.name));
            savedName = filename;
            // withAppendedPath is a static Uri method, so the result is parentDir's file Uri with
            // filename appended, and getPath() turns it back into a filesystem path.
            Uri uri = Uri.fromFile(parentDir)
                    .withAppendedPath(Uri.fromFile(parentDir), filename);
            localpath = uri.getPath();

            // A local copy is taken so that uninit nulling the field cannot change the reference
            // between the null check and the download.
            RequestManager manager = requestManager;
            if (manager == null) {
                throw new IOException("Request manager released for file " + file);
            }
            // downloadOnly fetches the file at the item's width and height, and get() blocks this
            // disk IO thread until Glide finishes or fails. The cached file is then copied into
            // the pictures dir.
            File source = manager.downloadOnly()
                    .load(file.url)
                    .submit(file.getWidth(), file.getHeight())
                    .get();
            FileUtil.copyFile(source, localpath, null);
        } catch (IOException e) {
            e.printStackTrace();
            AppExecutors.getInstance().getMainThreadExecutor().execute(() -> reportDownloadError(callback));
            return;
        } catch (InterruptedException e) {
            e.printStackTrace();
            AppExecutors.getInstance().getMainThreadExecutor().execute(() -> reportDownloadError(callback));
            return;
        } catch (ExecutionException e) {
            e.printStackTrace();
            AppExecutors.getInstance().getMainThreadExecutor().execute(() -> reportDownloadError(callback));
            return;
        }
        // The DB record stores the pictures dir and the chosen name, which is where
        // isExistDownloadFile looks for image-type files.
        if (!Utils.isEmpty(localpath)) {
            file.path = getPicturesDir();
            file.rename = savedName;
            DBManager.getInstance().insertDownloadFile(testGroupId, file, file.path, 0L, false);
        }
        // Results always reach the callback on the main thread, so saveAllFiles' progress updates
        // run there while the next fetch is sent back to disk IO.
        AppExecutors.getInstance().getMainThreadExecutor().execute(() -> reportNextIndex(callback, pos));
    }

    /**
     * Downloads the item at begin on the disk IO executor
     *
     * @param testGroupId   group id
     * @param begin         begin
     * @param callback      callback
     */
    private void downloadFromPosition(String testGroupId, int begin, Callbacks.Callback1 callback) {
        // Moves the blocking Glide fetch off the caller's thread, so saveAllFiles can be started
        // from the UI.
        AppExecutors.getInstance().getDiskIOExecutor().execute(() -> downloadAndStore(begin, callback, testGroupId));
    }

    /**
     * Download large file first
     *
     * @param file file
     * @return the down_id returned from the download, or -1 if nothing was started
     */
    public long downloadFile(_File file) {
        if(file == null) {
            return -1;
        }
        long nResult = -1;
        // large_url is preferred, and url is used only when large_url is null or empty.
        String url = (TextUtils.isEmpty(file.large_url)) ? file.url : file.large_url; // use large url
        // The "http" check also matches "https", and any other scheme leaves the result at -1 with
        // nothing queued.
        if(url.contains("http") || url.contains("https")) {
            // The target dir follows getDownloadDir, so later lookups find the file.
            String dir  = getDownloadDir(file);
            nResult = FileDownloader.download("", file, url, dir, FileUtil.createFileName(file.name), file.md5, true, 0);
        }

        return nResult;
    }

    /**
     * Work runs on a background thread, and the listener is called from that thread.
     */
    public void openFile(final _File file, final boolean isLocal, final boolean noDialog) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if(file == null) {
                    return;
                }

                long down_id = file.down_id;
                // A negative down_id is never treated as downloading, so files without a download
                // id always go on to the lookup below.
                if(isDownloading(down_id)) {
                    return; // has download mission
                }

                // The downloaded copy is looked up in the dir that getDownloadDir picks for its
                // type.
                String dir = getDownloadDir(file);
                String file_id = file.getId();
                String local_path = "";
                String local_name = "";
                boolean isExistLocalFile = false;
                if(isLocal) { //check if local file exists
                    // For a local file, an existing non-directory at file.path (an uploaded
                    // original) wins. Otherwise the name recorded for the download is checked in
                    // the type's download dir.
                    boolean isExistUploadedLocalFile = !FileUtil.isDirectory(file.path) && isExistUploadedLocalFile(file.path);
                    if(isExistUploadedLocalFile) {
                        local_path = file.path;
                        isExistLocalFile = true;
                    } else {
                        local_name = DBManager.getInstance().getLocalDownloadFileName(file_id);
                        isExistLocalFile = isExistDownloadFile(dir, local_name);
                        local_path = dir + "/" + local_name;
                    }
                } else { //check if file saved to download dir
                    local_name = DBManager.getInstance().getLocalDownloadFileName(file_id);
                    isExistLocalFile = isExistDownloadFile(dir, local_name);
                    local_path = dir + "/" + local_name;
                }

                // When nothing usable is found, the download record and any leftover file at
                // local_path are removed, so later lookups do not find a stale entry. This is
                // skipped when file.path is a directory.
                if(!isExistLocalFile && !FileUtil.isDirectory(file.path)) {
                    deleteDownloadFile(file_id, local_path);
                }

                File targetFile = new File(local_path);
                // get mime type
                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(targetFile).toString());
                String mime_type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

                // get uri
                Uri fileUri = null;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Android 7.0 and above
                    fileUri = FileUtil.getUriForFile(context, targetFile);
                } else {
                    fileUri = Uri.fromFile(targetFile);
                }

                if(mOnBIDVModelListener != null) {
                    if(isExistLocalFile) {
                        mOnBIDVModelListener.openFileDone(fileUri, mime_type);
                    } else { // no file is downloaded and displayed if noDialog
                        if(noDialog) {
                            return;
                        }
                        // expired is true when both url and large_url are empty, or when expire_dt
                        // is set and already past.
                        boolean expired =              // no url, or url has expired
                                ((isEmptyText(file.url) && isEmptyText(file.large_url))) ||
                                        ((file.expire_dt != null) && DateUtil.isOverTime(file.expire_dt));

                        // The last argument is true only inside a room for files over 314572800
                        // bytes (300 × 1024 × 1024); the size text is formatted by SysUtil.
                        mOnBIDVModelListener.confirmDownload(file.name, SysUtil.getStrByteSize(file.size()), expired,
                                                             hasRoom && file.size() > 314572800L);
                    }
                }
            }
        });
    }

    /**
     * @return file info
     */
    public abstract _File getFile(int pos);

    public boolean isVideoType(_File file) {
        if(file == null) {
            return  false;
        }
        // Exact comparison, so "video" matches and "video/mp4" would not.
        return (file.getMimeType().equals(VIDEO_TYPE));
    }

    public boolean isImageType(_File file) {
        if(file == null) {
            return  false;
        }
        return (file.getMimeType().equals("image"));
    }

    /**
     * Drops the download record, then the file, then the MediaStore entry; any exception is
     * printed and swallowed, so the later steps are skipped once one step throws.
     */
    public void deleteDownloadFile(String fileId, String local_path) {
        try {
            FileDownloader.removeLocalDB(fileId);
            FileUtil.deleteFile(local_path);
            if (getContext() != null) {
                MediaStoreUtil.deletes(getContext(), local_path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * deleteFileStart fires on the calling thread before the background work, while deleteFileDone
     * and the callback fire on the background thread.
     */
    public void deleteCurrentDownloadFile(Callbacks.Callback0 callback) {
        if(mOnBIDVModelListener != null) {
            mOnBIDVModelListener.deleteFileStart();
        }
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                boolean isExistLocalFile = false;
                _File curFile = getCurrentFile();
                if(curFile == null) {
                    if(mOnBIDVModelListener != null) {
                        mOnBIDVModelListener.deleteFileDone();
                    }
                    // With no current file, nothing is deleted, and deleteFileDone and the
                    // callback are still reported.
                    if(callback != null) {
                        callback.onDone();
                    }
                    return;
                }

                String local_name = "";
                String file_id = curFile.getId();
                local_name = DBManager.getInstance().getLocalDownloadFileName(file_id);
                // Deletion happens only when a recorded name exists on disk in the type's download
                // dir; in every case deleteFileDone and the callback are still reported.
                isExistLocalFile = isExistDownloadFile(getDownloadDir(curFile), local_name);

                if(isExistLocalFile) {
                    String local_path = getDownloadDir(curFile) + "/" + local_name;
                    deleteDownloadFile(file_id, local_path);
                }

                if(mOnBIDVModelListener != null) {
                    mOnBIDVModelListener.deleteFileDone();
                }
                if(callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    /**
     * The file to save is passed in, yet the method does nothing while no position is selected;
     * groupId and the position are captured on the calling thread.
     */
    public void saveFile(_File file) {
        if (file == null) {
            return;
        }
        String groupId = getGroupId();
        int currentIdx = getCurrentPosition();
        if(currentIdx < 0) {
            return;
        }
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // Same fetch-and-copy flow as downloadAndStore, but the outcome goes to the
                // listener instead of a position callback.
                String localpath = "";
                String savedName = "";
                try {
                    File parentDir = new File(Consts.getPicturesDir());
                    if (!parentDir.mkdirs() && (!parentDir.exists() || !parentDir.isDirectory())) {
                        throw new IOException("Cannot ensure parent directory for file " + file);
                    }

                    String filename = FileUtil.getOutFileName(parentDir, FileUtil.createFileName(file.name));
                    savedName = filename;
                    Uri uri = Uri.fromFile(parentDir)
                            .withAppendedPath(Uri.fromFile(parentDir), filename);
                    localpath = uri.getPath();

                    RequestManager manager = requestManager;
                    if (manager == null) {
                        throw new IOException("Request manager released for file " + file);
                    }
                    File source = manager.downloadOnly()
                            .load(file.url)
                            .submit(file.getWidth(), file.getHeight())
                            .get();
                    FileUtil.copyFile(source, localpath, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    localpath = "";
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    localpath = "";
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    // the image could not be fetched, so nothing was saved
                    localpath = "";
                }
                // On success onDownloadComplete is called on this background thread, and on
                // failure onSaveFailed is posted to the main thread.
                if (!TextUtils.isEmpty(localpath)) {
                    file.path = getPicturesDir();
                    file.rename = savedName;
                    DBManager.getInstance().insertDownloadFile(groupId, file, file.path, 0L, false);

                    // Local copy so that uninit nulling the field between the check and the call
                    // does not matter.
                    OnBIDVModelListener listener = mOnBIDVModelListener;
                    if(listener != null) {
                        listener.onDownloadComplete(file.getId());
                    }
                } else {
                    AppExecutors.getInstance().getMainThreadExecutor().execute(
                            () -> {
                                if(mOnBIDVModelListener != null) {
                                    mOnBIDVModelListener.onSaveFailed();
                                }
                            }
                    );
                }
            }
        });
    }

    public boolean isExpired(_File file) {
        // Counts as expired when the file is null or either thumb_url or url is empty. Unlike
        // openFile's check, expire_dt is not consulted.
        return (file == null) ? true : ((isEmptyText(file.thumb_url) || isEmptyText(file.url)) ? true : false);
    }

    /**
     * check if exist large_url
     *
     * @param file file
     * @return exist large_url
     */
    public boolean isExistLargeUrl(_File file) {
        return (file == null) ? false : !isEmptyText(file.large_url);
    }

    /**
     * @param file file info
     * @return whether the file exists or not
     */
    public boolean isExistLocal(_File file) {
        if(file == null) {
            return false;
        }

        boolean isExistFile = false;
        // The file's own isExist() is checked first, and only when it is false is the download
        // record consulted.
        if(file.isExist()) {
            isExistFile = true;
        } else {
            isExistFile = isExistDownloadFile(file);
        }

        return isExistFile;
    }


    public boolean isExistUploadedLocalFile(String fullPath) {
        return (!TextUtils.isEmpty(fullPath)) && FileUtil.isExists(fullPath);
    }

    public boolean isExistDownloadFile(_File file) {
        if(file == null) {
            return false;
        }

        String file_id = file.getId();
        String name = DBManager.getInstance().getLocalDownloadFileName(file_id);
        String lastPath = getDownloadDir(file) + "/" + name;
        // True only when the DB has a non-empty name for this id and the file exists in the dir
        // that getDownloadDir picks for its type.
        return (!TextUtils.isEmpty(name)) && FileUtil.isExists(lastPath);
    }

    public boolean isExistDownloadFile(String path, String name) {
        String fullPath = path + "/" + name;
        // An empty or null name gives false even though "path/" itself might exist.
        return (!TextUtils.isEmpty(name)) && FileUtil.isExists(fullPath);
    }

    /**
     * Linear scan through getFile that returns the first matching position, or -1 for an empty id
     * or no match.
     */
    public int findPosition(String fileId) {
        if(isEmptyText(fileId)) {
            return -1;
        }

        int nCount = getItemCount();
        for(int i=0; i<nCount; i++) {
            _File file = getFile(i);
            if(file != null) {
                if(fileId.equals(file.getId())) {
                    return i;
                }
            }
        }

        return -1;

    }

    public boolean isEmptyText(String text) {
        return TextUtils.isEmpty(text);
    }

    public abstract _File getCurrentFile();

    public List<T> getItems() {
        return items;
    }
    public void setItems(List<T> items) {
        this.items = items;
    }


    public T getItem(int position) {
        T item = null;
        // Bounds are 0..count-1: with 5 items, positions 0–4 return an item and -1 or 5 return
        // null. A null list gives a count of 0, so every position returns null.
        if(position >= 0 && position <= getItemCount() - 1 ) {
            item = getItems().get(position);
        }
        return item;
    }

    public int getItemCount() {
        return (getItems() != null) ? getItems().size() : 0;
    }

    public boolean isDownloading(long down_id) {
        if(down_id < 0) {
            return false;
        }

        // A status that is missing from FileDownloader counts as not downloading.
        FileDownloader.Status status = FileDownloader.getStatus(down_id);
        return ((status == null) ? false : status.isDownloading(true));
    }

    @Override
    public void onEnqueue(long down_id, _File file) {
    }

    @Override
    public void onStart(long down_id) {
        if(mOnBIDVModelListener != null) {
            // Negative ids are ignored before the id is mapped to a file id.
            if(down_id < 0) {
                return;
            }
            String fileId = FileDownloader.findFileIdByDownloadId(down_id);
            mOnBIDVModelListener.onDownloadStart(fileId);
        } else {
            Debug.trace("#### download onStart listener null");
        }
    }

    @Override
    public void onPause(long down_id) {
        Debug.trace("#### download onPause");
    }

    @Override
    public void onResume(long down_id) {
        Debug.trace("#### download onResume");
    }

    @Override
    public void onClicked(long down_id) {
    }

    @Override
    public void onFail(long down_id, int cause, _File file) {
        if(mOnBIDVModelListener != null) {
            // A null file is reported with an empty file id, together with the current status for
            // the download id.
            mOnBIDVModelListener.onDownloadFail(down_id, (file != null) ? file.getId() : "", cause, FileDownloader.getStatus(down_id));
        }
    }

    @Override
    public void onComplete(long down_id, boolean bFile,  _File file) {
        if(mOnBIDVModelListener != null) {
            mOnBIDVModelListener.onDownloadComplete((file != null) ? file.getId() : "");
        } else {
            Debug.trace("#### download onComplete listener null");
        }
    }

    @Override
    public void onProgress(long down_id, long downloaded, long total, long speed) {
        if(mOnBIDVModelListener != null) {
            if(down_id < 0) {
                return;
            }
            String fileId = FileDownloader.findFileIdByDownloadId(down_id);
            // Multiplying before dividing keeps the fraction in long arithmetic, for example 512
            // of 2048 bytes gives 51200 / 2048 = 25.
            int percent = (int) (downloaded * 100 / total);
            mOnBIDVModelListener.onDownloadProgress(fileId, percent, downloaded, total);
        } else {
            Debug.trace("#### download onProgress listener null");
        }
    }

    /**
     * Groups the callbacks for opening and deleting files, batch saving, and FileDownloader
     * progress.
     */
    public interface OnBIDVModelListener {
        void onInitDone();
        void confirmDownload(String name, String size, boolean isStop, boolean isPrivate);
        void deleteFileStart();
        void deleteFileDone();
        void openFileDone(Uri filePath, String mimeType);

        void onPending(int index, int totalCount);
        void onUpdateProgress(int index, int totalCount);
        void onSaveFailed();
        void onAllSaved(List<String> saved);

        void onDownloadStart(String fileId);
        void onDownloadFail(long down_id, String fileId, int cause, FileDownloader.Status status);
        void onDownloadComplete(String fileId);
        void onDownloadProgress(String fileId, int percent, long downloaded, long total);
    }

    /**
     * Saves positions beginPos() up to beginPos()+totalPageCount(), one at a time. For example,
     * start 2 and total 3 give end 5: positions 2, 3 and 4 are fetched, the callback receives 3, 4
     * and 5, progress reads 1/3, 2/3 and 3/3, and 5 ≥ end triggers onAllSaved(null).
     */
    public void saveAllFiles() {
        Debug.trace("**** begin_pos = " + beginPos() + ", " + totalPageCount());
        final int total_count = totalPageCount();
        final int start = beginPos();
        final int end = beginPos() + total_count;

        // Captured once so that every record in the batch uses the same group id.
        final String testGroupId = groupId;

        if (mOnBIDVModelListener != null) {
            mOnBIDVModelListener.onPending(0, total_count);
        }
        Callbacks.Callback1 callback = new Callbacks.Callback1() {
            @Override
            public void onDone(int count) {
                // A negative value stops the chain after onSaveFailed; items saved before it keep
                // their DB records.
                if (count < 0) {
                    if (mOnBIDVModelListener != null) {
                        mOnBIDVModelListener.onSaveFailed();
                    }
                } else {
                    if(mOnBIDVModelListener != null) {
                        mOnBIDVModelListener.onUpdateProgress(count - start, total_count);
                    }
                    if (count >= end) {
                        if(mOnBIDVModelListener != null) {
                            mOnBIDVModelListener.onAllSaved(null);
                        }
                    } else {
                        // Passing this reuses the same callback for the next position, so the
                        // chain goes on until the end or the first failure.
                        downloadFromPosition(testGroupId, count, this);
                    }
                }
            }
        };

        // For an empty range onDone(start) runs synchronously, reporting onUpdateProgress(0, 0)
        // and then onAllSaved with no download.
        if (start >= end) {
            callback.onDone(start);
        } else {
            downloadFromPosition(testGroupId, start, callback);
        }
    }
}
