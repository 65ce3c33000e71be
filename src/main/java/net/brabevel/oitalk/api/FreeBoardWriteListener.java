/*
 * Receives the FreeBoardWrite response. A success hands the result list to FreeBoardWriteStoreTask
 * on a background thread, which stores the timeline and then calls back. An invalid-token error
 * starts re-authentication with FreeBoardWriteRetryCallback, and any other error goes straight to
 * the caller with the error code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.api.model.Content;

/**
 * Keeps every argument of the FreeBoardWrite request. An invalid-token failure can then be retried
 * after re-authentication with the same content and maps.
 */
class FreeBoardWriteListener implements ApiClient.OnResponseListener {

    final String groupId;
    final String partyId;
    final String boardId;
    final boolean parentId;
    final String title;
    final Content content;
    final List maps;
    final boolean haveFile;
    final boolean opened;
    final long reqNo;
    final Callbacks.Callback3 callback;
    final ApiClient apiClient;
    FreeBoardWriteListener(ApiClient apiClient, Callbacks.Callback3 callback, String groupId, String partyId, String boardId, boolean parentId, String title, Content content, List maps, boolean haveFile, boolean opened, long reqNo){
        this.apiClient = apiClient;
        this.callback = callback;
        this.groupId = groupId;
        this.partyId = partyId;
        this.boardId = boardId;
        this.parentId = parentId;
        this.title = title;
        this.content = content;
        this.maps = maps;
        this.haveFile = haveFile;
        this.opened = opened;
        this.reqNo = reqNo;
    }

    @Override
    public void onDone(boolean success, List results, int errorCode, String message) {
        if (success) {
            // The caller is not notified here on success; the store task calls back once the
            // database write has finished.
            ThreadUtil.runOnBackgroundThread(new FreeBoardWriteStoreTask(this, results, success));
        } else {
            if (ApiErrorCode.isErrInvalidToken(errorCode)) {
                // Passing this listener lets the retry rebuild the identical request, including
                // reqNo and the same callback.
                apiClient.doReAuth(new FreeBoardWriteRetryCallback( this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errorCode, message);
                }
            }
        }
    }
}
