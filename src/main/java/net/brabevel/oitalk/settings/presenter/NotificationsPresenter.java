/*
 * Runs the notifications screen. The model is initialised from the Intent and reports onInitDone,
 * after which the view draws the model's items. Item clicks are dispatched by id: they either
 * toggle sound or vibration in the model and give immediate feedback, or open a dialog built from
 * the model's content or position items. A choice made in either dialog is written back to the
 * model, and the whole list is redrawn.
 */
package net.brabevel.oitalk.settings.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.settings.model.NotificationsModel;
import net.brabevel.oitalk.settings.model.data.NotificationItem;
import net.brabevel.oitalk.settings.model.data.SNType;

public class NotificationsPresenter implements NotificationsContract.Presenter,
                                               NotificationsContract.OnNotificationsListener {
    private NotificationsContract.View mView;
    private NotificationsModel mModel;

    public NotificationsPresenter(NotificationsContract.View view, NotificationsModel model) {
        this.mView = view;
        this.mModel = model;
        model.setListener(this);
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) return;
        mModel.init(intent);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        if (mModel != null) mModel.uninit();
        mModel = null;
        mView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (isFinished()) return;
        mModel.saveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (isFinished()) return;
        mModel.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onInitDone() {
        if (isFinished()) return;
        mView.updateUi(mModel.getItems());
    }

    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void clickItem(NotificationItem data) {
        if (isFinished()) return;
        // Any id other than sounds, vibrate and show-notifications falls to default and opens the
        // popup-position dialog, so a new item id needs its own case or it will show that dialog.
        switch(data.getId()) {
            case ID_SOUNDS: {
                mModel.toggleSounds();
                mView.playSounds(!mModel.isSounds());
                break;
            }
            case ID_VIBRATE : {
                mModel.toggleVibrate();
                // The model is toggled first, so the view gets the new vibrate flag along with the
                // model's duration; for example, after vibration is switched on it receives that
                // duration and true.
                mView.vibrate(mModel.getVibratorMilliseconds(), mModel.isVibrate());
                break;
            }
            case ID_SHOW_NOTIFICATIONS : {
                mView.showNotificationContentDlg(mModel.getContentItems());
                break;
            }
            default: {
                mView.showNotificationPopupPositionDlg(mModel.getPositionItems());
                break;
            }
        }
    }

    @Override
    public void setNotificationPositionChecked(int itemIndex) {
        if (isFinished()) return;
        mModel.setNotificationPositionChecked(itemIndex);
        // The full list is redrawn after the change so that any row showing the selection reflects
        // it.
        mView.updateUi(mModel.getItems());
    }

    @Override
    public void setNotificationContentChecked(int itemIndex, SNType type) {
        if (isFinished()) return;
        mModel.setNotificationContentChecked(type);
        mView.updateUi(mModel.getItems());
    }

    @Override
    public void onRefreshDone() {

    }

    @Override
    public void setProgressId(int progressId) {

    }

    @Override
    public boolean isFinished() {
        return mModel == null || mView == null;
    }
}
