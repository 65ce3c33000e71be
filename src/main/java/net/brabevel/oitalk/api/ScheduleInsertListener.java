package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Content;
import net.brabevel.oitalk.api.model.Schedule;
import net.brabevel.oitalk.api.model.Sec;
import net.brabevel.oitalk.database.DBManager;

/**
 * Listener for writing a schedule. Every request argument is kept so that after re-authentication
 * the identical write can be sent again with the original callback.
 */
class ScheduleInsertListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String groupId;
    final String title;
    final Sec secInfo;
    final String place;
    final Content content;
    final List attendees;
    final List photos;
    final boolean allDay;
    final boolean alarm;
    final String repeatRule;
    final String memo;
    final boolean notify;
    final long startTime;
    final String tag;

    @Override
    public void onDone(boolean success, List<?> results, int errorCode, String errorMessage) {
        if (success) {
            Schedule schedule = null;
            // Only the last result is kept; an empty list leaves schedule null.
            for (int i = 0; i < results.size(); i++) {
                schedule = (Schedule) results.get(i);
            }
            // The local insert runs on the thread delivering this response, with no transaction
            // around it, and before the callback is invoked.
            DBManager.getInstance().insertSchedule(schedule, false, true);
            if (callback != null) {
                callback.onDone(apiClient.toResultCode(success), schedule, "");
            }
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            apiClient.doReAuth(new ScheduleWriteRetryCallback(this));
        } else if (callback != null) {
            // On failure the payload carries the int error code and the third argument the
            // message.
            callback.onDone(apiClient.toResultCode(success), errorCode, errorMessage);
        }
    }

    ScheduleInsertListener(ApiClient apiClient, Callbacks.Callback3 callback, String groupId, String title,
                           Sec secInfo, String place, Content content, List attendees, List photos,
                           boolean allDay, boolean alarm, String repeatRule, String memo, boolean notify,
                           long startTime, String tag) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.groupId = groupId;
        this.title = title;
        this.secInfo = secInfo;
        this.place = place;
        this.content = content;
        this.attendees = attendees;
        this.photos = photos;
        this.allDay = allDay;
        this.alarm = alarm;
        this.repeatRule = repeatRule;
        this.memo = memo;
        this.notify = notify;
        this.startTime = startTime;
        this.tag = tag;
    }
}
