/*
 * Writes the accounts returned by a successful update into the local database, refreshes the app's
 * current account from what was stored, and then reports the original response code and message to
 * the caller's callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.database.DBManager;

class AccountUpdateSave implements Runnable {
    final AccountUpdateCallback owner;
    final List items;
    final boolean success;
    final int code;
    final String message;

    AccountUpdateSave(AccountUpdateCallback owner, List items, boolean success, int code, String message) {
        this.owner = owner;
        this.items = items;
        this.success = success;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        for (int i = 0; i < items.size(); i++) {
            Account account = (Account) items.get(i);
            if (account != null) {
                DBManager.getInstance().updateAccount(account, owner.delImg, true);
                // App gets the row reread by account ID rather than the server object, so it holds
                // what DBManager stored; with several accounts, App keeps the last non-null one.
                App.setAccount(DBManager.getInstance().getAccount(account.getAccountId()));
            }
        }
        // Runs after the loop whether or not any account was written, so an empty list still
        // reports.
        if (owner.callback != null) {
            owner.callback.onDone(owner.apiClient.toResultCode(success), code, message);
        }
    }
}
