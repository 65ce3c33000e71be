package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * Code 0 re-requests the timeline with the same group, party, timeline id and previous update
 * date. A failed reauth reports its code and results to the callback.
 */
class TimelineReAuthCallback implements Callbacks.Callback3 {
    TimelineListener listener;

    TimelineReAuthCallback(TimelineListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int code, Object result1, Object result2) {
        if (code == 0) {
            listener.client.getTimeline(listener.groupId, listener.partyId, listener.timelineId, listener.prevUpdateDt, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(code, result1, result2);
            }
        }
    }
}
