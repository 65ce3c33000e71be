/*
 * Declares the contract of the parking settings screen: Presenter takes the screen's clicks and
 * returned data, View draws the sectioned item list and opens editors, boxes and other screens,
 * and OnParkingSettingsListener brings the model's asynchronous results back to the presenter.
 */
package net.brabevel.oitalk.settings.parking.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.account.data.EditType;
import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.settings.parking.model.data.ParkingSettingItem;
import net.brabevel.oitalk.webview.Meta;

public class ParkingSettingsContract {
	public interface Presenter extends BasePresenter {
		void clickBack();
		void clickGuide();
		void clickItem(ParkingSettingItem item);
		void clickMore();
        void clickSecession();
		void clickUpdate(boolean confirm);
		
		String getSubTitle();
		
		/**
		 * Returns true when a duplicate is found; the presenter also shows an error box with the
		 * model's label in that case.
		 */
		boolean isDuplicateDong();
		
		void refresh();
		
		void setChecked(boolean type);
		void setData(Intent data);
	}
	
	public interface View extends BaseView<Presenter> {
		void showDepartmentListBox(String label, List<LBItem> items);
		void showErrorBox(int errno, String label);
		void showParkingSMSBox(String message);
        void showSecessionBox();
		void showUpdateGroupUserDoneBox();
		void showUpdateParkingPhoneDoneBox(String phoneNum);
		void startEditActivity(String groupId, ParkingSettingItem item, String hint, EditType type);
		void startEditPhoneNumberActivity(String groupId, ParkingSettingItem item);
		void startGuideActivity(String refId);
		void startParkingEtcSettingsActivity(String groupId);
		void startParkingSmsSettingsActivity(Meta meta);
		void startProgress(boolean cancel);
		/**
		 * Redraws the list from sections and items and sets the visibility of the more, apply and
		 * guide buttons.
		 */
		void updateUi(List<SectionedRecyclerViewAdapter.Section> sections, List<ParkingSettingItem> items, boolean more, boolean apply
				, boolean guide);
		/**
		 * Closes the screen; the presenter passes true, true after secession and false, false when
		 * an updated phone does not exist.
		 */
		void onFinish(boolean refresh, boolean delete);
	}
	
	public interface OnParkingSettingsListener extends BaseModelListener {
		void onError(int errno, String label);
		void onRefreshUi();
        void onSecessionDone();
		void onSyncDone();
		/**
		 * exist decides between closing the screen and refreshing to show the update result.
		 */
		void onUpdateParkingPhoneDone(boolean exist, String phoneNum);
	}
}
