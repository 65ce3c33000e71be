/*
 * Connects the usage-history view with its model. The presenter registers itself as the model's
 * listener, then forwards onStart, progress id, state saving and restoring, and onDestroy to the
 * model. The model callbacks onInitDone and onError only check isFinished and make no view calls,
 * so this presenter never redraws the screen itself.
 */
package net.brabevel.oitalk.oiphone.oicall.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.oiphone.oicall.model.OicallUsageHistoryModel;

public class OicallUsageHistoryPresenter implements OicallUsageHistoryContract.Presenter, OicallUsageHistoryContract.OnOicallUsageHistoryListener {

	private OicallUsageHistoryContract.View view;
	private OicallUsageHistoryModel model;

	//=========================================================================
	// Constructor
	//=========================================================================
	public OicallUsageHistoryPresenter(OicallUsageHistoryContract.View view, OicallUsageHistoryModel model) {
		this.view = view;
		this.model = model;
		model.setListener(this);
	}

	//=========================================================================
	// BasePresenter
	//=========================================================================
	@Override public boolean isFinished() {
		// Finished when either the model or the view reference is null.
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
		// Releases the model and drops its reference. A null model alone makes isFinished true,
		// which turns the guarded lifecycle methods into no-ops.
		if (model != null) {
			model.uninit();
		}
		model = null;
	}

	//=========================================================================
	// BaseModelListener
	//=========================================================================
	@Override public void onInitDone() {
		if (isFinished()) {
			return;
		}
	}

	@Override public void onError(int error) {
		if (isFinished()) {
			return;
		}
	}
}
