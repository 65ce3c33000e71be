package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.text.TextUtils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.Birthday;
import net.brabevel.oitalk.api.model.Blinde;
import net.brabevel.oitalk.api.model.Capacity;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.ChatMessage;
import net.brabevel.oitalk.api.model.Home;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.api.model.Style;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.chat.api.model.NotiOnChatMessage;

/**
 * Each update returns true only when at least one row was changed. It returns false when the
 * helper is null or a required key is empty, and the database is not touched in that case.
 */
public class DBManager {
	private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

	public boolean updateAccount(Account account, boolean firstInsert, boolean notify) {
		if (dbHelper != null && account != null) {
			ContentValues values = new ContentValues();
			values.put("email", nullToEmpty(account.email));
			// Names are trimmed before storing, so values that differ only in surrounding spaces
			// are stored the same.
			values.put("name", nullToEmpty(account.name).trim());
			values.put("real_name", nullToEmpty(account.real_name).trim());
			values.put("lower_name", nullToEmpty(account.lower_name).trim());
			values.put("mobi_phone", nullToEmpty(account.mobi_phone));
			values.put("mobi_e164", nullToEmpty(account.mobi_e164));
			Home home = account.home;
			// With no home, birthday or capacity, those columns are not put, so the update leaves
			// their stored values as they were. With no photo, the columns are cleared instead.
			if (home != null) {
				values.put("home_post_code", nullToEmpty(home.post_code));
				values.put("home_addr", nullToEmpty(account.home.addr));
			}
			Birthday birthday = account.birthday;
			if (birthday != null) {
				values.put("birthday_luna", toInt(birthday.luna));
				values.put("birthday_year", nullToEmpty(account.birthday.year));
				values.put("birthday_month", nullToEmpty(account.birthday.month));
				values.put("birthday_day", nullToEmpty(account.birthday.day));
			}
			Photo photo = account.photo;
			if (photo != null) {
				values.put("photo_url", nullToEmpty(photo.url));
				values.put("photo_thumb_url", nullToEmpty(account.photo.thumb_url));
				values.put("photo_width", account.photo.getWidth());
				values.put("photo_height", account.photo.getHeight());
				values.put("photo_thumb_width", account.photo.getThumbWidth());
				values.put("photo_thumb_height", account.photo.getThumbHeight());
			} else {
				values.put("photo_url", "");
				values.put("photo_thumb_url", "");
				values.put("photo_width", 0);
				values.put("photo_height", 0);
				values.put("photo_thumb_width", 0);
				values.put("photo_thumb_height", 0);
			}
			// This block must stay after the photo block. On a first insert it overwrites any
			// photo values with empty URLs and zero sizes, even when the account carries a photo.
			if (firstInsert) {
				values.put("photo_url", "");
				values.put("photo_thumb_url", "");
				values.put("photo_width", 0);
				values.put("photo_height", 0);
				values.put("photo_thumb_width", 0);
				values.put("photo_thumb_height", 0);
			}
			values.put("sex", account.sex);
			values.put("introduce", nullToEmpty(account.introduce));
			values.put("lan", nullToEmpty(account.lan));
			values.put("nation", nullToEmpty(account.nation));
			values.put("timezone", account.timezone);
			values.put("dst", toInt(account.dst));
			values.put("push_off_all", toInt(account.push_off_all));
			Capacity capacity = account.capacity;
			if (capacity != null) {
				values.put("capacity_chat", toInt(capacity.chat));
				values.put("capacity_secret_chat", toInt(account.capacity.secret_chat));
				values.put("capacity_live_chat", toInt(account.capacity.live_chat));
			}
			values.put("noti_dt", nullToEmpty(account.noti_dt));
			values.put("news_dt", nullToEmpty(account.news_dt));
			values.put("conn_dt", nullToEmpty(account.conn_dt));
			values.put("sms_dt", nullToEmpty(account.sms_dt));
			values.put("reg_dt", nullToEmpty(account.reg_dt));
			values.put("update_dt", nullToEmpty(account.update_dt));
			// The cert is written only when the account update changed at least one row. A missing
			// account row means no cert write either.
			boolean success = updateAccount(values, account._id, notify);
			if (success) {
				insertCert(account.cert, account._id, notify);
			}
			return success;
		}
		return false;
	}

	public boolean updateAccountContact(ContentValues values, String ownerId, String accountId, boolean notify) {
		// An empty or null accountId returns false before any query is built.
		if (dbHelper != null && !isEmptyString(accountId)) {
			// The row is found by the pair of owner and account id, so one account can have a
			// separate contact row for each owner.
			return dbHelper.update("account_contact", values, " owner_id =? and account_id =? ",
					new String[] { ownerId, accountId }, notify) > 0;
		}
		return false;
	}

