/*
 * Presenter between an Android activity's view and an article detail model: view events call into
 * the model, and the model reports back through the *Done callbacks, which push the refreshed
 * header, reply items and reply count to the view. The three references are shared state, and once
 * onDetachView nulls them, isFinished turns true and every method guarded by it returns early.
 * Start-up runs model init, then initDone draws the UI and loads replies, then loadReplysDone
 * syncs the detail (non-B2C notice boards first sync department names), and syncDone fills titles
 * and the list. Long model calls start a progress indicator that the matching callback stops using
 * the model's progress id.
 */
package net.brabevel.oitalk.board.base.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;

import java.io.File;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.model.FileListModel;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.board.base.data.ArticleDetailModel;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.group.MENU_ID;
import net.brabevel.oitalk.group.main.data.GDInfo;

public class ArticleDetailPresenter implements ArticleDetailContract.Presenter, ArticleDetailModel.OnArticleDetailModelListener{
	/**
	 * All three are cleared together in onDetachView; isFinished treats any null among them as the
	 * end of this presenter's life.
	 */
	private Activity activity = null;
	private ArticleDetailContract.View view = null;
	private ArticleDetailModel model = null;
	
	public ArticleDetailPresenter(Activity activity, ArticleDetailContract.View view){
		this.activity = activity;
		this.view = view;
		// The model gets this presenter as its listener, so its results arrive in the *Done
		// methods below.
		this.model = new ArticleDetailModel(activity, this);
	}
	
	@Override
	public boolean isFinished() {
		// Guards callbacks that arrive after the view detached, so they don't touch a dropped view
		// or activity.
		return model == null || view == null || activity == null;
	}
	
	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {
		if(isFinished()) return;
		// Each request code matches the one passed when its activity was started.
		switch(requestCode){
			// image capture / local image view
			case ArticleDetailModel.REQ_ATTACH_LARGE_FILE:
				if(resultCode == activity.RESULT_OK) {
					model.createThumbnail(data);
				}else {
					// On cancel or failure the stored large file path is cleared instead of
					// building a thumbnail.
					model.setLargeFilePath("");
				}
				
				break;
			// write comment / edit reply
			case ArticleDetailModel.REQ_WRITE_REPLY_COMMENT:
			case ArticleDetailModel.REQ_MODIFY_REPLY:
				if(resultCode == activity.RESULT_OK) model.loadReplys();
				break;
			// edit article
			case ArticleDetailModel.REQ_MODIFY_ARTICLE:
				if(resultCode == activity.RESULT_OK) {
					// Marking the article updated makes finish and clickGoToGroup report a change
					// through onFinished.
					model.setUpdated(true);
					model.reloadArticle();
				}
				break;
			// edit comment
			case ArticleDetailModel.REQ_MODIFY_REPLY_COMMENT:
				if(resultCode == activity.RESULT_OK) model.syncArticleDetail(false);
				break;
			default:
				break;
		}
	}

	@Override
	public void clickAlbumList(int mediaFileFilter) {
		if(isFinished()) return;
		// Board type 0 maps to 7, 1 to 8, and any other value, for example 2, keeps 9.
		int filter = 9;
		switch(model.getBoardTypeValue()) {
		case 0:
			filter = 7;
			break;
		case 1:
			filter = 8;
			break;
		}
		
		view.startAlbumListActivity(model.getGroupId(), filter, mediaFileFilter);
	}

	@Override
	public void clickBirthdaySave() {
		if(isFinished()) return;
		long birthdayTime = model.getBirthdayTime();
		// The same time is passed as both start and end of the calendar entry.
		view.openCalendarLauncher(model.getBirthdayTitle(), birthdayTime, birthdayTime);
	}
	
	@Override
	public void clickClosePreviewEmoticon() {
		if(isFinished()) return;
		model.setEmoticonTag("");
		view.hidePreviewEmoticon();
	}

	@Override
	public void clickClosed() {
		if(isFinished()) return;
		view.startMainActivity();
	}

