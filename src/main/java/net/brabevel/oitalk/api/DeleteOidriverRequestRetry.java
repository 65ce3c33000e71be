/*
 * A result code of 0 from re-auth resends deleteOidriverRequest with the stored requestId and
 * original callback; any other code is handed to that callback unchanged, if it is set.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class DeleteOidriverRequestRetry implements Callbacks.Callback3 {
    final DeleteOidriverRequestListener listener;

    DeleteOidriverRequestRetry(DeleteOidriverRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(int resultCode, Object result, Object error) {
        if (resultCode == 0) {
            listener.apiClient.deleteOidriverRequest(listener.requestId, listener.resultCallback);
        } else if (listener.resultCallback != null) {
            listener.resultCallback.onDone(resultCode, result, error);
        }
    }
}
