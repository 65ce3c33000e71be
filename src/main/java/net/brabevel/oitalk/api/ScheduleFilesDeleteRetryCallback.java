/*
 * Resumes a schedule files delete after reauthentication. Code zero calls deleteScheduleFiles with
 * the listener's scheduleId, fileList and caller callback; any other code goes to that callback
 * unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ScheduleFilesDeleteRetryCallback implements Callbacks.Callback3 {
    final ScheduleFilesDeleteListener listener;

    ScheduleFilesDeleteRetryCallback(ScheduleFilesDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int res, Object r1, Object r2) {
        if (res == 0) {
            listener.apiClient.deleteScheduleFiles(listener.scheduleId, listener.fileList, listener.resultCallback);
        } else {
            if (listener.resultCallback != null) {
                listener.resultCallback.onDone(res, r1, r2);
            }
        }
    }
}
