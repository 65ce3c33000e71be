/*
 * Resends a timeline reply after re-authentication, or forwards the failure to the caller.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class TimelineRepliesRetryCallback implements Callbacks.Callback3 {
    final TimelineRepliesCallback owner;

    @Override
    public void onDone(int resultCode, Object payload, Object errorDescription) {
        // Result 0 calls timelineReplies with reqNo before timelineId, an order that differs from
        // the listener's constructor, and hands over the original callback.
        if (resultCode == 0) {
            owner.apiClient.timelineReplies(owner.reqNo, owner.timelineId, owner.message, owner.emoticon,
                    owner.maps, owner.orgPath, owner.thumbPath, owner.multipartFiledName, owner.callback);
        } else if (owner.callback != null) {
            owner.callback.onDone(resultCode, payload, errorDescription);
        }
    }

    TimelineRepliesRetryCallback(TimelineRepliesCallback owner) {
        this.owner = owner;
    }
}