	@Override
	public void clickCommentImage(String thumb, String img) {
		if(isFinished()) return;
		view.startImageDetailViewerActivity(model.getArticleCreatorId(), model.getArticleId(), "", thumb, img, model.getBoardTypeValue());
	}

	@Override
	public void clickFileDownload(String key) {
		if(isFinished()) return;
		model.checkDownloadedFile(key);
	}

	@Override
	public void clickGoToGroup() {
		if(isFinished()) return;
		view.onFinished(model.getGroupId(), model.isUpdated(), model.getGroupTabType(), model.isMovoToGroup());
	}

	@Override
	public void clickGood(boolean isGoodUp) {
		if(isFinished()) return;
		// The good-done flag acts as a lock: it is false while a request is in flight and goodDone
		// sets it back, so taps before the reply are ignored.
		if(!model.isGoodDone()) return;
		model.setGoodDone(false);
		// The count is changed locally and the header redrawn before the request is sent, so the
		// view shows the new count right away.
		int goodCount = model.updateGood(isGoodUp);
		int numRepl = model.getNumReply();
		view.updateArticle(model.getHeader(), numRepl);
		model.doSendGood(isGoodUp, goodCount);
	}
	
	@Override
	public void clickGoodMoreList() {
		if(isFinished()) return;
		view.startGoodMoreListActivity(model.getGroupId(), model.getPartyId(), model.getArticleId(), model.getBoardType());
	}

	@Override
	public void clickImage(String originImgUrl, String smallImgUrl) {
		if(isFinished()) return;
		view.startImageDetailViewerActivity(model.getArticleCreatorId(), model.getArticleId(), "", "", originImgUrl, model.getBoardTypeValue());
	}

	@Override
	public void clickMap(_Map mapObj) {
		if(isFinished()) return;
		view.startMapDetailsActivity(model.getGroupId(), mapObj);
	}

	@Override
	public void clickMoreMenu() {
		if(isFinished()) return;
		int resId = model.getOptionMenuItemResId();
		// -1 means the model offers no option menu for this article, so no dialog is shown.
		if(resId == -1) return;
		String[] items = activity.getResources().getStringArray(resId);
		view.showMoreMenuDlg(model.getOptionMenuItems(items));
	}

	@Override
	public void clickMoveToParty() {
		if(isFinished()) return;
		// Only B2C articles open the party screen; for others the tap does nothing.
		if(model.isB2C()){
			view.startPartyMainActivity(model.getPartyId(), model.getTabIdx(), true);
		}
	}

	@Override
	public void clickProfile(String userName, String userId, String originImgUrl) {
		if(isFinished()) return;
		// System users are ignored, and deleted users get a notice dialog instead of a profile.
		if(model.isSystem(userId)) return;
		if(!model.isDeletedUser(userId)) {
			view.startProfileActivity(userName, userId, originImgUrl, model.isGroupProfile(userName));
		}else {
			view.showDeletedUserDlg(model.getGroupName());
		}
	}

	@Override
	public void clickReplyImage(String thumb, String img) {
		if(isFinished()) return;
		view.startImageDetailViewerActivity(model.getArticleCreatorId(), model.getArticleId(), thumb, "", img, model.getBoardTypeValue());
	}

	@Override
	public void clickSendReply(Spanned replyMessage) {
		if(isFinished()) return;
		// The emoticon preview is hidden and progress shown before sending; sendReplyDone stops
		// the progress.
		view.hidePreviewEmoticon();
		view.startProgress();
		model.sendReply(replyMessage);
	}

	@Override
	public void clickShare() {
		if(isFinished()) return;
		view.showShareListDlg(model.getSharedMenuItems());
	}

	@Override
	public void clickSharedMenuItem(MENU_ID menuId) {
		if(isFinished()) return;
		// The two URL share items are sent as share text; any other item is copied, and a negative
		// result from copy is shown as an error code.
		if(MENU_ID.ORG_URL_SHARE.equals(menuId) || MENU_ID.URL_SHARE.equals(menuId)) {
			view.sendShared(model.shareText(menuId));
		}else {
			int res = model.copy(menuId);
			if(res < 0) view.showErrorBox(res);
		}
	}

