/*
 * Runs after re-auth for ScheduleReplyListener: a result code of 0 calls scheduleReplyModify with
 * the stored scheduleId, text, emoticon and callback, and any other code is passed on unchanged,
 * if a callback is set.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ScheduleReplyModifyRetry implements Callbacks.Callback3 {
    final ScheduleReplyListener listener;

    ScheduleReplyModifyRetry(ScheduleReplyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object result, Object error) {
        if (resultCode == 0) {
            listener.apiClient.scheduleReplyModify(listener.scheduleId, listener.text, listener.emoticon, listener.resultCallback);
        } else if (listener.resultCallback != null) {
            listener.resultCallback.onDone(resultCode, result, error);
        }
    }
}
