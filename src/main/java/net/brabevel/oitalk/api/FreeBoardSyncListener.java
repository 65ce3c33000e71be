/*
 * Receives a free-board sync response; nothing is written to the database here. Success reports
 * the last list element, cast to Api.FreeBoardSync.Data, to the callback. An invalid token
 * re-authenticates, and FreeBoardSyncReAuthCallback repeats syncFreeBoard with the saved group,
 * party and sync date. Other errors go to the callback with code and message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;

class FreeBoardSyncListener implements ApiClient.OnResponseListener {
    ApiClient client;
    Callbacks.Callback3 callback;
    String groupId;
    String partyId;
    String timelineSyncDt;

    FreeBoardSyncListener(ApiClient client, Callbacks.Callback3 callback, String groupId, String partyId, String timelineSyncDt) {
        this.client = client;
        this.callback = callback;
        this.groupId = groupId;
        this.partyId = partyId;
        this.timelineSyncDt = timelineSyncDt;
    }

    @Override
    public void onDone(boolean success, List<?> list, int error, String message) {
        if (success) {
            Api.FreeBoardSync.Data d = null;
            // With an empty list, d stays null and the callback gets null as its result.
            for (int i = 0; i < list.size(); ++i)
                d = (Api.FreeBoardSync.Data) list.get(i);
            if (callback != null)
                callback.onDone(client.toResultCode(success), d, "");
        } else {
            //토큰이 유효한지 확인
            if (ApiErrorCode.isErrInvalidToken(error)){
                client.doReAuth(new FreeBoardSyncReAuthCallback(this));

                return;
            } else {
                if (callback != null)
                    callback.onDone(client.toResultCode(success), error, message);
            }
        }
    }
}
