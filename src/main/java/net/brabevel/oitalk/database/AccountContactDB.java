/*
 * Keeps the signed-in user's contact accounts in the account_contact table and the last sync time
 * in account_contact_sync_dt, with an in-memory map keyed by account id in front of them.
 * Single-id readers (get, getName, getThumbUrl) look in the map first; on a miss they query the
 * row, build an AccountContact through readContact and cache it. Several bulk readers cache every
 * row they read. Writers build ContentValues through toContentValues or putAccountValues and patch
 * the cached entry afterwards. insert(List, ...) runs a sync pass: it drops contacts whose numbers
 * left the phone book, decides each new flag, upserts each row, then records the sync time.
 */
package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.contact.PhoneBook;

/**
 * Single instance reached through getInstance. select, insert, update, delete, getString, getInt,
 * closeCursor, isEmpty, getBoolToInt and parseIds are inherited from BaseDB.
 */
public class AccountContactDB extends BaseDB {

    /**
     * Scans the cache for a contact with the same mobi_phone but a different account id and
     * returns the first hit, or null. HashMap iteration order is not fixed, so when several
     * entries match, which one comes back is not fixed either. The map lock is held because
     * iterating a synchronizedMap is not atomic by itself. The isEmpty test outside the lock is
     * only a quick exit. Example: the cache holds A with phone p; inserting B with phone p returns
     * A, and insert(AccountContact) then deletes A.
     */
    private AccountContact findByPhone(String accountId, String phone) {
        if (contactCache.isEmpty()) return null;
        synchronized (contactCache) {
            for (String key : contactCache.keySet()) {
                AccountContact accountContact = getCachedContact(key);
                if (accountContact == null) continue;
                if (accountContact.mobi_phone.equals(phone) && !accountContact.getAccountId().equals(accountId)) {
                    // 동일 전화번호인데 account id가 다르면
                    return accountContact;
                }
            }
        }
        return null;
    }

    /**
     * Builds a fresh AccountContact from the row the cursor is on, so the caller must have moved
     * the cursor to a valid row. The column names must match the ones written by toContentValues
     * and putAccountValues. A new column needs adding in both places or it will not round-trip.
     */
    private AccountContact readContact(Cursor cursor) {
        AccountContact accountContact = new AccountContact();

        accountContact.owner_id = getString(cursor, "owner_id");
        // Creates the Account, photo and bg objects only when the new AccountContact does not
        // already carry them, so the field writes below always have a target.
        if (accountContact.account == null) {
            accountContact.account = new Account();
        }

        accountContact.account._id = getString(cursor, "account_id");
        accountContact.account.name = getString(cursor, "account_name");

        // photo
        if (accountContact.account.photo == null) {
            accountContact.account.photo = new Photo();
        }

        accountContact.account.photo.url = getString(cursor, "account_photo_url");
        accountContact.account.photo.width = getInt(cursor, "account_photo_width");
        accountContact.account.photo.height = getInt(cursor, "account_photo_height");
        accountContact.account.photo.thumb_url = getString(cursor, "account_photo_thumb_url");
        accountContact.account.photo.thumb_width = getInt(cursor, "account_photo_thumb_width");
        accountContact.account.photo.thumb_height = getInt(cursor, "account_photo_thumb_height");
        accountContact.account.photo.large_url = getString(cursor, "account_photo_large_url");
        accountContact.account.photo.large_size = getLong(cursor, "account_photo_large_size");

        // bg
        if (accountContact.account.bg == null) {
            accountContact.account.bg = new Photo();
        }
        accountContact.account.bg.url = getString(cursor, "account_bg_url");
        accountContact.account.bg.width = getInt(cursor, "account_bg_width");
        accountContact.account.bg.height = getInt(cursor, "account_bg_height");
        accountContact.account.bg.thumb_url = getString(cursor, "account_bg_thumb_url");
        accountContact.account.bg.thumb_width = getInt(cursor, "account_bg_thumb_width");
        accountContact.account.bg.thumb_height = getInt(cursor, "account_bg_thumb_height");
        accountContact.account.bg.large_url = getString(cursor, "account_bg_large_url");
        accountContact.account.bg.large_size = getLong(cursor, "account_bg_large_size");

        accountContact.account.introduce = getString(cursor, "account_introduce");

        accountContact.name = getString(cursor, "name");
        accountContact.block_type = getString(cursor, "block_type");

        accountContact.mobi_phone = getString(cursor, "mobi_phone");
        accountContact.mobi_e164 = getString(cursor, "mobi_e164");
        accountContact.update_dt = getString(cursor, "update_dt");

        // new_flag is stored as an integer through getBoolToInt and read back here as a boolean.
        accountContact.setNewFlag(getBoolean(cursor, "new_flag"));

        accountContact.reg_dt = getString(cursor, "reg_dt");

        return accountContact;
    }

