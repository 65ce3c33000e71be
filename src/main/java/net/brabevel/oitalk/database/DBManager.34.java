package net.brabevel.oitalk.database;

import android.content.ContentValues;
import java.util.List;
import net.brabevel.common.util.DateUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Survey;
import net.brabevel.oitalk.api.model.UpdateChat;

public class DBManager {
	
	private SQLiteHelper dbHelper = new SQLiteHelper(App.context());
	
	//----------------------------Update START----------------------------
	public boolean updateParytAlarmSetting(boolean isOpen, String partyId, boolean notice, boolean sch, boolean tl){
		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(partyId)){
			return false;
		}

		ContentValues values = new ContentValues();
		values.put(isOpen?"party_user_do_not_push_notice":"do_not_push_notice", toInt(notice));
		values.put(isOpen?"party_user_do_not_push_schedule":"do_not_push_schedule", toInt(sch));
		values.put(isOpen?"party_user_do_not_push_timeline":"do_not_push_timeline", toInt(tl));
		
		return dbHelper.update(isOpen ? "party" : "party_user", values, " party_id = ? ", new String[]{partyId}, true) > 0;
	}

	public boolean updateWaitingGroup(ContentValues action, String groupId, boolean isPublish){
		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(groupId)){
			return false;
		}
		return dbHelper.update("waiting_group", action, " group_id = ? ", new String[]{groupId}, isPublish) > 0;
	}
	
	public boolean updateRequestJoinGroup(ContentValues action, String groupId, boolean isPublish){
		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(groupId)){
			return false;
		}
		return dbHelper.update("request_join_group", action, " group_id = ? ", new String[]{groupId}, isPublish) > 0;
	}
	
	public boolean updateShowOrg(ContentValues action, String groupId, boolean isPublish){
		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(groupId)){
			return false;
		}
		return dbHelper.update("shown_org", action, " group_id = ? ", new String[]{orDefaultId(groupId)}, isPublish) > 0;
	}
	
	public boolean updateServerNotice(String noticeId, String time, String lan){
		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(noticeId)){
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("data", time);
		action.put("time", DateUtil.getCurrentTimeMillis());
		
		return dbHelper.update("server_notice", action, " notice_id =? and lan =? ", new String[]{noticeId, lan}, true) > 0;
	}

	public boolean updateServerNotice(String noticeId, String time, String lan, boolean read, boolean doNotOpen){
		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(noticeId)){
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("data", time);
		action.put("time", DateUtil.getCurrentTimeMillis());
		action.put("read", toInt(read));
		action.put("do_not_open", toInt(doNotOpen));
		
		return dbHelper.update("server_notice", action, " notice_id =? and lan =? ", new String[]{noticeId, lan}, true) > 0;
	}
	
	public boolean updateServerNoticeTime(String noticeId, String lan){
		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(noticeId)){
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("time", DateUtil.getCurrentTimeMillis());
		return dbHelper.update("server_notice", action, " notice_id =? and lan =? ", new String[]{noticeId, lan}, true) > 0;
	}
	
	public boolean updateServerNoticeRead(String noticeId, String lan, boolean isRead){
		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(noticeId)){
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("read", toInt(isRead));
		return dbHelper.update("server_notice", action, " notice_id =? and lan =? ", new String[]{noticeId, lan}, true) > 0;
	}
	
	public boolean updateServerNoticeDoNotOpen(String noticeId, String lan, boolean isDoNotOpen){
		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(noticeId)){
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("do_not_open", toInt(isDoNotOpen));
		return dbHelper.update("server_notice", action, " notice_id =? and lan =? ", new String[]{noticeId, lan}, true) > 0;
	}
	
	public boolean updateServerNoticeReadAndDoNotOpen(String noticeId, String lan, boolean isRead, boolean isDoNotOpen){
		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(noticeId)){
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("read", toInt(isRead));
		action.put("do_not_open", toInt(isDoNotOpen));
		return dbHelper.update("server_notice", action, " notice_id =? and lan =? ", new String[]{noticeId, lan}, true) > 0;
	}

	public boolean updateTimeline(ContentValues action, String groupId, String partyId, String timelineId, boolean isPublish){
		if(dbHelper == null){
			return false;
		}
		return dbHelper.update("timelines", action, " group_id =? and party_id =? and timeline_id = ? ", new String[]{orDefaultId(groupId), nullToEmpty2(partyId), timelineId}, isPublish) > 0;
	}
	
	public void updateTimelineRead(String groupId, String partyId, String timelineId, boolean isRead){
		if(dbHelper == null){
			return;
		}
		ContentValues action = new ContentValues();
		action.put("read", toInt(isRead));
		
		updateTimeline(action, groupId, partyId, timelineId, true);
	}
	
	public boolean updateTimelineMyGood(String groupId, String partyId, String timelineId, boolean isMygood ){
		if(dbHelper == null){
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("is_my_good", toInt(isMygood));
		return dbHelper.update("timelines", action, " group_id =? and party_id =? and timeline_id = ? ", new String[]{orDefaultId(groupId), nullToEmpty2(partyId), timelineId}) > 0;
	}
	
	public void updateTimelinePrevUpdateDate(String groupId, String partyId, String timelineId, String prevUpdateDate){
		if(dbHelper == null){
			return;
		}
		ContentValues action = new ContentValues();
		action.put("prev_update_dt", prevUpdateDate);
		updateTimeline(action, groupId, partyId, timelineId, true);
	}
	
	public boolean updateTimelinePreviewUrl(String groupId, String partyId, String timelineId, String previewUrl) {
		if(dbHelper == null) {
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("preview_url", nullToEmpty(previewUrl));
		
		return dbHelper.update("timelines", action, " group_id =? and party_id =? and timeline_id = ? ", new String[]{orDefaultId(groupId), nullToEmpty2(partyId), timelineId}) > 0;
	}
	
	public boolean updateTimelineReplyFile(ContentValues action, String groupId, String partyId, String timelineReplyId, boolean isPublish){

		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(timelineReplyId)){
			return false;
		}
		return dbHelper.update("timeline_reply_file", action, " group_id =? and party_id =? and timeline_reply_id = ? ", new String[]{groupId, partyId, timelineReplyId}, isPublish) > 0;
	}
	
	public boolean updateTimelineReplyCommnetFile(ContentValues action, String groupId, String partyId, String timelineReplyId, boolean isPublish){

		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(timelineReplyId)){
			return false;
		}
		return dbHelper.update("timeline_comment_file", action, " group_id =? and party_id =? and timeline_reply_id = ? ", new String[]{groupId, partyId, timelineReplyId}, isPublish) > 0;
	}

	public boolean updateTimelineReply(ContentValues action, String timelineReplyId, boolean isPublish){

		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(timelineReplyId)){
			return false;
		}
		return dbHelper.update("timeline_reply", action, " timeline_reply_id = ? ", new String[]{timelineReplyId}, isPublish) > 0;
	}

	public boolean updateTimelineReplyComment(ContentValues action, String timelineReplyId, String commentId, boolean isPublish){

		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(commentId)){
			return false;
		}
		return dbHelper.update("timeline_comment", action, " timeline_reply_id =? and timeline_comment_id = ? ", new String[]{timelineReplyId, commentId}, isPublish) > 0;
	}
	
	public boolean updateTimelineReplyPreviewUrl(String timelineId, String timelineReplyId, String previewUrl) {
		if(dbHelper == null) {
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("preview_url", nullToEmpty(previewUrl));
		return dbHelper.update("timeline_reply", action, " timeline_id = ? and timeline_reply_id = ? ", new String[]{timelineId, timelineReplyId}) > 0;
	}
	
	public boolean updateTimelineReplyCommentPreviewUrl(String timelineId, String commentId, String previewUrl) {
		if(dbHelper == null) {
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("preview_url", nullToEmpty(previewUrl));
		return dbHelper.update("timeline_comment", action, " timeline_reply_id =? and timeline_comment_id = ? ", new String[]{timelineId, commentId}) > 0;
	}
	
	public boolean updateTimelineReplyNum(String timelineId, int replyCount) {
		if(dbHelper == null || isEmptyString(timelineId)) {
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("num_reply", replyCount);
		return dbHelper.update("timelines", action, " timeline_id = ? ", new String[]{timelineId}) > 0;
	}
	
	public boolean updateSurvey(ContentValues action, String surveyId, boolean isPublish){
		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(surveyId)){
			return false;
		}
		return dbHelper.update("survey", action, " survey_id = ? ", new String[]{surveyId}, isPublish) > 0;
	}
	
	public boolean updateSurvey(Survey survey, boolean isPublish){
		if(dbHelper == null){
			return false;
		}
		if(survey == null){
			return false;
		}		
		ContentValues action = new ContentValues();
		action.put("name", nullToEmpty(survey.name));		
		
		return updateSurvey(action, survey._id, isPublish);
	}

	public boolean updateSchedule(ContentValues action, String groupId, String partyId, String scheduleId, boolean isPublish){
		if(dbHelper == null){
			return false;
		}
		return dbHelper.update("schedules", action, " group_id =? and party_id =? and schedule_id = ? ", new String[]{groupId, partyId, scheduleId}, isPublish) > 0;
	}

	public boolean updateScheduleReply(ContentValues action, String scheduleReplyId, boolean isPublish){

		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(scheduleReplyId)){
			return false;
		}
		return dbHelper.update("schedule_reply", action, " schedule_reply_id = ? ", new String[]{scheduleReplyId}, isPublish) > 0;
	}

	public boolean updateScheduleReplyComment(ContentValues action, String scheduleReplyId, String commentId, boolean isPublish){

		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(commentId)){
			return false;
		}
		return dbHelper.update("schedule_comment", action, " schedule_reply_id =? and schedule_comment_id = ? ", new String[]{scheduleReplyId, commentId}, isPublish) > 0;
	}

	public boolean updateScheduleReplyFile(ContentValues action, String groupId, String partyId, String scheduleReplyId, boolean isPublish){

		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(scheduleReplyId)){
			return false;
		}
		return dbHelper.update("schedule_reply_file", action, " group_id =? and party_id =? and schedule_reply_id = ? ", new String[]{groupId, partyId, scheduleReplyId}, isPublish) > 0;
	}
	
	public boolean updateScheduleReplyCommnetFile(ContentValues action, String groupId, String partyId, String scheduleReplyId, boolean isPublish){

		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(scheduleReplyId)){
			return false;
		}
		return dbHelper.update("schedule_comment_file", action, " group_id =? and party_id =? and schedule_reply_id = ? ", new String[]{groupId, partyId, scheduleReplyId}, isPublish) > 0;
	}
	
	public void updateScheduleRead(String groupId, String partyId, String scheduleId, boolean isRead){
		if(dbHelper == null){
			return;
		}
		ContentValues action = new ContentValues();
		action.put("read", toInt(isRead));
		
		updateSchedule(action, groupId, partyId, scheduleId, true);
	}
	
	public void updateSchedulePrevUpdateDate(String groupId, String partyId, String scheduleId, String prevUpdateDate){
		if(dbHelper == null){
			return;
		}
		ContentValues action = new ContentValues();
		action.put("prev_update_dt", prevUpdateDate);
		updateSchedule(action, groupId, partyId, scheduleId, true);
	}
	
	public boolean updateSchedulePreviewUrl(String groupId, String partyId, String scheduleId, String previewUrl) {
		if(dbHelper == null) {
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("preview_url", nullToEmpty(previewUrl));
		
		return dbHelper.update("schedules", action, " group_id =? and party_id =? and schedule_id = ? ", new String[]{groupId, partyId, scheduleId}) > 0;
	}
	
	public boolean updateScheduleReplyPreviewUrl(String scheduleId, String scheduleReplyId, String previewUrl) {
		if(dbHelper == null) {
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("preview_url", nullToEmpty(previewUrl));
		return dbHelper.update("schedule_reply", action, " schedule_id = ? and schedule_reply_id = ? ", new String[]{scheduleId, scheduleReplyId}) > 0;
	}
	
	public boolean updateScheduleReplyCommentPreviewUrl(String scheduleId, String commentId, String previewUrl) {
		if(dbHelper == null) {
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("preview_url", nullToEmpty(previewUrl));
		return dbHelper.update("schedule_comment", action, " schedule_reply_id =? and schedule_comment_id = ? ", new String[]{scheduleId, commentId}) > 0;
	}
	
	public boolean updateUnRead(String groupId, String roomId, String chatId, int unRead, boolean isPublish){
		if(dbHelper == null){
			return false;
		}
		ContentValues action = new ContentValues();
		action.put("un_read", unRead);
		action.put("state", 1);
		
		return dbHelper.update("chat_msg", action, "group_id =? and room_id =? and chat_id =?", new String[]{orDefaultId(groupId), roomId, chatId}, isPublish) > 0;
	}
	
	public void updateUnReads(String groupId, String roomId, List<UpdateChat> list, boolean isPublish){
		if(list != null && !list.isEmpty()){
			for(int i = 0; i < list.size(); i++){
				UpdateChat item = list.get(i);
				if(item != null){
					updateUnRead(groupId, roomId, item.id, item.un_read, isPublish);
				}
			}
		}
	}
	
	public boolean updateUrlPreview(ContentValues action, String url, boolean isPublish){
		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(url)){
			return false;
		}
		return dbHelper.update("url_preview_fb", action, " url = ? ", new String[]{url}, isPublish) > 0;
	}
	
	public boolean updateUsage(ContentValues action, String groupId, boolean isPublish){
		if(dbHelper == null){
			return false;
		}
		if(isEmptyString(groupId)){
			return false;
		}
		return dbHelper.update("group_usage", action, " group_id = ? ", new String[]{orDefaultId(groupId)}, isPublish) > 0;
	}
	
	public boolean updateWithdraw(String groupId, String roomId, String chatId){
		if(dbHelper == null){
			return false;
		}
		
		ContentValues action = new ContentValues();
		action.put("txt", "");
		action.put("emoticon", "");
		action.put("withdraw", true);
		action.put("file_name", "");//파일이름
		action.put("file_url", "");//url
		action.put("file_size", 0);
		action.put("file_md5", "");
		action.put("file_thumb_url", "");
		action.put("file_expire_dt", "");
		action.put("file_deleted", 0);
		action.put("file_width", 0);
		action.put("file_height", 0);
		action.put("file_thumb_width", 0);
		action.put("file_thumb_height", 0);
		action.put("file_large_url", "");
		action.put("file_large_size", 0);
		action.put("map_center", "");
		action.put("map_zoom", 0);
		action.put("map_address", "");
		action.put("map_static_url", "");
		action.put("map_reg_dt", "");
		
		return dbHelper.update("chat_msg", action, "group_id =? and room_id =? and chat_id =?", new String[]{groupId, roomId, chatId}, false) > 0;
	}

	// Lazily created shared instance
	private static class Holder {
		private static final DBManager INSTANCE = new DBManager();
	}
}
