/*
 * Mediates between the call-info view and its model. The constructor registers the presenter as
 * the model's listener, and onStart hands the intent to the model. The model then calls
 * onInitDone, which draws the current items, shows progress and starts a sync; onSyncDone or
 * onError hides that progress again. Item clicks become navigation calls, with the model supplying
 * the group id. After onDestroy both references are null, so isFinished is true and every guarded
 * method becomes a no-op, which keeps late model callbacks away from a released view.
 */
package net.brabevel.oitalk.oiphone.oicall.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.oiphone.oicall.model.OicallInfoItem;
import net.brabevel.oitalk.oiphone.oicall.model.OicallInfoModel;

public class OicallInfoPresenter implements OicallInfoContract.Presenter, OicallInfoContract.OnOicallInfoListener {

	private OicallInfoContract.View view;
	private OicallInfoModel model;

	//=========================================================================
	// Constructor
	//=========================================================================
	public OicallInfoPresenter(OicallInfoContract.View view, OicallInfoModel model) {
		this.view = view;
		this.model = model;
		model.setListener(this);
	}

	//=========================================================================
	// OicallInfoContract.Presenter
	//=========================================================================
	@Override public void clickItem(OicallInfoItem item) {
		// Items are matched by their id, and an item whose id is none of these three does nothing.
		if (item.getId() == OicallInfoItem._ID.SEND_PHONE_NUMBER) {
			view.startOicallSendingNumberSettingsActivity(model.getGroupId());
		} else if (item.getId() == OicallInfoItem._ID.USAGE_HISTROY) {
			view.startOicallUsageHistoryActivity(model.getGroupId());
		} else if (item.getId() == OicallInfoItem._ID.DRAW_OVERLAYS) {
			view.startOverlaySettingsGuideActivity();
		}
	}

	@Override
	public void updateSendingNumber() {
		if (isFinished()) {
			return;
		}
		model.updateSendingNumber();
		view.updateUi(model.getItems());
	}

	@Override
	public void updateDrawOverlays() {
		if (isFinished()) {
			return;
		}
		model.updateDrawOverlays();
		view.updateUi(model.getItems());
	}

	//=========================================================================
	// BasePresenter
	//=========================================================================
	@Override public boolean isFinished() {
		// A null in either reference counts as finished, and onDestroy is what sets both to null.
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
		// uninit runs before the references are dropped, and the null check lets a second
		// onDestroy pass without a call on a null model.
		if (model != null) {
			model.uninit();
		}
		model = null;
		view = null;
	}

	//=========================================================================
	// OicallInfoContract.OnOicallInfoListener
	//=========================================================================
	@Override public void onSyncDone() {
		if (isFinished()) {
			return;
		}
		// The model's stored progress id is passed back so the view can close the indicator opened
		// in onInitDone.
		view.stopProgress(model.getProgressId());
		view.updateUi(model.getItems());
	}

	//=========================================================================
	// BaseModelListener
	//=========================================================================
	@Override public void onInitDone() {
		if (isFinished()) {
			return;
		}
		view.updateUi(model.getItems());
		// Progress is shown before syncData so that onSyncDone or onError has an indicator to
		// close.
		view.startProgress();
		model.syncData();
	}

	@Override public void onError(int error) {
		if (isFinished()) {
			return;
		}
		view.stopProgress(model.getProgressId());
		view.showErrorBox(error);
	}
}
