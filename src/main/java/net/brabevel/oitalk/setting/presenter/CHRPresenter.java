/*
 * Presenter that serves the view and also listens to the model it builds in its constructor. View
 * calls such as init, clickConfirm and setCheckedDepts go to the model. The model reports back
 * through the on... callbacks, which redraw the view or end the progress. The progress id is
 * shared state kept in the model, where -1 means none. Each result callback reads it and resets it
 * to -1 before using it, so one progress is handled only once. The view must be attached before
 * init, or init does nothing.
 */
package net.brabevel.oitalk.setting.presenter;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.organization.service.data.PCSItem;
import net.brabevel.oitalk.organization.service.data._ID;
import net.brabevel.oitalk.setting.data.CHRModel;

public class CHRPresenter implements CHRContract.Presenter, CHRModel.OnCHRListener {

    private CHRContract.View view = null;
    private CHRModel model = null;

    public CHRPresenter(Context context) {
        // Registering this object as the model's listener lets model work end in the callbacks
        // below.
        this.model = new CHRModel(context, this);
    }

    private boolean isUnavailable() {
        if(null == this.model || null == this.view)
            return true;
        return false;
    }

    @Override
    public void activityResult(int requestCode, Intent data) {
        if(isUnavailable())
            return ;
        this.model.setData(requestCode, data);
        // The model takes in the activity result first, so the redraw that follows shows the
        // updated group name and items.
        this.view.updateUi(this.model.getGroupName(), this.model.getItems());
    }

    @Override
    public void attachView(CHRContract.View view) {
        this.view = view;
    }

    @Override
    public void clickConfirm(boolean ignoreIssue) {
        if(isUnavailable())
            return ;

        // Returns right away, and the outcome arrives later through onParkingPhoneDone or onError.
        this.model.updateParkingPhone(ignoreIssue);
    }


    @Override
    public void clickItem(PCSItem pcsItem) {
        if(isUnavailable())
            return ;

        // A department item opens the department dialog, using the model's department items and
        // the clicked item's label. Every other item opens the edit screen for the model's group
        // id.
        if(pcsItem.getId() == _ID.DEPARTMENT) {
            this.view.showDepartmentListDlg(this.model.getDeptItems(), pcsItem.getLabel());
        }else {
            this.view.startEditParkingCallActivity(this.model.getGroupId(), pcsItem);
        }
    }

    @Override
    public void detachView() {
        if(null != this.model) {
            this.model.uninit();
        }
        // Both references are cleared even when model was already null, so every later action
        // returns early.
        this.model = null;
        this.view = null;
    }

    @Override
    public String getDepartmentLabel() {
        // Returns an empty string after detach instead of reaching into a released model.
        return this.model != null ? this.model.getDepartmentLabel() : "";
    }

    @Override
    public void init(Intent intent) {
        if(isUnavailable())
            return ;

        this.model.init(intent);
    }

    @Override
    public boolean isDuplicateDong(List<ListDlg.Item> checkedDongs) {
        // Reports false once the model is gone, so no duplicate is ever found after detach.
        return (this.model != null && this.model.isDuplicateDong(checkedDongs)) ;
    }

    @Override
    public void onError(int errCode) {
        if(isUnavailable())
            return ;
        // Reading the id and resetting it to -1 before stopping means a later callback finds no
        // progress to stop again.
        int progressId = this.model.getProgressId();
        this.model.setProgressId(-1);
        if(progressId != -1)
            this.view.stopProgress(progressId);

        // Only errCode -20006 shows an error box; any other code just ends the progress.
        if(errCode == CHRModel.ERR_EMPTY_DEPARTMENT)
            this.view.showErrorBox(errCode, this.model.getDepartmentLabel());
    }

    @Override
    public void onInitDone() {
        if(isUnavailable())
            return ;
        // Runs when the model finishes the work started by init, and fills the view with the
        // loaded group name and items.
        this.view.initUi(this.model.getGroupName(), this.model.getItems());
    }

    @Override
    public void onParkingPhoneDone(boolean success, int errCode, int msgId, String message, int requestCode) {
        if(isUnavailable())
            return ;
        int progressId = this.model.getProgressId();
        this.model.setProgressId(-1);
        // In this branch the progress is not stopped here; its id goes to finish or to the dialog
        // instead. A zero msgId finishes at once, anything else shows the issue dialog.
        if(success) {
            if(msgId == CHRModel.MSG_ID_NONE) {
                this.view.finish(progressId, requestCode);
            }else {
                this.view.showIssueDoneDlg(msgId, message, progressId, requestCode);
            }

        }else {
            // On failure the progress ends here, but only when an id was stored, and the message
            // text goes into the error box.
            if(progressId != -1)
                this.view.stopProgress(progressId);
            this.view.showErrorBox(errCode, message);
        }
    }

    @Override
    public void onStartProgress() {
        if(isUnavailable())
            return ;
        this.view.startProgress();
    }

    @Override
    public void onUpdateItem() {
        if(isUnavailable())
            return ;
        this.view.updateUi(this.model.getGroupName(), this.model.getItems());
    }

    @Override
    public void setCheckedDepts(List<ListDlg.Item> deptItems) {
        if(isUnavailable())
            return ;
        this.model.setCheckedDepts(deptItems);
        // Redraws through onUpdateItem so the view reflects the new department selection at once.
        onUpdateItem();

    }

    @Override
    public void setProgressId(int progressId) {
        if(isUnavailable())
            return ;
        // The stored id is consumed later by onError or onParkingPhoneDone.
        this.model.setProgressId(progressId);
    }
}
