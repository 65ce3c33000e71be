/*
 * Declares the interfaces for registering with a group by entering code numbers or QR contents.
 * The presenter receives code input field by field, agreement toggles, item and department clicks,
 * and activity results. The view renders lookup results and errors. It also opens the follow-up
 * screens: terms, department selection, add-department, next step and parking-call editing.
 */
package net.brabevel.oitalk.group.qr.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.organization.service.data.PCSItem;
import net.brabevel.oitalk.organization.service.data._ID;

public class ICNContract {
    public interface View {
        void onAgreeCheckChanged(boolean checked);
        /**
         * Called once the model has finished init, with its current list of code numbers.
         */
        void initUi(List<String> codeNums);
        /**
         * Refresh after each group-code lookup, carrying the agreement state and whether the user
         * already belongs to the group.
         */
        void updateUi(ShopCode groupCodeInfo, boolean agreeChecked, boolean joined);
        void updateUi(List<String> codeNums, ShopCode groupCodeInfo, boolean departmentActived);
        void updateUi(Department department);
        void clearInfo();
        void clearUi();
        void showErrorBox(int errorCode);
        /**
         * Variant for errors that carry a message; the presenter uses it only for error code -71.
         */
        void showErrorBox(int errorCode, String message);
        void startEditParkingCallActivity(PCSItem item);
        void startChameleonRegistrationActivity(Group group);
        void startSelectDepartmentActivity(String groupId, ShopCode groupCodeInfo);
        void showDepartmentListDlg(List<ListDlg.Item> items, String label);
        void updateItem(ShopCode groupCodeInfo);
        void startTermsViewActivity(ShopCode groupCodeInfo);
        void startChameleonRegAndlistActivity();
        void showRegistCompleted(String groupName, boolean biz);
        /**
         * The three start methods below are the possible routes out of a successful clickRegist or
         * registration.
         */
        void startAddDepartmentActivity(String groupId, ShopCode groupCodeInfo, List<String> codeNums);
        void startNextStepActivity(ShopCode groupCodeInfo, List<String> codeNums);
        void startAddGeneralGroupInfoActivity(String groupId, String label);

        void startProgress();
        void stopProgress(int progressId);
    }

    public interface Presenter {
        void attachView(ICNContract.View view);
        void detachView();
        /**
         * Hands an activity result to the model; the presenter then redraws the item list from the
         * group code info.
         */
        void activityResult(int requestCode, Intent intent);

        void init();
        void init(Intent intent);

        void clear();
        void clickTermsView();
        void clickAgreeCheck();
        void clickChameleonRegist();
        void clickRegist();
        void clickItem(_ID id);
        void clickDeptSelect();

        void setQRContents(String contents);
        void setCheckedDepts(List<ListDlg.Item> items);
        void setDepartment(Department department);
        /**
         * Sets the code number at one field position; the presenter decides when the whole code is
         * complete.
         */
        void inputCodeNum(String codeNum, int index);

        void setProgressId(int progressId);
    }
}
