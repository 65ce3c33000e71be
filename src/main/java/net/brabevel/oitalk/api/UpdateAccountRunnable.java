/*
 * Saves each Account from a successful update response to the local database and passes the
 * reloaded record to App.setAccount before calling back.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.database.DBManager;

class UpdateAccountRunnable implements Runnable {
    UpdateAccountResponseListener cb;
    List list;
    boolean success;
    int code;
    String errorMessage;
    @Override
    public void run()
    {
        // ACCOUNT 데이터 저장
        for(int i = 0; i < list.size(); i++) {
            Account account = (Account) list.get(i);
            if (account != null) {
                DBManager.getInstance().updateAccount(account, false, true);
                // The account is read back from the database rather than used as received; with
                // several accounts, App ends up holding the last non-null one.
                App.setAccount(DBManager.getInstance().getAccount(account.getAccountId()));
            }
        }

        // The callback gets the code and message, not the saved account.
        if (cb.callback != null) cb.callback.onDone(cb.client.toResultCode(success), code, errorMessage);
    }

    UpdateAccountRunnable(UpdateAccountResponseListener cb, List data, boolean success, int code, String errorMessage)
    {
        this.cb = cb;
        this.list = data;
        this.success = success;
        this.code = code;
        this.errorMessage = errorMessage;
    }
}
