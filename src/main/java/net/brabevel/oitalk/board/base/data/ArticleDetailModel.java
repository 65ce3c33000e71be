/*
 * Holds the state behind one article detail screen (a notice, schedule or timeline post with its
 * replies and comments) and turns user actions into API calls whose results come back through
 * OnArticleDetailModelListener. setIntent reads the group, party and article id from an Intent,
 * resets per-article state and calls init, which either asks the listener to open the group or
 * party first or loads the article from the local database. Replies sit in a concurrent map keyed
 * by reply id and are sorted by registration date whenever they are read. Like toggles and
 * emoticon requests pass through an internal Handler that keeps only the newest queued message,
 * and URL previews are tracked in a pending list so that one URL is fetched once at a time. Most
 * callbacks report to the listener only while one is set, and uninit clears it.
 */
package net.brabevel.oitalk.board.base.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.brabevel.common.fcm.NotificationUtil;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ApiManager;
import net.brabevel.oitalk.api.UrlPreviewWorker;
import net.brabevel.oitalk.api.filedownload.FileDownloader;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Category;
import net.brabevel.oitalk.api.model.Comment;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.FileListModel;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.api.model.NoticeReply;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.api.model.Schedule;
import net.brabevel.oitalk.api.model.ScheduleReply;
import net.brabevel.oitalk.api.model.Target;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model.TimelineReply;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Good;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.api.model._Reply;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.customview.textview.LinkEnabledTextView;
import net.brabevel.oitalk.customview.textview.LinkEnabledTextViewV2;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.UrlPreviewDB;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.group.GroupTabType;
import net.brabevel.oitalk.group.MENU_ID;
import net.brabevel.oitalk.group.main.data.GDInfo;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;

import org.apache.commons.lang3.StringEscapeUtils;

public class ArticleDetailModel {
    /**
     * Callbacks through which the model reports results to the screen. For most calls isDone is
     * errCode == 0 from the API, and the int passed on failure is the result code taken from the
     * callback value, or 0 when there is none. The idx of the URL preview callbacks is the target
     * flag: 0 for the article, 1 for a reply, 2 for a comment.
     */
    public interface OnArticleDetailModelListener {
        void initDone();
        void reloadArticleDone();
        void goodDone(boolean isDone, int errCode);
        void getUrlPreviewDone(boolean isDone, int errCode, int idx);
        void findUrlPreviewDone(int idx);
        void getAccountsDone(boolean isDone);
        void createThumbnailDone(boolean isDone);
        void syncDeptNamesDone(boolean isDone, int errCode);
        void sendReplyDone(boolean isDone, int errCode);
        void deletedArticleDone(boolean isDone, int errCode, String aricleId, String aicklsAppLinkId);
        void deletedReplyDone(boolean isDone, int errCode);
        void deletedCommentDone(boolean isDone, int errCode);
        void loadReplysDone();
        void openGroupDone(boolean isDone, int errCode);
        void openPartyDone(boolean isDone, int errCode);
        void emoticonsDone(boolean isDone);
        void syncDone(boolean isDone, int errCode, boolean hasMoreUpdate);
        void syncArticleListDone(boolean isDone, int errCode);
        void importantArticleDone(boolean isDone, int errCode);
        void reqOpenGroup(String groupId);
        void reqOpenParty(String partyId);
        void sharedArticleDone(boolean isDone, int errCode);
        void downloadFile(_File file);
        void openFile(File file, String type);
        void reqAttachLargeFile(List<FileListModel> selectedFiles, boolean swipeRefreshAvailable, int reqCode);
    }
    /**
     * Used for string resources, the font size preference, clipboard copies, the phone nation
     * lookup and the unlock screen check.
     */
    Context context = null;

    private GDInfo groupInfo = null;

    /**
     * Filled from the "access_type" extra, or from the "news" extra when that is empty;
     * isAccessNews compares it with "news".
     */
    private String accessType = "";
    private String boardType = "";
    Board board = null;
    /**
     * Set only by setIntent, from the payload or the "board_id" extra; most API calls and DB
     * lookups here use it as the current article.
     */
    private String articleId = "";
    /**
     * Reset by setIntent and read only for notices opened from plain extras; syncArticleDetail
     * passes it to the notice fetch.
     */
    private String tranId = "";
    /**
     * Any non-empty "sec" extra makes isSecArticle return true.
     */
    private String sec = "";
    /**
     * True when the screen was opened from a payload bundle, otherwise taken from the
     * "move_to_parent" extra.
     */
    boolean moveToParent = false;

    private boolean initDone = true;
    private boolean goodDone = true;
    private boolean updated = false;
    /**
     * Reply attachment state: largeFilePath is the picked file, orgFilePath the size-reduced copy,
     * thumbFilePath its thumbnail. A successful reply send clears all three, attachLargeFile and
     * emoticonTag.
     */
    private String largeFilePath = "";
    private String orgFilePath = "";
    private String thumbFilePath = "";
    private boolean attachLargeFile = false;
    /**
     * Emoticon chosen for the next reply; it is sent together with the text and file paths by
     * sendReply.
     */
    private String emoticonTag = "";
    private int progressId = -1;
    /**
     * Client stamp of the reply being sent. sendReply fills it only when it is 0 or less and a
     * successful send resets it to 0, so a retry after a failure reuses the same stamp.
     */
    private long timeStamp = 0;
    /**
     * Set by sendReply to stop a second send while one is in progress.
     */
    private boolean sendingReply = false;
    private boolean replyOn = false;
    /**
     * Set by syncArticleDetail when it skips a sync because the unlock screen is running.
     */
    private boolean runningUnLockScreen = false;

    /**
     * Category of the current notice, looked up by getArticleFromDB; getCategoryName falls back to
     * a general label when it is null.
     */
    Category category = null;

    /**
     * Board item of the current timeline post, looked up by getArticleFromDB; getBoardItemName
     * falls back to a free board label when it is null.
     */
    BoardItem boardItem = null;

    /**
     * Replies keyed by reply _id, so adding a reply with a known id replaces the old one. A
     * concurrent map because loadReplys fills it on a background thread while the UI reads it.
     */
    private ConcurrentHashMap<String, _Reply> replies = new ConcurrentHashMap<>();
    /**
     * URLs whose preview fetch is in flight; getUrlPreview skips a URL already listed and removes
     * it once its result is applied.
     */
    private List<String> pendingUrlPreviews = new ArrayList<>();
    /**
     * Emoticon tags waiting to be sent. A copy-on-write list, so the handler's callback can remove
     * tags while emoticons adds new ones and the loops iterate safely.
     */
    private List<String> emoticonTags = new CopyOnWriteArrayList<>();

    /**
     * Department id to Department, used by getDeptNames to name the departments a notice targets;
     * deleted departments are removed instead of stored.
     */
    private Map<String, Department> departments = new ConcurrentHashMap<>();

    OnArticleDetailModelListener listener = null;

    /**
     * Message 1 carries a like toggle with the board type in arg1; message 2 carries a batch of
     * emoticon tags. Both are queued by doSendGood and emoticons, which drop an older unsent
     * message of the same kind first, and uninit removes every queued message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Bundle data = msg.getData();
                    if (data == null) return;
                    String articleId = data.getString("article_id", "");
                    boolean isGoodDone = data.getBoolean("is_good");
                    int numGood = data.getInt("num_good", 0);

                    if (isEmptyText(articleId)) return;

                    // arg1 holds TYPE_NOTICE, TYPE_SCHEDULE or TYPE_TIMELINE. is_good true means
                    // the user had already liked the article, so the cancel call is sent; false
                    // sends the like call.
                    switch (msg.arg1) {
                        case 0:
                            if (isGoodDone)
                                sendNoticeGoodCancel(articleId, numGood);
                            else
                                sendNoticeGood(articleId, numGood);
                            break;
                        case 1:
                            if (isGoodDone)
                                sendScheduleGoodCancel(articleId, numGood);
                            else
                                sendScheduleGood(articleId, numGood);
                            break;
                        case 2:
                            if (isGoodDone)
                                sendTimelineGoodCancel(articleId, numGood);
                            else
                                sendTimelineGood(articleId, numGood);
                            break;
                    }
                    break;
                case 2:
                    data = msg.getData();
                    if (data == null) return;
                    // The bundle holds the emoticonTags list itself; a copy is made in sentTags so
                    // that exactly the tags sent are removed afterwards, even if more tags arrive
                    // while the request runs.
                    List<String> tags = (CopyOnWriteArrayList<String>) data.getSerializable("tags");
                    if (tags != null) {
                        final List<String> sentTags = new ArrayList<>(tags);
                        ApiManager.getInstance().doEmoticons(sentTags, new Callbacks.Callback1() {
                            @Override
                            public void onDone(int errCode) {
                                if (listener != null) {
                                    for (String tag : sentTags) {
                                        // Each sent tag leaves the list, so containsEmoticonTag no
                                        // longer blocks a new request for it.
                                        removeEmoticonTag(tag);
                                    }

                                    listener.emoticonsDone(errCode == 0);
                                }
                            }
                        });
                    }

                    break;
            }
        }
    };

    /**
     * Negative error codes numbered from -10000, kept apart from the zero success code.
     */
    public static final int ERR_FAIL_DELETE_ARTICLE = -10000;
    public static final int ERR_NOT_MODIFY_SEC_ARTICLE = -10001;
    public static final int ERR_EMPTY_CONTENT_ARTICLE = -10002;
    public static final int ERR_FAIL_WRITE_REPLY = -10003;
    public static final int ERR_FAIL_DELETE_REPLY = -10004;
    public static final int ERR_FAIL_DELETE_COMMENT = -10005;

    /**
     * Request codes for screens started for a result from the detail screen.
     */
    public static final int REQ_ATTACH_LARGE_FILE = 1000;
    public static final int REQ_MODIFY_ARTICLE = 1001;
    public static final int REQ_WRITE_REPLY_COMMENT = 1002;
    public static final int REQ_MODIFY_REPLY = 1003;
    public static final int REQ_MODIFY_REPLY_COMMENT = 1004;

    /**
     * Numeric board types produced by Board.getTypeValue; they also travel as arg1 of handler
     * message 1. Several switches treat any other value like TYPE_TIMELINE through their default
     * branch.
     */
    public static final int TYPE_NOTICE = 0;
    public static final int TYPE_SCHEDULE = 1;
    public static final int TYPE_TIMELINE = 2;

    public static final int BOARD_DETAIL = 0;
    public static final int BOARD_REPLY = 1;
    public static final int BOARD_COMMENT = 2;

    /**
     * Each option menu id is a distinct power of two, so ids can be combined and tested as bit
     * flags; getOptionMenuItems attaches them to list items.
     */
    public static final int MENU_ID_IMPORTANT_REGISTER = 1;
    public static final int MENU_ID_IMPORTANT_UNREGISTER = 2;
    public static final int MENU_ID_CONTENT_COPY = 4;
    public static final int MENU_ID_SHARED = 8;
    public static final int MENU_ID_UNSHARED = 16;
    public static final int MENU_ID_MODIFY = 32;
    public static final int MENU_ID_DELETE = 64;

    public static final int REPLY_MENU_ID_MODIFY = 1;
    public static final int REPLY_MENU_ID_DELETE = 2;

    private static final int FIRST_FLAG = 1;
    private static final int SECOND_FLAG = 2;

    /**
     * Starts with an empty GDInfo; setIntent later binds it to a group and party through init, and
     * uninit releases it.
     */
    public ArticleDetailModel(Context context, OnArticleDetailModelListener l) {
        this.context = context;
        this.groupInfo = new GDInfo();
        this.listener = l;
    }

    private String extractUrl(String text) {
        if (isEmptyText(text)) return "";
        return LinkEnabledTextView.findUrlFromText(text);
    }

    public GroupUser findGroupUser(String groupId, String userId) {
        return GroupUserManager.findGroupUser(groupId, userId);
    }

    public boolean isDeletedUser(String userId) {
        return GroupUserManager.isDeleted(userId);
    }

