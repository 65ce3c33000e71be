/*
 * Stores file attachments of articles in article_file, one row per file, keyed by group, party,
 * article and file id. Group and party ids are normalized through getGroupId and getPartyId both
 * when rows are written and when they are matched, so callers may pass empty or null values. adds
 * replaces an article's file set but carries each file's local_path over from the old rows. insert
 * updates instead of inserting when the article and file id already exist. gets reads files back
 * by article id only and returns them sorted.
 */
package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.oitalk.api.model._File;

public class ArticleFileDB extends BaseDB {

    /**
     * Text fields go through getString, so none is stored as null. Size, large_size and the
     * dimensions are stored as numbers.
     */
    private ContentValues buildFileValues(String group_id, String party_id, String article_id, _File item) {
        ContentValues values = new ContentValues();
        values.put("group_id", getGroupId(group_id));
        values.put("party_id", getPartyId(party_id));
        values.put("article_id", getString(article_id));
        values.put("file_id", getString(item.getId()));
        values.put("name", getString(item.name));
        values.put("url", getString(item.url));
        values.put("size", item.size);
        values.put("md5", getString(item.md5));
        values.put("thumb_url", getString(item.thumb_url));
        values.put("reg_dt", getString(item.reg_dt));
        values.put("width", item.getWidth());
        values.put("height", item.getHeight());
        values.put("thumb_width", item.getThumbWidth());
        values.put("thumb_height", item.getThumbHeight());
        values.put("large_url", getString(item.large_url));
        values.put("large_size", item.large_size);
        values.put("local_path", getString(item.local_path));
        return values;
    }

    /**
     * Sorts in place by _File's natural order. Lists of zero or one element are left alone.
     */
    private void sortFiles(List<_File> list) {
        if (list != null && list.size() > 1) {
            Collections.sort(list);
        }
    }


    /**
     * Reads the row under the cursor without moving it. The file_id column lands in _id.
     */
    private _File getFile(Cursor cursor) {
        _File item = new _File();
        item._id = getString(cursor, "file_id");
        item.name = getString(cursor, "name");
        item.url = getString(cursor, "url");
        item.size = getLong(cursor, "size");
        item.md5 = getString(cursor, "md5");
        item.thumb_url = getString(cursor, "thumb_url");
        item.reg_dt = getString(cursor, "reg_dt");
        item.width = getInt(cursor, "width");
        item.height = getInt(cursor, "height");
        item.thumb_width = getInt(cursor, "thumb_width");
        item.thumb_height = getInt(cursor, "thumb_height");
        item.large_url = getString(cursor, "large_url");
        item.large_size = getLong(cursor, "large_size");
        item.local_path = getString(cursor, "local_path");
        return item;
    }

    public static ArticleFileDB getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Local paths must be read before the delete, since they live only in the rows being removed.
     * A new file whose _id had a non-empty path keeps that path. Each insert passes replace as
     * false. A null or empty files list leaves the article with no rows.
     */
    public void adds(String group_id, String party_id, String article_id, List<_File> files) {
        Map<String, String> map = getLocalPaths(group_id, party_id, article_id);
        delete(group_id, party_id, article_id);
        if (files != null && !files.isEmpty()) {
            for (_File file : files) {
                if (map.containsKey(file._id)) {
                    file.local_path = map.get(file._id);
                }

                insert(group_id, party_id, article_id, file, false);
            }
        }
    }

    public boolean delete() {
        return delete("article_file");
    }

    @Override
    public boolean delete(@NonNull String group_id) {
        return delete("article_file", "group_id =? ", new String[] { getGroupId(group_id) });
    }

    /**
     * Both ids are normalized as in buildFileValues, so the where clause matches the stored
     * values.
     */
    public boolean delete(String group_id, String party_id) {
        return delete("article_file", "group_id =? and party_id = ? ", new String[] { getGroupId(group_id), getPartyId(party_id) });
    }

    /**
     * article_id is bound as given, while group and party ids are normalized.
     */
    public boolean delete(String group_id, String party_id, String article_id) {
        return delete("article_file", "group_id =? and party_id = ? and article_id =? ",
                new String[] { getGroupId(group_id), getPartyId(party_id), article_id });
    }

    /**
     * Builds a map from file_id to local_path for one article. Rows with an empty local_path are
     * left out, so a missing key means no path is stored.
     */
    public Map<String, String> getLocalPaths(String group_id, String party_id, String article_id) {
        Map<String, String> map = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = select("select file_id, local_path from article_file where group_id = '" + escapeSql(getGroupId(group_id)) + "'" +
                    " and party_id = '" + escapeSql(getPartyId(party_id)) + "' and article_id = '" + escapeSql(article_id) + "' ");
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        String file_id = getString(cursor, "file_id");
                        String local_path = getString(cursor, "local_path");
                        if (!isEmpty(local_path)) {
                            map.put(file_id, local_path);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return map;
    }

    /**
     * Matches on article_id alone, whatever the group or party. Sorting runs only when at least
     * one row was read.
     */
    public List<_File> gets(String article_id) {
        List<_File> outList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = select(" select * from article_file where article_id = '" + escapeSql(article_id) + "'");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        _File item = getFile(cursor);
                        outList.add(item);
                    } while (cursor.moveToNext());
                    sortFiles(outList);
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return outList;
    }

    /**
     * Existence is checked by article_id and file_id. The update path matches all four ids and
     * returns true when at least one row changed. The insert path returns true when the new row id
     * is positive.
     */
    public boolean insert(String group_id, String party_id, String article_id, _File file, boolean replace) {
        boolean result = false;
        ContentValues values = buildFileValues(group_id, party_id, article_id, file);
        if (!isExist(article_id, file.getId())) {
            result = (insert("article_file", values, replace) > 0);
        } else {
            result = (update("article_file", values, "group_id = ? and party_id = ? and article_id = ? and file_id = ?",
                    new String[] { getGroupId(group_id), getPartyId(party_id), article_id, getString(file.getId()) }) > 0);
        }
        return result;
    }

    /**
     * True when count(*) for the article and file id is above zero. Also false when the cursor is
     * null.
     */
    public boolean isExist(String article_id, String file_id) {
        boolean found = false;
        Cursor cur = null;
        try {
            cur = select("select count(*) from article_file where article_id = '" + escapeSql(article_id) + "' and file_id = '" + escapeSql(file_id) + "' ");
            if (cur != null) {
                if (cur.moveToFirst()) {
                    if (cur.getInt(0) > 0) {
                        found = true;
                    }
                }
            }
        } finally {
            closeCursor(cur);
        }
        return found;
    }

    /**
     * Removes the three key columns from the caller's values, changing that object, so the update
     * cannot move rows to another group, party or article. It applies to every file of the article
     * and returns the affected row count.
     */
    public int update(String group_id, String party_id, String article_id, ContentValues values) {
        values.remove("group_id");
        values.remove("party_id");
        values.remove("article_id");
        return update("article_file", values,"group_id = ? and party_id = ? and article_id = ?",
                new String[] { getGroupId(group_id), getPartyId(party_id), article_id });
    }

    /**
     * The JVM initializes this holder, and so builds INSTANCE, once, on the first getInstance
     * call.
     */
    private static class InstanceHolder {
        private static final ArticleFileDB INSTANCE = new ArticleFileDB();
    }
}
