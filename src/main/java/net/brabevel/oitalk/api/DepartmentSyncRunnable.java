/*
 * Writes a department list response for one group to the database in a single transaction on a
 * background thread, then reports the stored data to the listener's callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.database.DBManager;

class DepartmentSyncRunnable implements Runnable {
    final DepartmentListListener listener;
    final List list;
    final boolean success;
    final String message;

    DepartmentSyncRunnable(DepartmentListListener listener, List list, boolean success, String message) {
        this.listener = listener;
        this.list = list;
        this.success = success;
        this.message = message;
    }

    @Override
    public void run() {
        Api.DepartmentLists.Data data = null;
        // Only the last item of the list is used. DepartmentListListener starts this runnable only
        // when the list has at least one item.
        for (int i = 0; i < list.size(); i++)
            data = (Api.DepartmentLists.Data)list.get(i);

        // 부서 정보 저장.
        try {
            // The optional delete, the department insert and the user count insert share one
            // transaction. setTransactionSuccessful is reached only if none of them throws, and
            // endTransaction in finally runs either way.
            DBManager.getInstance().beginTransaction();

            if (listener.clearExisting)
                DBManager.getInstance().deletedDepartment(listener.groupId);
            DBManager.getInstance().insertDepartments(listener.groupId, "", data.departments, data.sync_dt, false);

            // group user total count.
            DBManager.getInstance().insertGroupUserTotalCount(listener.groupId, data.group_user_count, false);

            DBManager.getInstance().setTransactionSuccessful();
        }
        finally {
            DBManager.getInstance().endTransaction();
        }

        if (listener.callback != null)
            listener.callback.onDone(listener.apiClient.toResultCode(success), data, message);
    }
}
