/*
 * Answer handler for the download confirm dialog: only the OK button starts a DownloadFileFromURL
 * task for the file and activity of the original click; the back key arrives as -2 and does
 * nothing.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.common.util.Callbacks.Callback1;
import net.brabevel.common.util.DownloadFileFromURL;
import net.brabevel.oitalk.dialog.base.BaseDialog;

class FileDownloadConfirmCallback implements Callback1 {
    final FileOpenRunnable runnable;

    FileDownloadConfirmCallback(FileOpenRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onDone(int action_id) {
        // showConfirmDownloadFileDlg passes the clicked button id here, so any button other than
        // OK is ignored too.
        if (action_id == BaseDialog.BTN_OK) {

            DownloadFileFromURL asyncTask = new DownloadFileFromURL(runnable.downloadCallback.listener.fragment.getLifecycleActivity(), runnable.downloadCallback.file);
            asyncTask.execute();
        }
    }
}
