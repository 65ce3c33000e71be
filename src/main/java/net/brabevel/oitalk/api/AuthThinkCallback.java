/*
 * Handles the reply to an authThinkCallState request for one tranId and reports the last State
 * item from the response to the caller. An invalid-token failure reauthenticates through
 * AuthThinkReauth, which repeats the request. Other failures report toResultCode, the code and
 * msg.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.State;

class AuthThinkCallback implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String tranId;

    AuthThinkCallback(ApiClient apiClient, Callbacks.Callback3 callback, String tranId) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.tranId = tranId;
    }

    @Override
    public void onDone(boolean success, List<?> items, int code, String msg) {
        if (!success) {
            if (ApiErrorCode.isErrInvalidToken(code)) {
                this.apiClient.doReAuth(new AuthThinkReauth(this));
                return;
            } else if (this.callback != null) {
                this.callback.onDone(this.apiClient.toResultCode(success), code, msg);
                return;
            } else {
                return;
            }
        }
        // Only the last item is kept, so an empty list leaves state null and the callback receives
        // null as arg1.
        State state = null;
        for (int i = 0; i < items.size(); i++) {
            State item = (State) items.get(i);
            state = item;
        }
        if (this.callback != null) {
            // success is true on this path, so arg1 is state rather than the boxed code.
            this.callback.onDone(this.apiClient.toResultCode(success), !success ? Integer.valueOf(code) : state, msg);
        }
    }
}