	@Override
	public void clickTargetDepts() {
		if(isFinished()) return;
		view.showDepartmentListDlg(model.getDeptNames());
	}
	
	@Override
	public void clickThinkcall() {
		if(isFinished()) return;
		view.showThinkcall(model.getPhoneNumberE164());
	}
	
	@Override
	public void clickWriteComment(String id) {
		if(isFinished()) return;
		view.startReplyActivity(
				model.getGroupId(), 
				model.getPartyId(), 
				model.getArticleId(),
				id,
				"",
				"",
				model.getBoardType(), 
				model.isAdmin(), 
				ArticleDetailModel.REQ_WRITE_REPLY_COMMENT);
	}
	
	@Override
	public void createThumbnailDone(boolean isDone) {
		if(isFinished()) return;
		// The thumbnail path is shown whether or not isDone is true.
		view.showThumbnail(model.getThumbFilePath());
	}
	
	@Override
	public void deleteArticle() {
		if(isFinished()) return;
		view.startProgress();
		model.doDeleteArticle();
	}

	@Override
	public void deleteComment(String id, String partyId) {
		if(isFinished()) return;
		view.startProgress();
		model.doDeleteComment(id, partyId);
	}

	@Override
	public void deleteReply(String id) {
		if(isFinished()) return;
		view.startProgress();
		model.doDeleteReply(id);
	}

	@Override
	public void deleteThumbnail() {
		if(isFinished()) return;
		model.deleteThumbnail();
	}
	
	@Override
	public void deletedArticleDone(boolean isDone, int errCode, String groupId, String partyId) {
		if(isFinished()) return;
		int errRid;
		if(!isDone) {
			// Code -8 is passed through unchanged; any other failure code is shown as -10000, so
			// errCode -3 shows -10000.
			errRid = errCode == -8 ? 
					-8 : 
						-10000;
					view.showErrorBox(errRid);
		}else{
			view.sendDeleted(groupId, partyId);
		}
		// Progress is stopped on both success and failure.
		view.stopProgress(model.getProgressId());
	}

	@Override
	public void deletedCommentDone(boolean isDone, int errCode) {
		if(isFinished()) return;
		int errRid;
		if(!isDone) {
			// On failure, -8 passes through and other codes become -10005; progress is stopped and
			// the method returns early.
			errRid = errCode == -8 ? 
					-8 : 
						-10005;
					
					view.showErrorBox(errRid);
					view.stopProgress(model.getProgressId());
					return;
		}
		// On success progress is not stopped here: the list is redrawn, and once the view calls
		// back, the detail sync runs and its syncDone stops the progress.
		view.updateList(
				model.getRCItems(),
				model.getNumReply(),
				model.getDepartments(), 
				new Callbacks.Callback0() {
							
					@Override
					public void onDone() {
						// Checked again because the view may detach before the list update
						// finishes.
						if(ArticleDetailPresenter.this.isFinished()) return;
						ArticleDetailPresenter.this.model.syncArticleDetail(false);
					}
				});		
	}

	@Override
	public void deletedReplyDone(boolean isDone, int errCode) {
		if(isFinished()) return;
		int errRid;
		if(!isDone) {
			errRid = errCode == -8 ? 
					-8 : 
						-10004;
					view.showErrorBox(errRid);
		}else{
			view.updateReplies(model.getRCItems(), model.getNumReply());
		}
		view.stopProgress(model.getProgressId());
	}

	@Override
	public void downloadFile(_File file) {
		if(isFinished()) return;
		// A file already downloading only shows a notice; otherwise the user confirms before
		// download.
		if(model.isDownloading(file)) {
			view.showDonwloadingDlg(file.name);
		}else {
			view.showConfirmDownloadDlg(file);
		}
	}
	
