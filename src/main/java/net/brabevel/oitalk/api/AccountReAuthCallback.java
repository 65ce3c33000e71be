/*
 * Handles the outcome of a re-authentication requested after an account GET failed with an invalid
 * token. Status 0 resends the same GET through the owner; any other status stores the original
 * error on the item.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * The code and message come from the first failed response, so a failed re-auth reports that error
 * and not the re-auth's own.
 */
class AccountReAuthCallback implements Callbacks.Callback3 {
    final GetAccountItemListener listener;
    final int code;
    final String message;

    AccountReAuthCallback(final GetAccountItemListener listener, final int code, final String message) {
        this.listener = listener;
        this.code = code;
        this.message = message;
    }

    @Override
    public void onDone(int status, Object data, Object device) {
        if (status == 0) {
            listener.owner.sendGet(listener.item, listener.callback);
        } else {
            // This branch records the error but does not call the listener's callback.
            listener.item.status.result = new Api.ErrorResult();
            listener.item.status.result.setError(code, message);
        }
    }
}
