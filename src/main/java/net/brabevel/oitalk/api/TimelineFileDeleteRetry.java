/*
 * Resumes a timeline-file delete once re-authentication returns result code 0, by calling
 * deleteTimelineFile with the stored fileId and callback. For any other code, the callback, if
 * set, receives it unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class TimelineFileDeleteRetry implements Callbacks.Callback3 {
    final TimelineFileDeleteListener listener;

    TimelineFileDeleteRetry(TimelineFileDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object value, Object extra) {
        if (resultCode == 0) {
            listener.apiClient.deleteTimelineFile(listener.fileId, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, value, extra);
            }
        }
    }
}
