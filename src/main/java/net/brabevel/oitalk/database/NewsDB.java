/*
 * Stores party news (notices, schedules and timelines) in the party_news table, with attachments
 * in one file table per kind, through a single shared instance. adds is the sync entry point: each
 * received board is either deleted or upserted through insert, which calls isExist and then
 * inserts or calls update, and after a successful upsert its files go through replaceFiles. The
 * group's sync time is then stored in NewsSyncDtDB. gets reads recent rows back, and fromCursor
 * rebuilds the matching subclass for each row and loads its files through DBManager. A map keyed
 * by article id holds cached boards in memory.
 */
package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.brabevel.common.Debug;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.api.model.Article;
import net.brabevel.oitalk.api.model.ArticleType;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Content;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.api.model.Schedule;
import net.brabevel.oitalk.api.model.Sec;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model._File;

public class NewsDB extends BaseDB {

	/**
	 * Filled only by cacheBoard, emptied by clearCached and handed out directly by getCached.
	 */
	private Map<String, Board> cachedBoards = new HashMap<>();

	// Doubles single quotes so a value cannot break out of a quoted SQL literal.
	protected String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Picks the subclass from the board_type value: N gives a Notice, T a Timeline, and any other
	 * type value a Schedule. Each call also queries that article's files through DBManager, so
	 * reading n rows makes n extra lookups.
	 */
	private Board fromCursor(Cursor cursor) {
		String board_type = getString(cursor, "board_type");
		ArticleType._Value at = Article.getTypeValue(board_type);
		Board board = (at == ArticleType._Value.N) ? new Notice() : ((at == ArticleType._Value.T) ? new Timeline() : new Schedule());
		board._id = getString(cursor, "article_id");
		board.group_id = getString(cursor, "group_id");
		board.party_id = getString(cursor, "party_id");
		board.creator_id = getString(cursor, "creator_id");
		board.creator_name = getString(cursor, "creator_name");
		board.creator_photo_thumb_url = getString(cursor, "creator_photo_thumb_url");
		board.title = getString(cursor, "title");
		board.emoticon = getString(cursor, "emoticon");
		if (board.content == null) {
			board.content = new Content();
		}
		board.content.type = getString(cursor, "content_type");
		board.content.body = getString(cursor, "content_body");
		board.read = getIntToBool(getInt(cursor, "read"));
		board.num_good = getInt(cursor, "num_good");
		board.num_reply = getInt(cursor, "num_reply");
		board.reg_dt = getString(cursor, "reg_dt");
		board.update_dt = getString(cursor, "update_dt");
		board.important_dt = getString(cursor, "important_dt");
		board.deleted = getIntToBool(getInt(cursor, "deleted"));
		board.opened = getIntToBool(getInt(cursor, "opened"));
		board.board_type = board_type;

		if (board.sec == null) {
			board.sec = new Sec();
		}
		board.sec.type = getString(cursor, "sec_type");
		// Null sec fields become empty strings, so a board built here never carries a null
		// sec.type or sec.pw.
		if (board.sec.type == null) {
			board.sec.type = "";
		}
		board.sec.pw = getString(cursor, "sec_pw");
		if (board.sec.pw == null) {
			board.sec.pw = "";
		}
		List<_File> files;
		if (board instanceof Notice) {
			((Notice)board).category_id = getString(cursor, "category_id");
			files = DBManager.getInstance().getNoticeFiles(board._id);
		} else if (board instanceof Schedule) {
			((Schedule)board).allday = getIntToBool(getInt(cursor, "schedule_allday"));
			((Schedule)board).type = getString(cursor, "schedule_type");
			((Schedule)board).isPrivate = getIntToBool(getInt(cursor, "schedule_isprivate"));
			((Schedule)board).start_dt = getString(cursor, "schedule_start_dt");
			((Schedule)board).end_dt = getString(cursor, "schedule_end_dt");
			files = DBManager.getInstance().getScheduleFiles(board._id);
		} else {
			((Timeline)board).board_id = getString(cursor, "board_id");
			files = DBManager.getInstance().getTimelineFiles(board._id);
		}
		board.files = files;
		return board;
	}

