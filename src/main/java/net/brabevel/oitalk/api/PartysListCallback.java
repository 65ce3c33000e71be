/*
 * Handles the reply to a getPartysInfo request for a list of party IDs and gives the caller the
 * returned Party objects as a new list. An invalid token reauthenticates through
 * PartysReauthCallback, which asks again for the same IDs.
 */
package net.brabevel.oitalk.api;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Party;

class PartysListCallback implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final List partyIds;

    PartysListCallback(ApiClient apiClient, Callbacks.Callback3 callback, List partyIds) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.partyIds = partyIds;
    }

    @Override
    public void onDone(boolean success, List<?> items, int code, String msg) {
        // Built before the branch but filled only on success; each item is cast to Party, so an
        // item of another type throws ClassCastException.
        List results = new ArrayList();

        if (success) {
            for (int i = 0; i < items.size(); i++) {
                Party party = (Party) items.get(i);
                results.add(party);
            }
            if (callback != null) {
                // On success arg1 is the Party list, while on failure it is the numeric code, so
                // callers must check the result code before casting arg1.
                callback.onDone(apiClient.toResultCode(success), results, msg);
            }
            return;
        }
        if (ApiErrorCode.isErrInvalidToken(code)) {
            apiClient.doReAuth(new PartysReauthCallback(this));
            return;
        }
        if (callback != null) {
            callback.onDone(apiClient.toResultCode(success), code, msg);
        }
    }
}
