/*
 * Processes the response of an account-list POST sent through ApiClient. On success it saves the
 * returned accounts to the database and the Accounts cache. It then stores them on the item as a
 * fresh AccountInfos and fires the callback. An invalid-token error triggers re-authentication,
 * which resends the POST; other errors are stored on the item as an ErrorResult.
 */
package net.brabevel.oitalk.api;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.contact.Accounts;
import net.brabevel.oitalk.database.DBManager;

class AccountsListener implements ApiClient.OnResponseListener {
    final GetAccount                owner;
    final GetAccount.Item item;
    final Callbacks.Callback0 callback;

    AccountsListener(final GetAccount owner, final GetAccount.Item item, final Callbacks.Callback0 callback0) {
        this.owner = owner;
        this.item = item;
        this.callback = callback0;
    }

    @Override
    public void onDone(boolean success, List<?> result, int code, String message) {
        if (success) {
            List<Account> accounts = new ArrayList<>();
            Api.AccountInfos.Data data = null;
            // Only the last element of the result list is kept. For a list of two Data objects,
            // the second one is the one used.
            for(int i = 0; i < result.size(); i++) {
                data = (Api.AccountInfos.Data) result.get(i);
            }
            if (data != null) {
                // A null or empty account list skips persistence, but the item still gets an
                // AccountInfos carrying that list and sync_dt.
                if(data.accounts != null && !data.accounts.isEmpty()) {
                    accounts.addAll(data.accounts);
                    DBManager.getInstance().insertAccounts(accounts, true);
                    Accounts.addAccounts(accounts);
                }
                Api.AccountInfos infos = new Api.AccountInfos();
                // Any exception while copying is printed and the copy stays partial; the item's
                // result is still set below.
                try {
                    infos.data.accounts = data.accounts;
                    infos.data.sync_dt = data.sync_dt;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                item.status.result = infos;
            }
            if(this.callback != null) {
                this.callback.onDone();
            }
        } else {
            if (ApiErrorCode.isErrInvalidToken(code)) {
                // The callback is not called here; it is passed on so the resent request's
                // listener can call it.
                ApiClient.getInstance().doReAuth(new AccountsReAuthCallback(this, code, message));
            } else {
                item.status.result = new Api.ErrorResult();
                item.status.result.setError(code, message);
                if(this.callback != null) {
                    this.callback.onDone();
                }
            }
        }
    }
}
