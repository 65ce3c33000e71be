/*
 * Backs an image viewer that shows either a poll's attached files or the image files of a chat
 * room, depending on whether a poll id was supplied. init or restoreInstanceState reads the ids,
 * then a background thread rebuilds the shared images list and the current position before posting
 * onInitDone to the listener on the main thread. Saving the current file or all files copies
 * Glide's downloaded copy into a pictures directory off the main thread and reports back through
 * the listener; saving all files goes one file at a time through a Callback1 chain. The remaining
 * methods answer queries about the current file, its local copy and its destination, and
 * downloadFile hands a file to FileDownloader.
 */
package net.brabevel.oitalk.imageviewer.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.request.FutureTarget;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import net.brabevel.common.util.Callbacks.Callback1;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.AppExecutors;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.filedownload.FileDownloader;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.chat.data.ChatType;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.NotiTalkDB;
import net.brabevel.oitalk.database.PollDB;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.imageviewer.presenter.NotiTalkImageViewerContract;

public class NotiTalkImageViewerModel extends BaseModel<NotiTalkImageViewerContract.OnNotiTalkImageViewerListener> implements ChatType {
    /**
     * groupId is also the user id under which saveAllFiles records each saved file.
     */
    private String groupId;
    private String roomId;
    private String chatType;
    private String chatId;
    private String pollId;
    private String fileId;

    /**
     * Index into images; it is reset only when a matching poll file or chat is found, so a reload
     * without a match keeps the previous value.
     */
    private int currentPosition = 0;
    /**
     * Filled on a background thread by loadImages and read by the getters; getImages returns this
     * same list, not a copy.
     */
    private final List<_File> images = new ArrayList<>();

