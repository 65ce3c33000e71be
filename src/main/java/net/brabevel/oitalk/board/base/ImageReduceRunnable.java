/*
 * Prepares a picked file for attaching. Images are shrunk directly, and videos first get a frame
 * through createVideoThumbnail. Both then go through reduceSizeOfImage within 1920 by 1920, and
 * ImageReduceCallback reports the result. Other files skip all processing.
 */
package net.brabevel.oitalk.board.base;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.image.ImageUtil;

class ImageReduceRunnable implements Runnable {
    final BaseEditBoardActivity activity;
    final String path;
    /**
     * Chooses whether the original path is reported in the first (source) argument or in the third
     * argument of callback.
     */
    final boolean asSourcePath;
    final Callbacks.Callback4 callback;

    ImageReduceRunnable(BaseEditBoardActivity baseEditBoardActivity, String path, Callbacks.Callback4 callback, boolean asSourcePath) {
        this.activity = baseEditBoardActivity;
        this.path = path;
        this.callback = callback;
        this.asSourcePath = asSourcePath;
    }

    @Override
    public void run() {
        boolean isVideoFile = FileUtil.isVideoFile(this.path);
        if (FileUtil.isImageFile(this.path) || isVideoFile) {
            String imagePath;
            if (isVideoFile) {
                imagePath = ImageUtil.createVideoThumbnail(this.activity, this.path);
            } else {
                imagePath = this.path;
            }
            // a video without a thumbnail is passed on as is
            if (isVideoFile && this.activity.isEmptyText(imagePath)) {
                Callbacks.Callback4 callback4 = this.callback;
                if (callback4 != null) {
                    if (this.asSourcePath) {
                        callback4.onDone(Callbacks.SUCCESS, this.path, "", "");
                    } else {
                        callback4.onDone(Callbacks.SUCCESS, "", "", this.path);
                    }
                }
                return;
            }
            // The result reaches callback only through ImageReduceCallback. That callback carries
            // isVideoFile so it can decide which path to report as the source.
            ImageUtil.reduceSizeOfImage(this.activity.getActivityContext(), imagePath, 1920, 1920, new ImageReduceCallback(this, isVideoFile));
            return;
        }
        Callbacks.Callback4 callback4 = this.callback;
        if (callback4 != null) {
            // Non-media files succeed with an empty thumbnail path. For example, a document with
            // asSourcePath true reports (path, "", ""), and with false it reports ("", "", path).
            callback4.onDone(Callbacks.SUCCESS, this.asSourcePath ? this.path : "", "", !this.asSourcePath ? this.path : "");
        }
    }
}
