/*
 * Handles the free-board reply list response, reporting the last Data element on success and
 * sending invalid-token failures to FreeBoardReplyListReAuthCallback for a retry.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

/**
 * freeBoardId, groupId and syncDt are the original request arguments, stored only so an invalid-token
 * failure can be retried.
 */
class FreeBoardReplyListResponseListener implements  ApiClient.OnResponseListener  {
    ApiClient client;
    Callbacks.Callback3 callback;
    String freeBoardId;
    String groupId;
    String syncDt;

    FreeBoardReplyListResponseListener (ApiClient client, Callbacks.Callback3 cb, String freeBoardId, String groupId, String syncDt)
    {
        this.client = client;
        this.callback = cb;
        this.freeBoardId = freeBoardId;
        this.groupId = groupId;
        this.syncDt = syncDt;
    }

    public void onDone(boolean success, List list, final int code, final String errorMessage)
    {
        if (success) {
            Api.FreeBoardReplyListGet.Data data = null;
            // If the list holds several elements only the last is passed on; an empty list gives a
            // null data argument.
            for(int i = 0; i < list.size(); i++)
                data = (Api.FreeBoardReplyListGet.Data)list.get(i);
            if (callback != null) callback.onDone(client.toResultCode(success), data, "");
        } else {
            if (ApiErrorCode.isErrInvalidToken(code)) {
                client.doReAuth(new FreeBoardReplyListReAuthCallback(this));
            } else {
                // Non-token failures pass the raw code as the second argument instead of a Data
                // object, so callers must check the result code before casting it.
                if (callback != null) callback.onDone(client.toResultCode(success), code, errorMessage);
            }
        }
    }
}
