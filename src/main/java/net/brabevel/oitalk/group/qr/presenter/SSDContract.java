/*
 * Declares the view and presenter interfaces for a department selection step. The presenter fills
 * the view's list, progress and error boxes, and finally starts the next step with the group,
 * codes, request data and chosen department ids.
 */
package net.brabevel.oitalk.group.qr.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.RequestJoin;
import net.brabevel.oitalk.api.model.Ui;

public class SSDContract {

    public interface View {
        void updateUi(String groupName, String title, String desc);
        /**
         * progressId is the stored progress id when called after a sync, or -1 when the list is
         * only redrawn after a click.
         */
        void updateUi(List<Department> deptItems, int progressId);
        void startNextStepActivity(String streamId, String groupName, String type, List<String> requeryCodeNums, RequestJoin requestJoin, Ui ui, List<String> deptIds);
        void showErrorBox(int ec, String title);
        void startProgress();
        void stopProgress(int progressId);
        void showDepartmentSelectionConfirmBox(String deptName);
    }

    public interface Presenter {
        void attachView(View view);
        void detachView();
        void init(Intent intent);
        /**
         * With false and two or more departments chosen, the presenter asks for confirmation
         * instead of continuing.
         */
        void clickNextStep(boolean confirmRepDept);
        void clickItem(Department item);
        void clickCancel();
        void setProgressId(int progressId);
    }

}
