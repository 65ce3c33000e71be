package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.text.TextUtils;
import java.util.List;
import java.util.Map;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Comment;
import net.brabevel.oitalk.api.model.Invitation;
import net.brabevel.oitalk.api.model.Message;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.api.model.NoticeReply;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Good;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.contact.model.Contact;

public class DBManager {

	private SQLiteHelper dbHelper = new SQLiteHelper(App.context());

	/**
	 * With is_transaction false no transaction is opened here, so the caller's own transaction
	 * covers these writes.
	 */
	public void insertInvitations(List<Invitation> invitations, boolean is_transaction) {
		// A null list is a no-op; an empty list still opens and commits an empty transaction when
		// is_transaction is true.
		if(invitations == null) return;
		
		try {
			if(is_transaction) beginTransaction();
			
			int i, size = invitations.size();
			for(i=0; i<size; i++) {
				insertInvitation(invitations.get(i), false);
			}
			
			// Reached only when no exception left the loop; endTransaction runs in finally either
			// way.
			if(is_transaction) setTransactionSuccessful();
		} finally {
			if(is_transaction) endTransaction();
		}
	}

	public boolean insertLastChatId(String groupId, String roomId, String chatId) {
		boolean result = false;
		String internalGroupId = null;
		
		// An empty roomId writes nothing and returns false; a null chatId is stored as is.
		if(dbHelper == null || TextUtils.isEmpty(roomId)) return result;

		ContentValues cv = new ContentValues();
		cv.put("room_id", roomId);
		internalGroupId = orDefaultId(groupId);
		cv.put("group_id", internalGroupId);
		cv.put("chat_id", chatId);
		
		// Existence is checked with the raw groupId, while the stored row uses the defaulted id
		// from orDefaultId.
		if(!isExistLastChatId(groupId, roomId)) {
			// Only a positive return from insert counts as success.
			result = dbHelper.insert("last_chat_id", cv) > 0 ? true : false;
		} else { // 기존 값 업데이트
			result = updateLastChatId(groupId, roomId, chatId);
		}
		return result;
	}

	/**
	 * 최근 목록의 메뉴 진입 정보 기록
	 */
	public boolean insertLastDisplay(String groupId, String display_activity, boolean replace) {
		boolean result = false;

		if(dbHelper == null) return result;

		ContentValues cv = new ContentValues();
		cv.put("group_id", groupId);
		cv.put("display_activity", display_activity);

		result = dbHelper.insert("oicall_last_display", cv, replace) > 0 ? true : false;
		return result;
	}

	/**
	 * 연락처 정보 인서트
	 */
	public boolean insertLocalContact(Contact contact, boolean is_first, String current_update_dt, boolean replace) {
		boolean result = false;

		if(dbHelper == null || contact == null) return result;

		ContentValues cv = new ContentValues();
		cv.put("contact_id", contact._id);
		cv.put("phone_num", nullToEmpty(contact.phone_num));
		cv.put("name", nullToEmpty(contact.name));
		cv.put("type", contact.type);
		cv.put("new_flag", toInt(is_first));
		cv.put("update_dt", current_update_dt);

		if(!isExistLocalContact(contact._id, contact.phone_num)) {
			result = dbHelper.insert("local_contact", cv, replace) > 0 ? true : false;
		} else {
			// On update the stored contact_id, new_flag and update_dt are left as they were; only
			// phone_num, name and type are rewritten.
			cv.remove("contact_id");
			cv.remove("new_flag");
			cv.remove("update_dt");
			result = updateLocalContact(cv, contact._id, contact.type);
		}

		return result;
	}

