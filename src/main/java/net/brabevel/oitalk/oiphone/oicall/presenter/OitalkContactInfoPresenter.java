/*
 * Runs the contact list screen. After the model's onInitDone it shows progress and starts a
 * contact sync. onSyncDone and onRefreshDone redraw the full sectioned list, and onSearchDone
 * draws either that list or a single search section. Keyword changes go straight to the model,
 * which answers through onSearchDone. A contact click opens a profile only for contacts whose
 * isInstaller is true, and the telephone button opens the telephone screen for the model's group.
 */
package net.brabevel.oitalk.oiphone.oicall.presenter;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.oiphone.oicall.model.OitalkContactInfoModel;

public class OitalkContactInfoPresenter implements OitalkContactInfoContract.Presenter, OitalkContactInfoContract.OnOitalkContactInfoListener {

	private OitalkContactInfoContract.View view;
	private OitalkContactInfoModel model;

	//=========================================================================
	// Constructor
	//=========================================================================
	public OitalkContactInfoPresenter(OitalkContactInfoContract.View view, OitalkContactInfoModel model) {
		this.view = view;
		this.model = model;
		model.setListener(this);
	}

	//=========================================================================
	// OitalkContactInfoContract.Presenter
	//=========================================================================
	@Override
	public void refresh() {
		if (isFinished()) {
			return;
		}
		model.refresh();
	}

	@Override public void refreshFavorite() {
		if (isFinished()) {
			return;
		}
		model.refreshFavorite();
	}

	@Override
	public void setKeyword(String keyword) {
		model.setKeyword(keyword);
	}

	@Override
	public void clickItem(AccountContact contact) {
		// A contact whose isInstaller is false gets error toast -100040 instead of a profile
		// screen.
		if (!contact.isInstaller()) {
			view.showErrorToast(-100040);
			return;
		}
		view.startProfileActivity(contact);
	}

	@Override public void clickOitalkTelephone() {
		view.startOitalkTelephoneActivity(model.getGroupId());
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
	// OitalkContactInfoContract.OnOitalkContactInfoListener
	//=========================================================================
	@Override public void onSyncDone() {
		if (isFinished()) {
			return;
		}
		view.stopProgress(model.getProgressId());
		view.updateUi(model.getSections(), model.getItems());
	}

	@Override public void onSearchDone(List<AccountContact> items) {
		if (isFinished()) {
			return;
		}
		view.stopProgress(model.getProgressId());
		// A null list falls back to the full sectioned list. A non-null list is shown under one
		// section built from its size, so five results give getSearchSection(5).
		if (items == null) {
			view.updateUi(model.getSections(), model.getItems());
		} else {
			view.updateUi(model.getSearchSection(items.size()), items);
		}
	}

	@Override public void onRefreshDone() {
		if (isFinished()) {
			return;
		}
		// Unlike onSyncDone, this does not call stopProgress, and refresh and refreshFavorite open
		// no progress indicator here.
		view.updateUi(model.getSections(), model.getItems());
	}

	//=========================================================================
	// BaseModelListener
	//=========================================================================
	@Override public void onInitDone() {
		if (isFinished()) {
			return;
		}
		view.startProgress();
		// Passes null to syncContactInfo. The progress started above is closed by onSyncDone,
		// onSearchDone or onError.
		model.syncContactInfo(null);
	}

	@Override public void onError(int error) {
		if (isFinished()) {
			return;
		}
		// An error only closes the progress indicator; this presenter shows the user nothing for
		// it.
		view.stopProgress(model.getProgressId());
	}
}