	private Board getCachedBoard(String articleId) {
		return cachedBoards.get(articleId);
	}

	/**
	 * The article id goes into the column that matches the table: notices_file uses notice_id,
	 * schedules_file uses schedule_id, and any other name uses timeline_id. party_id is written as
	 * an empty string, which is what deleteFiles matches on.
	 */
	private ContentValues buildFileValues(String table, String group_id, String article_id, String local_path, _File file) {

		ContentValues values = new ContentValues();
		values.put("group_id", getGroupId(group_id));
		values.put("party_id", "");
		values.put(
				table.equals("notices_file") ? "notice_id" : (table.equals("schedules_file") ? "schedule_id" : "timeline_id"),
				article_id);
		values.put("files_id", file.getId());
		values.put("files_name", file.name);
		values.put("files_url", file.url);
		values.put("files_size", file.size);
		values.put("files_md5", file.md5);
		values.put("files_thumb_url", file.thumb_url);
		values.put("files_reg_dt", file.reg_dt);
		values.put("files_width", file.getWidth());
		values.put("files_height", file.getHeight());
		values.put("files_thumb_width", file.getThumbWidth());
		values.put("files_thumb_height", file.getThumbHeight());
		values.put("files_large_url", file.large_url);
		values.put("files_large_size", file.large_size);
		values.put("files_local_path", local_path);
		return values;
	}

	/**
	 * board_type is written as the letter N, T or S, which fromCursor reads back to choose the
	 * subclass. A board that is none of the three subclasses gets no board_type and no subclass
	 * columns.
	 */
	private ContentValues buildValues(Board board) {
		ContentValues values = new ContentValues();
		values.put("group_id", getGroupId(board.group_id));
		values.put("party_id", getPartyId(board.party_id));
		values.put("article_id", getString(board._id));
		values.put("creator_id", getString(board.creator_id));
		values.put("creator_name", getString(board.creator_name));
		values.put("creator_photo_thumb_url", getString(board.creator_photo_thumb_url));
		values.put("title", getString(board.title));
		values.put("emoticon", getString(board.emoticon));
		values.put("content_type", getString(board.content.type));
		values.put("content_body", getString(board.content.body));
		values.put("read", getBoolToInt(board.read));
		values.put("opened", getBoolToInt(board.opened));
		values.put("num_good", board.num_good);
		values.put("num_reply", board.num_reply);
		values.put("reg_dt", getString(board.reg_dt));
		values.put("update_dt", getString(board.update_dt));
		values.put("deleted", getBoolToInt(board.deleted));
		values.put("important_dt", getString(board.important_dt));

		if (board instanceof Notice) {
			values.put("category_id", getString(((Notice)board).category_id));
			values.put("board_type", "N");
		} else if (board instanceof Timeline) {
			values.put("board_id", getString(((Timeline)board).board_id));
			values.put("board_type", "T");
		} else if (board instanceof Schedule) {
			values.put("schedule_allday", getBoolToInt(((Schedule)board).allday));
			values.put("schedule_type", getString(((Schedule)board).type));
			values.put("schedule_isprivate", getBoolToInt(((Schedule)board).isPrivate));
			values.put("schedule_start_dt", getString(((Schedule)board).start_dt));
			values.put("schedule_end_dt", getString(((Schedule)board).end_dt));
			values.put("board_type", "S");
		}
		if (board.sec != null) {
			values.put("sec_type", getString(board.sec.type));
			values.put("sec_pw", getString(board.sec.pw));
		}
		return values;
	}

	/**
	 * A null or empty list returns before anything is deleted, so the attachment rows already
	 * stored for the article are kept.
	 */
	private void replaceFiles(String table, String group_id, String article_id, List<_File> files) {
		if (files == null || files.isEmpty()) {
			return;
		}
		// Local paths of files already on the device are read before the delete and written back
		// onto the new row with the same file id. A file with no saved path gets an empty string.
		// Example: if file f1 had path p, the re-inserted f1 row still has p.
		Map<String, String> local_paths = getArticleFileLocalPaths(table, article_id);
		deleteFiles(table, group_id, article_id);
		for (_File file : files) {
			if (file == null) {
				continue;
			}
			String v = "";
			if (!local_paths.isEmpty()) {
				if (local_paths.containsKey(file._id)) {
					v = local_paths.get(file._id);
				}
			}
			insertFile(table, group_id, article_id, v, file);
		}
	}

