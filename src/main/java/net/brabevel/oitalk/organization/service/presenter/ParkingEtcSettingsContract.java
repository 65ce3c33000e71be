/*
 * Declares the view and presenter interfaces for a further parking settings screen. The presenter
 * is started with an Intent, handles item clicks, the chosen owned-car count, unregistering and
 * group user refreshes, and supplies a subtitle. The view shows progress, the secession dialog and
 * its result, a car count picker with a preselected index, the group user editor and sectioned
 * item lists.
 */
package net.brabevel.oitalk.organization.service.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.organization.service.data.ParkingEtcSettingItem;

public class ParkingEtcSettingsContract {
    public interface View {
        public void startProgress();
        public void stopProgress(int progressId);
        public void showShopSecessionDlg();
        public void shopSecessionResult(boolean isSuccess, int result, int progressId);
        public void showOwnCarCountSelectionListBox(List<ListDlg.Item> items, int index);
        public void startEidtGroupUserActivity(String groupId, String accountId, String groupName, String groupUserId);
        public void updateUi(List<SectionedRecyclerViewAdapter.Section> sections, List<ParkingEtcSettingItem> items);
    }

    public interface Presenter {
        public void attachView(View view);
        public void detachView();
        public void start(Intent intent);
        public void clickItem(ParkingEtcSettingItem._ID id);
        public void selectOwnOfCarCount(String ownOfCarCount);
        public void setProgressId(int progressId);
        public void clickUnregist();
        public void refreshGroupUser();
        public String getSubTitle();
    }
}