    /**
     * Linear search over the reply's comments; null entries are skipped, and null is returned when
     * the reply is unknown, has no comments or none matches.
     */
    private Comment findComment(String replyId, String commentId) {
        _Reply reply = getReply(replyId);
        if (reply == null || reply.comments == null || reply.comments.isEmpty()) return null;

        for (Comment comment : reply.comments) {
            if (comment != null && comment._id.equals(commentId)) {
                return comment;
            }
        }
        return null;
    }

    /**
     * Passes an empty party id, so the sync date is read at group level for the given sync type.
     */
    private String getPartySyncDate(String groupId, String syncType) {
        String syncDt = DBManager.getInstance().getGroupPartySyncDate(groupId, "", syncType);
        return syncDt;
    }

    /**
     * Fetched users go into the GroupUserManager cache, from which findGroupUser and the name and
     * thumbnail lookups read. The listener hears getAccountsDone on success and on failure alike.
     */
    private void loadGroupUsers(String groupId, List<String> ids) {
        ApiClient.getInstance().getGroupUsers(groupId, ids, new Callbacks.Callback3() {
            @Override
            public void onDone(int errCode, Object v1, Object v2) {
                if (errCode == 0 && v1 != null) {
                    List<GroupUser> groupUsers = (List<GroupUser>) v1;
                    for (GroupUser u : groupUsers) {
                        GroupUserManager.addGroupUser(u);
                    }
                }

                if (listener != null)
                    listener.getAccountsDone(errCode == 0);
            }
        });
    }

    /**
     * Deletes the file only when it is an image and not a GIF; other files and empty paths are
     * left alone.
     */
    private void deleteImageFile(String filePath) {
        if (isEmptyText(filePath))
            return;
        if (FileUtil.isImageFile(filePath) && !FileUtil.isGifFile(filePath)) {
            FileUtil.deleteFile(filePath);
        }
    }

    /**
     * An empty group id or the fixed group id used here and in openParty goes through the account
     * API; any other group loads group users instead. Both paths end in getAccountsDone.
     */
    private void loadAccounts(String groupId, List<String> ids) {
        if (TextUtils.isEmpty(groupId) || "000000010000010001000000".equals(groupId)) {
            ApiClient.getInstance().getAccounts(ids, new Callbacks.Callback3() {
                @Override
                public void onDone(int errCode, Object v1, Object reserved) {
                    if (listener != null)
                        listener.getAccountsDone(errCode == 0);
                }
            });
        } else {
            loadGroupUsers(groupId, ids);
        }
    }

    /**
     * Runs on a background thread and collects the ids of likers and reply creators that are not
     * known locally. For the fixed or empty group id a user counts as unknown when AccountContacts
     * says so, otherwise when the group user cache has no entry. The callback always receives
     * errCode 0 and a list, which is empty when both inputs are empty or every user is known.
     */
    private void findUnknownIds(final String groupId, List<_Good> goods, List<_Reply> replies, final Callbacks.Callback2 callback) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                List<String> ids = new ArrayList<>();
                if (goods != null && !goods.isEmpty() || (replies != null && !replies.isEmpty())) {
                    Map<String, String> map = new HashMap<>();
                    // isCac is true for the fixed group id and, through the next check, for an
                    // empty group id too.
                    boolean isCac = "000000010000010001000000".equals(groupId);
                    if (isCac || TextUtils.isEmpty(groupId)) {
                        isCac = true;
                    }

                    for (_Good good : goods) {
                        String userId = good.id;
                        if (TextUtils.isEmpty(userId)) continue;
                        if (isCac) {
                            if (!AccountContacts.isUnknowId(App.getAccountId(), userId)) continue;
                        } else {
                            if (GroupUserManager.findGroupUser(groupId, userId) != null) continue;
                        }

                        map.put(userId, userId);
                    }

                    for (_Reply reply : replies) {
                        String userId = reply.creator_id;
                        if (TextUtils.isEmpty(userId)) continue;
                        if (isCac) {
                            if (!AccountContacts.isUnknowId(App.getAccountId(), userId)) continue;
                        } else {
                            if (GroupUserManager.findGroupUser(groupId, userId) != null) continue;
                        }

                        map.put(userId, userId);
                    }

                    // The map keys remove duplicates: a user who liked the article and wrote two
                    // replies appears in ids once.
                    if (!map.isEmpty()) {
                        ids.addAll(map.values());
                    }
                }

