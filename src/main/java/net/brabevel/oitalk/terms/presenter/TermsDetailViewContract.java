/*
 * Declares the listener the view model reports to, a presenter that also supplies the title, and a
 * view that receives the loaded HTML text.
 */
package net.brabevel.oitalk.terms.presenter;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;

public class TermsDetailViewContract {
	public interface OnTermsDetailViewModelListener extends BaseModelListener {
		void onLoadDataDone(String loadData);
	}

	public interface Presenter extends BasePresenter {
		String getTitle();
	}

	public interface View extends BaseView<Presenter> {

		void setLoadData(String loadData);
	}
}
