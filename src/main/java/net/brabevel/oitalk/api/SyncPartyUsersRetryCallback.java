package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class SyncPartyUsersRetryCallback implements Callbacks.Callback3 {

    final SyncPartyUsersCallback outer;
    SyncPartyUsersRetryCallback(SyncPartyUsersCallback $outer){outer = $outer;}

    @Override
    public void onDone(int $result, Object $object1, Object $object2) {
        // After re-authentication succeeds, syncPartyUsers reruns with the same four values and
        // callback. Failures pass through unchanged.
        if ($result == 0) {
            outer.outer.syncPartyUsers(outer.firstValue, outer.secondValue, outer.thirdValue, outer.fourthValue, outer.callback);
        } else {
            if (outer.callback != null) {
                outer.callback.onDone($result, $object1, $object2);
            }
        }
    }
}
