/*
 * Caches emoticons in the local "emoticon" table keyed by tag, records in "invalid_emoticon" the
 * tags that came back without a matching emoticon, and keeps per-group lists of emoticon pack
 * values in "group_emoticon_packs". A caller hands adds the requested tags together with the
 * emoticons found for them. Matched emoticons are upserted by tag and each unmatched tag is
 * remembered as invalid, with a count lookup for each table telling whether a tag is already
 * stored. Reads rebuild Emoticon objects from cursor columns, and one shared instance is reached
 * through getInstance.
 */
package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.oitalk.api.model.Emoticon;
import net.brabevel.oitalk.api.model.Group;

public class EmoticonDB extends BaseDB {

    public static EmoticonDB getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // ===============================================
    // create or insert emoticon
    // ===============================================
    private ContentValues toContentValues(Emoticon item) {
        // Column names here must match those read back in readEmoticon; the tag column is also the
        // key that insert and isExist match on.
        ContentValues values = new ContentValues();
        values.put("emoticon_id", item._id);
        values.put("emoticon_tag", item.tag);
        values.put("emoticon_xh_url", item.xh_url);
        values.put("emoticon_xhx2_url", item.xhx2_url);
        values.put("emoticon_xhx3_url", item.xhx3_url);
        values.put("emoticon_update_dt", item.update_dt);
        return values;
    }

