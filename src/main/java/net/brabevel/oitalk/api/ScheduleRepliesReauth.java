/*
 * Continuation given to doReAuth: a reauth code of 0 calls scheduleReplies again with the stored
 * request number, card, text, emoticon, maps, image paths and content type, and any other code
 * goes to the callback with its arguments.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ScheduleRepliesReauth implements Callbacks.Callback3 {
    final ScheduleRepliesCallback owner;

    ScheduleRepliesReauth(ScheduleRepliesCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onDone(int code, Object arg1, Object arg2) {
        if (code == 0) {
            owner.apiClient.scheduleReplies(owner.reqNo, owner.cardId, owner.text, owner.emoticon, owner.maps, owner.resizedPath, owner.thumbPath, owner.contentType, owner.callback);
            return;
        }
        if (owner.callback != null) {
            owner.callback.onDone(code, arg1, arg2);
        }
    }
}
