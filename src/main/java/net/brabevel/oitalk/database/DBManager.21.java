package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.text.TextUtils;
import java.util.List;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.ChatMessage;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.Children;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Driver;
import net.brabevel.oitalk.api.model.Emoticon;
import net.brabevel.oitalk.api.model.Employee;
import net.brabevel.oitalk.api.model.Exchange;
import net.brabevel.oitalk.api.model.ExtendCar;
import net.brabevel.oitalk.api.model.LastChat;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.api.model._File;

/**
 * Each insert* method here acts as an upsert: it checks for an existing row, then inserts or
 * updates. Batch methods open one transaction themselves and pass transaction=false to the per-row
 * calls.
 */
public class DBManager {
	private SQLiteHelper dbHelper = new SQLiteHelper(App.context());
	
	public boolean insertChatroom(Chatroom data, boolean transaction) {
		if (data == null)
			return false;
		
		String room_id = data._id;
		String group_id = toGroupId(data.group_id);
		
		ContentValues values = new ContentValues();
		values.put("room_id", room_id);
		values.put("group_id", group_id);
		values.put("creator_id", data.creator_id);
		values.put("name", data.name);
		values.put("type", data.type);
		values.put("category", data.category);
		values.put("subcategory ", data.subcategory);
		values.put("is_apt", toInt(data.is_apt));
		values.put("party", toInt(data.party));
		values.put("unread", data.unread);
		values.put("reg_dt", data.reg_dt);
		values.put("push_alert", data.push_alert);
		values.put("do_not_push_notitalk", toInt(data.do_not_push_notitalk));
		values.put("update_dt", data.update_dt);
		values.put("bomb_flag", toInt(data.isBomb()));
		
		// A missing notitalk writes empty strings, so any state stored earlier is cleared rather
		// than kept.
		values.put("notitalk_state", data.notitalk != null ? data.notitalk.state : "");
		values.put("notitalk_update_dt", data.notitalk != null ? data.notitalk.update_dt : "");
		
		if (!isExistChatroom(group_id, room_id, false))
			return dbHelper.insert("chatroom", values, transaction) > 0;
		else {
			// On update, the key columns are dropped so they are never rewritten. bomb_flag is
			// dropped too, so it is only set when the row is first inserted, and a later sync
			// cannot change it.
			values.remove("room_id");
			values.remove("group_id");
			values.remove("bomb_flag");
			return updateChatroom(values, group_id, room_id);
		}
	}
	
