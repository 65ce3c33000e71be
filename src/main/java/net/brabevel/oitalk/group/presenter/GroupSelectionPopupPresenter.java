/*
 * Connects the group-selection popup's view to GroupSelectionPopupModel. A tapped group is sorted
 * into one of five outcomes by its flags. Cancelling a join request shows progress until the model
 * calls back, and the done, error and sync callbacks stop that progress using the model's progress
 * id. Init, sync, cancel and reject completions rebuild the sectioned list from the model. After
 * onDestroy clears both references, every guarded call returns at once.
 */
package net.brabevel.oitalk.group.presenter;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.group.model.GroupSelectionPopupModel;

public class GroupSelectionPopupPresenter implements GroupSelectionPopupContract.Presenter, GroupSelectionPopupContract.OnGroupSelectionPopupListener {
    private GroupSelectionPopupContract.View view;
    private GroupSelectionPopupModel model;

    public GroupSelectionPopupPresenter(GroupSelectionPopupContract.View view, GroupSelectionPopupModel model) {
        this.view = view;
        this.model = model;

        this.model.setListener(this);
    }

    @Override
    public void clickDeleteRequestJoin(String groupId) {
        if (isFinished()) {
            return;
        }

        // Progress starts here and is stopped by onDeleteRequestJoinDone or onError, both of which
        // read the model's progress id.
        this.view.startProgress();
        this.model.deleteRequestJoin(groupId);
    }

    @Override
    public void clickFavorite(Group group) {
        if (isFinished()) {
            return;
        }

        // Null groups are ignored; the result comes back through onFavoriteDone.
        if (group != null) {
            this.model.setFavorite(group);
        }
    }

    @Override
    public void clickGroup(Group group) {
        if (isFinished()) {
            return;
        }

        if (group == null) {
            return;
        }
        // The checks run in a fixed order and the first match wins. A waiting group that also has
        // reg_state 7 goes to showWaitingGroup and never reaches the pause notice.
        if (group.is_waiting_group) {
            view.showWaitingGroup(group._id);
            return;
        }
        // reg_state equal to 7 shows the pause notice and is checked before type and agreement. An
        // "inv"-type group that has not agreed therefore opens the invitation list, not the agree
        // popup.
        if (group.reg_state == 7) {
            view.showPauseGroup();
            return;
        } else if ("inv".equals(group.type)) {
            view.startGroupInvitationListActivity();
        } else if (!group.isAgree()) {
            view.startAgreePopupActivity(group._id, group.isNorType());
        } else {
            // Passes the group id only if the model reports a change of group; otherwise it passes
            // "", for example when the group tapped is already selected.
            view.onChangedGroup((this.model.isChangedGroup(group._id)) ? group._id : "");
        }
    }

    @Override
    public boolean isFinished() {
        return (this.view == null || this.model == null);
    }

    @Override
    public void onAgreeDone() {
        if (isFinished()) {
            return;
        }
        this.view.setSelectedGroup(this.model.getSelectedGroupId());
    }

    @Override
    public void onDeleteRequestJoinDone() {
        if (isFinished()) {
            return;
        }

        // After a cancelled request the list is rebuilt from getGroups only when groups are left.
        // If none are left the view is not changed, which differs from onRejectDone.
        this.view.stopProgress(this.model.getProgressId());
        List<Group> groupItems = this.model.getGroups();
        if (!groupItems.isEmpty()) {
            this.view.initUi(this.model.getSections(), groupItems);
        }
    }

    @Override
    public void onDestroy() {
        if (this.model != null) {
            this.model.uninit();
        }
        this.model = null;
        this.view = null;
    }

    @Override
    public void onError(int errorCode) {
        if (isFinished()) {
            return;
        }

        // On error only the progress is stopped; the list stays as it was.
        this.view.stopProgress(this.model.getProgressId());
    }

    @Override
    public void onFavoriteDone(boolean isChanged) {
        if (isFinished()) {
            return;
        }

        // Sections and items are read again after the toggle, so the view gets the reordered
        // favorites together with the changed flag.
        view.updateFavorites(this.model.getSections(), this.model.getItems(), isChanged);
    }

    @Override
    public void onInitDone() {
        if (isFinished()) {
            return;
        }

        this.view.initUi(this.model.getSections(), this.model.getItems());
    }

    @Override
    public void onRefresh() {
        // After the guard nothing happens, so a refresh request from the popup has no effect.
        if (isFinished()) {
            return;
        }
    }

    @Override
    public void onRejectDone() {
        if (isFinished()) {
            return;
        }

        // When no groups are left after a reject, the selection is cleared with "" so nothing
        // remains selected.
        this.view.stopProgress(this.model.getProgressId());
        List<Group> groupItems = this.model.getGroups();
        if (!groupItems.isEmpty()) {
            this.view.initUi(this.model.getSections(), groupItems);
        } else {
            this.view.setSelectedGroup("");
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        if (isFinished()) {
            return;
        }

        this.model.restoreInstanceState(bundle);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (isFinished()) {
            return;
        }

        this.model.saveInstanceState(bundle);
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) {
            return;
        }

        this.model.init(intent);
    }

    @Override
    public void onSyncDone() {
        if (isFinished()) {
            return;
        }

        // Progress stops and the list is rebuilt first. If the selected group is no longer there
        // after the sync, error box -100021 is then shown over the new list.
        this.view.stopProgress(this.model.getProgressId());
        this.view.initUi(this.model.getSections(), this.model.getItems());

        if (!this.model.isExistSelectedGroup()) {
            this.view.showErrorBox(-100021);
        }
    }

    @Override
    public void setAgreeResult(Intent intent) {
        if (isFinished()) {
            return;
        }

        // The agree screen's Intent goes to the model, which reports back through onAgreeDone, and
        // that applies the model's selected group to the view.
        this.model.setAgreeResult(intent);
    }

    @Override
    public void setProgressId(int progressId) {
        if (isFinished()) {
            return;
        }

        this.model.setProgressId(progressId);
    }
}
