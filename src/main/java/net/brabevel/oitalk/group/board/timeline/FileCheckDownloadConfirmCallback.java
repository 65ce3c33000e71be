/*
 * Handles the answer to the download prompt that FileCheckOpenRunnable shows: the positive button
 * starts DownloadFileFromURL for the parent FileCheckCallback's file, with its listener's activity
 * as the context.
 */
package net.brabevel.oitalk.group.board.timeline;

import android.content.DialogInterface;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DownloadFileFromURL;

/** Callback1 for the file-download dialog. Starts the
 * {@link DownloadFileFromURL} task when the user confirms. */
class FileCheckDownloadConfirmCallback implements Callbacks.Callback1 {
    final FileCheckOpenRunnable runnable;
    FileCheckDownloadConfirmCallback(FileCheckOpenRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onDone(int def) {
        // Any other button, such as negative or neutral, closes the prompt without downloading.
        switch (def) {
            case DialogInterface.BUTTON_POSITIVE:
                FileCheckCallback checkCallback = runnable.parent;
                new DownloadFileFromURL(checkCallback.listener.activity, checkCallback.file)
                        .execute();
                break;
        }
    }
}
