/*
 * Connects a notification-settings list screen to its model. The constructor makes this presenter
 * the model's listener. onStart shows progress and has the model init from the launching Intent,
 * and the model answers through onInitDone, which hands the view the sections, items and progress
 * id. Clicking a group opens the per-group settings screen with the group and party ids the model
 * derives from that group. After onDestroy both references are null, so every entry point guarded
 * by isFinished does nothing.
 */
package net.brabevel.oitalk.settings.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.settings.model.NotificationSettingsListModel;

public class NotificationSettingsListPresenter implements NotificationSettingsListContract.Presenter,
                                                          NotificationSettingsListContract.OnNotificationSettingsListListener {
    private NotificationSettingsListContract.View mView;
    private NotificationSettingsListModel mModel;

    public NotificationSettingsListPresenter(NotificationSettingsListContract.View view, NotificationSettingsListModel model) {
        this.mView = view;
        this.mModel = model;
        // Callbacks such as onInitDone can arrive from the model any time after this line, so each
        // callback rechecks isFinished before touching the view.
        model.setListener(this);
    }

    @Override
    public String getTitle() {
        return mModel != null ? mModel.getTitle() : "";
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) return;
        mView.startProgress();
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

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onInitDone() {
        if (isFinished()) return;
        // 로딩바 제거
        int progressId = mModel.getProgressId();
        // The id stored earlier through setProgressId is handed back to the view along with the
        // sections and items.
        mView.updateUi(mModel.getSections(), mModel.getItems(), progressId);
    }

    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void clickItem(Group group) {
        if (isFinished()) return;
        mView.startNotificationSettingsActivity(mModel.getGroupId(group), mModel.getPartyId(group));
    }

    @Override
    public void setProgressId(int progressId) {
        if (isFinished()) return;
        mModel.setProgressId(progressId);
    }

    @Override
    public boolean isFinished() {
        // Both fields are nulled together in onDestroy, so this is true from then on; a null view
        // passed to the constructor also makes it true from the start.
        return mModel == null || mView == null;
    }
}
