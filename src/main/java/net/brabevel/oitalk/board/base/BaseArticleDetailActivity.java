/*
 * Runs an article detail screen: a vertical list holding the article header and its replies, above
 * a reply bar with text input, an attach-file popup, an emoticon popup and two attachment
 * previews. The activity is the View side of ArticleDetailContract. Taps, long presses, link
 * clicks and list scrolls are forwarded to ArticleDetailPresenter, which answers through the
 * update, show and start methods below. Most of those callbacks hop onto the main thread and
 * refresh the adapter through a runnable posted on a main-looper handler. Popups, the footer panel
 * under them and the window soft-input mode are shared state, kept in step by one repeated
 * collapse sequence.
 */
package net.brabevel.oitalk.board.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DownloadFileFromURL;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.SysUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.LocalImageViewActivity;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.MediaHelper;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.ActivityManager;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.FileListModel;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.board.base.data.RCItem;
import net.brabevel.oitalk.board.base.presenter.ArticleDetailContract;
import net.brabevel.oitalk.board.base.presenter.ArticleDetailPresenter;
import net.brabevel.oitalk.chat.BackPressEditText;
import net.brabevel.oitalk.customview.textview.LinkifyUtils;
import net.brabevel.oitalk.customview.textview.TextViewLinkMovement;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.group.GroupTabType;
import net.brabevel.oitalk.group.MENU_ID;
import net.brabevel.oitalk.group.main.GroupMainActivity;
import net.brabevel.oitalk.group.main.data.GDInfo;
import net.brabevel.oitalk.imageviewer.ImageDetailViewerActivity;
import net.brabevel.oitalk.intro.SplashScreenActivity;
import net.brabevel.oitalk.keyboard.OnSoftKeyboardListener;
import net.brabevel.oitalk.keyboard.attach.FileAttachEvent;
import net.brabevel.oitalk.keyboard.attach.FileAttachIcons;
import net.brabevel.oitalk.keyboard.attach.FileAttachPopupWindow;
import net.brabevel.oitalk.keyboard.emoticon.EmoticonPopupWindow;
import net.brabevel.oitalk.keyboard.emoticon.OnEmoticonListener;
import net.brabevel.oitalk.keyboard.listener.OnPopupWindowSizeChangedListener;
import net.brabevel.oitalk.map.MapDetailsActivity;
import net.brabevel.oitalk.media.AlbumListActivity;
import net.brabevel.oitalk.organization.InformationProvidedConsent;
import net.brabevel.oitalk.profile.GroupUserProfileActivity;
import net.brabevel.oitalk.profile.ProfileActivity;
import net.brabevel.oitalk.thinkcall.ThinkCallBuilder;
import net.brabevel.oitalk.thinkcall.ThinkCallV2;
import net.brabevel.oitalk.customview.recyclerview.RecyclerViewPositionHelper;

/**
 * Besides the contract view, the activity is its own click listener for the reply-bar buttons and
 * previews. It is also the size-change listener handed to both popups, and the TextWatcher that
 * keeps the send button in step with the reply text; that watcher is attached in onResume and
 * detached in onPause.
 */
