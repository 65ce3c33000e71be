/*
 * Passes a group sync's result code and flag to the sync caller's callback on the UI thread, after
 * the badge fetch; the flag is the stored value OR-ed with whether any group invitation is
 * counted, and a null callback does nothing.
 */
package net.brabevel.oitalk.organization;

import androidx.annotation.NonNull;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.activity.badge.BadgeManager;

class BadgeDoneRunnable implements Runnable {

    final BadgeLoadCallback badgeLoadCallback;

    BadgeDoneRunnable(@NonNull BadgeLoadCallback badgeLoadCallback) {

        this.badgeLoadCallback = badgeLoadCallback;
    }

    @Override
    public void run() {

        Callbacks.Callback2 callback = badgeLoadCallback.syncGroupsCallback.callback;
        if (callback != null) {
            callback.onDone(badgeLoadCallback.resultCode,
                    badgeLoadCallback.hasPending || BadgeManager.getInstance().getGroupInvCount() > 0);
        }
    }
}
