/*
 * Declares the contract for the contact list screen. The View shows contacts under sections and
 * opens a profile or the telephone screen. The Presenter takes refresh, keyword and click calls,
 * and the model listener reports a finished sync, a search result list and a finished refresh.
 */
package net.brabevel.oitalk.oiphone.oicall.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.AccountContact;

public class OitalkContactInfoContract {

	public interface View extends BaseView<Presenter> {
		void updateUi(List<SectionedRecyclerViewAdapter.Section> sections, List<AccountContact> items);
		void startProfileActivity(AccountContact contact);
		void startOitalkTelephoneActivity(String groupId);
	}

	public interface Presenter extends BasePresenter {
		void refresh();
		void refreshFavorite();
		void setKeyword(String keyword);
		void clickItem(AccountContact contact);
		void clickOitalkTelephone();
	}

	public interface OnOitalkContactInfoListener extends BaseModelListener {
		void onSyncDone();
		void onSearchDone(List<AccountContact> items);
		void onRefreshDone();
	}
}
