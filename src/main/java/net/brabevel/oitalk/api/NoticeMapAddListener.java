/*
 * Handles the result of adding a notice map. Success passes the last Api.Notices result with the
 * code from toResultCode. An invalid token starts re-auth through NoticesRetryCallback, and other
 * failures pass the error code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

/**
 * Handles the response to adding a notice map. Zoom, mapType and placeSearch are kept so the add
 * can be repeated after re-auth.
 */
class NoticeMapAddListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String noticeId;
    final String center;
    final int zoom;
    final String mapType;
    final String placeSearch;

    NoticeMapAddListener(ApiClient apiClient, Callbacks.Callback3 callback, String noticeId, String center, int zoom, String mapType, String placeSearch) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.noticeId = noticeId;
        this.center = center;
        this.zoom = zoom;
        this.mapType = mapType;
        this.placeSearch = placeSearch;
    }

    @Override
    public void onDone(boolean isSuccess, List<?> results, int errorCode, String message) {
        if (isSuccess) {
            Api.Notices data = null;
            // Only the last element is kept, so an empty list passes null data to the callback.
            for(int i=0;i<results.size();i++) data = (Api.Notices) results.get(i);

            if(null != callback) {
                callback.onDone(apiClient.toResultCode(isSuccess), data, "");
            }
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            apiClient.doReAuth(new NoticesRetryCallback(this));
        } else {
            if(null != callback) {
                // Here the second argument is the integer error code, not a Notices object, so
                // callers must check the status before casting it.
                callback.onDone(apiClient.toResultCode(isSuccess), errorCode, message);
            }
        }
    }
}
