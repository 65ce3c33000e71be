/*
 * Caches apartment SOS entries in the apt_sos table and their attachments in apt_sos_file, keyed
 * by group id and category. A refresh goes through adds, which wipes the matching rows and
 * re-inserts the list inside one transaction. insert writes the entry row and, only if that
 * succeeds, one file row per attachment, linked by using the entry's sos_id as ref_id. Reads build
 * each entry with getItem, which runs a second query through getFiles while the outer cursor is
 * still open. All callers share one instance through getInstance.
 */
package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.oitalk.api.model.ApartmentSOS;
import net.brabevel.oitalk.api.model._File;

public class ApartmentSOSDB extends BaseDB {

    /**
     * Category is stored trimmed so that deletes(group_id, category), which trims its argument,
     * matches the same rows. size is written as the decimal text of the long.
     */
    private ContentValues buildFileValues(String group_id, String category, String ref_id, _File file) {
        ContentValues values = new ContentValues();
        values.put("group_id", getString(group_id));
        values.put("category", getString(category).trim());
        values.put("ref_id", getString(ref_id));
        values.put("name", file.name);
        values.put("url", file.url);
        values.put("width", file.getWidth());
        values.put("height", file.getHeight());
        values.put("size", Long.toString(file.size));
        values.put("thumb_url", file.thumb_url);
        values.put("thumb_width", file.getThumbWidth());
        values.put("thumb_height", file.getThumbHeight());
        return values;
    }

    /**
     * Every column goes through getString, which turns null into an empty string and trims, so no
     * column of the entry row is written as null.
     */
    private ContentValues buildSosValues(String group_id, ApartmentSOS sos) {
        ContentValues values = new ContentValues();
        values.put("group_id", getString(group_id));
        values.put("sos_id", getString(sos._id));
        values.put("title", getString(sos.title).trim());
        values.put("category", getString(sos.category).trim());
        values.put("_text", getString(sos.text).trim());
        values.put("phone_e164", getString(sos.phone_e164));
        return values;
    }

    /**
     * Returns the single instance built by InstanceHolder, so every caller shares it.
     */
    public static ApartmentSOSDB getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * setTransactionSuccessful is reached only after the delete and every insert have run without
     * an exception. A throw skips it, and endTransaction still runs from finally. An empty list
     * just clears the group and category.
     */
    public void adds(String group_id, String category, List<ApartmentSOS> sosList) {
        beginTransaction();
        try {
            // With an empty category this clears the whole group, not just one category.
            deletes(group_id, category);
            for (ApartmentSOS sos : sosList) {
                insert(group_id, sos);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Clears every category of the group from both tables. File rows carry their own group_id, so
     * they are removed along with their entries.
     */
    public void deletes(String group_id) {
        delete("apt_sos", " group_id =? ", new String[] { group_id });
        delete("apt_sos_file", " group_id =? ", new String[] { group_id });
    }

    public void deletes(String group_id, String category) {
        // A category that isEmpty accepts falls back to the group-wide delete.
        if (isEmpty(category)) {
            deletes(group_id);
            return;
        }
        delete("apt_sos", " group_id =? and category =? ", new String[] { group_id, category.trim() });
        delete("apt_sos_file", " group_id =? and category =? ", new String[] { group_id, category.trim() });
    }

    /**
     * Returns the first matching row as an entry with its files, or null when nothing matches. The
     * three values are spliced into the SQL after their quotes are doubled.
     */
    public ApartmentSOS get(String group_id, String category, String sos_id) {
        ApartmentSOS item = null;
        Cursor cursor = null;
        try {
            cursor = select(" select * from apt_sos where group_id = '" + escapeSql(group_id) + "' and category = '" + escapeSql(category) + "'" +
                    " and sos_id = '" + escapeSql(sos_id) + "' ");
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    item = getItem(cursor);
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return item;
    }

    /**
     * count(*) yields a single row. The result stays 0 when the cursor is null or cannot move to
     * its first row.
     */
    public int getCount(String group_id, String category) {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = select(" select count(*) from apt_sos where group_id = '" + escapeSql(group_id) + "' and category = '" + escapeSql(category) + "' ");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return count;
    }

    /**
     * Reads the row under the cursor without moving it. Positioning and closing are left to the
     * caller.
     */
    public _File getFile(Cursor cursor) {
        _File file = new _File();
        file.name = getString(cursor, "name");
        file.url = getString(cursor, "url");
        file.width = getInt(cursor, "width");
        file.height = getInt(cursor, "height");
        file.size = getLong(cursor, "size");
        file.thumb_url = getString(cursor, "thumb_url");
        file.thumb_width = getInt(cursor, "thumb_width");
        file.thumb_height = getInt(cursor, "thumb_height");
        return file;
    }

    /**
     * Files are matched on ref_id alone, which insert fills with the entry's sos_id. An entry with
     * no attachments gets an empty list, not null.
     */
    public List<_File> getFiles(String ref_id) {
        String sql = " select * from apt_sos_file where ref_id = '" + escapeSql(ref_id) + "' ";
        List<_File> files = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = select(sql);
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        _File file = getFile(cursor);
                        files.add(file);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return files;
    }

    /**
     * Each call issues a getFiles query, so loading n entries costs n+1 queries.
     */
    public ApartmentSOS getItem(Cursor cursor) {
        ApartmentSOS item = new ApartmentSOS();
        item.group_id = getString(cursor, "group_id");
        item._id = getString(cursor, "sos_id");
        item.title = getString(cursor, "title");
        item.category = getString(cursor, "category");
        item.text = getString(cursor, "_text");
        item.phone_e164 = getString(cursor, "phone_e164");
        item.files = getFiles(item._id);
        return item;
    }

    /**
     * Returns an empty list rather than null when nothing matches.
     */
    public List<ApartmentSOS> gets(String group_id, String category) {
        String sql = " select * from apt_sos where group_id = '" + escapeSql(group_id) + "' and category = '" + escapeSql(category) + "' ";
        List<ApartmentSOS> outList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = select(sql);
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        ApartmentSOS item = getItem(cursor);
                        outList.add(item);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return outList;
    }

    /**
     * Returns true only when the entry row was inserted with a positive row id. The outcome of
     * each file insert is ignored. A null or empty files list writes no file rows.
     */
    public boolean insert(String group_id, ApartmentSOS item) {
        boolean result = false;
        result = (insert("apt_sos", buildSosValues(group_id, item)) > 0);
        if (result) {
            if (item.files != null && !item.files.isEmpty()) {
                for (_File file : item.files) {
                    // The file row takes the entry's category and _id, so the same group/category
                    // delete removes it and getFiles finds it again.
                    insert("apt_sos_file", buildFileValues(group_id, item.category, item._id, file));
                }
            }
        }
        return result;
    }

    /**
     * The JVM initializes this holder, and so builds INSTANCE, once, on the first getInstance
     * call.
     */
    private static class InstanceHolder {
        private static final ApartmentSOSDB INSTANCE = new ApartmentSOSDB();
    }
}
