/*
 * Declares the contract for the usage-history screen: the View has one parameterless updateUi, and
 * the Presenter and model listener add nothing to their base interfaces.
 */
package net.brabevel.oitalk.oiphone.oicall.presenter;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;

public class OicallUsageHistoryContract {

	public interface View extends BaseView<Presenter> {
		void updateUi();
	}

	public interface Presenter extends BasePresenter {
	}

	public interface OnOicallUsageHistoryListener extends BaseModelListener {
	}
}
