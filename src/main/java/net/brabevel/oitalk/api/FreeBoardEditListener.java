package net.brabevel.oitalk.api;

import java.util.Iterator;
import java.util.List;

import net.brabevel.common.util.Callbacks;

/**
 * Response handler for a free-board edit. It keeps the request arguments so the request can be
 * sent again after re-auth.
 */
class FreeBoardEditListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String groupId;
    final String subject;
    final int kind;
    final String body;
    final String url;

    FreeBoardEditListener(ApiClient apiClient, Callbacks.Callback3 callback, String groupId, String subject, int kind, String body, String url) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.groupId = groupId;
        this.subject = subject;
        this.kind = kind;
        this.body = body;
        this.url = url;
    }

    @Override
    public void onDone(boolean success, List list, int errorCode, String error) {
        if (success) {
            Api.FreeBoardEdit dataObj = null;
            // Only the last list element is kept. An empty list leaves dataObj null, and the
            // callback then receives null.
            Iterator it = list.iterator();
            while (it.hasNext()) {
                dataObj = (Api.FreeBoardEdit) it.next();
            }
            if (this.callback != null) {
                this.callback.onDone(this.apiClient.toResultCode(success), dataObj, "");
            }
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            this.apiClient.doReAuth(new FreeBoardEditReAuthCallback(this));
        } else if (this.callback != null) {
            // On failure the second argument is the boxed server result code, not a data object.
            this.callback.onDone(this.apiClient.toResultCode(success), Integer.valueOf(errorCode), error);
        }
    }
}
