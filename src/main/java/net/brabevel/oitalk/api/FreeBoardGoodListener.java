/*
 * Handles the response to a free-board good request. Success hands the last list element, cast to
 * AddedIndex, to the callback with an empty message. An invalid-token error re-authenticates. Any
 * other error reaches the callback with its code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.AddedIndex;

class FreeBoardGoodListener implements ApiClient.OnResponseListener {
    ApiClient client;
    Callbacks.Callback3 callback;
    /**
     * These four values are kept only so that a retry after re-authentication can send the
     * identical request.
     */
    String groupId;
    String partyId;
    String idx;
    String timelineMeId;

    FreeBoardGoodListener(ApiClient client, Callbacks.Callback3 callback, String groupId,
                          String partyId, String idx, String timelineMeId) {
        this.client = client;
        this.callback = callback;
        this.groupId = groupId;
        this.partyId = partyId;
        this.idx = idx;
        this.timelineMeId = timelineMeId;
    }

    @Override
    public void onDone(final boolean success, List<?> list, int error, String message) {
        if (success) {
            AddedIndex d = null;
            // An empty list leaves d null, and null is then what the callback receives.
            for (int i = 0; i < list.size(); ++i)
                d = (AddedIndex) list.get(i);

            if (callback != null) callback.onDone(client.toResultCode(success), d, "");
        } else {
            //토큰이 유효한지 확인
            if (ApiErrorCode.isErrInvalidToken(error)){
                // Retried through FreeBoardGoodReAuthCallback, which reads the four saved arguments
                // from this listener.
                client.doReAuth(new FreeBoardGoodReAuthCallback(this));

                return;
            } else {
                if (callback != null)
                    callback.onDone(client.toResultCode(success), error, message);

            }
        }
    }
}