	public boolean insertChatroomLastChat(String room_id, String group_id, LastChat lastChat, boolean transaction) {
		if (TextUtils.isEmpty(room_id))
			return false;
		
		ContentValues values = new ContentValues();
		values.put("room_id", room_id);
		values.put("group_id", toGroupId(group_id));
		
		if (lastChat != null) {
			if (lastChat.id != null)
				values.put("chat_id", lastChat.id);
			
			ChatMessage _msg = lastChat.msg;
			
			if (_msg != null) {
				// When lastChat.id matches the recorded deleted id, lastchat_txt is left out of
				// the values and the update keeps the stored text. A null id always sets the text.
				// Bomb messages store the localized privacy label instead of their text.
				String delLastChatId = getDelLastChatId(group_id, room_id);
				// 마지막 채팅메세지가 삭제 이력이 없을 경우만 SET
				if (lastChat.id == null || (lastChat.id != null && !lastChat.id.equals(delLastChatId) ))
					values.put("lastchat_txt", _msg.bomb ? App.context().getResources().getString(R.string.label_system_privacy_chat) : _msg.txt);
				
				values.put("lastchat_emoticon", _msg.emoticon);
				values.put("lastchat_bomb", toInt(_msg.bomb));
				values.put("lastchat_withdraw", toInt(_msg.withdraw));
				
				_File _file = _msg.file;
				
				if (_file != null) {
					values.put("lastchat_file_name", nullToEmpty(_file.name));
					values.put("lastchat_file_url", nullToEmpty(_file.url));
					values.put("lastchat_file_size", _file.size);
					values.put("lastchat_file_md5", nullToEmpty(_file.md5));
					values.put("lastchat_file_thumb_url", nullToEmpty(_file.thumb_url));
					values.put("lastchat_file_expire_dt", nullToEmpty(_file.expire_dt));
					values.put("lastchat_file_deleted", toInt(_file.deleted));
					values.put("lastchat_file_large_url", nullToEmpty(_file.large_url));
					values.put("lastchat_file_large_size", _file.large_size);
				}
				else {
					// With no file attached, every file column is reset so an earlier attachment
					// is not left behind on update.
					values.put("lastchat_file_name", "");
					values.put("lastchat_file_url", "");
					values.put("lastchat_file_size", 0);
					values.put("lastchat_file_md5", "");
					values.put("lastchat_file_thumb_url", "");
					values.put("lastchat_file_expire_dt", "");
					values.put("lastchat_file_deleted", false);
					values.put("lastchat_file_large_url", "");
					values.put("lastchat_file_large_size", "");
				}
			}
			
			// reg_dt is written even when msg is null, so only the date changes in that case.
			values.put("lastchat_reg_dt", lastChat.reg_dt);
		}
		
		// The last-chat helpers take room_id before group_id, unlike the chatroom and member
		// helpers.
		if (!isExistChatroomLastChat(room_id, group_id, false))
			return dbHelper.insert("chatroom_lastchat", values, transaction) > 0;
		else {
			values.remove("room_id");
			values.remove("group_id");
			return updateChatroomLastChat(values, room_id, group_id, transaction);
		}
	}
	
	/**
	 * chatroom에 대한 멤버 정보(방에 참여하고있는 멤버들)
	 */
	public boolean insertChatroomMember(String group_id, String room_id, List<String> members, List<String> one2one_members, boolean transaction) {
		if (TextUtils.isEmpty(room_id))
			return false;
		
		ContentValues values = new ContentValues();
		values.put("room_id", room_id);
		values.put("group_id", toGroupId(group_id));
		values.put("members", convertListToStr(members));
		
		// When one2one_members is null the column is not touched, so an update keeps the stored
		// list.
		if (one2one_members != null)
			values.put("one2one_members", convertListToStr(one2one_members));
		
		if (!isExistChatroomMember(group_id, room_id, false))
			return dbHelper.insert("chatroom_member", values, transaction) > 0;
		else {
			values.remove("room_id");
			values.remove("group_id");
			return updateChatroomMember(values, group_id, room_id, transaction);
		}
	}
	
	/**
	 * Keeps at most one row per group_id and room_id. group_id is stored as given, not passed
	 * through toGroupId.
	 */
	public boolean insertDelLastChatId(String group_id, String room_id, String chat_id) {
		ContentValues values = new ContentValues();
		values.put("group_id", group_id);
		values.put("room_id", room_id);
		values.put("chat_id", chat_id);
		
		if (!isExistDelLastChatId(group_id, room_id)) {
			return dbHelper.insert("del_last_chat_id", values, false) > 0;
		} else {
			return dbHelper.update("del_last_chat_id", values, " group_id = ? and room_id = ? ", new String[] {group_id, room_id}) > 0;
		}
	}
	
	/**
	 * _file must be non-null. data_size is always 0 on this path, and the update branch does not
	 * receive group_id.
	 */
	public boolean insertDownloadFile(String group_id, _File _file, String path, long local_lastmodified, boolean verified) {
		String file_id = _file.getId();
		
		if (!isExistDownloadFile(group_id, file_id))
			return insertDownloadFile(group_id, _file.down_id, file_id, _file.rename, _file.reg_dt, _file.expire_dt, 0, path, local_lastmodified, verified);
		else
			return updateDownloadFile(_file.down_id, file_id, _file.rename, _file.reg_dt, _file.expire_dt, 0, path, local_lastmodified, verified);
	}
	
