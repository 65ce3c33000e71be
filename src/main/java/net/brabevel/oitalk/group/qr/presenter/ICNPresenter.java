/*
 * Drives registration with a group by code. Code numbers arrive one field at a time, or as QR
 * contents. Once the model reports the input complete, it looks up the group's ShopCode info, and
 * the user must agree to the terms before registering. ICNModel holds all state: code numbers,
 * lookup result, agreement flag, department and progress id. It reports through OnICNListener, and
 * this presenter turns its answers into view calls or routes to the next screen. detachView drops
 * only the model, but with the model null, isUnavailable still makes every other method return
 * early.
 */
package net.brabevel.oitalk.group.qr.presenter;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.group.qr.data.ICNModel;
import net.brabevel.oitalk.organization.service.data.PCSItem;
import net.brabevel.oitalk.organization.service.data._ID;

public class ICNPresenter implements ICNContract.Presenter, ICNModel.OnICNListener {
    private ICNModel model = null;
    private ICNContract.View view = null;

    public ICNPresenter(Context context) {
        this.model = new ICNModel(context, this);
    }

    private boolean isUnavailable() {
        if (model == null || view == null)
            return true;
        else
            return false;
    }

    @Override
    public void attachView(ICNContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        if (model != null) {
            model.uninit();
        }

        model = null;
    }

    @Override
    public void activityResult(int requestCode, Intent intent) {
        if (isUnavailable()) return;

        model.setData(requestCode, intent);
        // The model absorbs the result first, so the item list is redrawn from the updated group
        // code info.
        view.updateItem(model.getGroupCodeInfo());
    }

    @Override
    public void init() {
        if (isUnavailable()) return;

        model.init();
    }

    @Override
    public void init(Intent intent) {
        if (isUnavailable()) return;

        model.init(intent);
    }

    @Override
    public void clear() {
        if (isUnavailable()) return;

        model.clear();
        view.clearUi();
    }

    @Override
    public void clickTermsView() {
        if (isUnavailable()) return;

        view.startTermsViewActivity(model.getGroupCodeInfo());
    }

    @Override
    public void clickAgreeCheck() {
        if (isUnavailable()) return;

        // Toggle: the current flag is read once, its inverse is stored and shown, e.g. false
        // becomes true in both model and view.
        boolean agreeChecked = model.isAgreeChecked();
        model.setAgreeChecked(!agreeChecked);
        view.onAgreeCheckChanged(!agreeChecked);
    }

    @Override
    public void clickChameleonRegist() {
        if (isUnavailable()) return;

        view.startChameleonRegistrationActivity(model.getGroup());
    }

    @Override
    public void clickRegist() {
        if (isUnavailable()) return;

        // Checks run in order and the first match wins: no codes and no shop code gives -200003;
        // codes but no shop code gives -200000; an already joined group gives -200001.
        if ((model.isEmptyCodeNums() == true) && (model.isEmptyShopCode() == true)) {
            view.showErrorBox(-200003);
        } else if (model.isEmptyShopCode() == true) {
            view.showErrorBox(-200000);
        } else if (model.isAlreadyJoinedGroup() == true) {
            view.showErrorBox(-200001);
        } else {
            model.isGroupNormalType();

            // Agreement is required before any registration route; without it, error -200002 is
            // shown.
            if (model.isAgreeChecked() == false) {
                view.showErrorBox(-200002);
            } else {
                // Normal-type groups with active departments go to the add-department screen, and
                // those without register right here under progress. Other types go to the
                // next-step screen with the code info and numbers.
                if (model.isGroupNormalType()) {
                    if (model.isDepartmentActived()) {
                        view.startAddDepartmentActivity(model.getGroupId(), model.getGroupCodeInfo(), model.getCodeNums());
                    } else {
                        view.startProgress();
                        model.registGroupAsQRCode();
                    }
                }  else {
                    view.startNextStepActivity(model.getGroupCodeInfo(), model.getCodeNums());
                }
            }
        }
    }

    @Override
    public void clickItem(_ID id) {
        if (isUnavailable()) return;

        // The department item opens a list dialog of the model's department items; any other id is
        // looked up with findItem and opened for editing.
        if (id == _ID.DEPARTMENT) {
            view.showDepartmentListDlg(model.getDeptItems(), model.getLabel(id));
        } else {
            PCSItem item = model.findItem(id);
            view.startEditParkingCallActivity(item);
        }
    }

    @Override
    public void clickDeptSelect() {
        if (isUnavailable()) return;

        view.startSelectDepartmentActivity(model.getGroupId(), model.getGroupCodeInfo());
    }

    @Override
    public void setQRContents(String contents) {
        if (isUnavailable()) return;

        model.setQRContents(contents);
    }

    @Override
    public void setCheckedDepts(List<ListDlg.Item> items) {
        if (isUnavailable()) return;

        model.setCheckedDepts(items);
        // Checked departments change the group code info, so the item list is redrawn from it.
        view.updateItem(model.getGroupCodeInfo());
    }

    @Override
    public void setDepartment(Department department) {
        if (isUnavailable()) return;

        model.setDepartment(department);
        view.updateUi(model.getDepartment());
    }

    @Override
    public void setProgressId(int progressId) {
        if (isUnavailable()) return;

        model.setProgressId(progressId);
    }

    @Override
    public void inputCodeNum(String codeNum, int index) {
        if (isUnavailable()) return;

        model.setCodeNum(codeNum, index); // codeNum값을 갱신한다.

        // A lookup starts once every field is filled. A dialog opens only when none is active
        // (progress id below zero), so edits during an open lookup dialog do not open another.
        if (model.isInputCodeNumCompleted()) {
            if (model.getProgressId() < 0) {
                view.startProgress();
            }

            model.getGroupInfoByCode();
        } else {
            // Incomplete input discards the previous department and lookup result, so a stale
            // group cannot be registered.
            model.setDepartment(null);
            model.setGroupCodeInfo(null);

            view.clearUi();
        }
    }

    @Override
    public void onInitDone() {
        if (isUnavailable()) return;

        view.initUi(model.getCodeNums());
    }

    @Override
    public void onGroupInfoDone(boolean success, int errorCode) {
        if (isUnavailable()) return;

        int progressId = model.getProgressId();
        // -1 marks that no dialog is open; otherwise the dialog is closed and the marker restored.
        if (progressId != -1) {
            view.stopProgress(progressId);
            model.setProgressId(-1);
        }

        ShopCode info = model.getGroupCodeInfo();
        boolean agreeChecked = model.isAgreeChecked();
        boolean joined = model.isAlreadyJoinedGroup();

        view.updateUi(info, agreeChecked, joined);
    }

    @Override
    public void onRegistDone(boolean success, String groupId, String groupName, boolean biz, String message, int errorCode) {
        if (isUnavailable()) return;

        // The id is taken and reset to -1 before the view is told to close the dialog.
        int progressId = model.getProgressId();
        model.setProgressId(-1);

        view.stopProgress(progressId);

        if (success == true) {
            // A business registration with the parking phone enabled continues to the next-step
            // screen; every other success shows the completion notice.
            if (biz == true && model.isParkingPhoneEnabled() == true) {
                view.startNextStepActivity(model.getGroupCodeInfo(), model.getCodeNums());
            } else {
                view.showRegistCompleted(model.getGroupName(), biz);
            }
        } else {
            // Only error -71 is shown together with the message from the result.
            if (errorCode == -71) {
                view.showErrorBox(errorCode, message);
            } else {
                view.showErrorBox(errorCode);
            }
        }
    }
}