    /**
     * Plain map lookup by account id. Returns null on a miss and never touches the database.
     */
    private AccountContact getCachedContact(String accountId) {
        return contactCache.get(accountId);
    }

    /**
     * String.valueOf turns a null argument into the text "null", so the result is the quoted
     * literal 'null' rather than SQL NULL. sqlEscapeString wraps the value in single quotes and
     * doubles any embedded quote: O'Neil becomes 'O''Neil'.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Joins the quoted values with commas for an IN list: [a, b] gives 'a','b'. An empty list
     * gives an empty string; gets(ownerId, ids) returns before it reaches that case.
     */
    private static String quoteAll(List<String> values) {
        final StringBuilder builder = new StringBuilder();
        for (String value : values) {
            if (builder.length() > 0) builder.append(',');
            builder.append(quote(value));
        }
        return builder.toString();
    }

    /**
     * Builds the full row for both the insert and the update paths of insert(AccountContact). The
     * contact name is trimmed before storing. Account columns are added only when the contact has
     * an account.
     */
    private ContentValues toContentValues(AccountContact accountContact) {
        ContentValues values = new ContentValues();
        // 계정정보...
        values.put("owner_id", getString(accountContact.owner_id));
        putAccountValues(values, accountContact.account);
        values.put("name", getString(accountContact.name).trim());
        values.put("block_type", getString(accountContact.block_type));
        values.put("mobi_phone", getString(accountContact.mobi_phone));
        values.put("mobi_e164", getString(accountContact.mobi_e164));
        values.put("update_dt", getString(accountContact.update_dt));
        values.put("reg_dt", getString(accountContact.reg_dt));
        values.put("new_flag", getBoolToInt(accountContact.isNewFlag()));

        return values;
    }

    /**
     * Keyed by account._id only, not by owner, so rows of different owners with the same account
     * id share one slot. Single get, put and remove calls are atomic. Any iteration must hold the
     * map's lock, as findByPhone, clearCached and getCaches do.
     */
    private final Map<String, AccountContact> contactCache = Collections.synchronizedMap(new HashMap<String, AccountContact>());
    /**
     * Cache-only name lookup. Returns "" on a miss, unlike getName, which falls back to the
     * database.
     */
    private String getCachedName(String accountId) {
        final AccountContact accountContact = getCachedContact(accountId);
        return accountContact != null ? accountContact.getName() : "";
    }
    /**
     * Cache-only thumbnail lookup. Returns "" on a miss, unlike getThumbUrl, which queries the
     * table.
     */
    private String getCachedThumbUrl(String accountId) {
        final AccountContact accountContact = getCachedContact(accountId);
        return accountContact != null ? accountContact.getThumbUrl() : "";
    }
    /**
     * Skips contacts with no account or an empty id, so the map never gets a null or empty key. A
     * contact with an id already present replaces the earlier entry.
     */
    private void cacheContact(AccountContact contact) {
        if (contact.account == null || Utils.isEmpty(contact.account._id)) return;
        this.contactCache.put(contact.account._id, contact);
    }

    /**
     * Holder-class idiom: the JVM initialises InstanceHolder on the first call and does so only
     * once, even when several threads call at the same time.
     */
    public static AccountContactDB getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final AccountContactDB instance = new AccountContactDB();

