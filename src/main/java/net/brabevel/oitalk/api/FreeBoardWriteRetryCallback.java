package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class FreeBoardWriteRetryCallback implements Callbacks.Callback3 {

    final FreeBoardWriteListener outer;
    FreeBoardWriteRetryCallback(FreeBoardWriteListener $outer){outer = $outer;}

    @Override
    public void onDone(int $result, Object $object1, Object $object2) {
        // After a successful re-authentication the write repeats with every argument the listener
        // captured, in the same order, so the request is resent unchanged.
        if ($result == 0) {
            outer.outer.FreeBoardWrite(outer.firstText, outer.secondText, outer.thirdText, outer.flag, outer.fourthText, outer.content, outer.items, outer.firstFlag, outer.secondFlag, outer.number, outer.callback);
        } else {
            if (outer.callback != null) {
                outer.callback.onDone($result, $object1, $object2);
            }
        }
    }
}