	public boolean insertDownloadFile(String group_id, long download_id, String file_id, String name, String reg_dt, String expire_dt, long data_size, String path, long local_lastmodified, boolean verified) {
		boolean result = false;
		
		if (dbHelper != null) {
			ContentValues values = new ContentValues();
			values.put("group_id", group_id);
			values.put("download_id", download_id);
			values.put("file_id", file_id);
			values.put("name", name);
			values.put("reg_dt", reg_dt);	// 업로드한 날짜
			values.put("expire_dt", expire_dt);
			values.put("data_size", data_size);
			values.put("path", path);
			values.put("local_lastmodified", local_lastmodified);
			values.put("verified", verified);
			
			// Reports success for any row id other than -1. The other inserts here need a row id
			// above 0.
			if (dbHelper.insert("download_file_info", values) > -1)
				result = true;
		}
		
		return result;
	}
	
	public boolean insertEmoticon(Emoticon _data, boolean transaction) {
		if (dbHelper == null || _data == null)
			return false;
		
		ContentValues values = new ContentValues();
		values.put("emoticon_id", nullToEmpty(_data._id));
		values.put("emoticon_tag", nullToEmpty(_data.tag));
		values.put("emoticon_xh_url", nullToEmpty(_data.xh_url));
		values.put("emoticon_xhx2_url", nullToEmpty(_data.xhx2_url));
		values.put("emoticon_xhx3_url", nullToEmpty(_data.xhx3_url));
		values.put("emoticon_update_dt", nullToEmpty(_data.update_dt));
		
		// Existence is checked by tag, but the update matches on _id.
		if (!isExistEmoticon(_data.tag, false))
			return dbHelper.insert("emoticon", values, transaction) > 0;
		else {
			values.remove("emoticon_id");
			values.remove("emoticon_tag");
			return updateEmoticon(values, _data._id, transaction);
		}
	}
	
