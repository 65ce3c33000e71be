/*
 * Sits between a view and a TermsDetailViewModel and registers itself as the model's listener in
 * the constructor. onStart hands the intent to the model, and the loaded text comes back through
 * onLoadDataDone, which passes it to the view. After onDestroy clears both references, isFinished
 * is true. From then on, onLoadDataDone and the state save and restore calls return early, so late
 * results are dropped.
 */
package net.brabevel.oitalk.terms.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.terms.data.TermsDetailViewModel;

public class TermsDetailViewPresenter implements TermsDetailViewContract.Presenter,
		TermsDetailViewContract.OnTermsDetailViewModelListener {

	private TermsDetailViewContract.View view;

	private TermsDetailViewModel viewModel;

	public TermsDetailViewPresenter(TermsDetailViewContract.View view, TermsDetailViewModel viewModel) {
		this.view = view;
		this.viewModel = viewModel;
		this.viewModel.setListener(this);
	}

	@Override
	public String getTitle() {
		return viewModel != null ? viewModel.getTitle() : "";
	}

	@Override
	public boolean isFinished() {
		return viewModel == null || view == null;
	}

	@Override
	public void onDestroy() {
		if (viewModel != null) {
			viewModel.uninit();
		}
		viewModel = null;
		view = null;
	}

	@Override
	public void onError(int errCode) {

	}

	@Override
	public void onInitDone() {
		if (isFinished()) {
			return;
		}
	}

	@Override
	public void onLoadDataDone(String content) {
		if (isFinished()) {
			return;
		}
		// This line is reached only while both references are set, so view is non-null here.
		view.setLoadData(content);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (isFinished()) {
			return;
		}
		viewModel.restoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (isFinished()) {
			return;
		}
		viewModel.saveInstanceState(outState);
	}

	@Override
	public void onStart(Intent intent) {
		if (viewModel != null) {
			viewModel.init(intent);
		}
	}

	@Override
	public void setProgressId(int progressId) {
	}
}
