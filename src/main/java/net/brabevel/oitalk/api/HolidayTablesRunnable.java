/*
 * Writes a successful holiday-table response to the local database, then calls the listener's
 * callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.database.DBManager;

class HolidayTablesRunnable implements Runnable {
    HolidayTablesResponseListener cb;
    List list;
    boolean success;

    public void run() {
        Api.HolidayTables.Data data = null;
        // Only the last Data element is used; an empty list leaves data null, which skips the
        // database work, and the callback then receives null.
        for(int i = 0; i < list.size(); i++)
            data = (Api.HolidayTables.Data)list.get(i);
        if(data!=null) {
            try {
                DBManager.getInstance().beginTransaction();

                // The delete, the inserts and the sync_dt record share one transaction. It is
                // marked successful only after every step, and the finally block ends it even when
                // a step throws.
                if (cb.clearExisting) {
                    DBManager.getInstance().deleteHolidayTables();
                }

                DBManager.getInstance().insertHolidayTables (data.rows);
                DBManager.getInstance().insertHolidayTableSyncDt(data.sync_dt, false);

                DBManager.getInstance().setTransactionSuccessful();
            } finally {
                DBManager.getInstance().endTransaction();
            }
        }

        if (cb.callback != null) {
            cb.callback.onDone(cb.client.toResultCode(success), data, "");
        }
    }

    HolidayTablesRunnable (HolidayTablesResponseListener obj, List data, boolean success)
    {
        this.cb = obj;
        this.list = data;
        this.success = success;
    }
}
