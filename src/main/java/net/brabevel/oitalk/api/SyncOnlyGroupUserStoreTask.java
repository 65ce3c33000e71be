package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.database.DBManager;

class SyncOnlyGroupUserStoreTask implements Runnable {

    final List list;
    final boolean success;
    final int errorCode;
    final String message;
    final SyncOnlyGroupUserCallback outer;
    SyncOnlyGroupUserStoreTask(SyncOnlyGroupUserCallback $outer, List list, boolean success, int errorCode, String message){
        outer = $outer;
        this.list = list;
        this.success = success;
        this.errorCode = errorCode;
        this.message = message;
    }

        @Override
        public void run() {
            GroupUser $item = null;
            Object $result = null;
            // Only the last group user is stored and reported. With an empty list, null goes to
            // insertGroupUser and to the callback.
            for (int i = 0; i < list.size(); i++) {
                $item = (GroupUser) list.get(i);
                $result = $item;
            }
            DBManager.getInstance().insertGroupUser($item, false, false);
            if (outer.callback != null) {
                // When success is false, the error code replaces the item in the second slot. The
                // message is passed as it came.
                outer.callback.onDone(outer.outer.toResultCode(success), !success ? errorCode : $result, message);
            }
        }
}
