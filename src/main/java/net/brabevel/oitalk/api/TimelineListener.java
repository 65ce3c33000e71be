/*
 * Handles a single-timeline fetch. Success passes the list to GetTimelineSaveTask on a background
 * thread, which saves it and calls the callback. An invalid token re-authenticates, and
 * TimelineReAuthCallback repeats getTimeline with the same ids and previous update date. Other
 * errors reach the callback directly.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.database.DBManager;

class TimelineListener implements ApiClient.OnResponseListener {
    ApiClient client;
    /**
     * GetTimelineSaveTask compares this with the fetched update_dt to decide whether the stored
     * replies are rebuilt.
     */
    String prevUpdateDt;
    String groupId;
    String partyId;
    String timelineId;
    Callbacks.Callback3 callback;

    TimelineListener(ApiClient client, String prevUpdateDt, String groupId, String partyId, String timelineId, Callbacks.Callback3 callback) {
        this.client = client;
        this.prevUpdateDt = prevUpdateDt;
        this.groupId = groupId;
        this.partyId = partyId;
        this.timelineId = timelineId;
        this.callback = callback;
    }

    @Override
    public void onDone(final boolean success, final List<?> list, final int error, final String message) {
        if (success) {
            ThreadUtil.runOnBackgroundThread(new GetTimelineSaveTask(this, list, success));
        } else {
            //토큰이 유효한지 확인
            if (ApiErrorCode.isErrInvalidToken(error)){
                client.doReAuth(new TimelineReAuthCallback(this));
                return;
            } else {
                //비공개 된 파티인지 확인
                if (error == -32) {
                    DBManager.getInstance().deleteTimeline(groupId, partyId, timelineId, false);

                    //news도 지워준다.
                    DBManager.getInstance().deletePartyNews(groupId, partyId, timelineId);
                }

                if (callback != null) {
                    callback.onDone(client.toResultCode(success), error, message);
                }
            }
        }
    }
}
