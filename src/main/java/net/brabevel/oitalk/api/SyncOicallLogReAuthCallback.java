/*
 * Completes re-authentication for SyncOicallLogListener. Code 0 calls syncOicallLog again with the
 * same mobile, date range, page, page size, onlySucc flag and callback; any other code is
 * forwarded to the callback with the re-auth arguments unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class SyncOicallLogReAuthCallback implements Callbacks.Callback3 {
    final SyncOicallLogListener listener;

    SyncOicallLogReAuthCallback(SyncOicallLogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object arg1, Object arg2) {
        if (resultCode == 0) {
            listener.apiClient.syncOicallLog(listener.mobile, listener.startDate, listener.endDate, listener.page, listener.pageSize, listener.onlySucc, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(resultCode, arg1, arg2);
            }
        }
    }
}
