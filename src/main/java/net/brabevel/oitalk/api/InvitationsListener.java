/*
 * Syncs invitations from a response. On success it takes the last Invitations data in the results,
 * deletes the stored invitations keyed by invitationSyncDt, inserts the new ones if there are any,
 * and passes the list to the callback. An invalid-token error triggers re-authentication through
 * InvitationsReAuthCallback, which retries with the same sync value. Other errors reach the
 * callback as code, error code and message.
 */
package net.brabevel.oitalk.api;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Invitation;
import net.brabevel.oitalk.database.DBManager;

class InvitationsListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final String invitationSyncDt;
    final Callbacks.Callback3 callback;

    InvitationsListener(ApiClient apiClient, String invitationSyncDt, Callbacks.Callback3 callback) {
        this.apiClient = apiClient;
        this.invitationSyncDt = invitationSyncDt;
        this.callback = callback;
    }

    @Override
    public void onDone(boolean success, List<?> results, int errorCode, String error) {
        // Created before the branch so that on success the callback always receives a non-null
        // list, empty when the response held no invitations.
        List<Invitation> invitations = new ArrayList<>();
        if (success) {
            Api.Invitations.Data retVal = null;
            for (int i = 0; i < results.size(); i++) {
                retVal = (Api.Invitations.Data) results.get(i);
            }
            if (retVal != null) {
                if (retVal.invitations != null && !retVal.invitations.isEmpty()) {
                    invitations.addAll(retVal.invitations);
                }
            }
            // The delete keyed by invitationSyncDt runs even when the list is empty, so an empty
            // response still removes what was stored for that value.
            DBManager.getInstance().deleteInvitations(invitationSyncDt);
            if (!invitations.isEmpty()) {
                DBManager.getInstance().insertInvitations(invitations, false);
            }
            if (callback != null) {
                callback.onDone(apiClient.toResultCode(success), invitations, error);
            }
        } else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                apiClient.doReAuth(new InvitationsReAuthCallback(this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errorCode, error);
                }
            }
        }
    }
}
