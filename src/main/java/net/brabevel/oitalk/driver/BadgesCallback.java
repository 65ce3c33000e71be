/*
 * Receives the result of the badge request and keeps its data only when the call succeeded with a
 * non-null result. When the visible fragment is a DriverFragment, it first re-fetches driver info
 * and BadgesResultCallback redraws the view. Otherwise BadgesDirectRunnable updates the badge
 * right away. In both branches the fragment's syncing flag is cleared, which lets getBadges run
 * again.
 */
package net.brabevel.oitalk.driver;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.FragmentManagerHelper;
import net.brabevel.oitalk.api.Api;

class BadgesCallback implements Callbacks.Callback3 {
    final DriverFragment fragment;
    /**
     * Receives the final badge count. It may be null.
     */
    final Callbacks.Callback1 callback;

    BadgesCallback(DriverFragment fragment, Callbacks.Callback1 callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void onDone(int resultCode, Object resultObject, Object extra) {
        Api.Badges.Data data = (resultCode == Callbacks.SUCCESS && resultObject != null)
                ? (Api.Badges.Data) resultObject : null;

        // Checks only the type of the visible fragment, not whether it is this same fragment
        // instance.
        if (FragmentManagerHelper.getCurrentFragment() instanceof DriverFragment) {
            // refresh all driver infomations --- when currently visible
            fragment.fetchDriverInfo(new BadgesResultCallback(this, data));
        } else {
            // just refresh in case of it isn't visible currently
            fragment.runOnUiThread(new BadgesDirectRunnable(this, data));
            // Clears syncing right after posting the runnable, so a new sync may start before the
            // badge is redrawn.
            fragment.endSyncing();
        }
    }
}
