/*
 * Moves polls between API model objects and local SQLite tables: chat_poll holds the poll itself,
 * and chat_poll_item, chat_winner_item, poll_file, vote_count_sec and approver hold its child
 * rows. The *Values builders flatten a model into ContentValues for insert and update, and the
 * read helpers rebuild models from a Cursor's current row. addPoll picks insert or update by
 * poll_id. File and vote-counting rows are always cleared before they are written again, and item
 * and winner rows are replaced on update, so saving the same poll twice does not duplicate them.
 * getPoll reassembles the whole poll for one chat, and the delete overloads remove poll rows and
 * their children by group, by group and room, or by poll_id. All callers share one instance
 * returned by getInstance.
 */
package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.api.model.Approver;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.api.model.PollItem;
import net.brabevel.oitalk.api.model.VoteCountSec;
import net.brabevel.oitalk.api.model.WinnerItem;
import net.brabevel.oitalk.api.model._File;

public class PollDB extends BaseDB {

	/**
	 * Builds one approver row keyed to its poll. group_id and party_id are passed through
	 * getGroupId and getPartyId before they are stored, while room, ref and poll ids are stored as
	 * given.
	 */
	private ContentValues approverValues(String group_id, String party_id, String room_id, String ref_id, String poll_id, Approver approver) {
		ContentValues values = new ContentValues();
		values.put("group_id", group_id = getGroupId(group_id));
		values.put("party_id", party_id = getPartyId(party_id));
		values.put("room_id", room_id);
		values.put("ref_id", ref_id);
		values.put("poll_id", poll_id);
		values.put("name", approver.name);
		values.put("mobi_e164", approver.mobi_e164);
		values.put("state", approver.state);
		values.put("ok_dt", approver.ok_dt);

		return values;
	}

	/**
	 * Item columns come from pollItemValues. The five key columns added here are what the
	 * chat-scoped and poll-scoped delete and select queries filter on.
	 */
	private ContentValues chatPollItemValues(String group_id, String party_id, String room_id, String chat_id, String poll_id, PollItem item) {
		ContentValues values = pollItemValues(item);

		values.put("group_id", group_id);
		values.put("party_id", party_id);
		values.put("room_id", room_id);
		values.put("chat_id", chat_id);
		values.put("poll_id", poll_id);

		return values;
	}

