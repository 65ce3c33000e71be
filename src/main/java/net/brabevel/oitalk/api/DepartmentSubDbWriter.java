package net.brabevel.oitalk.api;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.database.DBManager;

class DepartmentSubDbWriter implements Runnable {
    final DepartmentSubListener listener;
    final List lists;
    final boolean ok;

    DepartmentSubDbWriter(DepartmentSubListener listener, List lists, boolean ok) {
        this.listener = listener;
        this.lists = lists;
        this.ok = ok;
    }

    @Override
    public void run() {
        // Every element is kept, and the whole list is later passed to the callback.
        List<Department> result = new ArrayList<>();
        for (int i = 0; i < lists.size(); i++) {
            result.add((Department) lists.get(i));
        }

        Debug.beginTimeTracking("@@@@ DepartmentListsSub DB write");
        // The old sub-departments for groupId are deleted before the insert, so a sync replaces the
        // set rather than adding to it. An empty response leaves none.
        DBManager.getInstance().deletedDepartmentSub(listener.groupId);
        DBManager.getInstance().insertDepartmentsSub(result, true);
        Debug.endTimeTracking("@@@@ DepartmentListsSub DB write");

        // Called after the DB write, with the full list that was written.
        if (listener.resultCallback != null) {
            listener.resultCallback.onDone(listener.apiClient.toResultCode(ok), result, "");
        }
    }
}
