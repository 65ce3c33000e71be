package net.brabevel.oitalk.database;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.filedownload.FileDownloader;
import net.brabevel.oitalk.api.model.Category;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Member;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.api.model.Schedule;
import net.brabevel.oitalk.api.model.ScheduleReply;
import net.brabevel.oitalk.api.model.Senders;
import net.brabevel.oitalk.api.model.Survey;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model.TimelineReply;
import net.brabevel.oitalk.api.model._Alarm;
import net.brabevel.oitalk.api.model._Good;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.chat.api.model.NotiOnChatMessage;

/**
 * Singleton that turns cursor rows into API model objects. Each reader expects the cursor to be
 * already positioned on a row and never moves it.
 */
public class DBManager {

	/**
	 * Built from App.context() when the single instance is created, so the application context
	 * must exist before the first getInstance() call.
	 */
	private SQLiteHelper mDBHelper = new SQLiteHelper(App.context());

	/**
	 * Holder idiom: the JVM creates INSTANCE the first time getInstance() touches this class,
	 * exactly once and thread-safely, with no explicit locking.
	 */
	private static class InstanceHolder {
		private static final DBManager INSTANCE = new DBManager();
	}

	public static DBManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Call early, e.g. at startup, so the helper is built before the first real query needs it.
	 */
	public static void init() {
		// Do nothing, only pre-loading
		getInstance();
	}

