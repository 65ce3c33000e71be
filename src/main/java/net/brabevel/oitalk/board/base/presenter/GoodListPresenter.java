/*
 * Connects a list view to a GoodListModel. The constructor registers the presenter as the model's
 * listener. Lifecycle calls such as onStart, save and restore state, and setProgressId are passed
 * on to the model. The model's onInitDone and onLoadDone callbacks push the group id, progress id
 * and items to the view. After onDestroy both references are null, so isFinished is true and each
 * guarded method returns early.
 */
package net.brabevel.oitalk.board.base.presenter;

import android.content.Intent;
import android.os.Bundle;

import net.brabevel.oitalk.api.model._Good;
import net.brabevel.oitalk.board.base.data.GoodListModel;

public class GoodListPresenter implements GoodListContract.Presenter, GoodListContract.OnGoodListListener
{
	private GoodListContract.View mView;
	private GoodListModel mModel;

	public GoodListPresenter(GoodListContract.View view, GoodListModel model)
	{
		mView = view;
		mModel = model;
		// Model callbacks such as onInitDone and onLoadDone reach this presenter only through this
		// registration.
		mModel.setListener(this);
	}

	@Override
	public void clickProfile(_Good good)
	{
		if (isFinished()) return;

		if (good != null) {
			mView.startProfileActivity(mModel.getGroupId(), good.id, mModel.isGroupProfile());
		}
	}

	@Override
	public boolean isFinished()
	{
		return (mModel == null || mView == null);
	}

	@Override
	public void onDestroy()
	{
		if (mModel != null) {
			mModel.uninit();
		}
		// Clearing both references makes isFinished true, so model callbacks that arrive after
		// destruction are ignored.
		mModel = null;
		mView = null;
	}

	@Override
	public void onError(int msg)
	{
		if (isFinished()) return;
	}

	@Override
	public void onInitDone()
	{
		if (isFinished()) return;

		mView.initUi(mModel.getGroupId());
	}

	@Override
	public void onLoadDone()
	{
		if (isFinished()) return;

		// Stops the progress indicator using the id stored earlier through setProgressId, then
		// hands the loaded items to the view.
		mView.stopProgress(mModel.getProgressId());
		mView.updateUi(mModel.getItems());
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (isFinished()) return;

		mModel.restoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		if (isFinished()) return;

		// Shows the indicator again on resume if a load started earlier has not finished yet.
		if (mModel.isLoading()) {
			mView.startProgress();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		if (isFinished()) return;

		mModel.saveInstanceState(outState);
	}

	@Override
	public void onStart(Intent intent)
	{
		if (isFinished()) return;

		mModel.init(intent);
	}

	@Override
	public void setProgressId(int id)
	{
		if (isFinished()) return;

		mModel.setProgressId(id);
	}
}
