/*
 * Keeps account profiles in the account table and a list of ids in unknown_account, with an
 * in-memory Cache of Account objects and a HashSet of unknown ids in front of them. Reads check
 * memory first and then query SQL. Building an Account from a row also fetches its cert from
 * CertDB and its oidriver from OidriverDB, so loading an account reads those stores too. add
 * inserts or updates the row, then makes CertDB and OidriverDB match the account (adding when
 * present, deleting when null), and caches the object. insertUnknownId removes the id's contact
 * entry, or failing that its account row, before recording it as unknown. One shared instance is
 * reached through getInstance.
 */
package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.cache.Cache;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Birthday;
import net.brabevel.oitalk.api.model.Capacity;
import net.brabevel.oitalk.api.model.Home;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.contact.AccountContacts;

public class AccountDB extends BaseDB {
    /**
     * Account objects keyed by account id. get, finds, getAccounts, add and set fill it, and
     * isExist treats a hit as proof that a row exists.
     */
    private Cache<String, Account> cache = new Cache<>(2);
    /**
     * In-memory copy of ids recorded as unknown, filled through putUnknown. isExistUnknownId
     * checks it before querying the table.
     */
    private HashSet<String> unknownIds = new HashSet<>();

    private static class InstanceHolder {
        private static final AccountDB INSTANCE = new AccountDB();
    }

    public static AccountDB getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // Doubles single quotes so a value can't break out of its SQL string literal
    private static String escapeQuote(String value) {
        return value != null ? value.replace("'", "''") : null;
    }

    /**
     * Rebuilds the nested Home, Birthday, Photo and Capacity objects from flattened columns; the
     * first Photo argument is "" because no column supplies it. Each call also makes one CertDB
     * lookup and one OidriverDB lookup for the account id.
     */
    private Account fromCursor(@NonNull Cursor c) {
        Account account = new Account();
        account._id = getString(c, "account_id");
        account.email = getString(c, "email");
        account.name = getString(c, "name");
        account.real_name = getString(c, "real_name");
        account.lower_name = getString(c, "lower_name");
        account.mobi_phone = getString(c, "mobi_phone");
        account.mobi_e164 = getString(c, "mobi_e164");
        account.home = new Home(
                getString(c, "home_post_code"),
                getString(c, "home_addr")
        );
        account.birthday = new Birthday(
                getBoolean(c, "birthday_luna"),
                getString(c, "birthday_year"),
                getString(c, "birthday_month"),
                getString(c, "birthday_day")
        );
        account.photo = new Photo(
                "",
                getString(c, "photo_url"),
                getString(c, "photo_thumb_url"),
                getString(c, "photo_large_url"),
                getInt(c, "photo_width"),
                getInt(c, "photo_height"),
                getInt(c, "photo_thumb_width"),
                getInt(c, "photo_thumb_height"),
                getLong(c, "photo_large_size")
        );
        account.capacity = new Capacity(
                getBoolean(c, "capacity_chat"),
                getBoolean(c, "capacity_secret_chat"),
                getBoolean(c, "capacity_live_chat")
        );
        account.sex = getInt(c, "sex");
        account.introduce = getString(c, "introduce");
        account.point = getInt(c, "point");
        account.lan = getString(c, "lan");
        account.nation = getString(c, "nation");
        account.timezone = getInt(c, "timezone");
        account.dst = getBoolean(c, "dst");
        account.push_off_all = getBoolean(c, "push_off_all");

        account.noti_dt = getString(c, "noti_dt");
        account.news_dt = getString(c, "news_dt");
        account.conn_dt = getString(c, "conn_dt");
        account.sms_dt = getString(c, "sms_dt");
        account.reg_dt = getString(c, "reg_dt");
        account.update_dt = getString(c, "update_dt");
        account.pw_exist = getBoolean(c, "pw_exist");
        account.cert = CertDB.getInstance().get(account._id);
        account.oidriver = OidriverDB.getInstance().getOidriver(account._id);

        return account;
    }

    private Account getCachedAccount(String accountId) {
        return cache != null ? cache.get(accountId) : null;
    }

