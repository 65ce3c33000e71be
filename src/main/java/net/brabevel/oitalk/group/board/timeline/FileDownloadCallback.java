/*
 * Bridges the check for an already downloaded file to the UI thread: whatever
 * onCheckExistDownloadedFile reports is handed to FileOpenRunnable, which opens the kept file or
 * offers to download it.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks.Callback2;
import net.brabevel.oitalk.api.model._File;

class FileDownloadCallback implements Callback2 {
    final ItemClickListener listener;
    final _File file;

    FileDownloadCallback(ItemClickListener listener, _File file) {
        this.listener = listener;
        this.file = file;
    }

    @Override
    public void onDone(final int result, final Object object) {
        listener.fragment.runOnUiThread(new FileOpenRunnable(this, object));
    }
}
