/*
 * Presenter for the multi-select department popup. Each item tap toggles that id in the model's
 * selection, refusing with error -100072 when the model reports a duplicate dong, and then redraws
 * the full list. OK hands the selected ids to the view. After onDestroy, isFinished ignores all
 * calls.
 */
package net.brabevel.oitalk.settings.dept.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.settings.dept.model.DepartmentSelectionPopupModel;

//----------------------------------------------------------------------------------------------------------------------
public class DepartmentSelectionPopupPresenter implements DepartmentSelectionPopupContract.Presenter, DepartmentSelectionPopupContract.OnDepartmentSelectionPopupListener {
    //------------------------------------------------------------------------------------------------------------------
    private DepartmentSelectionPopupContract.View view;
    private DepartmentSelectionPopupModel model;
    //------------------------------------------------------------------------------------------------------------------
    public DepartmentSelectionPopupPresenter(DepartmentSelectionPopupContract.View view, DepartmentSelectionPopupModel model) {
        this.view = view;
        this.model = model;

        model.setListener(this);
    }
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void clickItem(String id) {
        if(isFinished()) return;

        // A selected id is removed without the dong check, so deselecting always works; a new id
        // is added only when isDuplicateDong is false.
        if(model.isExistId(id)) {
            model.removeId(id);
        } else if(!model.isDuplicateDong(id)) {
            model.setSelectedId(id);
        } else {
            view.showErrorBox(-100072, model.getLabel());
        }

        // The list is redrawn on every branch, including after the error box.
        view.initUi(model.getItems()); // 아이템을 갱신한다.
    }
    @Override
    public void clickOk() {
        if(isFinished()) return;

        view.setResult(model.getSelectedIds());
    }
    @Override
    public boolean isFinished() {
        return model == null || view == null; // 모델 또는 뷰가 없는 경우는 종료되었음을 알린다.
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
        if(isFinished()) return;

        // Only stops the progress bar; no error box is shown here.
        view.stopProgress(model.getProgressId()); // 진행바를 정지한다.
    }
    @Override
    public void onInitDone() {
        if(isFinished()) return;

        view.initUi(model.getItems());
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if(isFinished()) return;

        model.restoreInstanceState(savedInstanceState);
    }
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

        // Init and sync both end with a full redraw from the model's items.
        view.initUi(model.getItems());
    }
    @Override
    public void setProgressId(int progressId) {
        if(isFinished()) return;

        model.setProgressId(progressId); // 진행바의 아이디를 지정한다.
    }
}
//----------------------------------------------------------------------------------------------------------------------
