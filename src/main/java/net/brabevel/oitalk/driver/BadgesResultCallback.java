/*
 * Carries badge data from BadgesCallback to the step after the driver info fetch. It ignores that
 * fetch's result code, posts BadgesRefreshRunnable to the UI thread, and then clears the syncing
 * flag.
 */
package net.brabevel.oitalk.driver;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.Api;

class BadgesResultCallback implements Callbacks.Callback2 {
    final BadgesCallback callback;
    final Api.Badges.Data data;

    BadgesResultCallback(BadgesCallback callback, Api.Badges.Data data) {
        this.callback = callback;
        this.data = data;
    }

    @Override
    public void onDone(int resultCode, Object extra) {
        callback.fragment.runOnUiThread(new BadgesRefreshRunnable(this));
        callback.fragment.endSyncing();
    }
}
