/*
 * Saves the modified schedule from a successful response, together with its goods, in one
 * transaction on a background thread, then reports the schedule to resultCallback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.database.DBManager;

class ScheduleSaveTask implements Runnable {

    final ScheduleResponseListener parent;
    final List results;
    final boolean resultSuccess;

    ScheduleSaveTask(ScheduleResponseListener parent, List results, boolean resultSuccess) {
        this.parent = parent;
        this.results = results;
        this.resultSuccess = resultSuccess;
    }

    @Override
    public void run() {
        net.brabevel.oitalk.api.model.Schedule schedule = null;

        // The last element of results is used as the schedule.
        for(int i = 0; i < results.size(); i++) {
            schedule = (net.brabevel.oitalk.api.model.Schedule) results.get(i);
        }

        try {
            DBManager.getInstance().beginTransaction();

            DBManager.getInstance().insertSchedule(schedule, false, false);

            // Goods are keyed by the schedule's group and party ids together with the request's
            // scheduleId.
            DBManager.getInstance().insertScheduleGoods(schedule.good, schedule.group_id, schedule.party_id, parent.scheduleId, false);

            DBManager.getInstance().setTransactionSuccessful();

        } finally {
            DBManager.getInstance().endTransaction();
        }

        // Reached only after endTransaction has run in the finally block.
        if (parent.resultCallback != null)
            parent.resultCallback.onDone(parent.apiClient.toResultCode(resultSuccess), schedule, "");
    }

}
