/*
 * Drives the agree/reject screen by relaying user actions to AptAgreeModel and model callbacks
 * back to the view. The model is initialised from the launch intent and answers through
 * onInitDone, which hands the view its full state; the other listener callbacks refresh parts of
 * the view or end progress and report a result. Agreeing either calls the model directly or
 * detours through a parking registration activity whose result is reported as an agreement. Every
 * method except the constructor and onDestroy returns early once isFinished is true.
 */
package net.brabevel.oitalk.apt.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.apt.model.AptAgreeModel;
import net.brabevel.oitalk.terms.data.TermsType;

public class AptAgreePresenter implements AptAgreeContract.Presenter,
        AptAgreeContract.OnAptAgreeListener {

    /**
     * Only model is cleared in onDestroy; that is enough for isFinished to return true, which
     * turns every guarded method into a no-op afterwards.
     */
    private AptAgreeModel model;
    private AptAgreeContract.View view;

    public AptAgreePresenter(AptAgreeContract.View view, AptAgreeModel model) {
        this.view = view;
        this.model = model;
        // Registers this object as the model's listener, so the callbacks below run for this
        // presenter's model.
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
        // Not guarded by isFinished, so uninit runs before model is set to null; a second call
        // finds null and skips it.
        if (model != null) {
            model.uninit();
        }

        model = null;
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
    public void addPhoto(String type, String path) {
        if (isFinished()) {
            return;
        }

        model.setPhoto(type, path);
        // The thumbnail is read after setPhoto, so the view shows the url the model holds after
        // the change.
        view.updateProfile(model.getThumbUrl());
    }

    @Override
    public void clickChangedAccountProfile() {
        if (isFinished()) {
            return;
        }

        model.setChangedAccountProfile(true);

        view.updateProfile(model.getThumbUrl());
    }

    @Override
    public void clickAgree() {
        if (isFinished()) {
            return;
        }

        // A negative code blocks the agreement; the department and etc0 labels and the group name
        // are handed to the error box alongside it.
        int error = model.getError();
        if (error < 0) {
            view.showErrorBox(error, model.getDeptLabel(), model.getEtc0Label(), model.getGroupName());
        } else {
            // For example, with isIgnore false and parking phone enabled, no model call happens
            // here: the registration activity opens and its result later reaches
            // setParkingRegistrationResult. In every other case progress starts and model.agree
            // runs.
            if (model.isIgnore() || !model.isParkingPhoneEnabled()) {
                view.startProgress();
                model.agree();
            } else {
                Photo photo = model.getPhoto();
                view.startParkingRegistrationActivity(model.getGroupId(), model.getDeptIds(), model.getEtc0(), photo,
                        model.getName(), model.isJoin());
            }
        }
    }

    @Override
    public void onAgreeDone() {
        if (isFinished()) {
            return;
        }

        // Uses the id stored by setProgressId to stop the indicator started in clickAgree.
        view.stopProgress(model.getProgressId());
        view.setResult(model.getSeqNo(), model.getCallbackName(),
                model.getGroupId(), true, false);
    }

    @Override
    public void clickReject() {
        if (isFinished()) {
            return;
        }

        // Progress started here is ended by onRejectDone or onError.
        view.startProgress();
        model.reject();
    }

    @Override
    public void onRejectDone() {
        if (isFinished()) {
            return;
        }

        view.stopProgress(model.getProgressId());
        view.setResult(model.getSeqNo(), model.getCallbackName(),
                model.getGroupId(), false, true);
    }

    @Override
    public void clickProfile() {
        if (isFinished()) {
            return;
        }
    }

    @Override
    public void clickTerms() {
        if (isFinished()) {
            return;
        }

        // The terms type is fixed; only the group name varies.
        view.startTermsDetailViewActivity(model.getGroupName(), TermsType.T_PRIVACY_3RD);
    }

    @Override
    public void setChecked(boolean checked) {
        if (isFinished()) {
            return;
        }

        model.setChecked(checked);
    }

    @Override
    public void clickDeptSelection() {
        if (isFinished()) {
            return;
        }

        // Passes the current selection to the popup; the chosen result comes back through
        // setDepartmentSelectionResult.
        view.startDepartmentSelectionPopupActivity(model.getGroupId(), model.getDeptIds());
    }

    @Override
    public void setDepartmentSelectionResult(Intent intent) {
        if (isFinished()) {
            return;
        }

        // The model reads the selection from the intent first, so getDepartmentNames below already
        // reflects it.
        model.setDepartmentSelectionResult(intent);

        view.updateDepartment(model.getDepartmentNames());
    }

    @Override
    public void setName(String name) {
        if (isFinished()) {
            return;
        }

        model.setName(name);
    }

    @Override
    public void setEtc0(String etc) {
        if (isFinished()) {
            return;
        }

        model.setEtc0(etc);
    }

    @Override
    public void onInitDone() {
        if (isFinished()) {
            return;
        }

        String groupName = model.getGroupName();

        String departmentNames = model.getDepartmentNames();
        String etc0 = model.getEtc0();

        String departmentLabel = model.getDeptLabel();
        String etc0Label = model.getEtc0Label();

        String url = model.getThumbUrl();
        String name = model.getName();

        boolean isDepartment = model.isDepartment();
        boolean isEtc0 = model.isEtc0();
        // Fixed to false whatever the model holds.
        boolean isEditEtc0 = false;
        boolean isChecked = model.isChecked();
        boolean isNorGroup = model.isNorGroup();
        boolean isJoin = model.isJoin();

        view.initUi(groupName, departmentNames, etc0, departmentLabel, etc0Label, url, name,
                isDepartment, isEtc0, isEditEtc0, isChecked, isNorGroup, isJoin);
    }

    @Override
    public void onSyncDone() {
        if (isFinished()) {
            return;
        }

        view.updateDepartment(model.getDepartmentNames());

        // Department names are refreshed on every sync, the etc0 field only when model.isEtc0() is
        // true.
        if (model.isEtc0()) {
            view.updateEtc(model.getEtc0());
        }
    }

    @Override
    public void setParkingRegistrationResult(Intent intent) {
        if (isFinished()) {
            return;
        }

        // The intent is not read; returning from parking registration is reported as an agreement
        // without calling model.agree.
        view.setResult(model.getSeqNo(), model.getCallbackName(),
                model.getGroupId(), true, false);
    }

    @Override
    public void onError(int error) {
        if (isFinished()) {
            return;
        }

        // Unlike the validation path in clickAgree, a model failure shows only the code, after
        // ending the progress indicator.
        view.stopProgress(model.getProgressId());
        view.showErrorBox(error);
    }
}
