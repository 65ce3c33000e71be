/*
 * Drives a single notification-settings screen. onStart has the model init from the Intent, and
 * the model answers through onInitDone or onSyncDone, which both redraw the view from the same
 * sections and items. Each of the four toggle handlers writes one NotificationSettingItem id's
 * checked state into the model, then shows the message the model builds for that id. Saved and
 * restored state go straight to the model, and the chat-push entry opens a further screen with the
 * model's group id.
 */
package net.brabevel.oitalk.settings.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.settings.model.NotificationSettingsModel;
import net.brabevel.oitalk.settings.model.data.NotificationSettingItem;

public class NotificationSettingsPresenter implements NotificationSettingsContract.Presenter,
                                                     NotificationSettingsContract.OnNotificationSettingsListener {
    private NotificationSettingsContract.View mView;
    private NotificationSettingsModel mModel;

    public NotificationSettingsPresenter(NotificationSettingsContract.View view, NotificationSettingsModel model) {
        this.mView = view;
        this.mModel = model;
        model.setListener(this);
    }

    @Override
    public String getTitle() {
        // The title is the model's name, or an empty string once onDestroy has released the model.
        return mModel != null ? mModel.getName() : "";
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
        // Saving state needs only the model, so it checks mModel directly instead of isFinished; a
        // null view does not stop it.
        if (mModel != null) mModel.saveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (mModel != null) mModel.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onInitDone() {
        if (isFinished()) return;
        mView.updateUi(mModel.getSections(), mModel.getItems());
    }

    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void onSyncDone() {
        if (isFinished()) return;
        mView.updateUi(mModel.getSections(), mModel.getItems());
    }

    @Override
    public void updateSettings() {
        if (isFinished()) return;
        // Persisting is left to the model; this presenter redraws only when the model calls
        // onInitDone or onSyncDone.
        mModel.updateSettings();
    }

    @Override
    public void clickPushNoti(boolean checked) {
        if (isFinished()) return;
        NotificationSettingItem._ID id = NotificationSettingItem._ID.ID_PUSH;
        // The new state is stored before the message is fetched, so a message that depends on the
        // stored value reflects this click.
        mModel.setChecked(id, checked);
        mView.showToastMsg(mModel.getPushSettingMsg(id));
    }

    @Override
    public void clickNoticeNoti(boolean checked) {
        if (isFinished()) return;
        NotificationSettingItem._ID id = NotificationSettingItem._ID.ID_NOTI;
        mModel.setChecked(id, checked);
        mView.showToastMsg(mModel.getPushSettingMsg(id));
    }

    @Override
    public void clickNotitalkNoti(boolean checked) {
        if (isFinished()) return;
        NotificationSettingItem._ID id = NotificationSettingItem._ID.ID_NOTITALK;
        mModel.setChecked(id, checked);
        mView.showToastMsg(mModel.getPushSettingMsg(id));
    }

    @Override
    public void clickScheduleNoti(boolean checked) {
        if (isFinished()) return;
        NotificationSettingItem._ID id = NotificationSettingItem._ID.ID_SCHEDULE;
        mModel.setChecked(id, checked);
        mView.showToastMsg(mModel.getPushSettingMsg(id));
    }

    @Override
    public void clickChatPushNoti() {
        if (isFinished()) return;
        mView.startChatNotificationSettingsActivity(mModel.getGroupId());
    }

    @Override
    public void setProgressId(int progressId) {

    }

    @Override
    public boolean isFinished() {
        return mModel == null || mView == null;
    }
}
