/*
 * Links a think-call view to a ThinkCallModel built from the given handler and listener. A request
 * first asks the view to show its UI and starts the model only once the view calls back; detaching
 * tears the model down for good.
 */
package net.brabevel.oitalk.thinkcall.presenter;

import android.os.Handler;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.thinkcall.data.ThinkCallModel;

public class ThinkCallPresenter implements ThinkCallContract.Presenter {

    private ThinkCallContract.View  view  = null;
    private ThinkCallModel          model = null;

    public ThinkCallPresenter(Handler handler, ThinkCallContract.OnThinkCallListener listener) {
        model = new ThinkCallModel(handler, listener);
    }

    @Override
    public void attachView(ThinkCallContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
        // Once the model is released and nulled, the presenter cannot be reused: later requests
        // and cancels return early.
        if(model != null) {
            model.uninit();
            model = null;
        }
    }

    @Override
    public void thinkCallRequest(final String phoneNumber, final String nationCode, final String shortCountryCode, boolean isTyping) {
        if(view == null || model == null)
            return;

        view.showThinkCall(new Callbacks.Callback0() {
            @Override
            public void onDone() {
                // The view may call back after detachView, so the model is checked again here.
                if(model == null)
                    return;
                model.thinkCallRequest(phoneNumber, nationCode, shortCountryCode, isTyping);
            }
        });
    }

    @Override
    public void thinkCallStateCancel() {
        if(model == null)
            return;
        model.thinkCallStateCancel();
    }
}
