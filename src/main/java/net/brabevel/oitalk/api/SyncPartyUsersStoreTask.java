package net.brabevel.oitalk.api;

import net.brabevel.oitalk.database.DBManager;

/**
 * Stores the party users of one sync response in a single transaction. Null data stores nothing and
 * opens no transaction.
 */
class SyncPartyUsersStoreTask implements Runnable {

    final Api.PartyUserInfos.Data data;
    final SyncPartyUsersCallback listener;
    SyncPartyUsersStoreTask(SyncPartyUsersCallback listener, Api.PartyUserInfos.Data data){
        this.listener = listener;
        this.data = data;
    }

        @Override
        public void run() {
            if (data == null) {
                return;
            }
            try {
                DBManager.getInstance().beginTransaction();
                DBManager.getInstance().insertPartyUsers(data.party_users, false);
                DBManager.getInstance().setTransactionSuccessful();
            } finally {
                DBManager.getInstance().endTransaction();
            }
        }
}
