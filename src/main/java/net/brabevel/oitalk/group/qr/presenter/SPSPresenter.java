/*
 * Connects an SPSModel to an SPSContract.View. The constructor creates the model with this
 * presenter as its listener. attachView must come before init, because init is dropped while no
 * view is set. The model answers through onInitDone and onRegistDone. Every method except
 * attachView and detachView returns early unless both model and view are set, so callbacks that
 * arrive after detachView are ignored. Back and skip clicks choose their route from
 * model.isNorType().
 */
package net.brabevel.oitalk.group.qr.presenter;

import android.content.Context;
import android.content.Intent;

import net.brabevel.oitalk.group.qr.data.SPSModel;

public class SPSPresenter implements SPSContract.Presenter, SPSModel.OnSPSListener {

    private SPSModel model = null;
    private SPSContract.View view = null;

    public SPSPresenter(Context context) {
        model = new SPSModel(context, this);
    }

    /**
     * Both references are null after detachView, so this guard also turns late model callbacks
     * into no-ops.
     */
    private boolean isNotReady() {
        return model == null || view == null;
    }

    @Override
    public void attachView(SPSContract.View view) {
        this.view = view;
    }

    @Override
    public void clickBackPressed() {
        if(isNotReady()) return;

        // When the type is not isNorType, back closes this screen; otherwise it goes to the main
        // activity.
        if(!model.isNorType()) {
            view.onFinish();
        } else {
            view.startMainActivity();
        }
    }

    @Override
    public void clickRegist() {
        if(isNotReady()) return;

        view.startInputParkingNumberActivity(
                model.getGroupId(),
                model.getGroupName(),
                model.getType(),
                model.getCodeNums(),
                model.getDeptIds(),
                model.getEtc0()
        );
    }

    @Override
    public void clickUnRegist() {
        if(isNotReady()) return;

        // In the isNorType case the view shows completion without calling the model. Otherwise
        // progress starts and the model registers, and the result comes back in onRegistDone.
        if(model.isNorType()) {
            view.showGroupJoinComplete();
        } else {
            view.startProgress();
            model.registGroupAsQRCode();
        }
    }

    @Override
    public void detachView() {
        // The model is uninitialised before both references are cleared, while it is still
        // reachable.
        if(model != null)
            model.uninit();
        model = null;
        view = null;
    }

    @Override
    public void init(Intent intent) {
        if(isNotReady()) return;
        model.init(intent);
    }

    @Override
    public void onInitDone() {
        if(isNotReady()) return;

        view.updateUi(model.getGroupName(), model.isNorType());
    }

    @Override
    public void onRegistDone(boolean registerable, String streamId, String msg, String groupName, boolean isReq, int baseErrorCode) {
        if(isNotReady()) return;

        // The id is read and then reset to -1, so a second callback without a new setProgressId
        // hands -1 to the view.
        int progressId = model.getProgressId();
        model.setProgressId(-1);

        if(registerable) {
            view.startRegistCompleteActivity(streamId, msg, groupName, isReq, progressId);
        } else {
            view.showErrorBox(baseErrorCode, msg, progressId);
        }

    }

    @Override
    public void setProgressId(int progressId) {
        if(isNotReady()) return;
        model.setProgressId(progressId);
    }
}
