/*
 * Runs the telephone screen. The model holds the typed number, the remaining call time and the
 * group. Keypad, delete and contact clicks become model edits, each followed by setEditText with a
 * cursor position. A call first checks the model's error state, unless told to skip that check,
 * and then posts a call request; its result in onOicallRequestDone either dials the number or
 * shows an error. Initialisation draws the call state and syncs the group, after which onSyncDone
 * redraws it. Typed keywords start a model search that onSearchDone answers with matching
 * contacts.
 */
package net.brabevel.oitalk.oiphone.oicall.presenter;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.oiphone.oicall.model.OitalkTelephoneModel;

public class OitalkTelephonePresenter implements OitalkTelephoneContract.Presenter, OitalkTelephoneContract.OnOitalkTelephoneListener {

	private OitalkTelephoneContract.View view;
	private OitalkTelephoneModel model;

	//=========================================================================
	// Constructor
	//=========================================================================
	public OitalkTelephonePresenter(OitalkTelephoneContract.View view, OitalkTelephoneModel model) {
		this.view = view;
		this.model = model;
		model.setListener(this);
	}

	//=========================================================================
	// OitalkTelephoneContract.Presenter
	//=========================================================================
	@Override
	public void clickContact() {
		view.startOitalkContactInfoActivity(model.getGroupId());
	}

	@Override
	public void clickMore() {
		view.startGroupMoreActivity(model.getGroupId());
	}

	@Override
	public void clickItem(AccountContact contact) {
		// The contact's mobi_phone is both searched and placed in the field, and setEditText gets
		// a cursor of -1 for this case.
		model.search(contact.mobi_phone);
		model.setValues(contact.mobi_phone);
		view.setEditText(model.getValues(), -1);
	}

	@Override
	public void clickCall(boolean skipCheckRemainingTime) {
		// With no number entered, the call button does nothing.
		if (model.isEmptyValues()) {
			return;
		}
		if (!skipCheckRemainingTime) {
			// A negative value from getError blocks the call. -100042 shows a toast, -100043 shows
			// a box with the remaining time, and any other negative code shows a plain error box.
			// Zero or above lets the call go ahead.
			int error = model.getError();
			if (error < 0) {
				if (error == -100042) {
					view.showErrorToast(error);
				} else if (error == -100043) {
					view.showErrorBox(error, model.getOicallRemainingTime());
				} else {
					view.showErrorBox(error);
				}
				return;
			}
		}
		model.postOicallRequest();
	}

	@Override
	public void clickKeypad(String string, int selection) {
		if (isFinished()) {
			return;
		}
		// The cursor position returned by addValue is passed to setEditText together with the
		// updated values.
		int cursor = model.addValue(string, selection);
		view.setEditText(model.getValues(), cursor);
	}

	@Override
	public void clickDelete(int selection) {
		int cursor = model.deleteValues(selection);
		view.setEditText(model.getValues(), cursor);
	}

	@Override
	public void clickDeleteAll() {
		model.deleteValuesAll();
		// Cursor 0 is passed after deleteValuesAll.
		view.setEditText(model.getValues(), 0);
	}

	@Override
	public void setKeyword(String keyword) {
		model.search(keyword);
	}

	@Override
	public String getSubTitle() {
		// Returns an empty string once onDestroy has cleared the model, so the subtitle can still
		// be asked for after teardown.
		return (model != null) ? model.getGroupName() : "";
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
	// OnOitalkTelephoneListener
	//=========================================================================
	@Override
	public void onSyncDone() {
		if (isFinished()) {
			return;
		}
		view.updateUi(model.isCallType(), model.isEnabled(), model.getOicallRemainingTime());
	}

	@Override
	public void onSearchDone(List<AccountContact> items) {
		if (isFinished()) {
			return;
		}
		view.updateUi(items);
	}

	@Override
	public void onOicallRequestDone(boolean success, String number, int error) {
		if (isFinished()) {
			return;
		}
		if (success) {
			view.actionCall(number);
		} else if (error == -4400) {
			view.showErrorBox(error, number);
		} else {
			view.showErrorBox(error);
		}
	}

	//=========================================================================
	// BaseModelListener
	//=========================================================================
	@Override public void onInitDone() {
		if (isFinished()) {
			return;
		}
		view.updateUi(model.isCallType(), model.isEnabled(), model.getOicallRemainingTime());
		// The view is drawn from the model's current values before syncGroup, and onSyncDone draws
		// it again with the synced ones.
		model.syncGroup();
	}

	@Override public void onError(int error) {
		if (isFinished()) {
			return;
		}
		// Error -100037 is shown as a toast, and any other error as an error box.
		if (error == -100037) {
			view.showErrorToast(error);
		} else {
			view.showErrorBox(error);
		}
	}
}
