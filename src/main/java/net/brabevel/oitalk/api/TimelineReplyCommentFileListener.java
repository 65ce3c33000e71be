/*
 * Handles the response to a timeline reply comment file upload. Success passes the returned list
 * to TimelineReplyCommentFileSaveTask on a background thread, which stores the record and then
 * hands orgPath and thumbPath to MediaStoreUtil.deletes. An invalid-token code starts
 * reauthentication with TimelineReplyCommentFileRetryCallback, which reissues
 * timelineCommentFileAdd from the stored fields. Other failures go to resultCallback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class TimelineReplyCommentFileListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 resultCallback;
    /**
     * groupId through commentId tag the stored file record, and orgPath and thumbPath are the
     * local paths passed on after saving. multipartFiledName is read only by the retry.
     */
    final String groupId, partyId, timelineId, replyId, commentId, orgPath, thumbPath, multipartFiledName;
    /**
     * The constructor takes resultCallback between thumbPath and multipartFiledName, unlike the retry call, so
     * check positional arguments carefully.
     */
    TimelineReplyCommentFileListener(ApiClient apiClient,
                                     String groupId,
                                     String partyId,
                                     String timelineId,
                                     String replyId,
                                     String commentId,
                                     String orgPath,
                                     String thumbPath,
                                     Callbacks.Callback3 resultCallback,
                                     String multipartFiledName
                                     ) {
        this.apiClient = apiClient;
        this.resultCallback = resultCallback;
        this.groupId = groupId;
        this.partyId = partyId;
        this.timelineId = timelineId;
        this.replyId = replyId;
        this.commentId = commentId;
        this.orgPath = orgPath;
        this.thumbPath = thumbPath;
        this.multipartFiledName = multipartFiledName;
    }

    @Override
    public void onDone(boolean flag, List<?> list, int res, String res_msg) {
        if (flag) {
            // The caller's callback is not invoked here; the save task reports after its database
            // and media steps.
            ThreadUtil.runOnBackgroundThread(new TimelineReplyCommentFileSaveTask(this, list, flag));
        } else {
            if (ApiErrorCode.isErrInvalidToken(res)) {
                apiClient.doReAuth(new TimelineReplyCommentFileRetryCallback(this));
            } else {
                if (resultCallback != null) {
                    resultCallback.onDone(apiClient.toResultCode(flag), res, res_msg);
                }
            }
        }
    }
}