    /**
     * Home, birthday and capacity columns are left out when those objects are null, so an update
     * keeps the stored values. A null photo instead writes "" and 0, which clears any stored
     * photo. For example, an account with no birthday leaves the stored birthday columns unchanged
     * on update.
     */
    private ContentValues toContentValues(Account account) {
        ContentValues values = new ContentValues();
        values.put("account_id", getString(account._id));
        values.put("email", getString(account.email));
        values.put("name", getString(account.name));
        values.put("real_name", getString(account.real_name));
        values.put("lower_name", getString(account.lower_name));
        values.put("mobi_phone", getString(account.mobi_phone));
        values.put("mobi_e164", getString(account.mobi_e164));
        if (account.home != null) {
            values.put("home_post_code", getString(account.home.post_code));
            values.put("home_addr", getString(account.home.addr));
        }
        if (account.birthday != null) {
            values.put("birthday_luna", getBoolToInt(account.birthday.luna));
            values.put("birthday_year", getString(account.birthday.year));
            values.put("birthday_month", getString(account.birthday.month));
            values.put("birthday_day", getString(account.birthday.day));
        }
        if (account.photo != null) {
            values.put("photo_url", getString(account.photo.url));
            values.put("photo_thumb_url", getString(account.photo.thumb_url));
            values.put("photo_width", account.photo.getWidth());
            values.put("photo_height", account.photo.getHeight());
            values.put("photo_thumb_width", account.photo.getThumbWidth());
            values.put("photo_thumb_height", account.photo.getThumbHeight());
            values.put("photo_large_url", getString(account.photo.large_url));
            values.put("photo_large_size", account.photo.getLargeSize());
        } else {
            values.put("photo_url", "");
            values.put("photo_thumb_url", "");
            values.put("photo_width", 0);
            values.put("photo_height", 0);
            values.put("photo_thumb_width", 0);
            values.put("photo_thumb_height", 0);
            values.put("photo_large_url", "");
            values.put("photo_large_size", 0);
        }
        values.put("sex", account.sex);
        values.put("introduce", getString(account.introduce));
        values.put("point", account.point);
        values.put("lan", getString(account.lan));
        values.put("nation", getString(account.nation));
        values.put("timezone", account.timezone);
        values.put("dst", getBoolToInt(account.dst));
        values.put("push_off_all", getBoolToInt(account.push_off_all));

        if (account.capacity != null) {
            values.put("capacity_chat", getBoolToInt(account.capacity.chat));
            values.put("capacity_secret_chat", getBoolToInt(account.capacity.secret_chat));
            values.put("capacity_live_chat", getBoolToInt(account.capacity.live_chat));
        }
        values.put("noti_dt", getString(account.noti_dt));
        values.put("news_dt", getString(account.news_dt));
        values.put("conn_dt", getString(account.conn_dt));
        values.put("sms_dt", getString(account.sms_dt));
        values.put("reg_dt", getString(account.reg_dt));
        values.put("update_dt", getString(account.update_dt));

        values.put("pw_exist", getBoolToInt(account.pw_exist));

        return values;
    }

    public void add(Account account, boolean insert) {
        if (account == null)
            return;
        ContentValues values = toContentValues(account);
        long result;
        // The insert or update path is chosen by isExist, which may answer from the cache alone.
        if (!isExist(account._id)) {
            result = insert(values, insert);
            // CertDB and OidriverDB are only synced when the write succeeds: an insert result
            // other than -1 here, or at least one updated row below.
            if (result != -1) {
                if (account.cert != null) {
                    CertDB.getInstance().add(account._id, account.cert);
                } else {
                    CertDB.getInstance().delete(account._id);
                }
                if (account.oidriver == null) {
                    OidriverDB.getInstance().deleteOidriver(account._id);
                } else {
                    OidriverDB.getInstance().insertOidriver(account._id, account.oidriver, false);
                }
            }
        } else {
            // account_id is the update key, so it is taken out of the values being written.
            values.remove("account_id");
            result = update(account._id, values);
            if (result > 0) {
                if (account.cert != null) {
                    CertDB.getInstance().add(account._id, account.cert);
                } else {
                    CertDB.getInstance().delete(account._id);
                }
                if (account.oidriver == null) {
                    OidriverDB.getInstance().deleteOidriver(account._id);
                } else {
                    OidriverDB.getInstance().insertOidriver(account._id, account.oidriver, false);
                }
            }
        }
        // The object is cached even when the write failed.
        putCached(account);
    }

