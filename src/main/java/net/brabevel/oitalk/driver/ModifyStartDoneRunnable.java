/*
 * Finishes a start save on the UI thread. It hides the progress indicator by its id unless the id
 * is -1, then runs the done callback, which from the modify button is refreshView.
 */
package net.brabevel.oitalk.driver;

import net.brabevel.oitalk.App;

class ModifyStartDoneRunnable implements Runnable {
    final ModifyStartCallback callback;

    ModifyStartDoneRunnable(ModifyStartCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.showProgress != -1) {
            App.hideProgress(callback.fragment.getLifecycleActivity(), callback.showProgress);
        }

        if (callback.doneCallback != null) {
            callback.doneCallback.onDone();
        }
    }
}
