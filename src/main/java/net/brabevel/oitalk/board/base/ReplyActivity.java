/*
 * Screen for one reply and its comments: the reply header and the comments are read from the local
 * database, the comments are kept in mComments keyed by id, and they are shown in the RecyclerView
 * sorted by reg_dt. Below the list, an editor footer hosts attach and emoticon popups that share
 * one resizable footer layout and switch the window's soft-input mode. Sending runs doSendComment,
 * createThumbnail, CommentWriteCallback, postComment and CommentPostCallback in turn, and the
 * comments are then reloaded from the database. onCreate must run first, because it reads the
 * intent extras, binds the views and loads the group or party that onResume uses for the title.
 */
package net.brabevel.oitalk.board.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.badge.AppIconBadge;
import net.brabevel.common.fcm.NotificationUtil;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.AppExecutors;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.LocalImageViewActivity;
import net.brabevel.oitalk.MediaHelper;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.UrlPreviewWorker;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Comment;
import net.brabevel.oitalk.api.model.FileListModel;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.api.model.Party;
import net.brabevel.oitalk.api.model.Schedule;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.api.model._Good;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.api.model._Reply;
import net.brabevel.oitalk.chat.BackPressEditText;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.customview.textview.LinkifyUtils;
import net.brabevel.oitalk.customview.textview.TextViewLinkMovement;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.UrlPreviewDB;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.imageviewer.ImageDetailViewerActivity;
import net.brabevel.oitalk.keyboard.OnSoftKeyboardListener;
import net.brabevel.oitalk.keyboard.attach.FileAttachEvent;
import net.brabevel.oitalk.keyboard.attach.FileAttachIcons;
import net.brabevel.oitalk.keyboard.attach.FileAttachPopupWindow;
import net.brabevel.oitalk.keyboard.emoticon.EmoticonPopupWindow;
import net.brabevel.oitalk.keyboard.emoticon.OnEmoticonListener;
import net.brabevel.oitalk.keyboard.listener.OnPopupWindowSizeChangedListener;
import net.brabevel.oitalk.media.AlbumListActivity;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;
import net.brabevel.oitalk.profile.GroupUserProfileActivity;
import net.brabevel.oitalk.profile.ProfileActivity;

import org.apache.commons.lang3.StringEscapeUtils;
import net.brabevel.oitalk.customview.recyclerview.RecyclerViewPositionHelper;

/**
 * The package-private fields boardType, replyId, canRetryWrite, commentStartTime, lastFailedTime
 * and isAttachLargeFile, and the methods postComment, hideProgress and showErrorBox, are used
 * directly by CommentWriteCallback and CommentPostCallback. Making any of them private or renaming
 * them breaks the send chain.
 */
public class ReplyActivity extends BasePermissionActivityV2 implements View.OnClickListener, OnPopupWindowSizeChangedListener {
    /**
     * Indices passed to togglePopup and matched in onOptionMenuSelected; anything other than
     * WND_IDX_ATTACH_FILE falls to togglePopup's emoticon branch.
     */
    static final public int WND_IDX_ATTACH_FILE = 0;
    static final public int WND_IDX_EMOTICON = 1;
    /**
     * Request code for the comment edit screen; onActivityResult ignores its result, so an edited
     * comment appears only on the next reload.
     */
    private static final int REQUEST_MODIFY_COMMENT = 103;
    public static final int MODIFY_BOARD_DETAIL = 100;
    public static final int MODIFY_BOARD_DELETE = 101;
    /**
     * Request code for the LocalImageViewActivity confirmation screen; an OK result makes
     * onActivityResult resize attachedFilePath and show its thumbnail.
     */
    public static final int SEND_SELECT_ALBUM = 102;
    /**
     * These share the values 0 and 1 with the WND_IDX constants but select a popup window in
     * togglePopupAt and isPopupKeyboardVisible, not a menu entry.
     */
    private static final int ATTACH_POPUP_INDEX = 0;
    private static final int EMOTICON_POPUP_INDEX = 1;

    protected RecyclerViewPositionHelper mRvHelper = null;
    protected RecyclerView mRvList = null;
    protected ReplyCommentAdapter mAdapter = null;

    private FrameLayout footerAttachLayout = null;
    private BackPressEditText replyEditText = null;
    private LinearLayout attachFileButton = null;
    private LinearLayout emoticonButton = null;
    private FrameLayout createCommentButton = null;

    protected Board mBoard = null;
    private _Reply mReplyHeader = null;
    private Group mGroup = null;
    private Party mParty = null;

    /**
     * Keyed by comment _id, so reloading the same comments from the database replaces entries
     * instead of duplicating them. It is filled on the disk IO executor and read on the UI thread
     * through getItems, hence the concurrent map.
     */
    protected ConcurrentHashMap<String, Comment> mComments = new ConcurrentHashMap<String, Comment>();

    private RoundedImageView thumbPhotoView;
    private RoundedImageView closeImageView;
    private RelativeLayout mainContainer;

    /**
     * While true, onResume reloads the reply header and comments from the database; onCreate and
     * onNewIntent set it back to true.
     */
    protected boolean mIsInit = true;
    private boolean isUnusedFlagA = false;
    private boolean isUnusedFlagB = false;
    private FileAttachPopupWindow fileAttachPopup = null;
    private EmoticonPopupWindow emoticonPopup = null;
    private int lastPopupIndex = -1;
    /**
     * Set in onCreate when the "replyon" extra equals "on"; onResume then opens the keyboard and
     * scrolls to the end once and clears it.
     */
    private boolean shouldFocusOnResume = false;

    /**
     * Package-private because CommentWriteCallback passes these two fields to postComment when a
     * comment is posted.
     */
    String boardType = "";
    String replyId = "";
    private String groupId = "";
    private String partyId = "";
    private String accountId = "";
    private String createName = "";
    private String boardId = "";

    private MediaHelper mediaHelper = null;
    /**
     * Image chosen for the next comment. It is cleared when an emoticon preview is shown, when the
     * close button on the thumbnail is pressed and after a successful send, and is kept after a
     * failed one.
     */
    private String attachedFilePath = "";
    /**
     * thumbnailPath holds the resized image written by createThumbnail and is deleted when a newer
     * resize replaces it; thumbnailResultPath holds the small thumbnail shown in thumbPhotoView.
     */
    private String thumbnailPath = "";
    private String thumbnailResultPath = "";

    /**
     * replyPrefix is the latest "name " mention inserted into the editor; replyPrefixes keeps one
     * mention per account id, so replying to the same account twice keeps one entry.
     */
    private String replyPrefix = "";
    private String pendingText = "";
    private ConcurrentHashMap<String, String> replyPrefixes = new ConcurrentHashMap<>();

    private int attachSourceIndex = -1;

    private View previewView = null;
    private ImageView previewImageView = null;
    /**
     * Emoticon URL that goes with the next comment; empty means no emoticon is selected.
     */
    private String previewEmoticonUrl = "";
    /**
     * Retry state for sends: a failed send sets canRetryWrite to false and copies commentStartTime
     * into lastFailedTime, and the next doSendComment then reuses that time instead of the current
     * one.
     */
    boolean canRetryWrite = true;
    long commentStartTime = 0;
    long lastFailedTime = 0;

    private String boardTitle = "";
    private String boardLabel = "";
    /**
     * When true, postComment also receives the original attached path; it is set from the
     * SEND_SELECT_ALBUM result or from onNewIntent.
     */
    boolean isAttachLargeFile = false;
    private boolean isAdmin = false;
    private Handler handler = new Handler();

    /**
     * Gives every item topPadding pixels of space above it and draws the list divider under each
     * visible child.
     */
    public class CustomRecyclerDecoration extends RecyclerView.ItemDecoration {
        private Drawable divider;
        private final int topPadding;

        public CustomRecyclerDecoration(int topPadding) {
            this.topPadding = topPadding;
            this.divider = ContextCompat.getDrawable(ReplyActivity.this, R.drawable.list_item_divider);
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The top offset is set after super, so it replaces whatever top offset the default
            // implementation gave.
            outRect.top = topPadding;
        }

