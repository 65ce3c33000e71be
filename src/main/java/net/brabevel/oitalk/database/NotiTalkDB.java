package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.ChatMessage;
import net.brabevel.oitalk.api.model.ChatNotiButton;
import net.brabevel.oitalk.api.model.Meta;
import net.brabevel.oitalk.api.model.Style;
import net.brabevel.oitalk.api.model.SystemMessage;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.chat.api.model.NotiOnChatMessage;
import net.brabevel.oitalk.chat.data.ChatType;

public class NotiTalkDB extends BaseDB implements ChatType {

	private static class InstanceHolder {
		private static final NotiTalkDB instance = new NotiTalkDB();
	}

	public static NotiTalkDB getInstance() {
		return InstanceHolder.instance;
	}

	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private ContentValues fileValues(String group_id, String room_id, String chat_id, String type, _File file) {
		ContentValues values = new ContentValues();
		values.put("group_id", group_id);
		values.put("room_id", room_id);
		values.put("chat_id", chat_id);
		values.put("type", type);
		values.put("file_id", file.getId());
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

	private _File getFile(Cursor cursor) {
		_File file = new _File();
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

	public boolean insertFile(String group_id, String room_id, String chat_id, String type, _File file) {
		long id = insert("talk_file", fileValues(group_id, room_id, chat_id, type, file));
		return id > 0;
	}

	public boolean isExsitFile(String type, String chat_id, String file_id) {
		Cursor cursor = select(" select count(*) from chat_file where type = " + sqlLiteral(type) + " chat_id = " + sqlLiteral(chat_id) + " and file_id = " + sqlLiteral(file_id) + " ");
		try {
			if (cursor != null && cursor.moveToFirst()) {
				return (cursor.getInt(0) > 0);
			}
		} finally {
			closeCursor(cursor);
		}
		return false;
	}

	public void addFiles(String group_id, String room_id, String chat_id, String type, List<_File> files) {
		if (files == null) {
			return;
		}
		for (_File file : files) {
			insertFile(group_id, room_id, chat_id, type, file);
		}
	}

	public boolean deleteFile(String where, String[] args) {
		return delete("talk_file", where, args);
	}

	private ContentValues buttonValues(String group_id, String room_id, String chat_id, String chat_type, ChatNotiButton button) {
		ContentValues values = new ContentValues();
		values.put("group_id", group_id);
		values.put("room_id", room_id);
		values.put("chat_id", chat_id);
		values.put("chat_type", chat_type);
		values.put("type", button.type);
		values.put("name", button.name);
		values.put("value", button.value);
		return values;
	}

	private ChatNotiButton buttonFromCursor(Cursor cursor) {
		ChatNotiButton button = new ChatNotiButton();
		button.type = getString(cursor, "type");
		button.name = getString(cursor, "name");
		button.value = getString(cursor, "value");
		return button;
	}

	public long insertButton(String group_id, String room_id, String chat_id, String chat_type, ChatNotiButton button) {
		return insert("talk_button", buttonValues(group_id, room_id, chat_id, chat_type, button));
	}

	public void deleteButton(String where, String[] args) {
		delete("talk_button", where, args);
	}

	/**
	 * 버튼을 삭제한다. 채팅 아이디 없이 채팅방에 대한 모든 버튼을 삭제한다.
	 *
	 * @param room_id 채팅방 아이디
	 * @param chat_id 채팅 아이디
	 */
	public boolean deleteButtons(String group_id, String room_id, String chat_id) {
		boolean isSuccess;
		if (isEmpty(chat_id)) {
			isSuccess = delete("chat_button", "group_id =? and room_id =?", new String[]{group_id, room_id});
		} else {
			isSuccess = delete("chat_button", "group_id =? and room_id =? and chat_id =?", new String[]{group_id, room_id, chat_id});
		}
		return isSuccess;
	}

	public List<ChatNotiButton> getButtons(String chat_type, String chat_id) {
		List<ChatNotiButton> buttons = new ArrayList<>();
		Cursor cursor = select(" select * from talk_button where chat_type = " + sqlLiteral(chat_type) + " and chat_id = " + sqlLiteral(chat_id));
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					ChatNotiButton button = buttonFromCursor(cursor);
					buttons.add(button);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return buttons;
	}

	public void addButtons(String group_id, String room_id, String chat_id, String chat_type, List<ChatNotiButton> buttons) {
		if (buttons == null || buttons.isEmpty()) {
			return;
		}
		for (ChatNotiButton button : buttons) {
			insertButton(group_id, room_id, chat_id, chat_type, button);
		}
	}

	private ContentValues chatValues(Chat chat, boolean isUpdate) {
		ContentValues values = new ContentValues();

		if (!isUpdate) {
			values.put("group_id", isEmpty(chat.group_id) ? "000000010000010001000000" : chat.group_id);
			values.put("room_id", chat.room_id);
			values.put("req_no", Long.toString(chat.req_no));
		}
		values.put("creator_id", chat.creator_id);
		values.put("creator_name", chat.name);
		values.put("type", chat.type);
		if (chat instanceof NotiOnChatMessage) {
			if (!isUpdate) {
				values.put("chat_id", ((NotiOnChatMessage) chat).chat_id);
			}
			values.put("first_name", ((NotiOnChatMessage) chat).first_name);
			values.put("last_name", ((NotiOnChatMessage) chat).last_name);
		} else {
			values.put("chat_id", chat._id);
		}
		if(chat.msg != null) {
			boolean isBomb = chat.msg.bomb;
			values.put("txt", isBomb ? "" : chat.msg.txt);
			values.put("emoticon", isBomb ? "" : chat.msg.emoticon);
			values.put("bomb", getBoolToInt(chat.msg.bomb));
			values.put("live_call_trace", getBoolToInt(chat.msg.live_call_trace));
			values.put("style_category", chat.msg.style != null ? chat.msg.style.category : "");
			values.put("style_title", chat.msg.style != null ? chat.msg.style.title : "");
			values.put("withdraw", getBoolToInt(chat.msg.withdraw));
			if (chat.msg.sys != null) {
				values.put("sys_msg_event", chat.msg.sys.event);
				values.put("sys_msg_members", convertListItemToStr(chat.msg.sys.members));
				values.put("sys_msg_inviter_id", chat.msg.sys.inviter_id);
			}
			if (chat.msg.file != null) {
				_File file = chat.msg.file;
				values.put("file_id", file.getId());
				if (!isBomb) {
					values.put("file_name", file.name);
					values.put("file_url", file.url);
					values.put("file_size", file.size);
					values.put("file_md5", file.md5);
					values.put("file_thumb_url", file.thumb_url);
					values.put("file_expire_dt", file.expire_dt);
					values.put("file_deleted", getBoolToInt(file.deleted));
					values.put("file_width", file.getWidth());
					values.put("file_height", file.getHeight());
					values.put("file_thumb_width", file.getThumbWidth());
					values.put("file_thumb_height", file.getThumbHeight());
					values.put("file_up_id", file.up_id);
					values.put("file_large_url", file.large_url);
					values.put("file_large_size", file.large_size);
					if (!isUpdate) {
						values.put("file_path", file.local_path);
						values.put("file_is_attch_largefile", getBoolToInt(file.isAttachLargeFile));
					}
					values.put("file_mime_type", file.getMimeType());
				}
			}
			if (chat.msg.map != null) {
				values.put("map_center", chat.msg.map.center);
				values.put("map_zoom", chat.msg.map.getZoom());
				values.put("map_address", chat.msg.map.address);
				values.put("map_static_url", chat.msg.map.static_url);
				values.put("map_reg_dt", chat.msg.map.reg_dt);
			}
		}

		values.put("meta_emergency", getBoolToInt(chat.meta != null ? chat.meta.emergency : false));

		values.put("state", isEmpty(chat._id) ? chat.state : 1);
		values.put("un_read_members", convertListItemToStr(chat.un_read_members));
		values.put("un_read", chat.un_read);
		values.put("reg_dt", chat.reg_dt);
		values.put("msg_bomb_time", (chat.msg != null && chat.msg.bomb && !Utils.isEmpty(chat._id)) ? chat.resetBombTime() : 0);
		values.put("msg_bomb_status", (chat.msg != null && chat.msg.bomb && !Utils.isEmpty(chat._id)) ? 2 : 1);

		if (!isUpdate) {
			values.put("deleted", "n");
			values.put("compression_status", chat.compressionStatus);
			values.put("compression_file_path", chat.compressionFilePath);
		}

		return values;
	}

	private _Map getMap(Cursor cursor) {
		String center = getString(cursor, "map_center");
		if (isEmpty(center)) {
			return null;
		}
		_Map map = new _Map();
		map.center = center;
		map.zoom = getFloat(cursor, "map_zoom");
		map.address = getString(cursor, "map_address");
		map.static_url = getString(cursor, "map_static_url");
		map.reg_dt = getString(cursor, "map_reg_dt");
		return map;
	}

	private NotiOnChatMessage notiMessageFromCursor(Cursor cursor) {
		NotiOnChatMessage msg = new NotiOnChatMessage();

		msg.chat_id = msg._id = getString(cursor, "chat_id");
		msg.group_id = getString(cursor, "group_id");
		msg.room_id = getString(cursor, "room_id");
		msg.type = getString(cursor, "type");
		msg.creator_id = getString(cursor, "creator_id");
		msg.name = getString(cursor, "creator_name");
		msg.first_name = getString(cursor, "first_name");
		msg.last_name = getString(cursor, "last_name");
		msg.msg = new ChatMessage();
		msg.msg.txt = getString(cursor, "txt");
		msg.msg.emoticon = getString(cursor, "emoticon");
		msg.msg.bomb = getIntToBool(getInt(cursor, "bomb"));
		msg.msg.live_call_trace = getIntToBool(getInt(cursor, "live_call_trace"));
		msg.msg.withdraw = getIntToBool(getInt(cursor, "withdraw"));
		msg.msg.file = new _File();
		msg.msg.file.name = getString(cursor, "file_name");
		msg.msg.file.url = getString(cursor, "file_url");
		msg.msg.file.size = getLong(cursor, "file_size");
		msg.msg.file.md5 = getString(cursor, "file_md5");
		msg.msg.file.thumb_url = getString(cursor, "file_thumb_url");
		msg.msg.file.expire_dt = getString(cursor, "file_expire_dt");
		msg.msg.file.deleted = getIntToBool(getInt(cursor, "file_deleted"));
		msg.msg.file.width = getInt(cursor, "file_width");
		msg.msg.file.height = getInt(cursor, "file_height");
		msg.msg.file.thumb_width = getInt(cursor, "file_thumb_width");
		msg.msg.file.thumb_height = getInt(cursor, "file_thumb_height");
		msg.msg.file._id = getString(cursor, "file_id");
		msg.msg.file.local_path = getString(cursor, "file_path");
		msg.msg.file.up_id = getLong(cursor, "file_up_id");
		msg.msg.file.large_url = getString(cursor, "file_large_url");
		msg.msg.file.large_size = getLong(cursor, "file_large_size");
		msg.msg.file.isAttachLargeFile = getIntToBool(getInt(cursor, "file_is_attch_largefile"));

		msg.msg.map = getMap(cursor);
		msg.msg.style = new Style();
		msg.msg.style.category = getString(cursor, "style_category");
		msg.msg.style.title = getString(cursor, "style_title");
		msg.msg.sys = new SystemMessage();
		msg.msg.sys.event = getString(cursor, "sys_msg_event");
		msg.msg.sys.inviter_id = getString(cursor, "sys_msg_inviter_id");
		msg.msg.sys.members = convertStrToList(getString(cursor, "sys_msg_members"));

		msg.bombTime = getLong(cursor, "msg_bomb_time");
		msg.bombStatus = getInt(cursor, "msg_bomb_status");
		msg.compressionStatus = getInt(cursor, "compression_status");
		msg.compressionFilePath = getString(cursor, "compression_file_path");

		msg.meta = new Meta();
		msg.meta.emergency = getIntToBool(getInt(cursor, "meta_emergency"));

		msg.state = isEmpty(msg.chat_id) ? getInt(cursor, "state") : 1;
		msg.deleted = getIntToBool(getInt(cursor, "deleted"));
		msg.un_read_members = convertStrToList(getString(cursor, "un_read_members"));
		msg.un_read = getInt(cursor, "un_read");
		msg.reg_dt = getString(cursor, "reg_dt");
		msg.preview_url = getString(cursor, "preview_url");

		return msg;
	}

	public boolean isExistMsg(String table_name, String chat_id) {
		Cursor cursor = select("select count(*) from " + table_name + " where chat_id =" + sqlLiteral(chat_id));
		try {
			if (cursor != null && cursor.moveToFirst()) {
				int msg_count = cursor.getInt(0);
				return msg_count > 0;
			}
		} finally {
			closeCursor(cursor);
		}
		return false;
	}

	public long insertTalk(String table_name, Chat chat) {
		return insert(table_name, chatValues(chat, false), false);
	}

	public boolean updateTalk(String table_name, Chat chat) {
		boolean isSuccess = update(table_name, chatValues(chat, true), " chat_id =? ", new String[]{chat._id}) > 0;
		if (isSuccess && chat.msg != null && chat.msg.poll != null) {
			PollDB.getInstance().updatePoll(chat.group_id, chat.room_id, chat._id, chat.msg.poll);
		}
		return isSuccess;
	}

	public boolean updateUnRead(String table_name, String room_id, int count) {
		ContentValues values = new ContentValues();
		values.put("un_read", count);
		values.put("state", 1);
		return update(table_name, values, "room_id =? ", new String[] { room_id }) > 0;
	}

	public void addTalk(Chat chat) {
		String table_name = tableForType(chat.type);
		if (isEmpty(table_name)) {
			return;
		}

		if (isExistMsg(table_name, chat._id)) {
			updateTalk(table_name, chat);
			return;
		}

		if (insertTalk(table_name, chat) > 0) {
			if (chat.msg == null) {
				return;
			}
			if (chat.msg.files != null) {
				deleteFile(" chat_id = ? ", new String[] { chat._id });
				addFiles(chat.group_id, chat.room_id, chat._id, chat.type, chat.msg.files);
			}
			deleteButton(" chat_type = ? and chat_id = ?", new String[] { chat.type, chat._id });
			addButtons(chat.group_id, chat.room_id, chat._id, chat.type, chat.msg.buttons);
			if (chat.msg.poll != null) {
				PollDB.getInstance().addPoll(chat.group_id, chat.room_id, chat._id, chat.msg.poll);
			}
		}
	}

	public String addTalks(List<Chat> list) {
		if (list == null || list.isEmpty()) {
			return "";
		}

		Collections.sort(list);

		String last_msg_id = "";
		for (Chat chat : list) {
			addTalk(chat);
		}
		last_msg_id = list.get(list.size() -1)._id;
		return last_msg_id;
	}

	public void deleteTalkMsg(String group_id, String room_id, String chat_id) {
		String[] table_name = new String[]{ "talk_noti", "talk_parking", "talk_poll"};
		for (String table : table_name) {
			if (delete(table, "chat_id = ?", new String[]{chat_id})) {
				if (table.equals("talk_poll")) {
					deletePoll(group_id, room_id, chat_id);
				}
				deleteButton("chat_type = ? and chat_id = ?", new String[] { Chat.tableNameToChatType(table), chat_id });
				deleteFile("chat_id = ?", new String[] { chat_id });
				break;
			}
		}
	}

	public void deleteTalkMsg(String group_id, String room_id, String chat_id, String type) {
		String table_name = tableForType(type);
		if (isEmpty(table_name)) {
			return;
		}
		if (delete(table_name, "chat_id = ?", new String[]{chat_id})) {
			if("poll".equals(type)) {
				deletePoll(group_id, room_id, chat_id);
			}
			deleteButton("chat_type = ? and chat_id = ?", new String[] { type, chat_id });
			deleteFile("chat_id = ?", new String[] { chat_id });
		}
	}

	public List<Chat> getAll(String group_id, String room_id, String chat_id, String type) {
		List<Chat> chats = new ArrayList<>();

		Debug.beginTimeTracking("********** get talk message from db");

		String table_name = tableForType(type);
		if (isEmpty(table_name)) {
			return chats;
		}

		String sql = " select * from " + table_name + " where room_id = " + sqlLiteral(room_id);
		if (!isEmpty(chat_id)) {
			sql += " and chat_id >= " + sqlLiteral(chat_id);
		}
		sql += " and state != '-1' order by chat_id";

		Cursor cursor = select(sql);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					NotiOnChatMessage msg = notiMessageFromCursor(cursor);
					msg.setButtons(getButtons(type, msg._id));

					if (msg.msg != null) {
						msg.msg.poll = PollDB.getInstance().getPoll(group_id, room_id, msg._id);
					}

					chats.add(msg);
				} while (cursor.moveToNext());
			}
		} finally {
			closeCursor(cursor);
		}

