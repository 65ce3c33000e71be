package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks.Callback3;

class ReAuthOidriverCallersCallback implements Callback3 {
    final OidriverCallersListener listener;
    ReAuthOidriverCallersCallback(OidriverCallersListener listener){
        this.listener = listener;
    }

    @Override
    public void onDone(int result, Object obj1, Object obj2) {
        // Result 0 repeats putOidriverCallers with the saved account id, area, delStart flag and
        // start. Other results are forwarded.
        if (result == 0)
            listener.apiClient.putOidriverCallers(listener.accountId, listener.area, listener.delStart, listener.start, listener.callback);
        else if (listener.callback != null)
            listener.callback.onDone(result, obj1, obj2);
    }
}
