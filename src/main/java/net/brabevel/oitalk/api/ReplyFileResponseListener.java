/*
 * Handles the response to a reply file upload. On success it takes the returned _File, removes the
 * local copy through MediaStoreUtil, and notifies resultCallback. It then stores the file record
 * on a new thread with ReplyFileSaveTask. An invalid-token error re-authenticates with a
 * ReplyFileRetryCallback that repeats the upload from these fields.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.media.MediaStoreUtil;

class ReplyFileResponseListener implements ApiClient.OnResponseListener {

    final ApiClient apiClient;
    final String localPath;
    final String fileName;
    final Callbacks.Callback3 resultCallback;
    final String timelineId;
    final String boardId;
    final String parentId;
    final String replyId;
    /**
     * The upload description kept for the retry; inside onDone, the parameter of the same name
     * (the server's message) hides this field.
     */
    final String description;

    ReplyFileResponseListener(ApiClient apiClient, String localPath, String fileName, Callbacks.Callback3 resultCallback, String timelineId, String boardId, String parentId, String replyId, String description) {
        this.apiClient = apiClient;
        this.localPath = localPath;
        this.fileName = fileName;
        this.resultCallback = resultCallback;
        this.timelineId = timelineId;
        this.boardId = boardId;
        this.parentId = parentId;
        this.replyId = replyId;
        this.description = description;
    }

    @Override
    public void onDone(boolean resultSuccess, List<?> results, int errorCode, String description) {
        if (resultSuccess) {
            _File replyFile = null;
            // replyFile is the last element; an empty list leaves it null, and null is still
            // passed to the callback and the save task.
            for(int i = 0; i < results.size(); i++) {
                replyFile = (_File) results.get(i);
            }

            // local file remove
            MediaStoreUtil.deletes(App.context(), localPath, fileName);

            // The callback fires before ReplyFileSaveTask starts, so the database row may not
            // exist yet when the caller is notified.
            if (resultCallback != null)
                resultCallback.onDone(apiClient.toResultCode(resultSuccess), replyFile, "");

            new Thread(new ReplyFileSaveTask(this, replyFile)).start();

        } else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                apiClient.doReAuth(new ReplyFileRetryCallback(this));
            } else {
                if (resultCallback != null)
                    resultCallback.onDone(apiClient.toResultCode(resultSuccess), errorCode, description);
            }
        }
    }

}
