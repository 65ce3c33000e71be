/*
 * Connects the contact list screen to its model. Taps on a contact clear the "new" marker, then
 * open a profile, offer an SMS invite or toggle a check mark, depending on the contact. Model
 * callbacks for init, refresh and block all redraw from the model's full lists. Search results are
 * drawn straight from the callback arguments. onResume starts a silent refresh unless the model is
 * still initialising or syncing.
 */
package net.brabevel.oitalk.contact.presenter;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.contact.model.ContactListModel;

public class ContactListPresenter implements ContactListContract.Presenter, ContactListContract.OnContactListListener
{
    private ContactListContract.View view;
    private ContactListModel model;

    public ContactListPresenter(ContactListContract.View view, ContactListModel model)
    {
        this.view = view;
        this.model = model;
        this.model.setListener(this);
    }

    @Override
    public void block(AccountContact item)
    {
        if( isFinished() ) return;
        // A null contact is ignored before any model call.
        if( item == null) return;
        // 신규 표시 임이면 지우고
        if( item.isNewFlag() )
        {
            model.removeNewContact(item);
        }
        model.block(item);

    }

    @Override
    public void clickItem(AccountContact item)
    {
        if( item == null)
            return;

        // 신규 표시 임이면 지우고
        if( item.isNewFlag() )
        {
            model.removeNewContact(item);
        }

        // 가입된 아이템 이면 프로필 Activity 실행
        if(item.isInstaller())
        {
            view.startProfileActivity(item);
        }
        else
        {
            // 초대 아이템이면 SMS 발송 창 표시
            if( item.getViewType() == 1 )
            {
                view.showSendSmsBox(model.getSenderName(), item.mobi_phone);
            }
            else
            {
                // 체크 토글
                item.setChecked(item.isChecked() ? false : true);
                view.updateUi(model.getCheckedCount());
            }
        }
    }

    @Override
    public void clickSendSms()
    {
        // Sends an invite to every receiver number the model gathers, presumably from the checked
        // contacts.
        view.showSendSmsBox(model.getSenderName(), model.getReceiverPhoneNumbers());
    }

    @Override
    public int getCount()
    {
        // Returns 0 after onDestroy instead of calling through a null model.
        return model != null ? model.getContactCount() : 0;
    }

    @Override
    public boolean isFinished()
    {
        return (view == null || model == null) ? true : false;
    }

    @Override
    public boolean isSectionOpened(int index)
    {
        // Always reports every section as closed.
        return false;
    }

    @Override
    public void onBlockDone(boolean refresh)
    {
        if( isFinished() ) return;

        // After blocking, the whole list, its sections and the count are reloaded from the model.
        view.updateUi(model.getAccountContacts(), model.getSections(),model.getContactCount() );
    }

    @Override
    public void onDestroy()
    {
        if (model != null) model.uninit();
        model = null;
        view = null;
    }

    @Override
    public void onError(int error)
    {
    }

    @Override
    public void onInitDone()
    {
        if (isFinished()) return;

        view.updateUi(model.getAccountContacts(), model.getSections(),model.getContactCount() );
    }

    @Override
    public void onRefreshDone(int updatedCount)
    {
        if( isFinished() ) return;

        view.updateUi(model.getAccountContacts(), model.getSections(),model.getContactCount() );
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
    }

    @Override
    public void onResume()
    {
        if (isFinished()) return;

        // Skipping while initialising or syncing avoids stacking a refresh on work already in
        // progress. Resume passes true to refresh, while the user-triggered refresh passes false.
        if (!model.isInitializing() && !model.isSyncing())
            model.refresh(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    }

    @Override
    public void onSearchDone(List<AccountContact> accountContactList, List<SectionedRecyclerViewAdapter.Section> sections)
    {
        if( isFinished() ) return;

        // Draws the filtered list from the arguments, leaving the model's full list untouched.
        view.updateUi(accountContactList, sections);
    }

    @Override
    public void onStart(Intent intent)
    {
        if (isFinished()) return;
        model.init(intent);
    }

    @Override
    public void opened()
    {

    }

    @Override
    public void refresh()
    {
        if (isFinished()) return;

        model.refresh(false);
    }

    @Override
    public void setKeyword(String keyword)
    {
        if (isFinished()) return;
        model.setKeyword(keyword);
    }

    @Override
    public void setProgressId(int id)
    {
    }
}
