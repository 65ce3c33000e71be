/*
 * Handles the response to adding a reply to a free-board post. The board id, content and
 * attachments are kept so that, after a token error and re-authentication, FreeBoardReplyAddRetry
 * can send the same reply again through FreeBoardReplyAdd. A success passes the created reply item
 * to the optional callback. Other failures pass the status and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class FreeBoardReplyAddListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final String boardId;
    final String content;
    /**
     * The raw list is handed back unchanged to FreeBoardReplyAdd on retry.
     */
    final List attachments;

    final Callbacks.Callback3 callback;

    FreeBoardReplyAddListener(ApiClient apiClient, Callbacks.Callback3 callback, String boardId, String content, List attachments) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.boardId = boardId;
        this.content = content;
        this.attachments = attachments;
    }

    @Override
    public void onDone(boolean success, List<?> list, int status, String statusMessage) {
        if (success) {
            // The callback runs once with the first returned item, or with null when the list is
            // empty.
            Api.FreeBoardTimelineReply data = list.isEmpty() ? null : ((Api.FreeBoardTimelineReply) list.get(0));
            if (callback != null) {
                callback.onDone(apiClient.toResultCode(success), data, "");
            }

        } else {
            if (ApiErrorCode.isErrInvalidToken(status)) {
                apiClient.doReAuth(new FreeBoardReplyAddRetry(this));
            } else {
                if (callback != null)
                    callback.onDone(apiClient.toResultCode(success), status, statusMessage);
            }
        }
    }
}
