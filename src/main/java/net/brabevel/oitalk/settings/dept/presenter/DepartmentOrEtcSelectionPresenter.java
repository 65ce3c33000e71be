/*
 * Connects the join screen's view to DepartmentOrEtcSelectionModel. The presenter registers itself
 * as the model's listener, forwards view events to the model and turns model callbacks into view
 * updates. Every entry point first checks isFinished, which becomes true once onDestroy has uninit
 * the model and dropped both references, so late callbacks are ignored. addShop, reject and
 * deleteAptInvitation start a progress bar, which the matching done callback or onError stops
 * using the id stored through setProgressId.
 */
package net.brabevel.oitalk.settings.dept.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.settings.dept.model.DepartmentOrEtcSelectionModel;
import net.brabevel.oitalk.terms.data.TermsType;

//----------------------------------------------------------------------------------------------------------------------
public class DepartmentOrEtcSelectionPresenter implements DepartmentOrEtcSelectionContract.Presenter, DepartmentOrEtcSelectionContract.OnDepartmentOrEtcSelectionListener {
    //------------------------------------------------------------------------------------------------------------------
    private DepartmentOrEtcSelectionContract.View view;
    private DepartmentOrEtcSelectionModel model;
    //------------------------------------------------------------------------------------------------------------------
    public DepartmentOrEtcSelectionPresenter(DepartmentOrEtcSelectionContract.View view, DepartmentOrEtcSelectionModel model) {
        this.view = view;
        this.model = model;

        // From here on, model callbacks arrive at this presenter; after onDestroy, isFinished
        // turns them into no-ops.
        model.setListener(this);
    }
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void addPhoto(String photoUrl, String thumbUrl) {
        if(isFinished()) return;

        model.setPhoto(photoUrl, thumbUrl);

        view.updateProfile(model.getThumbUrl()); // 뷰에서 프로필 사진을 갱신한다.
    }
    @Override
    public void clickChangedAccountProfile() {
        if(isFinished()) return;

        model.setChangedAccountProfile(true);

        view.updateProfile(model.getThumbUrl()); // 뷰에서 프로필 사진을 갱신한다.
    }
    @Override
    public void clickDeptSelection() {
        if(isFinished()) return;

        // Normal groups get the full picker by id and name; other groups get the popup, which also
        // receives the ShopCode and the currently selected dept ids.
        if(model.isNorGroup()) {
            view.startDepartmentSelectionActivity(model.getGroupId(), model.getGroupName()); // 부서 선택 화면을 구동한다.
        } else {
            view.startDepartmentSelectionPopupActivity(model.getShopCode(), model.getGroupId(), model.getDeptIds());
        }
    }
    @Override
    public void clickDone() {
        // Taps made while the model is syncing are dropped.
        if(isFinished() || model.isSyncing()) return;

        // A negative code shows the error box with both labels and the group name; the parking
        // branch hands the collected values to the next screen instead of calling addShop here.
        int error = model.getError();
        if(error < 0) {
            view.showErrorBox(error, model.getLabel(), model.getEtc0Label(), model.getGroupName());
        } else if(model.isParkingPhoneEnabled()) {
            view.startParkingRegistrationActivity(model.getData(), model.getCode(), model.getInviter(), model.getDeptIds(), model.getEtc0(), model.isJoin());
        } else {
            view.startProgress(); // 진행바를 시작한다.

            model.addShop(); // 그룹 추가에 따른 확인 및 가입 요청을 한다.
        }
    }
    @Override
    public void clickProfile() {
        if(isFinished()) return;

        view.showSelectDefaultPhotoList(model.isPhotoSelectedDefaultType()); // 프로필 사진 선택 Dialog 를 노출한다.
    }
    @Override
    public void clickReject() {
        if(isFinished()) return;

        view.startProgress(); // 진행바를 시작한다.

        model.reject(); // 그룹 거절에 따른 확인 및 가입 거절을 한다.
    }
    @Override
    public void clickTerms() {
        if(isFinished()) return;

        view.startTermsDetailViewActivity(model.getGroupName(), TermsType.T_PRIVACY_3RD); //  약관 상세 화면을 구동한다.
    }
    @Override
    public void deleteAptInvitation() {
        // Without an invitation log there is nothing to delete, so no progress bar is started.
        if(isFinished() || model.getGroupInvitationLog() == null) return;

        view.startProgress(); // 진행바를 구동한다.

        model.deleteAptInvitation(); // 아파트 초대 요청 제거를 한다.
    }
    @Override
    public boolean isFinished() {
        return model == null || view == null; // 모델 또는 뷰가 없는 경우는 종료되었음을 알린다.
    }
    @Override
    public void onAddShopDone(String shopId, String deptId) {
        if(isFinished()) return;

        view.stopProgress(model.getProgressId()); // 진행바를 정지한다.

        view.startMainActivity(model.getGroupId(), model.isJoin());
    }
    @Override
    public void onAgreeDone() {
        if(isFinished()) return;

        view.stopProgress(model.getProgressId()); // 진행바를 정지한다.
    }
    @Override
    public void onDeleteAptInvitation() {
        if(isFinished()) return;

        view.stopProgress(model.getProgressId()); // 진행바를 정지한다.

        view.setResult("");
    }
    @Override
    public void onDestroy() {
        if(model != null) {
            model.uninit();
        }

        model = null;
        view = null;
    }
    @Override
    public void onError(int errorCode) {
        // Used both for model errors and for the not-found case in onSyncDone; it always stops the
        // progress bar before showing the box.
        if(isFinished()) return;

        view.stopProgress(model.getProgressId()); // 진행바를 정지한다.

        view.showErrorBox(errorCode, model.getLabel(), model.getEtc0Label(), model.getGroupName()); // 에러 박스를 보여준다.
    }
    @Override
    public void onInitDone() {
        if(isFinished()) return;

        view.initUi(model.getGroupName(), model.getDepartmentName(), model.getEtc0(), model.getLabel(), model.getEtc0Label(), model.getSentence(), model.getThumbUrl(),
                    model.getName(), model.isDepartment(), model.isEtc0(), model.isParkingPhoneEnabled(), model.isChecked(), model.isNorGroup(), model.isApartment(),
                    model.isDeptEditAble(), model.isEtc0EditAble(), model.isInvitationCard());
    }
    @Override
    public void onRejectDone() {
        if(isFinished()) return;

        view.stopProgress(model.getProgressId()); // 진행바를 정지한다.
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if(isFinished()) return;

        model.restoreInstanceState(savedInstanceState);
    }
    /**
     * Nothing to refresh on resume.
     */
    @Override
    public void onResume() {}
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(isFinished()) return;

