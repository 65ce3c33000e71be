/*
 * After doReAuth, a result code of 0 calls syncGroupSenders again with the stored groupId,
 * stSyncDt and caller callback; other codes are forwarded unchanged to that callback.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class GroupSendersSyncReAuthCallback implements Callbacks.Callback3 {
    GroupSendersSyncResponse response;

    GroupSendersSyncReAuthCallback(GroupSendersSyncResponse response) {
        this.response = response;
    }

    @Override
    public void onDone(int resultCode, Object o, Object o2) {
        if (resultCode == 0) {
            response.apiClient.syncGroupSenders(response.groupId, response.stSyncDt, response.callback);
        } else {
            if (response.callback != null) {
                response.callback.onDone(resultCode, o, o2);
            }
        }
    }
}
