/*
 * Reports a group-info response to the BackgroundDoneListener's callback: the last
 * Api.GroupInfos.Data in the list when success is true, or the boxed resultCode otherwise, with
 * message passed through either way.
 */
package net.brabevel.oitalk.api;

import java.util.Iterator;
import java.util.List;

class GroupInfosTask implements Runnable {
    final BackgroundDoneListener listener;
    final List list;
    final boolean success;
    final int resultCode;
    final String message;

    GroupInfosTask(BackgroundDoneListener listener, List list, boolean success, int resultCode, String message) {
        this.listener = listener;
        this.list = list;
        this.success = success;
        this.resultCode = resultCode;
        this.message = message;
    }

    @Override
    public void run() {
        Api.GroupInfos.Data data = null;
        // The loop runs even when success is false, so every list element must still cast to
        // Api.GroupInfos.Data.
        Iterator it = list.iterator();
        while (it.hasNext()) {
            data = (Api.GroupInfos.Data) it.next();
        }
        if (listener.callback != null) {
            listener.callback.onDone(listener.instance.toResultCode(success), success ? data : Integer.valueOf(resultCode), message);
        }
    }
}