	/**
	 * Boards without an id are not cached, and a later board with the same id replaces the earlier
	 * one.
	 */
	private void cacheBoard(Board board) {
		if (board != null && !Utils.isEmpty(board._id)) {
			cachedBoards.put(board._id, board);
		}
	}

	/**
	 * The holder class is initialised on the first getInstance call, and the JVM runs that
	 * initialisation once, so every caller shares one NewsDB.
	 */
	private static class NewsDbHolder {
		private static final NewsDB instance = new NewsDB();
	}

	public static NewsDB getInstance() {
		return NewsDbHolder.instance;
	}

	/**
	 * True only when the insert result is positive.
	 */
	private boolean insertFile(String table, String group_id, String article_id, String local_path, _File file) {
		return insert(table, buildFileValues(table, group_id, article_id, local_path, file)) > 0;
	}

	private void removeCached(String article_id) {
		if (cachedBoards.containsKey(article_id)) {
			cachedBoards.remove(article_id);
		}
	}

	/**
	 * Deleted entries remove the stored row and skip the file step. The rest are upserted, and
	 * their attachments are replaced only when the upsert reports success. The sync time is stored
	 * after all three lists, even when every list is empty. None of the lists may be null, since
	 * each is iterated directly.
	 */
	public void adds(String groupId, List<Notice> notices, List<Schedule> schedules, List<Timeline> timelines, String latestReceivedDateTime) {
		for (Notice notice : notices) {
			if (notice.deleted) {
				// This delete matches the row stored under the notice's own party_id.
				delete(groupId, getPartyId(notice.party_id), notice._id);
				continue;
			}
			if (insert(groupId, notice.party_id, notice._id, buildValues(notice), false)) {
				replaceFiles("notices_file", groupId, notice._id, notice.files);
			}
		}
		for (Schedule schedule : schedules) {
			if (schedule.deleted) {
				delete(groupId, getPartyId(schedule.party_id), schedule._id);
				continue;
			}
			if (insert(groupId, schedule.party_id, schedule._id, buildValues(schedule), false)) {
				replaceFiles("schedules_file", groupId, schedule._id, schedule.files);
			}
		}
		for (Timeline timeline : timelines) {
			if (timeline.deleted) {
				delete(groupId, getPartyId(timeline.party_id), timeline._id);
				continue;
			}
			if (insert(groupId, timeline.party_id, timeline._id, buildValues(timeline), false)) {
				replaceFiles("timelines_file", groupId, timeline._id, timeline.files);
			}
		}
		NewsSyncDtDB.getInstance().insert(groupId, latestReceivedDateTime, false);
	}

	public void clearCached() {
		if (cachedBoards != null) {
			cachedBoards.clear();
		}
	}

	public boolean delete() {
		return delete("party_news");
	}

	@Override
	public boolean delete(@NonNull String groupId) {
		return delete("party_news", "group_id =? ", new String[] { groupId });
	}

	public boolean delete(String group_id, String party_id) {
		return delete("party_news", "group_id =? and party_id = ? ", new String[] {
			group_id, party_id
		});
	}

	public boolean delete(String group_id, String party_id, String article_id) {
		return delete("party_news", "group_id =? and party_id = ? and article_id =? ", new String[] {
			group_id, party_id, article_id
		});
	}

	/**
	 * party_id is matched against an empty string, the value buildFileValues writes. The id column
	 * is chosen by table name, in the same way as in buildFileValues.
	 */
	public boolean deleteFiles(String table, String group_id, String article_id) {
		return delete(table,
				table.equals("notices_file")
						? " group_id =? and party_id =? and  notice_id =? "
						: (table.equals("schedules_file")
						? " group_id =? and party_id =? and  schedule_id =? "
						: " group_id =? and party_id =? and  timeline_id =? "), new String[] {
				getGroupId(group_id), "", article_id
		});
	}

