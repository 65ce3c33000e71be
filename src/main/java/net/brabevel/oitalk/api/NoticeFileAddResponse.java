/*
 * Holds a notice file upload's parameters and handles its reply. Success moves row storage and
 * local file cleanup to NoticeFileInsertTask on a background thread. An invalid-token error
 * re-authenticates and retries via NoticeFileAddReAuthCallback. Other failures call back at once
 * with the int error code.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class NoticeFileAddResponse implements ApiClient.OnResponseListener {
    ApiClient apiClient;
    String groupId;
    String roomId;
    String writerId;
    String thumbPath;
    String mediaPath;
    String filePath;
    String content;
    boolean forceRefresh;
    /**
     * Read by NoticeFileInsertTask to choose which local files to delete.
     */
    boolean isVideo;
    Callbacks.Callback3 callback;


    /**
     * The parameter order here (contents, isVideo, mediaPath, filePath, thumbPath) differs from
     * the field order and from noticeFileAdd's (thumbPath, mediaPath, filePath, content), so check
     * positions when adding arguments.
     */
    NoticeFileAddResponse(ApiClient apiClient, String groupId, String roomId, String writerId, String contents, boolean isVideo, String mediaPath, String filePath, String thumbPath, Callbacks.Callback3 callback, boolean forceRefresh) {
        this.apiClient = apiClient;
        this.groupId = groupId;
        this.roomId = roomId;
        this.writerId = writerId;
        this.filePath = filePath;
        this.isVideo = isVideo;
        this.mediaPath = mediaPath;
        this.thumbPath = thumbPath;
        this.content = contents;
        this.callback = callback;
        this.forceRefresh = forceRefresh;
    }


    @Override
    public void onDone(boolean success, List<?> items, int errCode, String errMsg) {
        if (success) {
            ThreadUtil.runOnBackgroundThread(new NoticeFileInsertTask(this, items, success));
        } else {
            if (ApiErrorCode.isErrInvalidToken(errCode)) {
                apiClient.doReAuth(new NoticeFileAddReAuthCallback(this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errCode, errMsg);
                }
            }
        }
    }
}
