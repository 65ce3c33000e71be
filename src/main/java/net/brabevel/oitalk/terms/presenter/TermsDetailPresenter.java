/*
 * Connects a view to a TermsDeatilModel built from the activity. initTermsDetail stores the type
 * and asks the view to load the file name the model derives from it. Calls made before attachView
 * or after detachView do nothing. detachView releases the model, view and activity, after which
 * getType falls back to the service type.
 */
package net.brabevel.oitalk.terms.presenter;

import android.app.Activity;

import net.brabevel.oitalk.terms.data.TermsDeatilModel;

public class TermsDetailPresenter implements TermsDetailContract.Presenter {

	private Activity					activity	= null;

	private TermsDetailContract.View	view		= null;
	private TermsDeatilModel			model		= null;

	public TermsDetailPresenter(Activity activity) {
		this.activity = activity;
		model = new TermsDeatilModel(this.activity);
	}

	@Override
	public void attachView(TermsDetailContract.View view) {
		this.view = view;
	}

	@Override
	public void detachView() {
		if (model != null) {
			model.uninit();
			model = null;
		}
		view = null;
		activity = null;
	}

	@Override
	public int getType() {
		if (model == null) {
			return TermsDetailContract.TERM_TYPE_SERVICE;
		}
		return model.getType();
	}

	@Override
	public void initTermsDetail(int type) {
		if (model == null || view == null) {
			return;
		}
		model.setType(type);
		view.loadWebView(model.getTermsFileName());
	}

	@Override
	public void setType(int type) {
		if (model == null || view == null) {
			return;
		}
		model.setType(type);
	}
}
