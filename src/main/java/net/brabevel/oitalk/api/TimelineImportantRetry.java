/*
 * Sends the timelineImportant request again with the stored timeline id and flag once
 * re-authentication returns result code 0. Any other code reaches the callback, when set, exactly
 * as received.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class TimelineImportantRetry implements Callbacks.Callback3 {
    final TimelineImportantListener listener;

    TimelineImportantRetry(TimelineImportantListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object value, Object extra) {
        if (resultCode == 0) {
            listener.apiClient.timelineImportant(listener.timelineId, listener.important, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, value, extra);
            }
        }
    }
}