	@Override
	public void emoticonsDone(boolean isDone) {
		if(isFinished()) return;
		view.updateReplies(
				model.getRCItems(),
				model.getNumReply());
	}
	

	@Override
	public void findUrlPreview(String text, String position, String title) {
		if(isFinished()) return;
		model.findUrlPreview(text, position, title);
	}
	
	@Override
	public void findUrlPreviewDone(int what) {
		if(isFinished()) return;
		int numRepl = model.getNumReply();
		// what 0 redraws the article header, 1 and 2 the reply list, and any other value changes
		// nothing.
		switch(what) {
		case 0:
			view.updateArticle(
					model.getHeader(),
					numRepl);
			break;
		case 1:
		case 2:
			view.updateReplies(
					model.getRCItems(),
					numRepl);
			break;
		}
	}
	
	@Override
	public String findUserName(String id, String profileId) {
		// Only the model is needed here, so after detach this returns null, as the other getters
		// return their defaults.
		return model != null ? model.findUserName(id, profileId) : null;
	}

	@Override
	public String findUserThumbUrl(String id, String profileId) {
		return model != null ? model.findUserThumbUrl(id, profileId) : null;
	}
	
	@Override
	public void finish() {
		if(isFinished()) return;
		view.onFinished(model.getGroupId(), model.isUpdated(), model.getGroupTabType(), false);
	}
	
	@Override
	public void getAccountsDone(boolean isDone) {
		if(isFinished()) return;
		view.updateList();
	}
	
	@Override
	public void getEmoticon(String emotCd) {
		if(isFinished()) return;
		model.emoticons(emotCd);
	}

	@Override
	public int getFontSize() {
		return model != null ? model.getFontSize() : 0;
	}

	@Override
	public GDInfo getGroupInfo() {
		return model != null ? model.getGroupInfo() : null;
	}
	
	@Override
	public int getNotificationId() {
		// Returns 1 once the model is gone.
		return model != null ? model.getNotificationId() : 1;
	}

	@Override
	public void getUrlPreview(String text, String position, String title) {
		if(isFinished()) return;
		model.getUrlPreview(model.getGroupId(), text, position, title);
	}

	@Override
	public void getUrlPreviewDone(boolean isDone, int statusCode, int what) {
		if(isFinished()) return;
		int numRepl = model.getNumReply();
		switch(what) {
		case 0:
			view.updateArticle(
					model.getHeader(), 
					numRepl);
			break;
		case 1:
		case 2:
			view.updateReplies(
					model.getRCItems(), 
					numRepl);
			break;
		}
		
	}
	
	@Override
	public void goodDone(boolean isDone, int count) {
		if(isFinished()) return;
		// The good lock is released whether or not the request succeeded, and the header is
		// redrawn with the model's current count.
		model.setGoodDone(true);
		view.updateArticle(
				model.getHeader(), 
				model.getNumReply());
	}
	
	@Override
	public void importantArticleDone(boolean isDone, int errCode) {
		if(isFinished()) return;
		// On failure only code -8 is shown to the user; other failures just stop the progress.
		if(!isDone) {
			view.stopProgress(model.getProgressId());
			if(errCode == -8){
				view.showErrorBox(errCode);
			}
		}else {
			model.setUpdated(true);
			// On success progress keeps running until the sync's syncDone stops it.
			model.syncArticleDetail(true);
		}
	}
	
	@Override
	public void initDone() {
		if(isFinished()) return;
		// The full UI loads unless the article is secured and no transaction id is set; then the
		// secured dialog or the thinkcall screen is shown, based on the do-not-display flag.
		if(!model.isSecArticle() || 
				!model.isEmptyTranId()) {
			view.initUi(
					model.getGroupId(),
					model.getHeader(),
					model.getRCItems(),
					model.getNumReply(),
					model.getDepartments());
			model.loadReplys();
		}else {
			if(!model.isDoNotDisplay()) {
				view.showSecArticleDlg();
			}else {
				// onThinkCallDone later stores the transaction id and re-inits, so the next
				// initDone takes the first branch.
				view.showThinkcall(model.getPhoneNumberE164());
			}
		}
	}
	
