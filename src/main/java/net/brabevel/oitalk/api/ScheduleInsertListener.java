/*
 * Handles the server reply to a schedule write. On success it saves the returned Schedule to the
 * local database and then hands it to the caller. An invalid-token error starts re-authentication
 * through ScheduleWriteRetryCallback, which reads the fourteen request values held here to call
 * ScheduleWrite again. Other failures pass the error on.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Content;
import net.brabevel.oitalk.api.model.Schedule;
import net.brabevel.oitalk.api.model.Sec;
import net.brabevel.oitalk.database.DBManager;

class ScheduleInsertListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    /**
     * Every field from groupId down to aloneId is kept only so the retry can repeat the identical
     * request; none of them is read on success.
     */
    final String groupId;
    final String partyId;
    final Sec sec;
    final String title;
    final Content content;
    final List maps;
    final List departments;
    final boolean haveFile;
    final boolean allDay;
    final String startDt;
    final String endDt;
    final boolean opened;
    final long reqNo;
    final String aloneId;

    @Override
    public void onDone(boolean success, List<?> results, int errorCode, String errorMessage) {
        if (success) {
            Schedule schedule = null;
            // Only the last element is kept, so an empty list reaches insertSchedule and the
            // callback as null.
            for (int i = 0; i < results.size(); i++) {
                schedule = (Schedule) results.get(i);
            }
            // The insert runs on the calling thread without an explicit transaction, and it
            // finishes before the caller is notified.
            DBManager.getInstance().insertSchedule(schedule, false, true);
            if (callback != null) {
                callback.onDone(apiClient.toResultCode(success), schedule, "");
            }
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            apiClient.doReAuth(new ScheduleWriteRetryCallback(this));
        } else if (callback != null) {
            callback.onDone(apiClient.toResultCode(success), errorCode, errorMessage);
        }
    }

    ScheduleInsertListener(ApiClient apiClient, Callbacks.Callback3 callback, String groupId, String partyId,
                           Sec sec, String title, Content content, List maps, List departments,
                           boolean haveFile, boolean allDay, String startDt, String endDt, boolean opened,
                           long reqNo, String aloneId) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.groupId = groupId;
        this.partyId = partyId;
        this.sec = sec;
        this.title = title;
        this.content = content;
        this.maps = maps;
        this.departments = departments;
        this.haveFile = haveFile;
        this.allDay = allDay;
        this.startDt = startDt;
        this.endDt = endDt;
        this.opened = opened;
        this.reqNo = reqNo;
        this.aloneId = aloneId;
    }
}