    public void addUnknownIds(List<String> ids) {
        try {
            // setTransactionSuccessful is only reached if every insertUnknownId call returns
            // without throwing; endTransaction runs in either case.
            beginTransaction();
            for (String accountId : ids) {
                insertUnknownId(accountId, false);
                putUnknown(accountId);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    public void adds(List<Account> accounts) {
        // Each account goes through add with insert false; there is no surrounding transaction.
        for (Account account : accounts) {
            add(account, false);
        }
    }

    public void clearCached() {
        // Clears memory only; both tables keep their rows.
        if (cache != null) {
            cache.clear();
        }
        if (unknownIds != null) {
            unknownIds.clear();
        }
    }

    @Override
    public boolean delete(String accountId) {
        // Evicts the cached account, then deletes the row. CertDB and OidriverDB entries are not
        // touched here.
        removeCached(accountId);
        return super.delete("account", "account_id = ? ", new String[]{accountId});
    }

    public boolean deleteUnknownId() {
        // Clears every unknown id, in memory and in the table.
        removeUnknownAll();
        return super.delete("unknown_account", null, null);
    }

    public boolean deleteUnknownId(String accountId) {
        removeUnknown(accountId);
        return super.delete("unknown_account", " account_id =? ", new String[]{accountId});
    }

    public List<Account> finds(List<String> ids) {
        // The text of the in-list comes from getSelectionArgs. Ids with no row are simply missing
        // from the result, and every account loaded is cached.
        String query = " select * from account where account_id in (" + getSelectionArgs(ids) + ");";
        Debug.beginTimeTracking("**AccountDB finds");
        Cursor c = select(query);
        try {
            List<Account> accounts = new ArrayList<>();
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                do {
                    Account account = fromCursor(c);
                    accounts.add(account);
                    putCached(account);
                } while (c.moveToNext());
            }
            Debug.endTimeTracking("**AccountDB finds");
            return accounts;
        } finally {
            closeCursor(c);
        }
    }

    public Account get(String accountId) {
        Account account;
        String queryStr;
        Cursor cursor;
        // A cache hit skips the query. Otherwise the first matching row is loaded, cached and
        // returned, or null when no row matches.
        account = getCachedAccount(accountId);
        if (account != null)
            return account;

        queryStr = "select * from account where account_id = '" + escapeQuote(accountId) + "'";
        cursor = select(queryStr);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                account = fromCursor(cursor);
                putCached(account);
                return account;
            }
            return null;
        } finally {
            closeCursor(cursor);
        }
    }