	@Override
	public boolean isUpdated() {
		return model != null ? model.isUpdated() : false;
	}
	
	@Override
	public void loadReplysDone() {
		if(isFinished()) return;
		view.updateReplies(
				model.getRCItems(),
				model.getNumReply());
		// Non-B2C notice boards sync department names first and syncDeptNamesDone then syncs the
		// detail; all other boards sync the detail directly.
		if(!model.isB2C()) {
			if(model.isNoticeType()) {
				model.syncDepartmentNames(model.getGroupId());
				return;
			}
		}
		model.syncArticleDetail(false);
	}
	
	@Override
	public void longClickCommentItem(String commentId, String groupId, String[] items) {
		if(isFinished()) return;
		view.showCommentEditListDlg(model.getCommentEidtListItems(commentId, groupId, items), commentId, groupId);
	}

	@Override
	public void longClickReplyItem(String replyId, String[] items) {
		if(isFinished()) return;
		view.showReplyEditListDlg(model.getReplyEidtListItems(replyId, items), replyId);
	}
	
	@Override
	public void onDetachView() {
		// Not guarded by isFinished, so a second call finds model null and only reassigns nulls.
		if(model != null) model.uninit();
		model = null;
		view = null;
		activity = null;
	}
	
	@Override
	public void onResuming() {
		if(isFinished()) return;
		boolean isB2C = model.isB2C();
		boolean isAccessNews = model.isAccessNews();
		String title1st = "", title2nd = "";
		// Board 0 uses category and group names, 2 the board item and group names, 1 the schedule
		// title and group name; B2C uses only the party name, and other types leave both titles
		// empty.
		switch(model.getBoardTypeValue()) {
		case 0:
			if(!isB2C) {
				title1st = model.getCategoryName();
				title2nd = model.getGroupName();
			}else {
				title1st = model.getPartyName();
			}
			break;
		case 2:
			if(!isB2C) {
				title1st = model.getBoardItemName();
				title2nd = model.getGroupName();
			}else {
				title1st = model.getPartyName();
			}
			break;
		case 1:
			if(!isB2C) {
				title1st = model.getScheduleTitle();
				title2nd = model.getGroupName();
			}else {
				title1st = model.getPartyName();
			}
			break;
		}
		view.updateUi(title1st, title2nd, isB2C, isAccessNews);
		// When returning from the unlock screen, the article detail is synced again.
		if(model.isRunningUnLockScreen()) model.syncArticleDetail(false);
	}

	@Override
	public void onThinkCallDone(String transKey) {
		if(isFinished()) return;
		view.startProgress();
		// The transaction key is stored and the cached article cleared before init, so initDone
		// runs again on fresh data.
		model.setTranId(transKey);
		model.clearArticle();
		model.init();
	}
	
	@Override
	public void openFile(File file, String ext) {
		if(isFinished()) return;
		view.openFileLauncher(file, ext);
	}
	
	@Override
	public void openGroupDone(boolean isDone, int errCode) {
		if(isFinished()) return;
		// Init runs again whether or not opening succeeded.
		model.init();
	}

	@Override
	public void openPartyDone(boolean isDone, int errCode) {
		if(isFinished()) return;
		model.init();	
	}
	
	@Override
	public void reloadArticleDone() {
		if(isFinished()) return;
		view.updateArticle(
				model.getHeader(),
				model.getNumReply());
	}
	
	@Override
	public void reqAttachLargeFile(List<FileListModel> items, boolean hasEmoticon, int requestCode) {
		// A null or empty item list opens nothing.
		if(isFinished() || items == null || items.isEmpty()) return;
		view.startLocalImageViewActivity(items, hasEmoticon, true, requestCode);  
	}
	
	@Override
	public void reqOpenGroup(String id) {
		if(isFinished()) return;
		view.startProgress();
		model.openGroup(id);
	}

