package net.brabevel.oitalk.group.board.timeline;

import android.text.TextUtils;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.dialog.MessageBox;

/**
 * Runs on the UI thread with the local path found for the file. A non-empty path opens the file.
 * Otherwise a download already running only shows a message. Failing that, the user is asked to
 * download.
 */
class FileOpenRunnable implements Runnable {
    final FileDownloadCallback outer;
    final Object resultData;

    FileOpenRunnable(FileDownloadCallback outer, Object resultData) {
        this.outer = outer;
        this.resultData = resultData;
    }

    @Override
    public void run() {
        String filePath = resultData != null ? (String) resultData : "";
        if ((!TextUtils.isEmpty(filePath))) {
            outer.listener.fragment.openFile(filePath);
        }
        else {
            if (outer.listener.fragment.isFileDownloading(outer.file)) {
                String msg = String.format(outer.listener.fragment.getString(R.string.label_file_downloading), outer.file.name);
                MessageBox.showMessage(outer.listener.fragment.getContext(), msg);
                return;
            }

            // 파일이 없을땐 다운받는다.
            outer.listener.fragment.showConfirmDownloadFileDlg(outer.file.name, new FileDownloadConfirmCallback(this));
        }
    }
}
