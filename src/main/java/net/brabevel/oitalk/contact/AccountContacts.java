/*
 * Keeps an in-memory, per-owner cache of contacts who have registered accounts, and answers
 * lookups by account id or by phone number. Each owner has two linked maps: contacts keyed by
 * phone number, and account id mapped to phone number, so an id lookup goes id, then phone, then
 * contact. `addAccountContacts` and `init` fill both maps, and the remove methods clear them. Many
 * id-based lookups fall back to `AccountDB` when the cache has no contact, so a registered account
 * that is not in the phone book can still be resolved. Methods without an owner parameter use the
 * signed-in account as the owner.
 */
package net.brabevel.oitalk.contact;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.InvitaionTarget;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.contact.model.Contact;
import net.brabevel.oitalk.database.AccountContactDB;
import net.brabevel.oitalk.database.AccountDB;
import net.brabevel.oitalk.database.DBManager;

public class AccountContacts {
    /**
     * Owner id mapped to that owner's contacts, keyed by each contact's `mobi_phone`.
     */
    private static Map<String, ConcurrentHashMap<String, AccountContact>> contactsByOwner = new ConcurrentHashMap<>();
    /**
     * Owner id mapped to account id to phone number, the reverse index used to reach
     * `contactsByOwner` from an account id.
     */
    private static Map<String, ConcurrentHashMap<String, String>> accountPhoneNumbers = new ConcurrentHashMap<>();

