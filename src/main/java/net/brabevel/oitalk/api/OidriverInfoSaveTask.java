/*
 * Applies a successful putOidriver response on a background thread. The last result's row becomes
 * the in-memory account in MyAccount and is written to the account table. Cached tables are
 * cleared when the listener's enabled flag is false, and the result is then reported to the
 * callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.App;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.database.DBManager;

class OidriverInfoSaveTask implements Runnable {
    final OidriverInfoListener listener;
    final List results;
    final boolean success;

    OidriverInfoSaveTask(OidriverInfoListener listener, List results, boolean success) {
        this.listener = listener;
        this.results = results;
        this.success = success;
    }

    @Override
    public void run() {
        Api.OidriverInfoResult.Data ret = null;
        for (int i = 0; i < results.size(); i++) {
            // Only the last element is used. With an empty list, ret stays null and the account is
            // left unchanged, though the callback still runs with null.
            ret = (Api.OidriverInfoResult.Data) results.get(i);
        }
        if (ret != null) {
            MyAccount.getInstance().set(ret.row);
            DBManager.getInstance().insertAccount(ret.row, true);
            // Unless enabled is set, the cached lists are dropped. Nothing is cleared when no
            // result came back.
            if (!listener.enabled) {
                // clear cached contents from database
                DBManager.getInstance().deleteOidriverCaller();
                DBManager.getInstance().deleteOidriverArea();
                DBManager.getInstance().deleteExchange();
                DBManager.getInstance().deleteEmployee();
                DBManager.getInstance().deleteDrivers();
                // Unlike the other deletes, this one is limited to the account id returned by
                // App.getAccountId().
                DBManager.getInstance().deleteOidriverPhones(App.getAccountId());
            }
        }
        if (listener.callback != null) {
            listener.callback.onDone(listener.apiClient.toResultCode(success), ret, "");
        }
    }
}
