/*
 * Keeps the lock settings view in step with LSSModel. attachView reads the stored state and pushes
 * it at once, so the view's widgets must already exist; resuming re-reads the state and pushes it
 * again. A switch change either clears the password or opens the editor in create mode.
 */
package net.brabevel.oitalk.setting.lockscreen.presenter;

import android.content.Context;

import net.brabevel.oitalk.setting.lockscreen.data.ELSModel;
import net.brabevel.oitalk.setting.lockscreen.data.LSSModel;

public class LSSPresenter implements LSSContract.Presenter {

    private LSSModel model = null;
    private LSSContract.View view = null;

    public LSSPresenter(Context context) {
        model = new LSSModel(context);
    }

    private boolean isDetached() {
        boolean retValue = ((model == null) || (view == null));
        return retValue;
    }

    @Override
    public void attachView(LSSContract.View view) {
        this.view = view;

        boolean isLockedScreen = model.isLockScreen();
        view.initUi(isLockedScreen);
    }

    @Override
    public void detachView() {
        if(this.model != null) {
            this.model.uninit();
        }
        this.model = null;
        this.view = null;
    }

    /**
     * Turning the lock off writes at once and reports the re-read state, which is false after
     * clearing. Turning it on changes nothing stored; the view keeps its own toggle until resuming
     * re-reads the state after the editor closes.
     */
    @Override
    public void checkedChanged(boolean isChecked) {

        if(isDetached()) {
            return;
        }

        if(!isChecked) {
            model.setLockScreen(isChecked);
            view.updateUi(model.isLockScreen());
        } else {
            view.startEditLockScreenActivity(ELSModel.MODE_CREATE);
        }
    }

    @Override
    public void resuming() {
        if(isDetached()) {
            return;
        }

        boolean isLockedScreen = model.isLockScreen();
        view.updateUi(isLockedScreen);
    }
}