    private void notifyInitDone() {
        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    private void clears() {
        images.clear();
    }
    /**
     * Runs only on the background thread via loadImagesAsync, because both branches query the
     * database synchronously.
     */
    private void loadImages() {
        clears();
        // A non-empty pollId selects poll mode, where files keep the database order and the
        // position is the index of the file whose id equals fileId.
        if (!isEmpty(pollId)) {
            List<_File> files = PollDB.getInstance().getPollFiles(pollId);
            int size = files.size();
            for (int i = 0; i < size; i++) {
                _File file = files.get(i);
                // With no fileId the position is left as it was; if two files share the id, the
                // later one wins.
                if (!isEmpty(fileId)) {
                    if (file.getId().equals(fileId)) {
                        setCurrentPosition(i);
                    }
                }
                images.add(file);
            }
        } else {
            // Chat mode prepends each file, so the list comes out in reverse query order. The
            // index among chats with files is mirrored to match: with 5 files, index 1 becomes position 3.
            List<Chat> chats = NotiTalkDB.getInstance().getImages(roomId, chatType);
            int size = chats.size();
            // -1 means the chat was not found, in which case the position is not changed.
            int matched = -1;
            for (int i = 0; i < size; i++) {
                Chat chat = chats.get(i);
                if (chat._id.equals(chatId)) {
                    // Records how many files were added before the matching chat, which is its
                    // index in query order among chats with files.
                    matched = images.size();
                }

                if (chat.msg.file != null) {
                    images.add(0, chat.msg.file);
                }
            }
            if (matched >= 0) {
                setCurrentPosition(images.size() - 1 - matched);
            }
        }

        // Posted to the main thread so the listener is called only after the list and position are
        // complete.
        executeMainThread(this::notifyInitDone);
    }

    private void notifyDownloadComplete() {
        if (getListener() != null) {
            getListener().onDownloadComplete();
        }
    }
    /**
     * Used by saveFile; on any failure it only prints the stack trace, and the listener hears
     * nothing.
     */
    private void downloadImage(_File file) {
        String filePath = "";

        try {
            File dir = new File(Config.getPicturesDir());
            // mkdirs returns false when the directory already exists, so this throws only when the
            // path is missing after the attempt or is not a directory.
            if (!dir.mkdirs() && (!dir.exists() || !dir.isDirectory())) {
                throw new IOException("Cannot ensure parent directory for file " + file);
            }

            String outName = FileUtil.createFileName(file.name);
            String outputFilename = FileUtil.getOutFileName(dir, outName);

            Uri uri = Uri.withAppendedPath(Uri.fromFile(dir), outputFilename);
            // filePath is set before the download starts and is cleared again if any step throws.
            filePath = uri.getPath();

            FutureTarget<File> target = GlideApp.with(App.context())
                    .downloadOnly()
                    .load(file.url)
                    .submit(file.getWidth(), file.getHeight());
            // Blocks until Glide has the file in its cache, which is why this method runs only on
            // a background thread.
            File originalFile = target.get();
            FileUtil.copyFile(originalFile, filePath,null);
        } catch (IOException | InterruptedException | ExecutionException e) {
            e.printStackTrace();
            filePath = "";
        }

        if (isEmpty(filePath)) {
            return;
        }

        executeMainThread(this::notifyDownloadComplete);
    }

    private void loadImagesAsync() {
        executeBackgroundThread(this::loadImages);
    }

    private String getPicturesDir() {
        return Consts.getPicturesDir();
    }

    /**
     * Reports -1 on the main thread, which makes the saveAllFiles callback stop the chain.
     */
    private static void callbackFailed(Callback1 callback) {
        if (callback == null) {
            return;
        }

        callback.onDone(-1);
    }
    /**
     * Passes the next position, so after saving position 2 the callback receives 3.
     */
    private static void callbackNext(Callback1 callback, int pos) {
        if (callback == null) {
            return;
        }

        callback.onDone(pos + 1);
    }
    /**
     * Saves one file and then hands the next position to the callback on the main thread, whether
     * or not this save succeeded.
     */
    private void downloadAt(int pos, Callback1 callback, String userId) {
        String filePath = "";

        _File file = getFile(pos);
        // getFile returns null only for an empty list; an out-of-range pos throws instead.
        if (file == null) {
            AppExecutors.getInstance().getMainThreadExecutor().execute(() -> callbackFailed(callback));
            return;
        }

        String outName = FileUtil.createFileName(file.name);
        String outputFilename = "";

        try {
            File dir = new File(getPicturesDir());
            if (!dir.mkdirs() && (!dir.exists() || !dir.isDirectory())) {
                throw new IOException("Cannot ensure parent directory for file " + file);
            }

            outputFilename = FileUtil.getOutFileName(dir, outName);

            Uri uri = Uri.withAppendedPath(Uri.fromFile(dir), outputFilename);
            filePath = uri.getPath();

            FutureTarget<File> target = GlideApp.with(App.context())
                    .downloadOnly()
                    .load(file.url)
                    .submit(file.getWidth(), file.getHeight());
            File originalFile = target.get();
            FileUtil.copyFile(originalFile, filePath,null);
        } catch (IOException | InterruptedException | ExecutionException e) {
            e.printStackTrace();
            filePath = "";
        }

        // A download record is written only when the file was saved to its output path, using the pictures
        // directory and the unique name chosen above.
        if (!Utils.isEmpty(filePath)) {
            file.path = getPicturesDir();
            file.rename = outputFilename;
            DBManager.getInstance().insertDownloadFile(userId, file, file.path, 0, false);
        }

        // A failed save still advances, so one bad file does not stop saveAllFiles from saving the
        // rest.
        AppExecutors.getInstance().getMainThreadExecutor().execute(() -> callbackNext(callback, pos));
    }
    private void downloadFrom(String userId, int pos, Callback1 callback) {
        // Runs on the disk IO executor because downloadAt blocks on the Glide download.
        AppExecutors.getInstance().getDiskIOExecutor().execute(() -> {
            downloadAt(pos, callback, userId);
        });
    }

    public NotiTalkImageViewerModel(Context context) {
        super(context);
    }

    /**
     * Saves files one after another, never two at a time: each callback on the main thread
     * schedules the next download. With three images, positions 0, 1 and 2 are saved, the callback
     * receives 1, 2 and 3, progress reaches 3 of 3, and onAllSaved follows. With no images,
     * onPending(0, 0) is sent, then the -1 result ends the chain without onAllSaved.
     */
    public void saveAllFiles() {
        final int totalCount = getTotalCount();

        if (getListener() != null) {
            getListener().onPending(0, totalCount);
        }

        downloadFrom(groupId, 0, new Callback1() {
            @Override
            public void onDone(int pos) {
                // A negative position comes only from callbackFailed and ends the chain silently.
                if (pos < 0) {
                    return;
                }

                if (getListener() != null) {
                    getListener().onUpdateProgress(0 + pos, totalCount);
                }

                if (pos == totalCount) {
                    if (getListener() != null) {
                        getListener().onAllSaved(null);
                    }
                } else {
                    // Reuses this same callback so the chain continues with the next position.
                    downloadFrom(groupId, pos, this);
                }
            }
        });
    }

    public void saveFile() {
        _File file = getCurrentFile();
        saveFile(file);
    }

    public void saveFile(_File file) {
        if (file == null) {
            return;
        }

        // Skips saving when the position is negative.
        if (getCurrentPosition() < 0) {
            return;
        }

        // The download blocks, so it is moved off the caller's thread; success is reported through
        // onDownloadComplete.
        executeBackgroundThread(() -> downloadImage(file));
    }

    /**
     * Returns null when there is no current file; otherwise two items tagged 0 and 1, labelled
     * with the large size and the normal size.
     */
    public List<LBItem> getSaveSelectionItems() {
        _File file = getCurrentFile();
        if (file == null) {
            return null;
        }

        List<LBItem> items = new ArrayList<LBItem>();

        // The label array must hold at least two entries, since indices 0 and 1 are read.
        String[] str = getAppContext().getResources().getStringArray(R.array.label_save_items);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(str[0]).append("(").append(FileUtil.byteTranslater(file.large_size)).append(")");
        items.add(new LBItem(stringBuilder.toString(), 0));

        stringBuilder.setLength(0);
        stringBuilder.append(str[1]).append("(").append(FileUtil.byteTranslater(file.size)).append(")");
        items.add(new LBItem(stringBuilder.toString(), 1));

        return items;
    }

    /**
     * The menu is offered only when the current file has a large version.
     */
    public boolean isShowPopupMenu() {
        _File file = getCurrentFile();
        return file != null && !isEmpty(file.large_url);
    }

    /**
     * True in poll mode.
     */
    public boolean isCollagePhotos() {
        return !isEmpty(pollId);
    }

    @Override
    public void init(Intent intent) {
        // Reads the ids from the intent extras and starts the asynchronous load, so the list is
        // empty until onInitDone arrives.
        super.init(intent);

        groupId = getIntentStr(intent, "group_id");
        roomId = getIntentStr(intent, "room_id");
        chatType = getIntentStr(intent, "type");
        chatId = getIntentStr(intent, "chat_id");
        pollId = getIntentStr(intent, "poll_id");
        fileId = getIntentStr(intent, "file_id");

        loadImagesAsync();
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    @Override
    public void restoreInstanceState(Bundle savedState) {
        super.restoreInstanceState(savedState);

        // Keys must match those written by saveInstanceState; missing values become empty strings,
        // which selects chat mode when poll_id is absent.
        groupId = savedState.getString("group_id", "");
        roomId = savedState.getString("room_id", "");
        chatType = savedState.getString("type", "");
        chatId = savedState.getString("chat_id", "");
        pollId = savedState.getString("poll_id", "");
        fileId = savedState.getString("file_id", "");

        loadImagesAsync();
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);

        outState.putString("group_id", groupId);
        outState.putString("room_id", roomId);
        outState.putString("type", chatType);
        outState.putString("chat_id", chatId);
        outState.putString("poll_id", pollId);
        outState.putString("file_id", fileId);
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public List<_File> getImages() {
        return images;
    }

    /**
     * Expects currentPosition to be inside the list; List.get throws otherwise.
     */
    public _File getCurrentFile() {
        return images.size() > 0 ? images.get(getCurrentPosition()) : null;
    }

    public _File getFile(int pos) {
        return images.size() > 0 ? images.get(pos) : null;
    }

    public int getTotalCount() {
        return images != null ? images.size() : 0;
    }

    public String getVideoDir() {
        return Consts.getVideoDir();
    }

    /**
     * Images go to the pictures directory, videos to the video directory and everything else to
     * the general download directory, including a null file.
     */
    public String getDownloadDir(_File file) {
        String path;
        if (isImageType(file)) {
            path = getPicturesDir();
        } else if (isVideoType(file)) {
            path = getVideoDir();
        } else {
            path = Consts.getDownloadDir();
        }

        return path;
    }

    /**
     * The MIME type must equal the bare word "image"; a full type such as image/png would not
     * match.
     */
    public boolean isImageType(_File file) {
        return file != null && file.getMimeType().equals("image");
    }

    public boolean isVideoType(_File file) {
        return file != null && file.getMimeType().equals("video");
    }

    /**
     * Checks the file's own existence first, then a copy recorded in the download table.
     */
    public boolean isExistLocal(_File file) {
        if (file == null) {
            return false;
        }

        if (file.isExist()) {
            return true;
        }

        // local storage 에 다운로드된 파일 찾기
        return isExistDownloadFile(file);
    }

    public boolean isExistDownloadFile(_File file) {
        if (file == null) {
            return false;
        }

        String fileId = file.getId();
        String name = DBManager.getInstance().getLocalDownloadFileName(fileId);
        // The path is built even when no name is stored, but the empty-name check below returns
        // false in that case.
        String path = getDownloadDir(file) + "/" + name;

        return !TextUtils.isEmpty(name) && FileUtil.isExists(path);
    }

    /**
     * A null file, or one missing its thumbnail or main URL, counts as expired.
     */
    public boolean isExpired(_File file) {
        return file == null || isEmpty(file.thumb_url) || isEmpty(file.url);
    }

    /**
     * Returns FileDownloader's id, or -1 when the file is null or has no usable URL.
     */
    public long downloadFile(_File file) {
        long downloadId = -1L;
        if (file == null) {
            return downloadId;
        }

        String url;
        // Prefers the large version; the normal URL is used only when no large URL is set.
        if (isEmpty(file.large_url)) {
            url = file.url;
        } else {
            url = file.large_url;
        }

        // Any URL containing "http" passes, which covers https too; other URLs start no download.
        if (!isEmpty(url) && (url.contains("http") || url.contains("https"))) {
            String filePath = "";

            // Videos go to the video directory, everything else to the pictures directory.
            if (file.isVideoType()) {
                filePath = Config.getVideoDir();
            } else {
                filePath = Config.getPicturesDir();
            }

            String displayName = FileUtil.createFileName(file.name);

            downloadId = FileDownloader.download(
                    "",
                    file,
                    url,
                    filePath,
                    displayName,
                    file.md5,
                    true,
                    0);
        }

        return downloadId;
    }
}
