/*
 * Drives the sending-number settings screen. Initialisation draws the screen from the model and
 * starts a sync. Choosing an unchecked row or sender marks it checked in the model, redraws, and
 * opens a confirmation box. Confirming shows progress and sends the number through the model,
 * whose onSettingsDone closes the screen, while cancelling hands the check back to the model.
 * refreshView is the only place here that calls view.updateUi, so every state change is followed
 * by it.
 */
package net.brabevel.oitalk.oiphone.oicall.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.api.model.Sender;
import net.brabevel.oitalk.oiphone.oicall.model.OicallSendingNumberSettingsModel;

public class OicallSendingNumberSettingsPresenter implements OicallSendingNumberSettingsContract.Presenter, OicallSendingNumberSettingsContract.OnOicallSendingNumberSettingsListener {

	private OicallSendingNumberSettingsContract.View view;
	private OicallSendingNumberSettingsModel model;

	//=========================================================================
	// private method
	//=========================================================================
	private void refreshView() {
		// Passes all seven values taken fresh from the model, so the view is redrawn from the
		// model's current state.
		view.updateUi(model.isCallType(), model.getOicallRepresentativeNumber(), model.getOfficeTel()
				, model.isItemRow0Checked(), model.isItemRow1Checked()
				, model.getSections(), model.getSenders());
	}

	//=========================================================================
	// Constructor
	//=========================================================================
	public OicallSendingNumberSettingsPresenter(OicallSendingNumberSettingsContract.View view, OicallSendingNumberSettingsModel model) {
		this.view = view;
		this.model = model;
		model.setListener(this);
	}

	//=========================================================================
	// OicallSendingNumberSettingsContract.Presenter
	//=========================================================================
	@Override public void clickItem0(String title, String number) {
		// Clicking a row that is already checked does nothing, so no confirmation box opens for
		// the current choice.
		if (model.isItemRow0Checked()) {
			return;
		}
		model.setItem0Checked(true);
		refreshView();
		view.showSendingNumberSettingsBox(title, number);
	}

	@Override public void clickItem1(String title, String number) {
		if (model.isItemRow1Checked()) {
			return;
		}
		model.setItem1Checked(true);
		refreshView();
		view.showSendingNumberSettingsBox(title, number);
	}

	@Override public void clickItem(Sender sender) {
		if (sender.isChecked()) {
			return;
		}
		// The model is given the sender's phone_e164 value, while the box shows the form returned
		// by getNationalPhoneNumber.
		model.setChecked(sender.phone_e164);
		refreshView();
		view.showSendingNumberSettingsBox(sender.name, model.getNationalPhoneNumber(sender.phone_e164));
	}

	@Override public void clickSettings(String number) {
		// The progress opened here is closed by onSettingsDone on success or by onError.
		view.startProgress();
		model.putOicallSender(number);
	}

	@Override public void clickCancel() {
		// The click handlers have already redrawn with the new row checked, so revertChecked is
		// followed by a redraw to show the model's reverted state.
		model.revertChecked();
		refreshView();
	}

	@Override public void clickBackPressed() {
		view.onFinish(model.getGroupId());
	}

	//=========================================================================
	// BasePresenter
	//=========================================================================
	@Override public boolean isFinished() {
		return model == null || view == null;
	}

	@Override public void setProgressId(int id) {
		if (isFinished()) {
			return;
		}
		model.setProgressId(id);
	}

	@Override public void onStart(Intent intent) {
		if (isFinished()) {
			return;
		}
		model.init(intent);
	}

	@Override public void onResume() {
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		if (isFinished()) {
			return;
		}
		model.saveInstanceState(outState);
	}

	@Override public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (isFinished()) {
			return;
		}
		model.restoreInstanceState(savedInstanceState);
	}

	@Override public void onDestroy() {
		if (model != null) {
			model.uninit();
		}
		model = null;
		view = null;
	}

	//=========================================================================
	// OicallSendingNumberSettingsContract.OnOicallSendingNumberSettingsListener
	//=========================================================================
	@Override
	public void onSyncDone() {
		if (isFinished()) {
			return;
		}
		view.stopProgress(model.getProgressId());
		refreshView();
	}

	@Override
	public void onSettingsDone() {
		if (isFinished()) {
			return;
		}
		view.stopProgress(model.getProgressId());
		// After a successful save the screen is closed with the group id, just as a back press
		// does.
		view.onFinish(model.getGroupId());
	}

	//=========================================================================
	// BaseModelListener
	//=========================================================================
	@Override public void onInitDone() {
		if (isFinished()) {
			return;
		}
		refreshView();
		view.startProgress();
		model.syncData();
	}

	@Override public void onError(int error) {
		if (isFinished()) {
			return;
		}
		view.stopProgress(model.getProgressId());
		// Error -100038 rolls back the check in the model, redraws and shows a toast. Any other
		// error leaves the checks as they are and shows an error box.
		if (error == -100038) {
			model.revertChecked();
			refreshView();
			view.showErrorToast(error);
		} else {
			view.showErrorBox(error);
		}
	}
}
