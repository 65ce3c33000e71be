/*
 * Declares the presenter and view contract for a screen that edits a group's items and department
 * selection. The view reports clicks, activity results and confirmation. The presenter answers by
 * refreshing the item list, opening the department dialog or the edit activity, and reporting
 * progress, errors or completion.
 */
package net.brabevel.oitalk.setting.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.organization.service.data.PCSItem;

public class CHRContract {

    public interface Presenter {
        void attachView(View view);
        void detachView();

        void init(Intent intent);
        String getDepartmentLabel();
        /**
         * Takes only the request code and the result data, so the view must pass results on
         * itself.
         */
        void activityResult(int requestCode, Intent data);
        void clickItem(PCSItem pcsItem);
        boolean isDuplicateDong(List<ListDlg.Item> checkedDongs);
        void setCheckedDepts(List<ListDlg.Item> checkedDepts);
        /**
         * The id given here is the same startno value later passed back to stopProgress,
         * showIssueDoneDlg or finish.
         */
        void setProgressId(int progressId);
        /**
         * When ignoreIssue is true, it is forwarded unchanged to the model's update request.
         */
        void clickConfirm(boolean ignoreIssue);

    }
    public interface View {
        void initUi(String groupName, List<PCSItem> pcsItems);

        void updateUi(String groupName, List<PCSItem> pcsItems);
        void showDepartmentListDlg(List<ListDlg.Item> checkedDongs, String dept);
        void startEditParkingCallActivity(String groupId, PCSItem pcsItem);

        void startProgress();
        void stopProgress(int startno);

        void showErrorBox(int error, String dept);
        void showIssueDoneDlg(int reason, String issueString, int startno, int gcode);

        /**
         * startno carries the progress id that the presenter did not stop, and result carries the
         * request code.
         */
        void finish(int startno, int result);
    }
}