	public boolean updateAccountContact(AccountContact accountContact, boolean notify) {
		if (dbHelper != null && accountContact != null) {
			ContentValues values = new ContentValues();
			Account account = accountContact.account;
			if (account != null) {
				// Account-derived columns are written only when the contact carries an account. A
				// null photo or bg leaves those columns unchanged.
				values.put("account_name", nullToEmpty(account.name).trim());
				Photo photo = accountContact.account.photo;
				if (photo != null) {
					values.put("account_photo_url", nullToEmpty(photo.url));
					values.put("account_photo_thumb_url", nullToEmpty(accountContact.account.photo.thumb_url));
					values.put("account_photo_width", accountContact.account.photo.getWidth());
					values.put("account_photo_height", accountContact.account.photo.getHeight());
					values.put("account_photo_thumb_width", accountContact.account.photo.getThumbWidth());
					values.put("account_photo_thumb_height", accountContact.account.photo.getThumbHeight());
					values.put("account_photo_large_url", nullToEmpty(accountContact.account.photo.large_url));
					values.put("account_photo_large_size", accountContact.account.photo.getLargeSize());
				}
				Photo bg = accountContact.account.bg;
				if (bg != null) {
					values.put("account_bg_url", nullToEmpty(bg.url));
					values.put("account_bg_thumb_url", nullToEmpty(accountContact.account.bg.thumb_url));
					values.put("account_bg_width", accountContact.account.bg.getWidth());
					values.put("account_bg_height", accountContact.account.bg.getHeight());
					values.put("account_bg_thumb_width", accountContact.account.bg.getThumbWidth());
					values.put("account_bg_thumb_height", accountContact.account.bg.getThumbHeight());
					values.put("account_bg_large_url", nullToEmpty(accountContact.account.bg.large_url));
					values.put("account_bg_large_size", accountContact.account.bg.getLargeSize());
				}
				values.put("account_introduce", nullToEmpty(accountContact.account.introduce));
			}
			values.put("name", nullToEmpty(accountContact.name).trim());
			values.put("mobi_phone", nullToEmpty(accountContact.mobi_phone));
			values.put("mobi_e164", nullToEmpty(accountContact.mobi_e164));
			values.put("update_dt", nullToEmpty(accountContact.update_dt));
			values.put("reg_dt", nullToEmpty(accountContact.reg_dt));

			return updateAccountContact(values, accountContact.owner_id, accountContact.account._id, notify);
		}
		return false;
	}

	public boolean updateBannerGroup(ContentValues values, String groupId, boolean notify) {
		if (dbHelper != null && !isEmptyString(groupId)) {
			return dbHelper.update("banner_group", values, " group_id = ? ", new String[] { groupId }, notify) > 0;
		}
		return false;
	}

	public boolean updateBlinded(String boardId, Blinde bl) {
		if (dbHelper != null && bl != null) {
			ContentValues values = new ContentValues();
			values.put("who", nullToEmpty(bl.who));
			values.put("account_id", nullToEmpty(bl.account_id));
			values.put("memo", nullToEmpty(bl.memo));
			values.put("dt", nullToEmpty(bl.dt));
			// A null boardId is matched as an empty string rather than passed as null.
			return dbHelper.update("blinded", values, " board_id = ? ", new String[] { nullToEmpty(boardId) }) > 0;
		}
		return false;
	}

	public boolean updateBoard(ContentValues values, String groupId, String boardId, boolean notify) {
		if (dbHelper == null) {
			return false;
		}
		return dbHelper.update("board", values, " group_id = ? and board_id =? ", new String[] { groupId, boardId },
				notify) > 0;
	}

	public boolean updateBoardAdmin(ContentValues values, String groupId, String boardId, String accountId,
			boolean notify) {
		if (dbHelper == null) {
			return false;
		}
		return dbHelper.update("board_admin", values, " group_id = ? and board_id =? and group_user_id = ? ",
				new String[] { groupId, boardId, accountId }, notify) > 0;
	}

	public boolean updateBoardShare(ContentValues values, String groupId, String boardId, String departmentId,
			boolean notify) {
		if (dbHelper == null) {
			return false;
		}
		return dbHelper.update("board_share", values, " group_id = ? and board_id =? and department_id=? ", new String[] {
				groupId, boardId, departmentId }, notify) > 0;
	}

