package net.brabevel.oitalk.chat.api;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.Api;

/**
 * Runs after re-authentication. Code 0 resends the same item. Any other code stores the original
 * token error on the item and completes it with that error.
 */
class ReauthRetryCallback implements Callbacks.Callback3 {
    final ChatResponseHandler handler;
    final int errCode;
    final String errMsg;

    ReauthRetryCallback(ChatResponseHandler handler, int errCode, String errMsg) {
        this.handler = handler;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    @Override
    public void onDone(int i, Object o, Object o2) {
        if (i == Callbacks.SUCCESS) {
            handler.getChatMessage.sendRequest(handler.item, handler.callback);
        } else {
            handler.item.status.result = new Api.ErrorResult();
            handler.item.status.result.setError(errCode, errMsg);
            if (handler.callback != null)
                handler.callback.onDone();
        }
    }
}
