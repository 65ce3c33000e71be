/*
 * Delivers the outcome of adding a map to a free board reply. A successful reply object goes
 * straight to the caller without any local storage. An invalid-token error hands this listener to
 * FreeBoardReplyRetryCallback, which reads the stored fields to resend the request, and other
 * failures pass the error code and message on.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

/**
 * Listener for adding a free board reply. It keeps the reply id, center, zoom, map type and
 * place search so a retry after re-authentication posts the same reply.
 */
class FreeBoardReplyMapAddCallback implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String freeBoardReplyId;
    final String center;
    final int zoom;
    final String mapType;
    final String placeSearch;

    FreeBoardReplyMapAddCallback(ApiClient apiClient, Callbacks.Callback3 callback, String freeBoardReplyId, String center, int zoom, String mapType, String placeSearch) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.freeBoardReplyId = freeBoardReplyId;
        this.center = center;
        this.zoom = zoom;
        this.mapType = mapType;
        this.placeSearch = placeSearch;
    }

    @Override
    public void onDone(boolean success, List<?> results, int errorCode, String errorMessage) {
        if (success) {
            Api.FreeBoardTimelineReply reply = null;
            // Only the last result is kept, so with an empty list the caller receives a null reply
            // together with the success code.
            for (int i = 0; i < results.size(); i++) {
                reply = (Api.FreeBoardTimelineReply) results.get(i);
            }
            if (callback != null) {
                callback.onDone(apiClient.toResultCode(success), reply, "");
            }
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            apiClient.doReAuth(new FreeBoardReplyRetryCallback(this));
        } else if (callback != null) {
            callback.onDone(apiClient.toResultCode(success), errorCode, errorMessage);
        }
    }
}
