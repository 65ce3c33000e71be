/*
 * Runs after re-authentication for a shop code check. Result 0 resends shopCodeCheck with the
 * stored shopCode, shopKey and callback; other results are forwarded unchanged to that callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks.Callback3;

class ReAuthShopCodeCallback implements Callback3 {
    final ShopCodeCheckListener listener;

    ReAuthShopCodeCallback(ShopCodeCheckListener listener){
        this.listener = listener;
    }

    @Override
    public void onDone(int result, Object obj1, Object obj2) {
        if (result == 0)
            listener.apiClient.shopCodeCheck(listener.shopCode, listener.shopKey, listener.callback);
        else if (listener.callback != null)
            listener.callback.onDone(result, obj1, obj2);
    }
}
