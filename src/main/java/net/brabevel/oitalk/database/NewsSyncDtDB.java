/*
 * Keeps one news sync time per group in group_party_news_sync_dt, through a single shared
 * instance. insert calls isExist and then inserts or updates, and get returns the stored value, or
 * an empty string when the group has no row.
 */
package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;

public class NewsSyncDtDB extends BaseDB {

	// Doubles single quotes so a value cannot break out of a quoted SQL literal.
	protected String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	private ContentValues buildValues(String groupId, String sync_dt) {

		ContentValues values = new ContentValues();
		values.put("group_id", getGroupId(groupId));
		values.put("sync_dt", getString(sync_dt));
		return values;
	}

	private static class NewsSyncDtDbHolder {
		private static final NewsSyncDtDB instance = new NewsSyncDtDB();
	}

	public static NewsSyncDtDB getInstance() {
		return NewsSyncDtDB.NewsSyncDtDbHolder.instance;
	}

	public boolean delete() {
		return delete("group_party_news_sync_dt", null, null);
	}

	@Override
	public boolean delete(String groupId) {
		return delete("group_party_news_sync_dt", "group_id = ?", new String[]{
				groupId
		});
	}

	/**
	 * The result stays empty when the cursor is null or has no row. If several rows matched, the
	 * first is used.
	 */
	public String get(String groupId) {
		String v = "";
		Cursor c = select("select sync_dt from group_party_news_sync_dt where group_id = '" + escapeSql(groupId) + "'");
		try {
			if (c != null && c.moveToFirst()) {
				v = getString(c, "sync_dt");
			}
		} finally {
			closeCursor(c);
		}
		return v;
	}

	public long insert(ContentValues values, boolean close) {
		return insert("group_party_news_sync_dt", values, close);
	}

	/**
	 * insertEmpty is passed on as the close flag of the insert path and has no effect when an
	 * existing row is updated.
	 */
	public boolean insert(String groupId, String sync_dt, boolean insertEmpty) {
		ContentValues values = buildValues(groupId, sync_dt);
		boolean result;
		if (!isExist(groupId)) {
			result = insert(values, insertEmpty) > 0;
		} else {
			result = update(groupId, values) > 0;
		}
		return result;
	}

	public boolean isExist(String groupId) {
		Cursor c = select("select count(*) from group_party_news_sync_dt where group_id = '" + escapeSql(groupId) + "'");
		try {
			return c != null && c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			closeCursor(c);
		}
	}

	/**
	 * group_id is removed so only sync_dt is written, and the row is matched by the where
	 * argument. The caller's ContentValues is changed.
	 */
	public int update(String group_id, ContentValues values) {
		values.remove("group_id");
		return update("group_party_news_sync_dt", values, "group_id = ? ", new String[]{
				group_id
		});
	}

}
