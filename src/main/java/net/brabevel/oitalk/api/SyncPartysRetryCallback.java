package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class SyncPartysRetryCallback implements Callbacks.Callback3 {

    final SyncPartysCallback outer;
    SyncPartysRetryCallback(SyncPartysCallback $outer){outer = $outer;}

    @Override
    public void onDone(int $result, Object $object1, Object $object2) {
        // After a successful re-authentication the sync reruns with the same three values and
        // callback. Failures pass through unchanged.
        if ($result == 0) {
            outer.outer.syncPartys(outer.firstValue, outer.secondValue, outer.thirdValue, outer.callback);
        } else {
            if (outer.callback != null) {
                outer.callback.onDone($result, $object1, $object2);
            }
        }
    }
}
