/*
 * Handles the response of a timeline delete request. On success, the timeline and the party news
 * with the same group, party and timeline ids are removed from the local database on the calling
 * thread, and then the callback runs. An invalid-token error triggers re-authentication through
 * ReAuthDeleteTimelineCallback, which resends the delete with the stored ids. Other failures are
 * passed to the callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks.Callback3;
import net.brabevel.oitalk.database.DBManager;

class DeleteTimelineListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final String groupId;
    final String partyId;
    final String timelineId;
    final Callback3 callback;

    DeleteTimelineListener(ApiClient apiClient, String groupId, String partyId, String timelineId, Callback3 callback){
        this.apiClient = apiClient;
        this.groupId = groupId;
        this.partyId = partyId;
        this.timelineId = timelineId;
        this.callback = callback;
    }
    @Override
    public void onDone(boolean success, List<?> list, int errorCode, String errorMessage) {
        if (success) {
            // Local rows are deleted only after the server reports success, so a failed request
            // leaves the local timeline in place.
            DBManager.getInstance().deleteTimeline(groupId, partyId, timelineId, false);
            // 해당 party news 도 지워줌.
            DBManager.getInstance().deletePartyNews(groupId, partyId, timelineId);

            if (callback != null)
                callback.onDone(apiClient.toResultCode(success), errorCode, errorMessage);
        }
        else {
            if (ApiErrorCode.isErrInvalidToken(errorCode))
                apiClient.doReAuth(new ReAuthDeleteTimelineCallback(DeleteTimelineListener.this));
            else if (callback != null)
                callback.onDone(apiClient.toResultCode(success), errorCode, errorMessage);
        }
    }
}
