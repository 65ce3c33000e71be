/*
 * Connects the passcode entry view to ELSModel: taps become addData or removeData calls, and model
 * results come back through the listener methods and are passed on to the view. Each entry point
 * first checks that both model and view are still attached, since detachView tears the model down
 * and nulls both references. The completed-entry check runs from the callback given to the view's
 * updateUi, so the fourth digit is shown before the code is judged.
 */
package net.brabevel.oitalk.setting.lockscreen.presenter;

import android.content.Context;
import android.content.Intent;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.setting.lockscreen.data.ELSModel;

public class ELSPresenter implements ELSContract.Presenter, ELSModel.OnELSModelListener {

    private ELSModel model = null;
    private ELSContract.View view = null;

    public ELSPresenter(Context context) {
        model = new ELSModel(context, this);
    }

    private boolean isDetached() {
        boolean retValue = ((model == null) || (view == null));
        return retValue;
    }

    @Override
    public void attachView(ELSContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        if(this.model != null) {
            this.model.uninit();
        }
        this.model = null;
        this.view = null;
    }

    @Override
    public void init(Intent intent) {
        if(isDetached()) {
            return;
        }

        model.init(intent);
    }

    @Override
    public void initReInputPassword() {

        if(isDetached()) {
            return;
        }

        model.initReInputPassword();
        Debug.trace("#### initReInputPassword = " + model.getStatus());
        // Outside MODE_CONFIRM, only the count and colour are refreshed and the view keeps its
        // current message. In MODE_CONFIRM the message is sent too, since it may have switched to
        // the reinstall text.
        if (model.getMode() != ELSModel.MODE_CONFIRM) {
            view.updateUi(model.getCount(), model.getStatusMsgColorId(), null);
        } else {
            view.updateUi(model.getMode(), model.getStatus(), model.getStatusMessage(), model.getCount(), model.getStatusMsgColorId(), null);
        }
    }

    @Override
    public void clearInputPassword() {

        if(isDetached()) {
            return;
        }

        // Clears the digits and advances the status like initReInputPassword, but sends nothing to
        // the view.
        model.initReInputPassword();
    }

    @Override
    public void clickDelete() {
        if(isDetached()) {
            return;
        }

        model.removeData();
        Debug.trace("#### clickDelete = " + model.getStatus());
        view.updateUi(model.getCount(), model.getStatusMsgColorId(), null);
    }

    @Override
    public void clickNum(int value) {
        if(isDetached()) {
            return;
        }

        // A rejected digit, because four are already held or a repeat is awaited, gets no view
        // update at all.
        boolean isAdded = model.addData(value);
        if(!isAdded) {
            return;
        }

        Debug.trace("#### clickNum status = " + model.getStatus());
        // count is captured here and the callback compares this value, so only the tap that brings
        // the count to four triggers the check; for taps one to three, onDone does nothing.
        int count = model.getCount();
        view.updateUi(count, model.getStatusMsgColorId(), new Callbacks.Callback0() {
            @Override
            public void onDone() {
                // The view may call onDone after detachView has nulled the model, so attachment is
                // checked again.
                if(isDetached()) {
                    return;
                }

                if(count >= ELSModel.INPUT_MAX_NUM) {
                    model.checkInputDatas();
                }
            }
        });
    }

    @Override
    public void onInitDone() {
        if(isDetached()) {
            return;
        }

        view.updateUi(model.getMode(), model.getStatus(), model.getStatusMessage(), model.getCount(), model.getStatusMsgColorId(), null);
    }

    @Override
    public void onStatusChanged(int mode, int status, String msg, int count) {
        if(isDetached()) {
            return;
        }

        Debug.trace("#### onStatusChanged = " + status);
        view.updateUi(mode, status, msg, count, model.getStatusMsgColorId(), null);
    }

    @Override
    public void onSuccess() {
        if(isDetached()) {
            return;
        }

        view.onFinish(model.getMode());
    }

    /**
     * The first argument carries the model's status at the time of the check and is handed to the
     * view unchanged.
     */
    @Override
    public void onError(int mode, String msg, int errCode) {
        if(isDetached()) {
            return;
        }

        Debug.trace("#### onError = " + mode);
        view.showErrorBox(mode, msg, errCode);
    }

    @Override
    public int getCurrentMode() {
        // -1 means detached. It matches no mode constant, so isPasscodeCheckedMode then returns
        // false.
        int retValue = -1;

        if(this.model != null) {
            retValue = this.model.getMode();
        }

        return retValue;
    }

    @Override
    public boolean isPasscodeCheckedMode() {
        return (getCurrentMode() == ELSModel.MODE_CONFIRM);
    }
}