	/**
	 * Null or empty input returns before any transaction is opened.
	 */
	public void insertLocalContacts(List<Contact> contacts, String current_update_dt) {
		if(contacts == null || contacts.isEmpty()) return;

		try {
			beginTransaction();

			// True only when local_contact already held rows before this batch. It is computed
			// once before the loop, so rows inserted by the batch itself don't change it.
			boolean is_first = isEmptyLocalContact()?false:true;
			for(Contact contact: contacts) {
				insertLocalContact(contact, is_first, current_update_dt, false);
			}

			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}
	
	public long insertMap(String groupId, String partyId, String articleId, _Map map, boolean replace) {
		ContentValues cv = new ContentValues();
		cv.put("group_id", groupId);
		cv.put("party_id", partyId);
		cv.put("article_id", articleId);
		cv.put("map_id", map._id);
		cv.put("center", map.center);
		cv.put("zoom", map.getZoom());
		cv.put("mapType", nullToEmpty(map.mapType));
		cv.put("address", map.address);
		cv.put("static_url", map.static_url);
		cv.put("reg_dt", nullToEmpty(map.reg_dt));
		// map must not be null. This method does not check dbHelper; insertMaps does.
		return dbHelper.insert("_map", cv, replace);
	}
	public void insertMaps(String groupId, String partyId, String articleId, List<_Map> list, boolean replace) {
		if(dbHelper == null) return;
		
		// Existing maps are deleted before the null check, so a null list still clears the maps of
		// this article.
		deleteMaps(groupId, partyId, articleId);
		
		if(list == null) return;
		
		for(_Map map : list) {
			insertMap(groupId, partyId, articleId, map, replace);
		}
	}
	
	/**
	 * 소모임 메세지
	 */
	public boolean insertMessage(Message message, boolean replace) {
		if(dbHelper == null || message == null) return false;
		
		boolean result = false;
		final String groupId = orDefaultId(message.group_id);
		// Group and party ids are normalized once and reused for the file rows, so file rows carry
		// the same ids as the message row.
		final String partyId = nullToEmpty2(message.party_id);
		
		ContentValues cv = new ContentValues();
		cv.put("message_id", nullToEmpty(message._id));
		cv.put("group_id", groupId);
		cv.put("party_id", partyId);
		cv.put("job_id", nullToEmpty(message.job_id));
		cv.put("notice_id", nullToEmpty(message.notice_id));
		cv.put("creator_id", nullToEmpty(message.creator_id));
		cv.put("category_id", nullToEmpty(message.category_id));
		cv.put("content_type", nullToEmpty(message.content_type));
		cv.put("body", nullToEmpty(message.body));
		cv.put("read", toInt(message.read));
		cv.put("reg_dt", nullToEmpty(message.reg_dt));
		cv.put("individual", toInt(message.individual));
		cv.put("deleted", toInt(message.deleted));
		
		// Without sec the sec columns are absent from cv, so an update leaves their stored values
		// untouched. The same holds for target, content and messaging in insertNotice.
		if(message.sec != null) {
			cv.put("sec_type", nullToEmpty(message.sec.type));
			cv.put("sec_pw", nullToEmpty(message.sec.pw));
		}
		
		// files clear.
		deleteMessageFiles(message._id);
		
		// Stored file rows for this message were just deleted, so the incoming list replaces them;
		// a null list leaves the message with no file rows. Files are written before, and
		// regardless of, the message row.
		if(message.files != null) {
			for(int k=0; k<message.files.size(); k++) {
				insertMessageFile(message.files.get(k), groupId, partyId, message._id);
			}
		}
		
		if(!isExistMessage(message._id, false)) {
			result = dbHelper.insert("message", cv, replace) > 0 ? true : false;
		} else {
			result = updateMessage(cv, message._id, replace);
		}
		return result;
	}

	public boolean insertMessageFile(_File file, String groupId, String partyId, String messageId) {
		if(file == null) return false;
		
		boolean result = false;
		ContentValues cv = new ContentValues();
		
		cv.put("group_id", nullToEmpty(groupId));
		cv.put("party_id", nullToEmpty(partyId));
		cv.put("message_id", nullToEmpty(messageId));
		cv.put("files_id", nullToEmpty(file._id));
		cv.put("files_name", nullToEmpty(file.name));
		cv.put("files_url", nullToEmpty(file.url));
		cv.put("files_size", file.size);
		cv.put("files_thumb_url", nullToEmpty(file.thumb_url));
		cv.put("files_reg_dt", nullToEmpty(file.reg_dt));
		
		cv.put("files_thumb_width", file.getThumbWidth());
		cv.put("files_thumb_height", file.getThumbHeight());
		cv.put("files_large_url", file.large_url);
		cv.put("files_large_size", file.large_size);
		
		result = dbHelper.insert("message_file", cv, false) > 0 ? true : false;
		return result;
	}

	/**
	 * 메세지
	 */
	public void insertMessages(String groupId, String partyId, List<Message> list, String current_update_dt, boolean is_transaction) {
		if(list == null) return;

		try {
			if(is_transaction) beginTransaction();

			int i, size = list.size();
			// Sync date is recorded only if every message in the list was written. An empty list
			// also counts as all inserted.
			boolean is_all_insert = true;
			for(i=0; i<size; i++) {
				if(!insertMessage(list.get(i), false)) is_all_insert = false;
			}

			// 모든 아이템이 인서트된 경우 sync 업데이트
			if(is_all_insert) {
				insertGroupPartySyncDate(groupId, partyId, current_update_dt, "", "", "", "", "", "", "");
			}

			if(is_transaction) setTransactionSuccessful();
		} finally {
			if(is_transaction) endTransaction();
		}
	}

	public boolean insertNotice(Notice notice, boolean replace) {
		if(dbHelper == null || notice == null) return false;
		
		boolean result = false;
		ContentValues cv = new ContentValues();
		String groupId = orDefaultId(notice.group_id);
		String partyId = nullToEmpty2(notice.party_id);
		
		cv.put("notice_id", nullToEmpty(notice._id));
		cv.put("group_id", groupId);
		cv.put("party_id", partyId);
		
		if(notice.target != null) {
			cv.put("target_departments", nullToEmpty(convertListItemToStr(notice.target.departments)));
			cv.put("target_group_user_ids", nullToEmpty(convertListItemToStr(notice.target.group_user_ids)));
		}
		cv.put("creator_id", nullToEmpty(notice.creator_id));
		cv.put("creator_name", nullToEmpty(notice.creator_name));
		cv.put("creator_photo_thumb_url", nullToEmpty(notice.creator_photo_thumb_url));
		
		if(notice.sec != null) {
			cv.put("sec_type", nullToEmpty(notice.sec.type));
			cv.put("sec_pw", nullToEmpty(notice.sec.pw));
		}
		
		cv.put("title", nullToEmpty(notice.title));
		
		if(notice.content != null) {
			cv.put("content_type", nullToEmpty(notice.content.type));
			cv.put("content_body", nullToEmpty(notice.content.body));
		}
		
		if(notice.messaging != null) {
			cv.put("messaging_id", nullToEmpty(notice.messaging._id));
			cv.put("messaging_individual", toInt(notice.messaging.individual));
		}

		// 이모티콘 저장
		cv.put("emoticon", notice.emoticon == null ? "" : notice.emoticon);

		cv.put("num_good", notice.num_good);
		cv.put("num_reply", notice.num_reply);
		cv.put("reg_dt", nullToEmpty(notice.reg_dt));
		cv.put("update_dt", nullToEmpty(notice.update_dt));
		cv.put("deleted", toInt(notice.deleted));
		cv.put("is_my_good", toInt(notice.is_my_good));
		cv.put("read", toInt(notice.read));
		cv.put("read_reply", toInt(notice.read_reply));
		cv.put("category_id", nullToEmpty(notice.category_id));
		cv.put("important_dt", nullToEmpty(notice.important_dt));
		cv.put("modify_dt", notice.modify_dt);
		cv.put("opened", toInt(notice.opened));
		cv.put("num_read", notice.num_read);
		
		// This overload never checks for an existing row, so an existing notice is only
		// overwritten when replace is true.
		result = dbHelper.insert("notices", cv, replace) > 0 ? true : false;

		// Blinded state, maps and birthday are written only when the notice row itself was
		// written.
		if(result) {
			// blinded
			if(!isExistBlinded(notice._id)) {
				// This argument is always false whatever replace is, so blinded rows are inserted
				// without replace in both insertNotice overloads.
				insertBlinded(groupId, partyId, notice._id, notice.blinded, replace ? false : replace);
			} else {
				updateBlinded(notice._id, notice.blinded);
			}

			// insertMaps
			insertMaps(groupId, partyId, notice._id, notice.maps, replace);

			// 기존 생일 데이터 삭제
			ArticleDB.getInstance().deleteBirthday(notice._id);

			// 생일 업데이트 처리
			if(notice.birthday != null) {
				ArticleDB.getInstance().insertBirthday(groupId, notice._id, notice.birthday);
			}
		}

		return result;
	}

	// local path 포함 파일읽기용 엔서트 메소드.
	public boolean insertNotice(Notice notice, boolean is_notice_view, boolean replace) {
		if(dbHelper == null || notice == null) return false;
		
		boolean result = false;
		ContentValues cv = new ContentValues();
		String groupId = orDefaultId(notice.group_id);
		String partyId = nullToEmpty2(notice.party_id);
		
		cv.put("notice_id", nullToEmpty(notice._id));
		cv.put("group_id", groupId);
		cv.put("party_id", partyId);
		
		if(notice.target != null) {
			cv.put("target_departments", nullToEmpty(convertListItemToStr(notice.target.departments)));
			cv.put("target_group_user_ids", nullToEmpty(convertListItemToStr(notice.target.group_user_ids)));
		}
		cv.put("creator_id", nullToEmpty(notice.creator_id));
		cv.put("creator_name", nullToEmpty(notice.creator_name));
		cv.put("creator_photo_thumb_url", nullToEmpty(notice.creator_photo_thumb_url));
		
		if(notice.sec != null) {
			cv.put("sec_type", nullToEmpty(notice.sec.type));
			cv.put("sec_pw", nullToEmpty(notice.sec.pw));
		}
		
		cv.put("title", nullToEmpty(notice.title));
		
		if(notice.content != null) {
			cv.put("content_type", nullToEmpty(notice.content.type));
			cv.put("content_body", nullToEmpty(notice.content.body));
		}
		
		if(notice.messaging != null) {
			cv.put("messaging_id", nullToEmpty(notice.messaging._id));
			cv.put("messaging_individual", toInt(notice.messaging.individual));
		}

		Map<String, String> map = null;
		String localPath;
		// 읽던 파일 local path 리더
		if(notice.files != null) {
			map = getArticleFileLocalPaths("notices_file", notice._id);
		}

		// files clear.
		deleteNoticeFiles(groupId, partyId, notice._id);
		
		if(notice.files != null) {
			for(int i=0; i<notice.files.size(); i++) {
				_File file = notice.files.get(i);
				if(file == null) continue;
				
				String fileId = file.getId();
				localPath = "";
				// A file id with no stored path gets an empty local path.
				if(map != null && !map.isEmpty() && map.containsKey(fileId)) {
					localPath = map.get(fileId);
				}
				insertNoticeFile(file, groupId, partyId, notice._id, localPath);
			}
		}

		// 이모티콘 저장
		cv.put("emoticon", notice.emoticon == null ? "" : notice.emoticon);

		cv.put("num_good", notice.num_good);
		cv.put("num_reply", notice.num_reply);
		cv.put("reg_dt", nullToEmpty(notice.reg_dt));
		cv.put("update_dt", nullToEmpty(notice.update_dt));
		cv.put("deleted", toInt(notice.deleted));
		cv.put("is_my_good", toInt(notice.is_my_good));
		cv.put("read", toInt(notice.read));
		cv.put("read_reply", toInt(notice.read_reply));
		cv.put("category_id", nullToEmpty(notice.category_id));
		cv.put("important_dt", nullToEmpty(notice.important_dt));
		cv.put("modify_dt", notice.modify_dt);
		cv.put("opened", toInt(notice.opened));
		cv.put("num_read", notice.num_read);

		// When is_notice_view is true the row is always inserted, without the existence check, so
		// whether an existing notice is overwritten depends only on replace.
		if(is_notice_view) {
			result = dbHelper.insert("notices", cv, replace) > 0 ? true : false;
		} else if(isExistNotice(groupId, partyId, notice._id, false)) {
			result = updateNotice(cv, groupId, partyId, notice._id, replace);
		} else {
			result = dbHelper.insert("notices", cv, replace) > 0 ? true : false;
		}
		
		if(result) {
			// blinded
			if(!isExistBlinded(notice._id)) {
				insertBlinded(groupId, partyId, notice._id, notice.blinded, replace ? false : replace);
			} else {
				updateBlinded(notice._id, notice.blinded);
			}

			// insertMaps
			insertMaps(groupId, partyId, notice._id, notice.maps, replace ? false : replace);

			// 기존 생일 데이터 삭제
			ArticleDB.getInstance().deleteBirthday(notice._id);

			// 생일 업데이트 처리
			if(notice.birthday != null) {
				ArticleDB.getInstance().insertBirthday(groupId, notice._id, notice.birthday);
			}
		}
		
		return result;
	}

	/**
	 * 소식, 가십방 댓글 insert
	 */
	public boolean insertNoticeComment(Comment comment, String groupId, String partyId, String noticeId, String noticeReplyId, String commentId) {
		if(comment == null) return false;
		
		boolean result = false;
		
		String internalGroupId = orDefaultId(groupId);
		String internalPartyId = nullToEmpty2(partyId);
		
		ContentValues cv = new ContentValues();
		cv.put("notice_id", nullToEmpty(noticeId));
		cv.put("notice_reply_id", nullToEmpty(noticeReplyId));
		cv.put("notice_comment_id", nullToEmpty(comment._id));  // 여기도 덧글 id 저장해야함.
		cv.put("group_id", internalGroupId);
		cv.put("party_id", internalPartyId);
		cv.put("creator_id", nullToEmpty(comment.creator_id));
		cv.put("creator_name", nullToEmpty(comment.creator_name));
		cv.put("creator_photo_thumb_url", nullToEmpty(comment.creator_photo_thumb_url));
		
		if(comment.blinded != null) {
			cv.put("blinded_who", nullToEmpty(comment.blinded.who));
			cv.put("blinded_account_id", nullToEmpty(comment.blinded.account_id));
			cv.put("blinded_memo", nullToEmpty(comment.blinded.memo));
			cv.put("blinded_dt", nullToEmpty(comment.blinded.dt));
		}
		cv.put("emoticon", nullToEmpty(comment.emoticon));
		
		cv.put("text", nullToEmpty(comment.text));
		
		if(comment.files != null) {
			for(int k=0; k<comment.files.size(); k++) {
				insertNoticeReplyCommentFile(comment.files.get(k), internalGroupId, internalPartyId, noticeId, nullToEmpty(noticeReplyId), nullToEmpty(commentId));
			}
		}
		
		cv.put("reg_dt", nullToEmpty(comment.reg_dt));
		cv.put("update_dt", nullToEmpty(comment.update_dt));
		cv.put("deleted", toInt(comment.deleted));
		
		// A comment is matched by reply id and comment id; a match is updated in place instead of
		// inserted.
		if(!isExistNoticeReplyComment(noticeReplyId, comment._id)) {
			result = dbHelper.insert("notice_comment", cv, false) > 0 ? true : false;
		} else {
			result = updateNoticeReplyComment(cv, noticeReplyId, comment._id, false);
		}
		
		return result;
	}

	public boolean insertNoticeFile(_File file, String groupId, String partyId, String noticeId, String localPath) {
		if(file == null) return false;
		
		boolean result = false;
		
		ContentValues cv = new ContentValues();
		
		// Group and party ids are normalized here as in insertNotice, so file rows match the
		// notice row.
		cv.put("group_id", orDefaultId(groupId));
		cv.put("party_id", nullToEmpty2(partyId));
		cv.put("notice_id", nullToEmpty(noticeId));
		cv.put("files_id", nullToEmpty(file.getId()));
		cv.put("files_name", nullToEmpty(file.name));
		cv.put("files_url", nullToEmpty(file.url));
		cv.put("files_size", file.size);
		cv.put("files_md5", nullToEmpty(file.md5));
		cv.put("files_thumb_url", nullToEmpty(file.thumb_url));
		cv.put("files_reg_dt", nullToEmpty(file.reg_dt));
		
		cv.put("files_width", file.getWidth());
		cv.put("files_height", file.getHeight());
		cv.put("files_thumb_width", file.getThumbWidth());
		cv.put("files_thumb_height", file.getThumbHeight());
		cv.put("files_large_url", file.large_url);
		cv.put("files_large_size", file.large_size);
		cv.put("files_local_path", localPath);
		
		result = dbHelper.insert("notices_file", cv, false) > 0 ? true : false;
		return result;
	}

	public boolean insertNoticeGood(String groupId, String partyId, String noticeId, String goodId, String goodEmoticon, boolean replace) {
		boolean result = false;
		// An empty goodId writes nothing and returns false.
		if(dbHelper == null || TextUtils.isEmpty(goodId)) return result;
		
		ContentValues cv = new ContentValues();
		cv.put("group_id", orDefaultId(groupId));
		cv.put("party_id", nullToEmpty2(partyId));
		cv.put("notice_id", nullToEmpty(noticeId));
		cv.put("good_id", nullToEmpty(goodId));
		cv.put("good_emoticon", nullToEmpty(goodEmoticon));

		result = dbHelper.insert("notices_good", cv, replace) > 0 ? true : false;
		
		return result;
	}

	public boolean insertNoticeGood(_Good good, String groupId, String partyId, String noticeId, boolean replace) {
		boolean result = false;
		if(dbHelper == null || good == null) return result;
		
		ContentValues cv = new ContentValues();
		cv.put("group_id", orDefaultId(groupId));
		cv.put("party_id", nullToEmpty2(partyId));
		cv.put("notice_id", nullToEmpty(noticeId));
		cv.put("good_id", nullToEmpty(good.id));
		cv.put("good_emoticon", nullToEmpty(good.emoticon));

		result = dbHelper.insert("notices_good", cv, replace) > 0 ? true : false;
		
		return result;
	}

	public void insertNoticeGoods(List<_Good> list, String groupId, String partyId, String noticeId, boolean replace) {
		
		// All goods for the notice are deleted first, so a null or empty list leaves none stored.
		deleteNoticeGoodAll(groupId, partyId, noticeId);
		
		if(list == null || list.isEmpty()) return;
		
		for(_Good good : list) {
			// Goods with an empty id are skipped rather than stored.
			if(isEmptyString(good.id)) continue;
			insertNoticeGood(good, groupId, partyId, noticeId, replace);
		}
	}

	/**
	 * 소식, 가십방 답글
	 */
	public void insertNoticeReply(List<NoticeReply> list, boolean is_transaction) {
		// A null list is a no-op; each reply is written with replace false.
		if(list == null) return;

		try {
			if(is_transaction) beginTransaction();

			int i, size = list.size();
			for(i=0; i<size; i++) {
				insertNoticeReply(list.get(i), false);
			}

			if(is_transaction) setTransactionSuccessful();
		} finally {
			if(is_transaction) endTransaction();
		}
	}

	public boolean insertNoticeReply(NoticeReply noticeReply, boolean replace) {
		if(dbHelper == null || noticeReply == null) return false;
		
		boolean result = false;
		String groupId = orDefaultId(noticeReply.group_id);
		String partyId = nullToEmpty2(noticeReply.party_id);
		
		ContentValues cv = new ContentValues();
		cv.put("notice_reply_id", nullToEmpty(noticeReply._id));
		cv.put("group_id", groupId);
		cv.put("party_id", partyId);
		cv.put("notice_id", nullToEmpty(noticeReply.notice_id));
		cv.put("text", nullToEmpty(noticeReply.text));
		cv.put("creator_id", nullToEmpty(noticeReply.creator_id));
		cv.put("creator_name", nullToEmpty(noticeReply.creator_name));
		cv.put("creator_photo_thumb_url", nullToEmpty(noticeReply.creator_photo_thumb_url));
		
		if(noticeReply.comments != null) {
			for(int i=0; i<noticeReply.comments.size(); i++) {
				Comment comment = noticeReply.comments.get(i);
				insertNoticeComment(comment, groupId, partyId, noticeReply.notice_id, nullToEmpty(noticeReply._id), nullToEmpty(comment._id));
			}
		}
		
		if(noticeReply.files != null) {
			for(int i=0; i<noticeReply.files.size(); i++) {
				insertNoticeReplyFile(noticeReply.files.get(i), groupId, partyId, nullToEmpty(noticeReply.notice_id), nullToEmpty(noticeReply._id));
			}
		}
		
		// map
		_Map _map = new _Map();
		// These map and good columns are filled from newly constructed objects, not from
		// noticeReply.
		cv.put("maps_id", nullToEmpty(_map._id));
		cv.put("maps_center", nullToEmpty(_map.center));
		cv.put("maps_zoom", _map.getZoom());
		cv.put("maps_mapType", nullToEmpty(_map.mapType));
		cv.put("maps_reg_dt", nullToEmpty(_map.reg_dt));
		
		// good
		_Good _good = new _Good();
		cv.put("good_id", nullToEmpty(_good.id));
		cv.put("good_emoticon", nullToEmpty(_good.emoticon));
		
		cv.put("reg_dt", nullToEmpty(noticeReply.reg_dt));
		cv.put("update_dt", nullToEmpty(noticeReply.update_dt));
		cv.put("deleted", toInt(noticeReply.deleted));
		cv.put("emoticon", nullToEmpty(noticeReply.emoticon));
		
		// Existence is checked by notice id and reply id, but the update is keyed by group, party
		// and reply id.
		if(!isExistNoticeReply(noticeReply.notice_id, noticeReply._id)) {
			result = dbHelper.insert("notice_reply", cv, replace) > 0 ? true : false;
		} else {
			result = updateNoticeReply(cv, groupId, partyId, noticeReply._id, replace);
		}
		return result;
	}

	public boolean insertNoticeReplyCommentFile(_File file, String groupId, String partyId, String noticeId, String noticeReplyId, String commentId) {
		if(file == null) return false;
		
		boolean result = false;
		
		ContentValues cv = new ContentValues();
		String internalGroupId = orDefaultId(groupId);
		String internalPartyId = nullToEmpty2(partyId);
		
		cv.put("group_id", internalGroupId);
		cv.put("party_id", internalPartyId);
		cv.put("notice_id", noticeId);
		cv.put("notice_reply_id", nullToEmpty(noticeReplyId));
		cv.put("notice_comment_id", nullToEmpty(commentId));
		cv.put("files_id", nullToEmpty(file._id));
		cv.put("files_name", nullToEmpty(file.name));
		cv.put("files_url", nullToEmpty(file.url));
		cv.put("files_size", file.size);
		cv.put("files_md5", nullToEmpty(file.md5));
		cv.put("files_thumb_url", nullToEmpty(file.thumb_url));
		cv.put("files_reg_dt", nullToEmpty(file.reg_dt));
		
		cv.put("files_width", file.getWidth());
		cv.put("files_height", file.getHeight());
		cv.put("files_thumb_width", file.getThumbWidth());
		cv.put("files_thumb_height", file.getThumbHeight());
		cv.put("files_large_url", file.large_url);
		cv.put("files_large_size", file.large_size);
		
		// Existence is checked by reply id and comment id, not by file id.
		if(!isExistNoticeReplyCommentFile(noticeReplyId, commentId)) {
			result = dbHelper.insert("notice_comment_file", cv, false) > 0 ? true : false;
		} else {
			result = updateNoticeReplyCommnetFile(cv, internalGroupId, internalPartyId, noticeReplyId, false);
		}
		
		return result;
	}

}