    /**
     * Builds one group_emoticon_packs row; insertGroupEmoticonPacks calls it once per pack for the
     * same group.
     */
    private ContentValues toGroupPackValues(String groupId, String pack) {
        ContentValues values = new ContentValues();
        values.put("group_id", groupId);
        values.put("emoticon_pack", getString(pack));
        return values;
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Records each given tag as invalid inside one transaction: setTransactionSuccessful is
     * reached only after the loop finishes, and endTransaction runs in finally even when an insert
     * throws. Tags already recorded are skipped by insertInvalidEmoticon, and a null or empty list
     * does nothing.
     */
    public void addInvalidEmoticons(List<String> tags) {
        if ((tags == null) || (tags.isEmpty())) return;
        try {
            beginTransaction();
            for (int i = 0; i < tags.size(); i++) {
                insertInvalidEmoticon(tags.get(i), false);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Linear scan using Emoticon.isEquals, so adds costs tags times emoticons comparisons; an
     * empty list returns false.
     */
    private boolean containsTag(String tag, List<Emoticon> emoticons) {
        for (Emoticon emoticon : emoticons) {
            if (emoticon.isEquals(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Expects tags to be the set requested and emoticons the ones found for it. Example: tags [a,
     * b, c] with emoticons for a and c upserts a and c and records b as invalid.
     */
    public void adds(List<String> tags, List<Emoticon> emoticons) {
        // With no emoticons at all, every tag is treated as invalid and written one by one outside
        // any transaction, with isUpdate set.
        if ((emoticons == null) || (emoticons.isEmpty())) {
            for (String tag : tags) {
                insertInvalidEmoticon(tag, true);
            }
            return;
        }

        try {
            beginTransaction();
            for (Emoticon emoticon : emoticons) {
                insert(emoticon, false);
            }
            // Runs after the emoticon inserts but within the same transaction, so the valid and
            // invalid rows are committed together.
            for (String tag : tags) {
                if (!containsTag(tag, emoticons))
                    insertInvalidEmoticon(tag, false);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();

        }
    }

    /**
     * Passing no where clause removes every row of the table.
     */
    public boolean deleteEmoticon() {
        return delete("emoticon", null, null);
    }

    public boolean deleteEmoticon(String tag) {
        return delete("emoticon", " emoticon_tag =? ", new String[]{tag});
    }

    /**
     * Removes all pack rows of the group; insertGroupEmoticonPacks relies on this so a new list
     * replaces the old one rather than adding to it.
     */
    public boolean deleteGropuEmoticonPack(String groupId) {
        return delete("group_emoticon_packs", "group_id = ? ", new String[]{groupId});
    }

    public boolean deleteInvalidEmoticon() {
        return delete("invalid_emoticon", null, null);
    }

    public boolean deleteInvalidEmoticon(String tag) {
        return delete("invalid_emoticon", " emoticon_tag =? ", new String[]{tag});
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * initialization makes that happen once.
     */
    private static class InstanceHolder {
        private static final EmoticonDB INSTANCE = new EmoticonDB();
    }

    /**
     * Returns null when the cursor is null or has no rows; otherwise the first row for the tag is
     * read.
     */
    public Emoticon getEmoticon(String tag) {
        Emoticon item = null;
        Cursor cursor = select(" select * from emoticon where emoticon_tag = '" + escapeQuotes(tag) + "'");
        try {
            if (cursor != null) {
                if (cursor.getCount() <= 0)
                    return item;
                if (cursor.moveToFirst())
                    return readEmoticon(cursor);
            }
            return item;
        } finally {
            closeCursor(cursor);
        }
    }

    public List<Emoticon> getEmoticons() {
        List<Emoticon> emoticons = new ArrayList<>();
        Cursor cursor = select(" select * from emoticon");
        try {
            if (cursor != null) {
                if ((cursor.getCount() > 0) && (cursor.moveToFirst())) {
                    do {
                        emoticons.add(readEmoticon(cursor));
                    } while (cursor.moveToNext());
                }
            }
            return emoticons;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Returns the emoticon_pack values of the matching rows in cursor order, and an empty list
     * when nothing matches.
     */
    public List<String> getGroupEmoticonPacks(String groupId, List<String> notGroupIds) {
        List<String> packs = new ArrayList<>();
        String sql = " select * from group_emoticon_packs";
        // For a B2C group the result is every stored pack except those of the groups in
        // notGroupIds; with null or empty notGroupIds no where clause is added and all rows come
        // back.
        if (Group.isB2C(groupId)) {
            int size = 0;
            if ((notGroupIds != null) && (!notGroupIds.isEmpty())) {
                size = notGroupIds.size();
            }
            if (size > 0) {
                StringBuilder builder = new StringBuilder();
                builder.append(" where ");
                // Conditions are joined with "and" only between entries. Example: notGroupIds [g1,
                // g2] yields " where  group_id != 'g1'  and  group_id != 'g2' ".
                for (int i = 0; i < size; i++) {
                    String notGroupId = notGroupIds.get(i);
                    builder.append(" group_id != '");
                    builder.append(escapeQuotes(notGroupId));
                    builder.append("' ");
                    if ((size > 1) && (i < size - 1))
                        builder.append(" and ");
                }

                sql = " select * from group_emoticon_packs" + builder.toString();
            }
        } else {
            // Any other group sees only its own rows.
            sql = " select * from group_emoticon_packs where group_id ='" + escapeQuotes(groupId) + "' ";
        }

        Cursor cursor = select(sql);
        try {
            if (cursor != null) {
                if ((cursor.getCount() > 0) && (cursor.moveToFirst()))
                    do {
                        packs.add(getString(cursor, "emoticon_pack"));
                    } while (cursor.moveToNext());
            }

        } finally {
            closeCursor(cursor);
        }
        return packs;

    }

    /**
     * Upsert keyed by tag: a new tag is inserted, passing isUpdate on to the base insert, and an
     * existing one has all its columns overwritten; true when a row id above zero or at least one
     * updated row comes back.
     */
    public boolean insert(@NonNull Emoticon item, boolean isUpdate) {
        ContentValues values = toContentValues(item);
        if (!isExist(item.tag)) {
            return insert("emoticon", values, isUpdate) > 0;
        }
        return update("emoticon", values, "emoticon_tag =?", new String[]{item.tag}) > 0;
    }

    public long insertGroupEmoticonPack(ContentValues values, boolean isReplace) {
        return insert("group_emoticon_packs", values, isReplace);
    }

    /**
     * Replaces the group's pack list: existing rows are deleted first, then one row is inserted
     * for each entry of paths, in order.
     */
    public void insertGroupEmoticonPacks(String groupId, List<String> paths, boolean isReplace) {
        deleteGropuEmoticonPack(groupId);
        for (String path : paths) {
            insertGroupEmoticonPack(toGroupPackValues(groupId, path), isReplace);
        }
    }

    /**
     * Skips tags already recorded, so this path stores each invalid tag once.
     */
    public void insertInvalidEmoticon(String tag, boolean isUpdate) {
        if (isExistInvalid(tag)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("emoticon_tag", tag);
        insert("invalid_emoticon", values, isUpdate);
    }

    /**
     * Counts rows with the tag; false when the count is zero and also when the cursor is null or
     * has no first row.
     */
    public boolean isExist(String tag) {
        boolean ret = false;
        Cursor cursor = select("select count(*) from emoticon where emoticon_tag = '" + escapeQuotes(tag) + "'");
        try {
            if (cursor != null) {
                if ((cursor.moveToFirst()) && (cursor.getInt(0) > 0))
                    ret = true;
            }
        } finally {
            closeCursor(cursor);
        }
        return ret;
    }

    /**
     * True only when a row with both this group id and this exact pack value exists.
     */
    public boolean isExistGroupEmoticonPack(String groupId, String pack) {
        boolean ret = false;
        Cursor cursor = select(" select count(*) from group_emoticon_packs where group_id = '" + escapeQuotes(groupId)
                + "' and emoticon_pack = '" + escapeQuotes(pack) + "' ");
        try {
            if (cursor != null) {
                if ((cursor.moveToFirst()) && (cursor.getInt(0) > 0)) {
                    ret = true;
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return ret;
    }

/**
 * Same count check as isExist, run against the invalid_emoticon table.
 */
public boolean isExistInvalid(String tag) {
    boolean ret = false;
    Cursor cursor = select("select count(*) from invalid_emoticon where emoticon_tag = '" + escapeQuotes(tag) + "'");
    try {
        if (cursor != null) {
            if ((cursor.moveToFirst()) && (cursor.getInt(0) > 0))
                ret = true;
        }
    } finally {
        closeCursor(cursor);
    }
    return ret;
}

    /**
     * Reverse of toContentValues: each field is read from the column it was written to.
     */
    private Emoticon readEmoticon(Cursor cursor) {
        Emoticon item = new Emoticon();
        item._id = getString(cursor, "emoticon_id");
        item.tag = getString(cursor, "emoticon_tag");
        item.xh_url = getString(cursor, "emoticon_xh_url");
        item.xhx2_url = getString(cursor, "emoticon_xhx2_url");
        item.xhx3_url = getString(cursor, "emoticon_xhx3_url");
        item.update_dt = getString(cursor, "emoticon_update_dt");
        return item;
    }
}
