/*
 * Connects the parking service selection screen to its model. Register hands the model's shop
 * data, codes, department ids and etc0 to the registration screen. Unregister either shows a
 * join-complete box or asks the model to add the shop under a progress that onRegistDone or
 * onError closes. Listener callbacks first check isFinished, so they are dropped once onDestroy
 * has released the model.
 */
package net.brabevel.oitalk.settings.parking.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.settings.parking.model.ParkingServiceSelectionModel;

public class ParkingServiceSelectionPresenter implements ParkingServiceSelectionContract.Presenter
	, ParkingServiceSelectionContract.OnParkingServiceSelectionListener {
	private ParkingServiceSelectionContract.View view;
	private ParkingServiceSelectionModel model;
	
	public ParkingServiceSelectionPresenter(ParkingServiceSelectionContract.View view
			, ParkingServiceSelectionModel model) {
		this.view = view;
		this.model = model;
		// As listener, this presenter receives the model's init, error and registration results.
		this.model.setListener(this);
	}
	
	@Override
	public void clickBack() {
		view.onFinish(model.isNorType());
	}

	@Override
	public void clickRegist() {
		view.startParkingRegistrationActivity(model.getData(), model.getCodes(), model.getDeptIds()
				, model.getEtc0());
	}

	@Override
	public void clickUnregist() {
		// In the isNorType case no request is made; otherwise addShop runs and its result comes
		// back through onRegistDone or onError.
		if (model.isNorType()) {
			view.showJoinCompleteBox();
		} else {
			view.startProgress();
			model.addShop();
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
		
		// The model's name is the sub title the view shows.
		view.updateUi(model.getName(), model.isNorType());
	}
	
	@Override
	public void onRegistDone(String id, String phoneNum) {
		if (isFinished()) return;
		
		view.stopProgress(model.getProgressId());
		view.startParkingRegistrationCompleteActivity(id, phoneNum);		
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
	public void setProgressId(int progressId) {
		if (isFinished()) return;
		
		model.setProgressId(progressId);
	}
}
