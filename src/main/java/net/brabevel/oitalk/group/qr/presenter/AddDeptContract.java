/*
 * Declares the view and presenter interfaces for a screen where the user picks a department and
 * registers with a group. The view handles progress, department selection, errors and the
 * completion step.
 */
package net.brabevel.oitalk.group.qr.presenter;

import android.content.Intent;

import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.RequestJoin;
import net.brabevel.oitalk.api.model.Ui;

public class AddDeptContract {
    public interface View {
        void onFinish();
        void startMainActivity();
        void startProgress();
        void stopProgress(int progressId);
        void startSelectDepartmentActivity(String groupId, String groupName);
        void updateUi(String groupName, String sentence, boolean departmentActived);
        void updateUi(Department department);
        /**
         * Both the error and the completion call carry the progress id so the view can close its
         * own dialog; -1 means none is open.
         */
        void showErrorBox(int errorCode, String groupName, int progressId);
        /**
         * Receives everything the completion step needs, taken directly from the registration
         * result.
         */
        void showRegistComplete(String groupId, String groupName, String type, RequestJoin requestJoin, Ui ui, boolean openChatActived, int progressId);
    }

    public interface Presenter {
        void attachView(AddDeptContract.View view);
        void detachView();
        void init(Intent intent);
        void clickBackPressed();
        void clickDeptSelect();
        void clickRegist();
        void setDepartment(Department department);
        void setProgressId(int progressId);
    }
}
