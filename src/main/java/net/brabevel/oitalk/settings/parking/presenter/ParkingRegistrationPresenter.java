/*
 * Drives the parking registration screen: view events go to the model, and the model answers
 * through the listener methods, which choose the next screen or error box. Long-running steps call
 * view.startProgress before the model call, and onRegistDone or onError closes it with the id
 * stored through setProgressId. onDestroy releases the model and clears both references, so
 * isFinished turns true and later callbacks return without touching the view.
 */
package net.brabevel.oitalk.settings.parking.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.settings.parking.model.ParkingRegistrationModel;

public class ParkingRegistrationPresenter implements ParkingRegistrationContract.Presenter
		, ParkingRegistrationContract.OnParkingRegistrationListener {
	private ParkingRegistrationContract.View view;
	private ParkingRegistrationModel model;
	
	public ParkingRegistrationPresenter(ParkingRegistrationContract.View view
			, ParkingRegistrationModel model) {
		this.view = view;
		this.model = model;
		// Registering as listener routes the model's init, error and registration results into
		// onInitDone, onError and onRegistDone.
		this.model.setListener(this);
	}
	@Override
	public void clickForceUpdateParkingPhone() {
		view.startProgress();
		model.updateParkingPhone(true);
	}

	@Override
	public void clickNext() {
		int error = model.getError();
		// A negative value from getError blocks the step and is shown as is; zero or above lets it
		// continue.
		if (error < 0) {
			view.showErrorBox(error);
			return;
		}
		if (model.isParkingSMSEnabled()) {
			view.startParkingSmsSettingsActivity(model.getShopCode(), model.getMeta());
		} else {
			view.startProgress();
			model.register();
		}
	}

	@Override
	public void clickRegisterLater(boolean confirm) {
 		if (isFinished()) return;
		if (!confirm) {
			view.showRegiterLaterBox(model.isApartment());
 		} else {
			view.startProgress();
			// The car number is cleared before register, so this registration goes ahead with an
			// empty number; action is false so focus does not move.
			setCarNumText("", false);
			model.register();
		}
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
		view.showErrorBox(errno, model.getName());
	}
	
	@Override
	public void onInitDone() {
		if (isFinished()) return;
		
		// The first flag is true only when isNorType is false and isApartment is true; any other
		// pair gives false.
		view.initUi(!model.isNorType() && model.isApartment()
				, model.getCarNum(), model.getNationPhoneNumber());
	}
	
	@Override
	public void onRegistDone(String id, String phoneNum) {
		if (isFinished()) return;
		
		Debug.trace("+++++ onRegistDone = " + id + ", " + phoneNum);
		view.stopProgress(model.getProgressId());
		// Three outcomes: isRegistorNext returns just the id through setResult, otherwise the
		// completion screen follows unless parking SMS is enabled, in which case the SMS settings
		// screen opens.
		if (model.isRegistorNext()) {
			view.setResult(id);
		} else if (!model.isParkingSMSEnabled()) {
			view.startParkingRegistrationCompleteActivity(id, phoneNum, model.isJoin());		
		} else {
			view.startParkingSmsSettingsActivity(model.getShopCode(), model.getMeta());
		}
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
	public void onStart(Intent intent) {
		if (isFinished()) return;
		
		model.init(intent);
	}
	
	@Override
	public void setCarNumText(String carNum, boolean action) {
		if (isFinished()) return;
		
		model.setCarNum(carNum);

		// Focus moves on only for an editor action with a car number that isValidCarNum accepts.
		if (action && model.isValidCarNum()) {
			view.nextFocus();
		}
	}

	@Override
	public void setPointPopupResult(Intent data) {
		if (isFinished()) return;
		
		view.startMainActivity(model.getId());
	}
	
	@Override
	public void setProgressId(int progressId) {
		if (isFinished()) return;
		
		model.setProgressId(progressId);
	}

	@Override
	public void setRecvPhoneNumText(String phoneNum) {
		model.setRecvPhoneNum(phoneNum);
	}

}
