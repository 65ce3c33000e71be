/*
 * Handles the response of a party news request for one group. A success is stored by
 * PartyNewsRunnable on a background thread, even when the list is empty. An invalid-token error
 * starts re-authentication with ReAuthPartyNewsCallback, which resends the request with groupId
 * and syncDt. Other failures reach the callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks.Callback3;
import net.brabevel.common.util.ThreadUtil;

class PartyNewsListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final String groupId;
    final Callback3 callback;
    final String syncDt;
    PartyNewsListener(ApiClient apiClient, String groupId, Callback3 callback, String syncDt)
    {
        this.apiClient = apiClient;
        this.groupId = groupId;
        this.callback = callback;
        this.syncDt = syncDt;
    }

    @Override
    public void onDone(boolean success, List<?> list, int errorCode, String errorMessage) {
        if (success)
            ThreadUtil.runOnBackgroundThread(new PartyNewsRunnable(this, list, success));
        else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)){
                apiClient.doReAuth(new ReAuthPartyNewsCallback(PartyNewsListener.this));
            }
            else if (callback != null)
                callback.onDone(apiClient.toResultCode(success), errorCode, errorMessage);
        }
    }
}
