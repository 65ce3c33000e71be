/*
 * Runs the profile editing screen against EditAptProfileManageModel. Field edits, photo changes
 * and list choices are written to the model as they happen, and only the affected part of the view
 * is refreshed. Initialisation renders the model and starts a sync only when isUserSync is true; a
 * finished sync renders the same values again. clickDone chooses between an error box, a
 * modification notice, leaving unchanged, or saving through model.update, whose completion closes
 * the screen with isUpdated true.
 */
package net.brabevel.oitalk.apt.presenter;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.brabevel.oitalk.apt.model.EditAptProfileManageModel;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;

public class EditAptProfileManagePresenter implements EditAptProfileManageContract.Presenter,
        EditAptProfileManageContract.OnEditAptProfileManageListener {

    private EditAptProfileManageModel model;
    private EditAptProfileManageContract.View view;

    public EditAptProfileManagePresenter(EditAptProfileManageContract.View view, EditAptProfileManageModel model) {
        this.view = view;
        this.model = model;
        model.setListener(this);
    }

    @Override
    public boolean isFinished() {
        return (model == null || view == null) ? true : false;
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) {
            return;
        }

        model.init(intent);
    }

    @Override
    public void onResume() {
        if (isFinished()) {
            return;
        }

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
    public void onSaveInstanceState(Bundle outState) {
        if (isFinished()) {
            return;
        }

        model.saveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        if (isFinished()) {
            return;
        }

        model.restoreInstanceState(bundle);
    }

    @Override
    public void setProgressId(int id) {
        if (isFinished()) {
            return;
        }

        model.setProgressId(id);
    }

    @Override
    public void onInitDone() {
        if (isFinished()) {
            return;
        }

        view.initUi(model.getThumbUrl(), model.getName(), model.getDepartmentNames(),
                model.getEtc(), model.getIntroduce(),
                model.getLabelDept(), model.getLabelEtc(),
                model.isDeptVisible(), model.isEtcVisible(), model.isEditEnabled(), model.getDDay(),
                model.getAgeGroup(), model.getSex(),
                model.getAgreeDate(), model.getMarketingAgreeDate(), model.isMarketingAgree(),
                model.isMarketingPush());

        // For example, when isUserSync() is false, no progress or sync is started and the screen
        // keeps the values just rendered.
        if (model.isUserSync()) {
            view.startProgress();
            model.syncGroupUser();
        }
    }

    @Override
    public void onSyncDone() {
        if (isFinished()) {
            return;
        }

        // Stops the progress started in onInitDone, then renders the same seventeen values as
        // onInitDone.
        view.stopProgress(model.getProgressId());

        view.initUi(model.getThumbUrl(), model.getName(), model.getDepartmentNames(), model.getEtc(), model.getIntroduce(),
                model.getLabelDept(), model.getLabelEtc(),
                model.isDeptVisible(), model.isEtcVisible(), model.isEditEnabled(), model.getDDay(),
                model.getAgeGroup(), model.getSex(),
                model.getAgreeDate(), model.getMarketingAgreeDate(), model.isMarketingAgree(),
                model.isMarketingPush());
    }

    @Override
    public void onUpdateDone() {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());
        // A finished update closes with isUpdated true; onError instead shows the error box and
        // does not close.
        view.onFinish(true);
    }

    @Override
    public void onError(int error) {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());
        view.showErrorBox(error);
    }

    @Override
    public void clickDone(boolean isSave) {
        if (isFinished()) {
            return;
        }

        // With isSave false, getError is checked first. For example, a negative code shows the
        // labelled error box even if fields were modified, a non-negative code with modifications
        // shows showModifyInfo, and no modifications close with false.
        if (!isSave) {
            int error = model.getError();
            if (error < 0) {
                view.showErrorBox(error, model.getLabelDept(), model.getLabelEtc());
            } else if (model.isModified()) {
                view.showModifyInfo();
            } else {
                view.onFinish(false);
            }
        } else {
            // Saving starts progress and calls update directly; onUpdateDone or onError ends it.
            view.startProgress();
            model.update();
        }
    }

    @Override
    public void clickDepartmentSelection() {
        if (isFinished()) {
            return;
        }

        // Passes the current selected ids; the chosen result returns through
        // setDepartmentSelectResult.
        view.startDepartmentSelectionActivity(model.getGroupId(), model.getSelectedIds());
    }

    @Override
    public void setDepartmentSelectResult(Intent intent) {
        if (isFinished()) {
            return;
        }

        // The model stores the ids from the intent before the names are read back for the view.
        model.setSelectedId(intent);

        view.updateUi(model.getDepartmentNames());
    }

    @Override
    public void setEditName(String name) {
        if (isFinished()) {
            return;
        }

        // Name, etc and introduce edits update only the model; no view call follows.
        model.setName(name);
    }

    @Override
    public void setEditEtc(String etc) {
        if (isFinished()) {
            return;
        }

        model.setEtc(etc);
    }

    @Override
    public void setEditIntroduce(String introduce) {
        if (isFinished()) {
            return;
        }

        model.setIntroduce(introduce);
    }

    @Override
    public void addPhoto(String type, String path) {
        if (isFinished()) {
            return;
        }

        // setPhoto runs before getThumbUrl, so the refreshed thumbnail reflects the new photo.
        model.setPhoto(type, path);
        view.updateProfile(model.getThumbUrl());
    }

    @Override
    public void clickAgeGroup() {
        if (isFinished()) {
            return;
        }

        // The list comes from the model on each tap, and the index chosen from it comes back
        // through setAgeGroup.
        List<LBItem> list = model.getAgeGroupLabels();
        view.showSelectAgeGroupBox(list);
    }

    @Override
    public void setAgeGroup(int selectedIndex) {
        if (isFinished()) {
            return;
        }

        // The view then receives model.getAgeGroup() rather than the raw index.
        model.setAgeGroup(selectedIndex);
        view.updateAgeGroup(model.getAgeGroup());
    }

    @Override
    public void clickSex() {
        if (isFinished()) {
            return;
        }

        // Same pattern as the age group: the list comes from the model, and the index comes back
        // through setSex.
        List<LBItem> list = model.getSexLabels();
        view.showSelectSexBox(list);
    }

    @Override
    public void setSex(int selectedIndex) {
        if (isFinished()) {
            return;
        }

        model.setSex(selectedIndex);
        view.updateSex(model.getSex());
    }

    @Override
    public void clickMarketingAgree(boolean isChecked) {
        if (isFinished()) {
            return;
        }

        // The model and the checkbox are set from the same flag, so they stay in step.
        model.setMarketingAgree(isChecked);
        view.setMarketingChecked(isChecked);
    }

    @Override
    public void setMarketingAgree(boolean isChecked) {
        if (isFinished()) {
            return;
        }

        model.setMarketingAgree(isChecked);
        view.setMarketingChecked(isChecked);
    }

    @Override
    public void setMarketingPush(boolean isChecked) {
        if (isFinished()) {
            return;
        }

        // Unlike the marketing agreement, the push choice is stored in the model without being
        // echoed back to the view.
        model.setMarketingPush(isChecked);
    }
}
