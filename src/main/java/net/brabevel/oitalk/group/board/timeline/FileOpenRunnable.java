/*
 * Decides on the UI thread what a file tap does from the local path found for the file. A
 * non-empty path opens the file at once; otherwise a running download of the same file shows a
 * message, and only when neither holds is the user asked to confirm a new download.
 */
package net.brabevel.oitalk.group.board.timeline;

import android.text.TextUtils;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.dialog.MessageBox;

class FileOpenRunnable implements Runnable {
    final FileDownloadCallback downloadCallback;
    final Object resultData;

    FileOpenRunnable(FileDownloadCallback downloadCallback, Object resultData) {
        this.downloadCallback = downloadCallback;
        this.resultData = resultData;
    }

    @Override
    public void run() {
        // A null result is treated like an empty path.
        String filePath = resultData != null ? (String) resultData : "";
        if ((!TextUtils.isEmpty(filePath))) {
            downloadCallback.listener.fragment.openFile(filePath);
        }
        else {
            if (downloadCallback.listener.fragment.isFileDownloading(downloadCallback.file)) {
                // The downloading label is a format string that takes the file name.
                String msg = String.format(downloadCallback.listener.fragment.getString(R.string.label_file_downloading), downloadCallback.file.name);
                MessageBox.showMessage(downloadCallback.listener.fragment.getContext(), msg);
                // Returns so a second download of the same file is not offered while
                // FileDownloader reports it running.
                return;
            }

            // 파일이 없을땐 다운받는다.
            downloadCallback.listener.fragment.showConfirmDownloadFileDlg(downloadCallback.file.name, new FileDownloadConfirmCallback(this));
        }
    }
}
