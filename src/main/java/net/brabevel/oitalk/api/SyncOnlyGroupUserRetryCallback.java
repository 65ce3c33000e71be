package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class SyncOnlyGroupUserRetryCallback implements Callbacks.Callback3 {

    final SyncOnlyGroupUserCallback outer;
    SyncOnlyGroupUserRetryCallback(SyncOnlyGroupUserCallback $outer){outer = $outer;}

    @Override
    public void onDone(int $result, Object $object1, Object $object2) {
        // Re-authentication success repeats syncOnlyGroupUser for the same group id and callback.
        // Other results pass through unchanged.
        if ($result == 0) {
            outer.outer.syncOnlyGroupUser(outer.groupId, outer.callback);
        } else {
            if (outer.callback != null) {
                outer.callback.onDone($result, $object1, $object2);
            }
        }
    }
}
