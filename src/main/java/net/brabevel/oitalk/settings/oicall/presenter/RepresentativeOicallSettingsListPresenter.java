/*
 * Mediates between the settings view and its model: clicks go to the model, and the model's
 * completion callbacks go on to the view. It registers itself as the model's listener on
 * construction. After onDestroy both references are null, and isFinished then turns each guarded
 * method into a no-op.
 */
package net.brabevel.oitalk.settings.oicall.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.settings.oicall.model.RepresentativeOicallSettingsListModel;

public class RepresentativeOicallSettingsListPresenter implements RepresentativeOicallSettingsListContract.Presenter,
		RepresentativeOicallSettingsListContract.OnRepresentativOicallSettingsListListener {

	private RepresentativeOicallSettingsListContract.View view;
	private RepresentativeOicallSettingsListModel model;

	public RepresentativeOicallSettingsListPresenter(RepresentativeOicallSettingsListContract.View view,
								RepresentativeOicallSettingsListModel model) {
		this.view = view;
		this.model = model;
		this.model.setListener(this);
	}

	@Override
	public void clickItem(String id) {
		model.toggle(id);
		// The view is refreshed with a newly cloned item list after every toggle.
		view.updateUi(model.getItems());
	}

	@Override
	public void clickSettings() {
		model.settings();
	}

	@Override
	public void clickSave() {
		model.save();
	}

	@Override
	public boolean isFinished() {
		// Either reference being null counts as finished.
		return (model == null || view == null);
	}

	@Override
	public void onDestroy() {
		if (model != null) {
			model.uninit();
		}
		// Nulling both marks the presenter finished, so a late onSettingsDone from the background
		// task is dropped.
		model = null;
		view = null;
	}

	@Override
	public void onError(int statusCode) {

	}

	@Override
	public void onInitDone() {
		// Guards against init completing after the screen was destroyed.
		if (isFinished()) {
			return;
		}
		view.updateUi(model.getItems());
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (isFinished()) {
			return;
		}
		model.restoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (isFinished()) {
			return;
		}
		model.saveInstanceState(outState);
	}

	@Override
	public void onSettingsDone(String message) {
		if (isFinished()) {
			return;
		}
		view.showOicallSettingsDoneBox(message);
	}

	@Override
	public void onStart(Intent intent) {
		if (isFinished()) {
			return;
		}
		model.init(intent);
	}

	@Override
	public void setProgressId(int progressId) {
		if (isFinished()) {
			return;
		}
		model.setProgressId(progressId);
	}
}
