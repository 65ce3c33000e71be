package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.AddedIndex;

/**
 * Listener for the free-board good request. Success delivers the last AddedIndex of the response
 * and an empty string.
 */
class AddedIndexListener2 implements ApiClient.OnResponseListener {
    ApiClient client;
    Callbacks.Callback3 callback;
    String arg1;
    String arg2;
    String arg3;
    String arg4;

    AddedIndexListener2(ApiClient client, Callbacks.Callback3 callback, String arg1,
                        String arg2, String arg3, String arg4) {
        this.client = client;
        this.callback = callback;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
    }

    @Override
    public void onDone(final boolean success, List<?> list, int error, String message) {
        if (success) {
            AddedIndex d = null;
            // An empty list leaves d null, which is passed to the callback as is.
            for (int i = 0; i < list.size(); ++i)
                d = (AddedIndex) list.get(i);

            if (callback != null) callback.onDone(client.toResultCode(success), d, "");
        } else {
            //토큰이 유효한지 확인
            if (ApiErrorCode.isErrInvalidToken(error)){
                // Retried through FreeBoardGoodReAuthCallback, which reads arg1 to arg4 from this
                // listener.
                client.doReAuth(new FreeBoardGoodReAuthCallback(this));

                return;
            } else {
                if (callback != null)
                    callback.onDone(client.toResultCode(success), error, message);

            }
        }
    }
}
