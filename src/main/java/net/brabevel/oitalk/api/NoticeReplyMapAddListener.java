package net.brabevel.oitalk.api;

import java.util.Iterator;
import java.util.List;

import net.brabevel.common.util.Callbacks;

/**
 * Response handler for adding a notice reply. It keeps the arguments so the reply can be sent
 * again after a token refresh.
 */
class NoticeReplyMapAddListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String groupId;
    final String accountId;
    final int category;
    final String url;
    final String contents;

    NoticeReplyMapAddListener(ApiClient apiClient, Callbacks.Callback3 callback3, String str, String str2, int i, String str3, String str4) {
        this.apiClient = apiClient;
        this.callback = callback3;
        this.groupId = str;
        this.accountId = str2;
        this.category = i;
        this.url = str3;
        this.contents = str4;
    }

    @Override
    public void onDone(boolean z, List list, int i, String str) {
        if (z) {
            Api.NoiceReply dataObj = null;
            // Only the last element is kept. With an empty list the callback gets null as its
            // data.
            Iterator it = list.iterator();
            while (it.hasNext()) {
                dataObj = (Api.NoiceReply) it.next();
            }
            if (this.callback != null) {
                this.callback.onDone(this.apiClient.toResultCode(z), dataObj, "");
            }
        } else if (ApiErrorCode.isErrInvalidToken(i)) {
            this.apiClient.doReAuth(new NoticeReplyMapAddReAuthCallback(this));
        } else if (this.callback != null) {
            this.callback.onDone(this.apiClient.toResultCode(z), Integer.valueOf(i), str);
        }
    }
}
