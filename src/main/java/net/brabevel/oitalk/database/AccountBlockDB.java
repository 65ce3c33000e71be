/*
 * Stores per-account block records in the account_block table and one sync timestamp in
 * account_block_sync_dt, with an in-memory map keyed by account_id in front of the table. get,
 * getType and isExist check the map first and fall back to SQL; get and gets copy loaded rows into
 * the map, and gets replaces the map's whole contents. Writes go to the table first and then drop
 * (adds, delete, deletes) or patch (updateType) the matching map entry, so the map does not keep
 * serving the old row. Lookups by block id scan the map's values, because the map is keyed by
 * account rather than by block. One shared instance is reached through getInstance.
 */
package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.api.model.AccountBlock;

public class AccountBlockDB extends BaseDB {
    // account_id -> AccountBlock
    private final Map<String, AccountBlock> blocks = new HashMap<String, AccountBlock>();

    private void clearCache() {
        blocks.clear();
    }

    /**
     * Scans the values with equalsId and returns the entry stored under the match's account_id.
     * Null only means no cached block has that id.
     */
    private AccountBlock findCachedByBlockId(String blockId) {
        for (AccountBlock block : blocks.values()) {
            if (block.equalsId(blockId)) {
                return blocks.get(block.account_id);
            }
        }
        return null;
    }

    /**
     * Reads the cursor's current row. The block_id column fills _id, and the integer deleted
     * column becomes a boolean.
     */
    private AccountBlock fromCursor(Cursor c) {
        AccountBlock accountBlock = new AccountBlock();

        accountBlock.owner_id = getString(c, "owner_id");
        accountBlock._id = getString(c, "block_id");
        accountBlock.type = getString(c, "type");
        accountBlock.name = getString(c, "name");
        accountBlock.account_id = getString(c, "account_id");
        accountBlock.photo_thumb_url = getString(c, "photo_thumb_url");
        accountBlock.deleted = getIntToBool(getInt(c, "deleted"));
        accountBlock.update_dt = getString(c, "update_dt");
        accountBlock.reg_dt = getString(c, "reg_dt");

        return accountBlock;
    }

    /**
     * The column names must match those read in fromCursor, or a stored block would reload with
     * empty fields.
     */
    private ContentValues toContentValues(AccountBlock accountBlock) {
        ContentValues values = new ContentValues();

        values.put("owner_id", accountBlock.owner_id);
        values.put("block_id", accountBlock._id);
        values.put("type", accountBlock.type);
        values.put("name", accountBlock.name);
        values.put("account_id", accountBlock.account_id);
        values.put("photo_thumb_url", accountBlock.photo_thumb_url);
        values.put("deleted", getBoolToInt(accountBlock.deleted));
        values.put("update_dt", accountBlock.update_dt);
        values.put("reg_dt", accountBlock.reg_dt);

        return values;
    }

    private AccountBlock getCachedByAccountId(String accountId) {
        return blocks.get(accountId);
    }

    private void putCached(AccountBlock accountBlock) {
        blocks.put(accountBlock.account_id, accountBlock);
    }

    /**
     * Returns straight after removing the first match, so iteration stops before the modified map
     * could be walked again.
     */
    private AccountBlock removeCachedByBlockId(String blockId) {
        for (AccountBlock block : blocks.values()) {
            if (block.equalsId(blockId)) {
                return blocks.remove(block.account_id);
            }
        }
        return null;
    }

    // Doubles single quotes so a value can't break out of its SQL string literal
    private static String escapeQuote(String value) {
        return value != null ? value.replace("'", "''") : null;
    }

    /**
     * The holder class is only initialised on the first getInstance call, and class initialisation
     * runs once, so exactly one instance is created.
     */
    private static class InstanceHolder {
        private static final AccountBlockDB INSTANCE = new AccountBlockDB();
    }

    public static AccountBlockDB getInstance() {
        return AccountBlockDB.InstanceHolder.INSTANCE;
    }

    /**
     * Entries with an empty account_id or flagged deleted are removed by block id instead of being
     * stored. All others are inserted or updated keyed by account_id, giving one row per account.
     * An updated account's cache entry is dropped so the next lookup reloads it.
     */
    public void adds(List<AccountBlock> accountBlocks) {
        for (AccountBlock accountBlock : accountBlocks) {
            if (isEmpty(accountBlock.account_id) || accountBlock.deleted) {
                delete(accountBlock._id);
                continue;
            }
            // isExist may answer from the map alone. Example: if account "A" is cached, the row is
            // updated by account_id "A" and its cache entry is dropped.
            if (!isExist(accountBlock.account_id)) {
                insert("account_block", toContentValues(accountBlock));
            } else {
                update("account_block", toContentValues(accountBlock), " account_id =? ", new String[]{accountBlock.account_id});
                // The entry is removed rather than replaced, so the next get reads the row just
                // written.
                blocks.remove(accountBlock.account_id);
            }
        }
    }

