/*
 * Keeps chat file attachments in a local database through the inherited BaseDB helpers. It uses
 * three tables: chat_file holds files that belong to a chat, chat_file_temp holds pending entries
 * grouped by a parent number and addressed by req_no, and chat_file_temp_expire_date holds one
 * expiry value per group, room and chat. Reads build a raw SQL string, pass it to select, map each
 * row to a model object and close the cursor. Writes and deletes use ContentValues and bound where
 * arguments. Deleting temp entries by group, or by group and room, first clears the matching
 * expiry rows.
 */
package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.model.ChatFileTemp;
import net.brabevel.oitalk.api.model._File;

public class ChatFileDB extends BaseDB
{
	/**
	 * The holder class is initialised by the JVM only on the first getInstance call, so the single
	 * instance is created lazily and exactly once without explicit locking.
	 */
	private static class InstanceHolder
	{
		private static final ChatFileDB INSTANCE = new ChatFileDB();
	}

	public static ChatFileDB getInstance()
	{
		return InstanceHolder.INSTANCE;
	}

	// Doubles single quotes so the value can sit inside a quoted SQL literal.
	private static String escape(String value)
	{
		// For example it's becomes it''s, so the quote no longer closes the literal. A null value
		// passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	public boolean deleteChatFileTemps(long parentNo)
	{
		String where = " parent_no =? ";
		// The numeric key is bound as its decimal text, for example 42 becomes "42".
		String[] whereArgs = new String[] { Long.toString(parentNo) };
		return delete("chat_file_temp", where, whereArgs);
	}

	public boolean deleteChatFileTemps(String group_id)
	{
		// Expiry rows for the group are removed before the temp rows. The returned flag reflects
		// only the temp-row delete.
		deleteExpireDate(group_id);

		String where = " group_id =? ";
		String[] whereArgs = new String[] { group_id };
		return delete("chat_file_temp", where, whereArgs);
	}

	public boolean deleteChatFileTemps(String group_id, String room_id)
	{
		deleteExpireDate(group_id, room_id);

		String where = " group_id =? and room_id =? ";
		String[] whereArgs = new String[] { group_id, room_id };
		return delete("chat_file_temp", where, whereArgs);
	}

	public boolean deleteChatFiles(String chat_id)
	{
		String where = " chat_id =? ";
		String[] whereArgs = new String[] { chat_id };
		return delete("chat_file", where, whereArgs);
	}

	public boolean deleteChatFiles(String group_id, String room_id)
	{
		// With a room the delete is limited to that room. When room_id is empty by isEmpty, every
		// chat_file row of the whole group is removed.
		if (!isEmpty(room_id)) {
			String where = " group_id =? and room_id =? ";
			String[] whereArgs = new String[] { group_id, room_id };
			return delete("chat_file", where, whereArgs);
		}
		else {
			String where = " group_id =? ";
			String[] whereArgs = new String[] { group_id };
			return delete("chat_file", where, whereArgs);
		}
	}

	public boolean deleteExpireDate(String group_id)
	{
		String where = " group_id = ? ";
		String[] whereArgs = new String[] { group_id };
		return delete("chat_file_temp_expire_date", where, whereArgs);
	}

	public boolean deleteExpireDate(String group_id, String room_id)
	{
		String where = " group_id =? and room_id =? ";
		String[] whereArgs = new String[] { group_id, room_id };
		return delete("chat_file_temp_expire_date", where, whereArgs);
	}

	public boolean deleteExpireDate(String group_id, String room_id, String chat_id)
	{
		String where = " group_id =? and room_id =? and chat_id =? ";
		String[] whereArgs = new String[] { group_id, room_id, chat_id };
		return delete("chat_file_temp_expire_date", where, whereArgs);
	}

	public List<ChatFileTemp> getChatFileTemps(long parentNo)
	{
		// parentNo is a long, so concatenating it cannot add a quote. Ordering by req_no returns
		// the entries in request-number order.
		String query = " select * from chat_file_temp where parent_no = '" + parentNo + "' order by req_no ";
		Cursor cursor = select(query);
		List<ChatFileTemp> result = new ArrayList<ChatFileTemp>();
		if (cursor != null) {
			try {
				// With a null cursor or no rows, the loop is skipped and an empty list is returned
				// rather than null.
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							result.add(cursorToChatFileTemp(cursor));
						} while (cursor.moveToNext());
					}
				}
			}
			catch (Throwable e) {
				// The cursor is closed before rethrowing, so a mapping failure does not leak it.
				// The normal path closes it after the try block.
				closeCursor(cursor);
				throw e;
			}
		}
		closeCursor(cursor);
		return result;
	}

	public List<_File> getChatFiles(String chat_id)
	{
		// Rows come back oldest first, ordered by reg_dt.
		String query = " select * from chat_file where chat_id = '" + escape(chat_id) + "' order by reg_dt ";
		Cursor cursor = select(query);
		List<_File> result = new ArrayList<_File>();
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							result.add(cursorToFile(cursor));
						} while (cursor.moveToNext());
					}
				}
			}
			catch (Throwable e) {
				closeCursor(cursor);
				throw e;
			}
		}
		closeCursor(cursor);
		return result;
	}

	public long getExpireDate(String group_id, String room_id, String chat_id)
	{
		String query = " select expire_dt from chat_file_temp_expire_date where group_id = '" + escape(group_id) + "' and room_id = '" + escape(room_id) + "' and chat_id = '" + escape(chat_id) + "'";
		Cursor cursor = select(query);
		// Zero is the result when the cursor is null or no row matches. Only the first matching
		// row is read.
		long result = 0;
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						result = getLong(cursor, "expire_dt");
					}
				}
			}
			catch (Throwable e) {
				closeCursor(cursor);
				throw e;
			}
		}
		closeCursor(cursor);
		return result;
	}

	public boolean insertChatFile(String group_id, String room_id, String chat_id, _File file)
	{
		ContentValues values = fileToValues(group_id, room_id, chat_id, file);
		// Success means insert returned a positive row id.
		return insert("chat_file", values) > 0;
	}

	public boolean insertChatFileTemp(String group_id, String room_id, long parentNo, ChatFileTemp chatFileTemp)
	{
		ContentValues values = chatFileTempToValues(group_id, room_id, parentNo, chatFileTemp);
		return insert("chat_file_temp", values) > 0;
	}

	public void insertChatFileTemps(String group_id, String room_id, long parentNo, List<ChatFileTemp> chatFileTemps)
	{
		// Each entry is inserted independently with no duplicate check. A failed insert does not
		// stop the loop, and the individual results are discarded.
		for (ChatFileTemp chatFileTemp : chatFileTemps) {
			insertChatFileTemp(group_id, room_id, parentNo, chatFileTemp);
		}
	}

	public void insertChatFiles(String group_id, String room_id, String chat_id, List<_File> fileList)
	{
		// Locking on the shared instance keeps the check-then-insert pairs of concurrent calls to
		// this method from interleaving. Otherwise two threads could both see no row and both
		// insert the same file.
		synchronized (this) {
			if (fileList != null) {
				for (_File f : fileList) {
					// A file whose chat_id and file id pair is already stored is skipped, so
					// calling this again with the same list adds nothing.
					if (isExsitChatFile(chat_id, f._id)) {
						continue;
					}
					insertChatFile(group_id, room_id, chat_id, f);
				}
			}
		}
	}

	public boolean insertExpireDate(String group_id, String room_id, String chat_id, String expire_dt)
	{
		ContentValues values = new ContentValues();
		values.put("group_id", group_id);
		values.put("room_id", room_id);
		values.put("chat_id", chat_id);
		values.put("expire_dt", expire_dt);
		return insert("chat_file_temp_expire_date", values) > 0;
	}

	public boolean isExsitChatFile(String chat_id, String file_id)
	{
		String query = " select count(*) from chat_file where chat_id = '" + escape(chat_id) + "' and file_id = '" + escape(file_id) + "' ";
		Cursor cursor = select(query);
		boolean result = false;
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					// count(*) yields exactly one row. A count of 1 or more gives true, and 0
					// gives false.
					result = cursor.getInt(0) > 0 ? true : false;
				}
			}
			catch (Throwable e) {
				closeCursor(cursor);
				throw e;
			}
		}
		closeCursor(cursor);
		return result;
	}

	public boolean updateChatFileTemp(long req_no, String filePath, String thumbPath)
	{
		ContentValues values = new ContentValues();
		values.put("org_path", filePath);
		values.put("url", filePath);
		// Size and dimensions are read from the file on disk at filePath. wh[0] holds the width
		// and wh[1] the height.
		values.put("size", FileUtil.getFileSize(filePath));
		int[] wh = ImageUtil.getBitmapOfSize(filePath);
		values.put("width", wh[0]);
		values.put("height", wh[1]);
		values.put("thumb_path", thumbPath);
		values.put("thumb_url", thumbPath);
		// The array is reused for the thumbnail's own dimensions, measured from thumbPath.
		wh = ImageUtil.getBitmapOfSize(thumbPath);
		values.put("thumb_width", wh[0]);
		values.put("thumb_height", wh[1]);
		String where = " req_no =? ";
		String[] whereArgs = new String[] { Long.toString(req_no) };
		// Matching is by req_no alone. The result is true when at least one row changed.
		return update("chat_file_temp", values, where, whereArgs) > 0;
	}

	public boolean updateChatFileTemp(long req_no, Api.ChatFileTempResult.Data data)
	{
		ContentValues values = new ContentValues();
		// Only chat_id, file_id, name and thumb_url are overwritten. Paths, sizes and dimensions
		// already in the row are kept.
		values.put("chat_id", data.chat_id);
		values.put("file_id", data.file_id);
		values.put("name", data.name);
		values.put("thumb_url", data.thumb_url);
		String where = " req_no =? ";
		String[] whereArgs = new String[] { Long.toString(req_no) };
		return update("chat_file_temp", values, where, whereArgs) > 0;
	}

	/**
	 * This overwrites the same four columns as the Data overload, but takes them from a
	 * ChatFileTemp.
	 */
	public boolean updateChatFileTemp(long req_no, ChatFileTemp chatFileTemp)
	{
		ContentValues values = new ContentValues();
		values.put("chat_id", chatFileTemp.chat_id);
		values.put("file_id", chatFileTemp.file_id);
		values.put("name", chatFileTemp.name);
		values.put("thumb_url", chatFileTemp.thumb_url);
		String where = " req_no =? ";
		String[] whereArgs = new String[] { Long.toString(req_no) };
		return update("chat_file_temp", values, where, whereArgs) > 0;
	}

	private _File cursorToFile(Cursor cursor)
	{
		_File file = new _File();
		// The stored chat_id becomes ref_id and file_id becomes _id. group_id and room_id are not
		// read back.
		file.ref_id = getString(cursor, "chat_id");
		file._id = getString(cursor, "file_id");
		file.name = getString(cursor, "name");
		file.url = getString(cursor, "url");
		file.size = getLong(cursor, "size");
		file.width = getInt(cursor, "width");
		file.height = getInt(cursor, "height");
		file.thumb_url = getString(cursor, "thumb_url");
		file.thumb_width = getInt(cursor, "thumb_width");
		file.thumb_height = getInt(cursor, "thumb_height");
		file.large_url = getString(cursor, "large_url");
		file.large_size = getLong(cursor, "large_size");
		file.expire_dt = getString(cursor, "expire_dt");
		file.reg_dt = getString(cursor, "reg_dt");
		return file;
	}

	private ChatFileTemp cursorToChatFileTemp(Cursor cursor)
	{
		ChatFileTemp chatFileTemp = new ChatFileTemp();
		// file_id maps to _id. group_id, parent_no and req_no are not copied into the object, so
		// callers needing req_no cannot get it from these results.
		chatFileTemp._id = getString(cursor, "file_id");
		chatFileTemp.room_id = getString(cursor, "room_id");
		chatFileTemp.chat_id = getString(cursor, "chat_id");
		chatFileTemp.creator_id = getString(cursor, "creator_id");
		chatFileTemp.name = getString(cursor, "name");
		chatFileTemp.path = getString(cursor, "path");
		chatFileTemp.org_path = getString(cursor, "org_path");
		chatFileTemp.thumb_path = getString(cursor, "thumb_path");
		chatFileTemp.url = getString(cursor, "url");
		chatFileTemp.size = getLong(cursor, "size");
		chatFileTemp.width = getInt(cursor, "width");
		chatFileTemp.height = getInt(cursor, "height");
		chatFileTemp.thumb_url = getString(cursor, "thumb_url");
		chatFileTemp.thumb_width = getInt(cursor, "thumb_width");
		chatFileTemp.thumb_height = getInt(cursor, "thumb_height");
		chatFileTemp.large_url = getString(cursor, "large_url");
		chatFileTemp.large_size = getLong(cursor, "large_size");
		chatFileTemp.expire_dt = getString(cursor, "expire_dt");
		chatFileTemp.reg_dt = getString(cursor, "reg_dt");
		return chatFileTemp;
	}

	private ContentValues chatFileTempToValues(String group_id, String room_id, long parentNo, ChatFileTemp chatFileTemp)
	{
		ContentValues values = new ContentValues();
		// Every column is written, including parent_no, which getChatFileTemps and the parentNo
		// delete filter on, and req_no, which orders the results and keys the updates.
		values.put("group_id", group_id);
		values.put("file_id", chatFileTemp._id);
		values.put("room_id", room_id);
		values.put("parent_no", parentNo);
		values.put("req_no", chatFileTemp.req_no);
		values.put("chat_id", chatFileTemp.chat_id);
		values.put("creator_id", chatFileTemp.creator_id);
		values.put("name", chatFileTemp.name);
		values.put("path", chatFileTemp.path);
		values.put("org_path", chatFileTemp.org_path);
		values.put("thumb_path", chatFileTemp.thumb_path);
		values.put("url", chatFileTemp.url);
		values.put("size", chatFileTemp.size);
		// Dimensions come from the getter methods rather than the raw fields, unlike size and
		// large_size, which are read directly.
		values.put("width", chatFileTemp.getWidth());
		values.put("height", chatFileTemp.getHeight());
		values.put("thumb_url", chatFileTemp.thumb_url);
		values.put("thumb_width", chatFileTemp.getThumbWidth());
		values.put("thumb_height", chatFileTemp.getThumbHeight());
		values.put("large_url", chatFileTemp.large_url);
		values.put("large_size", chatFileTemp.large_size);
		values.put("expire_dt", chatFileTemp.expire_dt);
		values.put("reg_dt", chatFileTemp.reg_dt);
		return values;
	}

	private ContentValues fileToValues(String group_id, String room_id, String chat_id, _File file)
	{
		// group_id, room_id and chat_id come from the parameters rather than the file, so the row
		// is attached to the given chat whatever the file's own ref_id holds.
		ContentValues values = new ContentValues();
		values.put("group_id", group_id);
		values.put("room_id", room_id);
		values.put("chat_id", chat_id);
		// The file id is taken from getId(), while isExsitChatFile is called with the _id field in
		// insertChatFiles.
		values.put("file_id", file.getId());
		// Text fields pass through the inherited getString(String) helper before storage. reg_dt
		// on the last line is stored directly.
		values.put("name", getString(file.name));
		values.put("url", getString(file.url));
		values.put("width", file.getWidth());
		values.put("height", file.getHeight());
		values.put("size", file.size);
		values.put("thumb_url", getString(file.thumb_url));
		values.put("thumb_width", file.getThumbWidth());
		values.put("thumb_height", file.getThumbHeight());
		values.put("large_url", getString(file.large_url));
		values.put("large_size", file.large_size);
		values.put("expire_dt", getString(file.expire_dt));
		values.put("reg_dt", file.reg_dt);
		return values;
	}
}
