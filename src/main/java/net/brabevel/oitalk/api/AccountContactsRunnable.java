/*
 * Stores the contacts from a successful sync response on a background thread, then reports the
 * result to the listener's callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.database.DBManager;

class AccountContactsRunnable implements Runnable {
    final AccountContactSyncListener listener;
    final List list;
    final boolean success;

    AccountContactsRunnable(AccountContactSyncListener listener, List list, boolean success){
        this.listener = listener;
        this.list = list;
        this.success = success;
    }
    @Override
    public void run() {
        Api.AccountContactInfo.Data data = null;
        // Only the last element of the response list is kept. An empty list leaves data null, so
        // no database or collection step runs and the callback receives null.
        for (int i = 0; i < list.size(); i++)
            data = (Api.AccountContactInfo.Data)list.get(i);

        // 새로 갱신된 contact list 를 넣어줌.
        if (data != null && data.account_contacts != null && !data.account_contacts.isEmpty())
        {
            // The deletes sit inside the non-empty check, so old rows are removed only when the
            // response has contacts to insert in their place.
            if (listener.clearExisting) {
                DBManager.getInstance().deleteLocalContactsAll();
                DBManager.getInstance().deleteAccountContacts();
            }

            DBManager.getInstance().insertAccountContacts(data.account_contacts);
            // contact 동기화 날짜 저장.
            PreferenceUtil.getInstance(listener.apiClient.getContext()).putAccountContactSyncDate(data.sync_dt);
        }

        // contact 동기화 된 값 수집에 넣음.
        if (data != null)
            AccountContacts.addAccountContacts(App.getAccountId(), data.account_contacts);

        // 각 케이스 마다 callback.
        if (listener.callback != null)
            listener.callback.onDone(listener.apiClient.toResultCode(success), data, "");

    }
}