	@Override
	public void reqOpenParty(String id) {
		if(isFinished()) return;
		view.startProgress();
		model.openParty(id);
	}
	
	@Override
	public void scrollStateChanged(int newState) {
		if(isFinished()) return;
		
	}

	@Override
	public void sendReplyDone(boolean isDone, int errCode) {
		if(isFinished()) return;
		if(!isDone) {
			view.showErrorBox(-10003);
		}else{
			view.updateReplies(model.getRCItems(), model.getNumReply(), true, true);
		}
		// The sending flag is cleared on both success and failure before progress stops.
		model.setSendingReply(false);
		view.stopProgress(model.getProgressId());
	}

	@Override
	public void setCameraData(String filePath) {
		if(isFinished()) return;
		// Clearing the emoticon tag makes the captured image the only attachment.
		model.setLargeFilePath(filePath);
		model.setEmoticonTag("");
		
		List<FileListModel> items = model.getFileListModelItems();
		if(items == null) return;
		// The result returns through activityResult under REQ_ATTACH_LARGE_FILE, which builds the
		// thumbnail.
		view.startLocalImageViewActivity(items, false, true, ArticleDetailModel.REQ_ATTACH_LARGE_FILE);
	}

	@Override
	public void setChecked(boolean isChecked) {
		if(isFinished()) return;
		model.setDoNotDisplay(isChecked);
	}
	
	@Override
	public void setCommentEditMenuItem(LBItem item, String commentId, String groupId) {
		if(isFinished()) return;
		if(item == null || item.getValue() == null) return;
		// Value 1 edits and 2 asks before deleting; other values do nothing.
		switch((int)item.getValue()) {
		// edit
		case 1:
			view.startEditCommentActivity(
					model.getGroupId(), 
					model.getPartyId(),
					model.getGroupName(),
					model.getArticleId(),
					commentId,
					groupId,
					model.getCategoryId(),
					model.getBoardId(),
					model.getBoardType(),
					ArticleDetailModel.REQ_MODIFY_REPLY_COMMENT);
			break;
		// delete
		case 2:
			view.showCommentDeleteDlg(commentId, groupId);
			break;
		}
	}

	@Override
	public void setEmoticonTag(String emotCd, String originImgUrl) {
		if(isFinished()) return;
		// Choosing an emoticon clears the thumbnail, original and large file paths, so it replaces
		// any image attachment.
		model.setThumbFilePath("");
		model.setOrgFilePath("");
		model.setEmoticonTag(emotCd);
		model.setLargeFilePath("");
		view.showPreviewEmoticon(originImgUrl);
	}
	
	@Override
	public void setIntent(Intent intent, String dlgTitle) {
		if(isFinished()) return;
		model.setIntent(intent, dlgTitle);
	}
	
	@Override
	public void setMoreMenuItem(LBItem item) {
		if(isFinished() || item == null || item.getValue() == null) return;
		// Values 1 and 2 both go to the same model call; 8 asks for confirmation while 16 shares
		// at once.
		switch((int)item.getValue()) {
		// mark / unmark important
		case 1:
		case 2:
			view.startProgress();
			model.doImportantArticle();
			break;
		// edit article
		case 32:
			// Secured articles cannot be edited and show -10001 instead.
			if(!model.isSecArticle()) {
				view.startEditArticleActivity(
						model.getGroupId(),
						model.getPartyId(),
						model.getGroupName(),
						model.getArticleId(),
						model.getCategoryId(),
						model.getBoardType(),
						model.isAlone(), 
						ArticleDetailModel.REQ_MODIFY_ARTICLE);
			}else {
				view.showErrorBox(-10001);
			}
			break;
		// share
		case 8:
			view.showConfirmSharedDlg();
			break;
		case 16:
			shareArticle(false);
			break;
		// delete
		case 64:
			view.showConfirmDeleteArticleDlg();
			break;
		// copy content
		case 4:
			// Copying empty content shows -10002 and leaves the clipboard untouched.
			if(model.isEmptyContent()) {
				view.showErrorBox(-10002);
				return;
			}
			model.setClipBoard(activity);
			break;
		}
	}

