package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model._File;

/** Callback2 for CommonUtil#onCheckExistDownloadedFile — bounces
 * the existence-check result back to the UI thread via
 * {@link FileCheckOpenRunnable}. */
class FileCheckCallback implements Callbacks.Callback2 {
    final TimelineItemClickListener listener;
    final _File file;
    FileCheckCallback(TimelineItemClickListener listener, _File file) {
        this.listener = listener;
        this.file = file;
    }

    @Override
    public void onDone(int errorCode, Object data) {
        // errorCode is ignored; data is treated as the local path, with null meaning the file is
        // not downloaded.
        listener.activity.runOnUiThread(new FileCheckOpenRunnable(this, data));
    }
}
