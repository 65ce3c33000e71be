/*
 * After re-authentication, code 0 repeats syncCategories with the listener's group id, sync date
 * and callback; clearBeforeSave is not among the arguments passed. Any other code goes to the
 * callback unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class CategoriesReAuthCallback implements Callbacks.Callback3 {
    CategoriesListener listener;

    CategoriesReAuthCallback(CategoriesListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int code, Object result1, Object result2) {
        if (code == 0) {
            listener.client.syncCategories(listener.groupId, listener.syncDt, listener.callback);
        } else {
            if (listener.callback != null) {
                listener.callback.onDone(code, result1, result2);
            }
        }
    }
}
