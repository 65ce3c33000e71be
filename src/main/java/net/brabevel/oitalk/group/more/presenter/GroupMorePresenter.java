package net.brabevel.oitalk.group.more.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.group.more.model.GroupMoreItem;
import net.brabevel.oitalk.group.more.model.GroupMoreModel;

/**
 * Presenter of the group "more" screen. It is also the model's listener; model callbacks are
 * ignored once onDestroy has cleared the model and the view.
 */
public class GroupMorePresenter implements GroupMoreContract.Presenter, GroupMoreContract.OnGroupMoerListener {

    private GroupMoreContract.View view;
    private GroupMoreModel model;

    public GroupMorePresenter(GroupMoreContract.View view, GroupMoreModel model) {
        this.view = view;
        this.model = model;
        this.model.setListener(this);
    }

    @Override
    public String getSubTitle() {
        return model != null ? model.getGroupName() : "";
    }

    /**
     * Each row opens its screen for the model's group; a disabled row (an expired group's profile
     * or notification settings) does nothing.
     */
    @Override
    public void clickItem(GroupMoreItem item) {
        if (isFinished() || item == null || !item.isEnabled()) {
            return;
        }

        String groupId = model.getGroupId();
        switch (item.getId()) {
            case INVITE:
                view.startInviteMembersActivity(groupId);
                break;
            case PROFILE:
                view.startEditGroupUserActivity(groupId);
                break;
            case OICALL:
                view.startOicallInfoActivity(groupId);
                break;
            case PARKING_SAFE_PHONE:
                view.startParkingSettingsActivity(groupId);
                break;
            case QR:
                view.startQRCodeViewActivity(groupId);
                break;
            case NOTI_SETTINGS:
                view.startNotificationSettingsActivity(groupId);
                break;
            case LEAVE:
                view.showLeaveGroupBox();
                break;
            default:
                break;
        }
    }

    /**
     * Progress starts before the request so that onDeleteDone or onError can stop it by the
     * model's progress id.
     */
    @Override
    public void clickLeave() {
        if (isFinished()) {
            return;
        }
        view.startProgress();
        model.deleteGroup();
    }

    @Override
    public void updateProfile() {
        if (isFinished()) {
            return;
        }
        model.updateProfile();
        view.updateUi(model.getSections(), model.getItems());
    }

    @Override
    public void updateParkingPhone() {
        if (isFinished()) {
            return;
        }
        model.updateParkingPhone();
        view.updateUi(model.getSections(), model.getItems());
    }

    @Override
    public boolean isFinished() {
        return model == null || view == null;
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) {
            return;
        }
        model.init(intent);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (isFinished()) {
            return;
        }
        model.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (isFinished()) {
            return;
        }
        model.saveInstanceState(outState);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        if (model != null) {
            model.uninit();
        }
        model = null;
        view = null;
    }

    @Override
    public void setProgressId(int progressId) {
        if (isFinished()) {
            return;
        }
        model.setProgressId(progressId);
    }

    /**
     * The rows from the local database are shown first, then the group is read again from the
     * server and onSyncDone redraws them.
     */
    @Override
    public void onInitDone() {
        if (isFinished()) {
            return;
        }
        view.updateUi(model.getSections(), model.getItems());
        model.syncGroup();
    }

    @Override
    public void onSyncDone() {
        if (isFinished()) {
            return;
        }
        view.updateUi(model.getSections(), model.getItems());
    }

    @Override
    public void onDeleteDone() {
        if (isFinished()) {
            return;
        }
        view.stopProgress(model.getProgressId());
        view.startMainActivity();
    }

    @Override
    public void onError(int error) {
        if (isFinished()) {
            return;
        }
        view.stopProgress(model.getProgressId());
        view.showErrorBox(error, model.isCallType());
    }
}
