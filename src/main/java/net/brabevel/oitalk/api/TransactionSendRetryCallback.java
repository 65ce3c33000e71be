/*
 * When re-auth reports code 0, fiodTransactionSend is called again with the stored group id, party
 * id and callback. Any other code is forwarded with its result and message to the callback when
 * one is set.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class TransactionSendRetryCallback implements Callbacks.Callback3 {
    final TransactionIdListener listener;

    TransactionSendRetryCallback(TransactionIdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int code, Object result, Object message) {
        if (code == 0) {
            listener.apiClient.fiodTransactionSend(listener.groupId, listener.partyId, listener.callback);
        } else if (listener.callback != null) {
            listener.callback.onDone(code, result, message);
        }
    }
}