		Debug.endTimeTracking("********** get talk message from db");

		return chats;
	}

	public Map<Long, Map<String, Chat>> getAdds(String group_id, String room_id, String chat_id, String type) {
		Map<Long/*now*/, Map<String/*chat_id*/, Chat>> chats = new ConcurrentHashMap<>();

		Debug.beginTimeTracking("********** get talk message from db");

		String table_name = tableForType(type);
		if (isEmpty(table_name)) {
			return chats;
		}

		String sql = " select * from " + table_name + " where room_id =" + sqlLiteral(room_id);
		if (!isEmpty(chat_id)) {
			sql += " and chat_id > " + sqlLiteral(chat_id);
		}
		sql += " and state != '-1' order by chat_id asc";

		Cursor cursor = select(sql);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					NotiOnChatMessage msg = notiMessageFromCursor(cursor);
					msg.setButtons(getButtons(type, msg._id));

					if (msg.msg != null) {
						msg.msg.poll = PollDB.getInstance().getPoll(group_id, room_id, msg._id);
					}

					long now = msg.getKey();
					Map<String, Chat> map = chats.get(now);
					if (map == null) {
						map = new ConcurrentHashMap<>();
						chats.put(now, map);
					}
					map.put(msg._id, msg);
				} while (cursor.moveToNext());
			}
		} finally {
			closeCursor(cursor);
		}

		Debug.endTimeTracking("********** get talk message from db");

		return chats;
	}

	public Map<Long, Map<String, Chat>> gets(String group_id, String room_id, String chat_id, String type) {
		Map<Long/*now*/, Map<String/*chat_id*/, Chat>> chats = new ConcurrentHashMap<>();

		Debug.beginTimeTracking("********** get talk message from db");

		String table_name = tableForType(type);
		if (isEmpty(table_name)) {
			return chats;
		}

		String sql = " select * from " + table_name + " where room_id = " + sqlLiteral(room_id);
		if (!isEmpty(chat_id)) {
			sql += " and chat_id < " + sqlLiteral(chat_id);
		}
		sql += " and state != '-1' order by chat_id desc limit 50 ";

		Cursor cursor = select(sql);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					NotiOnChatMessage msg = notiMessageFromCursor(cursor);
					msg.setButtons(getButtons(type, msg._id));

					if (msg.msg != null) {
						msg.msg.poll = PollDB.getInstance().getPoll(group_id, room_id, msg._id);
					}

					long now = msg.getKey();
					Map<String, Chat> map = chats.get(now);
					if (map == null) {
						map = new ConcurrentHashMap<>();
						chats.put(now, map);
					}
					map.put(msg._id, msg);
				} while (cursor.moveToNext());
			}
		} finally {
			closeCursor(cursor);
		}

		Debug.endTimeTracking("********** get talk message from db");

		return chats;
	}

	public Map<Long, Map<String, Chat>> gets(String group_id, String room_id, String chat_id, String type, boolean win) {
		Map<Long/*now*/, Map<String/*chat_id*/, Chat>> chats = new ConcurrentHashMap<>();

		Debug.beginTimeTracking("********** get talk message from db");

		String table_name = tableForType(type);
		if (isEmpty(table_name)) {
			return chats;
		}

		String sql = " select * from " + table_name + " where room_id = " + sqlLiteral(room_id);
		if (!isEmpty(chat_id)) {
			sql += " and chat_id > " + sqlLiteral(chat_id);
		}
		sql += " and state != '-1' order by chat_id desc limit 30 ";

		Cursor cursor = select(sql);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					NotiOnChatMessage msg = notiMessageFromCursor(cursor);
					msg.setButtons(getButtons(type, msg._id));

					if (msg.msg != null) {
						msg.msg.poll = PollDB.getInstance().getPoll(group_id, room_id, msg._id);
					}

					long now = msg.getKey();
					Map<String, Chat> map = chats.get(now);
					if (map == null) {
						map = new ConcurrentHashMap<>();
						chats.put(now, map);
					}
					map.put(msg._id, msg);
				} while (cursor.moveToNext());
			}
		} finally {
			closeCursor(cursor);
		}

		Debug.endTimeTracking("********** get talk message from db");

		return chats;
	}

	// Maps a chat type to the table that stores its messages.
	private String tableForType(String type) {
		if (isEmpty(type)) {
			return "";
		}

		switch (type) {
			case "delivery":
			case "noti":
			case "emergency":
			case "tts":
				return "talk_noti";
			case "parking":
				return "talk_parking";
			case "poll":
				return "talk_poll";
		}
		return "";
	}

	public List<_File> getFiles(String type, String chat_id) {
		String sql = " select * from talk_file where type = " + sqlLiteral(type) + " and chat_id = " + sqlLiteral(chat_id) + " order by reg_dt ";

		Cursor cursor = select(sql);
		List<_File> files = new ArrayList<>();
		try {
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					files.add(getFile(cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			closeCursor(cursor);
		}
		return files;
	}

	public String getLastId(String room_id) {
		Cursor cursor = select("select last_id from talk_sync where room_id = " + sqlLiteral(room_id));
		try {
			if(cursor != null && cursor.moveToFirst() && cursor.moveToFirst()) {
				return getString(cursor, "last_id");
			}
		} finally {
			closeCursor(cursor);
		}
		return "";
	}

	public String getSyncDt(String room_id) {
		Cursor cursor = select("select sync_dt from talk_sync where room_id = " + sqlLiteral(room_id));
		try {
			if(cursor != null && cursor.moveToFirst() && cursor.moveToFirst()) {
				return getString(cursor, "sync_dt");
			}
		} finally {
			closeCursor(cursor);
		}
		return "";
	}

	public String findRoomId(String peer_id) {
		Cursor cursor = select(" select room_id from chatroom where creator_id = " + sqlLiteral(peer_id) + " order by reg_dt desc ");
		try {
			if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				return getString(cursor, "room_id");
			}
		} finally {
			closeCursor(cursor);
		}
		return "";
	}

	private ContentValues syncValues(String group_id, String room_id, String last_id, String sync_dt) {
		ContentValues values = new ContentValues();
		values.put("group_id", group_id);
		values.put("room_id", room_id);
		if(!isEmpty(last_id)) {
			values.put("last_id", last_id);
		}
		values.put("sync_dt", sync_dt);
		return values;
	}

	public boolean exsitSync(String room_id) {
		Cursor cursor = select("select count(*) from talk_sync where room_id = " + sqlLiteral(room_id));
		try {
			if(cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0) > 0;
			}
		} finally {
			closeCursor(cursor);
		}
		return false;
	}

	public void setSync(String group_id, String room_id, String last_id, String sync_dt) {
		ContentValues values = syncValues(group_id, room_id, last_id, sync_dt);
		if(!exsitSync(room_id)) {
			insert("talk_sync", values);
		} else {
			update("talk_sync", values, " room_id = ? " , new String[] { room_id } );
		}
	}

	public boolean deleteSync() {
		return delete("talk_sync");
	}

	public boolean deleteSync(String group_id, String room_id) {
		if(!isEmpty(group_id) && isEmpty(room_id)) {
			return delete("talk_sync", "group_id = ? ", new String[]{group_id});
		} else if(!isEmpty(room_id)) {
			return delete("talk_sync", "room_id = ?" , new String[] { room_id });
		}
		return false;
	}

	private ContentValues badgeValues(String group_id, String room_id, String type, int count) {
		ContentValues values = new ContentValues();
		values.put("group_id", group_id);
		values.put("room_id", room_id);
		values.put("type", type);
		values.put("badge", count);
		return values;
	}

	public boolean exsitBadge(String room_id, String type) {
		Cursor cursor = select("select count(*) from talk_badge where room_id = " + sqlLiteral(room_id) + " and type =" + sqlLiteral(type) + " ");
		try {
			if(cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0) > 0;
			}
		} finally {
			closeCursor(cursor);
		}
		return false;
	}

	public int getBadge(String room_id, String type) {
		int badge = 0;
		Cursor cursor = select("select badge from talk_badge where room_id = " + sqlLiteral(room_id) + " and type = " + sqlLiteral(type) + " ");
		try {
			if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				badge = getInt(cursor, "badge");
			}
		} finally {
			closeCursor(cursor);
		}
		return badge;
	}

	public int getTotalBadge(String room_id) {
		int count = 0;
		Cursor cursor = select("select badge from talk_badge where room_id = " + sqlLiteral(room_id) + " ");
		try {
			if(cursor != null && cursor.moveToFirst()) {
				do {
					count += getInt(cursor, "badge");
				} while(cursor.moveToNext());
			}
		} finally {
			closeCursor(cursor);
		}
		return count;
	}

	public int getTotalBadge() {
		int count = 0;
		Cursor cursor = select("select badge from talk_badge");
		try {
			if(cursor != null && cursor.moveToFirst()) {
				do {
					count += getInt(cursor, "badge");
				} while(cursor.moveToNext());
			}
		} finally {
			closeCursor(cursor);
		}
		return count;
	}

	public void setBadge(String group_id, String room_id, String type, int count) {
		ContentValues values = badgeValues(group_id, room_id, type, count);
		if(!exsitBadge(room_id, type)) {
			insert("talk_badge", values);
		} else {
			update("talk_badge", values, " room_id = ? and type = ?" , new String[] { room_id, type });
		}
	}

	public void updateBadge(String room_id, String type, int count) {
		ContentValues values = new ContentValues();
		values.put("badge", count);
		update("talk_badge", values, " room_id = ? and type = ?" , new String[] { room_id, type });
	}

	public void clearBadges(String room_id) {
		updateBadge(room_id, "noti", 0);
		updateBadge(room_id, "parking", 0);
		updateBadge(room_id, "emergency", 0);
		updateBadge(room_id, "poll", 0);
		updateBadge(room_id, "tts", 0);
		updateBadge(room_id, "delivery", 0);
	}

	public void updateUnReadAll(String room_id, int count) {
		String[] table_name = new String[]{ "talk_noti", "talk_parking", "talk_poll"};
		ContentValues values = new ContentValues();
		values.put("un_read", count);
		for (String table : table_name) {
			update(table, values, "room_id =? ", new String[]{room_id});
		}
	}

	public void adds(String group_id, String my_id, String type, Api.ChatInfos.Data data) {
		String last_id = addTalks(data.add);
		if(data.add != null) {
			updateBadges(group_id, my_id, data.add, type);
		}

		if(data.update != null) {
			String table_name = tableForType(type);
			if(!isEmpty(table_name)) {
				updateUnRead(table_name, my_id, 0);
			}
		}

		if(data.delete != null) {
			for(String chat_id : data.delete) {
				deleteTalkMsg(group_id, my_id, chat_id);
			}
		}
		setSync(group_id, my_id, last_id, data.sync_dt);
	}

	public void updateBadges(String group_id, String my_id, List<Chat> list, @NonNull String opp_id) {
		int noti_badge = 0;
		int parking_badge = 0;
		int emergency_badge = 0;
		int poll_badge = 0;
		int tts_badge = 0;
		int delivery_badge=0;

		for (Chat chat : list) {
			if (chat.type != null && !chat.type.equals(opp_id) && chat.un_read > 0) {
				switch (chat.type) {
					case "noti":
						noti_badge++;
						break;
					case "parking":
						parking_badge++;
						break;
					case "emergency":
						emergency_badge++;
						break;
					case "poll":
						poll_badge++;
						break;
					case "tts":
						tts_badge++;
						break;
					case "delivery":
						delivery_badge++;
						break;
				}
			}
		}

		setBadge(group_id, my_id, "noti", getBadge(my_id, "noti") + noti_badge);
		setBadge(group_id, my_id, "parking", getBadge(my_id, "parking") + parking_badge);
		setBadge(group_id, my_id, "emergency", getBadge(my_id, "emergency") + emergency_badge);
		setBadge(group_id, my_id, "poll", getBadge(my_id, "poll") + poll_badge);
		setBadge(group_id, my_id, "tts", getBadge(my_id, "tts") + tts_badge);
		setBadge(group_id, my_id, "delivery", getBadge(my_id, "delivery") + delivery_badge);
	}

	public boolean deleteBadge() {
		return delete("talk_badge");
	}

	public boolean deleteBadge(String group_id, String room_id) {
		if(!isEmpty(group_id) && isEmpty(room_id)) {
			return delete("talk_badge", "group_id = ?", new String[] { group_id });
		} else if(!isEmpty(room_id)) {
			return delete("talk_badge", "room_id = ?" , new String[] { room_id });
		}
		return false;
	}

	public boolean delete(String group_id, String room_id) {
		deleteTalk("talk_noti", room_id);
		deleteTalk("talk_parking", room_id);
		deleteTalk("talk_poll", room_id);

		deleteButton("room_id = ?", new String[]{ room_id});
		deleteFile("room_id = ?", new String[] { room_id});

		PollDB.getInstance().delete("000000010000010001000000", room_id);

		if(!isEmpty(room_id)) {
			deleteSync(null, room_id);
			deleteBadge(null, room_id);
		}
		return false;
	}

	public boolean deleteTalk(String table_name, String room_id) {
		return delete(table_name, " room_id = ? ", new String[] { room_id });
	}

	public boolean deleteTalk(String table_name, String group_id, String room_id) {
		return delete(table_name, isEmpty(room_id) ? " group_id = ? " : "group_id = ? and room_id = ?" , isEmpty(room_id) ? new String[] { group_id } : new String[]{ group_id, room_id });
	}

	public Chat get(String group_id, String my_id, String chat_id, String type) {
		String table_name = tableForType(type);
		if (isEmpty(table_name)) {
			return null;
		}

		String sql = " select * from " + table_name + " where room_id =" + sqlLiteral(my_id) + " and chat_id = " + sqlLiteral(chat_id);

		Cursor cursor = select(sql);
		try {
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				NotiOnChatMessage msg = notiMessageFromCursor(cursor);
				msg.setButtons(getButtons(type, msg._id));

				if (msg.msg != null) {
					msg.msg.poll = PollDB.getInstance().getPoll(group_id, my_id, msg._id);
				}
				return msg;
			}
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	public Chat getLastChat(String room_id, String type) {
		String table_name = tableForType(type);
		if(isEmpty(table_name)) {
			return null;
		}

		String sql = " select * from " + table_name + " where room_id = " + sqlLiteral(room_id) + " ";
		sql += " order by chat_id desc limit 1 ";

		Cursor cursor = select(sql);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				NotiOnChatMessage msg = notiMessageFromCursor(cursor);
				msg.setButtons(getButtons(type, msg._id));

				if(msg.msg != null) {
					msg.msg.poll = PollDB.getInstance().getPoll(msg.group_id, msg.room_id, msg._id);
				}

				return msg;
			}
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	public List<Chat> getLastChats(String room_id) {
		List<Chat> chats = new ArrayList<>();

		String[] types = {"noti", "parking", "emergency", "poll", "delivery", "tts"};

		if(isEmpty(room_id)) {
			return chats;
		}

		for(String type : types) {
			Chat chat = getLastChat(room_id, type);
			if(chat != null) {
				chats.add(chat);
			}
		}

		return chats;
	}

	public String getChatRegDt(String group_id, String room_id, String chat_id, String chat_type) {
		String table_name = tableForType(chat_type);
		if (isEmpty(table_name)) {
			return "";
		}

		String sql = " select * from " + table_name + " where room_id =" + sqlLiteral(room_id) + " and chat_id = " + sqlLiteral(chat_id);

		Cursor cursor = select(sql);
		try {
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				return getString(cursor, "reg_dt");
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "";
	}

	public Map<String, String> findChatIds(String group_id, String room_id, String type, String keyword) {
		Map<String, String> chats = new HashMap<>();
		String table_name = tableForType(type);
		if (isEmpty(table_name)) {
			return chats;
		}

		Pattern pattern = Pattern.compile(Pattern.quote(keyword.toLowerCase()));

		Debug.beginTimeTracking("********** find noti talk message from db");

		if("poll".equals(type)) {
			String sql = " select chat_id, subject from chat_poll where room_id =" + sqlLiteral(room_id) + " and subject like " + sqlLiteral("%" + keyword + "%") + " escape '$'";
			Cursor cursor = select(sql);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					do {
						String chat_id = getString(cursor, "chat_id");
						String text = getString(cursor, "subject");
						if (isMatching(pattern, text.toLowerCase())) {
							chats.put(getChatRegDt(group_id, room_id, chat_id, type), chat_id);
						}
					} while (cursor.moveToNext());
				}
			} finally {
				closeCursor(cursor);
			}
		} else {
			String sql = " select chat_id, txt, reg_dt from " + table_name;

			sql += " where room_id = " + sqlLiteral(room_id) + " ";

			sql += " and txt like " + sqlLiteral("%" + keyword + "%") + " escape '$'";

			sql += " order by reg_dt desc ";

			Cursor cursor = select(sql);
			String text;

			try {
				int chat_max_len = App.context().getResources().getInteger(R.integer.chat_msg_max_len);
				int chat_min_len = App.context().getResources().getInteger(R.integer.chat_msg_min_len);

				if (cursor != null && cursor.moveToFirst()) {
					do {
						text = getString(cursor, "txt");
						if (!Utils.isEmpty(text) && text.length() >= chat_max_len) {
							text = text.substring(0, chat_min_len);
						}
						if(isMatching(pattern, text.toLowerCase())) {
							chats.put(getString(cursor, "reg_dt"), getString(cursor, "chat_id"));
						}
					} while (cursor.moveToNext());
				}
			} finally {
				closeCursor(cursor);
			}
		}
		Debug.endTimeTracking("********** find noti talk message from db");

		return chats;
	}

	public List<Chat> getImages(String roomId, String chatType) {
		List<Chat> chats = new ArrayList<>();

		String table_name = tableForType(chatType);
		if (isEmpty(table_name)) {
			return chats;
		}

		String sql = " select * from " + table_name + " where room_id = " + sqlLiteral(roomId) + " ";

		sql += " and file_id != '' order by chat_id desc ";

		Cursor cursor = select(sql);
		try {
			if(cursor != null && cursor.moveToFirst()) {
				do {
					NotiOnChatMessage msg = notiMessageFromCursor(cursor);
					chats.add(msg);
				} while (cursor.moveToNext());
			}
		} finally {
			closeCursor(cursor);
		}
		return chats;
	}

	public boolean deleteWinnerItem(String group_id, String room_id, String chat_id) {
		if(Utils.isEmpty(chat_id)) {
			return delete("chat_winner_item", " group_id =? and room_id =? ", new String[] {getGroupId(group_id), room_id});
		} else {
			return delete("chat_winner_item", "group_id =? and room_id =? and chat_id =? ", new String[] {getGroupId(group_id), room_id, chat_id});
		}
	}

	public boolean deletePollItem(String group_id, String room_id, String chat_id) {
		if(Utils.isEmpty(chat_id)) {
			return delete("chat_poll_item", " group_id =? and room_id =? ", new String[] {getGroupId(group_id), room_id});
		} else {
			return delete("chat_poll_item", " group_id =? and room_id =? and chat_id =? ", new String[] {getGroupId(group_id), room_id, chat_id});
		}
	}

	public boolean deletePoll(String group_id, String room_id, String chat_id) {
		boolean isSuccess = false;
		if(isEmpty(chat_id)) {
			isSuccess = delete("chat_poll", "group_id =? and room_id =?" , new String[]{group_id, room_id});
		} else {
			isSuccess = delete("chat_poll", "group_id =? and room_id =? and chat_id =?" , new String[]{group_id, room_id, chat_id});
		}

		if(isSuccess) {
			deletePollItem(group_id, room_id, chat_id);
			deleteWinnerItem(group_id, room_id, chat_id);
		}

		return isSuccess;
	}

}
