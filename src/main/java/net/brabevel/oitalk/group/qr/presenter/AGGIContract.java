/*
 * Declares the two interfaces through which AGGIPresenter and its screen talk: the View is driven
 * to show progress, errors, the joined notice and group and department state, while the Presenter
 * takes lifecycle calls, clicks, the chosen department and the progress id.
 */
package net.brabevel.oitalk.group.qr.presenter;

import android.content.Intent;

import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;

public class AGGIContract {
    public interface View {
        void startMainActivity();
        void startSelectDepartmentActivity(String groupId);
        void startProgress();
        /**
         * The id passed here is the one the view earlier handed to Presenter.setProgressId.
         */
        void stopProgress(int progressId);
        void updateUi(Group group, String sentence, boolean departmentActived, Department department);
        void showErrorBox(int errorCode);
        void showJoinedBox(String groupName);
    }

    public interface Presenter {
        void attachView(AGGIContract.View view);
        void detachView();
        void init(Intent intent);
        void clickDeptSelect();
        void clickDone();
        void setDepartment(Department department);
        void setProgressId(int progressId);
    }
}