public class BaseArticleDetailActivity extends BasePermissionActivityV2 implements ArticleDetailContract.View
      , View.OnClickListener, OnPopupWindowSizeChangedListener, TextWatcher {

    /**
     * Selector values for toggleFooterPanel, togglePopup and isPopupKeyboardVisible; any other
     * value matches no case in those switches, so nothing is toggled and no keyboard counts as
     * visible.
     */
    public static final int WND_IDX_ATTACH_FILE  =  0;
    public static final int WND_IDX_EMOTICON     =  1;

    /**
     * Item decoration that inserts a gap above every row and draws the list_item_divider drawable
     * under each visible child, both sized by the spacing passed in.
     */
    public class CustomRecyclerDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;
        /**
         * Loaded once per decoration from the activity's context and reused for every child on
         * every draw pass.
         */
        private Drawable divider;

        public CustomRecyclerDecoration(int _spacing) {
            spacing = _spacing;
            divider = ContextCompat.getDrawable(BaseArticleDetailActivity.this, R.drawable.list_item_divider);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every item, the first included, is pushed down by the spacing; left, right and
            // bottom keep whatever the superclass set.
            outRect.top = spacing;
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

            // A spacing of zero draws no dividers at all, which is how initViews installs this
            // decoration, so the list shows neither gaps nor divider lines.
            if (spacing == 0) {
                return;
            }

            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
                // The divider starts just below the child's bottom margin: a child whose bottom is
                // at 200 px with an 8 px margin gets a divider from 208 px down to 208 plus the
                // drawable's intrinsic height, spanning the list width inside its padding.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

    }

    /**
     * Header views for the app bar; every use below checks them for null, so the getters and
     * setters fall back to empty text or do nothing while they are unset.
     */
    private Toolbar       toolbar = null;
    private TextView      titleView = null;
    private TextView      labelView = null;
    private LinearLayout  customViewLayout = null;
    private RelativeLayout customViewContainer = null;

    private RelativeLayout  mainContainer;
    /**
     * Built from mRvList in initViews and read for item counts inside delayed scroll runnables,
     * which first check that it is still set.
     */
    protected RecyclerViewPositionHelper mRvHelper = null;
    protected RecyclerView  mRvList = null;
    protected BaseArticleDetailAdapter mAdapter = null;

    /** AttachFile Layout */
    private FrameLayout footerAttachLayout = null;
    /**
     * Reply input whose back key closes any open popup keyboard before the activity sees the
     * press.
     */
    private BackPressEditText replyEdit = null;
    private LinearLayout attachFileButton = null;
    private LinearLayout  emoticonButton  = null;
    private FrameLayout createReplyButton = null;
    /**
     * Both popups are anchored to footerAttachLayout, and each one's dismiss listener hides that
     * footer only when the other popup is not showing.
     */
    private FileAttachPopupWindow attachPopup = null;
    private EmoticonPopupWindow   emoticonPopup = null;
    private RoundedImageView thumbImage;
    private View closeButton;
    private MediaHelper mediaHelper = null;
    /**
     * Preview strip for a chosen emoticon; mainContainer holds the photo thumbnail.
     * showPreviewEmoticon and showThumbnail each hide the other, so at most one of them is made
     * visible by these methods.
     */
    private View previewView=null;
    private ImageView previewImage=null;
    /**
     * Custom app-bar layout id returned to the base class; -1 means none, and onNewIntent applies
     * a new id only when it is positive.
     */
    private int appBarResId = -1;

    protected ArticleDetailPresenter  mPresenter = null;

    /**
     * Bound to the main looper so notifyRunnable touches the adapter on the UI thread whichever
     * thread calls notifyAdapter.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted by notifyAdapter; each post queues its own run, and onDestroy removes pending runs so
     * none touches the adapter after teardown.
     */
    private Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            BaseArticleDetailAdapter adapter = getAdapterOrNull();
            if (adapter != null) {
                adapter.notifyAdapter();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read once, then used both to choose the theme and to pick the attach icon set in
        // createAttachPopup.
        boolean isB2C = isB2C();

        Intent intent = getIntent();
        // When the intent selects a group the field keeps -1; otherwise a missing appbar_res_id
        // extra defaults to the custom_action_bar layout.
        if (!isSelectedGroup(intent)) {
            appBarResId = intent.getIntExtra("appbar_res_id", R.layout.custom_action_bar);
        }

        // The theme has to be set before super.onCreate so the window and every view inflated
        // afterwards are created with it.
        if (isB2C) {
            setTheme(R.style.AppBase_Theme);
        } else {
            setTheme(R.style.AppBase_Theme_B2B);
        }
        super.onCreate(savedInstanceState);

        // A launch restored from recent history goes through the splash screen and closes this
        // instance; layout, popups and mediaHelper are then never created, which the null checks
        // in onDestroy and elsewhere account for.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) !=0) {
            Intent intro = new Intent(this, SplashScreenActivity.class);
            startActivity(intro);
            finish();
        }
        else {
            setContentView(R.layout.activity_detail_board);
            initViews(isB2C);

            mediaHelper = new MediaHelper(this);

            // Ties the system keyboard to the custom popups: opening the real keyboard closes
            // them, and height changes are checked against the footer size.
            setSoftKeyboardDetact(getWindow().getDecorView(), new OnSoftKeyboardListener() {
                @Override
                public void onOpened() {
                    // Collapse sequence used throughout: hide both popups, shrink the footer to
                    // zero height and gone, then return the window to ADJUST_RESIZE so the list
                    // resizes for the real keyboard.
                    if (isAnyPopupShowing()) {
                        hideAllPopups();
                        updateFooterLayout(true);
                        setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                }

                @Override
                public void onSizeChanged(int keyboardHeight) {
                    // Passes the measured keyboard height on, so a stale footer height is detected
                    // and the footer collapsed.
                    BaseArticleDetailActivity.this.onPopupWindowSizeChanged(keyboardHeight);
                }

                @Override
                public void onClosed() { }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Releases, in turn, pending adapter refreshes, the back-press hook on the reply field,
        // the media helper and the presenter's reference to this view; each step checks for null
        // because onCreate may have skipped view setup.
        super.onDestroy();

        if (handler != null) {
            handler.removeCallbacks(notifyRunnable);
        }

        if (replyEdit != null) {
            replyEdit.setOnBackPressListener(null);
        }

        if (mediaHelper != null) {
            mediaHelper.uninit();
        }
        mediaHelper = null;

        // After this the presenter field is null, and every callback that reaches the activity
        // later finds it null and returns without acting.
        if (mPresenter != null) {
            mPresenter.onDetachView();
        }
        mPresenter = null;
    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    private void initViews(boolean isB2C) {

        // Binds the reply bar and list, wires every listener and builds both popups; it must run
        // after setContentView because every lookup reads the inflated layout.
        mRvList = findViewById(R.id.rv_list);
        footerAttachLayout = findViewById(R.id.ll_footer_attach_file);
        attachFileButton = findViewById(R.id.btn_attach_file);
        emoticonButton = findViewById(R.id.btn_emoticon);
        createReplyButton = findViewById(R.id.btn_create_reply);
        replyEdit = findViewById(R.id.et_reply);
        // Focus starts in the reply field so the keyboard and emoticon insertion target it by
        // default.
        replyEdit.requestFocus();

        thumbImage = findViewById(R.id.iv_thumb_photo);
        closeButton = findViewById(R.id.iv_close);
        mainContainer = findViewById(R.id.v_main_container);
        closeButton.setOnClickListener(this);

        previewView=findViewById(R.id.v_preview);
        previewImage=previewView.findViewById(R.id.iv_emoticon);
        previewView.setOnClickListener(this);

        final LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvList.setLayoutManager(manager);
        // Spacing 0 gives no gaps and no dividers; see CustomRecyclerDecoration.
        mRvList.addItemDecoration(new CustomRecyclerDecoration(0));
        // Created only after the layout manager is set, so item counts read through it come from
        // the attached list.
        mRvHelper = RecyclerViewPositionHelper.createHelper(mRvList);

        // The adapter reports every row interaction through this listener; each handler checks the
        // presenter for null, and most of them collapse open popups before acting so a new screen
        // or dialog does not open over the footer panel.
        mAdapter = new BaseArticleDetailAdapter(this, GlideApp.with(this)
                , new OnArticleDetailEventListener() {
            @Override
            public void getUrlPreview(String userId, String messageId, String url) {
                if (mPresenter == null) return;
                mPresenter.getUrlPreview(userId, messageId, url);
            }

            @Override
            public void findUrlPreview(String messageId, String previewInfo, String url) {
                if (mPresenter == null) return;
                mPresenter.findUrlPreview(messageId, previewInfo, url);
            }

            @Override
            public String findUserName(String messageId, String url) {
                // Without a presenter the adapter gets an empty string rather than null, so it can
                // use the result as text directly.
                return mPresenter != null ? mPresenter.findUserName(messageId, url) : "";
            }

            @Override
            public String findUserThumbUrl(String messageId, String url) {
                return mPresenter != null ? mPresenter.findUserThumbUrl(messageId, url) : "";
            }

            @Override
            public void onClickCommentImage(String groupId, String imageId) {

                // Closing the popups first keeps the emoticon or attach panel from staying open
                // behind the image viewer the presenter may start.
                if (isAnyPopupShowing()) {
                    hideAllPopups();
                    updateFooterLayout(true);
                    setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                if (mPresenter != null) {
                    mPresenter.clickCommentImage(groupId, imageId);
                }
            }

            @Override
            public void onClickReplyImage(String groupId, String imageId) {

                if (isAnyPopupShowing()) {
                    hideAllPopups();
                    updateFooterLayout(true);
                    setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                if (mPresenter != null) {
                    mPresenter.clickReplyImage(groupId, imageId);
                }
            }

            @Override
            public void onClickImage(String groupId, String imageId) {

                if (isAnyPopupShowing()) {
                    hideAllPopups();
                    updateFooterLayout(true);
                    setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                if (mPresenter != null) {
                    mPresenter.clickImage(groupId, imageId);
                }
            }

            @Override
            public void onLongClickCommentItem(View view, String itemId, String replyOn) {
                // A null view is tolerated here only; the reply long-press handler below passes
                // its view to hideKeypad unchecked.
                if (view != null) {
                    CommonUtil.hideKeypad(BaseArticleDetailActivity.this, view);
                }

                if (isAnyPopupShowing()) {
                    hideAllPopups();
                    updateFooterLayout(true);
                    setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                if (mPresenter != null) {
                    // The modify options come from a string-array resource and the presenter
                    // builds the menu from them, so the labels follow the app's locale.
                    mPresenter.longClickCommentItem(itemId, replyOn, getResources().getStringArray(R.array.label_modify_option_list));
                }
            }

            @Override
            public void onLongClickReplyItem(View view, String replyonId) {
                CommonUtil.hideKeypad(BaseArticleDetailActivity.this, view);
                if (isAnyPopupShowing()) {
                    hideAllPopups();
                    updateFooterLayout(true);
                    setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                if (mPresenter != null) {
                    mPresenter.longClickReplyItem(replyonId, getResources().getStringArray(R.array.label_modify_option_list));
                }
            }

            @Override
            public void onClickTargetDepts() {
                if (mPresenter == null) return;
                mPresenter.clickTargetDepts();
            }

            @Override
            public void onClickReply(View v) {
                // Opens the keyboard on the reply field, then scrolls to the last row 100 ms
                // later; the item count is read before the delay and decides between a smooth
                // scroll (fewer than 2 rows) and a jump.
                focusAndShowKeyboard(replyEdit);
                final int itemCount = mRvHelper.getItemCount();

                replyEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have been torn down during the delay.
                        if (mRvHelper == null) return;
                        scrollListToPosition(itemCount, getLastItemPosition());
                    }
                }, 100L);
            }

            @Override
            public void onDownloadFile(String fileId) {

                if (isAnyPopupShowing()) {
                    hideAllPopups();
                    updateFooterLayout(true);
                    setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                if (mPresenter != null) {
                    mPresenter.clickFileDownload(fileId);
                }
            }

            @Override
            public void onClickGoodMoreList() {

                if (mPresenter != null) {
                    mPresenter.clickGoodMoreList();
                }
            }

            @Override
            public void onClickProfile(String groupId, String accountId, String name) {
                if (isAnyPopupShowing()) {
                    hideAllPopups();
                    updateFooterLayout(true);
                    setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                if (mPresenter != null) {
                    mPresenter.clickProfile(groupId, accountId, name);
                }
            }

            @Override
            public GDInfo getGroupInfo() {
                // A null group info is returned when no presenter is attached, so the adapter must
                // handle null.
                return mPresenter != null ? mPresenter.getGroupInfo() : null;
            }

            @Override
            public void onClickBirthdaySave() {

                if (mPresenter == null) return;
                mPresenter.clickBirthdaySave();
            }

            @Override
            public void onClickGood(boolean good) {
                if (mPresenter != null) {
                    mPresenter.clickGood(good);
                }
            }

            @Override
            public void onClickWriteComment(View view, String itemId) {

               // The keypad is hidden before the presenter opens the comment editor so the
               // keyboard does not stay up over it.
               CommonUtil.hideKeypad(BaseArticleDetailActivity.this, view);

                if (isAnyPopupShowing()) {
                    hideAllPopups();
                    updateFooterLayout(true);
                    setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                if (mPresenter != null) {
                    mPresenter.clickWriteComment(itemId);
                }
            }

            @Override
            public void getEmotiocn(String body) {

                if (mPresenter == null) return;
                mPresenter.getEmoticon(body);
            }

            @Override
            public void onClickMap(_Map map) {

                if (mPresenter != null) {
                    mPresenter.clickMap(map);
                }
            }

            @Override
            public void onClickShare() {

                if (mPresenter != null) {
                    mPresenter.clickShare();
                }
            }

            @Override
            public void onClickMoreMenu() {

                if (mPresenter != null) {
                    mPresenter.clickMoreMenu();
                }
            }

        }, new LinkifyUtils.OnLinkEventListener() {
            @Override
            public void onHyperlink(String link, TextViewLinkMovement.LinkType type) {
                // Links inside rows are opened by LinkifyUtils according to their link type, after
                // any popup has been collapsed.
                if (isAnyPopupShowing()) {
                    hideAllPopups();
                    updateFooterLayout(true);
                    setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                LinkifyUtils.onActionView(BaseArticleDetailActivity.this, link, type);
            }
        });
        mRvList.setAdapter(mAdapter);
        // Only scroll state changes reach the presenter; scroll offsets are not forwarded.
        mRvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (mPresenter == null) return;
                mPresenter.scrollStateChanged(newState);
            }
        });

        attachFileButton.setOnClickListener(this);
        emoticonButton.setOnClickListener(this);
        createReplyButton.setOnClickListener(this);
        // Taps on the reply field reach onClick, where the et_reply case does nothing, so they are
        // consumed without side effects.
        replyEdit.setOnClickListener(this);

        // Must run after replyEdit is bound; onDestroy clears this listener again.
        setupBackPressListener(replyEdit);
        // Both popups are anchored to the footer panel, so the footer must be bound before this
        // call.
        setupPopups(footerAttachLayout, isB2C);

        // Starts with an empty input; the text watcher is not attached yet, so this does not
        // change the send button.
        setReplyText("");
    }

    private void setupPopups(final View view, boolean isB2C) {

        createAttachPopup(view, isB2C);
        createEmoticonPopup(view);
    }

    private void setupBackPressListener(BackPressEditText editText) {

        editText.setOnBackPressListener(new BackPressEditText.OnBackPressListener() {
            @Override
            public void onBackPress() {
                // Back in the reply field closes the popups only when one of them reports its own
                // keyboard visible; otherwise the press is left alone here.
                if (isAttachInputVisible()) {
                    hideAllPopups();
                    updateFooterLayout(true);
                    setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }
        });
    }

    /**
     * Counts adapter items through the layout manager, including the header row; 0 before the list
     * is bound.
     */
    private int getItemCount() {
        return mRvList != null ? mRvList.getLayoutManager().getItemCount() : 0;
    }

    /**
     * A list with fewer than 2 items scrolls smoothly and a longer one jumps, so the jump covers
     * long distances at once. Any exception is printed and the scroll skipped.
     */
    private void scrollListToPosition(int itemCount, int position) {
        try {
            if (itemCount < 2) {
                mRvList.smoothScrollToPosition(position);
            } else {
                mRvList.scrollToPosition(position);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True while either popup window is on screen, whatever its keyboard state.
     */
    private boolean isAnyPopupShowing() {
        return isAttachPopupShowing() || isEmoticonPopupShowing();
    }

    private boolean isAttachKeyboardVisible() {
        return attachPopup != null && attachPopup.isKeyboardVisible();
    }

    private boolean isEmoticonKeyboardVisible() {
        return emoticonPopup != null && emoticonPopup.isKeyboardVisible();
    }

    /**
     * Asks the selected popup whether its keyboard area is visible; a missing popup counts as not
     * visible.
     */
    private boolean isPopupKeyboardVisible(int what) {
        boolean visible = false;

        switch (what) {
            case WND_IDX_ATTACH_FILE:
                visible = attachPopup != null && attachPopup.isKeyboardVisible();
                break;
            case WND_IDX_EMOTICON:
                visible = emoticonPopup != null && emoticonPopup.isKeyboardVisible();
                break;
        }
        return visible;
    }

    /**
     * Used by toggleFooterPanel to decide whether opening a panel must also hide the system
     * keypad.
     */
    private boolean isAnyKeyboardVisible() {
        return isPopupKeyboardVisible(WND_IDX_ATTACH_FILE)
            || isPopupKeyboardVisible(WND_IDX_EMOTICON);
    }

    /**
     * Same answer as isFooterVisible; the dismiss listeners and the attach toggle read the footer
     * state through this name.
     */
    private boolean isFooterShownForDismiss() {
        return isFooterVisible();
    }

    private boolean isEmoticonButtonSelected() {

        return emoticonButton != null && emoticonButton.isSelected();
    }

    /**
     * Any failure reading the field, such as a null reply field, counts as empty, which keeps the
     * send button disabled in the callers.
     */
    private boolean isReplyEmpty() {

        try {
            return Utils.isEmpty(replyEdit.getText().toString());
        }catch(Exception e){}

        return true;
    }

    private boolean isAttachPopupShowing() {

        return attachPopup != null && attachPopup.isShowing();
    }

    private boolean isEmoticonPopupShowing() {

        return emoticonPopup != null && emoticonPopup.isShowing();
    }

    private boolean isAttachInputVisible() {

        return isAttachKeyboardVisible() || isEmoticonKeyboardVisible();
    }

    /**
     * isShown requires the footer and all its ancestors to be visible, not just the footer's own
     * visibility flag.
     */
    private boolean isFooterVisible() {

        return footerAttachLayout != null && footerAttachLayout.isShown();
    }

    /**
     * Hides whichever popups are showing; when the emoticon popup was not showing, its button is
     * still deselected so the button never stays highlighted without a panel.
     */
    private void hideAllPopups() {

        if (isAttachPopupShowing()) {
            hideAttachPopup();
        }

        if (isEmoticonPopupShowing()) {
            hideEmoticonPopup();
        } else {
            setEmoticonButtonSelected(false);
        }
    }

    /**
     * Handles taps on the attach and emoticon buttons by toggling the matching popup, resizing the
     * footer and switching the window between ADJUST_PAN and showing or hiding the keyboard,
     * depending on whether the footer is already up and whether a popup keyboard is visible.
     */
    private void toggleFooterPanel(View view, int what) {
        switch (what) {
            case WND_IDX_ATTACH_FILE:  // file attach button
                // Footer closed: toggle the attach popup, then in both sub-branches the footer is
                // expanded to keypad height with the window panning. When a popup keyboard is
                // visible the system keypad is hidden; otherwise the soft keyboard is requested.
                if (!isFooterShownForDismiss()) {
                    togglePopup(WND_IDX_ATTACH_FILE);

                    if (!isAnyKeyboardVisible()) {
                        if (!isAnyKeyboardVisible()) {
                            setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        }
                        updateFooterLayout(isAnyKeyboardVisible());
                    }
                    else {
                        updateFooterLayout(false);
                        setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        if (!isAnyKeyboardVisible()) {
                            focusAndShowKeyboard(replyEdit);
                        }
                        else {
                            hideKeypad(attachFileButton);
                        }
                    }
                }
                else {
                    // Footer already up. With no popup keyboard visible, an emoticon panel on
                    // screen is swapped for the attach panel; otherwise the tap returns to the
                    // soft keyboard.
                    if (!isAnyKeyboardVisible()) {

                        // Captured before the emoticon popup is hidden, because hiding it also
                        // clears the button selection this reads.
                        boolean need_reset = isEmoticonButtonSelected();
                        if (emoticonPopup != null) {
                            emoticonPopup.hide();
                            setEmoticonButtonSelected(false);
                        }

                        if (need_reset) {
                            togglePopup(WND_IDX_ATTACH_FILE);
                        }
                        else {
                            setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                            focusAndShowKeyboard(replyEdit);
                        }
                    }
                    else {

                        // A popup keyboard is up, so the attach popup is toggled and the system
                        // keypad is hidden while a popup keyboard remains visible.
                        togglePopup(WND_IDX_ATTACH_FILE);
                        setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        if (!isAnyKeyboardVisible()) {
                            focusAndShowKeyboard(replyEdit);
                        }
                        else {
                            hideKeypad(attachFileButton);
                        }
                    }
                }
                break;

            case WND_IDX_EMOTICON:      // emoticon button
                // The emoticon button's selection flips first, so every check of
                // isEmoticonButtonSelected below sees the new state.
                setEmoticonButtonSelected(!isEmoticonButtonSelected());

                // Footer closed: the emoticon branch mirrors the attach branch above, hiding the
                // keypad from the emoticon button instead.
                if (!isFooterVisible()) {
                    togglePopup(WND_IDX_EMOTICON);

                    if (!isAnyKeyboardVisible()) {
                        if (!isAnyKeyboardVisible()) {
                            setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        }
                        updateFooterLayout(isAnyKeyboardVisible());
                    }
                    else {
                        updateFooterLayout(false);
                        setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        if (!isAnyKeyboardVisible()) {
                            focusAndShowKeyboard(replyEdit);
                        }
                        else {
                            hideKeypad(emoticonButton);
                        }
                    }
                }
                else {
                    if (!isAnyKeyboardVisible()) {

                        // Because of the earlier flip, true here means the button was unselected
                        // before this tap, so the emoticon panel is re-selected and opened in
                        // place of the attach panel.
                        boolean need_reset = isEmoticonButtonSelected();
                        if (attachPopup != null) {
                            attachPopup.hide();
                        }

                        if (need_reset) {
                            setEmoticonButtonSelected(true);
                            togglePopup(WND_IDX_EMOTICON);
                        }
                        else {
                            setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                            focusAndShowKeyboard(replyEdit);
                        }
                    }
                    else {

                        // A popup keyboard is showing, so the emoticon popup is toggled and the
                        // keypad hidden or shown to match.
                        togglePopup(WND_IDX_EMOTICON);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        if (!isAnyKeyboardVisible()) {
                            focusAndShowKeyboard(replyEdit);
                        }
                        else {
                            hideKeypad(emoticonButton);
                        }
                    }
                }
                break;
        }

    }

    /**
     * Posting the focus and keyboard request lets the view finish its current layout pass first;
     * SHOW_IMPLICIT asks for the keyboard without forcing it.
     */
    private void focusAndShowKeyboard(final View _view) {

        _view.post(new Runnable() {
            @Override
            public void run() {
                _view.requestFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(_view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    private void hideKeypad(View view) {
        if (view == null) return;

        CommonUtil.hideKeypad(this, view);
    }

    /**
     * Enabled and selected are set together so the button's selector drawable matches whether it
     * can be pressed.
     */
    private void setSendButtonEnabled(boolean enabled) {
        if (createReplyButton == null) return;
        createReplyButton.setEnabled(enabled);
        createReplyButton.setSelected(enabled);
    }

    /**
     * Writes the height into the existing layout params in place and sets visibility in the same
     * step.
     */
    private void setFooterHeight(int height, boolean visible) {
        if (footerAttachLayout != null) {
            footerAttachLayout.getLayoutParams().height = height;
            footerAttachLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setFooterVisible(boolean visible) {
        if (footerAttachLayout == null) return;
        footerAttachLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private int getFooterHeight() {
        return footerAttachLayout != null ? footerAttachLayout.getLayoutParams().height : 0;
    }

    /**
     * true collapses the footer to 0 and gone. false sizes it to the stored keypad height minus
     * the status bar: with a stored 800 px keypad and a 60 px status bar the footer becomes 740
     * px. With no stored keypad height, 100 dp is used.
     */
    private void updateFooterLayout(boolean hideKeyboard) {
        if (footerAttachLayout == null) return;

        if (hideKeyboard) {
            setFooterHeight(0, false);
        }
        else {
            int keypad_height = PreferenceUtil.getInstance(this).getKeyPadHeight(CommonUtil.dp2px(this, 100.0F));
            int status_height = PreferenceUtil.getInstance(this).getStatusBarHeight();
            int visible_height = keypad_height - status_height;
            setFooterHeight(visible_height, true);
        }
    }

    /**
     * Collapses the footer when it is still open with no popup on screen and the reported keyboard
     * height no longer matches its height, so the reply bar does not sit above an empty gap.
     */
    @Override
    public void onPopupWindowSizeChanged(int keyboardHeight) {

        if (footerAttachLayout == null) return;

        if (isFooterVisible() && !isAnyPopupShowing()) {
            if (keyboardHeight != getFooterHeight()) {
                hideAllPopups();
                updateFooterLayout(true);
                setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }

    private void createAttachPopup(View view_anchor, boolean isB2C) {

        // Icon tags are set before the popup is built so it can read them; onResume and initUi set
        // the same tags again.
        FileAttachIcons.initTagsAndIcons(FileAttachIcons.getResIds(isB2C, "gallery", "camera"));

        attachPopup = new FileAttachPopupWindow(BaseArticleDetailActivity.this, view_anchor, this
        , new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // The footer is hidden only if the emoticon popup is not also showing, so
                // switching from one panel to the other keeps the footer up.
                if (isFooterShownForDismiss() && !isEmoticonPopupShowing()) {
                    setFooterVisible(false);
                    onPopupWindowSizeChanged(0);
                }
            }
        });

        attachPopup.setOnGalleryClickListener(
                new FileAttachEvent.OnGalleryClickListener() {
                    @Override
                    public void onGallery() {

                        // Gallery and video both collapse the popups and ask the presenter for the
                        // album list with a media selector of 0 for gallery and 1 for video.
                        hideAllPopups();
                        updateFooterLayout(true);
                        setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        if (mPresenter != null) {
                            mPresenter.clickAlbumList(0);
                        }
                    }

                    @Override
                    public void onVideo() {

                        hideAllPopups();
                        updateFooterLayout(true);
                        setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        if (mPresenter != null) {
                            mPresenter.clickAlbumList(1);
                        }
                    }
                });

        attachPopup.setOnCameraClickListener(
                new FileAttachEvent.OnCameraClickListener() {
                    @Override
                    public void onCamera() {

                        // The camera is started through mediaHelper after the collapse; the
                        // capture result comes back to onActivityResult, which handles request
                        // code 0 as a camera capture.
                        hideAllPopups();
                        updateFooterLayout(true);
                        setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        if (mediaHelper != null) {
                            mediaHelper.doTakeCamera();
                        }
                    }
                });
    }

    private void showAttachPopup() {
        if (attachPopup == null) return;
        attachPopup.onShow();
    }

    private void hideAttachPopup() {
        if (attachPopup == null) return;
        attachPopup.onHide();
    }

    /**
     * The emoticon popup gets the reply field as its input target and this activity as size
     * listener, matching the attach popup.
     */
    private void createEmoticonPopup(View view_anchor) {

        emoticonPopup = new EmoticonPopupWindow(BaseArticleDetailActivity.this, view_anchor
        , replyEdit, new OnEmoticonListener() {

            @Override
            public void insert(Spanned text) {

                try {
                    // Inserts the emoticon span at the cursor; a selection start of -1 with no
                    // cursor makes insert throw, and the exception is printed and the text left
                    // unchanged.
                    int index = replyEdit.getSelectionStart();
                    replyEdit.getText().insert(index, text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void delete() {
            }

            // A tapped emoticon's url and alt text go to the presenter, which keeps them as the
            // tag for the next reply.
            @Override
            public void preview(String url, String alt) {

                if (mPresenter != null) {
                    mPresenter.setEmoticonTag(url, alt);
                }
            }

        }, BaseArticleDetailActivity.this, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (isFooterShownForDismiss() && !isAttachPopupShowing()) {
                    setFooterVisible(false);
                    onPopupWindowSizeChanged(0);
                }
            }
        });
    }

    private void showEmoticonPopup() {
        if (emoticonPopup == null) return;
        emoticonPopup.onShow();
    }

    private void hideEmoticonPopup() {
        if (emoticonPopup == null) return;
        emoticonPopup.onHide();
    }

    /**
     * Flips the chosen popup between shown and hidden; an unknown index or a missing popup does
     * nothing.
     */
    private void togglePopup(int what) {
        switch (what) {
            case WND_IDX_ATTACH_FILE:
                if (attachPopup == null) return;
                attachPopup.toggle();
                break;
            case WND_IDX_EMOTICON:
                if (emoticonPopup == null) return;
                emoticonPopup.toggle();
                break;
        }
    }

    /**
     * Loads the emoticon at the big-icon dimension resources, resized by Glide to those pixel
     * sizes; a failure such as a bad url is printed and the image left as it was.
     */
    private void loadPreviewEmoticon(String url, ImageView iv) {

        try {
            int width = getResources().getDimensionPixelSize(R.dimen.emoticon_icon_big_w);
            int height = getResources().getDimensionPixelSize(R.dimen.emoticon_icon_big_h);

            GlideApp.with(BaseArticleDetailActivity.this)
                    .asBitmap()
                    .load(Uri.parse(url))
                    .override(width, height)
                    .into(iv);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Index of the last row, clamped to 0 for an empty list: 5 items give 4, and 0 items give 0.
     */
    private int getLastItemPosition() {
        int itemCount = getItemCount();
        return itemCount > 0 ? itemCount - 1 : 0;
    }

    private View getDecorView() {
        return getWindow().getDecorView();
    }

    private BaseArticleDetailAdapter getAdapterOrNull() {
        return mAdapter;
    }

    /**
     * Posts the refresh instead of calling it directly, so it runs on the main looper after the
     * current work even when called from another thread.
     */
    private void notifyAdapter() {
        if (handler == null) return;
        handler.post(notifyRunnable);
    }

    private void removeNotification(int id) { }

    /**
     * Always shows the message box from the main thread, so the presenter may call this from any
     * thread.
     */
    private void showErrorBox(final String errorMsg) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                showMessageBox(errorMsg);
            }
        });
    }

    /**
     * Asks the user to go through phone verification before a secured post; the checkbox state
     * goes to onPhoneVerifyChecked and the dismissal to onPhoneVerifyResult.
     */
    private void showPhoneVerificationDialog() {

        ((MessageBox.Builder) MessageBox.with(BaseArticleDetailActivity.this)
                .setTitle(getString(R.string.security_post_title))
                .setMessage(getString(R.string.phone_verification_content))
                .setCheckBox(getString(R.string.do_not_display), false, true, checked -> onPhoneVerifyChecked(checked))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setOnDismissListener(which -> onPhoneVerifyResult(which))).show();
    }

    /**
     * Starts a ThinkCallV2 request with authId as its second argument, shown as a non-cancelable
     * dialog; success hands the returned authentication id to the presenter.
     */
    private void startThinkCall(String authId) {

        ((ThinkCallV2.Builder) ThinkCallV2.with(BaseArticleDetailActivity.this)
                .setOnThinkCallListener(new ThinkCallBuilder.OnThinkCallListener() {

                    @Override
                    public void onError(int errno) {
                        // The error number is turned into a message text, and closing that message
                        // also closes this screen.
                        String errMessage = getThinkCallErrorMessage(errno);
                        ((MessageBox.Builder) MessageBox.with(BaseArticleDetailActivity.this)
                                .setMessage(errMessage)
                                .setOnDismissListener(which -> onClickClosed())).show();
                    }

                    @Override
                    public void onCancel() {

                        // Cancelling verification leaves the article closed, as the error path
                        // does.
                        onClickClosed();
                    }

                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onSuccess(String authenticationId) {

                        // Only the success path goes on to the presenter; every other outcome
                        // closes the screen.
                        if (mPresenter != null) {
                            mPresenter.onThinkCallDone(authenticationId);
                        }
                    }
                })
                .setCancelable(false)
                .setShowDialog(true)).request("", authId, false);
    }

    /** Handles the result of the phone verification guide dialog */
    private void onPhoneVerifyResult(int which) {

        // -1 is the only value that proceeds to verification; every other dismissal closes the
        // screen.
        if (which != -1) {
            onClickClosed();
            return;
        }
        // ThinkCall
        if (mPresenter != null) {
            mPresenter.clickThinkcall();
        }
    }

    /**
     * The "do not display" checkbox state is stored by the presenter.
     */
    private void onPhoneVerifyChecked(boolean checked) {

        if (mPresenter != null) {
            mPresenter.setChecked(checked);
        }
    }

    /**
     * Always opened from the main thread; the dialog's dismissal ends the screen through the
     * presenter.
     */
    private void showDeletedContentDialog() {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                showAlreadyDeletedDialog();
            }
        });
    }

    /**
     * Any dismissal of this warning ends the screen through presenter.finish, whatever button was
     * pressed.
     */
    private void showAlreadyDeletedDialog() {
        ((MessageBox.Builder) MessageBox
                .with(BaseArticleDetailActivity.this)
                .setTitle(getString(R.string.alert_warning))
                .setMessage(getString(R.string.err_msg_already_deleted_content))
                .setOnDismissListener(which -> finishPresenter(which))).show();
    }

    /**
     * v1 controls the plain custom-view layout and v2 the container used when the back arrow is
     * hidden; callers pass opposite values so one of them shows.
     */
    public void setCustomViewVisible(boolean v1, boolean v2) {
        if (customViewLayout != null) {
            customViewLayout.setVisibility(v1 ? View.VISIBLE : View.GONE);
        }
        if (customViewContainer != null) {
            customViewContainer.setVisibility(v2 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setPresenter(ArticleDetailContract.Presenter presenter) {
        // The presenter must be an ArticleDetailPresenter, or this cast throws ClassCastException.
        mPresenter = (ArticleDetailPresenter)presenter;
    }

    protected void setToolbarNavigationIcon(int res_id) {
        if (toolbar == null) return;
        toolbar.setNavigationIcon(res_id);
    }

    protected void setToolbarNavigationIcon(Drawable drawable) {
        if (toolbar == null) return;
        toolbar.setNavigationIcon(drawable);
    }

    /**
     * Returns the id chosen in onCreate or onNewIntent; -1 means no custom app bar.
     */
    @Override
    protected int getAppBarCustomViewResId() {
        return appBarResId;
    }

    @Override
    protected void onPause() {
        // The text watcher is detached while paused so text changes made in the background do not
        // change the send button.
        if (replyEdit != null) {
            replyEdit.removeTextChangedListener(this);
        }
        // The keyboard is set hidden for the paused window before any open popup is collapsed.
        setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (isAnyPopupShowing()) {
            hideAllPopups();
            updateFooterLayout(true);
            setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Icon tags are set again on every resume, in case another screen changed the shared
        // FileAttachIcons state.
        FileAttachIcons.initTags("gallery", "camera");

        if (mPresenter != null) {
            if (replyEdit != null) {
                // The watcher is attached before the text is set again, so the setText below runs
                // afterTextChanged and resyncs the send button with the current text.
                replyEdit.addTextChangedListener(this);
                float textSize = mPresenter.getFontSize();
                // The presenter's font size is in sp, so the reply field scales with the user's
                // system font setting.
                replyEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                replyEdit.setText(replyEdit.getText());
            }
            // Only reached when a presenter is set; without one neither the watcher nor the font
            // size is restored.
            mPresenter.onResuming();
            removeNotification(mPresenter.getNotificationId());
        }
    }

    /**
     * True when either the emoticon preview or the photo thumbnail is on screen; in that case the
     * send button stays enabled even with empty text.
     */
    private boolean isPreviewVisible() {

        return (previewView != null && previewView.getVisibility() == View.VISIBLE)
                || (mainContainer != null && mainContainer.getVisibility() == View.VISIBLE);
    }

    @Override
    public void initUi(String charId, RCItem header, List<RCItem> items, int total, Map<String, Department> deptMap) {
        // Resets the reply bar and both popups, then loads the header and rows into the adapter;
        // it runs on the main thread so the presenter can call it from anywhere.
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                setReplyText("");
                // The attach popup's view is rebuilt only after its icon tags are set again, since
                // it reads them.
                if (attachPopup != null) {
                    FileAttachIcons.initTags("gallery", "camera");
                    attachPopup.updateView(true);
                }
                if (emoticonPopup != null) {
                    emoticonPopup.initEmoticonPopupWindow("");
                }

                // Header and items are set before the single refresh, so the list redraws once
                // with both.
                if (getAdapterOrNull() != null) {
                    getAdapterOrNull().setHeader(header);
                    getAdapterOrNull().setItems(items, total, deptMap);
                    notifyAdapter();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes are routed three ways: 0 is handled below as a camera capture, 900 goes to
        // the base activity, and every other code goes to the presenter. That includes the
        // REQ_CODE_SHARE used by sendShared and the codes passed into the start…ForResult calls.
        if (requestCode != 0) {
            if (requestCode != 900) {
                if (mPresenter != null) {
                    mPresenter.activityResult(requestCode, resultCode, data);
                }
            }
            else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        else {
            // Set for every camera result, OK or not, before the result code is checked.
            App.setNotCheckingPassword(true);
            // Only a successful capture with a stored capture uri marks the pick as a camera pick,
            // enables send and gives the original file to the presenter.
            if (resultCode == RESULT_OK) {
                if (mediaHelper == null || !mediaHelper.isEmptyCaptureUri()) {
                    mediaHelper.setReqPickFromCamera();
                    setSendButtonEnabled(true);
                    if (mPresenter != null) {
                        mPresenter.setCameraData(mediaHelper.getOrgFile());
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Reply-bar clicks are handled here; any id not listed goes to the base activity's
        // onClick.
        switch (view.getId()) {
            case R.id.btn_attach_file:
            case R.id.btn_emoticon:
                // Both buttons share toggleFooterPanel, with the view id choosing the attach or
                // emoticon index.
                toggleFooterPanel(view, R.id.btn_attach_file == view.getId() ? WND_IDX_ATTACH_FILE : WND_IDX_EMOTICON);
                break;
            case R.id.btn_create_reply:
                if (mPresenter != null) {
                    mPresenter.clickSendReply(getReplyText());
                }
                break;
            case R.id.et_reply:
                break;
            case R.id.iv_close:
                // Send is disabled only if no text remains; the thumbnail is hidden and the
                // presenter told to drop the photo.
                if (isReplyEmpty()) {
                    setSendButtonEnabled(false);
                }
                mainContainer.setVisibility(View.GONE);
                if (mPresenter != null) {
                    mPresenter.deleteThumbnail();
                }
                break;
            // The presenter clears its stored emoticon before the preview hides, and hiding it
            // disables send if the text is empty.
            case R.id.v_preview:
                if (mPresenter != null) {
                    mPresenter.clickClosePreviewEmoticon();
                }
                hidePreviewEmoticon();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onFinished(String charId, boolean gotoList, GroupTabType childTabType, boolean aloneGroup) {

        // When more than one activity is tracked and the group is not alone, this screen returns
        // RESULT_OK to its caller; otherwise it opens MainActivity on the group home tab. It
        // finishes in both cases.
        if ((ActivityManager.getInstance().size() > 1) && !aloneGroup) {
            setResult(RESULT_OK);
        }
        else {
            Intent intent = new Intent(BaseArticleDetailActivity.this, MainActivity.class);
            intent.putExtra("group_id", charId);
            intent.putExtra("tab_tag", "group_home");
            // The child tab sent is always NOTICE, and CLEAR_TOP with SINGLE_TOP reuses an
            // existing MainActivity.
            intent.putExtra("child_tab_type", GroupTabType.NOTICE);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {

        // The first back press closes any open popup; only a back press with nothing showing
        // closes the screen.
        if (isAnyPopupShowing()) {
            hideAllPopups();
            updateFooterLayout(true);
            setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        else {
            onClickClosed();
        }
    }

    @Override
    public void onClickClosed() {

        if (mPresenter == null) return;

        // With this as the only tracked activity the presenter decides how to close; otherwise the
        // screen finishes, reporting RESULT_OK only when the presenter says the article changed.
        if (ActivityManager.getInstance().size() <= 1) {
            mPresenter.clickClosed();
        }
        else {
            if (mPresenter.isUpdated()) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    @Override
    public void onClickNavi() {
        // The keypad is hidden first and the close waits 100 ms, after which any popup is
        // collapsed before onClickClosed runs.
        CommonUtil.hideKeypad(this, replyEdit);
        replyEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAnyPopupShowing()) {
                    hideAllPopups();
                    updateFooterLayout(true);
                    setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                onClickClosed();
            }
        }, 100L);
    }

    @Override
    public void onClickText() {
        if (mPresenter == null) return;
        // A tap on the title text is forwarded to the presenter's group navigation.
        mPresenter.clickGoToGroup();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Recomputed for each new intent: -1 for a selected group, otherwise the extra with -1
        // when missing; only a positive id replaces the app bar.
        appBarResId = isSelectedGroup(intent) ? -1 : intent.getIntExtra("appbar_res_id", -1);
        if (appBarResId > 0) {
            setActionBarCustomView(appBarResId);
        }
    }

    /**
     * The dialog button value is ignored; any dismissal ends the presenter.
     */
    private void finishPresenter(int which) {
        if (mPresenter != null) {
            mPresenter.finish();
        }
    }

    @Override
    public void updateUi(String title, String creator, boolean isCustomView, boolean hideBackArrow) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // A custom view with the back arrow hidden puts the title into the container's
                // text1 and shows that container with no navigation icon. Without hiding, the
                // usual title and the back icon are shown.
                if (isCustomView) {

                    if (hideBackArrow) {
                        if (customViewContainer != null) {
                            TextView tv = (TextView)customViewContainer.findViewById(R.id.text1);
                            tv.setText(title);
                        }
                    }
                    else {
                        setTitle(title, creator);
                    }
                    // The same flag drives both visibilities, so exactly one of the two header
                    // layouts is shown.
                    setCustomViewVisible(!hideBackArrow, hideBackArrow);
                    setToolbarNavigationIcon(hideBackArrow ? null : ContextCompat.getDrawable(BaseArticleDetailActivity.this, R.drawable.icon_back_selector));
                }
                else {
                    setTitle(title, creator);
                    setCustomViewVisible(true, false);
                    // A plain app bar with hidden back uses the close icon instead.
                    if (hideBackArrow) {
                        setToolbarNavigationIcon(R.drawable.icon_close_selector);
                    }
                }
                // The list is refreshed even though only the header changed here, so rows that
                // show title data redraw too.
                notifyAdapter();
            }
        });
    }

    /**
     * Replaces the header row and the reply count, then refreshes once.
     */
    @Override
    public void updateArticle(final RCItem header, final int repliesSize) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                if (getAdapterOrNull() != null) {
                    getAdapterOrNull().setHeader(header);
                    getAdapterOrNull().setReplyNum(repliesSize);
                    notifyAdapter();
                }
            }
        });
    }

    @Override
    public void updateReplies(final List<RCItem> items, final int totalReplies) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                if (getAdapterOrNull() != null) {
                    getAdapterOrNull().setItems(items, totalReplies);
                    notifyAdapter();
                }
            }
        });
    }

    protected void hideAttachFileButton() {
        if (attachFileButton != null) {
            attachFileButton.setVisibility(View.GONE);
        }
    }

    /**
     * After a reply is sent this hides the photo thumbnail, disables send, clears the text when
     * asked, and scrolls to the last row once the list has laid out the new items.
     */
    @Override
    public void updateReplies(final List<RCItem> items, final int totalReplies, final boolean emptyText, final boolean scrolling) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                if (getAdapterOrNull() != null) {
                    getAdapterOrNull().setItems(items, totalReplies);
                    notifyAdapter();
                    if (mainContainer != null) {
                        mainContainer.setVisibility(View.GONE);
                    }
                    // Send is disabled before clearing the text; with the text cleared the watcher
                    // keeps it disabled.
                    setSendButtonEnabled(false);
                    if (emptyText) {
                        setReplyText("");
                    }
                    // The scroll is posted so it runs after the adapter refresh has laid out the
                    // new rows.
                    if (scrolling && mRvList != null) {
                        mRvList.post(new Runnable() {
                            @Override
                            public void run() {

                                mRvList.scrollToPosition(getLastItemPosition());
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void updateList() {
        notifyAdapter();
    }

    /**
     * The callback runs after the items are set and the refresh is posted, even when no adapter
     * exists.
     */
    @Override
    public void updateList(final List<RCItem> items, final int total, final Map<String, Department> deptMap, final Callbacks.Callback0 callback) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                if (getAdapterOrNull() != null) {
                    getAdapterOrNull().setItems(items, total, deptMap);
                    notifyAdapter();
                }
                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    @Override
    public void updateList(final RCItem header, final List<RCItem> items, final int total, final Map<String, Department> deptMap) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                if (getAdapterOrNull() != null) {
                    getAdapterOrNull().setHeader(header);
                    getAdapterOrNull().setItems(items, total, deptMap);
                    notifyAdapter();
                }
            }
        });
    }

    /**
     * Combines updateUi's header handling with a full list reload; isComment then opens the
     * keyboard and scrolls to the last row 500 ms later.
     */
    @Override
    public void updateList(String title, String creator, boolean isCustomView, boolean hideBack, RCItem header, List<RCItem> items, int total, Map<String, Department> deptMap, boolean isComment) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                if (isCustomView) {

                    if (hideBack) {
                        if (customViewContainer != null) {
                            TextView tv = (TextView)customViewContainer.findViewById(R.id.text1);
                            tv.setText(title);
                        }
                    }
                    else {
                        setTitle(title, creator);
                    }
                    setCustomViewVisible(!hideBack, hideBack);
                    setToolbarNavigationIcon(hideBack ? null : ContextCompat.getDrawable(BaseArticleDetailActivity.this, R.drawable.icon_back_selector));
                }
                else {
                    setTitle(title, creator);
                    setCustomViewVisible(true, false);
                    if (hideBack) {
                        setToolbarNavigationIcon(R.drawable.icon_close_selector);
                    }
                }

                if (getAdapterOrNull() != null) {
                    getAdapterOrNull().setHeader(header);
                    getAdapterOrNull().setItems(items, total, deptMap);
                    notifyAdapter();
                }

                if (isComment) {
                    focusAndShowKeyboard(replyEdit);
                    // With fewer than 2 rows there is nothing to scroll, so only the keyboard is
                    // shown.
                    if (mRvHelper.getItemCount() < 2) return;
                    replyEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mRvHelper == null) return;
                            scrollListToPosition(mRvHelper.getItemCount(), getLastItemPosition());
                        }
                    }, 500L);
                }
            }
        });
    }

    @Override
    public void updateList(final RCItem header, final List<RCItem> items, final int total, final Map<String, Department> deptMap, final boolean isComment) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                if (getAdapterOrNull() != null) {
                    getAdapterOrNull().setHeader(header);
                    getAdapterOrNull().setItems(items, total, deptMap);
                    notifyAdapter();
                }

                if (isComment) {
                    focusAndShowKeyboard(replyEdit);
                    if (mRvHelper.getItemCount() < 2) return;
                    replyEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mRvHelper == null) return;
                            scrollListToPosition(mRvHelper.getItemCount(), getLastItemPosition());
                        }
                    }, 500L);
                }
            }
        });
    }

    @Override
    public void showErrorBox(int errno) {

        // Each error code picks a message resource: the write-permission and internal-error texts
        // go in a message box, the empty-body codes give a toast, and the two deleted-content
        // codes open the deleted dialog that closes the screen. Any code not listed shows the
        // internal error text.
        switch (errno) {
            case -8:
                showErrorBox(getString(R.string.fail_write_permission));
                break;
            case -100087:
            case -10002:
                showToast(getString(R.string.toast_text_content_body_empty));
                break;
            case -32:
            case -34:
                showDeletedContentDialog();
                break;
            case -10000:
                showErrorBox(getString(R.string.deleted_fail));
                break;
            case -10001:
                showErrorBox(getString(R.string.label_not_modify_sec_noti));
                break;
            case -10003:
                showErrorBox(getString(R.string.label_fail_reply_write));
                break;
            case -10004:
                showErrorBox(getString(R.string.deleted_reply_quest_fail));
                break;
            case -10005:
                showErrorBox(getString(R.string.deleted_comment_quest_fail));
                break;
            default:
                showErrorBox(getString(R.string.msg_err_internal_error));
                break;
        }
    }

    @Override
    public void startMapDetailsActivity(final String groupId, final _Map data) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // The map opens only after the location terms dialog reports result 0; any other
                // result leaves the user on this screen.
                CommonUtil.showTermsOfLocationBasedService(BaseArticleDetailActivity.this, new Callbacks.Callback2() {
                    @Override
                    public void onDone(int result, Object object) {
                        if (result == 0) {
                            Intent intent = new Intent(BaseArticleDetailActivity.this, MapDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            // The map data travels inside a bundle under the data extra, which
                            // MapDetailsActivity must unpack the same way.
                            bundle.putSerializable("map", data);
                            bundle.putInt("mode", 0);

                            intent.putExtra("group_id", groupId);
                            intent.putExtra("data", bundle);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void startMainActivity() {

        // Opens MainActivity, reusing an existing instance through CLEAR_TOP and SINGLE_TOP, and
        // closes this screen.
        Intent intent = new Intent(BaseArticleDetailActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void startAlbumListActivity(String groupId, int accessType, int mediaType) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the album picker for the group with the access and media types chosen by
                // the presenter.
                Intent intent = new Intent(BaseArticleDetailActivity.this, AlbumListActivity.class);
                intent.putExtra("group_id", groupId);
                intent.putExtra("access_type", accessType);
                intent.putExtra("media_type", mediaType);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void startReplyActivity(String groupId, String partyId, String articleId, String replyId, String accountId, String createName
    , String boardType, boolean isAdmin, final int requestCode) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // The reply screen gets the current app-bar title and label so its header matches
                // this one; its result returns to onActivityResult under requestCode and from
                // there to the presenter.
                Intent intent = new Intent(BaseArticleDetailActivity.this, ReplyActivity.class);
                intent.putExtra("title", getAppBarTitle());
                intent.putExtra("label", getAppBarLabel());
                intent.putExtra("group_id", groupId);
                intent.putExtra("party_id", partyId);
                intent.putExtra("_id", articleId);
                intent.putExtra("reply_id", replyId);
                intent.putExtra("account_id", accountId);
                intent.putExtra("create_name", createName);
                // The replyon extra is always the string "on" from this screen.
                intent.putExtra("replyon", "on");
                intent.putExtra("boardType", boardType);
                intent.putExtra("isAdmin", isAdmin);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, requestCode);
            }
        });
    }

    @Override
    public void startImageDetailViewerActivity(final String creatorId, final String boardId, final String replyId
            , final String commentId, final String fileId, final int articleType) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(BaseArticleDetailActivity.this, ImageDetailViewerActivity.class);
                intent.putExtra("title", getString(R.string.label_picture));
                intent.putExtra("creator_id", creatorId);
                intent.putExtra("article_id", boardId);
                // The reply and comment ids are added only when non-empty, so the viewer can tell
                // an article image from a reply or comment image by their absence.
                if (!Utils.isEmpty(replyId)) {
                    intent.putExtra("reply_id", replyId);
                }
                if (!Utils.isEmpty(commentId)) {
                    intent.putExtra("comment_id", commentId);
                }
                intent.putExtra("file_id", fileId);
                intent.putExtra("article_type", articleType);
                startActivity(intent);
            }
        });
    }

    @Override
    public void startProfileActivity(final String groupId, final String userId, final String name, final boolean isPartner) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // A partner user opens GroupUserProfileActivity; anyone else opens
                // ProfileActivity.
                Intent profileIntent = new Intent(BaseArticleDetailActivity.this, !isPartner ? ProfileActivity.class : GroupUserProfileActivity.class);
                profileIntent.putExtra("group_id", groupId);
                profileIntent.putExtra("account_id", userId);
                profileIntent.putExtra("name", name);
                profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(profileIntent);
            }
        });
    }

    @Override
    public void showDonwloadingDlg(final String filename) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // The file name is formatted into the downloading message resource.
                showMessageBox(String.format(getString(R.string.label_file_downloading), filename));
            }
        });
    }

    @Override
    public void openFileLauncher(final File f, final String mimetype) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null file shows the same toast as a missing viewer app.
                    if (f == null) {
                        showToast(getString(R.string.err_msg_not_found_launch));
                        return;
                    }

                    // Set before handing the file to another app.
                    App.setNotCheckingPassword(true);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = null;

                    // [WARNING] android.os.FileUriExposedException: file:///storage/emulated/0/Download/filename exposed beyond app through Intent.getData()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // On Android N and later the file is shared through a content uri with a
                        // read grant, since a file uri given to another app throws there.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        uri = FileUtil.getUriForFile(BaseArticleDetailActivity.this, f);
                    }
                    else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Before N a plain file uri is accepted.
                        uri = Uri.fromFile(f);
                    }
                    intent.setDataAndType(uri, mimetype);

                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app can open this mime type, so the user gets a toast instead of a crash.
                    showToast(getString(R.string.err_msg_not_found_launch));
                }
            }
        });
    }

    @Override
    public void openCalendarLauncher(String summary, long starttime, long endtime) {

        // Opens the calendar's insert screen for an all-day event with the given title and start
        // time.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, starttime)
                .putExtra(CalendarContract.Events.TITLE, summary)
                .putExtra(CalendarContract.Events.ALL_DAY, true);

        startActivity(intent);
    }

    @Override
    public void sendDeleted(String groupid, final String action) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {

                // Broadcasts the given action with the group id as _id, then closes with RESULT_OK
                // so both listeners and the caller learn of the deletion.
                Intent intent = new Intent(action);
                intent.putExtra("_id", groupid);
                sendBroadcast(intent);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void sendShared(String content) {
        // Shares the content as plain text through the system chooser.
        Intent shareApp = new Intent(Intent.ACTION_SEND);
        shareApp.addCategory(Intent.CATEGORY_DEFAULT);
        shareApp.putExtra(Intent.EXTRA_TEXT, content);
        shareApp.setType("text/plain");
        // The chooser result arrives with REQ_CODE_SHARE, which onActivityResult passes to the
        // presenter.
        startActivityForResult(Intent.createChooser(shareApp, getString(R.string.share)), REQ_CODE_SHARE);
    }


    @Override
    public void showDepartmentListDlg(final List<LBItem> deptList) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                ((ListBox.Builder) ListBox.with(BaseArticleDetailActivity.this, deptList)
                        .setTitle(getString(R.string.label_notice_department_list))
                        .setButtonType(BaseDialog.BTNType.OK).setChoiceMode(BaseDialog.CHOICE_MODE_NONE)
                        .setPositiveButton(getString(R.string.close))
                        .setOnItemClickListener((which, item) -> {
                            // A negative index, such as a tap outside the items, is ignored.
                            if (which < 0) return;
                            if (mPresenter != null) {
                                mPresenter.setMoreMenuItem(deptList.get(which));
                            }
                        })).show();
            }
        });
    }

    @Override
    public void startLocalImageViewActivity(final List<FileListModel> list, final boolean isMain, final boolean hasUrl, final int newCount) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(BaseArticleDetailActivity.this, LocalImageViewActivity.class);
                // The list must be an ArrayList, or this cast throws ClassCastException.
                intent.putExtra("fileImageList", (ArrayList<FileListModel>) list);
                intent.putExtra("actionName", getResources().getString(R.string.action_add));
                intent.putExtra("is_attach_largefile", isMain);
                intent.putExtra("hide_bottom_view", hasUrl);
                // newCount is used as the request code, so the result returns to onActivityResult
                // and then to the presenter under that number.
                startActivityForResult(intent, newCount);
            }
        });
    }

    @Override
    public void showShareListDlg(final List<LBItem> items) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                ((ListBox.Builder) ListBox.with(BaseArticleDetailActivity.this, items)
                        .setTitle(getString(R.string.choice_works))
                        .setOnItemClickListener((which, obj) -> {
                            if (mPresenter == null) return;
                            // Each item's object must be a MENU_ID, or this cast throws
                            // ClassCastException.
                            mPresenter.clickSharedMenuItem((MENU_ID)obj);
                        })).show();
            }
        });
    }

    @Override
    public void startEditArticleActivity(final String groupId, final String partyId, final String categoryTitle
    , final String articleId, final String category, final String boardType, final boolean isAlone, final int requestCode) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent modifyIntent = new Intent(BaseArticleDetailActivity.this, BaseEditBoardActivity.class);
                modifyIntent.putExtra("group_id", groupId);
                modifyIntent.putExtra("party_id", partyId);
                modifyIntent.putExtra("_id", articleId);
                modifyIntent.putExtra("category_id", category);
                modifyIntent.putExtra("group_name", categoryTitle);
                modifyIntent.putExtra("board_type", boardType);
                // The editor tells its cases apart by edit_type: 11 for the article here, 12 for a
                // comment and 13 for a reply in the methods below.
                modifyIntent.putExtra("edit_type", 11);
                modifyIntent.putExtra("is_alone", isAlone);
                modifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(modifyIntent, requestCode);
            }
        });
    }

    @Override
    public void showCommentDeleteDlg(final String articleId, final String commentId) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                ((MessageBox.Builder) MessageBox.with(BaseArticleDetailActivity.this)
                        .setTitle(getString(R.string.deleted_comment_quest_title))
                        .setMessage(getString(R.string.deleted_comment_quest))
                        .setButtonType(BaseDialog.BTNType.OKCANCEL)
                        .setPositiveButton(getString(R.string.delete))
                        .setOnDismissListener(which -> {
                            // Only -1 deletes the comment; any other value leaves it.
                            if (which == -1) {
                                if (mPresenter != null) {
                                    mPresenter.deleteComment(articleId, commentId);
                                }
                            }
                        })).show();
            }
        });
    }

    @Override
    public void showReplyDeleteDlg(final String replyId) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                ((MessageBox.Builder) MessageBox.with(BaseArticleDetailActivity.this)
                        .setTitle(getString(R.string.deleted_reply_quest_title))
                        .setMessage(getString(R.string.deleted_reply_quest))
                        .setButtonType(BaseDialog.BTNType.OKCANCEL)
                        .setPositiveButton(getString(R.string.delete))
                        .setOnDismissListener(which -> {
                            // Same rule for replies: only -1 deletes.
                            if (which == -1) {
                                if (mPresenter != null) {
                                    mPresenter.deleteReply(replyId);
                                }
                            }
                        })).show();
            }
        });
    }

    @Override
    public void showConfirmDeleteArticleDlg() {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                ((MessageBox.Builder) MessageBox.with(BaseArticleDetailActivity.this)
                        .setTitle(getString(R.string.alert_delete_title))
                        .setMessage(getString(R.string.alert_delete_comment))
                        .setButtonType(BaseDialog.BTNType.OKCANCEL)
                        .setOnDismissListener(which -> {
                            // Only -1 deletes the article.
                            if (which == -1) {
                                if (mPresenter == null) return;
                                mPresenter.deleteArticle();
                            }
                        })).show();
            }
        });
    }

    @Override
    public void showConfirmSharedDlg() {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                ((MessageBox.Builder) MessageBox.with(BaseArticleDetailActivity.this)
                        .setTitle(getString(R.string.alert_warning))
                        .setMessage(getString(R.string.label_share_confirm_comment))
                        .setButtonType(BaseDialog.BTNType.OKCANCEL)
                        .setOnDismissListener(which -> {
                            // Only -1 confirms sharing.
                            if (which == -1) {
                                if (mPresenter == null) return;
                                mPresenter.shareArticle(true);
                            }
                        })).show();
            }
        });
    }

    @Override
    public void showCommentEditListDlg(List<LBItem> modifyOptionList, final String articleId, final String commentId) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                ((ListBox.Builder) ListBox.with(BaseArticleDetailActivity.this, modifyOptionList)
                        .setTitle(getString(R.string.label_comment_option))
                        .setOnItemClickListener((i, lbItem) -> {
                            // A negative index is ignored; otherwise the picked option and the
                            // comment's ids go to the presenter.
                            if (i < 0) return;
                            if (mPresenter != null) {
                                mPresenter.setCommentEditMenuItem(modifyOptionList.get(i), articleId, commentId);
                            }
                        })).show();
            }
        });
    }

    @Override
    public void showReplyEditListDlg(List<LBItem> modifyOptionList, final String replyId) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                ((ListBox.Builder) ListBox.with(BaseArticleDetailActivity.this, modifyOptionList)
                        .setTitle(getString(R.string.label_reply_option))
                        .setOnItemClickListener((i, lbItem) -> {
                            // Same as the comment menu, for a reply.
                            if (i < 0) return;
                            if (mPresenter != null) {
                                mPresenter.setReplyEditMenuItem(modifyOptionList.get(i), replyId);
                            }
                        })).show();
            }
        });
    }

    @Override
    public void showMoreMenuDlg(final List<LBItem> items) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                ((ListBox.Builder) ListBox.with(BaseArticleDetailActivity.this, items)
                        .setTitle(getString(R.string.choice_works))
                        .setOnItemClickListener((which, obj) -> {
                            // A negative index is ignored.
                            if (which < 0) return;
                            if (mPresenter != null) {
                                mPresenter.setMoreMenuItem(items.get(which));
                            }
                        })).show();
            }
        });
    }

    @Override
    public void showDeletedUserDlg(final String name) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // The user's name is formatted into the deleted-member message.
                showMessageBox(String.format(getString(R.string.msg_group_user_deleted), name));
            }
        });
    }

    @Override
    public void startPartyMainActivity(String groupId, int tabIndex, final boolean isOnline) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // This screen simply closes; none of the parameters is read.
                finish();
            }
        });
    }

    @Override
    public void startGroupMainActivity(final String groupId, final String groupName, final String creatorId, final String consent
            , String groupUserId, int tab_idx, final boolean isOnline) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // Offline, nothing is started and the screen just closes.
                if (isOnline) {

                    // Read before building the intent so CLEAR_TASK is added only when SysUtil
                    // asks for it.
                    boolean clearTask = SysUtil.isClearTask(BaseArticleDetailActivity.this);

                    // Consent "yes" opens the group main screen; any value other than "yes" or
                    // "no" opens the consent screen; "no" opens nothing. The screen finishes in
                    // every case.
                    if (consent.equals("yes")) {
                        Intent intent = new Intent(BaseArticleDetailActivity.this, GroupMainActivity.class);
                        intent.putExtra("group_id", groupId);
                        intent.putExtra("group_name", groupName);
                        intent.putExtra("group_creator_id", creatorId);
                        intent.putExtra("group_user_id", groupUserId);
                        intent.putExtra("tab_idx", tab_idx);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        if (clearTask) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }
                        startActivity(intent);
                    }
                    else if (!consent.equals("no")) {
                        Intent intent = new Intent(BaseArticleDetailActivity.this, InformationProvidedConsent.class);
                        intent.putExtra("group_id", groupId);
                        intent.putExtra("group_name", groupName);
                        intent.putExtra("group_creator_id", creatorId);
                        intent.putExtra("group_user_id", groupUserId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                }
                finish();
            }
        });
    }

    @Override
    public void startEditReplyActivity(String groupId, String partyId, String name, String boardId, String replyId
    , String category, String type, final int requestCode) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent replyEditIntent = new Intent(BaseArticleDetailActivity.this, BaseEditBoardActivity.class);
                replyEditIntent.putExtra("group_id", groupId);
                replyEditIntent.putExtra("party_id", partyId);
                replyEditIntent.putExtra("group_name", name);
                replyEditIntent.putExtra("_id", boardId);
                replyEditIntent.putExtra("reply_id", replyId);
                replyEditIntent.putExtra("category_id", category);
                replyEditIntent.putExtra("board_type", type);
                // 13 marks a reply edit; its result returns under requestCode.
                replyEditIntent.putExtra("edit_type", 13);
                replyEditIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(replyEditIntent, requestCode);
            }
        });
    }

    @Override
    public void startGoodMoreListActivity(final String groupId, final String partyId, final String boardId, final String boardType) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the list of users who liked the post for the given board.
                Intent goodListIntent = new Intent(BaseArticleDetailActivity.this, GoodListActivity.class);
                goodListIntent.putExtra("group_id", groupId);
                goodListIntent.putExtra("party_id", partyId);
                goodListIntent.putExtra("board_id", boardId);
                goodListIntent.putExtra("board_type", boardType);
                goodListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(goodListIntent);
            }
        });
    }

    @Override
    public void showSecArticleDlg() {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // Always runs on the main thread, so the presenter can ask for verification from
                // any thread.
                showPhoneVerificationDialog();
            }
        });
    }

    @Override
    public void showThinkcall(final String name) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // The name passed in becomes the auth id argument of startThinkCall.
                startThinkCall(name);   // ThinkCall
            }
        });
    }

    @Override
    public void showPreviewEmoticon(String url) {

        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // The emoticon preview replaces the photo thumbnail and enables send even with
                // empty text.
                if (previewView != null) previewView.setVisibility(View.VISIBLE);
                setSendButtonEnabled(true);
                if (mainContainer != null) mainContainer.setVisibility(View.GONE);
                loadPreviewEmoticon(url, previewImage);
            }
        });
    }

    @Override
    public void hidePreviewEmoticon() {

        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // Send is disabled only when no text remains; the thumbnail container is not
                // checked here.
                if (previewView != null) previewView.setVisibility(View.GONE);
                if(isReplyEmpty()){
                    setSendButtonEnabled(false);
                }
            }
        });

    }

    @Override
    public void showThumbnail(final String thumbUrl) {

        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the photo thumbnail at 130 dp square, hides any emoticon preview and
                // enables send.
                Debug.trace("*** showThumbnail url = "+thumbUrl);
                if (mainContainer != null) mainContainer.setVisibility(View.VISIBLE);
                if (previewView != null) previewView.setVisibility(View.GONE);
                setSendButtonEnabled(true);
                // 130 dp becomes pixels through dp2px, for example 390 px on a screen with density
                // 3.
                int width = CommonUtil.dp2px(BaseArticleDetailActivity.this, 130.0F);
                int height = CommonUtil.dp2px(BaseArticleDetailActivity.this, 130.0F);
                GlideApp.with(BaseArticleDetailActivity.this)
                        .asBitmap()
                        .load(thumbUrl)
                        .override(width, height)
                        .into(thumbImage);
            }
        });
    }

    @Override
    public void startEditCommentActivity(String groupId, String partyId, String title, String id, String replyId
    , String commentId, String categoryId, String boardId, String boardType, int requestCode) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent modifyIntent = new Intent(BaseArticleDetailActivity.this, BaseEditBoardActivity.class);
                modifyIntent.putExtra("group_id", groupId);
                modifyIntent.putExtra("party_id", partyId);
                modifyIntent.putExtra("_id", id);
                // Empty category and board ids are sent as empty strings; 12 marks a comment edit.
                modifyIntent.putExtra("category_id", Utils.isEmpty(categoryId) ? "" : categoryId);
                modifyIntent.putExtra("board_id", Utils.isEmpty(boardId) ? "" : boardId);
                modifyIntent.putExtra("comment_id", commentId);
                modifyIntent.putExtra("reply_id", replyId);
                modifyIntent.putExtra("comment_title", getString(R.string.label_comment_modify_title));
                modifyIntent.putExtra("board_type", boardType);
                modifyIntent.putExtra("edit_type", 12);
                modifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(modifyIntent, requestCode);
            }
        });
    }

    @Override
    public void startProgress() {
        // 프로그레스 보기
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // The progress id is kept by the presenter so it can stop the same dialog later.
                if (mPresenter == null) return;
                mPresenter.setProgressId(App.showProgress(BaseArticleDetailActivity.this));
            }
        });
    }

    @Override
    public void stopProgress(int pid) {
        // 프로그레스 보기 종료
        hideProgress(pid);
        // -1 tells the presenter no progress dialog is showing; unlike startProgress this runs on
        // the calling thread.
        if (mPresenter == null) return;
        mPresenter.setProgressId(-1);
    }

    @Override
    public void showConfirmDownloadDlg(final _File file) {

        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                ((MessageBox.Builder) MessageBox.with(BaseArticleDetailActivity.this)
                        .setTitle(getString(R.string.file_download))
                        .setMessage(getString(R.string.file_download_first) + file.name + getString(R.string.file_download_last))
                        .setButtonType(BaseDialog.BTNType.OKCANCEL)
                        .setPositiveButton(getString(R.string.label_ok))
                        .setOnDismissListener(which -> {
                            // Only -1 starts the download; any other value returns.
                            if (which != -1) {
                                return;
                            }

                            // Each confirmation starts a new download task for the file.
                            DownloadFileFromURL downloadFileFromURL = new DownloadFileFromURL(BaseArticleDetailActivity.this, file);
                            downloadFileFromURL.execute(new Void[0]);
                        })).show();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Trimmed length, so a reply of only spaces counts as empty; send stays enabled while
        // either preview shows.
        int length = s.toString().trim().length();
        setSendButtonEnabled(isPreviewVisible() || length > 0);
    }

    /**
     * Returns empty text when the title view is not set, as do the label getter below; these
     * values are passed to the reply screen.
     */
    public String getAppBarTitle() {
        return titleView != null ?  titleView.getText().toString() : "";
    }

    public String getAppBarLabel() {
        return labelView != null ? labelView.getText().toString() : "";
    }

    private void setEmoticonButtonSelected(boolean selected) {
        if (emoticonButton == null) return;
        emoticonButton.setSelected(selected);
    }

    /**
     * Returns the live Editable, not a copy, so sending a reply reads the field's current spans.
     */
    private Spanned getReplyText() {
        return replyEdit != null ? replyEdit.getText() : null;
    }

    /**
     * Setting text with the watcher attached triggers afterTextChanged, which updates the send
     * button.
     */
    private void setReplyText(String content) {
        if (replyEdit == null) return;
        replyEdit.setText(content);
    }
}
