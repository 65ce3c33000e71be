/*
 * Handles the response for one GetAccount item. The returned account is stored in the database and
 * in Accounts, and the outcome is written into item.status.result before the argument-less
 * callback runs, so the caller reads the result from the item.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.contact.Accounts;
import net.brabevel.oitalk.database.DBManager;

class GetAccountItemListener implements ApiClient.OnResponseListener {
    final GetAccount                owner;
    final GetAccount.Item item;
    final Callbacks.Callback0 callback;

    GetAccountItemListener(final GetAccount owner, final GetAccount.Item item, final Callbacks.Callback0 callback0) {
        this.owner = owner;
        this.item = item;
        this.callback = callback0;
    }

    @Override
    public void onDone(boolean success, List<?> result, int code, String message) {
        if (success) {
            Account account = null;
            // Only the last element is kept; an empty list still records an AccountInfo whose data
            // is null.
            for(int i = 0; i < result.size(); i++) {
                account = (Account) result.get(i);
            }
            if (account != null) {
                DBManager.getInstance().insertAccount(account, true);
                Accounts.addAccount(account);
            }
            Api.AccountInfo infos = new Api.AccountInfo();
            infos.data = account;
            item.status.result = infos;
            if(this.callback != null) {
                this.callback.onDone();
            }
        } else {
            if (ApiErrorCode.isErrInvalidToken(code)) {
                // On an invalid token nothing is recorded and the callback is not run here; the
                // code and message go to AccountReAuthCallback.
                ApiClient.getInstance().doReAuth(new AccountReAuthCallback(this, code, message));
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