    /**
     * Linear scan; true as soon as one phone-book map has the number as a key.
     */
    private static boolean containsPhoneInAnyMap(List<ConcurrentHashMap<String, Contact>> maps, String phone) {
        for (ConcurrentHashMap<String, Contact> map : maps) {
            if (map.containsKey(phone)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or empty list leaves the cache untouched, and an owner with no map yet gets one
     * created before the loop.
     */
    public static void addAccountContacts(String owner_id, List<AccountContact> contacts) {
        if (contacts == null || contacts.isEmpty()) {
            return;
        }

        if (!contactsByOwner.containsKey(owner_id)) {
            contactsByOwner.put(owner_id, new ConcurrentHashMap<String, AccountContact>());
        }

        // update local cache
        ConcurrentHashMap<String, AccountContact> mContacts = contactsByOwner.get(owner_id);

        for (AccountContact ac : contacts) {
            try {
                // Entries with no account or an empty account id are skipped, so every cached
                // contact can be reached through the id index. An exception on one entry is
                // printed and the loop moves on to the next.
                if (ac.account != null && !TextUtils.isEmpty(ac.account._id)) {
                    // A later entry with the same phone number replaces the earlier one. For
                    // example, owner `o1` with account `a7` on phone `p` gives
                    // `contactsByOwner[o1][p]` and `accountPhoneNumbers[o1][a7] = p`.
                    mContacts.put(ac.mobi_phone, ac);
                    addAccountPhoneNumber(owner_id, ac.account._id, ac.mobi_phone);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the owner's index on first use, then maps the account id to the phone number,
     * overwriting any earlier number for that id.
     */
    public static void addAccountPhoneNumber(String owner_id, String uuid, String phone) {
        if (!accountPhoneNumbers.containsKey(owner_id))
            accountPhoneNumbers.put(owner_id, new ConcurrentHashMap<String, String>());
        if (accountPhoneNumbers.get(owner_id) != null)
            accountPhoneNumbers.get(owner_id).put(uuid, phone);
    }

    /**
     * Clears the contact map and the shared `Accounts` cache but leaves `accountPhoneNumbers` as
     * it is; `uninit` and `removeAccountContactsAll` clear both contact maps instead.
     */
    public static void cleanUp() {
        contactsByOwner.clear();
        Accounts.clear();
    }

    /**
     * 将输入的id 列表过滤查询为ucontact（本地或网络通信录），提高通讯
     */
    public static List<AccountContact> findMembers(String owner_id, List<String> id_list) {
        // Resolves each id through the cache first, then `AccountDB`, and silently drops ids found
        // in neither.
        List<AccountContact> results = new ArrayList<>();
        if (id_list == null)
            return results;

        try {
            for (String id : id_list) {
                // The signed-in account's own id is never included in the result.
                if (id.equals(App.getAccountId()))
                    continue;
                String phone_num = getAccountPhoneNumber(owner_id,id);
                AccountContact contact = getAccountContact(owner_id,phone_num);
                if(contact == null){
                    Account al = AccountDB.getInstance().get(id);
                    if(al == null)
                        continue;
                    else
                        contact = new AccountContact(owner_id,al);
                }

                results.add(contact);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Same resolution as the two-argument version, but ids found in neither the cache nor
     * `AccountDB` are collected. They are handed to the callback with code 0 on the calling thread
     * before the method returns. A null `id_list` returns at once without calling the callback.
     */
    public static List<AccountContact> findMembers(String owner_id, List<String> id_list, Callbacks.Callback2 callback) {
        List<AccountContact> results = new ArrayList<>();
        List<String> unknows = new ArrayList<>();
        if (id_list == null)
            return results;

        try {
            for (String id : id_list) {
                if (id.equals(App.getAccountId()))
                    continue;
                String phone_num = getAccountPhoneNumber(owner_id,id);
                AccountContact contact = getAccountContact(owner_id,phone_num);


                if(contact != null){
                    results.add(contact);
                    continue;
                }

                Account al = AccountDB.getInstance().get(id);
                if(al != null){
                    results.add(new AccountContact(owner_id,al));
                    continue;
                }
                unknows.add(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(callback != null) callback.onDone(0,unknows);
        return results;
    }
    /**
     * Returns only the ids that `findMembers` would report as unknown: not the signed-in user, not
     * cached, and not in `AccountDB`.
     */
    public static List<String> findUnknowIds(String owner_id, List<String> id_list) {
        List<String> unknows = new ArrayList<>();
        if (id_list == null)
            return unknows;

        try {
            for (String id : id_list) {
                if (id.equals(App.getAccountId()))
                    continue;
                String phone_num = getAccountPhoneNumber(owner_id,id);
                AccountContact contact = getAccountContact(owner_id,phone_num);


                if(contact != null){
                    continue;
                }

                Account al = AccountDB.getInstance().get(id);
                if(al != null){
                    continue;
                }
                unknows.add(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unknows;
    }

    /**
     * Uses the signed-in account as owner. An id with no cached phone number skips the cache and
     * goes straight to `AccountDB`, and null is returned only when both miss.
     */
    public static AccountContact getAccountContact(String account_id) {
        String owner_id = App.getAccountId();
        String phone_num = getAccountPhoneNumber(owner_id,account_id);
        AccountContact contact = null;
        if(!TextUtils.isEmpty(phone_num)){
            contact =getAccountContact(owner_id,phone_num);
        }
        if(contact == null){
            Account account = AccountDB.getInstance().get(account_id);
            if(account != null) contact = new AccountContact(owner_id,account);
        }
        return contact;
    }

    /**
     * Returns null for an empty phone number, a number not cached for the owner, or a cached entry
     * whose account is null.
     */
    public static AccountContact getAccountContact(String owner_id, String phone_num) {
        if(TextUtils.isEmpty(phone_num)) return null;
        ConcurrentHashMap<String, AccountContact> contacts = getAccountContacts(owner_id);
        if ((contacts == null) || (!contacts.containsKey(phone_num)) || contacts.get(phone_num).account == null)
            return null;
        return contacts.get(phone_num);
    }

    /**
     * When no account is loaded in `App`, restores it from the account id saved in preferences
     * through `DBManager`. Null is returned if that id is empty or not found.
     */
    public static AccountContact getAccountContactSelf() {
        if (App.getAccount() == null) {
            Account acn = null;
            String accountId = PreferenceUtil.getInstance(App.context()).getAccountId();
            if (!TextUtils.isEmpty(accountId)) {
                acn = DBManager.getInstance().getAccount(accountId);
            }
            if (acn == null)
                return null;
            App.setAccount(acn);
        }

        AccountContact contact = new AccountContact();
        // Copies the signed-in account into a fresh contact. Missing photo URLs become empty
        // strings, and an exception part-way leaves the fields set so far and still returns the
        // contact.
        try {
            contact.owner_id = App.getAccount().getAccountId();
            contact.account._id = App.getAccount().getAccountId();
            contact.account.name = App.getAccount().getName();
            if (contact.account.photo == null)
                contact.account.photo = new Photo();
            contact.account.photo.url = App.getAccount().photo != null ? App.getAccount().photo.getUrl() : "";
            contact.account.photo.thumb_url = App.getAccount().photo != null ? App.getAccount().photo.getThumbUrl() : "";
            contact.mobi_phone = App.getAccount().mobi_phone;
            contact.mobi_e164 = App.getAccount().mobi_e164;
            contact.update_dt = App.getAccount().update_dt;
            contact.reg_dt = App.getAccount().reg_dt;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return contact;
    }

    /**
     * Returns null, not an empty list, for null or empty input; phone numbers without a cached
     * account contact are left out.
     */
    public static List<AccountContact> getAccountContacts(String owner_id, List<Contact> contacts) {
        if (contacts == null || contacts.isEmpty())
            return null;

        List<AccountContact> accs = new ArrayList<>();
        for (Contact c : contacts) {
            AccountContact ac = getAccountContact(owner_id,c.phone_num);
            if (ac != null)
                accs.add(ac);            // here ,no prompt of illegal number
        }

        return accs;
    }

    /**
     * Returns the live cached map, so changes to it change the cache. An unknown owner gets a new
     * empty map that is not stored, so writes to it are lost.
     */
    public static ConcurrentHashMap<String, AccountContact> getAccountContacts(String owner_id) {
        if(contactsByOwner.containsKey(owner_id))
            return contactsByOwner.get(owner_id);
        return new ConcurrentHashMap<>();
    }

    /**
     * Returns an empty string when the phone number is empty, not cached, or its contact has no
     * account.
     */
    public static String getAccountId(String owner_id, String phone_num) {
        if(TextUtils.isEmpty(phone_num)) return "";
        ConcurrentHashMap<String, AccountContact> contacts = getAccountContacts(owner_id);
        if ((contacts == null) || (!contacts.containsKey(phone_num)))
            return "";

        AccountContact contact = contacts.get(phone_num);
        if(contact.account == null) return "";

        return contact.account.getAccountId();
    }

    /**
     * Like `getAccountContacts(owner_id, contacts)`: null for null or empty input, with unmatched
     * numbers dropped.
     */
    public static List<String> getAccountIds(String owner_id, List<Contact> contacts) {
        if (contacts == null || contacts.isEmpty())
            return null;

        List<String> infos = new ArrayList<>();
        for (Contact c : contacts) {
            AccountContact ac = getAccountContact(owner_id, c.phone_num);
            if (ac != null)
                infos.add(ac.getAccountId());
        }

        return infos;
    }

    /**
     * Returns an empty string for an empty account id, an owner with no index, or an id without a
     * number. A null key makes `ConcurrentHashMap` throw, which is caught and also yields an empty
     * string.
     */
    public static String getAccountPhoneNumber(String owner_id, String account_id) {
        try {
            if (TextUtils.isEmpty(account_id) || !accountPhoneNumbers.containsKey(owner_id))
                return "";
            ConcurrentHashMap<String, String> accIds = accountPhoneNumbers.get(owner_id);
            if (accIds.isEmpty() || !accIds.containsKey(account_id))
                return "";

            return accIds.get(account_id);

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Treats `info` as a phone number. A cached registered contact turns it into an "account"
     * target carrying the account id; otherwise it stays a "phone" target with the raw number.
     */
    public static InvitaionTarget getInvitationTarget(String info){
        String owner_id = App.getAccountId();
        AccountContact contact = getAccountContact(owner_id,info);
        String target_type = "phone";
        String target_number = info;
        if(contact != null){
            target_type = "account";
            target_number = contact.getAccountId();
        }
        InvitaionTarget target = new InvitaionTarget(target_type,target_number);
        return target;
    }

    /**
     * Prefers the cached contact's name, then the `AccountDB` name, and gives an empty string when
     * both miss.
     */
    public static String getName(String account_id) {
        String owner_id = App.getAccountId();
        String phone_num = getAccountPhoneNumber(owner_id,account_id);
        AccountContact accountContact = getAccountContact(owner_id, phone_num);
        String name = "";
        if (accountContact != null)
            name = accountContact.getName();
        else {
            Account account = AccountDB.getInstance().get(account_id);
            if(account != null) name = account.getName();
        }
        return name;
    }

    /**
     * Cache-only version with no database fallback; an uncached id gives an empty string.
     */
    public static String getName(String owner_id, String account_id) {
        String phone_num = getAccountPhoneNumber(owner_id, account_id);
        AccountContact acc = getAccountContact(owner_id, phone_num);
        return acc != null ? acc.getName() : "";
    }

    /**
     * Returns the owner's live id-to-phone map, or null if the owner has none.
     */
    public static Map<String, String> getPhonesMap(String owner_id) {
        if (accountPhoneNumbers.containsKey(owner_id))
            return accountPhoneNumbers.get(owner_id);
        return null;
    }

    /**
     * A cached contact with an empty thumbnail URL still falls through to the `AccountDB` account,
     * so a cache hit does not hide a stored photo.
     */
    public static String getPhotoThumbUrl(String account_id) {
        String owner_id = App.getAccountId();
        String phone_num = getAccountPhoneNumber(owner_id,account_id);
        if(!TextUtils.isEmpty(phone_num)){
            String thumb_url = getPhotoThumbUrl(owner_id, phone_num);
            if(!TextUtils.isEmpty(thumb_url)){
                return thumb_url;
            }
        }
        Account account = AccountDB.getInstance().get(account_id);
        return account != null ? account.getThumbUrl() : "";
    }

    /**
     * Returns an empty string at each missing step: phone, cached contact, account, photo or
     * thumbnail URL.
     */
    public static String getPhotoThumbUrl(String owner_id, String phone_num) {
        if(TextUtils.isEmpty(phone_num)) return "";

        ConcurrentHashMap<String, AccountContact> contacts = getAccountContacts(owner_id);
        if ((contacts == null) || (!contacts.containsKey(phone_num)))
            return "";

        AccountContact contact = contacts.get(phone_num);

        if(contact.account == null) return "";
        Account account = contact.account;

        if(account.photo == null || TextUtils.isEmpty(account.photo.thumb_url))
            return "";
        return account.photo.thumb_url;
    }

    /**
     * Same cache-then-`AccountDB` fallback as `getPhotoThumbUrl`, using the full-size URL.
     */
    public static String getPhotoUrl(String account_id) {
        String owner_id = App.getAccountId();
        String phone_num = getAccountPhoneNumber(owner_id,account_id);
        if(!TextUtils.isEmpty(phone_num)){
            String url = getPhotoUrl(owner_id,phone_num);
            if(!TextUtils.isEmpty(url)) return url;
        }
        Account account = AccountDB.getInstance().get(account_id);
        return account != null? account.getUrl() : "";
    }

    /**
     * Returns an empty string at each missing step, as the thumbnail variant does, but reads
     * `photo.url`.
     */
    public static String getPhotoUrl(String owner_id, String phone_num) {
        if(TextUtils.isEmpty(phone_num)) return "";
        ConcurrentHashMap<String, AccountContact> contacts = getAccountContacts(owner_id);
        if ((contacts == null) || (!contacts.containsKey(phone_num)))
            return "";

        AccountContact contact = contacts.get(phone_num);

        if(contact.account == null) return "";
        Account account = contact.account;

        if(account.photo == null || TextUtils.isEmpty(account.photo.url))
            return "";
        return account.photo.url;
    }

    /**
     * The dangling `else` binds to the inner `if`, so an empty id always returns here, after
     * running the callback if there is one.
     */
    public static void init(String account_id, Callbacks.Callback0 callback) {
        if (TextUtils.isEmpty(account_id))
            if (callback != null) {
                callback.onDone();
                return;
            } else
                return;

        // Loads the owner's stored contacts and merges them into the cache without clearing it
        // first; the callback runs synchronously afterwards.
        List<AccountContact> contacts = AccountContactDB.getInstance().gets(account_id);

        addAccountContacts(account_id,contacts);

        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * True only when the owner id is non-empty, the owner's contact map has an entry under the
     * given key, and that entry's account has a non-empty id.
     */
    public static boolean isExsit(String owner_id, String account_id) {
        if(TextUtils.isEmpty(owner_id)) return false;
        ConcurrentHashMap<String, AccountContact> contacts = null;
        if(contactsByOwner.containsKey(owner_id)){
            contacts = contactsByOwner.get(owner_id);
        }
        if(contacts == null || !contacts.containsKey(account_id)) return false;
        AccountContact contact = contacts.get(account_id);
        return contact != null && contact.account != null && !TextUtils.isEmpty(contact.account._id);
    }

    /**
     * True only when the id is not the signed-in user's and is found in neither the cache nor
     * `AccountDB`. Any exception, such as a null id, gives false.
     */
    public static boolean isUnknowId(String owner_id, String id) {
        try {
            if (id.equals(App.getAccountId()))
                return false;
            String phone_num = getAccountPhoneNumber(owner_id,id);
            AccountContact contact = getAccountContact(owner_id,phone_num);


            if(contact != null){
                return false;
            }

            Account al = AccountDB.getInstance().get(id);
            if(al != null){
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Drops cached contacts whose phone number no longer appears in any phone-book map. An owner
     * without a cache gets a throwaway empty map, so nothing happens.
     */
    public static void reload(String owner_id) {
        List<ConcurrentHashMap<String, Contact>> maps = PhoneBook.getMapValues();
        ConcurrentHashMap<String, AccountContact> contacts = getAccountContacts(owner_id);

        synchronized (contacts) {
            if(!contacts.isEmpty()){
                // Removing while iterating is allowed because `ConcurrentHashMap` key-set
                // iterators are weakly consistent; each removal also deletes the contact's
                // database row.
                for (String phone : contacts.keySet()) {
                    if (!containsPhoneInAnyMap(maps, phone)) {
                        removeAccountContact(owner_id, phone);
                    }
                }
            }
        }
    }

    /**
     * Returns the removed contact, or null if the owner or number is not cached.
     */
    public static AccountContact removeAccountContact(String owner_id,String phone) {
        ConcurrentHashMap<String, AccountContact> contacts = null;
        if(contactsByOwner.containsKey(owner_id)){
            contacts = contactsByOwner.get(owner_id);
        }

        if(contacts == null){
            return null;
        }

        if (!contacts.containsKey(phone))
            return null;

        AccountContact contact = contacts.get(phone);
        contacts.remove(phone);

        // A contact with an account also loses its id-to-phone entry and its stored row; a
        // database failure is printed, and the in-memory removal still stands.
        if(contact.account != null){
            removeAccountPhoneNumber(owner_id,contact.account._id);
            try {
                DBManager.getInstance().deleteAccountContact(owner_id,contact.account._id,true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return contact;
    }

    /**
     * The owner comes from `MyAccount` here, not from `App`. An id without a cached number yields
     * an empty phone, which matches no entry and returns null.
     */
    public static AccountContact removeAccountContactById(String account_id) {
        String owner_id = MyAccount.getInstance().getId();
        String phone = getAccountPhoneNumber(owner_id,account_id);
        return removeAccountContact(owner_id,phone);
    }

    /**
     * Clears every owner's contacts and id index but leaves the `Accounts` cache untouched.
     */
    public static void removeAccountContactsAll() {
        contactsByOwner.clear();
        accountPhoneNumbers.clear();
    }

    public static void removeAccountPhoneNumber(String owner_id, String uuid) {
        if (!accountPhoneNumbers.containsKey(owner_id))
            return;
        ConcurrentHashMap<String, String> accIds = accountPhoneNumbers.get(owner_id);
        if (accIds == null || !accIds.containsKey(uuid))
            return;
        accIds.remove(uuid);
    }

    public static void uninit() {
        contactsByOwner.clear();
        accountPhoneNumbers.clear();
    }

    /**
     * Replaces the first cached contact with the same account id, keeping its old phone key even
     * if the new contact's `mobi_phone` differs. Nothing is added when there is no match, and
     * `accountPhoneNumbers` is not changed.
     */
    public static void updateAccountContact(String owner_id, AccountContact contact) {
        ConcurrentHashMap<String, AccountContact> contacts = contactsByOwner.get(owner_id);
        if(contacts == null || contacts.isEmpty()) return;
        for (String key:contacts.keySet()) {
            AccountContact old_contact = contacts.get(key);
            if(old_contact == null || !old_contact.equalsId(contact.getAccountId())) continue;
            contacts.put(key, contact);
            return;
        }
    }
}
