package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * Response handler that keeps every request argument so the same call can be rebuilt after
 * re-authentication.
 */
class ListResponseRetryListener implements ApiClient.OnResponseListener {

    final ApiClient apiClient;
    final Callbacks.Callback3 resultCallback;

    final long timelineId;
    final String text;
    final String title;
    final String sender;
    final List items;
    final String summary;
    final String tag;
    final String code;

    ListResponseRetryListener(ApiClient apiClient, Callbacks.Callback3 resultCallback, long timelineId, String text, String title, String sender, List items, String summary, String tag, String code) {
        this.apiClient = apiClient;
        this.resultCallback = resultCallback;
        this.timelineId = timelineId;
        this.text = text;
        this.title = title;
        this.sender = sender;
        this.items = items;
        this.summary = summary;
        this.tag = tag;
        this.code = code;
    }


    @Override
    public void onDone(boolean resultSuccess, List<?> results, int errorCode, final String description) {
        // Success work moves off the calling thread. Only an invalid token triggers re-auth; any
        // other failure goes straight to the callback with errorCode and description.
        if (resultSuccess) {
            ThreadUtil.runOnBackgroundThread(new NoticeReplySaver(this, results, resultSuccess));

        } else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                apiClient.doReAuth(new NoticeCommentReplyRetry(this));
            } else {
                if (resultCallback != null)
                    resultCallback.onDone(apiClient.toResultCode(resultSuccess), errorCode, description);
            }
        }
    }

}
