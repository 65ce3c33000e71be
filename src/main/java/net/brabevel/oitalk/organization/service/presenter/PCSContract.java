/*
 * Declares the view and presenter interfaces for a parking settings screen built from sectioned
 * list items. The presenter receives the launching Intent, item clicks, department selections and
 * activity results. The view shows progress, dialogs and errors and starts follow-up activities.
 * Many view calls carry a progress id so the view can close the matching progress indicator when
 * an operation ends.
 */
package net.brabevel.oitalk.organization.service.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.organization.service.data.ParkingSettingItem;

public class PCSContract {
    public interface View {
        public void startProgress();
        public void stopProgress(int progressId);
        public void showShopSecessionDlg();
        public void shopSecessionResult(boolean isSuccess, int result, int progressId);
        public void finish(int progressId);
        public void showDepartmentListDlg(List<ListDlg.Item> items, String title);
        public void startParkingEtcSettingsActivity(String groupId);
        public void startEditParkingCallActivity(String groupId, ParkingSettingItem item);
        public void updateUi(String groupName, List<SectionedRecyclerViewAdapter.Section> sections, List<ParkingSettingItem> items, boolean isShop);
        public void showErrorBox(int errorCode, String departmentLabel);
        public void showUpdateDoneDlg(int errorCode, String description, int progressId);
    }

    public interface Presenter {
        public void attachView(View view);
        public void detachView();
        public void init(Intent intent);
        public void clickSettings();
        public void shopSecession();
        /**
         * Records a progress id that the presenter's completion callbacks later hand back in
         * stopProgress, finish and the result dialogs.
         */
        public void setProgressId(int progressId);
        public void clickConfirm(boolean isConfirm);
        public void clickItem(ParkingSettingItem item);
        public void checkedItem(ParkingSettingItem item);
        public boolean isDuplicateDong(List<ListDlg.Item> items);
        public void setCheckedDepts(List<ListDlg.Item> items);
        public String getDepartmentLabel();
        public void activityResult(int requestCode, Intent intent);
    }
}
