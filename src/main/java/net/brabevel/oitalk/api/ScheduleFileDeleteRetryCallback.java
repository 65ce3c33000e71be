package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ScheduleFileDeleteRetryCallback implements Callbacks.Callback3 {
    final ScheduleFileDeleteListener listener;

    ScheduleFileDeleteRetryCallback(ScheduleFileDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int res, Object r1, Object r2) {
        // Zero from reauthentication repeats the delete for fileId with the same callback. Other
        // codes reach the caller unchanged.
        if (res == 0) {
            listener.apiClient.deleteScheduleFile(listener.fileId, listener.resultCallback);
        } else {
            if (listener.resultCallback != null) {
                listener.resultCallback.onDone(res, r1, r2);
            }
        }
    }
}
