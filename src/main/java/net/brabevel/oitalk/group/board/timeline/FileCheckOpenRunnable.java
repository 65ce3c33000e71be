/*
 * Decides what a tap on a board file does, using the local path that the parent FileCheckCallback
 * found: open the file, report a download already under way, or ask whether to download, with
 * FileCheckDownloadConfirmCallback handling the answer.
 */
package net.brabevel.oitalk.group.board.timeline;

import android.text.TextUtils;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.dialog.box.MessageBox;

/** Runs on the UI thread: opens the local file when available, reports
 * an in-flight download, or prompts the user to download. */
class FileCheckOpenRunnable implements Runnable {
    final FileCheckCallback parent;
    final Object localPath;
    FileCheckOpenRunnable(FileCheckCallback parent, Object localPath) {
        this.parent = parent;
        this.localPath = localPath;
    }
    @Override
    public void run() {
        // A null path counts as empty; any non-null value must be a String, or the cast throws.
        String filePath = (localPath != null) ? (String) localPath : "";
        if (!TextUtils.isEmpty(filePath)) {
            parent.listener.activity.openFile(filePath);
        } else {
            // A file that is already downloading gets a message instead of a second download
            // prompt.
            if (parent.listener.activity.isFileDownloading(parent.file)) {
                String msg = String.format(
                        parent.listener.activity.getString(R.string.label_file_downloading),
                        parent.file.name);
                MessageBox.with(parent.listener.activity)
                        .setMessage(msg)
                        .show();
            } else {
                parent.listener.activity.showConfirmDownloadFileDlg(parent.file.name, new FileCheckDownloadConfirmCallback(this));
            }
        }
    }
}
