/*
 * Runs after re-authentication for a failed timeline delete. Result 0 sends the delete again with
 * the listener's stored ids and callback; any other result is passed unchanged to that callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks.Callback3;

class ReAuthDeleteTimelineCallback implements Callback3 {
    final DeleteTimelineListener listener;
    ReAuthDeleteTimelineCallback(DeleteTimelineListener listener){
        this.listener = listener;
    }
    @Override
    public void onDone(int result, Object obj1, Object obj2) {
        if (result == 0)
            listener.apiClient.deleteTimeline(listener.groupId, listener.partyId, listener.timelineId, listener.callback);
        else if (listener.callback != null)
            listener.callback.onDone(result, obj1, obj2);
    }
}