    @Override
    public boolean delete(@NonNull String blockId) {
        // Any cached entry with this block id is evicted before the row delete. The result is
        // whatever BaseDB's delete reports.
        removeCachedByBlockId(blockId);
        return super.delete("account_block", "block_id =? ", new String[]{blockId});
    }

    public void deleteSyncDate() {
        // The null where clause removes every row of the sync table.
        super.delete("account_block_sync_dt", null, null);
    }

    /**
     * Leaves the table, the sync date and the map all empty.
     */
    public void deletes() {
        super.delete("account_block", null, null);
        this.deleteSyncDate();
        clearCache();
    }

    /**
     * A cache hit returns the same object that was stored. A miss loads the first matching row,
     * caches it and returns it; with no row the result is null.
     */
    public AccountBlock get(String accountId) {
        AccountBlock accountBlock;
        accountBlock = getCachedByAccountId(accountId);
        if (accountBlock != null) {
            return accountBlock;
        }

        String sql = " select * from account_block"
                + " where account_id = '" + escapeQuote(accountId) + "' ";
        Cursor c = select(sql);
        try {
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                accountBlock = fromCursor(c);
                putCached(accountBlock);
                return accountBlock;
            }
        } finally {
            closeCursor(c);
        }
        return null;
    }

    public String getSyncDate() {
        String sql = " select sync_dt from account_block_sync_dt";
        Cursor c = select(sql);
        try {
            // An empty table or a null column both give "", so callers always get a non-null
            // string.
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                String sync_dt = getString(c, "sync_dt");
                return sync_dt != null ? sync_dt : "";
            }
        } finally {
            closeCursor(c);
        }
        return "";
    }

    /**
     * Unlike get, a row read here is not cached. When no row matches, "" is returned instead of
     * null.
     */
    public String getType(String accountId) {
        AccountBlock accountBlock;
        accountBlock = getCachedByAccountId(accountId);
        if (accountBlock != null) {
            return accountBlock.type;
        }

        String sql = " select type"
                + " from account_block"
                + " where account_id = '" + escapeQuote(accountId) + "' ";

        Cursor c = select(sql);
        try {
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                return getString(c, "type");
            }
        } finally {
            closeCursor(c);
        }
        return "";
    }

    public List<AccountBlock> gets() {
        String sql = " select * from account_block";

        Cursor c = select(sql);
        List<AccountBlock> accountBlockList = new ArrayList<>();
        // The map is cleared before loading, so afterwards it holds exactly the rows this query
        // returned; an empty table leaves it empty.
        clearCache();
        try {
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                do {
                    AccountBlock block = fromCursor(c);
                    accountBlockList.add(block);
                    putCached(block);
                } while (c.moveToNext());
            }
        } finally {
            closeCursor(c);
        }
        return accountBlockList;
    }

    public boolean isExist(String accountId) {
        // A cache hit skips the count query.
        if (blocks.containsKey(accountId)) {
            return true;
        }

        String sql = "select count(*) from account_block"
                + " where account_id = '" + escapeQuote(accountId) + "'";
        Cursor c = select(sql);

        boolean isExist = false;
        try {
            if (c != null && c.moveToFirst() && c.getInt(0) > 0) {
                isExist = true;
            }
        } finally {
            closeCursor(c);
        }

        return isExist;
    }

    public void setSyncDate(String SyncDt) {
        // An empty value is ignored and the stored date is kept.
        if (Utils.isEmpty(SyncDt)) {
            return;
        }
        // All rows are removed before the single insert, so the table holds at most one sync date.
        this.deleteSyncDate();

        ContentValues values = new ContentValues();
        values.put("sync_dt", SyncDt);
        insert("account_block_sync_dt", values);
    }

    public void uninit() {
        // Clears only memory; the tables keep their rows.
        blocks.clear();
    }

    public void updateType(String blockId, String type) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        update("account_block", values, " block_id =? ", new String[]{blockId});

        // The cached object is patched in place, so get and getType return the new type without
        // reloading.
        AccountBlock block = findCachedByBlockId(blockId);
        if (block != null) {
            block.type = type;
        }
    }
}