	/**
	 * Size is stored as its decimal string, e.g. 2048 becomes "2048", and getPollFile reads it
	 * back with getLong.
	 */
	private ContentValues pollFileValues(String group_id, String room_id, String ref_id, String poll_id, _File file) {
		ContentValues values = new ContentValues();

		values.put("group_id", group_id);
		values.put("room_id", room_id);
		values.put("ref_id", ref_id);
		values.put("poll_id", poll_id);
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
	 * Adds the key columns plus state, ender_id and party_id on top of pollValues. updatePoll
	 * writes only pollValues, so these three keep the values from the first insert.
	 */
	private ContentValues chatPollValues(String group_id, String room_id, String chat_id, Poll poll) {
		ContentValues values = pollValues(poll);

		values.put("group_id", group_id);
		values.put("party_id", poll.party_id);
		values.put("room_id", room_id);
		values.put("chat_id", chat_id);
		values.put("poll_id", poll.getId());
		values.put("state", poll.state);
		values.put("ender_id", poll.ender_id);

		return values;
	}

	/**
	 * File columns are written only when the item has a file, so a file-less item leaves them
	 * unset in the row.
	 */
	private ContentValues pollItemValues(PollItem item) {
		ContentValues values = new ContentValues();

		values.put("poll_item_id", item._id);
		values.put("poll_count", item.getPollCount());
		values.put("i_selected", getBoolToInt(item.i_selected));
		values.put("value", item.value);

		if(item.file != null) {
			values.put("file_url", item.file.url);
			values.put("file_width", item.file.getWidth());
			values.put("file_height", item.file.getHeight());
			values.put("file_size", item.file.size);
			values.put("file_thumb_url", item.file.thumb_url);
			values.put("file_thumb_width", item.file.getThumbWidth());
			values.put("file_thumb_height", item.file.getThumbHeight());
			values.put("reg_dt", item.file.reg_dt);
		}

		return values;
	}

	/**
	 * Booleans go through getBoolToInt and the winner id list through convertListItemToStr, which
	 * pair with getIntToBool and convertStrToList in getPoll(Cursor). The counts are written from
	 * the poll's getters but read back with getFloat.
	 */
	private ContentValues pollValues(Poll poll) {
		ContentValues values = new ContentValues();

		values.put("type", poll.type);
		values.put("subject", poll.subject);
		values.put("start_dt", poll.start_dt);
		values.put("end_dt", poll.end_dt);
		values.put("selectable_count", poll.selectable_count);
		values.put("show_stats", poll.show_stats);
		values.put("secret", getBoolToInt(poll.secret));
		values.put("open_member", getBoolToInt(poll.open_member));
		values.put("retryable", getBoolToInt(poll.retryable));
		values.put("one_vote_per_household", getBoolToInt(poll.one_vote_per_household));
		values.put("auto_report", getBoolToInt(poll.auto_report));
		values.put("auto_report_state", poll.auto_report_state);
		values.put("i_selected", getBoolToInt(poll.i_selected));
		values.put("manually_report_desc", poll.manually_report_desc);
		values.put("winner_item_ids", convertListItemToStr(poll.winner_item_id));
		values.put("total_member_count", poll.getTotalMemberCount());
		values.put("total_poll_count", poll.getTotalPollCount());
		values.put("total_household_count", poll.getTotalHouseHoldCount());
		values.put("reg_dt", poll.reg_dt);
		values.put("update_dt", poll.update_dt);
		values.put("deleted", getBoolToInt(poll.deleted));

		return values;
	}

	/**
	 * Writes the single vote-counting row for a poll; its approver list is stored separately by
	 * insertApprover.
	 */
	private ContentValues voteCountSecValues(String group_id, String party_id, String room_id, String ref_id, String poll_id, VoteCountSec voteCountSec) {
		ContentValues values = new ContentValues();

		values.put("group_id", group_id = getGroupId(group_id));
		values.put("party_id", party_id = getPartyId(party_id));
		values.put("room_id", room_id);
		values.put("ref_id", ref_id);
		values.put("poll_id", poll_id);
		values.put("enabled", getBoolToInt(voteCountSec.enabled));
		values.put("type", voteCountSec.type);
		values.put("approved", getBoolToInt(voteCountSec.approved));

		return values;
	}

	private ContentValues chatWinnerItemValues(String group_id, String party_id, String room_id, String chat_id, String poll_id, WinnerItem item) {
		ContentValues values = winnerItemValues(item);

		values.put("group_id", group_id);
		values.put("party_id", party_id);
		values.put("room_id", room_id);
		values.put("chat_id", chat_id);
		values.put("poll_id", poll_id);

		return values;
	}

	/**
	 * Winner rows keep only the file's thumbnail fields, which are exactly what
	 * getWinnerItem(Cursor) reads back.
	 */
	private ContentValues winnerItemValues(WinnerItem winnerItem) {
		ContentValues values = new ContentValues();

		values.put("winner_item_id", winnerItem._id);
		values.put("value", winnerItem.value);

		if(winnerItem.file != null) {
			values.put("file_thumb_url", winnerItem.file.thumb_url);
			values.put("file_thumb_width", winnerItem.file.getThumbWidth());
			values.put("file_thumb_height", winnerItem.file.getThumbHeight());
		}

		return values;
	}

	/**
	 * Reads only the approver's own fields; the key columns stay in the table and are not copied
	 * to the model.
	 */
	private Approver readApprover(@NonNull Cursor cursor) {
		Approver approver = new Approver();

		approver.name = getString(cursor, "name");
		approver.mobi_e164 = getString(cursor, "mobi_e164");
		approver.state = getString(cursor, "state");
		approver.ok_dt = getString(cursor, "ok_dt");

		return approver;
	}

	/**
	 * enabled and approved are read with getBoolean, unlike getPoll(Cursor), which pairs getInt
	 * with getIntToBool.
	 */
	private VoteCountSec readVoteCountSec(@NonNull Cursor cursor) {
		VoteCountSec voteCountSec = new VoteCountSec();

		voteCountSec.enabled = getBoolean(cursor, "enabled");
		voteCountSec.type = getString(cursor, "type");
		voteCountSec.approved = getBoolean(cursor, "approved");

		return voteCountSec;
	}

	// Doubles single quotes so the value can sit inside a quoted SQL literal
	protected String escapeSql(String value) {
		// For example, it's becomes it''s; a null value is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Holder idiom: the JVM initialises this nested class, and so creates the instance, only when
	 * getInstance first touches it, and class initialisation runs once.
	 */
	private static class PollDBHolder {
		private final static PollDB instance = new PollDB();
	}

	public static PollDB getInstance() { return PollDBHolder.instance; }

	/**
	 * Existence is checked by poll_id alone, but updatePoll also matches group, room and chat. A
	 * poll_id stored under another chat therefore updates zero rows and returns false without
	 * inserting anything. For a new poll, the children are written only after the chat_poll insert
	 * succeeds, and chat_id is passed as the ref_id of file and vote-counting rows.
	 */
	public boolean addPoll(String group_id, String room_id, String chat_id, Poll poll) {
		boolean result = false;
		Debug.trace("+++++ insertChatPoll >>>>");

		if(isExistPoll(poll.getId())) {
			result = updatePoll(group_id, room_id, chat_id, poll);
		} else {
			if (insert("chat_poll", chatPollValues(group_id, room_id, chat_id, poll)) > 0) result = true;

			if (result) {
				insertPollFiles(group_id, room_id, chat_id, poll.getId(), poll.files);
				// A null or empty item list clears any item rows already stored under this chat. A
				// non-empty list is appended without a prior delete.
				if (poll.items != null && !poll.items.isEmpty()) {
					addPollItems(group_id, poll.party_id, room_id, chat_id, poll.getId(), poll.items);
				} else {
					deletePollItem(group_id, room_id, chat_id);
				}

				if (poll.winner_items != null && !poll.winner_items.isEmpty()) {
					addWinnerItems(group_id, poll.party_id, room_id, chat_id, poll.getId(), poll.winner_items);
				} else {
					deleteWinnerItem(group_id, room_id, chat_id);
				}

				// Runs even when vote_count_sec is null, which only clears the counting and
				// approver rows stored for this poll.
				insertVoteCountSec(group_id, poll.party_id, room_id, chat_id, poll.getId(), poll.vote_count_sec);
			}
		}

		return result;
	}

	/**
	 * Inserts each item in list order; failed inserts are not reported.
	 */
	public void addPollItems(String group_id, String party_id, String room_id, String chat_id, String poll_id, List<PollItem> items) {
		for(PollItem item : items) { insertPollItem(group_id, party_id, room_id, chat_id, poll_id, item); }
	}

	public void addWinnerItems(String group_id, String party_id, String room_id, String chat_id, String poll_id, List<WinnerItem> winnerItems) {
		for(WinnerItem item : winnerItems) insertWinnerItem(group_id, party_id, room_id, chat_id, poll_id, item);
	}

	/**
	 * The result reflects only the chat_poll delete. The child deletes run regardless, and
	 * deleteVoteCountSec also removes the group's approvers.
	 */
	@Override
	public boolean delete(String group_id) {
		boolean result = delete("chat_poll", "group_id = ?", new String[]{ group_id });
		deletePollItem(group_id);
		deleteWinnerItem(group_id);
		deletePollFiles(group_id);
		deleteVoteCountSec(group_id);

		return result;
	}

	public boolean delete(String group_id, String room_id) {
		// An empty room_id widens the delete to the whole group.
		if(Utils.isEmpty(room_id)) return delete(group_id);
		boolean result = delete("chat_poll", "group_id = ? and room_id = ?", new String[]{ group_id, room_id });
		deletePollItem(group_id, room_id);
		deleteWinnerItem(group_id, room_id);
		deletePollFiles(group_id, room_id);
		deleteVoteCountSec(group_id, room_id);

		return result;
	}

	public boolean deleteApprover(String group_id) {
		return delete("approver", " group_id = ?", new String[]{ group_id });
	}

	public boolean deleteApprover(String group_id, String room_id) {
		return delete("approver", " group_id = ? and room_id = ? ", new String[]{ group_id, room_id });
	}

	public boolean deleteApproverById(String poll_id) {
		return delete("approver", " poll_id = ?", new String[]{ poll_id });
	}

	public boolean deletePollFiles(String group_id) {
		return delete("poll_file", " group_id = ? ", new String[]{ group_id });
	}

	public boolean deletePollFiles(String group_id, String room_id) {
		return delete("poll_file", " group_id = ? and room_id = ? ", new String[]{ group_id, room_id });
	}

	public boolean deletePollFiles(String group_id, String room_id, String ref_id) {
		return delete("poll_file", " group_id = ? and room_id = ? and ref_id = ? ", new String[]{ group_id, room_id, ref_id });
	}

	public boolean deletePollFilesByPollId(String poll_id) {
		return delete("poll_file", " poll_id = ? ", new String[]{ poll_id });
	}

	/**
	 * Item deletes narrow from group, to room, to chat, to poll. addPoll uses the chat form and
	 * updatePoll the poll form.
	 */
	public void deletePollItem(String group_id) {
		delete("chat_poll_item", " group_id =? ", new String[]{ group_id });
	}

	public void deletePollItem(String group_id, String room_id) {
		delete("chat_poll_item", "group_id =? and room_id =?", new String[]{ group_id, room_id });
	}

	public void deletePollItem(String group_id, String room_id, String chat_id) {
		delete("chat_poll_item", "group_id =? and room_id =? and chat_id =?", new String[]{ group_id, room_id, chat_id });
	}

	public boolean deletePollItem(String group_id, String room_id, String chat_id, String poll_id) {
		return delete("chat_poll_item", " group_id =? and room_id =? and chat_id =? and poll_id = ?", new String[]{ group_id, room_id, chat_id, poll_id });
	}

	/**
	 * Approvers belong to vote counting, so each vote_count_sec delete removes the approvers that
	 * match the same filter.
	 */
	public void deleteVoteCountSec(String group_id) {
		delete("vote_count_sec", " group_id = ? ", new String[]{ group_id });
		deleteApprover(group_id);
	}

	public void deleteVoteCountSec(String group_id, String room_id) {
		delete("vote_count_sec", " group_id = ? and room_id = ? ", new String[]{ group_id, room_id });
		deleteApprover(group_id, room_id);
	}

	public void deleteVoteCountSecById(String poll_id) {
		delete("vote_count_sec", " poll_id = ? ", new String[]{ poll_id });
		deleteApproverById(poll_id);
	}

	public void deleteWinnerItem(String group_id) {
		delete("chat_winner_item", " group_id =? ", new String[]{ group_id });
	}

	public void deleteWinnerItem(String group_id, String room_id) {
		delete("chat_winner_item", "group_id =? and room_id =?", new String[]{ group_id, room_id });
	}

	public void deleteWinnerItem(String group_id, String room_id, String chat_id) {
		delete("chat_winner_item", "group_id =? and room_id =? and chat_id =?", new String[]{ group_id, room_id, chat_id });
	}

	public boolean deleteWinnerItem(String group_id, String room_id, String chat_id, String poll_id) {
		return delete("chat_winner_item", " group_id = ? and room_id = ? and chat_id = ? and poll_id = ?", new String[]{ group_id, room_id, chat_id, poll_id });
	}

	/**
	 * Returns null rather than an empty list when the poll has no approvers, so callers must check
	 * for null. poll_id goes through escapeSql because it is concatenated into the SQL text.
	 */
	public List<Approver> getApprover(String poll_id) {
		Cursor cursor = select(" select * from approver where poll_id = '" + escapeSql(poll_id) + "' ");

		List<Approver> list = null;
		try{
			if (cursor != null) {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					list = new ArrayList<>();
					do {
						list.add(readApprover(cursor));
					} while (cursor.moveToNext());
				}
			}

		} finally {
			closeCursor(cursor);
		}

		return list;
	}

	/**
	 * Reads the row at the cursor's current position without moving the cursor. Both _id and
	 * ref_id take the poll_id column, and child lists are not loaded here.
	 */
	public Poll getPoll(Cursor cursor) {
		Poll poll = new Poll();

		poll.group_id = getString(cursor, "group_id");
		poll.party_id = getString(cursor, "party_id");
		poll._id = poll.ref_id = getString(cursor, "poll_id");
		poll.creator_id = getString(cursor, "creator_id");
		poll.creator_name = getString(cursor, "creator_name");
		poll.creator_photo_thumb_url = getString(cursor, "creator_photo_thumb_url");
		poll.type = getString(cursor, "type");
		poll.subject = getString(cursor, "subject");
		poll.state = getString(cursor, "state");
		poll.selectable_count = getInt(cursor, "selectable_count");
		poll.show_stats = getString(cursor, "show_stats");
		poll.start_dt = getString(cursor, "start_dt");
		poll.end_dt = getString(cursor,"end_dt");
		poll.ender_id = getString(cursor, "ender_id");
		poll.secret = getIntToBool(getInt(cursor, "secret"));
		poll.open_member = getIntToBool(getInt(cursor, "open_member"));
		poll.retryable = getIntToBool(getInt(cursor, "retryable"));
		poll.one_vote_per_household = getIntToBool(getInt(cursor, "one_vote_per_household"));
		poll.auto_report = getIntToBool(getInt(cursor, "auto_report"));
		poll.auto_report_state = getString(cursor, "auto_report_state");
		poll.i_selected = getIntToBool(getInt(cursor, "i_selected"));
		poll.manually_report_desc = getString(cursor, "manually_report_desc");


		// Inverse of the convertListItemToStr call in pollValues.
		poll.winner_item_id = convertStrToList(getString(cursor, "winner_item_ids"));

		poll.total_member_count = getFloat(cursor, "total_member_count");
		poll.total_poll_count = getFloat(cursor, "total_poll_count");
		poll.total_household_count = getFloat(cursor, "total_household_count");
		poll.reg_dt = getString(cursor,"reg_dt");
		poll.update_dt = getString(cursor,"update_dt");
		poll.deleted = getIntToBool(getInt(cursor,"deleted"));

		return poll;
	}

	/**
	 * Uses only the first matching row. Files and vote counting are looked up by poll id, while
	 * items and winners are looked up by group, room and chat. Winner items are loaded only when
	 * isEnd() reports the poll finished, so for a running poll this method does not set
	 * winner_items.
	 */
	public Poll getPoll(String group_id, String room_id, String chat_id) {
		Poll poll = null;
		Cursor cursor = select(" select * from chat_poll where group_id = '" + escapeSql(group_id) + "' and room_id ='" + escapeSql(room_id) + "' and chat_id = '" + escapeSql(chat_id) + "'");

		try {
			if(cursor != null && cursor.moveToFirst()) {
				poll = getPoll(cursor);
				if(poll != null) {
					poll.files = getPollFiles(poll.getId());
					poll.items = getPollItem(group_id, room_id, chat_id);

					if(poll.isEnd()) poll.winner_items = getWinnerItem(group_id, room_id, chat_id);
					poll.vote_count_sec = getVoteCountSec(poll.getId());
				}
			}

		} finally {
		    closeCursor(cursor);
		}

		return poll;
	}

	public _File getPollFile(Cursor cursor) {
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
	 * Always returns a list, empty when the cursor is null or has no rows.
	 */
	public List<_File> getPollFiles(String poll_id) {
		List<_File> files = new ArrayList<>();
		Cursor cursor = select(" select * from poll_file where poll_id = '" + escapeSql(poll_id) + "' ");

		try {
			if(cursor != null) {
				if(cursor.getCount() > 0) {
					if(cursor.moveToFirst()) {
						do {
							files.add(getPollFile(cursor));
						} while(cursor.moveToNext());
					}
				}
			}
		} finally {
			closeCursor(cursor);
		}

		return files;
	}

	/**
	 * Filters on group, room and chat, not on poll_id, so it returns every item row stored under
	 * that chat.
	 */
	public List<PollItem> getPollItem(String group_id, String room_id, String chat_id) {
		List<PollItem> list = new ArrayList<>();
		Cursor cursor = select(" select * from chat_poll_item where group_id = '" + escapeSql(group_id) + "' and room_id ='" + escapeSql(room_id) + "' and chat_id = '" + escapeSql(chat_id) + "'");

		try{
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						PollItem item = getPollItem(cursor);
						list.add(item);
					} while (cursor.moveToNext());
				}
			}

		} finally {
			closeCursor(cursor);
		}

