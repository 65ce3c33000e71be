/*
 * Continues the holiday-table request after re-authentication: result 0 repeats getHolidayTables
 * with the stored regionCode and syncDt and the same callback, and any other result goes to that
 * callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class HolidayTablesReAuthCallback implements Callbacks.Callback3 {
    HolidayTablesResponseListener cb;
    @Override
    public void onDone(int result, Object object1, Object object2) {
        if (result == 0) {
            cb.client.getHolidayTables(cb.regionCode, cb.syncDt, cb.callback);
        } else {
            if (cb.callback != null) cb.callback.onDone(result, object1, object2);
        }
    }

    HolidayTablesReAuthCallback(HolidayTablesResponseListener obj)
    {
        this.cb = obj;
    }
}
