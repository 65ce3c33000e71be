/*
 * Handles a list response for a request described by eight strings and a flag. Success hands the
 * list and message to PartyListUpdateTask on a background thread. An invalid-token code starts
 * reauthentication with UpdatePartyReAuthCallback, built from this listener. Other failures report
 * toResultCode of the flag, the code and the message to resultCallback.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class ReAuthRetryListListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 resultCallback;
    final String text1, text2, text3, text4;
    final boolean flag;
    final String text5, text6, text7, text8;

    ReAuthRetryListListener(ApiClient apiClient, Callbacks.Callback3 resultCallback, String text1, String text2, String text3, String text4, boolean flag, String text5, String text6, String text7, String text8) {
        this.apiClient = apiClient;
        this.resultCallback = resultCallback;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.text4 = text4;
        this.flag = flag;
        this.text5 = text5;
        this.text6 = text6;
        this.text7 = text7;
        this.text8 = text8;
    }

    /**
     * The flag parameter shadows the field of the same name. Inside this method, flag is the
     * response's success value, and the stored field is reachable only as this.flag.
     */
    @Override
    public void onDone(boolean flag, List<?> list, int res, String res_msg) {
        if (flag) {
            ThreadUtil.runOnBackgroundThread(new PartyListUpdateTask(this, list, flag, res_msg));
        } else {
            if (ApiErrorCode.isErrInvalidToken(res)) {
                apiClient.doReAuth(new UpdatePartyReAuthCallback(this));
            } else {
                if (resultCallback != null) {
                    resultCallback.onDone(apiClient.toResultCode(flag), res, res_msg);
                }
            }
        }
    }
}
