/*
 * Handles the response to fetching the replies of a free-board item by id. On success, the
 * callback gets the last list element cast to Api.FreeBoardReplyGet, or null for an empty list. A
 * token error leads to re-authentication with a FreeBoardReplyRetry. Other failures report the
 * status and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class FreeBoardReplyListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final String id;
    final Callbacks.Callback3 callback;

    FreeBoardReplyListener(ApiClient apiClient, Callbacks.Callback3 callback, String id) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.id = id;
    }

    @Override
    public void onDone(boolean success, List<?> list, int status, String statusMessage) {
        if (success) {
            Api.FreeBoardReplyGet data = null;
            // Overwrites data on each pass, so when there are several elements only the last one
            // survives.
            for (int i = 0; i < list.size(); i++) {
                data = ((Api.FreeBoardReplyGet) list.get(i));
            }
            if (callback != null) {
                callback.onDone(apiClient.toResultCode(success), data, "");
            }
        } else {
            if (ApiErrorCode.isErrInvalidToken(status)) {
                apiClient.doReAuth(new FreeBoardReplyRetry(this));
            } else {
                if (callback != null)
                    callback.onDone(apiClient.toResultCode(success), status, statusMessage);
            }
        }
    }
}