	public boolean updateBoardSyncDate(ContentValues values, String groupId, boolean notify) {
		if (dbHelper == null) {
			return false;
		}
		return dbHelper.update("board_sync_dt", values, " group_id = ? ", new String[] { groupId }, notify) > 0;
	}

	public boolean updateBombStatus(Chat chat, boolean has_req_no) {
		if (dbHelper != null && chat != null) {
			ContentValues values = new ContentValues();
			values.put("msg_bomb_status", chat.getBombStatus());
			// With a request number, the row is matched by req_no and listeners are always
			// notified. Without one, it is matched by chat_id and never notified.
			if (!has_req_no) {
				return dbHelper.update("chat_msg", values, "group_id =? and room_id =? and chat_id =?", new String[] {
						chat.group_id, chat.room_id, chat._id }, false) > 0;
			} else {
				return dbHelper.update("chat_msg", values, "group_id =? and room_id =? and req_no =?", new String[] {
						chat.group_id, chat.room_id, Long.toString(chat.req_no) }, true) > 0;
			}
		}
		return false;
	}

	public boolean updateBombTime(String GroupId, String roomId, String chatId, long reqNo, long bomb_time) {
		if (dbHelper == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("msg_bomb_time", bomb_time);
		// An empty or null chatId falls back to matching by reqNo. This covers a message that has
		// not been given a chat id yet.
		if (!TextUtils.isEmpty(chatId)) {
			return dbHelper.update("chat_msg", values, "group_id =? and room_id =? and chat_id =?", new String[] {
					orDefaultId(GroupId), roomId, chatId }, true) > 0;
		} else {
			return dbHelper.update("chat_msg", values, "group_id =? and room_id =? and req_no =?", new String[] {
					orDefaultId(GroupId), roomId, Long.toString(reqNo) }, true) > 0;
		}
	}

	public boolean updateBombTime(Chat chat, boolean notify) {
		if (dbHelper != null && chat != null) {
			ContentValues values = new ContentValues();
			// Only the bomb time is changed. The row is matched by group, room and chat id exactly
			// as the Chat holds them, without orDefaultId.
			values.put("msg_bomb_time", chat.getBombTime());
			return dbHelper.update("chat_msg", values, "group_id =? and room_id =? and chat_id =?", new String[] {
					chat.group_id, chat.room_id, chat._id }, notify) > 0;
		}
		return false;
	}

	public boolean updateCategory(ContentValues values, String groupId, String partyId, String categoryId,
			boolean notify) {
		if (dbHelper == null) {
			return false;
		}
		// The group id goes through orDefaultId and the party id through normalizePartyId before
		// matching. Callers may pass raw values.
		return dbHelper.update("category", values, " group_id =? and party_id =? and category_id = ?", new String[] {
				orDefaultId(groupId), normalizePartyId(partyId), categoryId }, notify) > 0;
	}

	public boolean updateCert(ContentValues values, String accountId, boolean notify) {
		if (dbHelper != null && !isEmptyString(accountId)) {
			return dbHelper.update("cert", values, " account_id = ? ", new String[] { accountId }, notify) > 0;
		}
		return false;
	}

	public boolean updateChatContactInfo(String groupId, String roomId, String chatId, String contactInfo) {
		if (dbHelper == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		// The contact info is stored in the file_path column.
		values.put("file_path", contactInfo);
		return dbHelper.update("chat_msg", values, "group_id =? and room_id =? and chat_id =?", new String[] {
				orDefaultId(groupId), roomId, chatId }) > 0;
	}

	/**
	 * 上傳檔案成功的處理
	 */
	public boolean updateChatFile(String groupId, String roomId, long requestId, Api.ChatIdInfo.Data data,
			String reg_dt) {
		if (dbHelper == null) {
			return false;
		}
		// The update only runs when isExistChatMsg finds a message for this room and request
		// number. Otherwise false is returned and nothing is written.
		boolean isExitChat = isExistChatMsg(roomId, requestId);
		if (isExitChat) {
			ContentValues values = new ContentValues();
			values.put("chat_id", data.id);
			// state 1 marks the message as sent, and file_up_id -1 marks that no upload is
			// pending. A reg_dt is written only when one is given, so an empty value keeps the
			// stored date.
			values.put("state", 1); // 送出成功
			values.put("file_up_id", -1); // 沒有檔案
			if (!TextUtils.isEmpty(reg_dt)) {
				values.put("reg_dt", reg_dt);
			}
			_File file = data.file;
			if (file != null) {
				values.put("file_name", nullToEmpty(file.name));
				values.put("file_url", nullToEmpty(file.url));
				values.put("file_size", file.size);
				values.put("file_md5", nullToEmpty(file.md5));
				values.put("file_thumb_url", nullToEmpty(file.thumb_url));
				values.put("file_expire_dt", nullToEmpty(file.expire_dt));
				values.put("file_thumb_width", file.getThumbWidth());
				values.put("file_thumb_height", file.getThumbHeight());
				values.put("file_large_url", file.large_url);
				values.put("file_large_size", file.large_size);
				values.put("file_id", file._id);
			}
			// The row is found by request number, because the chat id has only just been assigned
			// above.
			return dbHelper.update("chat_msg", values, "group_id =? and room_id =? and req_no =?", new String[] {
					orDefaultId(groupId), roomId, Long.toString(requestId) }) > 0;
		}
		return false;
	}

	public boolean updateChatFilePath(String groupId, String roomId, String chatID, String filePath) {
		if (dbHelper == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("file_path", filePath);
		return dbHelper.update("chat_msg", values, "group_id =? and room_id =? and chat_id =?", new String[] {
				orDefaultId(groupId), roomId, chatID }) > 0;
	}

	/**
	 * 更改對應的chatMessage上傳的資料狀態
	 */
	public boolean updateChatFileUploadId(String groupId, String roomId, long REQ, long uploadId) {
		// A negative uploadId is rejected, so this method never writes -1. Other methods write -1
		// to file_up_id to mark that no upload is pending.
		if (dbHelper != null && uploadId >= 0) {
			ContentValues values = new ContentValues();
			values.put("file_up_id", uploadId);
			return dbHelper.update("chat_msg", values, "group_id =? and room_id =? and req_no =?", new String[] {
					orDefaultId(groupId), roomId, Long.toString(REQ) }) > 0;
		}
		return false;
	}

	/**
	 * 上傳會話成功後的更新表資料方法
	 */
	public boolean updateChatIDAndFileInfo(String groupId, String roomId, String chatID, long req_no, String reg_dt,
			_File file) {
		if (dbHelper == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("chat_id", chatID);
		// req_no is written back with the same value used in the match, in the same string form.
		values.put("req_no", Long.toString(req_no));
		if (!TextUtils.isEmpty(reg_dt)) {
			values.put("reg_dt", reg_dt);
		}
		values.put("state", 1);
		if (file != null) {
			values.put("file_name", nullToEmpty(file.name));
			values.put("file_url", nullToEmpty(file.url));
			values.put("file_size", file.size);
			values.put("file_md5", nullToEmpty(file.md5));
			values.put("file_thumb_url", nullToEmpty(file.thumb_url));
			values.put("file_expire_dt", nullToEmpty(file.expire_dt));
			values.put("file_deleted", toInt(file.deleted));
			values.put("file_width", file.getWidth());
			values.put("file_height", file.getHeight());
			values.put("file_thumb_width", file.getThumbWidth());
			values.put("file_thumb_height", file.getThumbHeight());
			values.put("file_id", file.getId());
			// file_up_id is reset to -1 only when file info is given. Without a file, the stored
			// upload id stays.
			values.put("file_up_id", -1);
			values.put("file_large_url", file.large_url);
			values.put("file_large_size", file.large_size);
		}
		return dbHelper.update("chat_msg", values, "group_id =? and room_id =? and req_no =?", new String[] {
				orDefaultId(groupId), roomId, Long.toString(req_no) }) > 0;
	}

	public boolean updateChatId(String groupId, String roomId, String chatId, long requestId, String reg_dt) {
		if (dbHelper == null) {
			return false;
		}
		boolean isExitChat = isExistChatMsg(roomId, requestId);
		if (isExitChat) {
			ContentValues values = new ContentValues();
			values.put("chat_id", chatId);
			values.put("state", 1); // 送出成功
			values.put("file_up_id", -1); // 沒有檔案
			if (!TextUtils.isEmpty(reg_dt)) {
				values.put("reg_dt", reg_dt);
			}
			// Unlike the other chat_msg updates, this match uses only room_id and req_no. groupId
			// plays no part in it.
			return dbHelper.update("chat_msg", values, "room_id =? and req_no =?", new String[] { roomId,
					Long.toString(requestId) }) > 0;
		}
		return false;
	}

	public boolean updateChatMapStaticUrl(String groupId, String roomId, long REQ, String staticUrl) {
		if (dbHelper == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("map_static_url", staticUrl);
		return dbHelper.update("chat_msg", values, "group_id =? and room_id =? and req_no =?", new String[] {
				orDefaultId(groupId), roomId, Long.toString(REQ) }) > 0;
	}

	public boolean updateChatMessage(Chat chat, boolean notify) {
		if (dbHelper != null && chat != null) {
			ContentValues values = new ContentValues();
			values.put("creator_id", nullToEmpty(chat.creator_id));
			values.put("creator_name", nullToEmpty(chat.name));
			values.put("type", nullToEmpty(chat.type));
			String chatID = "";
			// For a NotiOnChatMessage the row is found by its chat_id field, not by _id. The same
			// chatID also decides the state written below.
			if (chat instanceof NotiOnChatMessage) {
				NotiOnChatMessage notiOn = (NotiOnChatMessage) chat;
				chatID = nullToEmpty(notiOn.chat_id);
				values.put("first_name", nullToEmpty(notiOn.first_name));
				values.put("last_name", nullToEmpty(notiOn.last_name));
			} else {
				chatID = nullToEmpty(chat._id);
			}
			ChatMessage msg = chat.msg;
			if (msg != null) {
				// 爆破時，一律清除掉內容
				boolean bldmsg = msg.bomb;
				values.put("txt", bldmsg ? "" : nullToEmpty(msg.txt));
				values.put("emoticon", bldmsg ? "" : nullToEmpty(chat.msg.emoticon));
				values.put("bomb", toInt(chat.msg.bomb));
				values.put("withdraw", toInt(chat.msg.withdraw));
				values.put("live_call_trace", toInt(chat.msg.live_call_trace));
				Style style = chat.msg.style;
				// The category and the title both come from the same msg.style. A null style
				// stores empty strings for both.
				values.put("style_category", style != null ? nullToEmpty(style.category) : "");
				Style titleStyle = chat.msg.style;
				values.put("style_title", titleStyle != null ? nullToEmpty(titleStyle.title) : "");
				values.put("sys_msg_event", nullToEmpty(chat.msg.sys.event));
				values.put("sys_msg_members", getSysMembers(chat.msg.sys.members));
				values.put("sys_msg_inviter_id", nullToEmpty(chat.msg.sys.inviter_id));
				_File file = chat.msg.file;
				if (file != null && !bldmsg) {
					values.put("file_name", nullToEmpty(file.name));
					values.put("file_url", nullToEmpty(file.url));
					values.put("file_size", file.size);
					values.put("file_md5", nullToEmpty(file.md5));
					values.put("file_thumb_url", nullToEmpty(file.thumb_url));
					values.put("file_expire_dt", nullToEmpty(file.expire_dt));
					values.put("file_deleted", toInt(file.deleted));
					values.put("file_width", file.getWidth());
					values.put("file_height", file.getHeight());
					values.put("file_thumb_width", file.getThumbWidth());
					values.put("file_thumb_height", file.getThumbHeight());
					values.put("file_large_url", nullToEmpty(file.large_url));
					values.put("file_large_size", file.large_size);
				}
				_Map map = chat.msg.map;
				if (map != null) {
					values.put("map_center", map.center);
					values.put("map_zoom", chat.msg.map.getZoom());
					values.put("map_address", chat.msg.map.address);
					values.put("map_static_url", chat.msg.map.static_url);
					values.put("map_reg_dt", chat.msg.map.reg_dt);
				}
			}
			// A message that has a chat id is stored as sent (state 1). Only one without a chat id
			// keeps its own state. For example, chat_id "" with state -1 stays -1, but chat_id
			// "abc" with state -1 is written as 1.
			values.put("state", isEmptyString(chatID) ? chat.state : 1);
			values.put("un_read_members", getSysMembers(chat.un_read_members));
			values.put("un_read", chat.un_read);
			values.put("reg_dt", chat.reg_dt);
			values.put("msg_bomb_time", chat.getBombTime());
			values.put("msg_bomb_status", chat.getBombStatus());
			// The match uses chat.group_id as given, with no default applied. A message saved
			// under a defaulted group id must carry that same id here to be found.
			return dbHelper.update("chat_msg", values, "group_id =? and room_id =? and chat_id =?", new String[] {
					chat.group_id, chat.room_id, chatID }, notify) > 0;
		}
		return false;
	}

	public boolean updateChatMessageFail(String groupId, String roomId, long chatId) {
		if (dbHelper == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		// A failed send sets state -1 on the row matched by request number. The req_no written is
		// the value already matched.
		values.put("req_no", Long.toString(chatId));
		values.put("state", -1);
		return dbHelper.update("chat_msg", values, "group_id =? and room_id =? and req_no =?", new String[] {
				orDefaultId(groupId), roomId, Long.toString(chatId) }) > 0;
	}

}
