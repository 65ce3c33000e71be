/*
 * Backs a contacts settings screen with two items, an auto-add toggle and a refresh entry showing
 * the last sync date, and runs the contact refresh. A refresh wipes the stored contacts on a
 * background thread and reads the phone book. It then either uploads the contacts through
 * ApiClient or, when there is nothing to send, just records a new sync date. Every finishing path
 * calls endSyncing, so isSyncing blocks a second refresh only while one is running. init must run
 * before getItems or findItemById return anything.
 */
package net.brabevel.oitalk.settings.model;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.adapter.BaseItem;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.contact.PhoneBook;
import net.brabevel.oitalk.database.AccountContactDB;
import net.brabevel.oitalk.settings.model.data.ContactsManageItem;
import net.brabevel.oitalk.settings.presenter.ContactsManageContract;

public class ContactsManageModel extends BaseModel<ContactsManageContract.OnContactsManageListener>
{
    private List<ContactsManageItem> contactItems = new ArrayList<>();

    public ContactsManageModel(Context context)
    {
        super(context);
    }

    private void addItems()
    {
        // The auto-add value is read from preferences once here, and the refresh item starts with
        // the sync date stored in the database.
        contactItems.add(new ContactsManageItem(ContactsManageItem._ID.ID_AUTO_ADD, isAutoAddEnabled(), 0));
        contactItems.add(new ContactsManageItem(ContactsManageItem._ID.ID_REFRESH, getLastSyncDateText(), 1));
    }

    private void clearDatabaseAsync(Callbacks.Callback0 callback)
    {
        executeBackgroundThread(() -> clearContactsDb(callback));
    }

    private String getLastSyncDateText()
    {
        return AccountContactDB.getInstance().getSyncDate();
    }

    private boolean isAutoAddEnabled()
    {
        return PreferenceUtil.getInstance().isAutoAddContacts();
    }

    /**
     * Runs on the background thread, so the callback (syncPhoneBook during a refresh) also starts
     * from that thread, after the delete has finished.
     */
    private static void clearContactsDb(Callbacks.Callback0 callback)
    {
        AccountContactDB.getInstance().delete();
        if (callback != null)
            callback.onDone();
    }

    private void onSyncResult(int type, int resultCode, Object reserved)
    {
        // Clears the syncing flag before the listener check, so a refresh that ends with no
        // listener attached still allows the next one.
        endSyncing();
        if (null == getListener())
            return;

        // A result code of 0 is success; any other code reports the Integer carried in reserved,
        // or 0 when reserved is null.
        if (resultCode == 0)
        {
            updateRefreshItem();
            getListener().onRefreshDone();
        }
        else
            getListener().onError(reserved != null ? (Integer)reserved : 0);
    }

    private void onPhoneBookSynced(int syncType, Object contactsObj, Object ignoredB, Object ignoredC)
    {
        Map contacts = contactsObj != null ? (Map)contactsObj : null;
        int count = AccountContactDB.getInstance().getCount(MyAccount.getInstance().getId());
        // Uploads when a map arrived and it either holds contacts or the account still has stored
        // contacts; for example, an empty map with a stored count of 5 still goes to the server,
        // while a null map, or an empty map with a count of 0, skips the upload.
        if (contacts != null && (!contacts.isEmpty() || count > 0))
        {
            // The server callback's first argument is passed on as the result code, with the phone
            // book's sync type carried alongside.
            ApiClient.getInstance().syncContacts(MyAccount.getInstance().getId(), contacts, "", true,
                    (type, reserved) -> onSyncResult(syncType, type, reserved));
        }
        else
        {
            AccountContactDB.getInstance().insertSyncDate(DateUtil.getCurrentLocalTimeToUtc());
            updateRefreshItem();
            endSyncing();
            if (getListener() != null)
                getListener().onRefreshDone();
        }
    }

    private void syncPhoneBook()
    {
        PhoneBook.getInstance().sync(getAppContext(), true,
                (type, result, cb, reserved) -> onPhoneBookSynced(type, result, cb, reserved));
    }

    private void updateRefreshItem()
    {
        if (contactItems == null) return;
        BaseItem baseItem = findItemById(ContactsManageItem._ID.ID_REFRESH);
        if (baseItem == null) return;

        // Rereads the date from the database so the item shows what the sync just stored.
        baseItem.setValue(AccountContactDB.getInstance().getSyncDate());
    }

    public ContactsManageItem findItemById(ContactsManageItem._ID id)
    {
        for (ContactsManageItem item : contactItems)
        {
            if (item != null && item.getId().equals(id))
            {
                return item;
            }
        }
        return null;
    }

    public List<ContactsManageItem> getItems()
    {
        return contactItems;
    }

    @Override
    public void init(Intent intent)
    {
        super.init(intent);
        addItems();
        if (getListener() != null)
            getListener().onInitDone();
    }

    public void refresh()
    {
        if (isSyncing()) return;

        beginSyncing();
        // Wipe the stored contacts first, then re-read the phone book and upload it
        clearDatabaseAsync(this::syncPhoneBook);
    }

    public void toggleAutoAddContacts()
    {
        PreferenceUtil.getInstance().setAutoAddContacts(!isAutoAddEnabled());
    }

    @Override
    public void uninit()
    {
        if (contactItems != null)
            contactItems.clear();

        contactItems = null;
        super.uninit();
    }
}
