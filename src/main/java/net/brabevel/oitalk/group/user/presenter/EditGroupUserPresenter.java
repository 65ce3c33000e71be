/*
 * Connects the group-user edit view to EditGroupUserModel and registers itself as the model's
 * listener. onStart asks the model to init from the intent. onInitDone then fills the view, shows
 * progress and starts a sync, and the sync's completion redraws the view. Plain field setters only
 * store values in the model, while choice methods also redraw the affected part of the view.
 * clickOk checks the form and starts the update, and onUpdateDone closes the screen. After
 * onDestroy clears both references, every guarded method returns at once.
 */
package net.brabevel.oitalk.group.user.presenter;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.group.user.model.EditGroupUserModel;

public class EditGroupUserPresenter implements EditGroupUserContract.Presenter, EditGroupUserContract.OnEditGroupUserListener {

    /**
     * Both references are set in the constructor and cleared by onDestroy. isFinished treats
     * either one being null as the screen having ended.
     */
    private EditGroupUserContract.View view;
    private EditGroupUserModel model;

    public EditGroupUserPresenter(EditGroupUserContract.View view, EditGroupUserModel model) {
        this.view = view;
        this.model = model;
        // Lets the model's completion callbacks reach this presenter.
        this.model.setListener(this);
    }

    @Override public String getSubTitle() {
        // Returns an empty string once onDestroy has cleared the model, so the title can still be
        // read after teardown.
        return model != null ? model.getGroupName() : "";
    }

    @Override public void clickProfile() {
        view.showPictureSelectionListBox(model.isChangedProfile(), model.getPictureSelectionListItems());
    }
    @Override public void clickChangeProfile() {
        // Flags the profile as changed first, then redraws the image from the model's current
        // thumbnail URL and isNor flag.
        model.setChangedProfile(true);
        view.updateUi(model.getThumbUrl(), model.isNor());
    }
    @Override public void clickOk() {
        if (isFinished()) {
            return;
        }

        // A negative value from getError identifies a validation error to show. Zero or more
        // starts the update. For example, -3 goes to the error box, while 0 starts progress and
        // calls model.update().
        int errorId = model.getError();
        if (errorId < 0) {
            view.showErrorBox(errorId);
        } else {
            // Progress starts before the update so that onUpdateDone or onError can stop it with
            // the progress id stored in the model.
            view.startProgress();
            model.update();
        }
    }
    @Override public void setRegNo(String regNo) {
        this.model.setRegNo(regNo);
    }
    @Override public void setName(String name) {
        this.model.setName(name);
    }
    @Override public void setEmail(String email) {
        this.model.setEmail(email);
    }
    @Override public void clickSex() {
        view.showSexSelectionListBox(model.getSexSelectionListItems());
    }
    @Override public void selectSex(int sex) {
        this.model.setSex(sex);
        // Redraws every form field from the model so the new sex value appears.
        view.updateUi(model.getGroup(), model.getGroupUser(), model.getDepartmentNames(), model.getEtc(), model.getLabelDept(), model.getLabelEtc(), model.isDeptVisible(), model.isEtcVisible());
    }
    @Override public void clickBirthday() {
        view.showBirthdaySettingsBox(model.getBirthday());
    }
    @Override public void setAddress(String address) {
        this.model.setAddress(address);
    }
    @Override public void onRegionCodeChanged(String regionCode) {

    }
    @Override public void clickDepts() {
        if (isFinished()) {
            return;
        }
        view.showDepartmentListBox(model.getLabelDept(), model.getLBItems());
    }
    @Override public void setLevel(String level) {
        this.model.setLevel(level);
    }
    @Override public void setIntroduce(String introduce) {
        this.model.setIntroduce(introduce);
    }
    @Override public void setCheckedDepts(List<LBItem> checkedDepts) {
        if (isFinished()) {
            return;
        }
        this.model.setCheckedDepts(checkedDepts);
        // Refreshes only the department label, using the names the model derives from the checked
        // items.
        view.updateDepartment(model.getDepartmentNames());
    }
    @Override public void setEtc0(String etc) {
        this.model.setEtc0(etc);
    }
    @Override public void setEtc1(String etc) {
        this.model.setEtc1(etc);
    }
    @Override public void setEtc2(String etc) {
        this.model.setEtc2(etc);
    }
    @Override public void setBirthday(boolean solar, String activeYear, String activeMonth, String activeDay) {
        this.model.setBirthday(solar, activeYear, activeMonth, activeDay);
        view.updateUi(model.getGroup(), model.getGroupUser(), model.getDepartmentNames(), model.getEtc(), model.getLabelDept(), model.getLabelEtc(), model.isDeptVisible(), model.isEtcVisible());
    }
    @Override public void setImagePath(String defaultUserImage, String scaledDefaultUserImage) {
        this.model.setImagePath(defaultUserImage, scaledDefaultUserImage);
        view.updateUi(model.getThumbUrl(), model.isNor());
    }

    @Override
    public boolean isFinished() {
        // Callbacks that arrive after onDestroy see true here and are ignored.
        return model == null || view == null;
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) {
            return;
        }
        this.model.init(intent);
    }

    @Override
    public void onInitDone() {
        if (isFinished()) {
            return;
        }
        view.initUi(model.getGroup(), model.getGroupUser(), model.getCountryName(), model.getDisplayCountries(),
                model.getDepartmentNames(), model.getEtc(), model.getLabelDept(), model.getLabelEtc(), model.isDeptVisible(), model.isEtcVisible());
        // The form is shown first with the model's initial data. A sync then runs under a progress
        // indicator, which onSyncDone stops before redrawing.
        view.startProgress();
        this.model.sync();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (isFinished()) {
            return;
        }
        this.model.saveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (isFinished()) {
            return;
        }
        this.model.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        // DO NOTHING
    }

    @Override
    public void onDestroy() {
        // The model is uninitialised before both references are dropped. From then on isFinished
        // returns true.
        if (this.model != null) {
            this.model.uninit();
        }
        this.model = null;
        this.view = null;
    }

    @Override public void setProgressId(int progressId) {
        if (isFinished()) {
            return;
        }
        // Kept in the model so that onError, onUpdateDone and onSyncDone can stop that same
        // progress indicator.
        model.setProgressId(progressId);
    }


    @Override
    public void onError(int error) {
        if (isFinished()) {
            return;
        }
        // Stops the progress started by clickOk or onInitDone before showing the error.
        view.stopProgress(model.getProgressId());
        view.showErrorBox(error);
    }
    @Override
    public void onUpdateDone() {
        if (isFinished()) {
            return;
        }
        view.stopProgress(model.getProgressId());
        // Reports success to the view after the update's progress is stopped.
        view.onFinish(true);
    }
    @Override
    public void onSyncDone() {
        if (isFinished()) {
            return;
        }
        view.stopProgress(model.getProgressId());
        // Redraws the whole form with the synced data, leaving out the country fields that only
        // initUi sets.
        view.updateUi(model.getGroup(), model.getGroupUser(), model.getDepartmentNames(), model.getEtc(), model.getLabelDept(), model.getLabelEtc(), model.isDeptVisible(), model.isEtcVisible());
    }
}
