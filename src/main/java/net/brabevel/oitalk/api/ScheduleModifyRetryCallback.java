/*
 * Called with the re-auth result for ScheduleResponseListener. Code 0 resends scheduleModify with
 * the id, title, content, important, priority, start and end dates, maps and resultCallback; any
 * other code is passed with its arguments to resultCallback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ScheduleModifyRetryCallback implements Callbacks.Callback3 {

    final ScheduleResponseListener parent;

    ScheduleModifyRetryCallback(ScheduleResponseListener parent) {
        this.parent = parent;
    }


    @Override
    public void onDone(int resultCode, Object arg1, Object arg2) {
        if (resultCode == 0)
            parent.apiClient.scheduleModify(parent.scheduleId, parent.title, parent.content, parent.important, parent.priority, parent.startDate, parent.endDate, parent.maps, parent.resultCallback);

        else {
            if (parent.resultCallback != null)
                parent.resultCallback.onDone(resultCode, arg1, arg2);
        }
    }

}
