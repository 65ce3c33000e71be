/*
 * Declares the two halves of a presenter–view pair for a screen showing one board item with its
 * comment and reply lists, user lookups, attached files, maps, emoticons and menus. The Presenter
 * receives user actions and lifecycle events, mostly through click- and longClick-prefixed methods
 * plus setIntent and activityResult. The View receives results back as list and item updates,
 * dialogs, progress calls and activity launches. Each side holds the other through the
 * BasePresenter and BaseView<Presenter> supertypes, and the shared data crosses as RCItem lists,
 * LBItem menu entries and Department maps keyed by String.
 */
package net.brabevel.oitalk.board.base.presenter;

import android.content.Intent;
import android.text.Spanned;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.activity.base.BasePresenter;
import net.brabevel.oitalk.activity.base.BaseView;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.FileListModel;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.board.base.data.RCItem;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.group.GroupTabType;
import net.brabevel.oitalk.group.MENU_ID;
import net.brabevel.oitalk.group.main.data.GDInfo;

/**
 * Nested interfaces of an interface are implicitly static and public, so implementers refer to
 * them as ArticleDetailContract.Presenter and ArticleDetailContract.View.
 */
public interface ArticleDetailContract {

    interface Presenter extends BasePresenter {
        void shareArticle(boolean share);

        /**
         * The group id is passed separately from the Intent, so an implementation does not depend
         * on the Intent extras alone to get it.
         */
        void setIntent(Intent intent, String groupId);

        void setCameraData(String path);

        /**
         * Takes Spanned rather than String, so styling spans in the typed text reach the presenter
         * and are not lost before sending.
         */
        void clickSendReply(Spanned text);

        void clickCommentImage(String file, String url);

        void clickReplyImage(String file, String url);

        /**
         * The types array lets one call describe several kinds of action for the pressed item.
         */
        void longClickCommentItem(String memberId, String body, String[] types);

        void deleteComment(String commentId, String textData);

        void deleteReply(String replyId);

        void longClickReplyItem(String memberId, String[] types);

        void setEmoticonTag(String tag, String type);

        void getEmoticon(String type);

        void clickMap(_Map data);

        void clickWriteComment(String cmd);

        void clickImage(String file, String url);

        void clickFileDownload(String fileId);

        void clickAlbumList(int indexList);

        void deleteThumbnail();

        void clickMoreMenu();

        void clickSharedMenuItem(MENU_ID cmd);

        void setMoreMenuItem(LBItem item);

        /**
         * The parameters match Android's onActivityResult, so a host activity can forward its
         * result unchanged.
         */
        void activityResult(int requestCode, int resultCode, Intent data);

        /**
         * Returns the name as a String for the caller to display, unlike most Presenter methods,
         * which return void and answer through View calls.
         */
        String findUserName(String memberId, String tag);

        String findUserThumbUrl(String memberId, String tag);

        void clickProfile(String memberId, String name, String thumbUrl);

        boolean isUpdated();

        void clickGood(boolean isGood);

        void clickGoodMoreList();

        void getUrlPreview(String url, String defaultUrl, String defaultBody);

        void findUrlPreview(String url, String title, String body);

        /**
         * Pairs with View.stopProgress(int), which takes an id, while View.startProgress takes
         * none, so the id reaches the presenter through this setter.
         */
        void setProgressId(int progressId);

        void deleteArticle();

        void onThinkCallDone(String data);

        void setReplyEditMenuItem(LBItem item, String replyId);

        void setCommentEditMenuItem(LBItem item, String type, String typeId);

        void clickMoveToParty();

        void clickGoToGroup();

        int getFontSize();

        void clickTargetDepts();

        void clickShare();

        void clickClosed();

        int getNotificationId();

        void clickThinkcall();

        void clickClosePreviewEmoticon();

        void setChecked(boolean checked);

        /**
         * Exposes GDInfo directly, one of the few Presenter methods that returns data instead of
         * pushing it to the View.
         */
        GDInfo getGroupInfo();

        void scrollStateChanged(int scrollState);

        void finish();

        void clickBirthdaySave();
    }

    /**
     * Every method here returns void, so the View reports nothing back through return values; any
     * reply to the presenter goes through a Presenter method.
     */
    interface View extends BaseView<Presenter> {
        void startProgress();

