/*
 * Declares the think-call screen's contracts: the presenter the screen drives, the view showing
 * the think-call UI, and the listener told of the outcome.
 */
package net.brabevel.oitalk.thinkcall.presenter;

import net.brabevel.common.util.Callbacks;

public class ThinkCallContract {

    public interface Presenter {
        void attachView(View view);
        void detachView();
        void thinkCallRequest(final String phoneNumber, final String nationCode, final String shortCountryCode, boolean isTyping);
        void thinkCallStateCancel();
    }

    public interface View {
        void showThinkCall(Callbacks.Callback0 callback);
        void hideThinkCall();
    }

    public interface OnThinkCallListener {
        /**
         * ThinkCallModel passes -1 on timeout, a failed state or a query error, and the request's
         * error code when the first call fails.
         */
        void onThinkCallError(int result);
        void onThinkCallDone(String tranId);
    }
}