	@Override
	public void setProgressId(int id) {
		if(isFinished()) return;
		model.setProgressId(id);
	}
	
	@Override
	public void setReplyEditMenuItem(LBItem item, String id) {
		if(isFinished()) return;
		if(item == null || item.getValue() == null) return;
		switch((int)item.getValue()) {
		// edit
		case 1:
			view.startEditReplyActivity(
					model.getGroupId(), 
					model.getPartyId(),
					model.getGroupName(),
					model.getArticleId(),
					id,
					model.getCategoryId(),
					model.getBoardType(),
					ArticleDetailModel.REQ_MODIFY_REPLY);
			break;
		// delete
		case 2:
			view.showReplyDeleteDlg(id);
			break;
		}
	}
	
	@Override
	public void shareArticle(boolean isBirthday) {
		if(isFinished()) return;
		view.startProgress();
		// The result chain is sharedArticleDone, then doSyncArticleList, then syncArticleListDone,
		// which stops the progress.
		model.doShareArticle(isBirthday);
	}
	
	@Override
	public void sharedArticleDone(boolean isDone, int errCode) {
		if(isFinished()) return;
		if(!isDone) {
			// On failure progress stops here, and only code -8 is shown.
			view.stopProgress(model.getProgressId());
			if(errCode == -8) {
				view.showErrorBox(errCode);
			}
		}else{
			model.doSyncArticleList();
		}
	}

	@Override
	public void syncArticleListDone(boolean isDone, int errCode) {
		if(isFinished()) return;
		if(isDone) {
			view.updateArticle(
					model.getHeader(),
					model.getNumReply());
		}
		// Progress is stopped whether or not the list sync succeeded.
		view.stopProgress(model.getProgressId());
	}
	
	@Override
	public void syncDeptNamesDone(boolean isDone, int errCode) {
		if(isFinished()) return;
		model.syncArticleDetail(false);
	}

	@Override
	public void syncDone(boolean isDone, int errCode, boolean isSecArticle) {
		if(isFinished()) return;
		// Titles are chosen by the same board type and B2C rules as in onResuming.
		if(isDone){
			String title1st = "", title2nd = "";
			boolean isB2C = model.isB2C(), isAccessNews = model.isAccessNews();
			switch(model.getBoardTypeValue()) {
			case 0:
				if(!isB2C) {
					title1st = model.getCategoryName();
					title2nd = model.getGroupName();
				}else {
					title1st = model.getPartyName();
				}
				break;
			case 2:
				if(!isB2C) {
					title1st = model.getBoardItemName();
					title2nd = model.getGroupName();
				}else {
					title1st = model.getPartyName();
				}
				break;
			case 1:
				if(!isB2C) {
					title1st = model.getScheduleTitle();
					title2nd = model.getGroupName();
				}else {
					title1st = model.getPartyName();
				}
				break;
			}
			// The isSecArticle argument, not the model's flag, decides whether the list or the
			// secured dialog is shown.
			if(!isSecArticle) {
				view.updateList(
						title1st,
						title2nd,
						isB2C, 
						isAccessNews,
						model.getHeader(), 
						model.getRCItems(), 
						model.getNumReply(),
						model.getDepartments(),
						model.isReplyOn());
				// The reply-on flag is reset right after use, so it affects only one list update.
				model.setReplyOn(false);
				model.checkUnknownByIds(
						model.getGroupId(),
						model.getGoods(),
						model.getReplies());
			}else {
				view.showSecArticleDlg();
			}
		}else{
			// Unlike the delete callbacks, the error code is shown unchanged here.
			view.showErrorBox(errCode);
		}
		// Progress is stopped on every path, which ends the progress started by delete, important
		// and thinkcall flows.
		view.stopProgress(model.getProgressId());
	}
}