	/**
	 * Any exception, such as a column the query did not select, is logged and turns into an empty
	 * string, so one missing column never aborts the whole row. A SQL NULL can still come back as
	 * null from getString, so callers must handle both null and empty.
	 */
	private String read(Cursor cs, String columnName) {
		try {
			return cs.getString(cs.getColumnIndex(columnName));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The photo fields are filled only when Department creates its photo object. children comes
	 * from a separate query per row, so reading many departments runs one extra lookup each.
	 */
	private Department readDepartment(Cursor cs) {
		Department department = new Department();
		department._id = read(cs, "department_id");
		department.group_id = read(cs, "group_id");
		department.creator_id = read(cs, "creator_id");
		department.name = read(cs, "name");
		department.lower_name = read(cs, "lower_name");
		if (department.photo != null) {
			department.photo.url = read(cs, "photo_url");
			department.photo.thumb_url = read(cs, "photo_thumb_url");
			department.photo.width = getIntColumn(cs, "photo_width");
			department.photo.height = getIntColumn(cs, "photo_height");
			department.photo.thumb_width = getIntColumn(cs, "photo_thumb_width");
			department.photo.thumb_height = getIntColumn(cs, "photo_thumb_height");
			department.photo.pattern_name = read(cs, "photo_pattern_name");
			department.photo.large_url = read(cs, "photo_large_url");
			department.photo.large_size = getLongColumn(cs, "photo_large_size");
		}
		department.desc = read(cs, "desc");
		department.isPrivate = toBoolean(getIntColumn(cs, "isPrivate"));
		department.root_id = read(cs, "root_id");
		department.parent_id = read(cs, "parent_id");
		department.children = getChildrens(department._id);
		department.order = getIntColumn(cs, "_order");
		department.reg_dt = read(cs, "reg_dt");
		department.update_dt = read(cs, "update_dt");
		department.deleted = toBoolean(getIntColumn(cs, "deleted"));
		department.group_user_count = read(cs, "group_user_count");

		return department;
	}

	private Category readCategory(Cursor cs) {
		Category category = new Category();
		category._id = read(cs, "category_id");
		category.group_id = read(cs, "group_id");
		category.party_id = read(cs, "party_id");
		category.name = read(cs, "name");
		category.lower_name = read(cs, "lower_name");
		category.desc = read(cs, "desc");
		category.order = getIntColumn(cs, "_order");
		category.update_dt = read(cs, "update_dt");
		category.deleted = toBoolean(getIntColumn(cs, "deleted"));
		category.no_push = toBoolean(getIntColumn(cs, "no_push"));

		return category;
	}

	/**
	 * withFiles and withGoods let list screens skip the per-row file and good queries. Maps and
	 * the birthday lookup in ArticleDB run for every row regardless of these flags.
	 */
	private Timeline readTimeline(Cursor cs, boolean withFiles, boolean withGoods) {
		Timeline timeline = new Timeline();
		timeline._id = read(cs, "timeline_id");
		timeline.group_id = read(cs, "group_id");
		timeline.party_id = read(cs, "party_id");
		timeline.departments = convertStrToList(read(cs, "departments"));
		timeline.creator_id = read(cs, "creator_id");
		timeline.creator_name = read(cs, "creator_name");
		timeline.board_id = read(cs, "board_id");
		timeline.creator_photo_thumb_url = read(cs, "creator_photo_thumb_url");
		timeline.important_dt = read(cs, "important_dt");
		timeline.modify_dt = read(cs, "modify_dt");
		// sec and content are filled only when Timeline constructs them. If they are null, those
		// columns are silently ignored.
		if (timeline.sec != null) {
			timeline.sec.type = read(cs, "sec_type");
			timeline.sec.pw = read(cs, "sec_pw");
		}
		timeline.title = read(cs, "title");
		if (timeline.content != null) {
			timeline.content.type = read(cs, "content_type");
			timeline.content.body = read(cs, "content_body");
		}
		if (withFiles) {
			timeline.files = getTimelineFiles(timeline._id);
		}
		timeline.maps = getMaps(timeline._id);

		if (withGoods) {
			timeline.good = getTimelineGoods(timeline._id);
		}
		timeline.emoticon = read(cs, "emoticon");
		timeline.num_good = getIntColumn(cs, "num_good");
		timeline.num_reply = getIntColumn(cs, "num_reply");
		timeline.reg_dt = read(cs, "reg_dt");
		timeline.update_dt = read(cs, "update_dt");
		timeline.prev_update_dt = read(cs, "prev_update_dt");
		timeline.deleted = toBoolean(getIntColumn(cs, "deleted"));
		timeline.is_my_good = toBoolean(getIntColumn(cs, "is_my_good"));
		timeline.read = toBoolean(getIntColumn(cs, "read"));
		timeline.read_reply = toBoolean(getIntColumn(cs, "read_reply"));
		timeline.preview_url = read(cs, "preview_url");
		timeline.opened = toBoolean(getIntColumn(cs, "opened"));
		timeline.num_read = getIntColumn(cs, "num_read");
		timeline.birthday = ArticleDB.getInstance().getBirthday(timeline._id);
		return timeline;
	}

	/**
	 * Each reply runs its own lookups for comments, files and, when present, a URL preview, so
	 * cost grows with the number of replies.
	 */
	private TimelineReply readTimelineReply(Cursor cs) {
		TimelineReply timeline_reply = new TimelineReply();
		timeline_reply._id = read(cs, "timeline_reply_id");
		timeline_reply.group_id = read(cs, "group_id");
		timeline_reply.party_id = read(cs, "party_id");
		timeline_reply.timeline_id = read(cs, "timeline_id");
		timeline_reply.creator_id = read(cs, "creator_id");
		timeline_reply.creator_name = read(cs, "creator_name");
		timeline_reply.creator_photo_thumb_url = read(cs, "creator_photo_thumb_url");
		timeline_reply.text = read(cs, "text");
		timeline_reply.preview_url = read(cs, "preview_url");
		timeline_reply.comments = getReplyComments("timeline", timeline_reply._id);
		timeline_reply.files = getTimelineFilesReply(timeline_reply._id);
		_Map map = new _Map();
		try {
			map._id = read(cs, "maps_id");
			map.center = read(cs, "maps_center");
			map.zoom = readFloat(cs, "maps_zoom");
			map.mapType = read(cs, "maps_mapType");
			map.reg_dt = read(cs, "maps_reg_dt");
		} catch (Exception e) {
			e.printStackTrace();
		}
		_Good good = new _Good();
		try {
			good.id = read(cs, "good_id");
			good.emoticon = read(cs, "good_emoticon");
		} catch (Exception e) {
			e.printStackTrace();
		}
		timeline_reply.reg_dt = read(cs, "reg_dt");
		timeline_reply.update_dt = read(cs, "update_dt");
		timeline_reply.deleted = toBoolean(getIntColumn(cs, "deleted"));
		timeline_reply.emoticon = read(cs, "emoticon");

		timeline_reply.preview_url = read(cs, "preview_url");
		// Preview lookup is skipped for both null and empty URLs.
		if (!Utils.isEmpty(timeline_reply.preview_url)) {
			timeline_reply.urlpreview = UrlPreviewDB.getInstance().get(timeline_reply.preview_url);
		}

		return timeline_reply;
	}

	private ScheduleReply readScheduleReply(Cursor cs) {
		ScheduleReply schedule_reply = new ScheduleReply();
		schedule_reply._id = read(cs, "schedule_reply_id");
		schedule_reply.group_id = read(cs, "group_id");
		schedule_reply.party_id = read(cs, "party_id");
		schedule_reply.schedule_id = read(cs, "schedule_id");
		schedule_reply.creator_id = read(cs, "creator_id");
		schedule_reply.creator_name = read(cs, "creator_name");
		schedule_reply.creator_photo_thumb_url = read(cs,
				"creator_photo_thumb_url");
		schedule_reply.text = read(cs, "text");
		schedule_reply.comments = getReplyComments("schedule", schedule_reply._id);
		schedule_reply.files = getScheduleFilesReply(schedule_reply._id);
		_Map map = new _Map();
		try {
			map._id = read(cs, "maps_id");
			map.center = read(cs, "maps_center");
			map.zoom = readFloat(cs, "maps_zoom");
			map.mapType = read(cs, "maps_mapType");
			map.reg_dt = read(cs, "maps_reg_dt");
		} catch (Exception e) {
			e.printStackTrace();
		}
		_Good good = new _Good();
		try {
			good.id = read(cs, "good_id");
			good.emoticon = read(cs, "good_emoticon");
		} catch (Exception e) {
			e.printStackTrace();
		}
		schedule_reply.reg_dt = read(cs, "reg_dt");
		schedule_reply.update_dt = read(cs, "update_dt");
		schedule_reply.deleted = toBoolean(getIntColumn(cs, "deleted"));
		schedule_reply.emoticon = read(cs, "emoticon");

		schedule_reply.preview_url = read(cs, "preview_url");
		if (!Utils.isEmpty(schedule_reply.preview_url)) {
			schedule_reply.urlpreview = UrlPreviewDB.getInstance().get(schedule_reply.preview_url);
		}

		return schedule_reply;
	}

	/**
	 * schedule.target is dereferenced without a null check, so Schedule must always construct it.
	 * sec, content and freq are only filled when present.
	 */
	private Schedule readSchedule(Cursor cs, boolean withFiles, boolean withGoods) {
		Schedule schedule = new Schedule();
		schedule._id = read(cs, "schedule_id");
		schedule.type = read(cs, "type");
		schedule.group_id = read(cs, "group_id");
		schedule.party_id = read(cs, "party_id");
		// List columns are stored as a single string and split back with convertStrToList.
		schedule.target.departments = convertStrToList(read(cs, "target_departments"));
		schedule.target.group_user_ids = convertStrToList(read(cs,
				"target_group_user_ids"));
		schedule.departments = convertStrToList(read(cs, "departments"));
		schedule.creator_id = read(cs, "creator_id");
		schedule.alone_id = read(cs, "alone_id");
		schedule.creator_name = read(cs, "creator_name");
		schedule.isPrivate = toBoolean(getIntColumn(cs, "isPrivate"));
		schedule.creator_photo_thumb_url = read(cs, "creator_photo_thumb_url");
		schedule.important_dt = read(cs, "important_dt");
		schedule.modify_dt = read(cs, "modify_dt");

		Member member = new Member();
		try {
			member._id = read(cs, "members_id");
			member.state = read(cs, "members_state");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (schedule.sec != null) {
			schedule.sec.type = read(cs, "sec_type");
			schedule.sec.pw = read(cs, "sec_pw");
		}
		schedule.title = read(cs, "title");
		if (schedule.content != null) {
			schedule.content.type = read(cs, "content_type");
			schedule.content.body = read(cs, "content_body");
		}
		if (withFiles) {
			schedule.files = getScheduleFiles(schedule._id);
		}
		schedule.maps = getMaps(schedule._id);

		if (withGoods) {
			schedule.good = getScheduleGoods(schedule._id);
		}
		schedule.num_good = getIntColumn(cs, "num_good");
		schedule.num_reply = getIntColumn(cs, "num_reply");
		schedule.allday = toBoolean(getIntColumn(cs, "allday"));
		schedule.start_dt = read(cs, "start_dt");
		schedule.end_dt = read(cs, "end_dt");

		_Alarm alarms = new _Alarm();
		try {
			alarms.ago = read(cs, "alarms_ago");
			alarms.time = read(cs, "alarms_time");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Nested repeat options are filled only for the sub-objects that Schedule constructs.
		// interval_opt and end_opt are checked separately.
		if (schedule.freq != null) {
			schedule.freq.enabled = toBoolean(getIntColumn(cs, "freq_enabled"));
			schedule.freq._type = read(cs, "freq_type");
			schedule.freq.interval = getIntColumn(cs, "freq_interval");
			if (schedule.freq.interval_opt != null) {
				schedule.freq.interval_opt.day = getIntColumn(cs,
						"freq_interval_opt_day");
				schedule.freq.interval_opt.th = getIntColumn(cs, "freq_interval_opt_th");
				schedule.freq.interval_opt.dow = read(cs, "freq_interval_opt_dow");
			}
			if (schedule.freq.end_opt != null) {
				schedule.freq.end_opt.end_dt = read(cs, "freq_end_opt_end_dt");
				schedule.freq.end_opt.count = getIntColumn(cs, "freq_end_opt_count");
			}
		}
		schedule.reg_dt = read(cs, "reg_dt");
		schedule.update_dt = read(cs, "update_dt");
		schedule.prev_update_dt = read(cs, "prev_update_dt");
		schedule.deleted = toBoolean(getIntColumn(cs, "deleted"));
		schedule.is_my_good = toBoolean(getIntColumn(cs, "is_my_good"));
		schedule.read = toBoolean(getIntColumn(cs, "read"));
		schedule.read_reply = toBoolean(getIntColumn(cs, "read_reply"));
		schedule.preview_url = read(cs, "preview_url");
		schedule.num_read = getIntColumn(cs, "num_read");

		return schedule;
	}

	/**
	 * notitalk is dereferenced without a check, so Chatroom must always construct it.
	 */
	private Chatroom readChatroom(Cursor cs) {
		Chatroom chatroom = new Chatroom();
		chatroom._id = read(cs, "room_id");
		chatroom.group_id = read(cs, "group_id");
		chatroom.creator_id = read(cs, "creator_id");
		chatroom.name = read(cs, "name");
		chatroom.type = read(cs, "type");
		chatroom.category = read(cs, "category");
		chatroom.subcategory = read(cs, "subcategory");
		chatroom.is_apt = toBoolean(getIntColumn(cs, "is_apt"));
		chatroom.party = toBoolean(getIntColumn(cs, "party"));
		chatroom.unread = getIntColumn(cs, "unread");
		chatroom.reg_dt = read(cs, "reg_dt");
		chatroom.push_alert = read(cs, "push_alert");
		chatroom.do_not_push_notitalk = toBoolean(getIntColumn(cs,
				"do_not_push_notitalk"));
		chatroom.update_dt = read(cs, "update_dt");
		chatroom.bombFlag = toBoolean(getIntColumn(cs, "bomb_flag"));
		chatroom.last_chat = readLastChat(cs);
		chatroom.members = getChatMembers(cs);
		// One-to-one members are read only for rooms that are not party rooms.
		if (!chatroom.party) {
			chatroom.one2one_members = getChatOne2OneMembers(cs);
		}
		chatroom.notitalk.state = read(cs, "notitalk_state");
		chatroom.notitalk.update_dt = read(cs, "notitalk_update_dt");

		// Polls are loaded, with an extra query, only for rooms that isNotiTalk() accepts.
		if (chatroom.isNotiTalk()) {
			chatroom.polls = getChatroomPolls(chatroom.group_id, chatroom._id);
		}

		return chatroom;
	}

	private Senders readSenders(Cursor cs) {
		Senders sender = new Senders();
		sender._id = read(cs, "senders_id");
		sender.base = toBoolean(getIntColumn(cs, "senders_base"));
		sender.name = read(cs, "senders_name");
		sender.is_mobi = toBoolean(getIntColumn(cs, "senders_is_mobi"));
		sender.phone_e164 = read(cs, "senders_phone_e164");
		sender.auth_type = read(cs, "senders_auth_type");
		sender.auth_dt = read(cs, "senders_auth_dt");
		if (sender.capacity != null) {
			sender.capacity.sms = toBoolean(getIntColumn(cs, "senders_capacity_sms"));
			sender.capacity.ars = toBoolean(getIntColumn(cs, "senders_capacity_ars"));
			sender.capacity.oicall = toBoolean(getIntColumn(cs,
					"senders_capacity_oicall"));
		}

		return sender;
	}

	private Poll readPoll(Cursor cs) {
		Poll poll = new Poll();
		// A poll read from the database uses the same value for both _id and ref_id.
		poll._id = poll.ref_id = read(cs, "poll_id");
		poll.state = read(cs, "state");
		poll.subject = read(cs, "subject");
		poll.start_dt = read(cs, "start_dt");
		poll.end_dt = read(cs, "end_dt");

		return poll;
	}

	private Survey readSurvey(Cursor cs) {
		Survey survey = new Survey();
		survey._id = read(cs, "survey_id");
		survey.name = read(cs, "name");

		return survey;
	}

	/**
	 * Returns null when there is no center, which marks a message row without a map. In that case
	 * the other map columns are not read.
	 */
	private _Map readMap(Cursor cs) {
		String center = read(cs, "map_center");
		if (isEmpty(center)) {
			return null;
		}
		_Map map = new _Map();
		map.center = center;
		map.zoom = readFloat(cs, "map_zoom");
		map.address = read(cs, "map_address");
		map.static_url = read(cs, "map_static_url");
		map.reg_dt = read(cs, "map_reg_dt");

		return map;
	}

	/**
	 * Builds a chat message from its row, including any download progress still in flight and its
	 * attached files. msg is dereferenced unconditionally near the end, so NotiOnChatMessage must
	 * always construct it.
	 */
	private NotiOnChatMessage readNotiOnChatMessage(Cursor cs) {
		NotiOnChatMessage notiOnChatMessage = new NotiOnChatMessage();
		notiOnChatMessage.chat_id = notiOnChatMessage._id = read(cs, "chat_id");
		notiOnChatMessage.group_id = read(cs, "group_id");
		String req_no = read(cs, "req_no");
		// An empty req_no becomes 0. A non-numeric value would throw NumberFormatException out of
		// this method, because parseLong is not guarded.
		notiOnChatMessage.req_no = TextUtils.isEmpty(req_no) ? 0L : Long.parseLong(req_no);
		notiOnChatMessage.room_id = read(cs, "room_id");
		notiOnChatMessage.type = read(cs, "type");
		notiOnChatMessage.creator_id = read(cs, "creator_id");
		notiOnChatMessage.name = read(cs, "creator_name");
		notiOnChatMessage.first_name = read(cs, "first_name");
		notiOnChatMessage.last_name = read(cs, "last_name");
		if (notiOnChatMessage.msg != null) {
			notiOnChatMessage.msg.txt = read(cs, "txt");
			notiOnChatMessage.msg.emoticon = read(cs, "emoticon");
			notiOnChatMessage.msg.bomb = toBoolean(getIntColumn(cs, "bomb"));
			notiOnChatMessage.msg.live_call_trace = toBoolean(getIntColumn(cs, "live_call_trace"));
			notiOnChatMessage.msg.withdraw = toBoolean(getIntColumn(cs, "withdraw"));
			if (notiOnChatMessage.msg.file != null) {
				notiOnChatMessage.msg.file.name = read(cs, "file_name");
				notiOnChatMessage.msg.file.url = read(cs, "file_url");
				notiOnChatMessage.msg.file.size = getLongColumn(cs, "file_size");
				notiOnChatMessage.msg.file.md5 = read(cs, "file_md5");
				notiOnChatMessage.msg.file.thumb_url = read(cs, "file_thumb_url");
				notiOnChatMessage.msg.file.expire_dt = read(cs, "file_expire_dt");
				notiOnChatMessage.msg.file.deleted = toBoolean(getIntColumn(cs, "file_deleted"));
				notiOnChatMessage.msg.file.width = getIntColumn(cs, "file_width");
				notiOnChatMessage.msg.file.height = getIntColumn(cs, "file_height");
				notiOnChatMessage.msg.file.thumb_width = getIntColumn(cs, "file_thumb_width");
				notiOnChatMessage.msg.file.thumb_height = getIntColumn(cs, "file_thumb_height");
				notiOnChatMessage.msg.file._id = read(cs, "file_id");
				notiOnChatMessage.msg.file.path = read(cs, "file_path");
				notiOnChatMessage.msg.file.up_id = getLongColumn(cs, "file_up_id");
				notiOnChatMessage.msg.file.large_url = read(cs, "file_large_url");
				notiOnChatMessage.msg.file.large_size = getLongColumn(cs, "file_large_size");
				notiOnChatMessage.msg.file.isAttachLargeFile = toBoolean(getIntColumn(cs, "file_is_attch_largefile"));
				if (!isEmpty(notiOnChatMessage.msg.file._id)) {
					notiOnChatMessage.msg.file.down_id = getDownloadId(notiOnChatMessage.msg.file._id);
					// A negative down_id means no download is registered for this file, so there
					// is no status to query.
					if (notiOnChatMessage.msg.file.down_id > -1) {
						FileDownloader.Status status = FileDownloader.getStatus(notiOnChatMessage.msg.file.down_id);
						if (status != null) {
							notiOnChatMessage.msg.file.downBytes = status.downBytes;
							notiOnChatMessage.msg.transferred = status.downBytes;
							// The float cast avoids integer division. Example: 512 of 2048 bytes
							// gives 512/2048*100 = 25.0. The totalBytes check keeps an unknown
							// size at 0 instead of dividing by zero.
							notiOnChatMessage.msg.progress = status.totalBytes > 0 ? (float) status.downBytes / status.totalBytes * 100 : 0;
						}
					}
				}
			}

			// readMap returns null when the row holds no map, so msg.map is null for plain
			// messages.
			notiOnChatMessage.msg.map = readMap(cs);
			if (notiOnChatMessage.msg.style != null) {
				notiOnChatMessage.msg.style.category = read(cs, "style_category");
				notiOnChatMessage.msg.style.title = read(cs, "style_title");
			}
			if (notiOnChatMessage.msg.sys != null) {
				notiOnChatMessage.msg.sys.event = read(cs, "sys_msg_event");
				notiOnChatMessage.msg.sys.inviter_id = read(cs, "sys_msg_inviter_id");
				// Member ids are stored as one comma-joined string.
				notiOnChatMessage.msg.sys.members = parseCommaList(read(cs, "sys_msg_members"));
			}
		}
		// Bomb and compression fields live on the message itself, so they are read even when msg
		// is null.
		notiOnChatMessage.setBombTime(getLongColumn(cs, "msg_bomb_time"));
		notiOnChatMessage.setBombStatus((getIntColumn(cs, "msg_bomb_status")));

		notiOnChatMessage.setCompressionStatus((getIntColumn(cs, "compression_status")));
		notiOnChatMessage.setCompressionFilePath((read(cs, "compression_file_path")));

		if (notiOnChatMessage.meta != null) {
			notiOnChatMessage.meta.emergency = toBoolean(getIntColumn(cs,
					"meta_emergency"));
		}
		notiOnChatMessage.state = getIntColumn(cs, "state");
		// a message that already has a server chat id counts as sent
		if (!isEmpty(notiOnChatMessage.chat_id)) {
			notiOnChatMessage.state = 1;
		}
		notiOnChatMessage.deleted = toBoolean(getIntColumn(cs, "deleted"));
		notiOnChatMessage.un_read_members = parseCommaList(read(cs,
				"un_read_members"));
		notiOnChatMessage.un_read = getIntColumn(cs, "un_read");
		notiOnChatMessage.reg_dt = read(cs, "reg_dt");
		// reg_dt is stored in UTC. dateTime and timeStamp hold the local conversion used for
		// display and sorting.
		notiOnChatMessage.dateTime = DateUtil.convertUtcToLocalDateTime(notiOnChatMessage.reg_dt);
		notiOnChatMessage.timeStamp = notiOnChatMessage.dateTime.getTime();
		notiOnChatMessage.preview_url = read(cs, "preview_url");
		// Always a fresh list, so files from earlier reads never carry over. Messages with a
		// chat_id take files from the chat file table. Unsent ones match their temporary files by
		// req_no, which is the same rule that sets state above.
		notiOnChatMessage.msg.files = new ArrayList<>();
		if (!isEmpty(notiOnChatMessage.chat_id)) {
			notiOnChatMessage.msg.files.addAll(ChatFileDB.getInstance().getChatFiles(
							notiOnChatMessage.chat_id));
		} else {
			notiOnChatMessage.msg.files.addAll(ChatFileDB.getInstance().getChatFileTemps(
					notiOnChatMessage.req_no));
		}

		return notiOnChatMessage;
	}

}
