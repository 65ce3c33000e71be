/*
 * Loads the image and video attachments of one notice, schedule or timeline article, or of one
 * reply or comment under it, for the detail viewer. init reads the ids from the intent and calls
 * loadFiles. loadFiles queries the database on a background thread, keeps only image and video
 * files, and sorts them by registration date. It then stores them as the items, moves the current
 * position to the requested file and calls onInitDone, all from that background thread.
 */
package net.brabevel.oitalk.imageviewer;

import android.content.Context;
import android.content.Intent;

import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.imageviewer.base.data.BIDVModel;

public class IDVModel extends BIDVModel<_File> {

    /**
     * Filled in init. When the reply and comment ids are empty, loadFiles picks the article-level
     * query.
     */
    private String articleId = "", creatorId = "", replyId = "", commentId = "";

    public IDVModel(Context context, RequestManager mRequestManager, OnBIDVModelListener mOnBIDVModelListener) {
        super(context, mRequestManager, mOnBIDVModelListener);
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        this.articleId = getIntentStrByName(intent, "article_id");
        this.creatorId = getIntentStrByName(intent, "creator_id");
        this.replyId = getIntentStrByName(intent, "reply_id");
        this.commentId = getIntentStrByName(intent, "comment_id");

        // The article id serves as the parent id, and file_id names the file to focus once loading
        // ends.
        loadFiles(getGroupId(), this.articleId, getIntentStrByName(intent, "file_id"));
    }

    /**
     * Compares reg_dt as plain strings. A null date is treated as empty and so sorts first. String
     * order matches time order only when all dates share one fixed-width format.
     */
    private Comparator<_File> regDtComparator = new Comparator<_File>() {
        @Override
        public int compare(_File o1, _File o2) {

            String regDt1 = o1.reg_dt != null ? o1.reg_dt : "";
            String regDt2 = o2.reg_dt != null ? o2.reg_dt : "";
            return regDt1.compareTo(regDt2);
        }
    };

    @Override
    public void loadFiles(String groupId, String parentId, String focusedFileId) {
        // Read on the calling thread before the background task starts.
        final int type = getArticleType();
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                List<_File> aFiles = null;
                switch (type) {
                    case 0: // notice
                        // The reply id takes priority over the comment id: with both set, only the
                        // reply's files load, and with neither set, the article's own files load.
                        // The same order holds in the schedule and timeline cases.
                        if (isEmptyText(replyId) && isEmptyText(commentId)) {
                            aFiles = DBManager.getInstance().getNoticeFiles(parentId);
                        } else if (!isEmptyText(replyId)) {
                            aFiles = DBManager.getInstance().getNoticeReplyFiles(replyId);
                        } else if (!isEmptyText(commentId)) {
                            // The second argument tells the shared comment query which article
                            // kind the comment belongs to: N here, S for schedule and T for
                            // timeline.
                            aFiles = DBManager.getInstance().getReplyCommentFiles(commentId, "N");
                        }
                        break;
                    case 1: // schedule
                        if (isEmptyText(replyId) && isEmptyText(commentId)) {
                            aFiles = DBManager.getInstance().getScheduleFiles(parentId);
                        } else if (!isEmptyText(replyId)) {
                            aFiles = DBManager.getInstance().getScheduleFilesReply(replyId);
                        } else if (!isEmptyText(commentId)) {
                            aFiles = DBManager.getInstance().getReplyCommentFiles(commentId, "S");
                        }
                        break;
                    case 2: // timeline
                        if (isEmptyText(replyId) && isEmptyText(commentId)) {
                            aFiles = DBManager.getInstance().getTimelineFiles(parentId);
                        } else if (!isEmptyText(replyId)) {
                            aFiles = DBManager.getInstance().getTimelineFilesReply(replyId);
                        } else if (!isEmptyText(commentId)) {
                            aFiles = DBManager.getInstance().getReplyCommentFiles(commentId, "T");
                        }
                        break;
                }
                // A type other than 0, 1 or 2, or a null query result, gives an empty list, so
                // setItems always receives a list.
                List<_File> files = new ArrayList<_File>();
                if (aFiles != null) {
                    for (_File file : aFiles) {
                        if (file.isImageType() || file.isVideoType())
                            files.add(file);
                    }
                }
                if (files.size() > 1)
                    sort(files);
                setItems(files);
                // The position is looked up after setItems, so it refers to the filtered, sorted
                // list.
                setCurrentPosition(findPosition(focusedFileId));
                // This callback runs on the background thread, not the main thread.
                if (mOnBIDVModelListener != null)
                    mOnBIDVModelListener.onInitDone();
            }
        });
    }

    @Override
    public void sort(List<_File> files) {
        Collections.sort(files, regDtComparator);
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    @Override
    public _File getFile(int position) {
        return getItem(position);
    }

    @Override
    public boolean isBomb(int position) {
        // Files in this viewer are never treated as bomb items.
        return false;
    }

    @Override
    public String getCreatorId() {
        return creatorId;
    }

    @Override
    public _File getCurrentFile() {
        return this.getFile(getCurrentPosition());
    }

    @Override
    public _File getCurrentItem() {
        // Same result as getCurrentFile: the item at the current position.
        return this.getCurrentFile();
    }
}