		return list;
	}

	public PollItem getPollItem(Cursor cursor) {
		PollItem pollItem = new PollItem();

		pollItem._id = getString(cursor, "poll_item_id");
		pollItem.value = getString(cursor, "value");
		pollItem.poll_count = getFloat(cursor, "poll_count");
		pollItem.i_selected = getIntToBool(getInt(cursor, "i_selected"));

		// A _File is attached to every item, even when no file columns were written, so a null
		// file cannot be used to detect a file-less item.
		pollItem.file = new _File();
		pollItem.file.name = getString(cursor, "file_name");
		pollItem.file.url = getString(cursor, "file_url");
		pollItem.file.width = getInt(cursor, "file_width");
		pollItem.file.height = getInt(cursor, "file_height");
		// file_size is read as a string and parsed: an empty value gives 0, "2048" gives 2048, and
		// a non-numeric value makes Long.parseLong throw NumberFormatException.
		String size = getString(cursor, "file_size");
		pollItem.file.size = isEmpty(size) ? 0 : Long.parseLong(size);
		pollItem.file.thumb_url = getString(cursor, "file_thumb_url");
		pollItem.file.thumb_width = getInt(cursor, "file_thumb_width");
		pollItem.file.thumb_height = getInt(cursor, "file_thumb_height");
		pollItem.file.reg_dt = getString(cursor, "reg_dt");

		return pollItem;
	}

	/**
	 * Returns the first row, or null when the poll has no vote-counting row. The finally block
	 * closes the cursor even on the early return.
	 */
	@Nullable
	public VoteCountSec getVoteCountSec(String poll_id) {
		Cursor cursor = select(" select * from vote_count_sec where poll_id = '" + escapeSql(poll_id) + "'");

		try {
			if(cursor != null) {
				if(cursor.getCount() > 0) {
					if(cursor.moveToFirst()) {
						return readVoteCountSec(cursor);
					}
				}
			}
		} finally {
			closeCursor(cursor);
		}

		return null;
	}

	/**
	 * Like getPollItem, this matches the chat rather than the poll and returns an empty list when
	 * nothing is found.
	 */
	public List<WinnerItem> getWinnerItem(String group_id, String room_id, String chat_id) {
		List<WinnerItem> list = new ArrayList<>();
		Cursor cursor = select(" select * from chat_winner_item where group_id = '" + escapeSql(group_id) + "' and room_id ='" + escapeSql(room_id) + "' and chat_id = '" + escapeSql(chat_id) + "'");

		try{
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						list.add(getWinnerItem(cursor));
					} while (cursor.moveToNext());
				}
			}

		} finally {
			closeCursor(cursor);
		}

		return list;
	}

	public WinnerItem getWinnerItem(Cursor cursor) {
		String _id = getString(cursor, "winner_item_id");
		String value = getString(cursor, "value");
		String thumb_url = getString(cursor, "file_thumb_url");
		int thumb_width = getInt(cursor, "file_thumb_width");
		int thumb_height = getInt(cursor, "file_thumb_height");

		return new WinnerItem(_id, value, thumb_url, thumb_width, thumb_height);
	}

	/**
	 * Inserts one row per approver without clearing first; insertVoteCountSec clears beforehand
	 * through deleteVoteCountSecById.
	 */
	public void insertApprover(String group_id, String party_id, String room_id, String ref_id, String poll_id, List<Approver> approverList) {
		for(Approver approver : approverList) {
			insert("approver", approverValues(group_id, party_id, room_id, ref_id, poll_id, approver));
		}
	}

	public boolean insertPollFile(String group_id, String room_id, String ref_id, String poll_id, _File file) {
		return insert("poll_file", pollFileValues(group_id, room_id, ref_id, poll_id, file)) > 0;
	}

	/**
	 * Deletes by poll_id before the null/empty check, so passing no files clears the poll's stored
	 * files. Failures of individual inserts are ignored.
	 */
	public void insertPollFiles(String group_id, String room_id, String ref_id, String poll_id, List<_File> files) {
		deletePollFilesByPollId(poll_id);
		if(files == null || files.isEmpty()) return;

		for(_File file : files) insertPollFile(group_id, room_id, ref_id, poll_id, file);
	}

	public boolean insertPollItem(String group_id, String party_id, String room_id, String chat_id, String poll_id, PollItem item) {
		return insert("chat_poll_item", chatPollItemValues(group_id, party_id, room_id, chat_id, poll_id, item)) > 0;
	}

	/**
	 * Replaces rather than appends: the poll's existing counting and approver rows are removed
	 * first, and a null voteCountSec stops there. Approvers are written only when the
	 * vote_count_sec insert returns a positive result.
	 */
	public void insertVoteCountSec(String group_id, String party_id, String room_id, String ref_id, String poll_id, VoteCountSec voteCountSec) {
		deleteVoteCountSecById(poll_id);

		if(voteCountSec == null) return;

		if (insert("vote_count_sec", voteCountSecValues(group_id, party_id, room_id, ref_id, poll_id, voteCountSec)) > 0) {
			if(voteCountSec.approver != null) insertApprover(group_id, party_id, room_id, ref_id, poll_id, voteCountSec.approver);
		}
	}

	public boolean insertWinnerItem(String group_id, String party_id, String room_id, String chat_id, String poll_id, WinnerItem item) {
		return insert("chat_winner_item", chatWinnerItemValues(group_id, party_id, room_id, chat_id, poll_id, item)) > 0;
	}

	/**
	 * count(*) yields one row holding the count in column 0, and a null cursor reads as not
	 * existing. The check spans every group, room and chat.
	 */
	public boolean isExistPoll(String poll_id) {
		boolean result = false;
		Cursor cursor = select("select count(*) from chat_poll where poll_id = '" + escapeSql(poll_id) + "'");

		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					result = cursor.getInt(0) > 0;
				}
			}
		} finally {
			closeCursor(cursor);
		}

		return result;
	}

	/**
	 * Overwrites only the pollValues columns. Item and winner lists are replaced only when
	 * non-null, so null leaves the stored rows alone while an empty list clears them. Replacement
	 * rows get an empty party_id, and vote counting is always replaced, even with null. If no
	 * chat_poll row matched, none of the children are touched.
	 */
	public boolean updatePoll(String group_id, String room_id, String chat_id, Poll poll) {
		boolean result = update("chat_poll", pollValues(poll), "group_id =? and room_id =? and chat_id =? and poll_id =? ", new String[]{ group_id, room_id, chat_id, poll.getId() }) > 0;

		if(result) {
			if(poll.items != null) {
				deletePollItem(group_id, room_id, chat_id, poll.getId());
				for(PollItem item : poll.items) insertPollItem(group_id, "", room_id, chat_id, poll.getId(), item);
			}

			if(poll.winner_items != null) {
				deleteWinnerItem(group_id, room_id, chat_id, poll.getId());
				for(WinnerItem item : poll.winner_items) insertWinnerItem(group_id, "", room_id, chat_id, poll.getId(), item);
			}

			insertVoteCountSec(group_id, "", room_id, chat_id, poll.getId(), poll.vote_count_sec);
		}

		return result;
	}
}