        model.saveInstanceState(outState);
    }
    @Override
    public void onStart(Intent intent) {
        if(isFinished()) return;

        model.init(intent); // 모델을 초기화한다.
    }
    @Override
    public void onSyncDone() {
        if(isFinished()) return;

        // The department text is refreshed first; if the model then cannot find the department,
        // error -100112 follows through onError.
        view.updateDepartment(model.getDepartmentName()); // 뷰에서 부서 정보를 갱신한다.

        if(model.isNotFoundDepartment()) {
            onError(-100112);
        }
    }
    @Override
    public void setChecked(boolean isChecked) {
        if(isFinished()) return;

        model.setChecked(isChecked);
    }
    @Override
    public void setDepartmentSelectionResult(Intent intent) {
        if(isFinished()) return;

        // The model reads the picker's result before the department text is redrawn.
        model.setDepartmentSelectionResult(intent);

        view.updateDepartment(model.getDepartmentName()); // 뷰에서 부서 정보를 갱신한다.
    }
    @Override
    public void setEtc0(String etc0) {
        if(isFinished()) return;

        model.setEtc0(etc0);
    }
    @Override
    public void setName(String name) {
        if(isFinished()) return;

        model.setName(name);
    }
    @Override
    public void setParkingRegistrationResult(Intent intent) {
        if(isFinished()) return;

        // When joining, the main screen opens with the "group_id" from the result intent and the
        // point popup on; otherwise the group id goes back to the caller.
        if(model.isJoin()) {
            view.startMainActivity(model.getIntentStr(intent, "group_id"), true);
        } else {
            view.setResult(model.getGroupId(intent));
        }
    }
    @Override
    public void setPointPopupResult(Intent data) {
        if(isFinished()) return;

        // The returned Intent is not read; the model's own group id is used.
        view.startMainActivity(model.getGroupId(), true);
    }
    @Override
    public void setProgressId(int progressId) {
        if(isFinished()) return;

        // Stored in the model so that later stopProgress calls use this id.
        model.setProgressId(progressId); // 진행바의 아이디를 지정한다.
    }
}
//----------------------------------------------------------------------------------------------------------------------
