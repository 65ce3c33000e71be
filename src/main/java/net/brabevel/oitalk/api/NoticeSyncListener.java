/*
 * Handles a notice sync response: success passes the list to NoticeSyncTask on a background
 * thread, an invalid-token error re-authenticates through NoticeSyncReAuthCallback, and other
 * errors report the boxed error code.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class NoticeSyncListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 callback;
    final String groupId;
    final String partyId;
    final String syncDt;
    final String messageSyncDt;
    /**
     * When true, NoticeSyncTask deletes the stored notices for groupId and partyId before
     * inserting, even if the server did not set reset_sync.
     */
    final boolean forceReset;

    /**
     * The parameter order differs from the field order, so callers pass forceReset second and the
     * callback fifth.
     */
    NoticeSyncListener(ApiClient apiClient, boolean forceReset, String groupId, String partyId, Callbacks.Callback3 callback, String syncDt, String messageSyncDt) {
        this.apiClient = apiClient;
        this.forceReset = forceReset;
        this.groupId = groupId;
        this.partyId = partyId;
        this.callback = callback;
        this.syncDt = syncDt;
        this.messageSyncDt = messageSyncDt;
    }

    @Override
    public void onDone(boolean success, final List list, final int errorCode, final String error) {
        if (success) {
            ThreadUtil.runOnBackgroundThread(new NoticeSyncTask(this, list, success));
        } else if (ApiErrorCode.isErrInvalidToken(errorCode)) {
            this.apiClient.doReAuth(new NoticeSyncReAuthCallback(this));
        } else if (this.callback != null) {
            this.callback.onDone(this.apiClient.toResultCode(success), Integer.valueOf(errorCode), error);
        }
    }
}
