/*
 * Defines the contract for the contact list screen. The model reports initialisation, refresh,
 * block and search completion through the listener. The presenter takes taps, blocking, refresh,
 * keyword and SMS actions from the screen. The view is redrawn through several updateUi overloads
 * and can open a profile or an SMS dialog.
 */
package net.brabevel.oitalk.contact.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.AccountContact;

public class ContactListContract
{
    /** Interface (사용자측) **/

    public interface OnContactListListener extends BaseModelListener
    {
        @Override
        void onInitDone();
        /**
         * Receives how many contacts changed during the refresh.
         */
        void onRefreshDone(int count);
        void onBlockDone(boolean refresh);
        /**
         * Search results arrive as arguments, not through later model getters.
         */
        void onSearchDone(List<AccountContact> accountContactList, List<SectionedRecyclerViewAdapter.Section> sections);
    }

    /** Presenter (Activity측) **/

    public interface Presenter extends BasePresenter
    {
        void refresh();
        void clickItem(AccountContact item);
        void block(AccountContact item);
        void setKeyword(String keyword);
        void clickSendSms();
        void opened();
        int getCount();
        boolean isSectionOpened(int index);
    }

    /** View (Activity측) **/

    public interface View extends BaseView<Presenter>
    {
        void updateUi(List<AccountContact> contacts, List<SectionedRecyclerViewAdapter.Section> sections);
        /**
         * The int argument is passed the total contact count by the presenter.
         */
        void updateUi(List<AccountContact> contacts, List<SectionedRecyclerViewAdapter.Section> sections, int type);
        void updateUi(String key, int contactCount);
        void updateUi(int contactCount);
        void startProfileActivity(AccountContact contact);
        /**
         * Takes a sender name and one phone number, or a joined list of numbers for a bulk invite.
         */
        void showSendSmsBox(String work, String connectedMobiPhone);
    }
}
