/*
 * Repeats timelineModify after re-authentication with the listener's stored values and the
 * original callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class TimelineModifyRetryCallback implements Callbacks.Callback3 {
    final TimelineModifyCallback owner;

    @Override
    public void onDone(int resultCode, Object payload, Object errorDescription) {
        // Result 0 triggers the repeat. Note that timelineModify takes the callback last, unlike
        // the listener's constructor, which takes it third. Other results pass through unchanged.
        if (resultCode == 0) {
            owner.apiClient.timelineModify(owner.timelineId, owner.title, owner.content, owner.important,
                    owner.opened, owner.maps, owner.callback);
        } else if (owner.callback != null) {
            owner.callback.onDone(resultCode, payload, errorDescription);
        }
    }

    TimelineModifyRetryCallback(TimelineModifyCallback owner) {
        this.owner = owner;
    }
}
