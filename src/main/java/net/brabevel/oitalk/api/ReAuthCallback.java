/*
 * After re-authentication, resends a preview request on status 0, or records an ErrorResult with
 * the original failure code and message on the item.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ReAuthCallback implements Callbacks.Callback3 {
    final UrlPreviewListener listener;
    final int code;
    final String message;

    ReAuthCallback(UrlPreviewListener listener, int code, String message) {
        this.listener = listener;
        this.code = code;
        this.message = message;
    }

    @Override
    public void onDone(int status, Object param1, Object param2) {
        // The resend reuses the same item and callback, so its outcome arrives through a new
        // UrlPreviewListener.
        if (status == 0) {
            listener.owner.requestPreview(listener.item, listener.callback);
        } else {
            listener.item.status.result = new Api.ErrorResult();
            listener.item.status.result.setError(code, message);
        }
    }
}
