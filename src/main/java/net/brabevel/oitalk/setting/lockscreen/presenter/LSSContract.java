/*
 * Defines how the lock settings screen and its presenter talk: the presenter pushes the lock state
 * and can ask the view to open the password editor.
 */
package net.brabevel.oitalk.setting.lockscreen.presenter;

public class LSSContract {
    public interface View {
        void initUi(boolean isLockedScreen);
        void updateUi(boolean isLockedScreen);

        void startEditLockScreenActivity(int mode);
    }

    public interface Presenter {
        void attachView(LSSContract.View view);
        void detachView();
        void checkedChanged(boolean isChecked);

        void resuming();
    }
}
