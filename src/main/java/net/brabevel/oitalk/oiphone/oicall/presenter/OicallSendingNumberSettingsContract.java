/*
 * Declares the contract for choosing the number used on outgoing calls. The View draws two fixed
 * rows plus a sectioned list of senders, asks the user to confirm a choice in a settings box, and
 * closes with a group id. The Presenter takes row, sender, confirm, cancel and back clicks, and
 * the model listener reports a finished sync and a finished save.
 */
package net.brabevel.oitalk.oiphone.oicall.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Sender;

public class OicallSendingNumberSettingsContract {

	public interface View extends BaseView<Presenter> {
		void updateUi(boolean callType, String representativeNumber, String officeTel, boolean itemRow0Checked, boolean itemRow1Checked, List<SectionedRecyclerViewAdapter.Section> sections, List<Sender> senders);
		void showSendingNumberSettingsBox(String title, String number);
		void onFinish(String groupId);
	}

	public interface Presenter extends BasePresenter {
		void clickItem0(String title, String number);
		void clickItem1(String title, String number);
		void clickItem(Sender sender);
		void clickSettings(String number);
		void clickCancel();
		void clickBackPressed();
	}

	public interface OnOicallSendingNumberSettingsListener extends BaseModelListener {
		void onSyncDone();
		void onSettingsDone();
	}
}
