/*
 * Writes a fetched schedule, its replies and its goods to the database in one transaction. It then
 * reports the data, and whether a full clear happened, to the caller.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.database.DBManager;

class GetScheduleSaveTask implements Runnable {

    final GetScheduleListener listener;
    final List _results;
    final boolean isSuccess;

    GetScheduleSaveTask(GetScheduleListener listener, List results, boolean isSuccess) {
        this.listener = listener;
        this._results = results;
        this.isSuccess = isSuccess;
    }

    @Override
    public void run() {
        Api.getSchedule.Data resultData = null;
        // Keeps only the last element. With an empty list resultData stays null, nothing is
        // written, and the callback gets null with allClear false.
        for (int i = 0; i < _results.size(); i++) resultData = (Api.getSchedule.Data) _results.get(i);
        boolean allClear = false;
        if (null != resultData) {
            try {
                DBManager.getInstance().beginTransaction();
                // A clear happens when no previous date was given or when it differs from the
                // server's update_dt. For example, prev "X" with update_dt "X" keeps the existing
                // replies. Prev null, or "X" against "Y", wipes them first and records the new
                // date afterwards.
                allClear = null == listener.prevUpdateDt || !listener.prevUpdateDt.equals(resultData.schedule.update_dt) ? true : false;
                if (allClear) {
                    DBManager.getInstance().deleteScheduleReplyAll(listener.groupId, listener.partyId, listener.scheduleId);
                }

                DBManager.getInstance().insertSchedule(resultData.schedule, false, false);
                DBManager.getInstance().insertScheduleReplys(resultData.schedule_replys, false);
                DBManager.getInstance().insertScheduleGoods(resultData.schedule.good, listener.groupId, listener.partyId, resultData.schedule._id, false);
                if (allClear) {
                    DBManager.getInstance().updateSchedulePrevUpdateDate(listener.groupId, listener.partyId, listener.scheduleId, resultData.schedule.update_dt);
                }

                // Reached only after every write above completes; endTransaction in finally runs
                // either way.
                DBManager.getInstance().setTransactionSuccessful();

            } finally {
                DBManager.getInstance().endTransaction();
            }
        }

        if (listener.callback != null) {
            listener.callback.onDone(listener.apiClient.toResultCode(isSuccess), resultData, allClear);
        }
    }
}
