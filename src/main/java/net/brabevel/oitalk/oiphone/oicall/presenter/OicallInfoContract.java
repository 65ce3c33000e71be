/*
 * Defines the three callback sets for the call-info screen. The View draws a list of items and
 * opens follow-up screens, the Presenter takes item clicks and refresh requests, and the model
 * listener reports when a data sync has finished.
 */
package net.brabevel.oitalk.oiphone.oicall.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.oiphone.oicall.model.OicallInfoItem;

public class OicallInfoContract {

	public interface View extends BaseView<Presenter> {
		void updateUi(List<OicallInfoItem> items);
		void startOicallSendingNumberSettingsActivity(String groupId);
		void startOicallUsageHistoryActivity(String groupId);
		void startOverlaySettingsGuideActivity();
	}

	public interface Presenter extends BasePresenter {
		void clickItem(OicallInfoItem item);
		void updateSendingNumber();
		void updateDrawOverlays();
	}

	public interface OnOicallInfoListener extends BaseModelListener {
		void onSyncDone();
	}
}
