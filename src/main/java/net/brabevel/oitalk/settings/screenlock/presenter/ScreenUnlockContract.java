/*
 * Defines how the unlock screen's view, presenter and model talk. Key and delete presses go in,
 * and the model answers with correct, incorrect and clear events. The view receives the digits
 * plus message text and an enabled flag that turns false after too many failures.
 */
package net.brabevel.oitalk.settings.screenlock.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;

public class ScreenUnlockContract {

    public interface View extends BaseView<Presenter> {
        void updateUi(List<Integer> digits);
        void updateUi(List<Integer> digits, String msg, boolean isEnabled);

        /**
         * The presenter passes an empty message when isSuccess is true.
         */
        void setResult(boolean isSuccess, String msg, boolean isEnabled);
    }

    public interface Presenter extends BasePresenter {
        void clickKey(int value);
        void clickDel();
    }

    public interface OnScreenUnlockListener extends BaseModelListener {
        void onClearDone();
        void onCorrectPasscode();
        void onIncorrectPasscode();
    }

}
