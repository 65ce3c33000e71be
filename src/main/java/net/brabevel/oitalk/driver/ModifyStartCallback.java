/*
 * Handles the server reply to saving a start. Whatever the result code, it reloads the driver from
 * DBManager so the fragment holds what is stored locally. It then runs ModifyStartDoneRunnable on
 * the UI thread to hide progress and call the done callback.
 */
package net.brabevel.oitalk.driver;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.database.DBManager;

class ModifyStartCallback implements Callbacks.Callback3 {
    final DriverFragment fragment;
    final int showProgress;
    final Callbacks.Callback0 doneCallback;

    ModifyStartCallback(DriverFragment fragment, int showProgress, Callbacks.Callback0 callback) {
        this.fragment = fragment;
        this.showProgress = showProgress;
        this.doneCallback = callback;
    }

    @Override
    public void onDone(int resultCode, Object resultObject, Object extra) {
        // Runs off the UI thread, before the UI step reads the reloaded driver.
        fragment.setOidriver(DBManager.getInstance().getOidriver(App.getAccountId()));
        fragment.runOnUiThread(new ModifyStartDoneRunnable(this));
    }
}
