/*
 * Finishes a successful join-request group sync on a background thread, then reports the groups to
 * the listener's callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.oitalk.database.DBManager;

class  SyncGroupsRequestJoinRunnable implements Runnable {
    SyncGroupsRequestJoinCallback cb;
    List list;
    boolean success;
    int code;
    String errorMessage;
    @Override
    public void run()
    {
        Api.GroupsInfo.Data data = null;
        // Only the last GroupsInfo Data element is kept; an empty list leaves data null, so no
        // transaction is opened.
        for(int i = 0; i < list.size(); i++)
            data = (Api.GroupsInfo.Data)list.get(i);
        if(data!=null) {
            try {
                // 그룹 배열 들어옴.
                DBManager.getInstance().beginTransaction();

                DBManager.getInstance().setTransactionSuccessful();
            } finally {
                DBManager.getInstance().endTransaction();
            }
        }

        // Only the listener's success branch creates this runnable, so success is true here and
        // the callback gets data.groups, or null for an empty list.
        if (cb.callback != null) cb.callback.onDone(cb.client.toResultCode(success), success ? (data != null ? data.groups : null) : code, errorMessage);
    }

    SyncGroupsRequestJoinRunnable(SyncGroupsRequestJoinCallback cb, List data, boolean success, int code, String errorMessage)
    {
        this.cb = cb;
        this.list = data;
        this.success = success;
        this.code = code;
        this.errorMessage = errorMessage;
    }
}
