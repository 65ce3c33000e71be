/*
 * Keeps an in-memory list of driver call logs that mirrors the local database and reports results
 * to one listener. init reloads the list from the database, syncOidriverCallLogs asks the server
 * for the last six days and then reloads, and cancelOidriverRequest deletes a request on the
 * server and swaps in the returned log. The list is refilled in place, so the reference from
 * getItems stays current. uninit nulls the list and the listener, and later callbacks then return
 * early.
 */
package net.brabevel.oitalk.driver.model;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.OidriverCallLog;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.driver.presenter.OidriverCallLogsContract;

public class OidriverCallLogsModel{

    /**
     * The list is refilled in place by reloadItems rather than replaced, so any holder of the
     * getItems reference sees new contents; uninit sets it to null.
     */
    private List<OidriverCallLog> items = new ArrayList<>();
    private OidriverCallLogsContract.OicriverCallLogsListener listener;
    /**
     * -1 means no progress indicator is pending; the presenter reads this, then resets it when a
     * sync or cancel finishes.
     */
    private int progressId = -1;

    public OidriverCallLogsModel(OidriverCallLogsContract.OicriverCallLogsListener listener) {
        this.listener = listener;
    }

    public int getProgressId() {
        return progressId;
    }
    public void setProgressId(int progressId) {
        this.progressId = progressId;
    }


    public List<OidriverCallLog> getItems() {
        return items;
    }


    /**
     * The intent is not read; init only reloads from the database and then reports onInitDone.
     */
    public void init(Intent intent){
        reloadItems(new Callbacks.Callback0() {
            @Override
            public void onDone() {
                if (listener == null) return;
                listener.onInitDone();
            }
        });
    }


    public void syncOidriverCallLogs(){

        // six days back from now
        long startTime = DateUtil.getCurrentTimeMillis() - 518400000L;
        long endTime = DateUtil.getCurrentTimeMillis();

        // On success the server result is not read here; the list is rebuilt from the database,
        // then onSyncDone(0) is sent. On failure, data is taken as an int error code, or -1 when
        // it is null.
        ApiClient.getInstance().getOidriverCallLogsCaller(
                DateUtil.convertCurrentLocalTimeToUtc(startTime),
                DateUtil.convertCurrentLocalTimeToUtc(endTime),
                -1, 0 , new Callbacks.Callback3() {
                    @Override
                    public void onDone(int code, Object data, Object data2) {
                        if (code == 0){

                            reloadItems(new Callbacks.Callback0() {
                                @Override
                                public void onDone() {
                                    if (listener == null) return;
                                    listener.onSyncDone(0);
                                }
                            });
                        } else {
                            if (listener == null) return;
                            listener.onSyncDone(data != null ? (int)data : -1);
                        }
                    }
                });
    }

    /**
     * Runs its work inside the runnable given to ThreadUtil.runOnBackgroundThread, and
     * doneCallback is called from that same runnable after the list is refilled.
     */
    private void reloadItems(final Callbacks.Callback0 doneCallback){
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // Takes a local reference so a list nulled by uninit is seen as null and skipped.
                List<OidriverCallLog> list = items;
                if (list == null) return;
                clearItems();
                // Old rows are deleted before reading, so the reloaded list holds only the rows
                // that remain.
                DBManager.getInstance().deleteOidriverCallLogOldDatas();
                list.addAll(DBManager.getInstance().getOidriverCallLogs());
                if (doneCallback != null) doneCallback.onDone();
            }
        });
    }

    private void clearItems(){
        if (items != null) items.clear();
    }



    public void cancelOidriverRequest(String oidriverRequestId) {
        ApiClient.getInstance().deleteOidriverRequest(oidriverRequestId, new Callbacks.Callback3() {
            @Override
            public void onDone(int resultCode, Object data, Object data2) {
                if (resultCode == 0){
                    // On success data is the updated log, which may be null; updateItem ignores
                    // null. On failure data is an int error code, defaulting to -1, and data2 is a
                    // message, defaulting to "".
                    OidriverCallLog item = (data != null) ? (OidriverCallLog) data : null;

                    updateItem(item);
                    if (listener == null) return;
                    listener.onCancelDone(0,"");
                } else {
                    if (listener == null) return;

                    int errorCode = (data != null) ? (int)data : -1;
                    String msg = (data2 != null) ? (String)data2 : "";

                    listener.onCancelDone(errorCode, msg);
                }
            }
        });
    }

    /**
     * Replaces only the first entry whose _id equals the new item's _id. With no match the list is
     * left unchanged, so the item is not added.
     */
    private void updateItem(OidriverCallLog newItem){
        if (newItem == null || items == null) return;

        for (int i=0; i < items.size(); i++){
            OidriverCallLog item = items.get(i);
            if (!item._id.equals(newItem._id)) continue;

            // A null price is set to 0 before storing, so the list never gains a null price from
            // this path.
            newItem.price = (newItem.price != null) ? newItem.price : 0 ;
            items.set(i, newItem);
            break;
        }
    }


    public void uninit() {
        if (items != null) items.clear();
        items = null;
        listener = null;
    }
}
