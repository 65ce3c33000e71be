/*
 * Declares the screen-lock settings roles. The View reflects one checked state and opens the lock
 * screen either to set a passcode or to change one. The Presenter takes toggle and passcode-change
 * input, and the model reports back once a toggle has been handled.
 */
package net.brabevel.oitalk.settings.presenter;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;

public class ScreenLockSettingsContract {
    public interface View extends BaseView<Presenter> {
        void startScreenLockActivity(boolean change);
        void updateUi(boolean checked);
    }

    public interface Presenter extends BasePresenter {
        void setChecked(boolean checked);
        void setScreenLock(boolean screenLock);
        void clickChangePasscode();
    }

    public interface OnScreenLockSettingsListener extends BaseModelListener {
        void onCheckedChangedDone(boolean checked);
    }
}