        /**
         * Drawn in onDrawOver, so the divider is painted above the item views, not beneath them.
         */
        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();
            for(int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
                // The divider starts at the child's bottom plus its bottom margin and is as tall
                // as the drawable's intrinsic height; for a bottom of 300, a margin of 4 and a
                // height of 1 it covers 304 to 305.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }

    /**
     * Reports through the callback as (0, resizedPath, thumbPath) on success and (-1, "", "") on
     * failure. An empty path answers (0, "", "") at once without background work. The resize to at
     * most 1920x1920 runs on a background thread, and the callback is not moved back to the UI
     * thread, so callers that touch views must post to it themselves.
     */
    protected void createThumbnail(final String filePath, final Callbacks.Callback3 callback) {
        if(Utils.isEmpty(filePath)) {
            if(callback != null) {
                callback.onDone(0, "", "");
            }
            return;
        }

        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                final Callbacks.Callback2 callback2 = new Callbacks.Callback2() {
                    @Override
                    public void onDone(int result, Object data) {
                        if (result == -1) {
                            if (callback != null) {
                                callback.onDone(-1, "", "");
                            }
                            return;
                        }
                        String resPath = "";
                        if (data != null) {
                            resPath = (String) data;
                        }

                        // When the new resized file differs from the previous one, the old temp
                        // file is deleted so earlier resizes do not pile up in the temp directory;
                        // deleteTempImage leaves GIFs and non-images alone.
                        if (Utils.isEmpty(resPath) == false && resPath.equals(thumbnailPath) == false) {
                            deleteTempImage(thumbnailPath);
                            thumbnailPath = "";
                        }

                        thumbnailPath = resPath;

                        // The 638x638 thumbnail is made from the resized file, not from the
                        // original.
                        String thumbPath = ImageUtil.createThumbnailV2(getTempDirPath(), resPath, 638, 638);
                        // If no thumbnail is produced, the resized file is deleted as well and the
                        // send is reported as failed.
                        if (Utils.isEmpty(thumbPath)) {
                            if (Utils.isEmpty(thumbnailPath) == false) {
                                deleteTempImage(thumbnailPath);
                                thumbnailPath = "";
                            }
                            if (callback != null) {
                                callback.onDone(-1, "", "");
                            }
                            return;
                        }

                        if (callback != null) {
                            callback.onDone(0, resPath, thumbPath);
                        }
                    }
                };

                ImageUtil.reduceSizeOfImage(getTempDirPath(), filePath, 1920, 1920, callback2);
            }
        });
    }

    /**
     * Returns "" when no name is found. The contact-name branch is chosen by
     * isGroupEmptyOrDefault, while the member lookup in the other branch uses the activity's
     * groupId field, not the groupId argument.
     */
    public String getProfileName(String groupId, String accountId) {
        String name = "";
        if (isGroupEmptyOrDefault(groupId)) {
            if(AccountContacts.getName(accountId) != null) {
                name = AccountContacts.getName(accountId);
            }
        } else {
            Account account = GroupUserManager.findGroupUser(this.groupId, accountId);
            if(account != null) {
                name = account.getName();
            }
        }
        return name;
    }

    // Contacts are used when the current group is unset or the given group is the default one.
    private boolean isGroupEmptyOrDefault(String targetGroupId) {
        return TextUtils.isEmpty(groupId) || "000000010000010001000000".equals(targetGroupId);
    }

    /**
     * Falls back to defName when the looked-up name is empty or the lookup throws, so callers
     * always get a usable label.
     */
    private String getDisplayName(String groupId, String accountId, String defName) {
        try {
            String name = getProfileName(groupId, accountId);
            if (!TextUtils.isEmpty(name))
                return name;
            else
                return defName;

        } catch (Exception e) {
            e.printStackTrace();
            return defName;
        }
    }

    /**
     * Keeps the send button in step with the editor: it is enabled whenever an emoticon or image
     * preview is showing, and otherwise only when the trimmed text is non-empty; text of just
     * spaces leaves it disabled.
     */
    private void setupEditText(BackPressEditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String text = editable.toString().trim();
                    boolean isPreview = isPreviewShown();
                    if(isPreview == true) {
                        setSendEnabled(true);
                    } else {
                        setSendEnabled(text.length() > 0 ? true : false);
                    }
                }
            });


            // Back on the editor first closes any open popup keyboard, collapses the footer and
            // restores resize mode; it does not finish the activity here.
            editText.setOnBackPressListener(new BackPressEditText.OnBackPressListener() {
                @Override
                public void onBackPress() {
                    if(isAnyPopupKeyboardVisible() == true) {
                        hideAllPopups();
                        adjustFooterForKeypad(true);
                        setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                }
            });
    }

    private boolean isAnyPopupKeyboardVisible() {
        return isAttachKeyboardVisible() || isEmoticonKeyboardVisible();
    }

    /**
     * True when either the emoticon preview or the attached-image container is visible, since
     * either one is enough content to send.
     */
    private boolean isPreviewShown() {
        if(previewView == null || previewView.getVisibility() != View.VISIBLE) {
            if(mainContainer != null && mainContainer.getVisibility() == View.VISIBLE) {
                return true;
            }
            return false;
        }
        return true;
    }

    private void hidePreviewEmoticon() {
        showPreview("", "", false);
    }

    /**
     * Showing an emoticon preview hides the image container and clears attachedFilePath, so a
     * comment carries the emoticon instead of a picked image. Hiding clears the emoticon URL and
     * disables send only when the editor is empty.
     */
    private void showPreview(final String emoticonUrl, final String previewUrl, boolean show) {
        previewView.setVisibility(show ? View.VISIBLE : View.GONE);
        if(show) {
            previewEmoticonUrl = emoticonUrl;
            loadPreviewImage(previewUrl, previewImageView);

            // show is true in this branch, so the button is always enabled here.
            setSendEnabled(show);

            mainContainer.setVisibility(View.GONE);
            attachedFilePath = "";
        } else {
            previewEmoticonUrl = "";

            if(isEditorEmpty()) {
                setSendEnabled(false);
            }
        }
    }

    private void onPreviewDismissed(String emoticonUrl, String previewUrl) {
    }

    /**
     * Glide loads asynchronously; only exceptions thrown while setting up the request are caught
     * and printed.
     */
    private void loadPreviewImage(String url, ImageView imageView) {
        try {
            GlideApp.with(this).asBitmap().load(Uri.parse(url)).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Untrimmed, unlike the check in afterTextChanged: text of only spaces counts as not empty
     * here. Any exception, such as an unbound editor, counts as empty.
     */
    private boolean isEditorEmpty() {
        boolean bRet = true;
        try {
            String text = replyEditText.getText().toString();
            bRet = Utils.isEmpty(text);
        } catch (Exception e) {
            bRet = true;
        }
        return bRet;
    }

    /**
     * The font size is reapplied on every call, and the cursor is moved to the end so further
     * typing appends.
     */
    private void setEditorText(String text) {
        try {
            if (replyEditText != null) {
                replyEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getChatFontSize());
                replyEditText.setText(text);
                replyEditText.setSelection(replyEditText.getText().length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns less than the medium size: a stored size of 12 with a medium of 14 gives 14,
     * while a stored 18 stays 18.
     */
    private int getChatFontSize() {
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(this);
        int fontSize = preferenceUtil.getChatFontSize();
        int nDefaultType = getResources().getInteger(R.integer.font_size_medium);
        if (fontSize < nDefaultType) {
            fontSize = nDefaultType;
        }
        return fontSize;
    }

    private void setSendEnabled(boolean enable) {
        if(createCommentButton != null) {
            createCommentButton.setEnabled(enable);
            createCommentButton.setSelected(enable);
        }
    }

    /**
     * Order matters: the editor must be bound before setupEditText and initPopups, which hands it
     * to the emoticon popup, and footerAttachLayout is the base view both popups attach to. The
     * final setEditorText("") clears the editor before onCreate may insert a reply mention.
     */
    private void bindViews(boolean isB2C) {
        mRvList = (RecyclerView)findViewById(R.id.rv_list);
        footerAttachLayout = (FrameLayout)findViewById(R.id.ll_footer_attach_file);
        attachFileButton = (LinearLayout)findViewById(R.id.btn_attach_file);
        emoticonButton = (LinearLayout)findViewById(R.id.btn_emoticon);
        createCommentButton = (FrameLayout)findViewById(R.id.btn_create_comment);

        replyEditText = (BackPressEditText)findViewById(R.id.et_reply);
        replyEditText.requestFocus();
        thumbPhotoView = (RoundedImageView)findViewById(R.id.iv_thumb_photo);
        closeImageView = (RoundedImageView)findViewById(R.id.iv_close);
        mainContainer = (RelativeLayout)findViewById(R.id.v_main_container);

        closeImageView.setOnClickListener(this);

        previewView = findViewById(R.id.v_preview);
        previewImageView = (ImageView) previewView.findViewById(R.id.iv_emoticon);
        previewView.setOnClickListener(this);

        CustomLayoutManager layoutManager = new CustomLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRvList.setLayoutManager(layoutManager);

        mRvList.addItemDecoration(
                new CustomRecyclerDecoration(getResources().getDimensionPixelSize(R.dimen.common_list_divier)));

        mRvHelper = RecyclerViewPositionHelper.createHelper(mRvList);

        // isAdmin here is the intent flag, which onCreate reads before calling bindViews; reading
        // it later would give the adapter false.
        mAdapter = new ReplyCommentAdapter(this, GlideApp.with(this), isAdmin, new ReplyCommentAdapter.OnReplyItemClickListener() {
            @Override
            public void onClickOptionMenu() {
                showOptionListDialog();
            }

            @Override
            public void onClickReply(String accountId, String defName) {
                // The mention is appended only if the editor does not already contain the display
                // name. For the editor "hi" and the name N, the editor becomes "hi N " and
                // replyPrefixes gains the account's entry.
                String prefix_reply = getDisplayName(groupId, accountId, defName);
                if (!replyEditText.getText().toString().contains(prefix_reply)) {
                    replyPrefix = getDisplayName(groupId, accountId, defName) + " ";
                    replyPrefixes.put(accountId, replyPrefix);
                    setEditorText(replyEditText.getText().toString() + " " + replyPrefix);
                }
                scrollToLast();
            }

            @Override
            public void onLongClickOptionMenu(Comment comment, String replyId) {
                if(isAnyPopupShowing()) {
                    hideAllPopups();
                    adjustFooterForKeypad(true);
                    setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }

                String categoryId = "";
                String boardId = "";

                // The local boardId shadows the field: the dialog receives the activity's boardId
                // (the intent's "_id") as its board id and the board's own board_id as boardUid,
                // both empty when mBoard is null.
                if (mBoard != null) {
                    categoryId = mBoard.category_id;
                    boardId = mBoard.board_id;
                }
                showCommentOptionListDialog(boardType, ReplyActivity.this.boardId, categoryId, boardId, comment, replyId);
            }

            @Override
            public void showImage(String replyId, String commentId, String fileId) {
                if(isAnyPopupShowing()) {
                    hideAllPopups();
                    adjustFooterForKeypad(true);
                    setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                openImageViewer(replyId, commentId, fileId);
            }

            @Override
            public void showProfile(String accountId, String groupId) {
                if(isAnyPopupShowing()) {
                    hideAllPopups();
                    adjustFooterForKeypad(true);
                    setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }

                // Profiles of deleted users are not opened; a message naming the group or party is
                // shown instead.
                if(isDeletedUser(accountId) == false) {
                    startProfileActivity(accountId, "", groupId);
                } else {
                    showDeletedUserDlg();
                }
            }
        }, new ReplyCommentAdapter.GetUrlPreviewListener() {

            // Runs on a background thread: it writes the found URL into the database row of either
            // the reply itself (keyed by boardId) or a comment (keyed by replyId), then fetches
            // the preview and refreshes the list only if the fetch succeeds.
            @Override
            public void getUrlPreview(final String type, final String itemId, final String url) {
                ThreadUtil.runOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only types 0, 1 and 2 select an update call; any other type writes
                        // nothing but the preview is still fetched.
                        int nType = Board.getTypeValue(boardType);
                        if("reply".equals(type)) {
                            if(nType == 0) {
                                DBManager.getInstance().updateNoticeReplyPreviewUrl(boardId, itemId, url);
                            } else if(nType == 1) {
                                DBManager.getInstance().updateScheduleReplyPreviewUrl(boardId, itemId, url);
                            } else if(nType == 2) {
                                DBManager.getInstance().updateTimelineReplyPreviewUrl(boardId, itemId, url);
                            }
                        } else {
                            if(nType == 0) {
                                DBManager.getInstance().updateNoticeReplyCommentPreviewUrl(replyId, itemId, url);
                            } else if(nType == 1) {
                                DBManager.getInstance().updateScheduleReplyPreviewUrl(replyId, itemId, url);
                            } else if(nType == 2) {
                                DBManager.getInstance().updateTimelineReplyPreviewUrl(replyId, itemId, url);
                            }
                        }

                        _Reply reply = mReplyHeader;
                        Comment comment = mComments.get(itemId);

                        fetchUrlPreview(itemId, url, new Callbacks.Callback2() {
                            @Override
                            public void onDone(int result, Object data) {
                                if(result == -1) {
                                    return;
                                }

                                notifyAdapter();
                            }
                        });
                    }
                });
            }
        }, new LinkifyUtils.OnLinkEventListener() {
            @Override
            public void onHyperlink(String text, TextViewLinkMovement.LinkType linkType) {
                if(isAnyPopupShowing()) {
                    hideAllPopups();
                    adjustFooterForKeypad(true);
                    setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }

                LinkifyUtils.onActionView(ReplyActivity.this, text, linkType);
            }
        });

        mRvList.setAdapter(mAdapter);

        attachFileButton.setOnClickListener(this);
        emoticonButton.setOnClickListener(this);
        createCommentButton.setOnClickListener(this);
        replyEditText.setOnClickListener(this);

        setupEditText(replyEditText);
        initPopups(footerAttachLayout, isB2C);
        setEditorText("");
    }

    /**
     * A negative resource id from getOptionMenuItemResId skips the dialog, so subclasses can turn
     * the menu off by overriding that method.
     */
    public void showOptionListDialog() {
        int resId = getOptionMenuItemResId();
        if(resId < 0) {
            return;
        }

        String[] strMenuArray = getResources().getStringArray(getOptionMenuItemResId());

        List<LBItem> lbItems = new ArrayList<>();
        for (int i = 0; i < strMenuArray.length; i++) {
            LBItem lbItem = new LBItem<>(strMenuArray[i]);
            lbItems.add(lbItem);
        }

        ListBox.Builder listBox = (ListBox.Builder) ListBox.with(this, lbItems)
                .setTitle(getString(R.string.choice_works))
                .setOnItemClickListener((which, selectItem) -> onOptionMenuSelected(which, selectItem));

        listBox.show();
    }

    public int getOptionMenuItemResId() {
        return R.array.detail_option_list;
    }

    /**
     * When the emoticon popup is not showing, the emoticon button is still deselected so its state
     * matches the closed popup.
     */
    private void hideAllPopups() {
        if(isAttachPopupShowing()) {
            hideAttachPopup();
        }
        if(isEmoticonPopupShowing()) {
            hideEmoticonPopup();
        } else {
            setEmoticonSelected(false);
        }
    }

    private void removeCommentFromCache(Comment item) {
        if(item == null) return;
        if(mComments.containsKey(item._id)) {
            mComments.remove(item._id);
        }
    }

    /**
     * which is the position picked in the option list; both handled positions only close open
     * popups and the footer.
     */
    private void onOptionMenuSelected(int which, Object selectItem) {
        switch (which) {
            case WND_IDX_ATTACH_FILE:
                if(isAnyPopupShowing()) {
                    hideAllPopups();
                    adjustFooterForKeypad(true);
                    setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                break;
            case WND_IDX_EMOTICON:
                if(isAnyPopupShowing()) {
                    hideAllPopups();
                    adjustFooterForKeypad(true);
                    setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                break;
        }
    }

    /**
     * Removes notification id 1 each time the screen starts.
     */
    private void cancelNotification() {
        NotificationUtil.cancel(ReplyActivity.this, 1);
    }

    /**
     * Only the positive button sends the delete request; any other dismissal does nothing and
     * resultCallback is not called.
     */
    private void onDeleteConfirmed(final String boardType, final String replyId, final Comment comment, final Callbacks.Callback1 resultCallback, int which) {
        switch(which) {
            case DialogInterface.BUTTON_POSITIVE:
                requestDeleteReplyComment(boardType, replyId, comment._id, new Callbacks.Callback1() {
                    @Override
                    public void onDone(int result) {
                        if(resultCallback != null) {
                            resultCallback.onDone(result);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Admins viewing someone else's comment get a list with only the delete entry
     * (strMenuArray[1]) at position 0, and everyone else gets modify then delete.
     * handleCommentOption relies on this layout to map positions back to actions.
     */
    public void showCommentOptionListDialog(final String boardType, final String boardId, final String categoryId, final String boardUid, final Comment comment, final String replyId) {
        String[] strMenuArray = getResources().getStringArray(R.array.label_modify_option_list);

        List<LBItem> lbItems = new ArrayList<LBItem>();
        boolean isMine = isMyAccount(comment.creator_id);
        // This local isAdmin comes from the loaded group, not from the intent flag passed to the
        // adapter.
        boolean isAdmin = mGroup != null && mGroup.isAdmin();
        if (!isMine && isAdmin) {
            LBItem lbItem = new LBItem<>(strMenuArray[1]);
            lbItems.add(lbItem);
        } else {
            LBItem lbItem = new LBItem<>(strMenuArray[0]);
            lbItems.add(lbItem);

            lbItem = new LBItem<>(strMenuArray[1]);
            lbItems.add(lbItem);
        }

        ListBox.Builder listBox = (ListBox.Builder) ListBox.with(this, lbItems)
                .setTitle(getString(R.string.label_comment_option))
                .setOnItemClickListener((which, data) ->
                        handleCommentOption(isMine, isAdmin, boardType, replyId, comment, boardId, categoryId, boardUid, which, data));

        listBox.show();
    }

    /**
     * which is the position in the list built by showCommentOptionListDialog, not the index in the
     * string array, so position 0 means delete in the admin-only case.
     */
    private void handleCommentOption(boolean isMine, boolean isAdmin, String boardType, String replyId,
                                     Comment comment, String boardId, String categoryId, String boardUid,
                                     int which, Object data) {
        switch (which) {
            case 0:
                // Modify; an admin looking at someone else's comment only gets the delete item
                if (!isMine && isAdmin) {
                    deleteReplyComment(boardType, replyId, comment);
                    return;
                }
                startReplyCommentModifyActivity(boardType, boardId, categoryId, boardUid, comment._id, replyId);
                break;
            case 1:
                // Delete
                deleteReplyComment(boardType, replyId, comment);
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation and, on result 0 from the server, removes the comment from the cache
     * and from the adapter; any other result shows the delete-failure box.
     */
    public void deleteReplyComment(final String boardType, final String replyId, final Comment comment) {
        showDeleteReplyCommentDlg(boardType, replyId, comment, new Callbacks.Callback1() {
            @Override
            public void onDone(int result) {
                if(result == 0) {
                    removeCommentFromCacheAfterDelete(comment);
                    if (getAdapter() != null) {
                        getAdapter().removeItem(comment._id);
                        getAdapter().notifyAdapter();
                    }
                } else {
                    showErrorBox(getString(R.string.deleted_comment_quest_fail));
                }
            }
        });
    }

    private void removeCommentFromCacheAfterDelete(Comment item) {
        if(item == null) return;
        if(mComments.containsKey(item._id)) {
            mComments.remove(item._id);
        }
    }

    /**
     * Only code -32 leads to a dialog, the already-deleted box; every other code is ignored.
     */
    protected void showErrorBox(int errorCode) {
        if (errorCode == -32) {
            showAlreadyDeletedMessageBox();
        }
    }

    /**
     * Posted to the UI thread and skipped while the activity is finishing, so it can be called
     * from network and background callbacks such as CommentPostCallback.
     */
    protected void showErrorBox(String message) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(isFinishing()) {
                        return;
                    }

                    showMessageBox(getString(R.string.alert_warning), message);
                }
            });
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    protected void showAlreadyDeletedMessageBox() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(isFinishing()) {
                        return;
                    }

                    MessageBox.Builder messageBoxBuilder = (MessageBox.Builder) MessageBox.with(ReplyActivity.this)
                            .setMessage(getString(R.string.err_msg_already_deleted_content))
                            .setOnDismissListener(which -> {
                                // On dismissal a broadcast naming the deleted board's kind and its
                                // board_id is sent, and the activity finishes even when mBoard is
                                // null or of another type.
                                if (mBoard != null) {
                                    Intent intent = null;
                                    if (mBoard instanceof Notice) {
                                        intent = new Intent("net.brabevel.oitalk.already_deleted_notice");
                                    } else if (mBoard instanceof Schedule) {
                                        intent = new Intent("net.brabevel.oitalk.already_deleted_schedule");
                                    } else if (mBoard instanceof Timeline) {
                                        intent = new Intent("net.brabevel.oitalk.already_deleted_timeline");
                                    }
                                    if (intent != null) {
                                        intent.putExtra("board_id", boardId);
                                        sendBroadcast(intent);
                                    }
                                }
                                finish();
                            });

                    messageBoxBuilder.show();
                }
            });
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to the UI thread so background callbacks can call it; mAdapter is read once into a
     * local so the null check and the call see the same object.
     */
    protected void notifyAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReplyCommentAdapter adapter = mAdapter;
                if(adapter != null) {
                    adapter.notifyAdapter();
                }
            }
        });
    }

    /**
     * Without a loaded board it reports unread.
     */
    protected boolean isRead() {
        boolean bRead = false;
        bRead = (mBoard != null) ? mBoard.read : false;
        return bRead;
    }

    private ReplyCommentAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Board types map to the letters N, S and T for types 0, 1 and 2; any other type keeps "N".
     * The edit screen is opened in comment mode (edit_type 12), with empty strings for missing
     * category and board ids.
     */
    public void startReplyCommentModifyActivity(final String boardType, final String boardId, final String categoryId, final String boardUid, final String commentId, final String replyId) {
        String board_type = "N";

        int nType = Board.getTypeValue(boardType);
        switch(nType) {
            case 0:
                board_type = "N";
                break;
            case 1:
                board_type = "S";
                break;
            case 2:
                board_type = "T";
                break;
        }

        Intent intent = new Intent(this, BaseEditBoardActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("_id", boardId);
        intent.putExtra("category_id", Utils.isEmpty(categoryId) ? "" : categoryId);
        intent.putExtra("board_id", Utils.isEmpty(boardUid) ? "" : boardUid);
        intent.putExtra("comment_id", commentId);
        intent.putExtra("reply_id", replyId);
        intent.putExtra("comment_title", getString(R.string.label_comment_modify_title));
        intent.putExtra("board_type", board_type);
        intent.putExtra("edit_type", 12);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_MODIFY_COMMENT);
    }

    /**
     * The first back press only closes open popups and the footer; a later one finishes with
     * RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        if(isAnyPopupShowing() == true) {
            hideAllPopups();
            adjustFooterForKeypad(true);
            setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            return;
        }

        setResult(RESULT_OK);
        finish();
    }

    private boolean isAnyPopupKeyboardShown() {
        return isPopupKeyboardVisible(ATTACH_POPUP_INDEX) || isPopupKeyboardVisible(EMOTICON_POPUP_INDEX);
    }

    private boolean isAnyPopupShowing() {
        return isAttachPopupShowing() || isEmoticonPopupShowing();
    }

    /**
     * Reports whether the chosen popup's own keyboard is visible; a missing popup or an unknown
     * index counts as not visible.
     */
    private boolean isPopupKeyboardVisible(int popupIndex) {
        switch(popupIndex) {
            case ATTACH_POPUP_INDEX:// attach file popup
                return fileAttachPopup != null ? fileAttachPopup.isKeyboardVisible() : false;
            case EMOTICON_POPUP_INDEX:
                return emoticonPopup != null ? emoticonPopup.isKeyboardVisible() : false;
        }
        return false;
    }

    /**
     * The keypad is hidden first and the finish is delayed 100 ms on the editor; if posting
     * throws, the activity finishes at once without setting a result.
     */
    @Override
    public void onClickNavi() {
        CommonUtil.hideKeypad(ReplyActivity.this, replyEditText);

        try {
            replyEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setResult(RESULT_OK);
                    finish();
                }
            }, 100);
        } catch (Exception ex) {
            finish();
        }
    }

    /**
     * Called by the soft-keyboard detector and by the popups' dismiss listeners with 0. When the
     * footer is visible but no popup shows and the height differs from the footer's, the footer is
     * collapsed; for a footer of 740 and a dismissal with 0 it collapses.
     */
    @Override
    public void onPopupWindowSizeChanged(int height) {
        if(footerAttachLayout == null) {
            return;
        }

        if(isFooterShown() == true) {
            if(isAnyPopupShowing() == false) {
                if(height != getFooterHeight()) {
                    hideAllPopups();

                    adjustFooterForKeypad(true);
                    setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }
        }
    }

    /**
     * Returns the height set in the layout params, not the measured height, so it matches what
     * setFooterHeight last stored.
     */
    private int getFooterHeight() {
        return footerAttachLayout != null ? footerAttachLayout.getLayoutParams().height : 0;
    }

    /**
     * Opening sizes the footer to the saved keypad height, defaulting to 100 dp, minus the status
     * bar height; a keypad of 800 px and a status bar of 60 px give 740 px.
     */
    private void adjustFooterForKeypad(boolean hide) {
        if(footerAttachLayout == null) {
            return;
        }

        if(hide == true) {
            setFooterHeight(0, false);
        } else {
            setFooterHeight(PreferenceUtil.getInstance(this).getKeyPadHeight(
                    CommonUtil.dp2px(this, 100.0F)) - PreferenceUtil.getInstance(this).getStatusBarHeight(), true);
        }
    }

    private boolean isFooterOpen() {
        return isFooterShown();
    }

    private void hideKeypad(View view) {
        if(view == null) {
            return;
        }

        CommonUtil.hideKeypad(this, view);
    }

    private View getDecorView() {
        return getWindow().getDecorView();
    }

    private void setFooterVisible(boolean shown) {
        if(footerAttachLayout == null) {
            return;
        }

        footerAttachLayout.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    private boolean isFooterShown() {
        boolean bShow = footerAttachLayout != null && footerAttachLayout.isShown();
        return bShow;
    }

    /**
     * The height is written straight into the layout params and then the visibility is set, so the
     * footer is sized and shown or hidden in one step.
     */
    private void setFooterHeight(int height, boolean show) {
        if(footerAttachLayout == null) {
            return;
        }

        footerAttachLayout.getLayoutParams().height = height;
        footerAttachLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void hideAttachPopup() {
        if(fileAttachPopup == null) {
            return;
        }

        fileAttachPopup.onHide();
    }

    private boolean isAttachPopupShowing() {
        return fileAttachPopup != null && fileAttachPopup.isShowing();
    }

    private void showAttachPopup() {
        if(fileAttachPopup == null) {
            return;
        }

        fileAttachPopup.onShow();
    }

    private boolean isAttachKeyboardVisible() {
        return fileAttachPopup != null && fileAttachPopup.isKeyboardVisible();
    }

    private void hideEmoticonPopup() {
        if(emoticonPopup == null) {
            return;
        }

        emoticonPopup.onHide();
    }


    private boolean isEmoticonPopupShowing() {
        return emoticonPopup != null &&  emoticonPopup.isShowing();
    }

    private boolean isEmoticonKeyboardVisible() {
        return emoticonPopup != null && emoticonPopup.isKeyboardVisible();
    }

    private void showEmoticonPopup() {
        if(emoticonPopup == null) {
            return;
        }

        emoticonPopup.onShow();
    }

    private void setEmoticonSelected(boolean selected) {
        if(emoticonButton == null) {
            return;
        }

        emoticonButton.setSelected(selected);
    }

    private boolean isEmoticonButtonSelected() {
        return emoticonButton != null && emoticonButton.isSelected();
    }

    /**
     * Has a side effect on the editor: when the HTML contains "img", the image-span markup is
     * removed so each span's source text remains, and that plain text replaces the editor content.
     * For a source ending in ")", `<img src="(x)">` becomes "(x)". Any failure returns "".
     */
    private String getEditorHtmlText() {
        try {
            String body = Html.toHtml(replyEditText.getText());
            if (body.indexOf("img") >= 0) {
                String strHtmlRes = StringEscapeUtils.unescapeHtml3(body);
                strHtmlRes = strHtmlRes.replaceAll("<img src=" + "\"", "");
                strHtmlRes = strHtmlRes.replaceAll("[)]" + "\">", ")");
                Spanned s = Html.fromHtml(strHtmlRes);
                replyEditText.setText(s.toString().trim());
            }
            body = replyEditText.getText().toString();
            return body;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getTempDirPath() {
        return Config.getTempDirPath();
    }

    /**
     * Empty paths, non-images and GIFs are left in place; only other image files are deleted.
     */
    private void deleteTempImage(String filePath) {
        if(Utils.isEmpty(filePath) == true || FileUtil.isImageFile(filePath) == false || FileUtil.isGifFile(filePath) == true) {
            return;
        }

        FileUtil.deleteFile(filePath);
    }

    private void openAlbum() {
        Intent intent = new Intent(this, AlbumListActivity.class);
        intent.putExtra("access_type", 10);
        intent.putExtra("group_id", groupId);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * reply_id and comment_id are added only when non-empty; article_type carries the numeric
     * board type.
     */
    private void openImageViewer(String replyId, String commentId, String fileId) {
        Intent intent = new Intent(this, ImageDetailViewerActivity.class);
        intent.putExtra("title", getString(R.string.label_picture));
        if(!Utils.isEmpty(replyId)) {
            intent.putExtra("reply_id", replyId);
        }
        if(!Utils.isEmpty(commentId)) {
            intent.putExtra("comment_id", commentId);
        }
        intent.putExtra("file_id", fileId);
        intent.putExtra("article_type", Board.getTypeValue(boardType));
        startActivity(intent);
    }

    /**
     * Index of the last adapter item; an empty list gives 0.
     */
    private int getLastItemPosition() {
        int nIdx = getItemCount();
        if(nIdx > 0) {
            nIdx = nIdx - 1;
        } else {
            nIdx = 0;
        }

        return nIdx;
    }

    private int getItemCount()  {
        int nCount = 0;
        if(mRvList != null) {
            nCount = mRvList.getLayoutManager().getItemCount();
        }
        return nCount;
    }

    /**
     * Returns a new list of the stored mentions, one per account id, in the map's own order.
     */
    private List<String> getReplyPrefixList() {
        ArrayList<String> items = new ArrayList<>();
        if(replyPrefixes != null) {
            items.addAll(replyPrefixes.values());
        }
        return items;
    }

    /**
     * The progress is shown before the background resize, and its id travels in
     * CommentWriteCallback so the failure or success path can close it. After a failed send
     * canRetryWrite is false, so a failure at time T followed by a send at T+5000 posts with T.
     */
    public void doSendComment(final String text, final String emoticonUrl, final String attachedPath, final Callbacks.Callback3 callback) {
        final int progressId = showProgress();
        commentStartTime = DateUtil.getCurrentTimeMillis();

        if(canRetryWrite == false) {
            commentStartTime = lastFailedTime;
        }
        createThumbnail(attachedPath, new CommentWriteCallback(ReplyActivity.this, text, emoticonUrl, attachedPath, progressId, callback));
    }

    /**
     * Types other than 0, 1 and 2 make no request and never call callback. The empty second
     * argument and the activity's groupId field are passed to every request.
     */
    final void postComment(long timeMillis, String boardType, String replyId, String text, String
            emoticonUrl, List<_Map> attachedMap, String originThumbnailPath, String thumbPath, String
            originPath, final Callbacks.Callback2 callback) {
        int nType = Board.getTypeValue(boardType);
        switch(nType) {
            case 0:
                ApiClient.getInstance().postNoticeComment(groupId, "", replyId, timeMillis, text, emoticonUrl, attachedMap, originThumbnailPath, thumbPath, originPath, new Callbacks.Callback2(){
                    @Override
                    public void onDone(int result, Object data) {
                        notifyNoticeCommentResult(callback, result, data);
                    }
                });
                break;
            case 1:
                ApiClient.getInstance().postScheduleComment(groupId, "", replyId, timeMillis, text, emoticonUrl, attachedMap, originThumbnailPath, thumbPath, originPath, new Callbacks.Callback2(){
                    @Override
                    public void onDone(int result, Object data) {
                        notifyScheduleCommentResult(callback, result, data);
                    }
                });
                break;
            case 2:
                ApiClient.getInstance().postTimelineComment(groupId, "", replyId, timeMillis, text, emoticonUrl, attachedMap, originThumbnailPath, thumbPath, originPath, new Callbacks.Callback2(){
                    @Override
                    public void onDone(int result, Object data) {
                        notifyTimelineCommentResult(callback, result, data);
                    }
                });
                break;
        }
    }

    /**
     * The three notify helpers only guard against a null callback and pass result and data through
     * unchanged.
     */
    private static void notifyNoticeCommentResult(Callbacks.Callback2 callback, int result, Object data) {
        if(callback != null) {
            callback.onDone(result, data);
        }
    }

    private static void notifyTimelineCommentResult(final Callbacks.Callback2 callback, int result, Object data) {
        if(callback != null) {
            callback.onDone(result, data);
        }
    }

    private static void notifyScheduleCommentResult(Callbacks.Callback2 callback, int result, Object data) {
        if(callback != null) {
            callback.onDone(result, data);
        }
    }

    /**
     * Lists of fewer than two items use a smooth scroll, longer ones jump directly to the last
     * position; any failure, such as a missing helper, is printed and ignored.
     */
    private void scrollToLast() {
        try {
            int itemCount = mRvHelper.getItemCount();
            int idx = getLastItemPosition();
            if(itemCount < 2) {
                mRvList.smoothScrollToPosition(idx);
            } else {
                mRvList.scrollToPosition(idx);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both popups use the footer layout as their base view.
     */
    private void initPopups(View base, boolean isB2C) {
        initAttachPopup(base, isB2C);
        initEmoticonPopup(base);
    }

    /**
     * With the footer closed, the chosen popup is toggled and the footer opened at keypad height;
     * the soft keyboard is hidden when a popup keyboard is showing. With the footer open, a tap
     * either switches from the other popup to this one or closes the popup and brings back the
     * soft keyboard.
     */
    private void togglePopup(int which) {
        switch(which) {
            case WND_IDX_ATTACH_FILE:{
                    if(isFooterOpen() == false) {
                        togglePopupAt(ATTACH_POPUP_INDEX);
                        if(isAnyPopupKeyboardShown() == false) {
                            if(isAnyPopupKeyboardShown() == false) {
                                setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                            }
                            adjustFooterForKeypad(isAnyPopupKeyboardShown());
                        } else {
                            adjustFooterForKeypad(false);
                            setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

                            if(isAnyPopupKeyboardShown() == false) {
                                showSoftKeyboard(replyEditText);
                            } else {
                                hideKeypad(attachFileButton);
                            }
                        }
                    } else {
                        if(isAnyPopupKeyboardShown() == false) {
                            // saved records whether the emoticon popup was selected before it is
                            // hidden: if so, the tap switches to the attach popup, otherwise the
                            // soft keyboard returns.
                            boolean saved = isEmoticonButtonSelected();

                            if(emoticonPopup != null) {
                                emoticonPopup.hide();
                                setEmoticonSelected(false);
                            }

                            if(saved == true) {
                                togglePopupAt(ATTACH_POPUP_INDEX);
                            } else {
                                setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                                showSoftKeyboard(replyEditText);
                            }
                        } else {
                            togglePopupAt(ATTACH_POPUP_INDEX);
                            setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

                            if(isAnyPopupKeyboardShown() == false) {
                                showSoftKeyboard(replyEditText);
                            } else {
                                hideKeypad(attachFileButton);
                            }
                        }
                    }
            }
            break;

            default:{
                    // The emoticon button's selection is flipped first, so saved below reads the
                    // state after this tap.
                    setEmoticonSelected(!isEmoticonButtonSelected());
                    if(isFooterShown() == false) {
                        togglePopupAt(EMOTICON_POPUP_INDEX);
                        if(isAnyPopupKeyboardShown() == false) {
                            if(isAnyPopupKeyboardShown() == false) {
                                setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                            }
                            adjustFooterForKeypad(isAnyPopupKeyboardShown());
                        } else {
                            adjustFooterForKeypad(false);
                            setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

                            if(isAnyPopupKeyboardShown() == false) {
                                showSoftKeyboard(replyEditText);
                            } else {
                                hideKeypad(emoticonButton);
                            }
                        }
                    } else {
                        if(isAnyPopupKeyboardShown() == false) {
                            boolean saved = isEmoticonButtonSelected();

                            if(fileAttachPopup != null) {
                                fileAttachPopup.hide();
                            }

                            if(saved == true) {
                                setEmoticonSelected(true);
                                togglePopupAt(EMOTICON_POPUP_INDEX);
                            } else {
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                                showSoftKeyboard(replyEditText);
                            }
                        } else {
                            togglePopupAt(EMOTICON_POPUP_INDEX);
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

                            if(isAnyPopupKeyboardShown() == false) {
                                showSoftKeyboard(replyEditText);
                            } else {
                                hideKeypad(emoticonButton);
                            }
                        }
                    }
            }
            break;
        }
    }

    /**
     * A null popup makes the toggle a no-op; an unknown index does nothing.
     */
    private void togglePopupAt(int index) {
        switch(index) {
            case ATTACH_POPUP_INDEX:
                if(fileAttachPopup == null){
                    return;
                }
                fileAttachPopup.toggle();
                break;
            case EMOTICON_POPUP_INDEX:
                if(emoticonPopup == null){
                    return;
                }
                emoticonPopup.toggle();
                break;
        }
    }

    /**
     * Posted to the view's queue so focus and the input request happen after the current layout
     * pass; SHOW_IMPLICIT asks for the keyboard without forcing it.
     */
    private void showSoftKeyboard(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /**
     * The dismiss listener collapses the footer only when the emoticon popup is not also showing,
     * and calls onPopupWindowSizeChanged(0) so the keypad logic sees the change.
     */
    private void initAttachPopup(View base, boolean isB2C) {
        FileAttachIcons.initTagsAndIcons(FileAttachIcons.getResIds(isB2C, "gallery", "camera"));

        fileAttachPopup = new FileAttachPopupWindow(this, base, this, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(isFooterOpen() == true) {
                    if(isEmoticonPopupShowing() == false) {
                        setFooterVisible(false);
                        onPopupWindowSizeChanged(0);
                    }
                }
            }
        });
        fileAttachPopup.setOnGalleryClickListener(new FileAttachEvent.OnGalleryClickListener() {
            @Override
            public void onVideo() {

            }

            @Override
            public void onGallery() {
                if(isAnyPopupShowing()) {
                    hideAllPopups();
                    adjustFooterForKeypad(true);
                    setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                openAlbum();
            }
        });

        fileAttachPopup.setOnCameraClickListener(new FileAttachEvent.OnCameraClickListener() {
            @Override
            public void onCamera() {
                // Popups are closed before the camera starts so the footer is collapsed when the
                // activity returns.
                if(isAnyPopupShowing()) {
                    hideAllPopups();
                    adjustFooterForKeypad(true);
                    setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }

                if(mediaHelper != null) {
                    mediaHelper.doTakeCamera();
                }
                attachSourceIndex = 0;
            }
        });
    }

    private void initEmoticonPopup(View base) {
        // Inserted emoticons go in at the cursor, while a preview request shows the large emoticon
        // preview above the footer instead of inserting text.
        emoticonPopup = new EmoticonPopupWindow(this, base, replyEditText, new OnEmoticonListener() {
            @Override
            public void delete() {

            }

            @Override
            public void insert(Spanned spanned) {
                try {
                    // With no selection the start is -1 and the insert throws; the catch swallows
                    // it, so no emoticon is inserted.
                    int position = replyEditText.getSelectionStart();
                    replyEditText.getText().insert(position, spanned);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void preview(String emoticonUrl, String previewUrl) {
                showPreview(emoticonUrl, previewUrl, true);
            }
        }, this, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(isFooterOpen() == true) {
                    if(isAttachPopupShowing() == false) {
                        setFooterVisible(false);
                        onPopupWindowSizeChanged(0);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.et_reply:
                // If the last item was visible before the tap, the list is scrolled to the end
                // after 100 ms so it stays at the bottom while the keyboard or popup opens.
                if(mRvHelper.findLastVisibleItemPosition() == (mRvHelper.getItemCount() - 1)) {
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRvList.smoothScrollToPosition(getLastItemPosition());
                        }
                    }, 100);
                }
                break;
            case R.id.btn_attach_file:
                // The list is scrolled back to the end after the popup toggles, so the newest
                // comment stays visible.
                togglePopup(WND_IDX_ATTACH_FILE);

                if(mRvHelper.findLastVisibleItemPosition() == (mRvHelper.getItemCount() - 1)) {
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRvList.smoothScrollToPosition(getLastItemPosition());
                        }
                    }, 100);
                }
                break;
            case R.id.btn_emoticon:
                togglePopup(WND_IDX_EMOTICON);
                if(mRvHelper.findLastVisibleItemPosition() == (mRvHelper.getItemCount() - 1)) {
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRvList.smoothScrollToPosition(getLastItemPosition());
                        }
                    }, 100);
                }
                break;
            case R.id.btn_create_comment:
                // All three values are captured before hidePreviewEmoticon clears
                // previewEmoticonUrl. getEditorHtmlText may also rewrite the editor, so it must
                // run before setEditorText("") empties it.
                final String text = getEditorHtmlText();
                final String emoticonUrl = previewEmoticonUrl;
                final String filePath = attachedFilePath;
                hidePreviewEmoticon();
                // Nothing is sent without text, image or emoticon, but the preview has already
                // been hidden.
                if(Utils.isEmpty(text) && Utils.isEmpty(filePath) && Utils.isEmpty(emoticonUrl)) {
                    return;
                }
                setEditorText("");
                previewEmoticonUrl = "";
                final View view = v;
                doSendComment(text, emoticonUrl, filePath, new Callbacks.Callback3() {
                    @Override
                    public void onDone(int result, Object data, Object attachData) {
                        // Only a result of 0 with a reply object continues; on failure
                        // attachedFilePath is kept and the thumbnail container stays visible.
                        if(result == 0) {
                            if(data == null) {
                                return;
                            }

                            attachedFilePath = "";
                            // After a post the comments are reread from the local database into
                            // the cache, not taken from the server reply, and the list then jumps
                            // to its last item.
                            loadCommentsAsync(new Callbacks.Callback0() {
                                @Override
                                public void onDone() {
                                    if(mAdapter != null) {
                                        cacheComments(getItems());
                                        mAdapter.setItems(getItems());
                                    }
                                    if(mainContainer != null) {
                                        mainContainer.setVisibility(View.GONE);
                                    }
                                    setSendEnabled(false);
                                    notifyAdapter();

                                     view.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mRvList.scrollToPosition(getLastItemPosition());
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
                break;
            // Discards the attached image; send stays enabled only if the editor still has text.
            case R.id.iv_close:
                if(isEditorEmpty()) {
                    setSendEnabled(false);
                }
                mainContainer.setVisibility(View.GONE);
                attachedFilePath = "";
                break;
            case R.id.v_preview:
                hidePreviewEmoticon();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * A cached URL preview from UrlPreviewDB is attached before the comment is stored, and any
     * comment with the same _id is replaced.
     */
    private void cacheComment(Comment item) {
        if(item == null) {
            return;
        }

        if(TextUtils.isEmpty(item.preview_url) == false) {
            UrlPreview data = UrlPreviewDB.getInstance().get(item.preview_url);
            if(data != null) {
                item.setUrlPreview(item.preview_url, data);
            }
        }
        mComments.put(item._id, item);
    }

    /**
     * Comments are ordered by reg_dt as case-insensitive strings, with empty or null dates first;
     * this is chronological only while every reg_dt has the same fixed-width, largest-unit-first
     * format.
     */
    private static final Comparator<Comment> commentDateComparator = new Comparator<Comment>() {
        @Override
        public int compare(Comment o1, Comment o2) {
            String reg_dt1 = "";
            String reg_dt2 = "";
            reg_dt1 = (TextUtils.isEmpty(o1.reg_dt) ? "" : o1.reg_dt);
            reg_dt2 = (TextUtils.isEmpty(o2.reg_dt) ? "" : o2.reg_dt);
            return reg_dt1.compareToIgnoreCase(reg_dt2);
        }
    };

    /**
     * The worker's result is mapped to (0, preview) on success and (-1, progressId) on failure.
     */
    private void fetchUrlPreview(String itemId, String url, final Callbacks.Callback2 callback) {
        UrlPreviewWorker.Item item = new UrlPreviewWorker.Item(itemId, url,
                (result, progressId, previewUrl, preview) -> notifyUrlPreviewResult(callback, result, progressId, previewUrl, preview));

        UrlPreviewWorker.getInstance().gets(item);
    }

    private static void notifyUrlPreviewResult(Callbacks.Callback2 callback, boolean result, int progressId,
                                               String url, UrlPreview item) {
        if(callback != null) {
            callback.onDone((result == true ? 0 : -1), (result == false ? progressId : item));
        }
    }

    // Collects ids of like and reply authors that are not yet known locally and fetches their info.
    private void fetchUnknownUsers(final String groupId, List<_Good> goods, List<_Reply> replies) {
        // Nothing is requested when no ids are unknown, and the list refreshes only when the
        // request returns code 0.
        collectUnknownIds(goods, replies, new Callbacks.Callback2() {
            @Override
            public void onDone(int result, Object data) {
                if(data != null) {
                    List<String> ids = (List<String>) data;
                    if(ids.isEmpty()) {
                        return;
                    }
                    requestUserInfos(groupId, ids, new Callbacks.Callback1() {
                        @Override
                        public void onDone(int code) {
                            if(code == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyAdapter();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs on a background thread and calls back from there. Ids are deduplicated through the map,
     * so a user who both liked and replied is requested once; empty or null inputs give an empty
     * list.
     */
    private void collectUnknownIds(final List<_Good> goods, final List<_Reply> replies, final Callbacks.Callback2 callback) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                List<String> ids = new ArrayList<>();
                if(goods == null || goods.isEmpty()) {
                    if(replies == null || replies.isEmpty()) {
                        if(callback != null) {
                            callback.onDone(0, ids);
                        }
                        return;
                    }
                }

                HashMap<String, String> unknownIds = new HashMap<>();
                if(goods != null) {
                    for(_Good good : goods) {
                        String id = good.id;
                        if(TextUtils.isEmpty(id) || !AccountContacts.isUnknowId(App.getAccountId(), id)) {
                            continue;
                        }
                        unknownIds.put(id, id);
                    }
                }
                if(replies != null) {
                    for(_Reply reply : replies) {
                        String creator_id = reply.creator_id;
                        if(TextUtils.isEmpty(creator_id) || !AccountContacts.isUnknowId(App.getAccountId(), creator_id)) {
                            continue;
                        }
                        unknownIds.put(creator_id, creator_id);
                    }
                }
                if(!unknownIds.isEmpty()) {
                    ids.addAll(unknownIds.values());
                }
                if(callback != null) {
                    callback.onDone(0, ids);
                }
            }
        });
    }

    /**
     * Members of a specific group are fetched as group users; an empty group id or the fixed id
     * also checked in isGroupEmptyOrDefault uses the multi-account lookup with a deduplicated id
     * set.
     */
    private void requestUserInfos(String groupId, List<String> ids, Callbacks.Callback1 callback) {
        if(!TextUtils.isEmpty(groupId) && !"000000010000010001000000".equals(groupId)) {
            requestGroupUsers(groupId, ids, callback);
        } else {
            HashSet<String> idSet = new HashSet<>(ids);
            ApiClient.getInstance().getAccountInfoMulti(idSet, (result, data) -> notifyAccountInfoResult(callback, result, data));
        }
    }

    private void requestGroupUsers(String groupId, List<String> ids, Callbacks.Callback1 callback) {
        ApiClient.getInstance().getGroupUsers(groupId, ids, (result, data) -> notifyGroupUsersResult(callback, result, data));
    }

    private static void notifyAccountInfoResult(Callbacks.Callback1 callback, int result, Object data) {
        if(callback != null) {
            callback.onDone(result);
        }
    }

    private static void notifyGroupUsersResult(Callbacks.Callback1 callback, int result, Object data) {
        if(callback != null) {
            callback.onDone(result);
        }
    }

    /**
     * The group's name is used when a group was loaded in onCreate, and the party's name
     * otherwise.
     */
    public String getTitleName() {
        return (mGroup != null ? mGroup : mParty).name;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case REQUEST_MODIFY_COMMENT:
                break;

            // Result of the camera capture: after popups close, the captured original becomes
            // attachedFilePath and is shown in LocalImageViewActivity for confirmation, whose OK
            // result comes back as SEND_SELECT_ALBUM.
            case 0:
                App.setNotCheckingPassword(true);

                if (resultCode != RESULT_OK) {
                    return;
                }

                if(isAnyPopupShowing()) {
                    hideAllPopups();
                    adjustFooterForKeypad(true);
                    setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }

                if(mediaHelper.isEmptyCaptureUri() == true) {
                    return;
                }

                mediaHelper.setReqPickFromCamera();
                setSendEnabled(true);
                attachedFilePath = mediaHelper.getOrgFile();
                FileListModel model = FileUtil.getFileListModel(mediaHelper.getOrgFile(), true);
                List<FileListModel> imageFileList = new ArrayList<>();
                imageFileList.add(0, model);
                List<FileListModel> selectImageFileList = new ArrayList<>();
                selectImageFileList.add(model);
                Intent intent = new Intent(this, LocalImageViewActivity.class);
                intent.putExtra("fileImageList", (Serializable) selectImageFileList);
                intent.putExtra("actionName", getResources().getString(R.string.action_add));
                startActivityForResult(intent, SEND_SELECT_ALBUM);
                break;
            // Result of an album pick: the picked image is taken in through mediaHelper without
            // cropping and shown in LocalImageViewActivity for confirmation.
            case 1:
                App.setNotCheckingPassword(true);

                if (resultCode != RESULT_OK) {
                    return;
                }

                if(isAnyPopupShowing()) {
                    hideAllPopups();
                    adjustFooterForKeypad(true);
                    setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }

                if(mediaHelper.isEmptyAlbum(data) == true) {
                    return;
                }

                mediaHelper.setReqPickFromAlbumNoCrop(this, data.getData());

                final FileListModel model2 = FileUtil.getFileListModel(mediaHelper.getOrgFile(), true);
                List<FileListModel> imageFileList2 = new ArrayList<>();
                imageFileList2.add(0, model2);

                List<FileListModel> selectImageFileList2 = new ArrayList<>();
                selectImageFileList2.add(model2);
                Intent intent2 = new Intent(this, LocalImageViewActivity.class);
                intent2.putExtra("fileImageList", (Serializable) selectImageFileList2);
                intent2.putExtra("actionName", getResources().getString(R.string.action_add));
                startActivityForResult(intent2, SEND_SELECT_ALBUM);
                break;
            case MODIFY_BOARD_DETAIL:
                break;
            // The confirmed image is resized and thumbnailed in the background; on success the
            // thumbnail is shown on the UI thread, replacing any emoticon preview. doSendComment
            // resizes attachedFilePath again when the comment is sent.
            case SEND_SELECT_ALBUM:
                if(resultCode != RESULT_OK) {
                    return;
                }
                setSendEnabled(true);

                isAttachLargeFile = (data != null ? data.getBooleanExtra("is_attach_largefile", false) : false);

                createThumbnail(attachedFilePath, new Callbacks.Callback3() {
                    @Override
                    public void onDone(int result, Object data, Object data1) {
                        if(result == -1) {
                            return;
                        }
                        thumbnailPath = (String) data;
                        thumbnailResultPath = (String) data1;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    previewView.setVisibility(View.GONE);
                                    previewEmoticonUrl = "";
                                    mainContainer.setVisibility(View.VISIBLE);
                                    GlideApp.with(ReplyActivity.this).load(thumbnailResultPath).into(thumbPhotoView);
                                }
                                catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
                break;
            // Only request code 900 is passed on to the base class.
            case 900:
                super.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * Pending handler callbacks are dropped first so none run after teardown; the comment cache is
     * cleared and the media helper released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        clearCommentCache();
        if(mediaHelper != null) {
            mediaHelper.uninit();
            mediaHelper = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean isB2B = !isB2C();
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        setTheme((isB2B) ? R.style.AppBase_Theme_B2B : R.style.AppBase_Theme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reply);

        Intent intent = getIntent();
        String flag = getIntentStr(intent, "replyon");
        if (flag.equals("on")) {
            shouldFocusOnResume = true;
        } else {
            shouldFocusOnResume = false;
        }

        boardType = getIntentStr(intent, "boardType");
        boardId = getIntentStr(intent, "_id");
        replyId = getIntentStr(intent, "reply_id");
        groupId = getIntentStr(intent, "group_id");
        partyId = getIntentStr(intent, "party_id");
        accountId = getIntentStr(intent, "account_id");
        createName = getIntentStr(intent, "create_name");
        boardTitle = getIntentStr(intent, "title");
        boardLabel = getIntentStr(intent, "label");
        isAdmin = intent.getBooleanExtra("isAdmin", false);

        // Views are bound before the keyboard detector is set up and before the reply mention is
        // inserted, because both use replyEditText.
        bindViews(!isB2B);

        setSoftKeyboardDetact(getWindow().getDecorView(), new OnSoftKeyboardListener() {
            @Override
            public void onOpened() {
                // When the system keyboard opens, any popup is closed so the two never overlap.
                if(isAnyPopupShowing()) {
                    hideAllPopups();
                    adjustFooterForKeypad(true);
                    setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }

            @Override
            public void onClosed() {

            }

            @Override
            public void onSizeChanged(int height) {
                onPopupWindowSizeChanged(height);
            }
        });

        mIsInit = true;
        // With an account id in the intent, the editor starts with that user's mention, using
        // create_name when no name is found.
        if(!accountId.isEmpty()) {
            replyPrefix = getDisplayName(groupId, accountId, createName) + " ";
            replyPrefixes.put(accountId, replyPrefix);

            setEditorText(replyPrefix);
        }

        mediaHelper = new MediaHelper(this);

        // A specific group loads the group and its board; an empty group id or the fixed id loads
        // the party instead, which getTitleName then uses.
        if(!Utils.isEmpty(groupId) && !groupId.equals("000000010000010001000000")) {
            loadBoardInfo(groupId);
        } else {
            loadParty(partyId);
        }
    }

    /**
     * Runs on the disk IO executor: comments from the database are merged into the cache without
     * removing entries no longer stored there, and the callback is then run on the main thread.
     */
    private void loadLocalRepliesThen(Callbacks.Callback0 callback) {
        List<Comment> items = getReplyCommentsFromLocalDB();
        if(items == null || items.isEmpty()) {
        } else {
            cacheComments(items);
        }
        runOnMainUiThread(() -> notifyDone(callback));
    }

    private static void notifyDone(Callbacks.Callback0 callback) {
        if(callback != null) {
            callback.onDone();
        }
    }

    private void loadParty(String partyId) {
        if(mParty != null) {
            mParty = null;
        }
        mParty = DBManager.getInstance().getParty(partyId, "");
    }

    /**
     * Only types 0 and 2 load mBoard; for any other type it keeps its previous value.
     */
    private void loadBoardInfo(String groupId) {
        if(mGroup != null) {
            mGroup = null;
        }
        mGroup = GroupDB.getInstance().get(groupId);

        int nType = Board.getTypeValue(boardType);
        switch(nType) {
            case 0:
                mBoard = DBManager.getInstance().getNotice(groupId, "", boardId);
                break;
            case 2:
                mBoard = DBManager.getInstance().getTimeline(groupId, "", boardId);
                break;
        }
    }

    public List<Comment> getReplyCommentsFromLocalDB() {
        return DBManager.getInstance().getReplyComments(boardType, replyId);
    }

    private void cacheComments(List<Comment> items) {
        if(items != null && items.isEmpty() == false) {
            for (Comment item : items) {
                cacheComment(item);
            }
        }
    }

    /**
     * An intent with "file_paths" makes the first path the attachment and opens the confirmation
     * screen with the large-file flag and a hidden bottom view. Any other intent resets the
     * screen: the cache is cleared, mIsInit is set so onResume reloads, the editor is emptied, and
     * the popups are rebuilt for the group. The new intent is not stored with setIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        final ArrayList<String> resultList = intent.getStringArrayListExtra("file_paths");
        isAttachLargeFile = intent.getBooleanExtra("is_attach_largefile", false);
        if(resultList != null && resultList.isEmpty() == false) {
            attachedFilePath = resultList.get(0);
            FileListModel model = FileUtil.getFileListModel(resultList.get(0), true);
            List<FileListModel> imageFileList = new ArrayList<>();
            imageFileList.add(0, model);
            List<FileListModel> selectImageFileList = new ArrayList<>();
            selectImageFileList.add(model);
            Intent intent1 = new Intent(this, LocalImageViewActivity.class);
            intent1.putExtra("fileImageList", (Serializable) selectImageFileList);
            intent1.putExtra("actionName", getResources().getString(R.string.action_add));
            intent1.putExtra("is_attach_largefile", isAttachLargeFile);
            intent1.putExtra("hide_bottom_view", true);
            startActivityForResult(intent1, SEND_SELECT_ALBUM);
        } else {
            clearCommentCache();

            mIsInit = true;
            setEditorText("");

            if(fileAttachPopup != null) {
                FileAttachIcons.initTagsAndIcons(FileAttachIcons.getResIds(Group.isB2C(groupId), "gallery", "camera"));
                fileAttachPopup.updateView(true);
            }
            if(emoticonPopup != null) {
                emoticonPopup.initEmoticonPopupWindow(groupId);
            }
        }
    }

    private void clearCommentCache() {
        if(mComments != null) {
            mComments.clear();
        }
    }

    private boolean isDeletedUser(String accountId) {
        return GroupUserManager.isDeleted(accountId);
    }

    private void showDeletedUserDlg() {
        showMessageBox(String.format(getString(R.string.msg_group_user_deleted), getTitleName()));
    }

    /**
     * The group-specific profile screen is used only for a non-B2C group whose loaded UI settings
     * enable profiles.
     */
    private boolean isGroupUserProfile(String groupId) {
        boolean b = false;

        if(Group.isB2C(groupId) == false && mGroup != null && mGroup.ui != null && mGroup.ui.isUseProfile() == true) {
            b = true;
        }

        return b;
    }

    private void startProfileActivity(String accountId, String name, String groupId) {
        Class<?> clazz = null;
        if(isGroupUserProfile(groupId) == false) {
            clazz = ProfileActivity.class;
        } else {
            clazz = GroupUserProfileActivity.class;
        }
        Intent intent = new Intent(this, clazz);
        intent.putExtra("account_id", accountId);
        intent.putExtra("name", name);
        intent.putExtra("group_id", groupId);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * The dismiss listener receives the pressed button, and onDeleteConfirmed acts only on the
     * positive one.
     */
    public void showDeleteReplyCommentDlg(final String boardType, final String replyId, final Comment comment, final Callbacks.Callback1 resultCallback) {
        MessageBox.Builder messageBoxBuilder = (MessageBox.Builder) MessageBox.with(ReplyActivity.this)
                .setTitle(getString(R.string.deleted_comment_quest_title))
                .setMessage(getString(R.string.deleted_comment_quest))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setPositiveButton(getString(R.string.delete))
                .setOnDismissListener(which -> {
                    onDeleteConfirmed(boardType, replyId, comment, resultCallback, which);
                });

        messageBoxBuilder.show();
    }

    private void requestDeleteReplyComment(String boardType, String replyId, String itemId, final Callbacks.Callback1 resultCallback) {
        ApiClient.getInstance().deleteReplyComment(boardType, replyId, itemId, new Callbacks.Callback2() {
            @Override
            public void onDone(int result, Object data) {
                notifyDeleteReplyResult(resultCallback, result, data);
            }
        });
    }

    private static void notifyDeleteReplyResult(Callbacks.Callback1 callback, int result, Object data) {
        if(callback != null) {
            callback.onDone(result);
        }
    }

    /**
     * An empty id, or any exception while comparing with the signed-in account id, counts as not
     * mine.
     */
    private boolean isMyAccount(String accountId) {
        boolean isMine = false;
        if (TextUtils.isEmpty(accountId) == true) {
            return isMine;
        }

        try {
            String myId = App.getAccountId();

            if (myId.equals(accountId)) isMine = true;
        } catch (Exception e) {

        }
        return isMine;
    }

    /**
     * Leaving the screen hides the keyboard and closes popups and the footer, so the screen
     * reopens with the footer collapsed.
     */
    @Override
    protected void onPause() {
        super.onPause();

        setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        CommonUtil.hideKeypad(this, replyEditText);

        if(isAnyPopupShowing() == true) {
            hideAllPopups();
            adjustFooterForKeypad(true);
            setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * The header is read synchronously and passed to the adapter, and the comments are then loaded
     * on the disk executor; callback runs on the main thread after the adapter gets the sorted
     * items. Without an adapter no comments are loaded and callback is not called.
     */
    private void refreshReplies(Callbacks.Callback0 callback) {
        loadReplyHeader(new Callbacks.Callback0() {
            @Override
            public void onDone() {
                if(mAdapter != null) {
                    if(mReplyHeader != null) {
                        mAdapter.setHeader(mReplyHeader);
                    }

                    notifyAdapter();

                    loadCommentsAsync(new Callbacks.Callback0() {
                        @Override
                        public void onDone() {
                            if(mAdapter != null) {
                                mAdapter.setItems(getItems());
                            }

                            if(callback != null) {
                                callback.onDone();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns a sorted copy of the cache, so the adapter never holds the live map's values.
     */
    private List<Comment> getItems() {
        ArrayList<Comment> items = new ArrayList<Comment>();
        if(mComments != null) {
            items.addAll(mComments.values());
            sort(items);
        }

        return items;
    }

    private void sort(List<Comment> items) {
        Collections.sort(items, commentDateComparator);
    }

    /**
     * Reads the header synchronously on the calling thread; a missing reply leaves mReplyHeader
     * null, and the adapter's header is then not replaced.
     */
    private void loadReplyHeader(Callbacks.Callback0 callback) {
        if(mReplyHeader != null) {
            mReplyHeader = null;
        }

        mReplyHeader = getReplyFromLocalDB();
        if(callback != null) {
            callback.onDone();
        }
    }

    public _Reply getReplyFromLocalDB() {
        return DBManager.getInstance().getReply(boardType, boardId, replyId);
    }

    private void loadCommentsAsync(Callbacks.Callback0 callback) {
        AppExecutors.getInstance().getDiskIOExecutor().execute(() -> loadLocalRepliesThen(callback));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Type 1 boards hide the attach button; other types reset the attach popup's tags.
        int type = Board.getTypeValue(boardType);
        if (type == 1) {
            if (attachFileButton != null) attachFileButton.setVisibility(View.GONE);
        } else {
            FileAttachIcons.initTags("gallery", "camera");
        }

        // While mIsInit is true, every resume rereads the header and comments from the local
        // database.
        if(mIsInit == true) {
            refreshReplies(new Callbacks.Callback0() {
                @Override
                public void onDone() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyAdapter();
                            // The focus request from the intent is honoured once: the keyboard
                            // opens, the list scrolls to the end after 500 ms, and the flag is
                            // cleared.
                            if (shouldFocusOnResume) {
                                showSoftKeyboard(replyEditText);
                                replyEditText.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollToLast();
                                    }
                                }, 500);
                                shouldFocusOnResume = false;
                            }
                        }
                    });
                }
            });
        } else {
            notifyAdapter();
            mIsInit = false;
        }

        setTitle(getTitleName(), "");
    }

    @Override
    protected void onStart() {
        super.onStart();
        cancelNotification();
    }

    /**
     * Lowers the stored badge count by one and never below zero: 0 stays 0 and 3 becomes 2; the
     * launcher badge gets the same value.
     */
    protected void onUpdateAppBadge() {
        int count = PreferenceUtil.getInstance(this).getAppBadgeCount();
        count = count - 1;
        if (count < 0) {
            count = 0;
        }
        PreferenceUtil.getInstance(this).setAppBadgeCount(count);
        AppIconBadge.setBadge(this, count);
    }


    /**
     * Text with a space is turned into chips: each space-separated word is drawn from the chips
     * layout into a bitmap and placed as an ImageSpan over that word. The offsets assume no
     * leading spaces and exactly one space between words: "ab cd" gives spans 0-2 and 3-5. Text
     * without any space is left untouched.
     */
    public void setChips(String text) {
        if (text.toString().contains(" ")) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            String[] result1 = text.trim().split(" ");
            int currentLength = 0;

            for (String value : result1) {
                LayoutInflater lf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                TextView textView = (TextView) lf.inflate(R.layout.chips_edittext, null);
                textView.setText(value);

                int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                textView.measure(spec, spec);
                textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
                // The view is measured and laid out by hand because it is never attached; its
                // drawing cache is then copied into a mutable bitmap for the span.
                Bitmap b = Bitmap.createBitmap(textView.getWidth(), textView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);

                c.translate(-textView.getScrollX(), -textView.getScrollY());
                textView.draw(c);
                textView.setDrawingCacheEnabled(true);
                Bitmap cacheBmp = textView.getDrawingCache();
                Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
                textView.destroyDrawingCache();

                BitmapDrawable bitmapDrawable = new BitmapDrawable(viewBmp);
                bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(bitmapDrawable);
                ssb.setSpan(span, currentLength, currentLength + value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                currentLength += value.length() + 1;
            }
            replyEditText.setText(ssb);
            replyEditText.setSelection(replyEditText.getText().length());
        }
    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }
}