	// Removes news registered five days ago or earlier.
	public boolean deleteOldDatas(String groupId) {
		// The cutoff is now minus 432000000 ms (5 × 86400000), converted to UTC and compared with
		// reg_dt.
		return delete("party_news", " group_id = ? and reg_dt <= ? ",
				new String[] { groupId, DateUtil.convertCurrentLocalTimeToUtc(DateUtil.getCurrentTimeMillis() - 432000000L) });
	}

	public Map<String, String> getArticleFileLocalPaths(String table, String article_id) {
		// article_id is escaped before it is quoted into the query. Empty paths are excluded in
		// SQL, and empty or null ones again in the loop, so the map holds only non-empty paths
		// keyed by files_id. With no matching rows the map is empty.
		Cursor c = select(" select files_id, files_local_path from " + table +
				(table.equals("notices_file") ? " where notice_id = '" : (table.equals("schedules_file") ? " where schedule_id = '" : " where timeline_id = '")) + escapeSql(article_id) + "'" +
				" and files_local_path != '' ");
		Map<String, String> paths = new HashMap<>();
		try {
			if (c != null && c.getCount() > 0 && c.moveToFirst()) {
				do {
					String file_id = getString(c, "files_id");
					String path = getString(c, "files_local_path");
					if (!TextUtils.isEmpty(path)) {
						paths.put(file_id, path);
					}
				} while (c.moveToNext());
			}
		} finally {
			closeCursor(c);
		}
		return paths;
	}

	/**
	 * Returns the field itself, not a copy, so changes made by callers change the cache.
	 */
	public Map<String, Board> getCached() {
		return cachedBoards;
	}

	// Loads news registered within the last four days, oldest first.
	public Map<String, Board> gets(String groupId) {
		Map<String, Board> boardList = new HashMap<>();
		// The cutoff is now minus 345600000 ms (4 × 86400000) in UTC, so rows between four and
		// five days old stay stored until deleteOldDatas removes them, but are not loaded here.
		Cursor c = select(" select * from party_news where group_id = '" + escapeSql(groupId) + "' and reg_dt > '" + DateUtil.convertCurrentLocalTimeToUtc(DateUtil.getCurrentTimeMillis() - 345600000L) + "' order by reg_dt asc");
		try {
			String key = "**NewsDB gets";
			Debug.beginTimeTracking(key);
			if (c != null && c.getCount() > 0 && c.moveToFirst()) {
				do {
					Board board = fromCursor(c);
					// Keyed by article id, so when two rows share one, the row registered later
					// wins, because rows arrive in ascending reg_dt order.
					boardList.put(board._id, board);
				} while (c.moveToNext());
			}
			Debug.endTimeTracking(key);
		} finally {
			closeCursor(c);
		}
		return boardList;
	}


	public long insert(ContentValues values, boolean close) {
		return insert("party_news", values, close);
	}

	/**
	 * isExist decides between insert and update. Example: a board already stored under the same
	 * group, party and article id is updated in place, not added a second time.
	 */
	public boolean insert(String groupId, String partyId, String articleId, ContentValues values, boolean close) {
		boolean result;
		if (!isExist(groupId, partyId, articleId)) {
			result = (insert(values, close) > 0);
		} else {
			result = (update(groupId, partyId, articleId, values) > 0);
		}
		return result;
	}

	public boolean isExist(String group_id, String party_id, String article_id) {
		Cursor c = select("select count(*) from party_news where group_id = '" + escapeSql(group_id) + "' and party_id = '" + escapeSql(party_id) + "' and article_id = '" + escapeSql(article_id) + "'");
		try {
			return c != null && c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			closeCursor(c);
		}
	}

	/**
	 * Removes group_id, party_id, creator_id and board_type from the caller's values, so those
	 * stored columns keep their values, and the row is found through the where arguments instead.
	 * The caller sees its ContentValues changed.
	 */
	public int update(String group_id, String party_id, String article_id, ContentValues values) {
		values.remove("group_id");
		values.remove("party_id");
		values.remove("creator_id");
		values.remove("board_type");
		return update("party_news", values, "group_id = ? and party_id = ? and article_id = ?", new String[]{
				group_id, party_id, article_id
		});
	}

}
