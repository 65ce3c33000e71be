/*
 * Runs after re-authentication for a party news request. Result 0 calls getPartyNews again with
 * the stored groupId, syncDt and callback; other results are forwarded unchanged to that callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks.Callback3;

class ReAuthPartyNewsCallback implements Callback3 {
    final PartyNewsListener listener;
    ReAuthPartyNewsCallback(PartyNewsListener listener){
        this.listener = listener;
    }

    @Override
    public void onDone(int result, Object obj1, Object obj2) {
        if (result == 0)
            listener.apiClient.getPartyNews(listener.groupId, listener.syncDt, listener.callback);
        else if (listener.callback != null)
            listener.callback.onDone(result, obj1, obj2);
    }
}
