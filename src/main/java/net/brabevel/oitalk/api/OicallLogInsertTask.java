/*
 * Runs the success path of SyncOicallLogListener on a background thread. It stores the oicall_log
 * entries of the last result under the listener's mobile value, then reports that result to the
 * callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.database.DBManager;

class OicallLogInsertTask implements Runnable {
    final SyncOicallLogListener listener;
    final List results;
    final boolean success;

    OicallLogInsertTask(SyncOicallLogListener listener, List results, boolean success) {
        this.listener = listener;
        this.results = results;
        this.success = success;
    }

    @Override
    public void run() {
        Api.GetOicallLog.Data ret = null;
        // An empty result list leaves ret null, so nothing is inserted and the callback receives
        // null.
        for (int i = 0; i < results.size(); i++) {
            ret = (Api.GetOicallLog.Data) results.get(i);
        }
        if (ret != null) {
            DBManager.getInstance().insertOicallLogs(listener.mobile, ret.oicall_log, false);
        }
        if (listener.callback != null) {
            listener.callback.onDone(listener.apiClient.toResultCode(success), ret, "");
        }
    }
}
