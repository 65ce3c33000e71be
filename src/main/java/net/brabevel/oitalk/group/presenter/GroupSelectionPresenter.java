/*
 * Relays events between the group-selection view and a GroupSelectionModel. The constructor
 * registers the presenter as the model's listener, so the model's completion callbacks
 * (onInitDone, onSyncDone, onDeleteRequestJoinDone, onAgreeDone, onRejectDone, onError) come back
 * here and are turned into view calls. onStart triggers model.init, and onInitDone then draws the
 * cached data and starts a group sync. onDestroy uninits the model and drops both references,
 * after which every guarded method returns early, so late callbacks touch nothing. A tapped group
 * leads to the invitation list, an error box, the main screen, a selection, or the agreement
 * screen, depending on join mode and agreement state.
 */
package net.brabevel.oitalk.group.presenter;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.group.model.GroupSelectionModel;

public class GroupSelectionPresenter implements GroupSelectionContract.Presenter, GroupSelectionContract.OnGroupSelectionListener {
    private GroupSelectionContract.View view;
    private GroupSelectionModel model;

    public GroupSelectionPresenter(GroupSelectionContract.View view, GroupSelectionModel model) {
        this.view = view;
        this.model = model;
        model.setListener(this);
    }

    @Override
    public boolean isFinished() {
        // Both references become null only in onDestroy, so this is the shared "screen is gone"
        // guard used by the other methods.
        return model == null || view == null;
    }

    @Override
    public void onStart(Intent intent) {
        if( isFinished() ) return;

        model.init(intent);
    }

    @Override
    public void onDestroy() {
        if( model != null ) model.uninit();
        model = null;
        view = null;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        if( isFinished() ) return;

        model.saveInstanceState(state);
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        if( isFinished() ) return;

        model.restoreInstanceState(state);
    }

    @Override
    public void onResume() {
        if( isFinished() ) return;

        // Skips the sync when the model reports one already running, so resuming mid-sync does not
        // start a second request.
        if( !model.isSyncing() ) {
            model.syncGroups(null);
        }
    }

    @Override
    public void setAgreeResult(Intent data) {
        if( isFinished() ) return;

        model.setAgreeResult(data);
    }

    @Override
    public void setProgressId(int progressId) {
        if( isFinished() ) return;

        model.setProgressId(progressId);
    }

    @Override
    public void clickDeleteRequestJoin(String groupId) {
        if( isFinished() ) return;

        // The progress started here is closed by onDeleteRequestJoinDone or onError, both using
        // the model's stored progress id.
        view.startProgress();
        model.deleteRequestJoin(groupId);
    }

    @Override
    public void onDeleteRequestJoinDone() {
        if( isFinished() ) return;

        view.stopProgress(model.getProgressId());

        List<Group> groups = model.getGroups();
        // An empty list asks the view to refresh itself instead of rendering zero rows.
        if( groups.isEmpty() ) {
            view.refreshView();
        }
        else {
            view.updateUi(groups);
        }
    }

    @Override
    public void clickGroup(Group groupItem) {
        if( isFinished() ) return;

        // A null item, which setParkingRegisterResult passes on when the model finds no group for
        // the id, is ignored.
        if( groupItem == null ) return;

        // Invitation entries skip the error and agreement checks entirely.
        if( groupItem.isInvitation() ) {
            view.startGroupInvitationListActivity();
            return;
        }

        int ret = model.getError(groupItem);
        // A negative code from the model means the group cannot be entered; the code and the group
        // id go to the error box.
        if( ret < 0 ) {
            view.showErrorBox(ret, groupItem._id);
            return;
        }

        // An agreed group opens the main screen in join mode and is only marked as selected
        // otherwise; a group not yet agreed falls through to the agreement screen in both modes.
        if( model.isJoin() ) {
            if( groupItem.isAgree() ) {
                view.startMainActivity(groupItem._id);
                return;
            }
        }
        else {
            if( groupItem.isAgree() ) {
                view.setSelectedGroup(groupItem._id);
                return;
            }
        }

        view.startAgreeActivity(groupItem._id, groupItem.isNorType(), model.isJoin());
    }

    @Override
    public void onError(int progressId) {
        if( isFinished() ) return;
        view.stopProgress(model.getProgressId());
    }

    @Override
    public void onInitDone() {
        if( isFinished() ) return;

        // The UI is drawn first from the model's current data, and the sync that follows updates
        // it through onSyncDone.
        view.initUi(model.getName(), model.getGroups(), model.getViewType());
        model.syncGroups(null);
    }

    @Override
    public void setParkingRegisterResult(Intent data) {
        if( isFinished() ) return;

        // The result carries the group id under "group_id"; the group it resolves to is handled
        // exactly like a tap on that row.
        String group_id = model.getIntentStr(data, "group_id");
        Group group = model.getGroup(group_id);

        clickGroup(group);
    }

    @Override
    public void setPointPopupResult(Intent data) {
        if( isFinished() ) return;

        // The result's contents are not read; the main screen opens with the group the model
        // already holds as selected.
        view.startMainActivity(model.getSelectedGroupId());
    }

    @Override
    public void onRefresh() {
        if( isFinished() ) return;

        model.syncGroups(null);
    }

    @Override
    public void onSyncDone() {
        if( isFinished() ) return;

        view.stopProgress(model.getProgressId());

        List<Group> groups = model.getGroups();

        if( groups.isEmpty() ) {
            // In join mode an empty list goes straight to the main screen instead of showing an
            // empty selection.
            if( model.isJoin() ) {
                view.startMainActivity(model.getSelectedGroupId());
            }
            else {
                view.refreshView();
            }
        }
        else {
            view.updateUi( groups );
        }
    }

    @Override
    public void onAgreeDone() {
        if( isFinished() ) return;

        if( model.isJoin() ) {
            view.startMainActivity(model.getSelectedGroupId());
        }
        else {
            view.setSelectedGroup(model.getSelectedGroupId());
        }
    }

    @Override
    public void onRejectDone() {
        if( isFinished() ) return;

        // This progress is closed by onSyncDone, or by onError if the sync fails.
        view.startProgress();

        onRefresh(); // 거절 후 다시 목록 재호출
    }

    @Override
    public void clickRegistLater() {
        if( isFinished() ) return;

        // An empty string stands for "no group chosen", passed to whichever target fits the
        // current mode.
        if( model.isJoin() ) {
            view.startMainActivity("");
        }
        else {
            view.setSelectedGroup("");
        }
    }
}
