/*
 * Keeps the driver's recent call logs for a list screen, loaded from the local database and synced
 * from the server. Init and restore reset the sections, then on a background thread prune old
 * database rows and read the rest, replacing the in-memory list on the main thread before
 * onInitDone fires. A sync requests the last six days from the server and, on success, reloads
 * from the database the same way before onSyncDone. Cancelling sends a delete request and swaps
 * the returned log into the list by id.
 */
package net.brabevel.oitalk.settings.driver.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.OidriverCallLog;
import net.brabevel.oitalk.database.OidriverDB;
import net.brabevel.oitalk.settings.driver.presenter.OidriverCallLogsContract;

public class OidriverCallLogsModel extends BaseModel<OidriverCallLogsContract.OnOidriverCallLogsListener> {
    private List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
    private List<OidriverCallLog> callLogs = new ArrayList<>();

    public OidriverCallLogsModel(Context context) {
        super(context);
    }

    /**
     * Leaves exactly one section at index 0, built with an empty title, 0 and false.
     */
    private void resetSections() {
        if (sections == null) {
            return;
        }
        sections.clear();
        sections.add(0, new SectionedRecyclerViewAdapter.Section("", 0, false));
    }

    private void clearCallLogs() {
        if (callLogs != null) {
            callLogs.clear();
        }
    }

    private void notifyInitDone() {
        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    private void notifyRestoreDone() {
        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    private void notifySyncDone() {
        if (getListener() != null) {
            getListener().onSyncDone();
        }
    }

    private static void runCallback(Callbacks.Callback0 callback) {
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * Pruning runs before the read so that deleted rows never reach the list. The callback still
     * runs after uninit, and only the list update is skipped.
     */
    private void loadCallLogs(Callbacks.Callback0 callback) {
        OidriverDB.getInstance().deleteOidriverCallLogOldDatas();
        final List<OidriverCallLog> loaded = OidriverDB.getInstance().getOidriverCallLogs();
        executeMainThread(() -> {
            if (callLogs != null) {
                clearCallLogs();
                callLogs.addAll(loaded);
            }
            runCallback(callback);
        });
    }

    /**
     * Code -1 means failure, and result then holds the Integer error code, with -100037 used when
     * it is null.
     */
    private void onSyncResult(int code, Object result) {
        if (code == -1) {
            if (getListener() != null) {
                final int error = result != null ? (Integer) result : -100037;
                getListener().onError(error);
            }
        } else {
            runInBackground(this::notifySyncDone);
        }
    }

    /**
     * On success the returned log, if any, replaces its entry before onCancelDone, so the listener
     * sees the updated list.
     */
    private void onCancelResult(int code, Object result) {
        if (code == -1) {
            if (getListener() != null) {
                final int error = result != null ? (Integer) result : -100037;
                getListener().onError(error);
            }
            return;
        }
        if (result != null) {
            updateCallLog((OidriverCallLog) result);
        }
        if (getListener() != null) {
            getListener().onCancelDone();
        }
    }

    public void cancelOidriver(String oidriverId) {
        ApiClient.getInstance().deleteOidriverCancel(oidriverId, this::onCancelResult);
    }

    /**
     * Linear scan on _id. The first match is replaced after its price field is set from getPrice,
     * and a log with no match leaves the list unchanged.
     */
    private void updateCallLog(OidriverCallLog newLog) {
        if (newLog == null) {
            return;
        }

        for (int i = 0; i < callLogs.size(); i++) {
            if (callLogs.get(i)._id.equals(newLog._id)) {
                newLog.price = newLog.getPrice();
                callLogs.set(i, newLog);
                return;
            }
        }
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        resetSections();
        runInBackground(this::notifyInitDone);
    }

    private void runInBackground(Callbacks.Callback0 callback) {
        executeBackgroundThread(() -> loadCallLogs(callback));
    }

    public void syncOidriverCallLogsCaller() {
        // 최근 6일간의 호출 내역
        final long date = DateUtil.getCurrentTimeMillis() - 518400000L;
        final String sdate = DateUtil.convertCurrentLocalTimeToUtc(date);
        final String edate = DateUtil.convertCurrentLocalTimeToUtc(DateUtil.getCurrentTimeMillis());
        ApiClient.getInstance().getOidriverCallLogsCaller(sdate, edate,
                -1, 0, this::onSyncResult);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        resetSections();
        runInBackground(this::notifyRestoreDone);
    }

    /**
     * With the list nulled, the main-thread step in loadCallLogs skips its update; sections is not
     * cleared here.
     */
    @Override
    public void uninit() {
        if (callLogs != null) {
            callLogs.clear();
        }
        callLogs = null;
        super.uninit();
    }

    public List<SectionedRecyclerViewAdapter.Section> getSections() {
        return new ArrayList<>();
    }

    /**
     * Live list, refilled in place on each load and null after uninit.
     */
    public List<OidriverCallLog> getItems() {
        return callLogs;
    }

    public void refresh() {
        syncOidriverCallLogsCaller();
    }
}
