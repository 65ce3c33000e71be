/*
 * Handles the response to removing users from a party. Success notifies the callback, then deletes
 * each listed user from the local party records. An invalid token triggers re-authentication with
 * DeletePartyUsersReAuthCallback, which resends the same party id and user list. Other failures
 * only reach the callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.database.DBManager;

class DeletePartyUsersListener implements ApiClient.OnResponseListener {
    ApiClient client;
    Callbacks.Callback3 callback;
    List partyUsers;
    String partyId;

    DeletePartyUsersListener(ApiClient client, Callbacks.Callback3 callback, List partyUsers, String partyId) {
        this.client = client;
        this.callback = callback;
        this.partyUsers = partyUsers;
        this.partyId = partyId;
    }

    @Override
    public void onDone(boolean success, List<?> list, int error, String message) {
        if (success) {
            if (callback != null) {
                callback.onDone(client.toResultCode(success), error, message);
            }

            // Local rows are removed only after the server reports success and after the callback
            // returns, one call per user, on the thread that delivered onDone; each element must
            // be a String.
            for (int i = 0; i < partyUsers.size(); ++i) {
                DBManager.getInstance().deletePartyUser(partyId, (String) partyUsers.get(i), "", false);
            }
        } else {
            if (ApiErrorCode.isErrInvalidToken(error)){
                client.doReAuth(new DeletePartyUsersReAuthCallback(this));

                return;
            } else {
                if (callback != null) {
                    callback.onDone(client.toResultCode(success), error, message);
                }
            }
        }
    }
}