                if (callback != null)
                    callback.onDone(0, ids);
            }
        });
    }

    /**
     * On success board.opened takes the requested value, so the option menu shows the opposite
     * share item next time; on failure the listener gets the code carried in v1.
     */
    private void shareNotice(String noticeId, final boolean opened) {
        ApiClient.getInstance().noticeShare(noticeId, opened, new Callbacks.Callback3() {
            @Override
            public void onDone(int errCode, Object v1, Object reserved) {
                if (listener == null)
                    return;

                boolean isDone = (errCode == 0);
                int resultCode = 0;
                if (!isDone) {
                    if (v1 != null)
                        resultCode = (int) v1;
                } else {
                    if (board != null)
                        board.opened = opened;
                }

                listener.sharedArticleDone(isDone, resultCode);
            }
        });
    }

    /**
     * Same flow as shareNotice but for timeline posts.
     */
    private void shareTimeline(String timelineId, final boolean opened) {
        ApiClient.getInstance().timelineShare(timelineId, opened, new Callbacks.Callback3() {
            @Override
            public void onDone(int errCode, Object v1, Object reserved) {
                if (listener == null)
                    return;

                boolean isDone = (errCode == 0);
                int resultCode = 0;
                if (!isDone) {
                    if (v1 != null)
                        resultCode = (int) v1;
                } else {
                    if (board != null)
                        board.opened = opened;
                }

                listener.sharedArticleDone(isDone, resultCode);
            }
        });
    }

    private List<String> getEmoticonTags() {
        return emoticonTags;
    }

    /**
     * Exact, case-sensitive match against the queued tags.
     */
    private boolean containsEmoticonTag(String tag) {
        if (emoticonTags.isEmpty())
            return false;

        for (String t : emoticonTags) {
            if (t.equals(tag)) {
                return true;
            }
        }

        return false;
    }

    private void addEmoticonTag(String tag) {
        emoticonTags.add(tag);
    }

    /**
     * Scans from the end and removes only one matching entry, the last one.
     */
    private void removeEmoticonTag(String tag) {
        if (emoticonTags.isEmpty())
            return;

        for (int i = emoticonTags.size() - 1; i >= 0; i--) {
            if (emoticonTags.get(i).equals(tag)) {
                emoticonTags.remove(i);
                break;
            }
        }
    }

    private void sortReplies(List<_Reply> items) {
        Collections.sort(items, replyComparator);
    }

    /**
     * Orders replies by reg_dt text, case-insensitively, with missing dates treated as "" so they
     * sort first. The order is textual, so it matches time order only when all reg_dt strings
     * share one fixed-width format.
     */
    private Comparator<_Reply> replyComparator = new Comparator<_Reply>() {
        @Override
        public int compare(_Reply o1, _Reply o2) {
            String dt1 = "";
            String dt2 = "";

            if (!isEmptyText(o1.reg_dt)) {
                dt1 = o1.reg_dt;
            }

            if (!isEmptyText(o2.reg_dt)) {
                dt2 = o2.reg_dt;
            }

            return dt1.compareToIgnoreCase(dt2);
        }
    };

    /**
     * Called with the result of deleteReplyComment. On success the comment is removed from the
     * cached reply before the listener is told, so a list rebuilt from getRCItems no longer shows
     * it.
     */
    private void onCommentDeleteResult(String replyId, String commentId, int errCode, Object result) {
        if (listener == null)
            return;

        boolean isDone = (errCode == 0);
        int resultCode = 0;
        if (!isDone) {
            if (result != null)
                resultCode = (int) result;
        } else {
            removeCommentFromReply(replyId, commentId);
        }

        listener.deletedCommentDone(isDone, resultCode);
    }

    /**
     * Maps the preview worker's result onto a Callback2: success gives (0, preview) and failure
     * gives (-1, errCode). The url argument is not used.
     */
    private static void notifyUrlPreview(Callbacks.Callback2 callback, boolean isSuccess, int errCode, String url, UrlPreview urlpreview) {
        if (callback != null)
            callback.onDone((isSuccess ? 0 : -1), (isSuccess ? urlpreview : errCode));
    }

    /**
     * Result handler for schedule replies; it mirrors sendNoticeReply and sendTimelineReply but
     * casts the result to ScheduleReply.
     */
    private void onReplySent(int errCode, Object result) {
        if (listener == null)
            return;

        boolean isDone = (errCode == 0);
        int resultCode = 0;
        if (!isDone) {
            if (result != null)
                resultCode = (int) result;
        } else {
            // A successful send clears the stamp and all attachment state, so the next reply
            // starts fresh with a new stamp.
            setTimeStamp(0);
            setLargeFilePath("");
            setOrgFilePath("");
            setThumbFilePath("");
            setEmoticonTag("");
            setAttachLargeFile(false);

            ScheduleReply reply = null;
            if (result != null)
                reply = (ScheduleReply) result;

            if (reply != null) {
                addReply(reply);
            }
        }

        listener.sendReplyDone(isDone, resultCode);
    }

    /**
     * sourceUri is the orgFilePath captured before this reduction, not the picked file. When
     * reduction gives a new path, that older reduced image is deleted (non-GIF images only), then
     * a thumbnail bounded to 638 by 638 is made from the new copy. resultCode -1 reports failure
     * without touching any path.
     */
    private void onThumbnailCreated(String sourceUri, int resultCode, Object thumbnailObject) {
        if (resultCode == -1) {
            if (listener != null) {
                listener.createThumbnailDone(false);
            }

            return;
        }

        String filePath = "";
        if (thumbnailObject != null)
            filePath = (String) thumbnailObject;

        if (!isEmptyText(filePath) && !filePath.equals(sourceUri)) {
            deleteImageFile(sourceUri);
        }

        setOrgFilePath(filePath);
        filePath = ImageUtil.createThumbnailV2(getTempDir(), filePath, 638, 638);
        setThumbFilePath(filePath);
        if (!isEmptyText(filePath)) {
            if (listener != null) {
                listener.createThumbnailDone(true);
            }
        } else {
            // With no thumbnail the reduced copy is deleted and its path cleared, so no
            // half-prepared attachment is left for sendReply.
            if (!isEmptyText(orgFilePath)) {
                deleteImageFile(orgFilePath);
                setOrgFilePath("");
            }

            if (listener != null) {
                listener.createThumbnailDone(false);
            }
        }
    }

    private String getTempDir() {
        return Config.getTempDirPath();
    }

    /**
     * Captures the current orgFilePath first so onThumbnailCreated can delete the previous reduced
     * copy, then reduces the image to fit within 1920 by 1920 in the temp directory.
     */
    private void reduceImageSize(String sourceUri) {
        final String oldOrgFilePath = getOrgFilePath();
        String path = getTempDir();

        ImageUtil.reduceSizeOfImage(path, sourceUri, 1920, 1920, (rc, uri) -> onThumbnailCreated(oldOrgFilePath, rc, uri));
    }

    /**
     * Resets article content, replies, pending previews, queued emoticon tags, departments and
     * attachment paths. groupInfo, articleId, the listener, timeStamp and attachLargeFile are
     * kept.
     */
    public void clearArticle() {
        board = null;
        category = null;
        boardItem = null;
        if (replies != null)
            replies.clear();
        if (pendingUrlPreviews != null)
            pendingUrlPreviews.clear();
        if (emoticonTags != null)
            emoticonTags.clear();
        if (departments != null)
            departments.clear();
        largeFilePath = "";
        orgFilePath = "";
        thumbFilePath = "";
        emoticonTag = "";
    }

    /**
     * Loading has a fixed order: a non-B2C group must be open in groupInfo, then a party must be
     * open when a party id is set, and only then is the article read from the database. When
     * either is missing the listener is asked to open it and init returns without loading;
     * openGroup and openParty re-init groupInfo and report through openGroupDone and
     * openPartyDone.
     */
    public void init() {
        if (!getGroupInfo().isB2C() && getGroupInfo().getGroup() == null) {
            if (listener != null)
                listener.reqOpenGroup(getGroupId());
            return;
        }

        if (!isEmptyText(getPartyId()) && getGroupInfo().getParty() == null) {
            if (listener != null)
                listener.reqOpenParty(getPartyId());
            return;
        }

        board = getArticleFromDB(getGroupId(), getPartyId(), articleId, getBoardTypeValue());
        // Department names are only loaded for notices in non-B2C groups, where getDeptNames shows
        // the target departments.
        if (!isB2C() && getBoardTypeValue() == TYPE_NOTICE) {
            putDepartments(DBManager.getInstance().getDepartmentNames(getGroupId()));
        }
        if (listener != null)
            listener.initDone();
    }

    /**
     * Removes queued handler messages so no queued like or emoticon request is sent later, and
     * drops the listener so callbacks still in flight return early. With groupInfo null the id
     * getters return "" and isB2C returns true.
     */
    public void uninit() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        listener = null;
        if (groupInfo != null)
            groupInfo.uninit();
        groupInfo = null;
        clearArticle();
        this.progressId = -1;
    }

    /**
     * Falls back to "" once uninit has cleared groupInfo.
     */
    public String getGroupId() {
        return groupInfo != null ? groupInfo.getGroupId() : "";
    }

    public String getPartyId() {
        return groupInfo != null ? groupInfo.getPartyId() : "";
    }

    public GDInfo getGroupInfo() {
        return groupInfo;
    }

    public String getAgree() {
        return groupInfo != null ? groupInfo.getAgree() : "";
    }

    public String getArticleId() {
        return articleId;
    }

    public String getGroupName() {
        return groupInfo != null ? groupInfo.getGroupName() : "";
    }

    public String getPartyName() {
        return getGroupInfo() != null ? getGroupInfo().getPartyName() : "";
    }

    public String getPhoneNumberE164() {
        return DeviceUtil.getPhoneNumberE164(App.getPhoneNumber(), DeviceUtil.getNation(context));
    }

    /**
     * True when the article's group differs from the group selected in preferences.
     */
    public boolean isMovoToGroup() {
        return !getGroupId().equals(PreferenceUtil.getInstance().getSelectedGroupId());
    }

    public String getCreatorId() {
        return groupInfo != null ? groupInfo.getCreatorId() : "";
    }

    public String getGroupUserId() {
        return groupInfo != null && groupInfo.getGroup() != null ? groupInfo.getGroup().group_user_id : "";
    }

    public boolean isAdmin() {
        return getGroupInfo() != null ? getGroupInfo().isAdmin() : false;
    }

    public boolean isDepartmentAdmin() {
        return getGroupInfo() != null && getGroupInfo().isDepartmentAdmin();
    }

    public boolean isSelfAccount(String accountId) {
        return getGroupInfo() != null ? getGroupInfo().isSelfAccountId(accountId) : false;
    }

    /**
     * Defaults to true without groupInfo, while isAdmin and isSelfAccount default to false.
     */
    public boolean isB2C() {
        return getGroupInfo() != null ? getGroupInfo().isB2C() : true;
    }

    public void setTranId(String tranId) {
        this.tranId = tranId;
    }

    public boolean isEmptyTranId() {
        return isEmptyText(tranId);
    }

    public boolean isInitDone() {
        return initDone;
    }

    public void setInitDone(boolean initDone) {
        this.initDone = initDone;
    }

    public boolean isMoveToParent() {
        return moveToParent;
    }

    public Board getBoard() {
        return board;
    }

    public void setBoardType(String boardType) {
        this.boardType = boardType;
    }

    public String getBoardType() {
        return boardType;
    }

    /**
     * Maps the boardType string to TYPE_NOTICE, TYPE_SCHEDULE or TYPE_TIMELINE through
     * Board.getTypeValue.
     */
    public int getBoardTypeValue() {
        return Board.getTypeValue(getBoardType());
    }

    public boolean isAccessNews() {
        return accessType.equals("news");
    }

    public boolean isSecArticle() {
        if (isEmptyText(sec))
            return false;

        return true;
    }

    public String getArticleCreatorId() {
        if (getBoard() == null) return "";
        return getBoard().creator_id;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public boolean isReplyOn() {
        return replyOn;
    }

    public void setReplyOn(boolean replyOn) {
        this.replyOn = replyOn;
    }

    public boolean isRunningUnLockScreen() {
        return runningUnLockScreen;
    }

    /**
     * Returns a new list sorted by replyComparator on each call; changing it does not change the
     * map.
     */
    public List<_Reply> getReplies() {
        ArrayList<_Reply> items = new ArrayList<>();
        if (replies != null) {
            items.addAll(replies.values());
            sortReplies(items);
        }

        return items;
    }

    /**
     * Null for an empty id or an unknown reply.
     */
    public _Reply getReply(String replyId) {
        if (isEmptyText(replyId))
            return null;

        return replies != null ? replies.get(replyId) : null;
    }

    public int getNumReply() {
        return replies != null ? replies.size() : 0;
    }

    /**
     * Prepares a reply for display before storing it: reg_dt becomes a local date in dt, a cached
     * preview for preview_url is attached from UrlPreviewDB, and each comment gets the same
     * treatment. A reply whose _id is already stored replaces the old entry.
     */
    public void addReply(_Reply reply) {
        if (reply == null)
            return;

        if (!isEmptyText(reply.reg_dt))
            reply.dt = DateUtil.convertUTCToLocalDate(reply.reg_dt);

        if (!isEmptyText(reply.preview_url)) {
            UrlPreview urlPreview = UrlPreviewDB.getInstance().get(reply.preview_url);
            if (urlPreview != null)
                reply.setUrlPreview(reply.preview_url, urlPreview);
        }

        if (reply.comments != null && !reply.comments.isEmpty()) {
            for (Comment comment : reply.comments) {
                if (comment == null) continue;
                if (!isEmptyText(comment.reg_dt))
                    comment.dt = DateUtil.convertUTCToLocalDate(comment.reg_dt);

                if (!isEmptyText(comment.preview_url)) {
                    UrlPreview urlPreview = UrlPreviewDB.getInstance().get(comment.preview_url);
                    if (urlPreview != null)
                        comment.setUrlPreview(comment.preview_url, urlPreview);
                }

                // Each comment carries its parent's group id and reply id, so it can be handled
                // without looking up the reply.
                comment.group_id = reply.group_id;
                comment.reply_id = reply._id;
            }
        }

        replies.put(reply._id, reply);
    }

    /**
     * Stores the reply as it is, without the date and preview preparation of addReply; used after
     * a comment is removed from an already prepared reply.
     */
    public void putReply(_Reply reply) {
        replies.put(reply._id, reply);
    }

    public void removeReply(_Reply reply) {
        if (reply == null)
            return;

        if (replies.containsKey(reply._id))
            replies.remove(reply._id);
    }

    public void clearReplies() {
        if (replies != null)
            replies.clear();
    }

    /**
     * A null or empty list leaves the map untouched.
     */
    public void addReplies(List<_Reply> replies) {
        if (replies == null || replies.isEmpty())
            return;

        for (_Reply reply : replies) {
            addReply(reply);
        }
    }

    /**
     * Any type other than notice or schedule reads timeline replies.
     */
    public List<_Reply> getReplysFromLocalDB(int boardTypeValue, String articleId) {
        switch (boardTypeValue) {
            case TYPE_NOTICE:
                return DBManager.getInstance().getNoticeReplys(articleId, false);
            case TYPE_SCHEDULE:
                return DBManager.getInstance().getSchedulesReplys(getGroupId(), getPartyId(), articleId, false);
            default:
                return DBManager.getInstance().getTimelineReplys(articleId, false);
        }
    }

    /**
     * Flattens the article and its replies into one list for the adapter: the header first with
     * depth -1, then each reply with depth 0 followed by its comments with depth 1. The flag is
     * true for replies and for every comment but the one at the last index: a reply with three
     * comments yields reply(true), c1(true), c2(true), c3(false).
     */
    public List<RCItem> getRCItems() {
        List<RCItem> items = new ArrayList<>();
        items.add(getHeader());

        List<_Reply> replies = getReplies();
        if (replies == null || replies.isEmpty())
            return items;

        for (_Reply r : replies) {
            items.add(new RCItem(r, 0, true));
            if (r.comments != null && !r.comments.isEmpty()) {
                int size = r.comments.size();
                for (int i = 0; i < size; i++) {
                    Comment comment = r.comments.get(i);
                    if (comment != null) {
                        items.add(new RCItem(comment, 1, i < size - 1));
                    }
                }
            }
        }

        return items;
    }

    /**
     * Captures the article id and type before leaving the UI thread, then clears and refills the
     * reply map from the local database. loadReplysDone is called on the background thread.
     */
    public void loadReplys() {
        final String currentArticleId = getArticleId();
        final int typeValue = getBoardTypeValue();
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                clearReplies();
                addReplies(getReplysFromLocalDB(typeValue, currentArticleId));
                if (listener != null) {
                    listener.loadReplysDone();
                }
            }
        });
    }

    /**
     * Uses the same group rule as findUnknownIds. When every user is already known nothing is
     * fetched and no listener method is called.
     */
    public void checkUnknownByIds(String groupId, List<_Good> goods, List<_Reply> replys) {
        final boolean isCac = (isEmptyText(groupId) || "000000010000010001000000".equals(groupId));
        findUnknownIds(groupId, goods, replys, new Callbacks.Callback2() {
            @Override
            public void onDone(int errCode, Object result) {
                if (result == null)
                    return;

                List<String> ids = (List<String>) result;
                if (ids.isEmpty())
                    return;

                if (isCac)
                    loadAccounts(groupId, ids);
                else
                    loadGroupUsers(groupId, ids);
            }
        });
    }

    /**
     * Reads the article for the given type and prepares it for display: local dates, a board_type
     * letter, and a preview URL taken from the body when none is stored. It also sets the category
     * field for notices and the boardItem field for timelines as a side effect. Returns null when
     * the database has no such article.
     */
    public Board getArticleFromDB(String groupId, String partyId, String articleId, int boardTypeValue) {
        Board board = null;
        switch (boardTypeValue) {
            case TYPE_NOTICE:
                Notice notice = DBManager.getInstance().getNotice(groupId, partyId, articleId);
                if (notice != null) {
                    String category_id = notice.category_id;
                    String messageId = notice.getMessagingId();
                    net.brabevel.oitalk.api.model.Message m = null;
                    // A notice linked to a message takes its read state and registration date from
                    // that message rather than from the notice.
                    if (!isEmptyText(messageId)) m = DBManager.getInstance().getMessage("", groupId, messageId);

                    String reg_dt = "";
                    if (m != null) {
                        notice.read = m.read;
                        reg_dt = m.reg_dt;
                    } else
                        reg_dt = notice.reg_dt;

                    if (!isEmptyText(reg_dt))
                        notice.dt = DateUtil.convertUTCToLocalDate(reg_dt);

                    // Reset before the lookup so a category from a previously shown notice does
                    // not remain.
                    category = null;
                    if (!isEmptyText(category_id))
                        category = DBManager.getInstance().getCategory(groupId, partyId, category_id);
                    notice.board_type = "N";
                }
                board = notice;
                break;
            case TYPE_SCHEDULE:
                Schedule schedule = DBManager.getInstance().getSchedule(groupId, partyId, articleId);
                if (schedule != null) {
                    String reg_dt = schedule.reg_dt;
                    if (!isEmptyText(reg_dt)) schedule.dt = DateUtil.convertUTCToLocalDate(reg_dt);
                    if (!isEmptyText(schedule.start_dt))
                        schedule.s_date = DateUtil.convertUTCToLocalDate(schedule.start_dt);
                    if (!isEmptyText(schedule.end_dt))
                        schedule.e_date = DateUtil.convertUTCToLocalDate(schedule.end_dt);

                    schedule.board_type = "S";
                }
                board = schedule;
                break;
            default:
                Timeline timeline = DBManager.getInstance().getTimeline(articleId);
                if (timeline != null) {
                    String reg_dt = timeline.reg_dt;
                    if (!isEmptyText(reg_dt)) timeline.dt = DateUtil.convertUTCToLocalDate(reg_dt);

                    timeline.board_type = "T";
                    // Reset before the lookup so a board item from a previously shown post does
                    // not remain.
                    boardItem = null;
                    if (!isEmptyText(timeline.board_id)) {
                        boardItem = DBManager.getInstance().getBoardItem(groupId, timeline.board_id);
                    }
                }

                board = timeline;
                break;
        }

        // Only URL previews already cached in UrlPreviewDB are attached here; fetching new ones is
        // left to getUrlPreview.
        if (board != null) {
            if (isEmptyText(board.preview_url))
                board.preview_url = LinkEnabledTextViewV2.findUrl(board.content.body);

            if (board.urlpreview == null && !isEmptyText(board.preview_url))
                board.urlpreview = UrlPreviewDB.getInstance().get(board.preview_url);
        }

        return board;
    }

    /**
     * B2C groups resolve names from the device contacts, other groups from the group user cache;
     * an unknown group user gives "".
     */
    public String findUserName(String groupId, String accountId) {
        String name = "";
        if (isB2C()) {
            name = AccountContacts.getName(accountId);
        } else {
            Account account = findGroupUser(groupId, accountId);
            name = (account != null ? account.getName() : "");
        }

        return name;
    }

    public String findUserThumbUrl(String groupId, String accountId) {
        String url = "";
        if (isB2C()) {
            url = AccountContacts.getPhotoThumbUrl(accountId);
        } else {
            Account account = findGroupUser(groupId, accountId);
            url = (account != null ? account.getThumbUrl() : "");
        }

        return url;
    }

    /**
     * Uses the birthday date converted from UTC to local time, or the current time when the board
     * has no birthday date.
     */
    public long getBirthdayTime() {
        String dt = "";
        if (board != null && board.birthday != null)
            dt = board.birthday.dt;

        return !isEmptyText(dt) ? DateUtil.convertUtcToLocalDateTime(dt).getTime() : DateUtil.getCurrentTimeMillis();
    }

    @SuppressLint("DefaultLocale")
    public String getBirthdayTitle() {
        return (board != null && board.birthday != null ? board.birthday.getText() : "");
    }

    public boolean isSystem(String id) {
        return (board != null ? board.isSystem(id) : false);
    }

    /**
     * Only schedules can be alone; for them a non-empty alone_id decides.
     */
    public boolean isAlone() {
        if (getBoardTypeValue() == TYPE_SCHEDULE) {
            return (board != null && !isEmptyText(board.alone_id));
        }
        return false;
    }

    public boolean isNoticeType() {
        return getBoardTypeValue() == TYPE_NOTICE;
    }

    /**
     * True when a board is loaded and its important_dt is empty, false when no board is loaded.
     */
    public boolean isImportant() {
        return (board != null ? isEmptyText(board.important_dt) : false);
    }

    /**
     * Above Android M the id is the hash of the party id for B2C or of the group id otherwise, so
     * it matches per-group notifications; a group id "abc" gives 96354. On older versions, or with
     * an empty id, it is 1.
     */
    public int getNotificationId() {
        int id = 1;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (isB2C()) {
                if (!TextUtils.isEmpty(getPartyId()))
                    id = getPartyId().hashCode();
            } else {
                if (!TextUtils.isEmpty(getGroupId()))
                    id = getGroupId().hashCode();
            }
        }

        return id;
    }

    /**
     * Re-reads the article only; replies, category and board item are refreshed only as
     * getArticleFromDB sets them.
     */
    public void reloadArticle() {
        board = getArticleFromDB(getGroupId(), getPartyId(), getArticleId(), getBoardTypeValue());
        if (listener != null)
            listener.reloadArticleDone();
    }

    public boolean isGroupProfile(String accountId) {
        return groupInfo != null ? groupInfo.isGroupProfile(accountId) : false;
    }

    public String getBoardId() {
        return "";
    }

    public String getBoardItemName() {
        return (boardItem != null ? boardItem.name : getResourceString(R.string.label_free_board));
    }

    public String getCategoryId() {
        return (board != null ? board.category_id : "");
    }

    public String getCategoryName() {
        return (category != null ? category.name : getResourceString(R.string.label_category_general));
    }

    public boolean isSendingReply() {
        return sendingReply;
    }

    public String getScheduleTitle() {
        return getResourceString(R.string.notic_schedule);
    }

    /**
     * Returns -1 for an unknown board type.
     */
    public int getOptionMenuItemResId() {
        switch (getBoardTypeValue()) {
            case TYPE_SCHEDULE:
                return getGroupInfo().isB2C() ? R.array.schedule_detail_option_list : R.array.important_schedule_item_list;
            case TYPE_NOTICE:
                return getGroupInfo().isB2C() ? R.array.notice_detail_option_list : R.array.important_notice_item_list;
            case TYPE_TIMELINE:
                return getGroupInfo().isB2C() ? R.array.timeline_detail_option_list : R.array.important_timeline_item_list;
        }

        return -1;
    }

    /**
     * titles must follow the string array named by getOptionMenuItemResId. In B2C lists titles[0]
     * and titles[1] are modify and delete. Non-B2C notice and timeline lists use 0/1 for important
     * register or unregister, 2 for copy, 3/4 for share or unshare, 5 for modify and 6 for delete;
     * schedules use 0/1 for important, 2 for modify and 3 for delete.
     */
    public List<LBItem> getOptionMenuItems(@NonNull String[] titles) {
        List<LBItem> items = new ArrayList<>();
        boolean isAdmin = isAdmin();
        boolean isDepartmentAdmin = isDepartmentAdmin();
        // isImportanter is the inverse of isImportant. With an empty important_dt, isImportant is
        // true, isImportanter false, and the register item titles[0] is offered.
        boolean isImportanter = !isImportant();
        // True only when a board is loaded and it has no sec or an empty sec type.
        boolean isEmptySec = (getBoard() != null && (getBoard().sec != null ? isEmptyText(getBoard().sec.type) : true));
        boolean isSelfAccount = (getBoard() != null ? isSelfAccount(getBoard().creator_id) : false);
        boolean isNotUseOpenArticle = (getGroupInfo() != null ? getGroupInfo().isNotUseOpenArticle() : false);
        boolean isDefaultOpender = (getBoard() != null ? getBoard().opened : false);
        // Schedules only: a non-empty alone_id gives the same modify and delete rights as being
        // the author.
        boolean isAloneAction = (getBoard() != null && !isEmptyText(getBoard().alone_id));
        switch (getBoardTypeValue()) {
            case TYPE_NOTICE:
                if (getGroupInfo().isB2C()) {
                    if (isSelfAccount) {
                        items.add(new LBItem<>(titles[0], Integer.valueOf(MENU_ID_MODIFY)));
                        items.add(new LBItem<>(titles[1], Integer.valueOf(MENU_ID_DELETE)));
                    } else return items;
                } else {
                    // Admins, department admins and the author may toggle importance; a viewer
                    // with none of these rights gets an empty list.
                    if (isAdmin || isDepartmentAdmin || isSelfAccount) {
                        items.add((!isImportanter ? new LBItem<>(titles[0], Integer.valueOf(MENU_ID_IMPORTANT_REGISTER)) : new LBItem<>(titles[1], Integer.valueOf(MENU_ID_IMPORTANT_UNREGISTER))));
                    }

                    if (isSelfAccount) {
                        // content copy and sharing are offered only for articles without security type
                        if (isEmptySec) {
                            items.add(new LBItem<>(titles[2], Integer.valueOf(MENU_ID_CONTENT_COPY)));
                            if (!isNotUseOpenArticle) {
                                items.add((!isDefaultOpender ? new LBItem<>(titles[3], Integer.valueOf(MENU_ID_SHARED)) : new LBItem<>(titles[4], Integer.valueOf(MENU_ID_UNSHARED))));
                            }
                        }

                        items.add(new LBItem<>(titles[5], Integer.valueOf(MENU_ID_MODIFY)));
                        items.add(new LBItem<>(titles[6], Integer.valueOf(MENU_ID_DELETE)));
                    }
                    else if (isAdmin || isDepartmentAdmin) {
                        items.add(new LBItem<>(titles[6], Integer.valueOf(MENU_ID_DELETE)));
                    } else return items;
                }

                break;
            case TYPE_SCHEDULE:
                if (getGroupInfo().isB2C()) {
                    if (isSelfAccount) {
                        items.add(new LBItem<>(titles[0], Integer.valueOf(MENU_ID_MODIFY)));
                        items.add(new LBItem<>(titles[1], Integer.valueOf(MENU_ID_DELETE)));
                    } else return items;
                } else {
                    if (isAdmin || isDepartmentAdmin || isSelfAccount || isAloneAction) {
                        items.add((!isImportanter ? new LBItem<>(titles[0], Integer.valueOf(MENU_ID_IMPORTANT_REGISTER)) : new LBItem<>(titles[1], Integer.valueOf(MENU_ID_IMPORTANT_UNREGISTER))));
                    }

                    if (isSelfAccount || isAloneAction) {
                        items.add(new LBItem<>(titles[2], Integer.valueOf(MENU_ID_MODIFY)));
                        items.add(new LBItem<>(titles[3], Integer.valueOf(MENU_ID_DELETE)));
                    }
                    else if (isAdmin || isDepartmentAdmin) {
                        items.add(new LBItem<>(titles[3], Integer.valueOf(MENU_ID_DELETE)));
                    } else return items;
                }
                break;
            case TYPE_TIMELINE:
                if (getGroupInfo().isB2C()) {
                    if (isSelfAccount) {
                        items.add(new LBItem<>(titles[0], Integer.valueOf(MENU_ID_MODIFY)));
                        items.add(new LBItem<>(titles[1], Integer.valueOf(MENU_ID_DELETE)));
                    } else return items;
                } else {
                    if (isAdmin || isDepartmentAdmin || isSelfAccount) {
                        items.add((!isImportanter ? new LBItem<>(titles[0], Integer.valueOf(MENU_ID_IMPORTANT_REGISTER)) : new LBItem<>(titles[1], Integer.valueOf(MENU_ID_IMPORTANT_UNREGISTER))));
                    }

                    if (isSelfAccount) {
                        items.add(new LBItem<>(titles[2], Integer.valueOf(MENU_ID_CONTENT_COPY)));
                        if (!isNotUseOpenArticle) {
                            items.add((!isDefaultOpender ? new LBItem<>(titles[3], Integer.valueOf(MENU_ID_SHARED)) : new LBItem<>(titles[4], Integer.valueOf(MENU_ID_UNSHARED))));
                        }

                        items.add(new LBItem<>(titles[5], Integer.valueOf(MENU_ID_MODIFY)));
                        items.add(new LBItem<>(titles[6], Integer.valueOf(MENU_ID_DELETE)));
                    }
                    else if (isAdmin || isDepartmentAdmin) {
                        items.add(new LBItem<>(titles[6], Integer.valueOf(MENU_ID_DELETE)));
                    } else return items;
                }
                break;
        }

        return items;
    }

    /**
     * An admin who did not write the reply gets only delete; every other viewer gets modify and
     * delete. An unknown reply id gives an empty list. titles[0] is modify and titles[1] delete.
     */
    public List<LBItem> getReplyEidtListItems(String replyId, @NonNull String[] titles) {
        List<LBItem> items = new ArrayList<>();
        _Reply reply = this.getReply(replyId);
        if (reply == null) return items;

        if (!isSelfAccount(reply.creator_id) && this.isAdmin()) {
            items.add(new LBItem<>(titles[1], Integer.valueOf(REPLY_MENU_ID_DELETE)));
        } else {
            items.add(new LBItem<>(titles[0], Integer.valueOf(REPLY_MENU_ID_MODIFY)));
            items.add(new LBItem<>(titles[1], Integer.valueOf(REPLY_MENU_ID_DELETE)));
        }

        return items;
    }

    /**
     * Same rule as getReplyEidtListItems, applied to one comment found through its reply.
     */
    public List<LBItem> getCommentEidtListItems(String replyId, String commentId, @NonNull String[] titles) {
        List<LBItem> items = new ArrayList<>();
        Comment comment = findComment(replyId, commentId);
        if (comment == null) return items;

        if (!isSelfAccount(comment.creator_id) && this.isAdmin()) {
            items.add(new LBItem<>(titles[1], Integer.valueOf(REPLY_MENU_ID_DELETE)));
        } else {
            items.add(new LBItem<>(titles[0], Integer.valueOf(REPLY_MENU_ID_MODIFY)));
            items.add(new LBItem<>(titles[1], Integer.valueOf(REPLY_MENU_ID_DELETE)));
        }

        return items;
    }

    /**
     * Needs a loaded board. The share URL is preview_url or, when that is empty, the first URL
     * found in the body; with one the five-item original URL menu is built, without one the
     * three-item menu, and the indexes follow the order of each string array.
     */
    public List<LBItem> getSharedMenuItems() {
        Context appContext = context.getApplicationContext();
        List<LBItem> items = new ArrayList<>();

        Board board = getBoard();

        String content = (board.content != null && !Utils.isEmpty(board.content.body) ? board.content.body : "");
        String shareUrl = board.preview_url;
        if (Utils.isEmpty(shareUrl) && !Utils.isEmpty(content))
            shareUrl = LinkEnabledTextViewV2.findUrl(content);
        boolean originalUrl = !Utils.isEmpty(shareUrl);
        String[] share_menu_item_list = appContext.getResources().getStringArray(!originalUrl ? R.array.share_item_list : R.array.original_url_share_item_list);

        if (!originalUrl) {
            items.add(new LBItem<>(share_menu_item_list[0], MENU_ID.URL_COPY));
            items.add(new LBItem<>(share_menu_item_list[1], MENU_ID.CONTENT_COPY));
            items.add(new LBItem<>(share_menu_item_list[2], MENU_ID.URL_SHARE));
        } else {
            items.add(new LBItem<>(share_menu_item_list[0], MENU_ID.ORG_URL_COPY));
            items.add(new LBItem<>(share_menu_item_list[1], MENU_ID.URL_COPY));
            items.add(new LBItem<>(share_menu_item_list[2], MENU_ID.CONTENT_COPY));
            items.add(new LBItem<>(share_menu_item_list[3], MENU_ID.ORG_URL_SHARE));
            items.add(new LBItem<>(share_menu_item_list[4], MENU_ID.URL_SHARE));
        }

        return items;
    }

    /**
     * Needs a loaded board. The app link is the configured share URL, a type prefix ("n" for
     * notices, "t" for timelines, "" for schedules), "/" and the article id, so notice 42 becomes
     * base + "n/42". Returns -100087 when content copy is asked for an empty body; every other
     * case returns 0.
     */
    public int copy(MENU_ID id) {
        Board board = getBoard();
        Context appContext = context.getApplicationContext();

        String prefix = "";
        if (board instanceof Notice)
            prefix = "n";
        else if (board instanceof Timeline)
            prefix = "t";
        String content = (board.content != null && !Utils.isEmpty(board.content.body) ? board.content.body : "");
        String shareUrl = board.preview_url;
        if (Utils.isEmpty(shareUrl) && !Utils.isEmpty(content))
            shareUrl = LinkEnabledTextViewV2.findUrl(content);
        if (MENU_ID.ORG_URL_COPY.equals(id)) {
            Utils.copyToClipboard(appContext, shareUrl);
        } else if (MENU_ID.URL_COPY.equals(id)) {
            Utils.copyToClipboard(appContext, (Config.getShareUrl() + prefix + "/" + board._id));
        } else if (MENU_ID.CONTENT_COPY.equals(id)) {
            if (Utils.isEmpty(content))
                return -100087;

            Utils.copyToClipboard(appContext, content);
        }

        return 0;
    }

    /**
     * ORG_URL_SHARE returns the original URL found as in copy; every other id returns the app link
     * built the same way as URL_COPY.
     */
    public String shareText(MENU_ID id) {
        Board board = getBoard();

        String prefix = "";
        if (board instanceof Notice)
            prefix = "n";
        else if (board instanceof Timeline)
            prefix = "t";
        String content = (board.content != null && !Utils.isEmpty(board.content.body) ? board.content.body : "");
        String shareUrl = board.preview_url;

        String message = "";
        if (Utils.isEmpty(shareUrl) && !Utils.isEmpty(content))
            shareUrl = LinkEnabledTextViewV2.findUrl(content);

        if (MENU_ID.ORG_URL_SHARE.equals(id)) {
            message = shareUrl;
        }
        else {
            message = Config.getShareUrl() + prefix + "/" + board._id;
        }

        return message;
    }

    /**
     * Does nothing when no board or body is loaded; clipboard errors are printed and ignored.
     */
    public void setClipBoard(Context context) {
        if (isEmptyContent())
            return;

        try {
            CommonUtil.setClipBoard(context, board.content.body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a like toggle locally before the server answers. isDone true means the user had
     * liked, so the count drops and the user's like is removed; false adds both. The count before
     * the change is returned: with num_good 5 and isDone false the count becomes 6 and 5 is
     * returned.
     */
    public int updateGood(boolean isDone) {
        if (board == null) return 0;

        // Locking on the good list keeps the count and the list changing together when toggles
        // overlap.
        synchronized (board.good) {
            String accountId = App.getAccountId();
            int numGoods = board.num_good;
            if (isDone) {
                board.num_good = (numGoods - 1);
                board.removeGood(accountId);
            } else {
                board.num_good = (numGoods + 1);
                board.addGood(new _Good(accountId, ""));
            }

            return numGoods;
        }
    }

    /**
     * Used by the failed-request callbacks to undo the local toggle: the count is set back to the
     * given value and the user's like is removed when isDone is true, added when false. For
     * example, after a local like from 5 to 6, a failed like request calls this with (true, 5),
     * restoring 5 and removing the like.
     */
    public void updateGood(boolean isDone, int good) {
        if (board == null) return;

        synchronized (board.good) {
            String accountId = App.getAccountId();
            board.num_good = good;
            if (isDone) {
                board.removeGood(accountId);
            } else {
                board.addGood(new _Good(accountId, ""));
            }
        }
    }

    /**
     * Queues the toggle for the handler instead of calling the API directly. Removing message 1
     * first means that, of several toggles still queued, only the newest is sent.
     */
    public void doSendGood(boolean isDone, int good) {
        if (handler == null) return;

        handler.removeMessages(1);

        Message msg = Message.obtain();
        msg.what = 1;
        msg.arg1 = getBoardTypeValue();
        Bundle data = new Bundle();
        data.putString("article_id", getArticleId());
        data.putBoolean("is_good", isDone);
        data.putInt("num_good", good);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * On success the local state from updateGood stays; on failure the like is removed again and
     * the count restored to numGood.
     */
    public void sendNoticeGood(final String noticeId, final int numGood) {
        ApiClient.getInstance().noticeGoodPrecess(noticeId, new Callbacks.Callback3() {
            @Override
            public void onDone(int errCode, Object v1, Object reserved) {
                if (listener == null)
                    return;

                boolean isDone = (errCode == 0);
                int resultCode = 0;
                if (!isDone) {
                    if (v1 != null)
                        resultCode = (int) v1;
                    updateGood(true, numGood);
                }

                listener.goodDone(isDone, resultCode);
            }
        });
    }

    /**
     * On failure the cancel is undone locally: the user's like is added back and the count
     * restored to numGood.
     */
    public void sendNoticeGoodCancel(final String noticeId, final int numGood) {
        ApiClient.getInstance().noticeGoodCancel(noticeId, new Callbacks.Callback3() {
            @Override
            public void onDone(int errCode, Object v1, Object reserved) {
                if (listener == null)
                    return;

                boolean isDone = (errCode == 0);
                int resultCode = 0;
                if (!isDone) {
                    if (v1 != null)
                        resultCode = (int) v1;
                    updateGood(false, numGood);
                }

                listener.goodDone(isDone, resultCode);
            }
        });
    }

    /**
     * Schedule version of sendNoticeGood, with the same rollback on failure.
     */
    public void sendScheduleGood(final String scheduleId, final int numGood) {
        ApiClient.getInstance().ScheduleGoodPrecess(scheduleId, new Callbacks.Callback3() {
            @Override
            public void onDone(int errCode, Object v1, Object reserved) {
                if (listener == null)
                    return;

                boolean isDone = (errCode == 0);
                int resultCode = 0;
                if (!isDone) {
                    if (v1 != null)
                        resultCode = (int) v1;
                    updateGood(true, numGood);
                }

                listener.goodDone(isDone, resultCode);
            }
        });
    }

    /**
     * Schedule version of sendNoticeGoodCancel, with the same rollback on failure.
     */
    public void sendScheduleGoodCancel(final String scheduleId, final int numGood) {
        ApiClient.getInstance().ScheduleGoodCancel(scheduleId, new Callbacks.Callback3() {
            @Override
            public void onDone(int errCode, Object v1, Object reserved) {
                if (listener == null)
                    return;

                boolean isDone = (errCode == 0);
                int resultCode = 0;
                if (!isDone) {
                    if (v1 != null)
                        resultCode = (int) v1;
                    updateGood(false, numGood);
                }

                listener.goodDone(isDone, resultCode);
            }
        });
    }

    public void sendTimelineGood(final String timelineId, final int numGood) {
        // The timeline call needs only the timeline id; the other id arguments are passed empty.
        ApiClient.getInstance().FreeBoardGoodPrecess("", "", timelineId, "", new Callbacks.Callback3() {
            @Override
            public void onDone(int errCode, Object v1, Object reserved) {
                if (listener == null)
                    return;

                boolean isDone = (errCode == 0);
                int resultCode = 0;
                if (!isDone) {
                    if (v1 != null)
                        resultCode = (int) v1;
                    updateGood(true, numGood);
                }

                listener.goodDone(isDone, resultCode);
            }
        });
    }

    public void sendTimelineGoodCancel(final String timelineId, final int numGood) {
        // Timeline version of sendNoticeGoodCancel, with the same rollback on failure.
        ApiClient.getInstance().TimelineGoodCancel("", "", timelineId, "", new Callbacks.Callback3() {
            @Override
            public void onDone(int errCode, Object v1, Object reserved) {
                if (listener == null)
                    return;

                boolean isDone = (errCode == 0);
                int resultCode = 0;
                if (!isDone) {
                    if (v1 != null)
                        resultCode = (int) v1;
                    updateGood(false, numGood);
                }

                listener.goodDone(isDone, resultCode);
            }
        });
    }

    public boolean isGoodDone() {
        return goodDone;
    }

    public void setGoodDone(boolean goodDone) {
        this.goodDone = goodDone;
    }

    /**
     * Runs on a background thread and refreshes the preview of the article, a reply or a comment
     * after its text changed. flag is 0 when both ids are empty, 1 for a reply id alone and 2
     * whenever a comment id is given. Text without a URL clears the target's preview at once;
     * otherwise the preview is fetched through the worker and applied in the callback.
     */
    public void getUrlPreview(final String groupId, final String replyId, final String commentId, final String text) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if (listener == null)
                    return;

                boolean isEmptyReplyId = isEmptyText(replyId);
                boolean isEmptyCommentId = isEmptyText(commentId);
                int flag = 0;
                final boolean isReply = (!isEmptyReplyId && isEmptyCommentId);
                if (isEmptyReplyId && isEmptyCommentId) {
                    flag = 0;
                } else {
                    if (isReply) {
                        flag = 1;
                    } else {
                        flag = 2;
                    }
                }

                String url = LinkEnabledTextView.findUrlFromText(text);

                // The stored preview URL follows the new text before anything else, so an empty
                // URL also clears it in the database.
                updateUrlPreviewInDb(url, groupId, getArticleId(), replyId, commentId, flag, getBoardTypeValue());

                if (isEmptyText(url)) {
                    switch (flag) {
                        case 0:
                            if (getBoard() != null)
                                getBoard().initUrlpreview(url);
                            break;
                        case 1:
                            _Reply reply = getReply(replyId);
                            if (reply != null)
                                reply.initUrlpreview(url);
                            break;
                        case 2:
                            Comment comment = findComment(replyId, commentId);
                            if (comment != null)
                                comment.initUrlpreview(url);
                            break;
                    }

                    listener.getUrlPreviewDone(true, 0, flag);
                } else {
                    // A fetch for the same URL is already running, so this call returns without
                    // telling the listener.
                    if (isUrlPreviewPending(url))
                        return;

                    addPendingUrlPreview(url);
                    final int fundIdx = flag;
                    postUrlPreview(getArticleId(), url, new Callbacks.Callback2() {
                        @Override
                        public void onDone(int errCode, Object result) {
                            if (listener == null)
                                return;

                            boolean isDone = (errCode == 0);
                            UrlPreview urlPreview = null;
                            if (isDone && result instanceof UrlPreview)
                                urlPreview = (UrlPreview) result;

                            switch (fundIdx) {
                                case 0:
                                    if (getBoard() != null)
                                        getBoard().setUrlPreview(url, urlPreview, isDone);
                                    break;
                                case 1:
                                    _Reply reply = getReply(replyId);
                                    if (reply != null)
                                        reply.setUrlPreview(url, urlPreview, isDone);
                                    break;
                                case 2:
                                    Comment comment = findComment(replyId, commentId);
                                    if (comment != null)
                                        comment.setUrlPreview(url, urlPreview, isDone);
                                    break;
                            }

                            // Removed only after the result is applied, so a later call with the
                            // same URL starts a new fetch.
                            removePendingUrlPreview(url);

                            listener.getUrlPreviewDone(isDone, 0, fundIdx);
                        }
                    });
                }
            }
        });
    }

    /**
     * Article rows are keyed by group and article id with an empty party id, reply rows by article
     * and reply id, comment rows by reply and comment id. An unknown type value writes nothing.
     */
    private void updateUrlPreviewInDb(String url, String groupId, String boardId, String replyId, String commentId, int flag, int valueType) {
        switch (flag) {
            case 0:
                switch (valueType) {
                    case TYPE_NOTICE:
                        DBManager.getInstance().updateNoticePreviewUrl(groupId, "", boardId, url);
                        break;
                    case TYPE_SCHEDULE:
                        DBManager.getInstance().updateSchedulePreviewUrl(groupId, "", boardId, url);
                        break;
                    case TYPE_TIMELINE:
                        DBManager.getInstance().updateTimelinePreviewUrl(groupId, "", boardId, url);
                        break;
                }
                break;
            case 1:
                switch (valueType) {
                    case TYPE_NOTICE:
                        DBManager.getInstance().updateNoticeReplyPreviewUrl(boardId, replyId, url);
                        break;
                    case TYPE_SCHEDULE:
                        DBManager.getInstance().updateScheduleReplyPreviewUrl(boardId, replyId, url);
                        break;
                    case TYPE_TIMELINE:
                        DBManager.getInstance().updateTimelineReplyPreviewUrl(boardId, replyId, url);
                        break;
                }
                break;
            case 2:
                switch (valueType) {
                    case TYPE_NOTICE:
                        DBManager.getInstance().updateNoticeReplyCommentPreviewUrl(replyId, commentId, url);
                        break;
                    case TYPE_SCHEDULE:
                        DBManager.getInstance().updateScheduleReplyCommentPreviewUrl(replyId, commentId, url);
                        break;
                    case TYPE_TIMELINE:
                        DBManager.getInstance().updateTimelineReplyCommentPreviewUrl(replyId, commentId, url);
                        break;
                }
                break;
        }
    }

    /**
     * Applies a preview already cached in UrlPreviewDB, with no network request; the cached
     * preview may be null. The target flag is chosen as in getUrlPreview.
     */
    public void findUrlPreview(final String replyId, final String commentId, String url) {
        if (listener == null || isEmptyText(url))
            return;

        int flag = 0;
        boolean isEmptyReplyId = isEmptyText(replyId);
        boolean isEmptyCommentId = isEmptyText(commentId);
        if (isEmptyReplyId && isEmptyCommentId) {
            flag = 0;
        } else {
            if (!isEmptyReplyId && isEmptyCommentId) {
                flag = 1;
            } else {
                flag = 2;
            }
        }

        UrlPreview preview = UrlPreviewDB.getInstance().get(url);

        switch (flag) {
            case 0:
                if (getBoard() != null)
                    getBoard().setUrlPreview(url, preview);
                break;
            case 1:
                _Reply reply = getReply(replyId);
                if (reply != null)
                    reply.setUrlPreview(url, preview);
                break;
            case 2:
                Comment comment = findComment(replyId, commentId);
                if (comment != null)
                    comment.setUrlPreview(url, preview);
                break;
        }

        if (listener != null)
            listener.findUrlPreviewDone(flag);
    }

    private boolean isUrlPreviewPending(String url) {
        return (pendingUrlPreviews != null ? pendingUrlPreviews.contains(url) : false);
    }

    private void addPendingUrlPreview(String url) {
        if (pendingUrlPreviews != null)
            pendingUrlPreviews.add(url);
    }

    private void removePendingUrlPreview(String url) {
        if (pendingUrlPreviews != null)
            pendingUrlPreviews.remove(url);
    }

    public void setProgressId(int progressId) {
        this.progressId = progressId;
    }

    public int getProgressId() {
        return progressId;
    }

    /**
     * Opens a file already downloaded locally and requests a download otherwise. file is null when
     * the loaded article has no file with that id.
     */
    public void checkDownloadedFile(final String fileId) {
        final _File file = findFile(fileId);
        CommonUtil.onCheckExistDownloadedFile(file, new Callbacks.Callback2() {
            @Override
            public void onDone(int errCode, Object result) {
                String _url = "";
                if (result != null)
                    _url = (String) result;
                if (!isEmptyText(_url)) {
                    File _file = new File(_url);
                    Uri uri = Uri.fromFile(_file);
                    // The MIME type comes from the lowercased extension, so a local path ending in
                    // ".PDF" gives "application/pdf".
                    String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());

                    if (listener != null)
                        listener.openFile(_file, mimeType);
                } else {
                    if (listener != null)
                        listener.downloadFile(file);
                }
            }
        });
    }

    private _File findFile(String fileId) {
        return (getBoard() != null ? getBoard().findFile(fileId) : null);
    }

    /**
     * A missing extra comes back as "".
     */
    private String getIntentString(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        return (value != null ? value : "");
    }

    public void setEmoticonTag(String tag) {
        emoticonTag = tag;
    }

    public String getEmotiTag() {
        return emoticonTag;
    }

    public void setLargeFilePath(String path) {
        largeFilePath = path;
    }

    public String getLargeFilePath() {
        return largeFilePath;
    }

    public void setThumbFilePath(String path) {
        thumbFilePath = path;
    }

    public String getThumbFilePath() {
        return thumbFilePath;
    }

    /**
     * Deletion errors are printed and ignored, and thumbFilePath keeps its value.
     */
    public void deleteThumbnail() {
        try {
            FileUtil.deleteFile(thumbFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOrgFilePath(String path) {
        orgFilePath = path;
    }

    public String getOrgFilePath() {
        return orgFilePath;
    }

    public void setAttachLargeFile(boolean attachLargeFile) {
        this.attachLargeFile = attachLargeFile;
    }

    public boolean isAttachLargeFile() {
        return attachLargeFile;
    }

    /**
     * sendReply stores DateUtil.getCurrentTimeMillis() here.
     */
    public void setTimeStamp(long nano) {
        timeStamp = nano;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setSendingReply(boolean sendingReply) {
        this.sendingReply = sendingReply;
    }

    /**
     * Null when no file is picked; otherwise a one-item list for the picked file.
     */
    public List<FileListModel> getFileListModelItems() {
        if (isEmptyText(getLargeFilePath()))
            return null;

        List<FileListModel> items = new ArrayList<>();
        items.add(FileUtil.getFileListModel(getLargeFilePath(), true));
        return items;
    }

    /**
     * Only the "is_attach_largefile" flag is read from the intent; the image is the path already
     * stored by setLargeFilePath.
     */
    public void createThumbnail(Intent intent) {
        setAttachLargeFile(intent != null ? intent.getBooleanExtra("is_attach_largefile", false) : false);
        createThumbnail(getLargeFilePath());
    }

    /**
     * An empty path fails at once through createThumbnailDone(false). Otherwise the image is
     * reduced and thumbnailed on a background thread, and the result arrives through
     * onThumbnailCreated.
     */
    public void createThumbnail(final String imagePath) {
        if (isEmptyText(imagePath)) {
            if (listener != null)
                listener.createThumbnailDone(false);
            return;
        }

        ThreadUtil.runOnBackgroundThread(() -> { reduceImageSize(imagePath); });
    }

    public boolean isEmptyContent() {
        return (board == null || (board != null && isEmptyText((board.content != null ? board.content.body : ""))));
    }

    private boolean isEmptyText(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * Turns the editor's spans into plain text. When the HTML contains "img", entities are
     * unescaped and each inline image tag is cut down to its source text, so <img src="(smile)">
     * becomes (smile); the HTML is then parsed back to text and trimmed. Any error gives "".
     */
    public String getInputText(Spanned spanned) {
        try {
            String html = Html.toHtml(spanned);
            if (html.indexOf("img") >= 0)
                html = StringEscapeUtils.unescapeHtml3(html).replaceAll("<img src=\"", "").replaceAll("[)]\">", ")");
            return Html.fromHtml(html).toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Sends the typed text, emoticon and attachment as a reply to the current article, choosing
     * the API by board type. The flag is set before the empty check, and in this class it is
     * cleared only through setSendingReply. Results arrive through sendReplyDone.
     */
    public void sendReply(Spanned spanned) {
        if (isSendingReply())
            return;

        setSendingReply(true);
        String inputText = getInputText(spanned);
        String emoticonTag = getEmotiTag();
        String imagePath = getLargeFilePath();
        if (isEmptyText(inputText) && isEmptyText(emoticonTag) && isEmptyText(imagePath))
            return;

        // The stamp is reused when it is already set, so retrying a failed send keeps the same
        // stamp.
        long stamp = getTimeStamp();
        if (stamp <= 0)
            stamp = DateUtil.getCurrentTimeMillis();

        setTimeStamp(stamp);
        stamp = getTimeStamp();

        String orgFilePath = getOrgFilePath();
        String thumbFilePath = getThumbFilePath();
        String thumbPath = getLargeFilePath();
        // The picked file's path goes as the last argument only when it is attached as a large
        // file; otherwise "" is sent.
        thumbPath = isAttachLargeFile() ? thumbPath : "";
        String id = getArticleId();
        int boardTypeValue = getBoardTypeValue();
        switch (boardTypeValue) {
            case TYPE_NOTICE:
                sendNoticeReply(stamp, id, inputText, emoticonTag, null, orgFilePath, thumbFilePath, thumbPath);
                break;
            case TYPE_SCHEDULE:
                postScheduleReply(stamp, id, inputText, emoticonTag, null, orgFilePath, thumbFilePath, thumbPath);
                break;
            case TYPE_TIMELINE:
                sendTimelineReply(stamp, id, inputText, emoticonTag, null, orgFilePath, thumbFilePath, thumbPath);
                break;
        }
    }

    /**
     * Arguments follow the API order: imagePath receives orgFilePath, thumbPath receives
     * thumbFilePath, and uff the large file path. A successful result clears the attachment state
     * and adds the returned NoticeReply to the map before the listener is told.
     */
    private void sendNoticeReply(long stamp, String noticeId, String message, String emoticonTag, List<_Map> map, String imagePath, String thumbPath, String uff) {
        ApiClient.getInstance().noticeReplies(stamp, noticeId, message, emoticonTag, map, imagePath, thumbPath, uff, new Callbacks.Callback3() {
            @Override
            public void onDone(int errCode, Object v1, Object reserved) {
                if (listener == null)
                    return;

                boolean isDone = (errCode == 0);
                int resultCode = 0;
                if (!isDone) {
                    if (v1 != null)
                        resultCode = (int) v1;
                } else {
                    setTimeStamp(0);
                    setLargeFilePath("");
                    setOrgFilePath("");
                    setThumbFilePath("");
                    setEmoticonTag("");
                    setAttachLargeFile(false);

                    NoticeReply reply = null;
                    if (v1 != null)
                        reply = (NoticeReply) v1;

                    if (reply != null) {
                        addReply(reply);
                    }
                }

                listener.sendReplyDone(isDone, resultCode);
            }
        });
    }

    /**
     * Timeline version of sendNoticeReply; the returned TimelineReply is added to the map.
     */
    private void sendTimelineReply(long stamp, String timelineId, String message, String emoticonTag, List<_Map> map, String imagePath, String thumbPath, String uff) {
        ApiClient.getInstance().timelineReplies(stamp, timelineId, message, emoticonTag, map, imagePath, thumbPath, uff, new Callbacks.Callback3() {
            @Override
            public void onDone(int errCode, Object v1, Object reserved) {
                if (listener == null)
                    return;

                boolean isDone = (errCode == 0);
                int resultCode = 0;
                if (!isDone) {
                    if (v1 != null)
                        resultCode = (int) v1;
                } else {
                    setTimeStamp(0);
                    setLargeFilePath("");
                    setOrgFilePath("");
                    setThumbFilePath("");
                    setEmoticonTag("");
                    setAttachLargeFile(false);

                    TimelineReply reply = null;
                    if (v1 != null)
                        reply = (TimelineReply) v1;
                    if (reply != null) {
                        addReply(reply);
                    }
                }

                listener.sendReplyDone(isDone, resultCode);
            }
        });
    }

    private void postScheduleReply(long stamp, String scheduleId, String message, String emoticonTag, List<_Map> map, String imagePath, String thumbPath, String uff) {
        // Schedule replies carry the group id with an empty party id, and their result goes
        // through onReplySent.
        ApiClient.getInstance().postScheduleReplies(getGroupId(), "", scheduleId, stamp, message, emoticonTag, map, imagePath, thumbPath, uff, (errCode, result) -> onReplySent(errCode, result));
    }

    /**
     * Returns "" when the lookup throws.
     */
    private String getResourceString(int resId) {
        try {
            return context.getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Shown as an image only when the name is an image type, a thumbnail URL exists and the name
     * is not a video type.
     */
    public boolean isValidImageFile(_File file) {
        if (file == null)
            return false;

        return (FileUtil.isImageFile(file.name) && !isEmptyText(file.thumb_url) && !FileUtil.isVideoFile(file.name));
    }

    /**
     * Keeps the order of files; the list itself must not be null.
     */
    public List<_File> getImages(List<_File> files) {
        List<_File> items = new ArrayList<>();
        for (_File file : files) {
            if (!isValidImageFile(file))
                continue;

            items.add(file);
        }

        return items;
    }

    /**
     * Returns null rather than an empty map when no departments are known.
     */
    public Map<String, Department> getDepartments() {
        if (departments == null || departments.isEmpty())
            return null;

        return departments;
    }

    /**
     * Names of the departments a notice targets, in target order. Unknown, deleted and unnamed
     * departments are skipped, and non-notice boards or notices without targets give an empty
     * list.
     */
    public List<LBItem> getDeptNames() {
        List<LBItem> lbItems = new ArrayList<>();
        Map<String, Department> departments = getDepartments();
        if (departments == null)
            return lbItems;

        Target target = null;
        Board board = getBoard();
        if (board != null && board instanceof Notice) {
            target = ((Notice) board).target;
        }

        if (target == null || target.departments == null || target.departments.isEmpty())
            return lbItems;

        for (String deptId : target.departments) {
            Department department = departments.get(deptId);
            if (department == null || department.deleted || isEmptyText(department.name))
                continue;

            lbItems.add(new LBItem<>(department.name));
        }

        return lbItems;
    }

    /**
     * A deleted department is removed from the map instead of stored.
     */
    private void putDepartment(Department department) {
        if (department == null)
            return;

        if (department.deleted) {
            removeDepartment(department._id);
            return;
        }

        departments.put(department._id, department);
    }

    private void putDepartments(List<Department> list) {
        for (Department department : list) {
            if (department == null)
                continue;

            putDepartment(department);
        }
    }

    private void removeDepartment(String departmentId) {
        if (departments.containsKey(departmentId))
            departments.remove(departmentId);

        if (departments == null || departments.isEmpty()) {
            departments.clear();
        }
    }

    private void cancelNotification(int id) {
        NotificationUtil.cancel(App.context(), id);
    }

    /**
     * Handles two kinds of intent. One carrying "file_paths" only prepares the first path as a
     * reply attachment and returns without touching the article. Any other intent selects the
     * article, from a payload bundle or from plain extras, re-inits groupInfo when the group or
     * party changed, then clears the old state, loads through init and cancels the matching
     * notification.
     */
    public void setIntent(Intent intent, String boardType) {
        setBoardType(boardType);
        List<String> filePaths;
        if ((filePaths = intent.getStringArrayListExtra("file_paths")) != null && !filePaths.isEmpty()) {
            setAttachLargeFile(intent.getBooleanExtra("is_attach_largefile", false));
            setLargeFilePath(filePaths.get(0));
            setEmoticonTag("");
            List<FileListModel> selectedFiles = new ArrayList<>();
            selectedFiles.add(FileUtil.getFileListModel(filePaths.get(0), true));
            createThumbnail(getLargeFilePath());
            return;
        }

        String groupId = "";
        String partyId = "";
        Bundle payloadBundle = intent.getBundleExtra("payload");
        if (payloadBundle != null) {
            Payload payload = new Payload(payloadBundle);
            groupId = payload.getGroupId();
            partyId = payload.getPartyId();
            switch (getBoardTypeValue()) {
                case TYPE_NOTICE:
                    // A message-type payload names the notice directly; otherwise the referenced
                    // id is used.
                    articleId = (payload.isMessageType() ? payload.getNoticeId() : payload.getRefId());
                    break;
                case TYPE_TIMELINE:
                case TYPE_SCHEDULE:
                    articleId = payload.getRefId();
                    break;
            }

            moveToParent = true;
        } else {
            groupId = getIntentString(intent, "group_id");
            partyId = getIntentString(intent, "party_id");
            articleId = getIntentString(intent, "board_id");

            // tranId is kept only for notices opened from plain extras.
            tranId = "";
            if (getBoardTypeValue() == TYPE_NOTICE) {
                tranId = (getIntentString(intent, "tran_id"));
            }
            moveToParent = intent.getBooleanExtra("move_to_parent", false);
        }

        // groupInfo is rebuilt only when the group or party differs, so reopening within the same
        // group keeps its loaded state.
        if (!groupInfo.isEqualInfo(groupId, partyId)) {
            groupInfo.uninit();
            groupInfo.init(groupId, partyId);
        }

        sec = getIntentString(intent, "sec");
        accessType = getIntentString(intent, "access_type");
        if (isEmptyText(accessType))
            accessType = getIntentString(intent, "news");

        // Only the exact value "on" opens with replyOn set.
        replyOn = (getIntentString(intent, "replyon").equals("on"));
        // Clearing before init keeps replies, category and attachments of the previous article
        // from showing with the new one.
        clearArticle();
        init();

        // Runs after groupInfo is set, because the notification id is derived from the current
        // group or party id.
        cancelNotification(getNotificationId());
    }

    /**
     * Fetches department names changed since the stored sync date and merges them, even when no
     * listener is set. A failure without a code reports -1.
     */
    public void syncDepartmentNames(final String groupId) {
        String syncDt = DBManager.getInstance().getGroupPartySyncDate(groupId, "", "department_name_sync_dt");
        ApiClient.getInstance().SyncDepartmentNameList(groupId, syncDt, new Callbacks.Callback3() {
            @Override
            public void onDone(int errCode, Object v1, Object reserved) {
                boolean isDone = (errCode == 0);
                int resultCode = 0;
                if (!isDone) {
                    resultCode = (v1 != null ? (int) v1 : -1);
                } else {
                    if (v1 != null) {
                        Api.DepartmentNameLists.Data dplist = (Api.DepartmentNameLists.Data) v1;
                        if (dplist != null && dplist.rows != null && dplist.rows.size() > 0) {
                            putDepartments(dplist.rows);
                        }
                    }
                }

                if (listener != null)
                    listener.syncDeptNamesDone(isDone, resultCode);
            }
        });
    }

    /**
     * Deletes the current article with the API for its board type.
     */
    public void doDeleteArticle() {
        String groupId = getGroupId();
        String partyId = getPartyId();
        String articleId = getArticleId();
        switch (getBoardTypeValue()) {
            case TYPE_NOTICE:
                deleteNotice(groupId, partyId, articleId);
                break;
            case TYPE_SCHEDULE:
                deleteSchedule(groupId, partyId, articleId);
                break;
            case TYPE_TIMELINE:
                deleteTimeline(groupId, partyId, articleId);
                break;
        }
    }

    public void deleteNotice(String groupId, String partyId, String articleId) {
        ApiClient.getInstance().deleteNotice(groupId, partyId, articleId, new Callbacks.Callback3() {
            @Override
            public void onDone(int errCode, Object v1, Object reserved) {
                if (listener == null)
                    return;

                boolean isDone = (errCode == 0);
                int resultCode = 0;
                if (!isDone && v1 != null)
                    resultCode = (int) v1;

                // The listener also receives the deleted id and a fixed notice action string; the
                // schedule and timeline deletes pass their own strings.
                listener.deletedArticleDone(isDone, resultCode, articleId, "net.brabevel.oitalk.already_deleted_notice");
            }
        });
    }

    public void deleteSchedule(String groupId, String partyId, String scheduleId) {
        ApiClient.getInstance().deleteSchedule(groupId, partyId, scheduleId, new Callbacks.Callback3() {
            @Override
            public void onDone(int errCode, Object v1, Object reserved) {
                if (listener == null)
                    return;

                boolean isDone = (errCode == 0);
                int resultCode = 0;
                if (!isDone && v1 != null)
                    resultCode = (int) v1;

                listener.deletedArticleDone(isDone, resultCode, scheduleId, "net.brabevel.oitalk.already_deleted_schedule");
            }
        });
    }

    public void deleteTimeline(String groupId, final String partyId, String timelineId) {
        ApiClient.getInstance().deleteTimeline(groupId, partyId, timelineId, new Callbacks.Callback3() {
            @Override
            public void onDone(int errCode, Object v1, Object reserved) {
                if (listener == null)
                    return;

                boolean isDone = (errCode == 0);
                int resultCode = 0;
                if (!isDone && v1 != null)
                    resultCode = (int) v1;

                listener.deletedArticleDone(isDone, resultCode, timelineId, "net.brabevel.oitalk.already_deleted_timeline");
            }
        });
    }

    /**
     * Deletes a reply with the API for the current board type.
     */
    public void doDeleteReply(String replyId) {
        switch (getBoardTypeValue()) {
            case TYPE_NOTICE:
                deleteNoticeReply(replyId);
                break;
            case TYPE_SCHEDULE:
                deleteScheduleReply(replyId);
                break;
            case TYPE_TIMELINE:
                deleteTimelineReply(replyId);
                break;
        }
    }

    public void deleteNoticeReply(final String replyId) {
        ApiClient.getInstance().deleteReply(replyId, new Callbacks.Callback3() {
            @Override
            public void onDone(int errCode, Object v1, Object reserved) {
                if (listener == null)
                    return;

                boolean isDone = (errCode == 0);
                int resultCode = 0;
                if (!isDone) {
                    if (v1 != null)
                        resultCode = (int) v1;
                } else {
                    // Only a successful delete removes the reply from the local map before the
                    // listener is told.
                    removeReply(getReply(replyId));
                }

                listener.deletedReplyDone(isDone, resultCode);
            }
        });
    }

    public void deleteScheduleReply(final String replyId) {
        ApiClient.getInstance().deleteScheduleReply(replyId, new Callbacks.Callback3() {
            @Override
            public void onDone(int errCode, Object v1, Object reserved) {
                if (listener == null)
                    return;

                boolean isDone = (errCode == 0);
                int resultCode = 0;
                if (!isDone) {
                    if (v1 != null)
                        resultCode = (int) v1;
                } else {
                    removeReply(getReply(replyId));
                }

                listener.deletedReplyDone(isDone, resultCode);
            }
        });
    }

    public void deleteTimelineReply(final String replyId) {
        // Timeline reply deletion also needs the article id.
        ApiClient.getInstance().deleteTimelineReply(getArticleId(), replyId, new Callbacks.Callback3() {
            @Override
            public void onDone(int errCode, Object v1, Object reserved) {
                if (listener == null)
                    return;

                boolean isDone = (errCode == 0);
                int resultCode = 0;
                if (!isDone) {
                    if (v1 != null)
                        resultCode = (int) v1;
                } else {
                    removeReply(getReply(replyId));
                }

                listener.deletedReplyDone(isDone, resultCode);
            }
        });
    }

    public void doDeleteComment(String replyId, String commentId) {
        deleteComment(replyId, commentId, getBoardType());
    }

    /**
     * boardType is the string board type, passed as it is to the API.
     */
    public void deleteComment(String replyId, String commentId, String boardType) {
        ApiClient.getInstance().deleteReplyComment(boardType, replyId, commentId, (errCode, result) -> onCommentDeleteResult(replyId, commentId, errCode, result));
    }

    /**
     * Removes the matching comment nearest the end of the list, then stores the reply again with
     * putReply, without re-preparing it.
     */
    private void removeCommentFromReply(String replyId, String commentId) {
        _Reply reply = getReply(replyId);
        if (reply == null || reply.comments == null || reply.comments.isEmpty())
            return;

        for (int i = reply.comments.size() - 1; i >= 0; i--) {
            Comment comment = reply.comments.get(i);
            if (comment == null || !comment._id.equals(commentId))
                continue;

            reply.comments.remove(comment);
            break;
        }

        putReply(reply);
    }

    /**
     * Never smaller than the medium font size resource: a preference of 12 with a medium size of
     * 16 gives 16.
     */
    public int getFontSize() {
        int pref_font_size = PreferenceUtil.getInstance(context).getChatFontSize();
        int resId = context.getResources().getInteger(R.integer.font_size_medium);
        return (pref_font_size < resId ? resId : pref_font_size);
    }

    public boolean isDownloading(_File file) {
        if (file == null)
            return false;

        return FileDownloader.isDownloading(file._id);
    }

    /**
     * The article header row with depth -1, as used first in getRCItems.
     */
    public RCItem getHeader() {
        return new RCItem<>(getBoard(), -1, false);
    }

    /**
     * Any type other than notice or schedule maps to tab 2.
     */
    public int getTabIdx() {
        switch (getBoardTypeValue()) {
            case TYPE_NOTICE:
                return 0;
            case TYPE_SCHEDULE:
                return 1;
            case TYPE_TIMELINE:
            default:
                return 2;
        }
    }

    public GroupTabType getGroupTabType() {
        switch (getBoardTypeValue()) {
            case TYPE_NOTICE:
                return GroupTabType.NOTICE;
            case TYPE_SCHEDULE:
                return GroupTabType.SCHEDULE;
            default:
                return GroupTabType.TIIMELINE;
        }
    }

    public List<_Good> getGoods() {
        return (board != null ? board.good : null);
    }

    /**
     * The stored notice sync date is passed for both date parameters.
     */
    public void syncNotices(String groupId, String partyId) {
        String syncDt = getPartySyncDate(groupId, "notice_sync_dt");
        ApiClient.getInstance().syncNotice(groupId, partyId, syncDt, syncDt, new Callbacks.Callback3() {
            @Override
            public void onDone(int errCode, Object v1, Object reserved) {
                if (listener == null)
                    return;

                boolean isDone = (errCode == 0);
                int resultCode = 0;
                if (!isDone && v1 != null)
                    resultCode = (int) v1;

                listener.syncArticleListDone(isDone, resultCode);
            }
        });
    }

    public void syncTimelines(String groupId, String partyId) {
        String syncDt = getPartySyncDate(groupId, "timeline_sync_dt");
        ApiClient.getInstance().syncTimeline(groupId, partyId, syncDt, new Callbacks.Callback3() {
            @Override
            public void onDone(int errCode, Object v1, Object reserved) {
                if (listener == null)
                    return;

                boolean isDone = (errCode == 0);
                int resultCode = 0;
                if (!isDone && v1 != null)
                    resultCode = (int) v1;

                listener.syncArticleListDone(isDone, resultCode);
            }
        });
    }

    /**
     * Schedules have no list sync here, so no callback fires for them.
     */
    public void doSyncArticleList() {
        String groupId = getGroupId();
        String partyId = getPartyId();
        switch (getBoardTypeValue()) {
            case TYPE_NOTICE:
                syncNotices(groupId, partyId);
                break;
            case TYPE_SCHEDULE:
                break;
            case TYPE_TIMELINE:
                syncTimelines(groupId, partyId);
                break;
        }
    }

    /**
     * Skips the fetch while the unlock screen is running and records that in runningUnLockScreen.
     * Otherwise it fetches the article for the current type with its stored previous update date;
     * the result goes to the matching callback object, which receives this model and the ids.
     */
    public void syncArticleDetail(boolean showProgress) {
        if (context != null &&  App.isRunningUnLockScreen(context)) {
            runningUnLockScreen = true;
            return;
        }

        runningUnLockScreen = false;

        String groupId = getGroupId();
        String partyId = getPartyId();
        String boardId = getArticleId();
        switch (getBoardTypeValue()) {
            case TYPE_NOTICE:
                String syncDt = DBManager.getInstance().getNoticePrevUpdateDate(groupId, partyId, boardId);
                getNotice(groupId, partyId, boardId, tranId, syncDt);
                break;
            case TYPE_SCHEDULE:
                syncDt = DBManager.getInstance().getSchedulePrevUpdateDate(groupId, partyId, boardId);
                getSchedule(groupId, partyId, boardId, syncDt, showProgress);
                break;
            default:
                syncDt = DBManager.getInstance().getTimelinePrevUpdateDate(groupId, partyId, boardId);
                getTimeline(groupId, partyId, boardId, syncDt);
                break;
        }
    }

    public void getNotice(String groupId, String partyId, String noticeId, String tranId, String prevUpdateDt) {
        ApiClient.getInstance().getNotice(groupId, partyId, noticeId, 1, tranId, prevUpdateDt, new NoticeCallback(this, groupId, partyId, noticeId));
    }

    public void getSchedule(String groupId, String partyId, String scheId, String prevUpdateDt, boolean showProgress) {
        ApiClient.getInstance().getSchedule(groupId, partyId, scheId, prevUpdateDt, new ScheduleCallback(this, groupId, partyId, scheId, showProgress));
    }

    public void getTimeline(String groupId, String partyId, String timeId, String prevUpdateDt) {
        ApiClient.getInstance().getTimeline(groupId, partyId, timeId, prevUpdateDt, new TimelineCallback(this, groupId, partyId, timeId));
    }

    public void timelineImportant(String timelineId, boolean important) {
        ApiClient.getInstance().timelineImportant(timelineId, important, new Callbacks.Callback3() {
            @Override
            public void onDone(int errCode, Object v1, Object reserved) {
                if (listener == null)
                    return;

                boolean isDone = (errCode == 0);
                int resultCode = 0;
                if (!isDone && v1 != null)
                    resultCode = (int) v1;

                listener.importantArticleDone(isDone, resultCode);
            }
        });
    }

    public void scheduleImportant(String scheduleId, boolean important) {
        ApiClient.getInstance().scheduleImportant(scheduleId, important, new Callbacks.Callback3() {
            @Override
            public void onDone(int errCode, Object v1, Object reserved) {
                if (listener == null)
                    return;

                boolean isDone = (errCode == 0);
                int resultCode = 0;
                if (!isDone && v1 != null)
                    resultCode = (int) v1;

                listener.importantArticleDone(isDone, resultCode);
            }
        });
    }

    public void noticeImportant(String noticeId, boolean important) {
        ApiClient.getInstance().noticeImportant(noticeId, important, new Callbacks.Callback3() {
            @Override
            public void onDone(int errCode, Object v1, Object reserved) {
                if (listener == null)
                    return;

                boolean isDone = (errCode == 0);
                int resultCode = 0;
                if (!isDone && v1 != null)
                    resultCode = (int) v1;

                listener.importantArticleDone(isDone, resultCode);
            }
        });
    }

    /**
     * Passes the current isImportant value to the API for the board type; the listener hears
     * importantArticleDone.
     */
    public void doImportantArticle() {
        String id = getArticleId();
        boolean important = isImportant();
        switch (getBoardTypeValue()) {
            case TYPE_NOTICE:
                noticeImportant(id, important);
                break;
            case TYPE_SCHEDULE:
                scheduleImportant(id, important);
                break;
            case TYPE_TIMELINE:
                timelineImportant(id, important);
                break;
        }
    }

    /**
     * Opens the group with the sync date stored for it and the current party. On success groupInfo
     * is re-initialised for that group and party; on failure the listener receives false with code
     * 0.
     */
    public void openGroup(final String groupId) {
        String partyId = getPartyId();
        String syncDt = DBManager.getInstance().getGroupPartySyncDate(groupId, partyId, "sync_dt");
        ApiClient.getInstance().groupOpen(groupId, syncDt, syncDt, syncDt, "", syncDt, "", new Callbacks.Callback3() {
            @Override
            public void onDone(int errCode, Object v1, Object reserved) {
                if (errCode == 0 && v1 != null) {
                    if (getGroupInfo() != null)
                        getGroupInfo().init(groupId, partyId);
                    if (listener != null)
                        listener.openGroupDone(true, 0);
                } else {
                    if (listener != null)
                        listener.openGroupDone(false, 0);
                }
            }
        });
    }

    /**
     * Opens the party with its stored sync date; on success groupInfo is re-initialised with the
     * fixed group id and this party.
     */
    public void openParty(final String partyId) {
        String syncDt = DBManager.getInstance().getGroupPartySyncDate("", partyId, "sync_dt");
        ApiClient.getInstance().partyOpen(partyId, "", syncDt, syncDt, syncDt, syncDt, syncDt, new Callbacks.Callback3() {
            @Override
            public void onDone(int errCode, Object v1, Object reserved) {
                if (errCode == 0 && v1 != null) {
                    if (getGroupInfo() != null)
                        getGroupInfo().init("000000010000010001000000", partyId);
                    if (listener != null)
                        listener.openPartyDone(true, 0);
                } else {
                    if (listener != null)
                        listener.openPartyDone(false, 0);
                }
            }
        });
    }

    /**
     * Batches emoticon requests. A tag already queued is ignored; each new tag replaces the
     * pending message with a new one due 50 ms later, so tags A and B added 20 ms apart go out
     * together in one request at about 70 ms.
     */
    public void emoticons(String tag) {
        if (handler == null)
            return;

        if (containsEmoticonTag(tag))
            return;

        addEmoticonTag(tag);

        handler.removeMessages(2);

        Message msg = Message.obtain();
        msg.what = 2;
        Bundle data = new Bundle();
        data.putSerializable("tags", (CopyOnWriteArrayList<String>) getEmoticonTags());
        msg.setData(data);
        handler.sendMessageDelayed(msg, 50);
    }

    /**
     * The article id serves as the worker item's key; the worker's result reaches callback through
     * notifyUrlPreview.
     */
    public void postUrlPreview(String userKey, String url, Callbacks.Callback2 callback) {
        UrlPreviewWorker.getInstance().gets(new UrlPreviewWorker.Item(userKey, url, (isDone, errCode, url2, urlPreview) -> notifyUrlPreview(callback, isDone, errCode, url2, urlPreview)));
    }

    /**
     * Schedules have no share call here, so nothing is sent and no callback fires for them.
     */
    public void doShareArticle(boolean isOpened) {
        String id = getArticleId();
        switch (getBoardTypeValue()) {
            case TYPE_NOTICE:
                shareNotice(id, isOpened);
                break;
            case TYPE_SCHEDULE:
                break;
            case TYPE_TIMELINE:
                shareTimeline(id, isOpened);
                break;
        }
    }

    /**
     * The do-not-display setting is a single preference for the whole app, not one per article.
     */
    public boolean isDoNotDisplay() {
        return PreferenceUtil.getInstance().isDoNotDisplay();
    }

    public void setDoNotDisplay(boolean doNotDisplay) {
        PreferenceUtil.getInstance().setDoNotDisplay(doNotDisplay);
    }
}
