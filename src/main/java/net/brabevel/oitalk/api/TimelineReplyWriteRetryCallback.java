package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class TimelineReplyWriteRetryCallback implements Callbacks.Callback3 {

    final TimelineReplyWriteListener outer;
    TimelineReplyWriteRetryCallback(TimelineReplyWriteListener $outer){outer = $outer;}

    @Override
    public void onDone(int $result, Object $object1, Object $object2) {
        // After re-authentication succeeds, the reply write is resent with the same texts, items
        // and callback. Failures pass through.
        if ($result == 0) {
            outer.outer.timelineReplyWrite(outer.firstText, outer.secondText, outer.items, outer.callback);
        } else {
            if (outer.callback != null) {
                outer.callback.onDone($result, $object1, $object2);
            }
        }
    }
}
