/*
 * Defines the two sides of the passcode entry screen: the view shows digit counts, status messages
 * and errors, and the presenter takes digit and delete taps. ELSPresenter runs its completed-entry
 * check from the callback it passes to updateUi.
 */
package net.brabevel.oitalk.setting.lockscreen.presenter;

import android.content.Intent;

import net.brabevel.common.util.Callbacks;

public class ELSContract {
    public interface View {
        void initUi();
        void updateUi(int count, int colorId, Callbacks.Callback0 callback);
        void updateUi(int mode, int status, String msg, int count, int colorId, Callbacks.Callback0 callback);
        void onFinish(int mode);
        void showErrorBox(int mode, String msg, int errCode);
    }

    public interface Presenter {
        void attachView(View view);
        void detachView();

        void init(Intent intent);
        void initReInputPassword();
        void clearInputPassword();
        void clickDelete();
        void clickNum(int value);

        int getCurrentMode();

        boolean isPasscodeCheckedMode();
    }
}
