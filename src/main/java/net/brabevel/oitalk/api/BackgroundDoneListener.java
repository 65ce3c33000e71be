/*
 * Handles the response of a group sync request. Success hands the list, flag, error and message to
 * a GroupInfosTask run through ThreadUtil.runOnBackgroundThread. An invalid-token error starts
 * re-authentication through GroupInfosReAuthCallback, which receives this listener. Any other
 * failure goes straight to the callback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class BackgroundDoneListener implements ApiClient.OnResponseListener {
    Callbacks.Callback3 callback;
    /**
     * Neither sync date is read in this class; they are kept for the task and reauth callback that
     * are handed this listener.
     */
    String stGroupSyncDt;
    ApiClient instance;
    String stInvitationSyncDt;

    BackgroundDoneListener(ApiClient instance, Callbacks.Callback3 callback, String stGroupSyncDt, String stInvitationSyncDt) {
        this.callback = callback;
        this.stGroupSyncDt = stGroupSyncDt;
        this.instance = instance;
        this.stInvitationSyncDt = stInvitationSyncDt;
    }

    @Override
    public void onDone(final boolean success, final List<?> list, final int error, final String message) {
        if (success) {
            //BACKGROUND THREAD에서 동작
            ThreadUtil.runOnBackgroundThread(new GroupInfosTask(this, list, success, error, message));
        } else {
            //토큰이 유효한지 확인
            if (ApiErrorCode.isErrInvalidToken(error)){
                instance.doReAuth(new GroupInfosReAuthCallback(this));

                return;
            } else {
                if (callback != null) {
                    callback.onDone(instance.toResultCode(success), error, message);
                }
            }
        }
    }
}
