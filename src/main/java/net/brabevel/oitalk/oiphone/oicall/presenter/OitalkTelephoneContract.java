/*
 * Declares the contract for the telephone screen, whose number field is edited through keypad and
 * delete calls. The View has two updateUi overloads, one for call state and remaining time and one
 * for matching contacts, plus a cursor-aware setEditText and actionCall. The Presenter maps clicks
 * to these, and the model listener reports sync, search and call-request results.
 */
package net.brabevel.oitalk.oiphone.oicall.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.AccountContact;

public class OitalkTelephoneContract {

	public interface View extends BaseView<Presenter> {
		void updateUi(boolean callType, boolean enabled, String remainingTime);
		void updateUi(List<AccountContact> items);
		void setEditText(String text, int selection);
		void actionCall(String number);
		void showErrorBox(int error, String number);
		void startOitalkContactInfoActivity(String groupId);
		void startGroupMoreActivity(String groupId);
	}

	public interface Presenter extends BasePresenter {
		void clickContact();
		void clickMore();
		void clickItem(AccountContact contact);
		void clickCall(boolean skipCheckRemainingTime);
		void clickKeypad(String string, int selection);
		void clickDelete(int selection);
		void clickDeleteAll();
		void setKeyword(String keyword);
		String getSubTitle();
	}

	public interface OnOitalkTelephoneListener extends BaseModelListener {
		void onSyncDone();
		void onSearchDone(List<AccountContact> items);
		void onOicallRequestDone(boolean success, String number, int error);
	}
}
