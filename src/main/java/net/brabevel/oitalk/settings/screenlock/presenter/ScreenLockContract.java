/*
 * Ties the passcode setup screen together. The view shows digits and messages, vibrates and
 * returns a result, while the presenter takes key and delete presses. The model reports clear,
 * mismatch and save events through OnScreenLockListener.
 */
package net.brabevel.oitalk.settings.screenlock.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;

public class ScreenLockContract {

    public interface View extends BaseView<Presenter> {
        void updateUi(List<Integer> digits);
        /**
         * Used when a full entry needs a prompt or error text shown beside the digits.
         */
        void updateUi(List<Integer> digits, String msg);

        void vibrate();
        void setResult(boolean isSuccess);
    }

    public interface Presenter extends BasePresenter {
        void clickKey(int value);
        void clickDel();
    }

    public interface OnScreenLockListener extends BaseModelListener {
        void onClearDone();
        void onIncorrectPasscode();
        void onSaveDone();
    }

}
