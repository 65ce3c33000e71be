/*
 * Handles the response to the file upload that ReplyCommentFileRetryCallback reissues through
 * scheduleCommentFileAdd. Success passes the returned list to ReplyCommentFileSaveTask on a
 * background thread, and an invalid-token code starts reauthentication with
 * ReplyCommentFileRetryCallback. Other failures go to resultCallback with toResultCode of the
 * flag, the code and the message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

class ReplyCommentFileListener implements ApiClient.OnResponseListener {
    final ApiClient apiClient;
    final Callbacks.Callback3 resultCallback;
    final String text1, text2, text3, text4, text5, text6, text7, text8;
    /**
     * The constructor takes resultCallback between text7 and text8, while the retry call passes
     * text8 before the callback, so keep the positional order in mind when changing either.
     */
    ReplyCommentFileListener(ApiClient apiClient,
                             String text1,
                             String text2,
                             String text3,
                             String text4,
                             String text5,
                             String text6,
                             String text7,
                             Callbacks.Callback3 resultCallback,
                             String text8
                             ) {
        this.apiClient = apiClient;
        this.resultCallback = resultCallback;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.text4 = text4;
        this.text5 = text5;
        this.text6 = text6;
        this.text7 = text7;
        this.text8 = text8;
    }

    @Override
    public void onDone(boolean flag, List<?> list, int res, String res_msg) {
        if (flag) {
            ThreadUtil.runOnBackgroundThread(new ReplyCommentFileSaveTask(this, list, flag));
        } else {
            if (ApiErrorCode.isErrInvalidToken(res)) {
                apiClient.doReAuth(new ReplyCommentFileRetryCallback(this));
            } else {
                if (resultCallback != null) {
                    resultCallback.onDone(apiClient.toResultCode(flag), res, res_msg);
                }
            }
        }
    }
}
