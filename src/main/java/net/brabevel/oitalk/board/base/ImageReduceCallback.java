/*
 * Finishes preparing an image or video frame after it has been shrunk. It makes a 638 by 638
 * thumbnail from the reduced file and reports the source and thumbnail paths to the caller's
 * four-argument callback. If either step fails, it reports FAIL with three empty strings.
 */
package net.brabevel.oitalk.board.base;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.image.ImageUtil;

class ImageReduceCallback implements Callbacks.Callback2 {
    final ImageReduceRunnable reduceRunnable;
    final boolean isVideo;

    ImageReduceCallback(ImageReduceRunnable imageReduceRunnable, boolean isVideo) {
        this.reduceRunnable = imageReduceRunnable;
        this.isVideo = isVideo;
    }

    @Override
    public void onDone(int i, Object obj) {
        ImageReduceRunnable imageReduceRunnable;
        Callbacks.Callback4 callback4;
        if (i == Callbacks.FAIL) {
            imageReduceRunnable = this.reduceRunnable;
            callback4 = imageReduceRunnable.callback;
            if (callback4 != null) {
                callback4.onDone(Callbacks.FAIL, "", "", "");
            }
            return;
        }
        // A null result is treated as an empty path.
        String reducedPath = obj != null ? (String) obj : "";
        imageReduceRunnable = this.reduceRunnable;
        BaseEditBoardActivity baseEditBoardActivity = imageReduceRunnable.activity;
        String thumbPath = ImageUtil.createThumbnailV2(baseEditBoardActivity.getActivityContext(), reducedPath, 638, 638);
        if (baseEditBoardActivity.isEmptyText(thumbPath)) {
            // Without a thumbnail, the reduced temporary file is deleted before FAIL is reported.
            if (!baseEditBoardActivity.isEmptyText(reducedPath)) {
                baseEditBoardActivity.removeTempFile(reducedPath);
            }
            callback4 = imageReduceRunnable.callback;
            if (callback4 != null) {
                callback4.onDone(Callbacks.FAIL, "", "", "");
            }
            return;
        }
        callback4 = imageReduceRunnable.callback;
        if (callback4 != null) {
            // The first argument is the source and the third is the original. With asSourcePath, a
            // video reports its original path as the source and an image reports its reduced copy,
            // and the third argument is empty. Otherwise, a video reports an empty source, an
            // image reports its reduced copy, and the original path goes in the third argument.
            if (imageReduceRunnable.asSourcePath) {
                callback4.onDone(Callbacks.SUCCESS, this.isVideo ? imageReduceRunnable.path : reducedPath, thumbPath, "");
            } else {
                callback4.onDone(Callbacks.SUCCESS, !this.isVideo ? reducedPath : "", thumbPath, imageReduceRunnable.path);
            }
        }
    }
}
