/*
 * Handles the response of syncPartyUsers. On success the caller first gets the last
 * PartyUserInfos.Data of the result list, then a new thread stores its party users through
 * SyncPartyUsersStoreTask. An invalid-token error re-authenticates and lets
 * SyncPartyUsersRetryCallback repeat the sync; other errors are forwarded.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class SyncPartyUsersCallback implements ApiClient.OnResponseListener {

    final Callbacks.Callback3 callback;
    final String stPartyUserSyncDt;
    final String stInvitationSyncDt;
    final String groupId;
    final String partyId;
    final ApiClient apiClient;
    SyncPartyUsersCallback(ApiClient apiClient, Callbacks.Callback3 callback, String partyId, String groupId, String stPartyUserSyncDt, String stInvitationSyncDt){
        this.apiClient = apiClient;
        this.callback = callback;
        this.partyId = partyId;
        this.groupId = groupId;
        this.stPartyUserSyncDt = stPartyUserSyncDt;
        this.stInvitationSyncDt = stInvitationSyncDt;
    }

    @Override
    public void onDone(boolean success, List results, int errorCode, String message) {
        if (success) {
            Api.PartyUserInfos.Data data = null;
            // Keeps the last element only; an empty list leaves data null, which the caller
            // receives and the store task ignores.
            for (int i = 0; i < results.size(); i++) {
                data = (Api.PartyUserInfos.Data) results.get(i);
            }

            if (callback != null) {
                // success is always true in this branch, so the caller always receives the item.
                callback.onDone(apiClient.toResultCode(success), success ? data : errorCode, message);
            }

            // Started after the callback, so the caller may read data before its party users are
            // stored.
            new Thread(new SyncPartyUsersStoreTask( this, data)).start();
        } else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                apiClient.doReAuth(new SyncPartyUsersRetryCallback( this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errorCode, message);
                }
            }
        }
    }
}
