/*
 * After doReAuth, a result code of 0 repeats noticeFileAdd with the stored group, room, writer,
 * paths, content and forceRefresh, passing the original callback so the retried outcome reaches
 * the caller; other codes are forwarded unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class NoticeFileAddReAuthCallback implements Callbacks.Callback3 {
    NoticeFileAddResponse response;

    NoticeFileAddReAuthCallback(NoticeFileAddResponse response) {
        this.response = response;
    }

    @Override
    public void onDone(int resultCode, Object o, Object o2) {
        if (resultCode == 0) {
            response.apiClient.noticeFileAdd(response.groupId, response.roomId, response.writerId, response.thumbPath, response.mediaPath, response.filePath,response.content,  response.forceRefresh, response.callback);
        } else {
            if (response.callback != null) {
                response.callback.onDone(resultCode, o, o2);
            }
        }
    }
}
