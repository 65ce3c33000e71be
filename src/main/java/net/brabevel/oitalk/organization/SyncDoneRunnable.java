/*
 * Passes a group sync's result code and flag straight to the sync caller's callback;
 * SyncGroupsCallback posts it to the UI thread for a non-zero result code without fetching badges,
 * and a null callback does nothing.
 */
package net.brabevel.oitalk.organization;

import androidx.annotation.NonNull;

import net.brabevel.common.util.Callbacks;

class SyncDoneRunnable implements Runnable {

    final SyncGroupsCallback syncGroupsCallback;
    final int resultCode;
    final boolean hasPending;

    SyncDoneRunnable(@NonNull SyncGroupsCallback syncGroupsCallback,
                     int resultCode,
                     boolean hasPending) {

        this.syncGroupsCallback = syncGroupsCallback;
        this.resultCode = resultCode;
        this.hasPending = hasPending;
    }

    @Override
    public void run() {

        Callbacks.Callback2 callback = syncGroupsCallback.callback;
        if (callback != null) {
            callback.onDone(resultCode, hasPending);
        }
    }
}
