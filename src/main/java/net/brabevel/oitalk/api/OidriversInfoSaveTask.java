/*
 * Stores the fetched mileage for the signed-in account id, along with its last exchange and usage
 * logs, in one transaction. It then passes the data to the caller.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.App;
import net.brabevel.oitalk.database.DBManager;

class OidriversInfoSaveTask implements Runnable {

    final OidriversInfoListener listener;
    final List _results;
    final boolean isSuccess;

    OidriversInfoSaveTask(OidriversInfoListener listener, List results, boolean isSuccess) {
        this.listener = listener;
        this._results = results;
        this.isSuccess = isSuccess;
    }

    @Override
    public void run() {
        Api.OidriversInfo.Data data = null;
        // The last element wins. An empty list skips every write and reports null data.
        for (int i = 0; i < _results.size(); i++) data = (Api.OidriversInfo.Data) _results.get(i);

        if (null != data) {
            try {
                DBManager.getInstance().beginTransaction();

                // 마일리지를 업데이트한다.
                DBManager.getInstance().updateOidriverMileage(App.getAccountId(), data.mileage);

                // 포인트교환정보를 갱신한다.
                DBManager.getInstance().insertExchange(data.last_exchange, false);

                // 마일리지 로그를 추가한다.
                DBManager.getInstance().insertUsageMileageLogs(data.logs, false);

                // Only reached when all three writes have finished. The finally block closes the
                // transaction on both paths, and the callback runs after that.
                DBManager.getInstance().setTransactionSuccessful();
            } finally {
                DBManager.getInstance().endTransaction();
            }
        }

        if (null != listener.callback) {
            listener.callback.onDone(listener.apiClient.toResultCode(isSuccess), data, "");
        }
    }
}
