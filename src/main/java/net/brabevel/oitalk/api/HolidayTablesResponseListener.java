/*
 * Handles the holiday-table response. Success hands the list to HolidayTablesRunnable on a
 * background thread, which stores it and then calls back. Invalid-token failures re-authenticate
 * and retry, and other failures reach the callback with code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class HolidayTablesResponseListener implements ApiClient.OnResponseListener {
    ApiClient client;
    /**
     * Read by HolidayTablesRunnable: when true, the stored holiday tables are deleted inside the
     * same transaction before the new rows are inserted.
     */
    boolean clearExisting;
    Callbacks.Callback3 callback;
    String regionCode;
    String syncDt;

    HolidayTablesResponseListener (ApiClient client, boolean clearExisting, Callbacks.Callback3 cb, String regionCode, String syncDt)
    {
        this.client = client;
        this.clearExisting = clearExisting;
        this.callback = cb;
        this.regionCode = regionCode;
        this.syncDt = syncDt;
    }

    public void onDone(boolean success, List list, final int code, final String errorMessage)
    {
        if (success) {
            ThreadUtil.runOnBackgroundThread (new HolidayTablesRunnable(this, list, success));
        } else {
            if (ApiErrorCode.isErrInvalidToken(code)) {
                client.doReAuth(new HolidayTablesReAuthCallback(this));
            } else {
                if(callback != null) callback.onDone(client.toResultCode(success), code, errorMessage);
            }
        }
    }
}
