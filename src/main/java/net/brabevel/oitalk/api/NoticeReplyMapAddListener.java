/*
 * Handles the response to adding a map to a notice reply, keeping commentId, center, zoom, mapType
 * and placeSearch so NoticeReplyMapAddReAuthCallback can resend the same request after an
 * invalid-token error.
 */
package net.brabevel.oitalk.api;

import java.util.Iterator;
import java.util.List;

import net.brabevel.common.util.Callbacks;

class NoticeReplyMapAddListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String commentId;
    final String center;
    final int zoom;
    final String mapType;
    final String placeSearch;

    NoticeReplyMapAddListener(ApiClient apiClient, Callbacks.Callback3 callback, String commentId, String center, int zoom, String mapType, String placeSearch) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.commentId = commentId;
        this.center = center;
        this.zoom = zoom;
        this.mapType = mapType;
        this.placeSearch = placeSearch;
    }

    @Override
    public void onDone(boolean success, List list, int errorCode, String error) {
        if (success) {
            // After the loop this holds the last list element, or null when the list is empty, and
            // that value goes to the callback with an empty message.
            Api.NoiceReply dataObj = null;
            Iterator it = list.iterator();
            while (it.hasNext()) {
                dataObj = (Api.NoiceReply) it.next();
            }
            if (this.callback != null) {
                this.callback.onDone(this.apiClient.toResultCode(success), dataObj, "");
            }
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            this.apiClient.doReAuth(new NoticeReplyMapAddReAuthCallback(this));
        } else if (this.callback != null) {
            // Failures other than an invalid token report the boxed error code together with the
            // server's error text.
            this.callback.onDone(this.apiClient.toResultCode(success), Integer.valueOf(errorCode), error);
        }
    }
}