        void stopProgress(int progressId);

        void initUi(String groupId, RCItem item, List<RCItem> comments, int page, Map<String, Department> users);

        void updateUi(String dataGroupId, String dataArticleId, boolean selected, boolean selected2);

        /**
         * The first of five updateList overloads; this one runs the Callback0 given by the caller,
         * while the others take a scroll target, an updated flag, or no arguments.
         */
        void updateList(List<RCItem> comments, int page, Map<String, Department> users, Callbacks.Callback0 callback);

        void updateList(RCItem scroll, List<RCItem> comments, int page, Map<String, Department> users, boolean updated);

        void updateList(RCItem item, List<RCItem> comments, int page, Map<String, Department> users);

        void updateArticle(RCItem item, int commentCount);

        void showErrorBox(int error);

        void startImageDetailViewerActivity(String dataGroupId, String articleId, String data, String imageUrl, String name, int position);

        void startReplyActivity(String groupId, String articleId, String departmentId, String parentItemId, String id, String arguments, String cmdUrl, boolean mode, int cmd);

        /**
         * Overloaded by the four-argument updateReplies below, which adds a hasNext flag for
         * paging and an updated flag.
         */
        void updateReplies(List<RCItem> replies, int selectionStart);

        void startEditReplyActivity(String groupId, String articleId, String commentId, String replyId, String message, String replyCount, String date, int title);

        void showDeletedUserDlg(String cmd);

        void startMapDetailsActivity(String url, _Map data);

        void showDepartmentListDlg(List<LBItem> departmentList);

        void showShareListDlg(List<LBItem> data);

        void showSecArticleDlg();

        void sendShared(String articleId);

        void showConfirmDownloadDlg(_File file);

        void showThumbnail(String groupId);

        void showReplyDeleteDlg(String groupId);

        /**
         * The list index and hasNext let the View append a page of items and decide whether to
         * offer more.
         */
        void updateReplies(List<RCItem> comments, int indexList, boolean hasNext, boolean updated);

        void showDonwloadingDlg(String urlEncode);

        void openFileLauncher(File file, String type);

        void showPreviewEmoticon(String file);

        void hidePreviewEmoticon();

        void showConfirmSharedDlg();

        void showConfirmDeleteArticleDlg();

        void showThinkcall(String thinkcall);

        void sendDeleted(String articleId, String user);

        /**
         * Both times are long values passed straight through to the calendar launcher.
         */
        void openCalendarLauncher(String name, long openForContext, long eventEndTime);

        void showCommentDeleteDlg(String cmd, String commentId);

        void showCommentEditListDlg(List<LBItem> data, String cmd, String commentId);

        void showReplyEditListDlg(List<LBItem> data, String replyId);

        void showMoreMenuDlg(List<LBItem> titles);

        void startMainActivity();

        void startGroupMainActivity(String groupId, String data, String groupId2, String arguments, String cmd, int position, boolean tag);

        void startProfileActivity(String dataGroupId, String typeId, String imageUrl, boolean selected);

        void startEditCommentActivity(String imageUrl, String groupId, String articleId, String commentId, String typeId, String id, String arguments, String mode, String cmd, int smsEnabled);

        void startEditArticleActivity(String index, String data, String groupId, String dataGroupId, String selected, String urlEncode, boolean edit, int uTabStyle);

        /**
         * Carries the updated state out as the last argument, matching what Presenter.isUpdated
         * reports.
         */
        void onFinished(String articleId, boolean isSelected, GroupTabType group, boolean updated);

        void startLocalImageViewActivity(List<FileListModel> data, boolean selected, boolean mIsSource, int position);

        void updateList();

        void startAlbumListActivity(String articleId, int position, int listIndex);

        void startPartyMainActivity(String dataGroupId, int tabIndex, boolean swipeToRefresh);

        void startGoodMoreListActivity(String imageUrl, String groupId, String typeId, String dataArticleId);

        /**
         * Takes two boolean parameters named updated and updated_, so callers must keep their
         * positions apart.
         */
        void updateList(String groupId, String articleId, boolean isFrom, boolean updated, RCItem item, List<RCItem> comments, int page, Map<String, Department> users, boolean updated_);
    }
}
