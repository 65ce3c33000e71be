/*
 * Runs when the badge fetch that follows a successful group sync completes, and posts a
 * BadgeDoneRunnable to the fragment's UI thread with the stored result code and flag, so the sync
 * caller is told only after badges load.
 */
package net.brabevel.oitalk.organization;

import androidx.annotation.NonNull;

import net.brabevel.common.util.Callbacks;

class BadgeLoadCallback implements Callbacks.Callback0 {

    final SyncGroupsCallback syncGroupsCallback;
    final int resultCode;
    final boolean hasPending;

    BadgeLoadCallback(@NonNull SyncGroupsCallback syncGroupsCallback,
                      int resultCode,
                      boolean hasPending) {

        this.syncGroupsCallback = syncGroupsCallback;
        this.resultCode = resultCode;
        this.hasPending = hasPending;
    }

    @Override
    public void onDone() {

        syncGroupsCallback.organizationFragment.runOnUiThread(new BadgeDoneRunnable(this));
    }
}
