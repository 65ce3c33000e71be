/*
 * Runs the parking settings screen: it opens an editor or box for the tapped setting, starts model
 * updates, and redraws the list when the model reports new data. Loading begins in onStart with a
 * cancellable progress and model.init; later requests start a progress too, and the model's
 * callbacks stop it with the id stored through setProgressId. Every redraw passes the same five
 * model values to view.updateUi. After onDestroy both references are null, so isFinished makes
 * guarded methods and late callbacks return early.
 */
package net.brabevel.oitalk.settings.parking.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.account.data.EditType;
import net.brabevel.oitalk.api.model.ParkingSMS;
import net.brabevel.oitalk.settings.parking.model.ParkingSettingsModel;
import net.brabevel.oitalk.settings.parking.model.data.ParkingSettingItem;

public class ParkingSettingsPresenter implements ParkingSettingsContract.Presenter
					, ParkingSettingsContract.OnParkingSettingsListener {
	private ParkingSettingsContract.View view;
	private ParkingSettingsModel model;
	
	public ParkingSettingsPresenter(ParkingSettingsContract.View view
			, ParkingSettingsModel model) {
		this.view = view;
		this.model = model;
		this.model.setListener(this);
	}
	
	/**
	 * Runs after the model refresh that follows a phone update: it closes the progress, redraws,
	 * then shows the group user box when phoneNum is empty and the parking phone box otherwise.
	 */
	private void showUpdateResult(String phoneNum) {
		view.stopProgress(model.getProgressId());
		onRefreshUi();
		if (Utils.isEmpty(phoneNum)) {
			view.showUpdateGroupUserDoneBox();			
		} else {
			view.showUpdateParkingPhoneDoneBox(phoneNum);
		}
	}

	@Override
	public void clickBack() {
		view.onFinish(model.isRefresh(), false);
	}
	
	@Override
	public void clickGuide() {
		if (isFinished()) return;

		view.startGuideActivity(model.getGuideUrl());
	}
	
	@Override
	public void clickItem(ParkingSettingItem item) {
		// Items are matched by id: car number ids and ETC0 open a text editor, receiver phone ids
		// a phone editor, state ids toggle in the model, parking SMS ids open SMS settings; any
		// other id does nothing.
		if (item.getId() == ParkingSettingItem._ID.CAR_NUM 
				|| item.getId() == ParkingSettingItem._ID.EXTEND_CAR_NUM
				|| item.getId() == ParkingSettingItem._ID.EXTEND_CAR_NUM_1
				|| item.getId() == ParkingSettingItem._ID.ETC0) {
			// The edit type is CAR_NUM for the three car number ids and null for ETC0.
			view.startEditActivity(model.getGroupId(), item, model.getDefaultHint(item.getId())
					, item.getId() != ParkingSettingItem._ID.ETC0
							? EditType.CAR_NUM : null);
		} else if (item.getId() == ParkingSettingItem._ID.RECV_PHONE
				|| item.getId() == ParkingSettingItem._ID.EXTEND_RECV_PHONE
				|| item.getId() == ParkingSettingItem._ID.EXTEND_RECV_PHONE_1) {
			view.startEditPhoneNumberActivity(model.getGroupId(), item);
		} else if (item.getId() == ParkingSettingItem._ID.STATE
				|| item.getId() == ParkingSettingItem._ID.EXTEND_STATE
				|| item.getId() == ParkingSettingItem._ID.EXTEND_STATE_1) {
			model.toggleState(item.getId());
		} else if (item.getId() == ParkingSettingItem._ID.DEPARTMENT) {
			view.showDepartmentListBox(item.getLabel(), model.getListBoxItems());
		} else if (item.getId() == ParkingSettingItem._ID.SECESSION) {
			view.showSecessionBox();
		} else if (item.getId() == ParkingSettingItem._ID.PARKING_SMS 
				|| item.getId() == ParkingSettingItem._ID.EXTEND_PARKING_SMS
				|| item.getId() == ParkingSettingItem._ID.EXTEND_PARKING_SMS_1) {
			// Expects the item value to be a ParkingSMS; any other value throws ClassCastException
			// here.
			view.startParkingSmsSettingsActivity(model.getMeta((ParkingSMS) item.getValue()));
		}
	}
	
	@Override
	public void clickMore() {
		view.startParkingEtcSettingsActivity(model.getGroupId());
	}
	
	@Override
	public void clickSecession() {
        view.startProgress();
        model.secession();
    }

	@Override
	public void clickUpdate(boolean confirm) {
		// Progress starts only when updateParkingPhone returns true; a false return leaves the
		// screen unchanged.
		if (model.updateParkingPhone(confirm)) {
			view.startProgress();
		}
	}
	
	@Override
	public String getSubTitle() {
		// Returns an empty string once onDestroy has cleared the model.
		return model != null ? model.getGroupName() : "";
	}
	
	@Override
	public boolean isDuplicateDong() {
		if (model.isDuplicateDong()) {
			view.showErrorBox(-100072, model.getLabel());
			return true;
		}
		return false;
	}

	@Override
	public boolean isFinished() {
		return model == null || view == null;
	}
	
	@Override
	public void onDestroy() {
		if (model != null) {
			model.uninit();
		}
		model = null;
		view = null;
	}

	@Override
	public void onError(int errno) {
		if (isFinished()) return;
		
		view.stopProgress(model.getProgressId());
		// Error code -100000 only closes the progress and shows no box; -100071 adds the model's
		// label to the box.
		if (errno == -100000) return;
		if (errno == -100071) {
			view.showErrorBox(errno, model.getLabel());
		} else {
			view.showErrorBox(errno);
		}
	}
	
	@Override
	public void onError(int errno, String message) {
		if (isFinished()) return;
		
		view.stopProgress(model.getProgressId());
		if (errno == -100000) return;
		// The message fills the label argument of the error box.
		view.showErrorBox(errno, message);
	}
	
	@Override
	public void onInitDone() {
		if (isFinished()) return;
		
		view.updateUi(model.getSections(), model.getItems(), model.isMoreButtonVisible()
                , model.isApplyButtonVisible(), model.isGuideButtonVisible());
	}
	
	@Override
	public void onRefreshUi() {
		if (isFinished()) return;
		
		view.updateUi(model.getSections(), model.getItems(), model.isMoreButtonVisible()
                , model.isApplyButtonVisible(), model.isGuideButtonVisible());
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (isFinished()) return;
		
		model.restoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onResume() {
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (isFinished()) return;
		
		model.saveInstanceState(outState);
	}

    @Override
	public void onSecessionDone() {
		if (isFinished()) return;

        view.stopProgress(model.getProgressId());
        view.onFinish(true, true);
    }

	@Override
	public void onStart(Intent intent) {
		if (isFinished()) return;
		
		// The progress is shown with cancel set to true before the model starts loading.
		view.startProgress(true);
		model.init(intent);
	}
	
	@Override
	public void onSyncDone() {
		if (isFinished()) return;

		view.stopProgress(model.getProgressId());
		view.updateUi(model.getSections(), model.getItems(), model.isMoreButtonVisible()
                , model.isApplyButtonVisible(), model.isGuideButtonVisible());
	}

	@Override
	public void onUpdateParkingPhoneDone(boolean exist, String phoneNum) {
		if (isFinished()) return;
		
		// The apply button is hidden on both paths; when the phone does not exist the screen
		// closes without a refresh, otherwise the model refreshes and showUpdateResult runs as its
		// completion.
		model.setApplyButtonVisible(false);
 		if (!exist) {
 			view.stopProgress(model.getProgressId());
 			view.onFinish(false, false);
 		} else {
 			model.refresh(() -> showUpdateResult(phoneNum));
		}
	}

	@Override
	public void refresh() {
		if (isFinished()) return;

		// Passing null gives no completion, so no result box follows this refresh.
		model.refresh(null);
	}
	
	@Override
	public void setChecked(boolean type) {
		model.setChecked(type);
		// Redraws right after the model change instead of waiting for a model callback.
		view.updateUi(model.getSections(), model.getItems(), model.isMoreButtonVisible()
                , model.isApplyButtonVisible(), model.isGuideButtonVisible());
	}

	@Override
	public void setData(Intent data) {
		if (isFinished()) return;
		
		model.setData(data);
		
		// The model takes the data first; if isDelete reports a deletion, the screen closes with
		// the delete flag set.
		if (model.isDelete(data)) {
			view.onFinish(model.isRefresh(), true);
		}
	}
	
	@Override
	public void setProgressId(int progressId) {
		if (isFinished()) return;
		
		model.setProgressId(progressId);
	}

}