    public List<Account> getAccounts() {
        List<Account> accounts;
        String retrieveAllAccountQuery;
        Cursor cursor;
        Account account;
        accounts = new ArrayList<>();
        retrieveAllAccountQuery = "select * from account";
        // Every loaded account is put in the cache, so one call can fill it with the whole table.
        cursor = select(retrieveAllAccountQuery);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    account = fromCursor(cursor);
                    putCached(account);
                    accounts.add(account);
                } while (cursor.moveToNext());
            }
            return accounts;
        } finally {
            closeCursor(cursor);
        }
    }

    public int getCount() {
        // Returns 0 when the cursor is null or empty.
        Cursor cursor = select("select count(*) from account");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            closeCursor(cursor);
        }
    }

    public List<String> getIds() {
        List<String> ids;
        String retrieveAllAccountQuery;
        Cursor cursor;
        String id;
        ids = new ArrayList<>();
        retrieveAllAccountQuery = "select account_id from account";
        // Reads ids straight from the table, without reading or filling the cache.
        cursor = select(retrieveAllAccountQuery);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    id = getString(cursor, "account_id");
                    ids.add(id);
                } while (cursor.moveToNext());
            }
            return ids;
        } finally {
            closeCursor(cursor);
        }
    }

    public List<String> getIds(String accountId) {
        List<String> ids;
        String retrieveAllAccountQuery;
        Cursor cursor;
        String id;
        ids = new ArrayList<>();
        // Returns every id except the given one. Example: with rows A, B and C and argument "B",
        // the result is A and C.
        retrieveAllAccountQuery = "select account_id from account where account_id != '" + escapeQuote(accountId) + "'";
        cursor = select(retrieveAllAccountQuery);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    id = getString(cursor, "account_id");
                    ids.add(id);
                } while (cursor.moveToNext());
            }
            return ids;
        } finally {
            closeCursor(cursor);
        }
    }

    public String getName(String accountId) {
        Account account;
        // get may run a query and cache its result. A missing account gives "".
        account = get(accountId);
        if (account != null)
            return account.getName();
        return "";
    }

    public String getThumbUrl(String accountId) {
        Account account;
        account = get(accountId);
        if (account != null)
            return account.getThumbUrl();
        return "";
    }

    public long insert(ContentValues values) {
        return insert("account", values);
    }

    /**
     * When the flag is true it is passed on to BaseDB's three-argument insert; otherwise the
     * two-argument form is used.
     */
    public long insert(ContentValues values, boolean insert) {
        if (insert)
            return insert("account", values, insert);
        return insert("account", values);
    }

    /**
     * Writes only the account row; the cache, CertDB and OidriverDB are left alone.
     */
    public long insert(Account account) {
        ContentValues values = toContentValues(account);
        return insert("account", values);
    }

    public boolean insertUnknownId(String accountId, boolean insert) {
        ContentValues values = new ContentValues();
        long result;

        values.put("account_id", accountId);

        // A contact entry wins: when one exists, the contact and its in-memory copy are removed
        // and any account row is kept. Only when there is no contact is the account row deleted.
        if (AccountContactDB.getInstance().isExist(accountId)) {
            AccountContactDB.getInstance().delete(accountId);
            AccountContacts.removeAccountContactById(accountId);
        } else if (isExist(accountId)) {
            delete(accountId);
        }
        // An id that is already recorded counts as success without a second insert.
        if (isExistUnknownId(accountId)) {
            return true;
        }
        result = insert("unknown_account", values, insert);
        // An insert result of 0 or less is reported as failure.
        if (result <= 0) {
            return false;
        }
        return true;
    }

    public boolean isExist(String accountId) {
        // A cache hit skips the count query.
        if (cache.containsKey(accountId))
            return true;

        String queryStr = "select count(*) from account where account_id = '" + escapeQuote(accountId) + "'";
        Cursor cursor = select(queryStr);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
            return false;
        } finally {
            closeCursor(cursor);
        }

    }

    public boolean isExistUnknown(String accountId) {
        // Checks memory only; ids stored in the table but never loaded are not found here.
        if (unknownIds == null)
            return false;
        return unknownIds.contains(accountId);
    }

    public boolean isExistUnknownId(String accountId) {
        // A hit found in the table is not added to the in-memory set.
        if (isExistUnknown(accountId))
            return true;

        String queryStr = "select count(*) from unknown_account where account_id = '" + escapeQuote(accountId) + "'";
        Cursor cursor = select(queryStr);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    public void putCached(Account account) {
        if (cache == null)
            return;
        // Keyed by the account's _id, so a later put with the same id replaces the earlier object.
        cache.put(account._id, account);
    }

    /**
     * Adds the id to memory only; the table is written by insertUnknownId.
     */
    public void putUnknown(String accountId) {
        if(unknownIds == null)
            return;

        if (!isExistUnknown(accountId))
            unknownIds.add(accountId);
    }

    public void removeCached(String accountId) {
        if (cache != null) {
            if (cache.containsKey(accountId)) {
                cache.remove(accountId);
            }
        }
    }

    public void removeUnknown(String accountId) {
        if (unknownIds != null) {
            if (unknownIds.contains(accountId)) {
                unknownIds.remove(accountId);
            }
        }
    }

    public void removeUnknownAll() {
        if (unknownIds != null)
            unknownIds.clear();
    }

    /**
     * Update-only: when no row has this id, nothing is written. The row's account_id and pw_exist
     * values are kept, and oidriver is not synced here, unlike in add.
     */
    public void set(Account account, boolean insert) {
        if (account == null)
            return;
        ContentValues values = toContentValues(account);
        long result;
        values.remove("account_id");
        values.remove("pw");
        values.remove("pw_exist");
        result = update(account._id, values);
        if (result > 0) {
            if (account.cert != null) {
                CertDB.getInstance().add(account._id, account.cert);
            } else {
                CertDB.getInstance().delete(account._id);
            }
        }
        // The cached copy is evicted and reloaded through get, so the cache holds the stored row
        // with its cert and oidriver.
        removeCached(account._id);
        get(account._id);
    }

    /**
     * The returned count of affected rows is what add and set test with > 0.
     */
    public int update(String accountId, ContentValues values) {
        return update("account", values, "account_id = ? ", new String[]{accountId});
    }

    public int update(Account account) {
        ContentValues values = toContentValues(account);
        // Writes every column, including account_id, without touching the cache.
        return update("account", values, "account_id = ? ", new String[]{account._id});
    }

    public void updatePoint(String accountId, int point) {
        ContentValues values = new ContentValues();
        Debug.trace("+++ updatePoint = " + point);
        values.put("point", point);
        // Only the point column is written; any cached Account is left unchanged.
        update(accountId, values);
    }

}
