/*
 * Persists link previews in the url_preview_fb table, keyed by URL, with an in-memory Cache in
 * front of it. get checks the cache first, then falls back to the table and caches the row it
 * reads. insert caches the preview and then inserts or updates the row, and delete drops both the
 * cache entry and the row. deleteOldDatas removes rows whose reg_dt is at or before a point 180
 * days in the past.
 */
package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;

import net.brabevel.common.cache.Cache;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.api.model.UrlPreview;

public class UrlPreviewDB extends BaseDB {

	private Cache<String, UrlPreview> cache = new Cache<>(1);

	private static class InstanceHolder {
		private static final UrlPreviewDB instance = new UrlPreviewDB();
	}

	public static UrlPreviewDB getInstance() {
		return InstanceHolder.instance;
	}

	// Doubles single quotes so a value cannot end the SQL string literal it is placed in.
	protected String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * The cache entry is removed first, so a later get cannot serve the deleted preview from
	 * memory.
	 */
	@Override
	public boolean delete(String url) {
		removeCache(url);
		return delete("url_preview_fb", " url =? ", new String[]{url});
	}
	
	public boolean deleteOldDatas() {
		
		long currentTime = DateUtil.getCurrentTimeMillis();
		
		// 15,552,000,000 ms is 180 days.
		currentTime -= 15552000000L;
		
		// reg_dt is compared against a value from the same DateUtil UTC conversion family that
		// toContentValues uses when stamping rows.
		String fromDate = DateUtil.convertCurrentLocalTimeToUtc(currentTime);
		
		return delete("url_preview_fb", " reg_dt <= ? ", new String[]{fromDate});
	}
	
	
	/**
	 * A cache hit skips the query entirely. On a miss, the first matching row is converted and
	 * cached, and null is returned when no row matches.
	 */
	public UrlPreview get(String url) {
		UrlPreview preview = getCached(url);
		if(preview != null) {
			return preview;
		}
		Cursor cursor = select(" select * from url_preview_fb where url = '" + escapeSql(url) + "' ");
		try {
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

				preview = readPreview(cursor);
				putCached(url, preview);

				return preview;
			}
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	public boolean insert(String url, UrlPreview preview) {
		
		ContentValues content = toContentValues(url, preview);
		// The cache is updated before the write, so it holds the caller's preview even if the
		// insert or update then fails.
		putCached(url, preview);
		
		if(!isExist(url)) {
			return insert("url_preview_fb", content, true) > 0;
		} else {
			// On an existing row, the url_id and url columns are removed so the update leaves the
			// stored key values alone. All other columns, including a fresh reg_dt, are
			// overwritten.
			content.remove("url_id");
			content.remove("url");
			return update("url_preview_fb", content, " url =? ", new String[]{url}) > 0;
		}
	}

	public boolean isExist(String sourceUrl) {
		String cause = "select count(*) from url_preview_fb where url = '" + escapeSql(sourceUrl) + "'";
		Cursor cursor = select(cause);
		try {
			if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0) {
				return true;
			}
		} finally {
			closeCursor(cursor);
		}
		return false;
	}
	
	/**
	 * Only the first image's url is stored, and image_url is left out when the list is null or
	 * empty. An empty site_name falls back to the preview's own url field, not the url argument.
	 * reg_dt is stamped with the current time on every insert or update.
	 */
	private ContentValues toContentValues(String url, UrlPreview preview) {
		ContentValues content = new ContentValues();
		
		content.put("url_id", preview.id);
		content.put("url", url);
		content.put("type", preview.type);
		content.put("title", preview.title);
		if(preview.image != null && !preview.image.isEmpty()) {
			content.put("image_url", preview.image.get(0).url);
		}
		content.put("description", preview.description);
		content.put("site_name", isEmpty(preview.site_name) ? preview.url : preview.site_name);
		content.put("updated_time", preview.updated_time);
		content.put("reg_dt", DateUtil.getCurrentLocalTimeToUtc());
		
		return content;
	}
	
	/**
	 * is_done is always true for a row read from the table. is_succ is true only when the stored
	 * url column is non-empty.
	 */
	private UrlPreview readPreview(Cursor cursor) {
		
		UrlPreview preview = new UrlPreview();
		preview.id = getString(cursor, "url_id");
		preview.url = getString(cursor, "url");
		preview.type = getString(cursor, "type");
		preview.title = getString(cursor, "title");
		preview.img_url = getString(cursor, "image_url");
		preview.description = getString(cursor, "description");
		preview.site_name = getString(cursor, "site_name");
		preview.updated_time = getString(cursor, "updated_time");
		preview.reg_dt = getString(cursor, "reg_dt");
		preview.is_done = true;
		preview.is_succ = !Utils.isEmpty(preview.url);
		
		return preview;
	}

	private UrlPreview getCached(String url) {
		if(cache != null) {
			return cache.get(url);
		}
		return null;
	}

	private void putCached(String url, UrlPreview preview) {
		if(cache == null) return;
		cache.put(url, preview);
	}

	private void removeCache(String url) {
		if(cache == null) return;
		cache.remove(url);
	}

}
