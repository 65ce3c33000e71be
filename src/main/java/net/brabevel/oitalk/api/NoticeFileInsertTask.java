/*
 * Saves an uploaded notice file on a background thread, removes local copies of the sent media,
 * then reports the payload to the caller.
 */
package net.brabevel.oitalk.api;

import android.text.TextUtils;

import java.util.List;

import net.brabevel.common.util.FileUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.media.MediaStoreUtil;

class NoticeFileInsertTask implements Runnable {
    NoticeFileAddResponse response;
    List items;
    boolean success;

    NoticeFileInsertTask(NoticeFileAddResponse response, List items, boolean success) {
        this.response = response;
        this.items = items;
        this.success = success;
    }

    @Override
    public void run() {
        // Only the last item is kept; with an empty list, result stays null and no row is written,
        // yet cleanup and the callback still run.
        _File result = null;
        for (int i = 0; i < items.size(); i++) {
            result = (_File) items.get(i);
        }
        if (result != null) {
            try {
                // endTransaction sits in finally, so a failing insert still closes the
                // transaction, and the exception then skips cleanup and the callback.
                DBManager.getInstance().beginTransaction();
                DBManager.getInstance().insertNoticeFile(result, response.groupId, response.roomId, response.writerId, response.content);
                DBManager.getInstance().setTransactionSuccessful();
            } finally {
                DBManager.getInstance().endTransaction();
            }
        }
        // Video uploads delete mediaPath from the media store and disk when it is non-empty;
        // thumbPath is left in place.
        if (response.isVideo) {
            if (!TextUtils.isEmpty(response.mediaPath)) {
                MediaStoreUtil.deletes(App.context(), response.mediaPath);
                FileUtil.deleteFile(response.mediaPath);
            }
        }else{
            if (!TextUtils.isEmpty(response.filePath)) {
                // Cases by filePath: a non-GIF image deletes mediaPath and thumbPath, a video
                // deletes mediaPath only, and a GIF or any other type deletes nothing.
                if (FileUtil.isImageFile(response.filePath) && !FileUtil.isGifFile(response.filePath)) {
                    MediaStoreUtil.deletes(App.context(), response.mediaPath, response.thumbPath);
                    FileUtil.deleteFile(response.mediaPath);
                    FileUtil.deleteFile(response.thumbPath);
                } else if (FileUtil.isVideoFile(response.filePath)) {
                    MediaStoreUtil.deletes(App.context(), response.mediaPath);
                    FileUtil.deleteFile(response.mediaPath);
                }
            } else {
                // With no filePath, thumbPath decides: a non-GIF image thumbnail removes both
                // files; otherwise nothing is removed.
                if (FileUtil.isImageFile(response.thumbPath) && !FileUtil.isGifFile(response.thumbPath)) {
                    MediaStoreUtil.deletes(App.context(), response.mediaPath, response.thumbPath);
                    FileUtil.deleteFile(response.mediaPath);
                    FileUtil.deleteFile(response.thumbPath);
                }
            }
        }

        if (response.callback != null) {
            response.callback.onDone(response.apiClient.toResultCode(success), result, "");
        }
    }
}
