/*
 * After re-authentication, code 0 calls syncPartyUsers again with the saved party id, group id,
 * both sync dates and callback. Any other code passes the re-auth result to that callback
 * unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class SyncPartyUsersRetryCallback implements Callbacks.Callback3 {

    final SyncPartyUsersCallback listener;
    SyncPartyUsersRetryCallback(SyncPartyUsersCallback listener){this.listener = listener;}

    @Override
    public void onDone(int resultCode, Object $object1, Object $object2) {
        if (resultCode == 0) {
            listener.apiClient.syncPartyUsers(listener.partyId, listener.groupId, listener.stPartyUserSyncDt, listener.stInvitationSyncDt, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, $object1, $object2);
            }
        }
    }
}