        private InstanceHolder() {

        }
    }

    /**
     * Adds nothing for a null account. A null photo or bg writes empty strings and zeros instead
     * of omitting the columns, so an update through this method clears the stored image data. The
     * account name is trimmed, as in toContentValues.
     */
    private void putAccountValues(ContentValues values, Account account) {
        // 계정정보...
        if (account == null) return;
        values.put("account_id", getString(account._id));
        values.put("account_name", getString(account.name).trim());
        if (account.photo != null) {
            values.put("account_photo_url", getString(account.photo.url));
            values.put("account_photo_thumb_url", getString(account.photo.thumb_url));
            values.put("account_photo_width", account.photo.getWidth());
            values.put("account_photo_height", account.photo.getHeight());
            values.put("account_photo_thumb_width", account.photo.getThumbWidth());
            values.put("account_photo_thumb_height", account.photo.getThumbHeight());
            values.put("account_photo_large_url", getString(account.photo.large_url));
            values.put("account_photo_large_size", account.photo.getLargeSize());
        } else {
            values.put("account_photo_url", "");
            values.put("account_photo_thumb_url", "");
            values.put("account_photo_width", 0);
            values.put("account_photo_height", 0);
            values.put("account_photo_thumb_width", 0);
            values.put("account_photo_thumb_height", 0);
            values.put("account_photo_large_url", "");
            values.put("account_photo_large_size", 0);
        }

        if (account.bg != null) {
            values.put("account_bg_url", getString(account.bg.url));
            values.put("account_bg_thumb_url", getString(account.bg.thumb_url));
            values.put("account_bg_width", account.bg.getWidth());
            values.put("account_bg_height", account.bg.getHeight());
            values.put("account_bg_thumb_width", account.bg.getThumbWidth());
            values.put("account_bg_thumb_height", account.bg.getThumbHeight());
            values.put("account_bg_large_url", getString(account.bg.large_url));
            values.put("account_bg_large_size", account.bg.getLargeSize());
        } else {
            values.put("account_bg_url", "");
            values.put("account_bg_thumb_url", "");
            values.put("account_bg_width", 0);
            values.put("account_bg_height", 0);
            values.put("account_bg_thumb_width", 0);
            values.put("account_bg_thumb_height", 0);
            values.put("account_bg_large_url", "");
            values.put("account_bg_large_size", 0);
        }
        values.put("account_introduce", getString(account.introduce));
    }

    /**
     * Removes only the in-memory entry; the table row stays.
     */
    private void removeCached(String accountId) {
        this.contactCache.remove(accountId);
    }

    /**
     * Holding the lock makes clear wait until any iteration that holds the map lock has finished.
     */
    public void clearCached() {
        synchronized (contactCache) {
            this.contactCache.clear();
        }
    }

    /**
     * Deletes every account_contact row for every owner, the sync date and the whole cache.
     * Afterwards getSyncDate returns "", so the next insert(List, ...) runs with alreadySync
     * false.
     */
    public void delete() {
        delete("account_contact", null, null);
        deleteSyncDate();
        clearCached();
    }

    /**
     * Drops the cache entry before the database row, and does so even when no row matches. The
     * owner is always the current MyAccount id.
     */
    @Override
    public boolean delete(@NonNull String accountId) {
        removeCached(accountId);
        return delete(MyAccount.getInstance().getId(), accountId);
    }

    /**
     * Uses bound arguments, so neither id needs quoting. Returns whatever the inherited delete
     * reports for the matching (owner, account) row.
     */
    public boolean delete(String ownerId, String accountId) {
        return delete("account_contact", "owner_id =? and account_id =? ", new String[]{ownerId, accountId});
    }

    public boolean deleteSyncDate() {
        return delete("account_contact_sync_dt", null, null);
    }

    /**
     * Returns only the Account part of each AccountContact row of the current owner whose id is in
     * the list, and caches every full contact it reads. Ids with no row are simply absent. The
     * order follows the cursor, not the input list.
     */
    public List<Account> finds(List<String> account_ids) {
        final String sql = " select * from account_contact where owner_id = " + quote(MyAccount.getInstance().getId()) +
                " and account_id in (" + quoteAll(account_ids) + ");";
        Debug.beginTimeTracking("**AccountContactDB finds");
        final Cursor cursor = select(sql);
        try {
            final List<Account> accounts = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    final AccountContact accountContact = this.readContact(cursor);

                    accounts.add(accountContact.account);

                    cacheContact(accountContact);


                } while (cursor.moveToNext());
            }
            Debug.endTimeTracking("**AccountContactDB finds");
            return accounts;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * The cache hit returns without checking the owner, because cache keys hold the account id
     * only. On a miss the method returns null when the current owner has no such row; otherwise it
     * caches and returns the row.
     */
    public AccountContact get(String accountId) {

        final AccountContact cachedContact = getCachedContact(accountId);
        if (cachedContact != null) {
            return cachedContact;
        }

        AccountContact result = null;
        final String strSQL = "select * from account_contact where owner_id = " + quote(MyAccount.getInstance().getId()) +
                " and account_id = " + quote(accountId);
        final Cursor cursor = select(strSQL);
        try {
            if (cursor == null || cursor.getCount() <= 0) return result;
            if (cursor.moveToFirst()) {
                result = this.readContact(cursor);
                this.cacheContact(result);
            }
            return result;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Copies the values of a snapshot, so later cache changes do not affect the returned list.
     */
    public List<AccountContact> getCached() {
        final List<AccountContact> accountContacts = new ArrayList<>();
        final Map<String, AccountContact> caches = getCaches();
        for (String key : caches.keySet()) {
            accountContacts.add(caches.get(key));
        }
        return accountContacts;
    }

    /**
     * Copies the map while holding its lock, so callers can iterate the copy without locking.
     * ConcurrentHashMap rejects null keys and values; cacheContact never stores a null key.
     */
    public Map<String, AccountContact> getCaches() {
        synchronized (contactCache) {
            return new ConcurrentHashMap<>(this.contactCache);
        }
    }

    /**
     * Counts the current owner's rows other than exceptAccountId. Returns 0 when the cursor is
     * null or empty.
     */
    public int getCount(String exceptAccountId) {
        final String strSQL = "select count(*) from account_contact where owner_id = " + quote(MyAccount.getInstance().getId()) +
                " and account_id != " + quote(exceptAccountId);
        final Cursor cursor = select(strSQL);
        try {
            int count = 0;
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            return count;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Same cache-then-database path as get, but returns the name. Returns "" when neither the
     * cache nor the current owner's rows have the id. A row found in the table is cached.
     */
    public String getName(String accountId) {
        final AccountContact accountContact = getCachedContact(accountId);
        if (accountContact != null) {
            return accountContact.getName();
        }

        final String strSQL = " select * from account_contact where owner_id = " + quote(MyAccount.getInstance().getId()) +
                " and account_id = " + quote(accountId);
        final Cursor cursor = select(strSQL);
        try {
            if (cursor == null || cursor.getCount() <= 0) return "";
            if (cursor.moveToFirst()) {
                AccountContact storedContact = this.readContact(cursor);
                cacheContact(storedContact);
                return storedContact.getName();
            }
            return "";
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Maps phone number to account id. Cache entries go in first, then the current owner's rows
     * overwrite any key they share. The cache is not filtered by owner. Because the key is the
     * phone, two accounts with the same number keep only the last one written: cache {A: p} plus a
     * table row B with phone p gives {p: B}. Rows read here are not cached.
     */
    public Map<String, String> getPhoneNumberAndAccountIds(String exceptAccountId) {
        final Map<String, String> phoneNumberAndAccountIds = new HashMap<>();
        final Map<String, AccountContact> caches = getCaches();
        if (caches != null) {
            for(String key : caches.keySet()) {
                AccountContact accountContact = caches.get(key);
                if(accountContact == null || accountContact.account._id.equals(exceptAccountId)) continue;
                phoneNumberAndAccountIds.put(accountContact.mobi_phone, accountContact.account._id);
            }
        }
        final Cursor cursor = select(" select * from account_contact where owner_id = " + quote(MyAccount.getInstance().getId()) +
                " and account_id != " + quote(exceptAccountId));
        try {
            Debug.beginTimeTracking("**AccountContactDB gets");
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    final AccountContact accountContact = this.readContact(cursor);

                    phoneNumberAndAccountIds.put(accountContact.mobi_phone, accountContact.account._id);

                } while (cursor.moveToNext());
            }
            Debug.endTimeTracking("**AccountContactDB gets");
            return phoneNumberAndAccountIds;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * A null blockType means no block filter. An empty blockType keeps only rows whose block_type
     * is ''. Any other value must match exactly. Rows are excluded only where account_id equals
     * the current user's id; owner_id is not filtered. Both the local and E.164 forms are added,
     * and the set drops repeats.
     */
    public HashSet<String> getPhoneNumbers(@Nullable String blockType) {
        String strSQL = " select mobi_phone, mobi_e164 from account_contact where account_id != " + quote(MyAccount.getInstance().getId()) + " ";

        if (blockType != null) {
            if (isEmpty(blockType)) {
                strSQL += " and block_type = ''";
            } else {
                strSQL += " and block_type = " + quote(blockType) + " ";
            }
        }
        Debug.beginTimeTracking("***AccountContactDB gets");
        final Cursor cursor = select(strSQL);
        try {
            final HashSet<String> phoneNumbers = new HashSet<String>();
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    final String phone = this.getString(cursor, "mobi_phone");
                    final String e164 = this.getString(cursor, "mobi_e164");
                    if (!isEmpty(phone)) {
                        phoneNumbers.add(phone);
                    }
                    if (!isEmpty(e164)) {
                        phoneNumbers.add(e164);
                    }

                } while (cursor.moveToNext());
            }

            Debug.endTimeTracking("***AccountContactDB gets");
            return phoneNumbers;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Uses the same blockType rule as getPhoneNumbers. Each row gets one Photo with only thumb_url
     * set, stored under both number forms, so the two keys share one object. A later row with the
     * same number replaces the earlier photo.
     */
    public HashMap<String, Photo> getPhotos(@Nullable String blockType) {
        String strSQL = " select account_photo_thumb_url, mobi_phone, mobi_e164 from account_contact where account_id != " + quote(MyAccount.getInstance().getId()) + " ";

        if (blockType != null) {
            if (isEmpty(blockType)) {
                strSQL += " and block_type = ''";
            } else {
                strSQL += " and block_type = " + quote(blockType) + " ";
            }
        }
        Debug.beginTimeTracking("***AccountContactDB gets");
        final Cursor cursor = select(strSQL);
        try {
            final HashMap<String, Photo> thumbUrls = new HashMap<>();
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    final String thumbUrl = this.getString(cursor, "account_photo_thumb_url");
                    final String phone = this.getString(cursor, "mobi_phone");
                    final String e164 = this.getString(cursor, "mobi_e164");

                    Photo photo = new Photo();
                    photo.thumb_url = thumbUrl;
                    if (!isEmpty(phone)) {
                        thumbUrls.put(phone, photo);
                    }
                    if (!isEmpty(e164)) {
                        thumbUrls.put(e164, photo);
                    }

                } while (cursor.moveToNext());
            }

            Debug.endTimeTracking("***AccountContactDB gets");
            return thumbUrls;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Reads the first row's sync_dt and returns "" when the table is empty. insertSyncDate keeps
     * at most one row, because it deletes before inserting.
     */
    public String getSyncDate() {

        final String strSQL = " select * from account_contact_sync_dt";
        final Cursor cursor = select(strSQL);
        try {
            if (cursor == null || cursor.getCount() <= 0) return "";
            if (cursor.moveToFirst()) return this.getString(cursor, "sync_dt");
            return "";
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Same cache-then-database path as getName, but returns the thumbnail URL from the contact.
     * Returns "" when the current owner has no such row. A row found in the table is cached.
     */
    public String getThumbUrl(String accountId) {
        final AccountContact accountContact = getCachedContact(accountId);
        if (accountContact != null) {
            return accountContact.getThumbUrl();
        }

        final String strSQL = " select * from account_contact where owner_id = " + quote(MyAccount.getInstance().getId()) +
                " and account_id = " + quote(accountId);
        final Cursor cursor = select(strSQL);
        try {
            if (cursor == null || cursor.getCount() <= 0) return "";
            if (cursor.moveToFirst()) {
                AccountContact storedContact = this.readContact(cursor);
                cacheContact(storedContact);
                return storedContact.getThumbUrl();
            }
            return "";
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Returns the given owner's contacts whose block_type is '' (unblocked), leaving out the
     * owner's own account row. It caches each contact it reads.
     */
    public List<AccountContact> gets(String ownerId) {
        String strSQL = " select * from account_contact where owner_id = " + quote(ownerId) + " and account_id != " + quote(ownerId) + " and block_type = ''";
        Debug.beginTimeTracking("**AccountContactDB gets");
        final Cursor cursor = select(strSQL);
        try {
            final List<AccountContact> accountContacts = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    final AccountContact accountContact = this.readContact(cursor);
                    accountContacts.add(accountContact);

                    cacheContact(accountContact);

                } while (cursor.moveToNext());

            }
            Debug.endTimeTracking("**AccountContactDB gets");
            return accountContacts;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Same filter as gets(ownerId), but for the current owner. It is keyed by mobi_phone, so a
     * later row with the same number replaces an earlier one. Unlike the list version, it does not
     * fill the cache.
     */
    public Map<String, AccountContact> gets() {
        final String ownerId = MyAccount.getInstance().getId();
        String strSQL = " select * from account_contact where owner_id = " + quote(ownerId) + " and account_id != " + quote(ownerId) + " and block_type = ''";
        Debug.beginTimeTracking("***AccountContactDB gets");
        final Cursor cursor = select(strSQL);
        try {
            final Map<String, AccountContact> accountContacts = new HashMap<>();
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    final AccountContact accountContact = this.readContact(cursor);
                    accountContacts.put(accountContact.mobi_phone, accountContact);

                } while (cursor.moveToNext());

            }
            Debug.endTimeTracking("***AccountContactDB gets");
            return accountContacts;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Keyed by account id, so each requested id that has a row appears once. It caches each
     * contact read. A null or empty list returns an empty map without querying.
     */
    public Map<String, AccountContact> gets(String ownerId, List<String> account_ids) {
        final Map<String, AccountContact> accountContacts = new HashMap<>();
        if (account_ids == null || account_ids.isEmpty()) return accountContacts;

        final String strSql = " select * from account_contact where owner_id = " + quote(ownerId) +
                " and account_id in (" + quoteAll(account_ids) + ");";
        Debug.beginTimeTracking("**AccountContactDB finds");

        final Cursor cursor = select(strSql);
        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    final AccountContact accountContact = this.readContact(cursor);
                    accountContacts.put(accountContact.getAccountId(), accountContact);

                    cacheContact(accountContact);

                } while (cursor.moveToNext());
            }
            Debug.endTimeTracking("**AccountContactDB finds");
            return accountContacts;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Splits a long id list into batches of limit ids, so each IN clause stays bounded. Each pass
     * asks parseIds for the slice that begins at start. Example: 250 ids with limit 100 give start
     * 0, 100 and 200, which means three queries, and the results are merged. limit must be
     * positive; with zero, start never advances.
     */
    public Map<String, AccountContact> gets(String ownerId, List<String> account_ids, int limit) {
        final Map<String, AccountContact> accountContacts = new HashMap<>();
        if (account_ids == null || account_ids.isEmpty()) return accountContacts;
        final int total = account_ids.size();
        int start = 0;
        while (start < total) {
            accountContacts.putAll(this.gets(ownerId, parseIds(account_ids, start, limit)));
            start += limit;
        }
        return accountContacts;
    }

    /**
     * beforeSyncDate is read before any write, so alreadySync reflects the previous sync and not
     * the one being stored. phoneNumberAndAccountIds must be non-null whenever a sync date already
     * exists. The sync date is written even when accountContacts is null.
     */
    public void insert(List<AccountContact> accountContacts, Map<String, String> phoneNumberAndAccountIds, String syncDt, boolean new_flag) {
        final String beforeSyncDate = getSyncDate();

        if (accountContacts != null) {

            final boolean alreadySync = !Utils.isEmpty(beforeSyncDate);
            for (AccountContact contact : accountContacts) {

                // Applies only when new_flag is false. A number missing from the phone book is
                // removed from the phone book, the table, this cache and AccountContacts. The
                // contact is then skipped, so it is not inserted again.
                if (!new_flag && !PhoneBook.getInstance().contains(contact.getPhoneNumber())) {
                    // 전화번호부에 없는 번호면 삭제
                    PhoneBook.getInstance().remove(contact.getPhoneNumber());
                    delete(contact.owner_id, contact.getAccountId());
                    removeCache(contact.getAccountId());

                    AccountContacts.removeAccountContactById(contact.getAccountId());

                    continue;
                }
                // On any sync after the first, a contact whose mobi_phone is a key of
                // phoneNumberAndAccountIds, or whose cached entry is already new, is marked new.
                // Otherwise it keeps the flag it arrived with. This must run before
                // insert(contact), because insert writes new_flag from the object.
                if(alreadySync) {
                    final AccountContact cachedContact = getCachedContact(contact.getAccountId());
                    if(phoneNumberAndAccountIds.containsKey(contact.mobi_phone) || (cachedContact != null && cachedContact.isNewFlag())) {
                        contact.setNewFlag(true);
                    }
                }
                insert(contact);
            }
        }

        insertSyncDate(syncDt);
    }

    /**
     * Updates or inserts by (owner_id, account id) and refuses a contact with no account id.
     * Before a fresh insert, a cached contact with the same number under another account is
     * deleted. That delete uses the current user as owner. The cache is updated only when the
     * database reports a changed or inserted row.
     */
    public boolean insert(AccountContact accountContact) {
        boolean success = false;

        if (accountContact.account == null || Utils.isEmpty(accountContact.account._id)) {
            return false;
        }

        final ContentValues values = toContentValues(accountContact);
        if (!isExist(accountContact.owner_id, accountContact.account._id)) {
            final AccountContact modifyContact = findByPhone(accountContact.getAccountId(), accountContact.mobi_phone);
            if (modifyContact != null) {
                delete(modifyContact.getAccountId());
            }
            success = insert("account_contact", values) > 0;
        } else {
            success = update(accountContact.owner_id, accountContact.account._id, values) > 0;
        }
        if (success) this.cacheContact(accountContact);
        return success;
    }

    /**
     * Deletes first so the table keeps a single sync row. Returns the inherited insert result
     * unchanged.
     */
    public long insertSyncDate(String syncDt) {
        deleteSyncDate();

        ContentValues values = new ContentValues();
        values.put("sync_dt ", syncDt);

        final long success = insert("account_contact_sync_dt", values);

        return success;
    }

    /**
     * Checks for a row under the current owner; isExist(ownerId, accountId) takes the owner
     * explicitly.
     */
    public boolean isExist(String accountId) {
        final String strSQL = "select count(*) from account_contact where owner_id = " + quote(MyAccount.getInstance().getId()) +
                " and account_id = " + quote(accountId);
        final Cursor cursor = select(strSQL);
        try {
            int count = 0;
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            return count > 0;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Counts rows for the pair and reports true when at least one exists. A null cursor counts as
     * zero.
     */
    public boolean isExist(String ownerId, String accountId) {
        final String strSQL = "select count(*) from account_contact where owner_id = " + quote(ownerId) + " and account_id = " + quote(accountId);
        final Cursor cursor = select(strSQL);
        try {
            int count = 0;
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            return count > 0;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Removes only the cache entry; the database row is untouched.
     */
    public void removeCache(String accountId) {
        this.contactCache.remove(accountId);
    }

    /**
     * Writes only the columns present in values for the matching row and returns the number of
     * rows changed.
     */
    public int update(String ownerId, String accountId, ContentValues values) {
        return update("account_contact", values, "owner_id =? and account_id =? ", new String[]{ownerId, accountId});
    }

    /**
     * A null photo clears every photo column. The cache is patched only when a row changed. It
     * gets the untrimmed name and the same photo reference, which may be null.
     */
    public int update(String ownerId, String accountId, String name, Photo photo) {
        final ContentValues values = new ContentValues();
        values.put("account_name", getString(name).trim());
        if (photo != null) {
            values.put("account_photo_url", getString(photo.url));
            values.put("account_photo_thumb_url", getString(photo.thumb_url));
            values.put("account_photo_width", photo.getWidth());
            values.put("account_photo_height", photo.getHeight());
            values.put("account_photo_thumb_width", photo.getThumbWidth());
            values.put("account_photo_thumb_height", photo.getThumbHeight());
            values.put("account_photo_large_url", getString(photo.large_url));
            values.put("account_photo_large_size", photo.getLargeSize());
        } else {
            values.put("account_photo_url", "");
            values.put("account_photo_thumb_url", "");
            values.put("account_photo_width", 0);
            values.put("account_photo_height", 0);
            values.put("account_photo_thumb_width", 0);
            values.put("account_photo_thumb_height", 0);
            values.put("account_photo_large_url", "");
            values.put("account_photo_large_size", 0);
        }
        int ret = update("account_contact", values, "owner_id =? and account_id =? ", new String[]{ownerId, accountId});
        if (ret > 0) {
            AccountContact cachedContact = getCachedContact(accountId);
            if (cachedContact != null) {
                cachedContact.account.name = name;
                cachedContact.account.photo = photo;
            }
        }
        return ret;
    }

    /**
     * Same as the name-and-photo update, with the bg columns handled the same way: a null bg
     * clears them and also sets the cached bg to null.
     */
    public int update(String ownerId, String accountId, String name, Photo photo, Photo bg) {
        final ContentValues values = new ContentValues();
        values.put("account_name", getString(name).trim());
        if (photo != null) {
            values.put("account_photo_url", getString(photo.url));
            values.put("account_photo_thumb_url", getString(photo.thumb_url));
            values.put("account_photo_width", photo.getWidth());
            values.put("account_photo_height", photo.getHeight());
            values.put("account_photo_thumb_width", photo.getThumbWidth());
            values.put("account_photo_thumb_height", photo.getThumbHeight());
            values.put("account_photo_large_url", getString(photo.large_url));
            values.put("account_photo_large_size", photo.getLargeSize());
        } else {
            values.put("account_photo_url", "");
            values.put("account_photo_thumb_url", "");
            values.put("account_photo_width", 0);
            values.put("account_photo_height", 0);
            values.put("account_photo_thumb_width", 0);
            values.put("account_photo_thumb_height", 0);
            values.put("account_photo_large_url", "");
            values.put("account_photo_large_size", 0);
        }
        if (bg != null) {
            values.put("account_bg_url", getString(bg.url));
            values.put("account_bg_thumb_url", getString(bg.thumb_url));
            values.put("account_bg_width", bg.getWidth());
            values.put("account_bg_height", bg.getHeight());
            values.put("account_bg_thumb_width", bg.getThumbWidth());
            values.put("account_bg_thumb_height", bg.getThumbHeight());
            values.put("account_bg_large_url", getString(bg.large_url));
            values.put("account_bg_large_size", bg.getLargeSize());
        } else {
            values.put("account_bg_url", "");
            values.put("account_bg_thumb_url", "");
            values.put("account_bg_width", 0);
            values.put("account_bg_height", 0);
            values.put("account_bg_thumb_width", 0);
            values.put("account_bg_thumb_height", 0);
            values.put("account_bg_large_url", "");
            values.put("account_bg_large_size", 0);
        }
        int ret = update("account_contact", values, "owner_id =? and account_id =? ", new String[]{ownerId, accountId});
        if (ret > 0) {
            AccountContact cachedContact = getCachedContact(accountId);
            if (cachedContact != null) {
                cachedContact.account.name = name;
                cachedContact.account.photo = photo;
                cachedContact.account.bg = bg;
            }
        }
        return ret;
    }

    /**
     * Writes every account column through putAccountValues, so a null photo or bg clears the
     * stored values. On success the cached contact takes the caller's Account object itself, so
     * later changes to that object show in the cache.
     */
    public int update(String ownerId, Account account) {
        final ContentValues values = new ContentValues();
        putAccountValues(values, account);
        int ret = update("account_contact", values, "owner_id =? and account_id =? ", new String[]{ownerId, account._id});
        if (ret > 0) {
            AccountContact cachedContact = getCachedContact(account._id);
            if (cachedContact != null) {
                cachedContact.account = account;
            }
        }
        return ret;
    }

    /**
     * Changes the cached block_type before the database update, and keeps the change even when no
     * row is updated. The update methods above patch the cache only after a successful write.
     */
    public boolean updateBlockType(String ownerId, String accountId, String block_type) {
        final boolean success;

        final AccountContact cachedContact = getCachedContact(accountId);
        if (cachedContact != null) cachedContact.block_type = block_type;

        ContentValues values = new ContentValues();
        values.put("block_type", block_type);

        success = update(ownerId, accountId, values) > 0;
        return success;
    }
    /**
     * Same order as updateBlockType: the cached flag changes first, whatever the database result.
     * The value is stored as an integer through getBoolToInt.
     */
    public boolean updateNewFlag(String ownerId, String accountId, boolean newFlag) {
        final boolean success;

        final AccountContact cachedContact = getCachedContact(accountId);
        if (cachedContact != null) cachedContact.setNewFlag(newFlag);

        ContentValues values = new ContentValues();
        values.put("new_flag", getBoolToInt(newFlag));
        success = update(ownerId, accountId, values) > 0;

        return success;
    }

}