	/**
	 * A null or empty list returns before any transaction is opened. All emoticons commit together
	 * or not at all.
	 */
	public void insertEmoticons(List<Emoticon> list) {
		if (list == null || (list != null && list.isEmpty()))
			return;
		
		try {
			beginTransaction();
			
			for (int i = 0; i < list.size(); i++) {
				insertEmoticon(list.get(i), false);
			}
			
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}
	
	/**
	 * poll must be non-null. There is no existence check, so each call adds a row.
	 */
	public boolean insertChatroomPoll(String group_id, String room_id, Poll poll) {
		ContentValues values = new ContentValues();
		values.put("group_id", group_id);
		values.put("room_id", room_id);
		values.put("poll_id", poll.getId());
		values.put("state", poll.state);
		values.put("subject", poll.subject);
		values.put("start_dt", poll.start_dt);
		values.put("end_dt", poll.end_dt);
		
		return dbHelper.insert("chatroom_poll", values) > 0;
	}
	
	public boolean insertChatroomSyncDate(String group_id, String sync_dt, boolean transaction) {
		if (dbHelper == null || TextUtils.isEmpty(group_id))
			return false;
		
		ContentValues values = new ContentValues();
		values.put("group_id", group_id);
		values.put("sync_dt", sync_dt);
		
		if (!isExistChatroomSyncDate(group_id, false))
			return dbHelper.insert("chatroom_sync_date", values, transaction) > 0;
		else {
			values.remove("group_id");
			return updateChatroomSyncDate(values, group_id, transaction);
		}
	}
	
	/**
	 * list must be non-null. The sync date is written last, so when transaction is true it commits
	 * only together with all the rooms.
	 */
	public void insertChatrooms(List<Chatroom> list, String group_id, String sync_dt, boolean transaction) {
		try {
			if (transaction)
				beginTransaction();
			
			for (Chatroom _chatroom : list) {
				insertChatroom(_chatroom, false);
				
				List<String> members = _chatroom.members;
				
				// Members and last chat are written only when present, so rooms without them keep
				// their stored rows.
				if (members != null)
					insertChatroomMember(_chatroom.group_id, _chatroom._id, members, _chatroom.one2one_members, false);
				
				LastChat lastChat = _chatroom.last_chat;
				
				if (lastChat != null)
					insertChatroomLastChat(_chatroom._id, _chatroom.group_id, lastChat, false);
			}
			
			insertChatroomSyncDate(group_id, sync_dt, false);
			
			if (transaction)
				setTransactionSuccessful();
		} finally {
			if (transaction)
				endTransaction();
		}
	}
	
	/**
	 * Same as the overload above, but no sync date is recorded.
	 */
	public void insertChatrooms(List<Chatroom> list, boolean transaction) {
		try {
			if (transaction)
				beginTransaction();
			
			for (Chatroom _chatroom : list) {
				insertChatroom(_chatroom, false);
				
				List<String> members = _chatroom.members;
				
				if (members != null)
					insertChatroomMember(_chatroom.group_id, _chatroom._id, members, _chatroom.one2one_members, false);
				
				LastChat lastChat = _chatroom.last_chat;
				
				if (lastChat != null)
					insertChatroomLastChat(_chatroom._id, _chatroom.group_id, lastChat, false);
			}
			
			if (transaction)
				setTransactionSuccessful();
		} finally {
			if (transaction)
				endTransaction();
		}
	}
	
	public boolean insertDepartment(Department item, boolean is_insert, boolean transaction)
	{
		if (dbHelper == null || item == null)
		{
			return false;
		}
		
		// A deleted department removes its children rows first, then its own row.
		if (item.deleted ==true)
		{
			deletedDepartmentChildren(item.group_id, item._id);
			return deletedDepartment(item.group_id, item._id);
		}
		else
		{
			ContentValues values = new ContentValues();
			values.put("department_id", nullToEmpty(item._id));
			values.put("group_id", nullToEmpty(item.group_id));

			values.put("creator_id", nullToEmpty(item.creator_id));
			values.put("name", nullToEmpty(item.name));
			values.put("lower_name ", nullToEmpty(item.lower_name));

			if(item.photo != null)
			{
				values.put("photo_url", nullToEmpty(item.photo.url));
				values.put("photo_width", item.photo.getWidth());
				values.put("photo_height", item.photo.getHeight());
				values.put("photo_thumb_url", nullToEmpty(item.photo.thumb_url));
				values.put("photo_thumb_width", item.photo.getThumbWidth());
				values.put("photo_thumb_height", item.photo.getThumbHeight());
				values.put("photo_pattern_name", nullToEmpty(item.photo.pattern_name));
				values.put("photo_large_url", nullToEmpty(item.photo.large_url));
				values.put("photo_large_size", item.photo.getLargeSize());
			}
			else
			{
				values.put("photo_url", "");
				values.put("photo_thumb_url", "");
				values.put("photo_width", 0);
				values.put("photo_height", 0);
				values.put("photo_thumb_width", 0);
				values.put("photo_thumb_height", 0);
				values.put("photo_pattern_name", "");
				values.put("photo_large_url", "");
				values.put("photo_large_size", 0);
			}
			values.put("desc", nullToEmpty(item.desc));
			values.put("isPrivate", toInt(item.isPrivate));

			values.put("root_id", nullToEmpty(item.root_id));
			values.put("parent_id", nullToEmpty(item.parent_id));

			//하위 children value 세팅
			deletedDepartmentChildren(item.group_id, item._id);
			if (item.children != null)
			{
				for (int i = 0; i < item.children.size(); i++)
				{
					Children data = item.children.get(i);
					if (data != null)
					{
						insertDepartmentChildren(data, item.group_id, item._id);
					}
				}
			}

			values.put("_order", item.order);
			values.put("reg_dt", nullToEmpty(item.reg_dt));
			values.put("update_dt", nullToEmpty(item.update_dt));

			values.put("deleted", toInt(item.deleted));
			values.put("group_user_count", nullToEmpty(item.group_user_count));

			// With is_insert set, the existence lookup is skipped. Callers set it when no sync
			// date is recorded yet.
			if ( is_insert )
			{
				return dbHelper.insert("department", values,  transaction) > 0;
			}
			else if (!isExistDepartment(item.group_id, item._id, false))
			{
				return dbHelper.insert("department", values,  transaction) > 0;
			}
			else
			{
				return updateDepartment(values, item.group_id, item._id, transaction);
			}

		}
	}

	public boolean insertDepartmentChildren(Children item, String group_id, String department_id)
	{
		if ( item == null )
		{
			return false;
		}
		
		ContentValues values = new ContentValues();
		values.put("group_id", nullToEmpty(group_id));
		values.put("department_id", nullToEmpty(department_id));

		values.put("children_id", nullToEmpty(item._id));
		values.put("children_name", nullToEmpty(item.name));

		return dbHelper.insert("department_children", values,  false) > 0;
	}

	public boolean insertDepartmentChildrenSub(Children item, String group_id, String department_id)
	{
		if (item == null )
		{
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("group_id", nullToEmpty(group_id));
		values.put("department_id", nullToEmpty(department_id));

		values.put("children_id", nullToEmpty(item._id));
		values.put("children_name", nullToEmpty(item.name));

		return dbHelper.insert("department_children_sub", values,  false) > 0;
	}

	/**
	 * The stored group_id comes from the parameter, while the delete, existence check and update
	 * match on item.group_id.
	 */
	public boolean insertDepartmentName(String group_id, Department item, boolean is_insert, boolean transaction)
	{
		if (dbHelper == null || item == null )
		{
			return false;
		}

		if (item.deleted ==true)
		{
			return deletedDepartmentName(item.group_id, item._id);
		}
		else
		{
			ContentValues values = new ContentValues();
			values.put("department_id", nullToEmpty(item._id));
			values.put("group_id", nullToEmpty(group_id));

			values.put("creator_id", nullToEmpty(item.creator_id));
			values.put("name", nullToEmpty(item.name));
			values.put("lower_name ", nullToEmpty(item.lower_name));

			if(item.photo != null)
			{
				values.put("photo_url", nullToEmpty(item.photo.url));
				values.put("photo_width", item.photo.getWidth());
				values.put("photo_height", item.photo.getHeight());
				values.put("photo_thumb_url", nullToEmpty(item.photo.thumb_url));
				values.put("photo_thumb_width", item.photo.getThumbWidth());
				values.put("photo_thumb_height", item.photo.getThumbHeight());
				values.put("photo_pattern_name", nullToEmpty(item.photo.pattern_name));
				values.put("photo_large_url", nullToEmpty(item.photo.large_url));
				values.put("photo_large_size", item.photo.getLargeSize());
			}
			else
			{
				values.put("photo_url", "");
				values.put("photo_thumb_url", "");
				values.put("photo_width", 0);
				values.put("photo_height", 0);
				values.put("photo_thumb_width", 0);
				values.put("photo_thumb_height", 0);
				values.put("photo_pattern_name", "");
				values.put("photo_large_url", "");
				values.put("photo_large_size", 0);
			}
			values.put("desc", nullToEmpty(item.desc));
			values.put("isPrivate", toInt(item.isPrivate));

			values.put("root_id", nullToEmpty(item.root_id));
			values.put("parent_id", nullToEmpty(item.parent_id));

			values.put("_order", item.order);
			values.put("reg_dt", nullToEmpty(item.reg_dt));
			values.put("update_dt", nullToEmpty(item.update_dt));

			values.put("deleted", toInt(item.deleted));
			values.put("group_user_count", nullToEmpty(item.group_user_count));

			if ( is_insert )
			{
				return dbHelper.insert("department_name", values,  transaction) > 0;
			}
			else if (!isExistDepartmentName(item.group_id, item._id, false))
			{
				return dbHelper.insert("department_name", values,  transaction) > 0;
			}
			else
			{
				return updateDepartmentName(values, item.group_id, item._id, transaction);
			}

		}
	}

	public void insertDepartmentNames(String group_id, String user_id, List<Department> list, String sync_dt, boolean transaction)
	{
		if (list == null)
		{
			return;
		}
		boolean is_insert = true;
		try
		{
			if (transaction)
			{
				beginTransaction();
			}

			int size = list.size();
			boolean result = true;
//			전체 데이터값이 다 있는 상태인지 체크해야함.
			String _sync_dt = getGroupPartySyncDate(group_id, "", "department_name_sync_dt");

			// An empty sync date means no earlier full load, so every row takes the insert-only
			// path.
			if ( TextUtils.isEmpty(_sync_dt))
			{
				is_insert = true;
			}
			else
			{
				is_insert = false;
			}

			for (int i = 0; i < size; i++)
			{
				Department _item = list.get(i);
				if ( !insertDepartmentName(group_id, _item, is_insert, false) )
				{
					result = false;
				}
			}

			//sync_dt set
			if (result)
			{
				// The position of sync_dt among the arguments differs from insertDepartments. Its
				// slot decides which sync column is written.
				insertGroupPartySyncDate(group_id, user_id, "", "", "", "", sync_dt, "", "", "");
			}
			if (transaction) {
				setTransactionSuccessful();
			}
		} finally
		{
			if (transaction)
			{
				endTransaction();
			}
		}
	}

	public boolean insertDepartmentSub(Department item, boolean transaction)
	{
		if (dbHelper == null || item == null )
		{
			return false;
		}
		
		ContentValues values = new ContentValues();
		values.put("department_id ", nullToEmpty(item._id));
		values.put("group_id", nullToEmpty(item.group_id));

		values.put("creator_id ", nullToEmpty(item.creator_id));
		values.put("name ", nullToEmpty(item.name));
		values.put("lower_name ", nullToEmpty(item.lower_name));

		if(item.photo != null)
		{
			values.put("photo_url", nullToEmpty(item.photo.url));
			values.put("photo_width", item.photo.getWidth());
			values.put("photo_height", item.photo.getHeight());
			values.put("photo_thumb_url", nullToEmpty(item.photo.thumb_url));
			values.put("photo_thumb_width", item.photo.getThumbWidth());
			values.put("photo_thumb_height", item.photo.getThumbHeight());
			values.put("photo_pattern_name", nullToEmpty(item.photo.pattern_name));
			values.put("photo_large_url", nullToEmpty(item.photo.large_url));
			values.put("photo_large_size", item.photo.getLargeSize());
		}
		else
		{
			values.put("photo_url", "");
			values.put("photo_thumb_url", "");
			values.put("photo_width", 0);
			values.put("photo_height", 0);
			values.put("photo_thumb_width", 0);
			values.put("photo_thumb_height", 0);
			values.put("photo_pattern_name", "");
			values.put("photo_large_url", "");
			values.put("photo_large_size", 0);
		}
		values.put("desc", nullToEmpty(item.desc));
		values.put("isPrivate", toInt(item.isPrivate));

		values.put("root_id", nullToEmpty(item.root_id));
		values.put("parent_id", nullToEmpty(item.parent_id));

		//하위 children value 세팅
		if (item.children != null)
		{
			for (int j = 0; j < item.children.size(); j++)
			{
				Children data = item.children.get(j);
				// A sub child is inserted only if not already present for this department. Unlike
				// insertDepartment, existing sub children are never deleted here.
				boolean isTrue = getDepartmentSameChildrenSub(item._id, data._id );
				if ( !isTrue )
				{
					insertDepartmentChildrenSub(data, item.group_id, item._id);
				}
			}
		}

		values.put("_order", item.order);
		values.put("reg_dt", nullToEmpty(item.reg_dt));
		values.put("update_dt", nullToEmpty(item.update_dt));

		values.put("deleted", toInt(item.deleted));
		values.put("group_user_count", nullToEmpty(item.group_user_count));
		// Existence is checked by department id alone, without group_id.
		if (!isExistDepartmentSub(item._id, false))
		{
			return dbHelper.insert("department_sub", values,  transaction) > 0;
		}
		else
		{
			return updateDepartmentSub(values, item._id, transaction);
		}
	}

	public void insertDepartments(String group_id, String user_id, List<Department> list, String sync_dt, boolean transaction) {
		if (list == null) {
			return;
		}

		try {
			if (transaction) beginTransaction();

			int size = list.size();
			boolean result = true;
			boolean is_insert = false;

			//전체 데이터값이 다 있는 상태인지 체크해야함.
			String _sync_dt = getGroupPartySyncDate(group_id, "", "department_sync_dt");
			if (TextUtils.isEmpty(_sync_dt)) {
				is_insert = true;
			} else {
				is_insert = false;
			}


			for (int i = 0; i < size; i++) {
				Department _item = list.get(i);
				if (!insertDepartment(_item, is_insert, false)) {
					result = false;
				}
			}
			//sync_dt set
			if (result) {
				insertGroupPartySyncDate(group_id, user_id, "", "", "", sync_dt, "", "", "", "");
			}

			if (transaction) setTransactionSuccessful();
		} finally
		{
			if (transaction) {
				endTransaction();
			}
		}
	}


	public void insertDepartmentsSub(List<Department> list, boolean transaction) {
		if (list == null) {
			return;
		}

		try {
			if (transaction) beginTransaction();

			int size = list.size();
			for (int i = 0; i < size; i++) {
				Department _item = list.get(i);
				insertDepartmentSub(_item, false);

			}

			if (transaction) setTransactionSuccessful();
		} finally
		{
			if (transaction) endTransaction();
		}
	}
	
	/**
	 * Replaces the group's drivers: existing rows are deleted first, then the list is inserted.
	 * Per-row insert results are ignored.
	 */
	public void insertDrivers(String group_id, List<Driver> list, boolean transaction) {
		if (dbHelper == null)
			return;
		
		deleteDrivers(group_id);
		
		for (Driver data: list){
			dbHelper.insert("driver", driverToValues(group_id, data), transaction);
		}
	}
	
	/**
	 * Null data takes the no-argument deleteEmployee path and returns its result. Otherwise the
	 * row for data._id is deleted and then reinserted.
	 */
	public boolean insertEmployee(Employee data, boolean transaction) {
		if (data == null)
			return deleteEmployee();
		else {
			deleteEmployee(data._id);
		}
		
		return dbHelper != null && dbHelper.insert("employee", employeeToValues(data), transaction) > 0;
	}
	
	/**
	 * Null data returns true and leaves the stored exchange untouched. Otherwise the stored rows
	 * are deleted before the new one is inserted.
	 */
	public boolean insertExchange(Exchange data, boolean transaction) {
		if (data == null)
			return true;
		
		deleteExchange();
		
		return insertExchange(exchangeToValues(data), transaction);
	}
	
	public boolean insertExchange(ContentValues values, boolean transaction) {
		return dbHelper != null && dbHelper.insert("exchange", values, transaction) > 0;
	}
	
	/**
	 * Returns the helper's raw row id rather than a boolean.
	 */
	public long insertExtendCar(ExtendCar extendCar, boolean transaction) {
		return dbHelper.insert("extend_car", extendCarToValues(extendCar), transaction);
	}
}
