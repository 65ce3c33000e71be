/*
 * Runs a full-screen live chat that the presenter moves between three room states: an alert panel
 * for a ringing incoming or outgoing request, a chat panel with a message list and a reply footer,
 * and an end panel that closes itself ten seconds later. The presenter pushes room state and list
 * data in through the view contract methods such as changeView, updateList, updateItem and the
 * show*Box calls. Clicks, broadcasts and activity results go back out to it. One main-thread
 * handler carries the repeating vibration, the delayed finish and the connection progress view,
 * and onDestroy clears it. The reply footer coordinates the system keyboard with an attach popup
 * and an emoticon popup by switching the window's soft input mode and setting the footer height to
 * the saved keypad height.
 */
package net.brabevel.oitalk.chat.livechat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.appbar.AppBarLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.sound.SoundManager;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.LocalImageViewActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.model.FileListModel;
import net.brabevel.oitalk.chat.BackPressEditText;
import net.brabevel.oitalk.chat.livechat.api.model.LiveChatMessage;
import net.brabevel.oitalk.chat.livechat.data.LiveChatModel;
import net.brabevel.oitalk.chat.livechat.data.LiveChatRoom;
import net.brabevel.oitalk.chat.livechat.presenter.LiveChatContract;
import net.brabevel.oitalk.chat.livechat.presenter.LiveChatPresenter;
import net.brabevel.oitalk.customview.textview.LinkifyUtils;
import net.brabevel.oitalk.customview.textview.TextViewLinkMovement;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.imageviewer.LiveChatImageViewerActivity;
import net.brabevel.oitalk.keyboard.OnSoftKeyboardListener;
import net.brabevel.oitalk.keyboard.SoftKeyboard;
import net.brabevel.oitalk.keyboard.attach.FileAttachEvent;
import net.brabevel.oitalk.keyboard.attach.FileAttachIcons;
import net.brabevel.oitalk.keyboard.attach.FileAttachPopupWindow;
import net.brabevel.oitalk.keyboard.emoticon.EmoticonPopupWindow;
import net.brabevel.oitalk.keyboard.emoticon.OnEmoticonListener;
import net.brabevel.oitalk.keyboard.listener.OnPopupWindowSizeChangedListener;
import net.brabevel.oitalk.media.AlbumListActivity;

/**
 * Acts as the view side of the presenter contract, receives popup size changes, and watches the
 * reply text to turn the send button on and off. Views must be built before the presenter is set,
 * because setPresenter hands the presenter to the layout manager only when the layout manager
 * already exists.
 */
public class LiveChatActivity extends BasePermissionActivityV2 implements LiveChatContract.View, OnPopupWindowSizeChangedListener, TextWatcher {
    /**
     * Aliases for the window soft input modes. Resize is set whenever the footer area is collapsed
     * again, and pan is set whenever the footer is shown at keypad height, so the window does not
     * shrink a second time for the footer.
     */
    private static final int SOFT_INPUT_ADJUST_RESIZE = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    private static final int SOFT_INPUT_ADJUST_PAN = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    private static final int SOFT_INPUT_STATE_ALWAYS_HIDDEN = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
    /**
     * Selects which popup the helper methods act on. Any other value makes isPopupShowing and
     * isPopupKeyboardVisible return false and makes togglePopup do nothing.
     */
    private static final int BUTTON_ATTACH_FILE = 0;
    private static final int BUTTON_EMOTICON = 1;

    /**
     * Room states compared with LiveChatRoom.getState() in changeView, bindProfileImages and
     * updateGroupVisibility. Any other value hides every panel in changeView and leaves the group
     * visibility as it was.
     */
    private static final int STATE_END = 0;
    private static final int STATE_ALERT = 1;
    private static final int STATE_CHAT = 2;

    /**
     * Request codes checked in onActivityResult. The camera photo is handed to the preview
     * activity under REQ_ADD_PHOTO, so the gallery path and the camera path both end in the same
     * send branch.
     */
    private static final int REQ_TAKE_PHOTO = 1000;
    private static final int REQ_ADD_PHOTO = 1026;

    /**
     * Error codes that showErrorBox reacts to. Every other code passed there is ignored.
     */
    private static final int ERROR_MSG_SIZE = -100114;
    private static final int ERROR_CHAT_MEMBER_KDM = -100113;

    /**
     * Call panel views, bound in initView only when the call container exists. changeView,
     * bindProfileImages and updateGroupVisibility use them without null checks.
     */
    private Group profileGroup;
    private Group endGroup;
    private Group callerGroup;
    private Group receiverGroup;

    private TextView toolbarTitle;
    private TextView nameText;
    private TextView messageText;

    /**
     * The sectioned adapter is built around chatAdapter, so positions reported by the list go
     * through toSectionedPosition before any chatAdapter lookup.
     */
    private RecyclerView chatRecyclerView;
    private LiveChatSectionedRecyclerviewAdapter sectionedAdapter;
    private LiveChatAdapter chatAdapter;
    private BackPressEditText replyEditText;
    private LinearLayout attachButton;
    private LinearLayout emoticonButton;
    private FrameLayout sendButton;
    private FrameLayout footerLayout;
    /**
     * Both popups are built with footerLayout. Its height is set to the saved keypad height while
     * the footer area is shown and to zero when it is hidden.
     */
    private FileAttachPopupWindow attachPopup;
    private EmoticonPopupWindow emoticonPopup;
    /**
     * Shows a picked emoticon above the reply box until the preview is tapped or a message is
     * sent.
     */
    private View previewView;
    private ImageView previewImage;

    /**
     * Touch state for handleTouch: the down point, and whether the finger has since moved at least
     * scaledTouchSlop pixels away from it.
     */
    private Vibrator vibrator;
    private float scaledTouchSlop;
    private float touchDownX;
    private float touchDownY;
    private boolean touchMoved;

    private LiveChatLayoutManager layoutManager;
    private LiveChatContract.Presenter presenter;
    private View callContainer;
    private View chatContents;
    private View closeButton;
    private View backgroundContainer;
    private Animation fadeOutAnimation;
    /**
     * Holds the caller (0), receiver (1) and single profile (2) image views in that order.
     * bindProfileImages relies on these indices.
     */
    private RoundedImageView[] profileImages = null;
    private LiveChatConnectionProgress connectionProgress = null;
    /**
     * Bottom shift from the latest layout change. The next onScrolled call uses it up, so the
     * compensating scroll is not added to scrollOffset.
     */
    private int layoutScrollDelta = 0;
    private AppBarLayout appBarLayout;
    /**
     * 목록이 맨 아래에 있을 때 레이아웃 변경 후 다시 스크롤할 수 있도록 스크롤 오프셋을 누적한다.
     */
    private int scrollOffset = 0;

    /**
     * Linear layout manager that does not crash on an IndexOutOfBoundsException during layout. It
     * asks the presenter to refresh instead. The presenter is null until setPresenter is called,
     * and then the exception is only printed.
     */
    private static class LiveChatLayoutManager extends LinearLayoutManager {
        private LiveChatContract.Presenter presenter;

        public LiveChatLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public void setPresenter(LiveChatContract.Presenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                // 레이아웃 중 IndexOutOfBoundsException 발생 시 목록을 새로 고친다.
                e.printStackTrace();
                if (presenter != null) {
                    presenter.refresh();
                }
            }
        }
    }

    /**
     * Main-looper handler shared by the vibration loop, the delayed finish and the connection
     * progress view. handleMessage only calls the base method. onDestroy removes every pending
     * callback and message at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Kept as fields so that removeCallbacks can cancel the exact instances that were posted. A
     * new method reference made at cancel time would not be guaranteed to match.
     */
    private final Runnable vibrateRunnable = this::startVibration;
    private final Runnable finishRunnable = this::finishFromHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate and setContentView so that the inflated layout
        // uses it.
        setTheme(isB2C() ? R.style.DefaultLiveChatTheme : R.style.DefaultLiveChatTheme_B2B);
        super.onCreate(savedInstanceState);
        // These window flags let the alert show over the lock screen and turn the display on.
        // onDestroy clears them again.
        addWindowFlags();
        overridePendingTransition(R.anim.up_anim, 0);
        setContentView(R.layout.activity_livechat);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        scaledTouchSlop = ViewConfiguration.get(getApplicationContext()).getScaledTouchSlop();
        // initView runs before setPresenter, so the layout manager already exists when the
        // presenter is handed to it.
        initView();

        // When the system keyboard opens over a shown popup, the popups are hidden and the mode
        // becomes pan if the footer is shown, otherwise resize. Size reports are forwarded to
        // onPopupWindowSizeChanged.
        setSoftKeyboardDetact(getWindow().getDecorView(), new OnSoftKeyboardListener() {
            @Override
            public void onOpened() {
                if (isAnyPopupShowing()) {
                    setWindowSoftInputMode(isFooterShown() ? SOFT_INPUT_ADJUST_PAN : SOFT_INPUT_ADJUST_RESIZE);
                    hidePopups();

                }
            }

            @Override
            public void onClosed() {

            }

            @Override
            public void onSizeChanged(int state) {
                LiveChatActivity.this.onPopupWindowSizeChanged(state);
            }
        });

        this.setPresenter(new LiveChatPresenter(this, new LiveChatModel(this)));

        // A fresh launch starts the presenter from the launch intent. A recreated activity
        // restores the presenter's saved state instead.
        if (savedInstanceState == null) {
            presenter.onStart(getIntent());
        } else {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // Registers three actions, but onReceive handles only reply and end. The file send action
        // reaches super.onReceive through the default branch.
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.brabevel.oitalk.live_chat_reply");
        filter.addAction("net.brabevel.oitalk.live_chat_end");
        filter.addAction("net.brabevel.oitalk.live_chat_file_send");
        return filter;
    }

    @Override
    protected void onReceive(Intent intent) {
        // Reply and end broadcasts are passed whole to the presenter, which reads its own extras.
        // Nothing happens when the presenter is already gone after onDestroy.
        switch (intent.getAction()) {
            case "net.brabevel.oitalk.live_chat_reply":
                if (presenter != null) {
                    presenter.reply(intent);
                }
                break;
            case "net.brabevel.oitalk.live_chat_end":
                if (presenter != null) {
                    presenter.end(intent);
                }
                break;
            default:
                super.onReceive(intent);
                break;
        }
    }

    @Override
    public void setPresenter(LiveChatContract.Presenter presenter) {
        this.presenter = presenter;
        // If this runs before setupChatList, the layout manager gets no presenter, and a layout
        // IndexOutOfBoundsException is then only printed, with no refresh.
        if (layoutManager != null) {
            layoutManager.setPresenter(presenter);
        }
    }

    @Override
    public void initUi(@NonNull LiveChatRoom vo) {
        // changeView runs first so the alert panel is in place before the ring starts. Sound and
        // the repeating vibration run only for incoming requests, each gated by the room's own
        // setting.
        changeView(vo);
        if (vo.isIncoming()) {
            playIncomingSound(vo.isSoundOn());
            if (vo.isVibrationOn()) {
                vibrate(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
        // Paired with removeTextWatcher in onPause, so the watcher is registered once per resume
        // and not stacked.
        registerTextWatcher();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent restarts the presenter exactly as a fresh launch does, without a restore.
        if (presenter != null) {
            presenter.onStart(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onPause() {
        // The keyboard is forced hidden first. Any open popup is then closed, its footer area
        // collapsed and the mode put back to resize, so the screen returns without a stale footer.
        setWindowSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (isAnyPopupShowing()) {
            hidePopups();
            hideKeyboardArea();
            setWindowSoftInputMode(SOFT_INPUT_ADJUST_RESIZE);
        }
        hideKeyboard();
        removeTextWatcher();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Sound, vibration and all pending handler work are stopped before the presenter is
        // destroyed, so no delayed finish or vibration pulse fires after destruction.
        if (SoundManager.getInstance() != null) {
            SoundManager.getInstance().stopSound();
        }
        stopVibration();
        handler.removeCallbacksAndMessages(null);
        if (presenter != null) {
            presenter.onDestroy();
        }
        // Each presenter call in this class checks for null, so events that arrive after this
        // point do nothing.
        presenter = null;
        if (replyEditText != null) {
            replyEditText.setOnBackPressListener(null);
        }
        clearWindowFlags();
        super.onDestroy();
    }

    private void initView() {
        // The app bar lookup must succeed, since bindAppBar dereferences it at once.
        bindAppBar(findViewById(R.id.app_bar));

        backgroundContainer = findViewById(R.id.bg_container);
        chatContents = findViewById(R.id.chat_contents);
        callContainer = findViewById(R.id.call_container);
        // The description text highlights the flash chat room label inside the descriptive
        // message.
        if (backgroundContainer != null) {
            TextView description = backgroundContainer.findViewById(R.id.tv_desc);
            description.setText(Utils.getHighlightText(this,
                    getString(R.string.msg_live_chat_desc),
                    getString(R.string.label_flash_chatroom),
                    R.color.live_chat_desc_highlight_text_color
            ));
        }

        if (callContainer != null) {
            // Created only when the call container exists. Without it, profileImages and the other
            // call panel fields stay null.
            profileImages = new RoundedImageView[3];
            profileImages[0] = callContainer.findViewById(R.id.iv_caller_profile);
            profileImages[1] = callContainer.findViewById(R.id.iv_recv_profile);
            profileImages[2] = callContainer.findViewById(R.id.iv_profile);

            connectionProgress = callContainer.findViewById(R.id.dotsProgressBar);

            nameText = callContainer.findViewById(R.id.tv_name);

            messageText = callContainer.findViewById(R.id.tv_msg);

            profileGroup = callContainer.findViewById(R.id.v_profile_group);

            endGroup = callContainer.findViewById(R.id.v_end_group);

            callerGroup = callContainer.findViewById(R.id.v_caller_group);

            receiverGroup = callContainer.findViewById(R.id.v_receiver_group);

            // Each id must resolve to a view inside callContainer, because setClickListeners calls
            // setOnClickListener on every lookup without a null check.
            setClickListeners(callContainer, R.id.btn_end, R.id.btn_retry, R.id.btn_trace, R.id.btn_reject, R.id.btn_reply, R.id.btn_reject_msg);

            closeButton = callContainer.findViewById(R.id.btn_close);
            closeButton.setOnClickListener(this);

            // The progress view receives the shared handler, which onDestroy clears together with
            // the other pending work.
            connectionProgress.setHandler(handler);
        }

        bindViews(chatContents);

        try {
            // When the fade ends, the background panel is set to GONE so it no longer takes space.
            // If the animation resource is missing, the exception is printed and fadeOutAnimation
            // stays null.
            fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_v3);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (backgroundContainer == null) {
                        return;
                    }
                    backgroundContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } catch (Resources.NotFoundException exception) {
            exception.printStackTrace();
        }
    }

    private void bindAppBar(@NonNull AppBarLayout appBarLayout) {
        this.appBarLayout = appBarLayout;
        Toolbar toolbar = appBarLayout.findViewById(R.id.toolbar);
        // The navigation icon is removed. The title view kept here is what changeView fills with
        // the other party's name.
        toolbar.setNavigationIcon(null);
        this.toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
    }

    private void bindViews(@NonNull View view) {
        chatRecyclerView = view.findViewById(R.id.recyclerview);
        replyEditText = view.findViewById(R.id.et_reply);
        attachButton = view.findViewById(R.id.btn_attach_file);
        emoticonButton = view.findViewById(R.id.btn_emoticon);
        sendButton = view.findViewById(R.id.btn_send);
        footerLayout = view.findViewById(R.id.v_footer);

        // All footer controls send their clicks to onClick, which switches on the view id.
        attachButton.setOnClickListener(this);
        emoticonButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        replyEditText.setOnClickListener(this);
        setupReplyEditText(replyEditText);

        previewView = view.findViewById(R.id.v_preview);
        previewImage = previewView.findViewById(R.id.iv_emoticon);
        previewView.setOnClickListener(this);

        initPopups(isB2C());

        // A tap on the message list, as opposed to a drag, closes the keyboard and any open popup
        // through onChatListTouch.
        setChatTouchListener(chatRecyclerView, this::onChatListTouch);
        // The item click and resend callbacks do nothing here. Links, images, emoticon requests
        // and graph requests are acted on.
        chatAdapter = new LiveChatAdapter(this, new OnLiveChatItemClickListener() {
            @Override
            public void onItemClicked(int position) {

            }

            @Override
            public void onClickResend(int position) {

            }

            @Override
            public void onHyperLink(String url, TextViewLinkMovement.LinkType type) {
                if (Utils.isEmpty(url)) {
                    return;
                }
                hideKeyboard();
                LinkifyUtils.onActionView(LiveChatActivity.this, url, type);
            }

            @Override
            public void onShowImage(int position) {
                // The adapter reports a list position, which is mapped to a message index before
                // lookup. A negative position maps to -1, and if no item is found nothing opens.
                LiveChatMessage item = chatAdapter.getItem(toSectionedPosition(position));
                if (item == null) {
                    return;
                }
                hideKeyboard();
                openImageViewer(item);
            }

            @Override
            public void onRequestEmoticon(String url) {
                if (presenter != null) {
                    presenter.reqEmoticon(url);
                }
            }

            @Override
            public void onRequestGraph(String seqNo, String url) {
                if (presenter != null) {
                    presenter.reqGraph(seqNo, url);
                }
            }
        });
        // Stable ids let the list keep item views matched to messages across the frequent
        // notifyItemRangeChanged calls.
        chatAdapter.setHasStableIds(true);
        sectionedAdapter = new LiveChatSectionedRecyclerviewAdapter(this, chatAdapter, this::onExitSelected);
        setupChatList(chatRecyclerView, sectionedAdapter);
        chatRecyclerView.setNestedScrollingEnabled(false);
        // Change animations are turned off so that rebinding an updated message happens in place,
        // without a cross-fade.
        if (chatRecyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) chatRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // Any change of the list's bounds is answered by a compensating scroll in onLayoutChanged.
        chatRecyclerView.addOnLayoutChangeListener(this::onLayoutChanged);
        chatRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 레이아웃 변경으로 인한 스크롤은 누적하지 않는다.
                if (layoutScrollDelta != 0) {
                    layoutScrollDelta = 0;
                    return;
                }
                // Sums user and programmatic scroll since updateList with a scroll position last
                // set it to zero.
                scrollOffset += dy;
            }
        });
    }

    private void initPopups(boolean isB2C) {
        initAttachPopup(isB2C);
        initEmoticonPopup(isB2C);
    }

    private void scheduleFinish() {
        // Finishes through finish(true) ten seconds (10000 ms) later. Retry, trace, close and a
        // new alert state remove it again through cancelScheduledFinish.
        handler.postDelayed(finishRunnable, 10000);
    }

    private void initEmoticonPopup(boolean isB2C) {
        // Picked emoticons are inserted at the cursor of the reply box, previews go to
        // showEmoticonPreview, and delete does nothing here.
        emoticonPopup = new EmoticonPopupWindow(this, footerLayout, replyEditText, new OnEmoticonListener() {
            @Override
            public void delete() {

            }

            @Override
            public void insert(final Spanned spanned) {
                LiveChatActivity.this.insertEmoticon(replyEditText, spanned);
            }

            @Override
            public void preview(String id, String url) {
                showEmoticonPreview(id, url);
            }
        }, this, this::onEmoticonPopupHidden);
    }

    private void startConnectionProgress() {
        if (connectionProgress == null) {
            return;
        }
        connectionProgress.start();
    }

    private void initAttachPopup(boolean isB2C) {
        // The gallery and camera entry icons depend on the B2C flag passed in.
        FileAttachIcons.initTagsAndIcons(FileAttachIcons.getResIds(isB2C, "gallery", "camera"));

        attachPopup = new FileAttachPopupWindow(this, footerLayout, this, this::onAttachPopupHidden);
        attachPopup.setOnGalleryClickListener(new FileAttachEvent.OnGalleryClickListener() {
            @Override
            public void onVideo() {

            }

            @Override
            public void onGallery() {
                // Without a presenter an empty group id is passed, but openGalleryAlbum then
                // returns without opening anything.
                openGalleryAlbum(presenter != null ? presenter.getGroupId() : "");
            }
        });
        attachPopup.setOnCameraClickListener(this::doTakePhoto);
    }

    private void openImageViewer(LiveChatMessage message) {
        // The viewer opens only for messages that have a uri, but it is handed the message's path.
        if (message.getUri() == null) {
            return;
        }

        Intent intent = new Intent(this, LiveChatImageViewerActivity.class);
        intent.putExtra("path", message.getPath());
        // CLEAR_TOP together with SINGLE_TOP reuses an existing viewer above this screen instead
        // of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void cancelScheduledFinish() {
        handler.removeCallbacks(finishRunnable);
    }

    private boolean isEmoticonSelected() {
        return (emoticonButton != null) && emoticonButton.isSelected();
    }

    private void stopConnectionProgress() {
        if (connectionProgress == null) {
            return;
        }
        connectionProgress.stop();
    }

    private boolean isReplyEmpty() {
        // A missing edit text, null text or text of only whitespace all count as empty. For
        // example "  " is empty and "a " is not.
        return (replyEditText == null) || replyEditText.getText() == null || Utils.isEmpty(replyEditText.getText().toString().trim());
    }

    private void setEmoticonSelected(boolean selected) {
        if (emoticonButton == null) {
            return;
        }
        emoticonButton.setSelected(selected);
    }

    /**
     * The position of the section row is not used. Any exit row simply asks the presenter to
     * leave.
     */
    private void onExitSelected(int position) {
        if (presenter != null) {
            presenter.exits();
        }
        hideKeyboard();
    }

    private void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Positive when the list's bottom edge moved up. For example, oldBottom 1800 and bottom
        // 1200 give 600. Zero means the bottom did not move, and nothing is scrolled.
        this.layoutScrollDelta = oldBottom - bottom;
        if (this.layoutScrollDelta == 0) {
            return;
        }

        // Near the bottom the list scrolls by the accumulated scrollOffset, otherwise by the shift
        // itself, for example 600 pixels when the bottom rose by 600. The next onScrolled call
        // sees the nonzero delta and does not add this scroll to the total.
        chatRecyclerView.scrollBy(0, isNearBottom(chatRecyclerView) ? scrollOffset : layoutScrollDelta);
    }

    private void onChatListTouch() {
        // The keyboard is closed on every tap. The footer collapse and the switch back to resize
        // happen only when a popup was showing.
        closeKeyboard(chatRecyclerView);

        if (!isAnyPopupShowing()) {
            return;
        }

        setWindowSoftInputMode(SOFT_INPUT_ADJUST_RESIZE);
        hideKeyboardArea();
        hidePopups();
    }

    private void hidePopups() {
        // The emoticon button is deselected directly only when its popup is not showing. When it
        // is showing, only emoticonPopup.onHide is called here.
        if (isPopupShowing(BUTTON_ATTACH_FILE)) {
            attachPopup.onHide();
        }

        if (isPopupShowing(BUTTON_EMOTICON)) {
            emoticonPopup.onHide();
        } else {
            setEmoticonSelected(false);
        }
    }

    private boolean isNearBottom(RecyclerView list) {
        if (list == null) {
            return true;
        }

        // This local shadows the scrollOffset field. Trace: offset 900, range 1500 and extent 600
        // give remaining 600 and heightBetween 0, so true. Offset 880 gives remaining 620 and
        // heightBetween -20, so false. The window of 0 to 1 pixels allows a one-pixel difference.
        // A null list counts as being at the bottom.
        int scrollOffset = list.computeVerticalScrollOffset();
        int remaining = list.computeVerticalScrollRange() - scrollOffset;
        int visibleHeight = list.computeVerticalScrollExtent();
        int heightBetween = visibleHeight - remaining;

        return heightBetween >= 0 && heightBetween < 2;
    }

    private void onEmoticonPopupHidden() {
        // Reports size 0 only when the other popup is not also up. onPopupWindowSizeChanged then
        // collapses the footer, since 0 differs from any nonzero footer height.
        if (isFooterShown() && !isPopupShowing(BUTTON_ATTACH_FILE)) {
            onPopupWindowSizeChanged(0);
        }
    }

    private void onAttachPopupHidden() {
        if (isFooterShown() && !isPopupShowing(BUTTON_EMOTICON)) {
            onPopupWindowSizeChanged(0);
        }
    }

    @Override
    public void onPopupWindowSizeChanged(int sizeChanged) {
        // Ignored while the footer is hidden or a popup is still showing. Otherwise any size that
        // differs from the footer's layout height collapses it. With a footer height of 828, a
        // reported 0 hides the popups, restores resize and hides the area, while a reported 828
        // leaves everything as it is.
        if (footerLayout == null || !isFooterShown() || isAnyPopupShowing()) {
            return;
        }

        if (sizeChanged != getFooterHeight()) {
            hidePopups();
            setWindowSoftInputMode(SOFT_INPUT_ADJUST_RESIZE);
            hideKeyboardArea();
        }
    }

    private int getFooterHeight() {
        // Reads the height stored in the layout params by setFooterHeight, not the measured
        // height.
        return (footerLayout != null) ? footerLayout.getLayoutParams().height : 0;
    }

    private boolean isFooterShown() {
        return (footerLayout != null) && footerLayout.isShown();
    }

    private boolean isAnyPopupShowing() {
        return isPopupShowing(BUTTON_ATTACH_FILE) || isPopupShowing(BUTTON_EMOTICON);
    }

    private boolean isPopupShowing(int which) {
        switch (which) {
            case BUTTON_ATTACH_FILE:
                return (attachPopup != null) && attachPopup.isShowing();
            case BUTTON_EMOTICON:
                return (emoticonPopup != null) && emoticonPopup.isShowing();
            default:
                return false;
        }
    }

    /**
     * True when either popup reports isKeyboardVisible. onToolbarButtonClicked uses it to choose
     * between opening the system keyboard and closing it.
     */
    private boolean isAnyPopupKeyboardVisible() {
        return isPopupKeyboardVisible(BUTTON_ATTACH_FILE) || isPopupKeyboardVisible(BUTTON_EMOTICON);
    }

    private boolean isPopupKeyboardVisible(int which) {
        switch (which) {
            case BUTTON_ATTACH_FILE:
                return (attachPopup != null) && attachPopup.isKeyboardVisible();
            case BUTTON_EMOTICON:
                return (emoticonPopup != null) && emoticonPopup.isKeyboardVisible();
            default:
                return false;
        }
    }

    private void finishFromHandler() {
        // The delayed finish goes through finish(true), so vibration and sound are also stopped.
        finish(true);
    }

    private void togglePopup(int which) {
        switch (which) {
            case BUTTON_ATTACH_FILE:
                if (attachPopup == null) {
                    break;
                }
                attachPopup.toggle();
                break;
            case BUTTON_EMOTICON:
                if (emoticonPopup == null) {
                    break;
                }
                emoticonPopup.toggle();
                break;
            default:
                break;
        }
    }

    private void vibrate(boolean nextVibrate) {
        // Passes 1000 and true to DeviceUtil.vibrate for one pulse. With nextVibrate set,
        // vibrateRunnable is posted 1500 ms later, and startVibration calls vibrate(true) again,
        // so the pulse repeats every 1500 ms until stopVibration removes the runnable.
        DeviceUtil.vibrate(vibrator, 1000, true);
        if (nextVibrate) {
            handler.postDelayed(vibrateRunnable, 1500);
        }
    }

    private void startVibration() {
        vibrate(true);
    }

    @SuppressLint("MissingPermission")
    private void stopVibration() {
        // Removing the runnable first keeps the loop from posting itself again. cancel then ends
        // the pulse that is running.
        handler.removeCallbacks(vibrateRunnable);
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    private void playIncomingSound(boolean isSoundOn) {
        if (!isSoundOn) {
            return;
        }
        // Expects SoundManager.getInstance() to be non-null here. If the sound is already loaded
        // it plays at once with -1. Otherwise SoundManager is initialized with the raw sound
        // resource and playLoadedSound plays it from the load callback.
        if (SoundManager.getInstance().isLoaded()) {
            SoundManager.getInstance().playSound(-1);
        } else {
            SoundManager.initialize(this, R.raw.kiddle, LiveChatActivity::playLoadedSound);
        }
    }

    private static void playLoadedSound() {
        SoundManager.getInstance().playSound(-1);
    }

    private void onToolbarButtonClicked(int which) {
        // Both buttons follow one pattern. With the footer shown and no popup keyboard visible,
        // the button switches between its own popup and the system keyboard. With a popup keyboard
        // visible, it toggles its popup and then opens or closes the system keyboard. With the
        // footer hidden, it toggles the popup and shows the footer area in pan mode.
        switch (which) {
            case BUTTON_ATTACH_FILE:
                if (isFooterShown()) {
                    if (!isAnyPopupKeyboardVisible()) {
                        // Records whether the emoticon popup was active before hiding it. If it
                        // was, the attach popup takes its place. If it was not, the user goes back
                        // to the system keyboard in pan mode.
                        boolean lastEmoticonSelected = isEmoticonSelected();
                        hideEmoticonPopup();
                        if (lastEmoticonSelected) {
                            togglePopup(BUTTON_ATTACH_FILE);
                        } else {
                            setWindowSoftInputMode(SOFT_INPUT_ADJUST_PAN);
                            openKeyboard(replyEditText);
                        }
                    } else {
                        // After the toggle the mode stays pan. The system keyboard opens if no
                        // popup keyboard is left visible, and is closed otherwise.
                        togglePopup(BUTTON_ATTACH_FILE);
                        setWindowSoftInputMode(SOFT_INPUT_ADJUST_PAN);
                        if (!isAnyPopupKeyboardVisible()) {
                            openKeyboard(replyEditText);
                        } else {
                            closeKeyboard(emoticonButton);
                        }
                    }
                } else {
                    // After toggling, a visible popup keyboard gets the footer area at the saved
                    // keypad height and the system keyboard is closed. Without one, the area is
                    // still shown in pan mode.
                    togglePopup(which);
                    if (isAnyPopupKeyboardVisible()) {
                        showKeyboardArea();
                        setWindowSoftInputMode(SOFT_INPUT_ADJUST_PAN);
                        if (!isAnyPopupKeyboardVisible()) {
                            openKeyboard(replyEditText);
                        } else {
                            closeKeyboard(emoticonButton);
                        }
                    } else if (isAnyPopupKeyboardVisible()) {
                        hideKeyboardArea();
                    } else {
                        showKeyboardArea();
                        setWindowSoftInputMode(SOFT_INPUT_ADJUST_PAN);
                    }
                }
                break;

            case BUTTON_EMOTICON:
                // The selection flips first, so lastEmoticonSelected below already holds the new
                // state. Tapping while deselected gives true and opens the emoticon popup after
                // the attach popup is hidden. Tapping while selected gives false and opens the
                // system keyboard.
                setEmoticonSelected(!isEmoticonSelected());
                if (isFooterShown()) {
                    if (!isAnyPopupKeyboardVisible()) {
                        boolean lastEmoticonSelected = isEmoticonSelected();
                        hideAttachPopup();
                        if (lastEmoticonSelected) {
                            setEmoticonSelected(true);
                            togglePopup(BUTTON_EMOTICON);
                        } else {
                            setWindowSoftInputMode(SOFT_INPUT_ADJUST_PAN);
                            openKeyboard(replyEditText);
                        }
                    } else {
                        togglePopup(BUTTON_EMOTICON);
                        setWindowSoftInputMode(SOFT_INPUT_ADJUST_PAN);
                        if (!isAnyPopupKeyboardVisible()) {
                            openKeyboard(replyEditText);
                        } else {
                            closeKeyboard(emoticonButton);
                        }
                    }
                } else {
                    togglePopup(which);
                    if (isAnyPopupKeyboardVisible()) {
                        showKeyboardArea();
                        setWindowSoftInputMode(SOFT_INPUT_ADJUST_PAN);
                        if (!isAnyPopupKeyboardVisible()) {
                            openKeyboard(replyEditText);
                        } else {
                            closeKeyboard(emoticonButton);
                        }
                    } else if (isAnyPopupKeyboardVisible()) {
                        hideKeyboardArea();
                    } else {
                        showKeyboardArea();
                        setWindowSoftInputMode(SOFT_INPUT_ADJUST_PAN);
                    }
                }
                break;

            default:
                break;
        }
    }

    private void hideEmoticonPopup() {
        if (emoticonPopup == null) {
            return;
        }
        emoticonPopup.onHide();
        setEmoticonSelected(false);
    }

    private void hideAttachPopup() {
        if (attachPopup == null) {
            return;
        }
        attachPopup.onHide();
    }

    /**
     * Array indexing errors are ArrayIndexOutOfBoundsException, a subclass of
     * IndexOutOfBoundsException, so a bad position is printed and the reject is skipped.
     */
    private void onRejectItemSelected(String[] items, int position, Object userData) {
        if (presenter == null) {
            return;
        }

        try {
            presenter.reject(items[position]);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same guard as for reject reasons: the chosen trace message is looked up by position in the
     * array the list was built from.
     */
    private void onTraceItemSelected(String[] items, int position, Object userData) {
        if (presenter == null) {
            return;
        }

        try {
            presenter.trace(items[position]);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * 키보드 영역을 보여준다.<br>
     * 저장된 키패드 높이로 Footer 영역의 Height 값을 변경시킨 후 해당 영역을 보이게 전환한다.
     */
    private void showKeyboardArea() {
        // The stored keypad height, which defaults to 100 dp converted to pixels, minus the stored
        // status bar height. For example, 900 - 72 gives a footer of 828.
        setFooterHeight(PreferenceUtil.getInstance().getKeyPadHeight(CommonUtil.dp2px(this, 100.0F)) - PreferenceUtil.getInstance().getStatusBarHeight());
        setFooterVisible(true);
    }

    private void setFooterHeight(int height) {
        if (footerLayout == null) {
            return;
        }
        // Only the layout params change here. Both callers follow this with a visibility change,
        // which lays the footer out again.
        footerLayout.getLayoutParams().height = height;
    }

    private void setFooterVisible(boolean visible) {
        if (footerLayout == null) {
            return;
        }
        footerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void hideKeyboardArea() {
        setFooterHeight(0);
        setFooterVisible(false);
    }

    private void hidePreviewEmoticon() {
        // Hiding and showing both do nothing without a presenter. Clearing the presenter's
        // emoticon with an empty string drops the pending emoticon, and send stays enabled if the
        // reply still has text.
        if (previewView == null || presenter == null) {
            return;
        }

        previewView.setVisibility(View.GONE);
        if (isReplyEmpty()) {
            setSendEnabled(false);
        }

        presenter.setEmoticon("");
    }

    private void showEmoticonPreview(String emoticon, String previewUrl) {
        if (previewView == null || presenter == null) {
            return;
        }

        previewView.setVisibility(View.VISIBLE);
        loadPreviewImage(previewUrl, previewImage);
        // Send is enabled while a preview is set, whatever the reply text holds.
        setSendEnabled(true);

        presenter.setEmoticon(emoticon);
    }

    private void setSendEnabled(boolean enabled) {
        if (sendButton == null) {
            return;
        }
        sendButton.setSelected(enabled);
        sendButton.setEnabled(enabled);
    }

    private void loadPreviewImage(String url, ImageView imageView) {
        // The preview url is parsed into a Uri and loaded as a bitmap into the preview image.
        GlideApp.with(this)
                .asBitmap()
                .clone()
                .load(Uri.parse(url))
                .into(imageView);
    }

    private void openKeyboard(View view) {
        SoftKeyboard.open(view);
    }

    private void closeKeyboard(View view) {
        SoftKeyboard.close(view);
    }

    private void hideKeyboard() {
        SoftKeyboard.close(replyEditText);
    }

    private void addWindowFlags() {
        // Below Lollipop only turn-screen-on and show-when-locked are set. From Lollipop on, the
        // keyguard is also dismissed and the screen kept on. clearWindowFlags mirrors both
        // branches.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void clearWindowFlags() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void setClickListeners(View v, int... ids) {
        // A null root or an empty id list does nothing.
        if (v == null || ids.length <= 0) {
            return;
        }
        for (int id : ids) {
            v.findViewById(id).setOnClickListener(this);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setChatTouchListener(RecyclerView view, Callbacks.Callback0 cb) {
        view.setOnTouchListener((View v, MotionEvent event) -> handleTouch(cb, v, event));
    }

    /**
     * Tells a tap on the chat list apart from a drag. The callback runs only if the finger never
     * moved scaledTouchSlop or more from the down point.
     */
    private boolean handleTouch(Callbacks.Callback0 cb, View view, MotionEvent event) {
        // Masking the action drops the pointer index bits, so multi-touch actions compare as their
        // base action.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                touchMoved = false;
                break;
            case MotionEvent.ACTION_UP:
                if (touchMoved) {
                    touchMoved = false;
                } else {
                    // The callback is posted instead of called directly, so it runs after this
                    // touch event has been dispatched. performClick keeps click semantics for the
                    // custom touch listener.
                    view.post(() -> runCallback(cb));
                }
                view.performClick();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - touchDownX;
                float deltaY = event.getY() - touchDownY;
                if (!touchMoved) {
                    // Example: with a slop of 8, moving 6 and 6 gives sqrt(72), about 8.49, which
                    // is at least 8, so the gesture counts as a drag. Once set, the flag stays
                    // until the next down or up.
                    touchMoved = Math.sqrt((deltaX * deltaX) + (deltaY * deltaY)) >= scaledTouchSlop;
                }
                break;
        }
        // Returning false leaves the event to the RecyclerView, so it still scrolls normally.
        return false;
    }

    private static void runCallback(Callbacks.Callback0 cb) {
        if (cb == null) {
            return;
        }

        cb.onDone();
    }

    private void setupReplyEditText(BackPressEditText replyEditText) {
        // Focus goes to the reply box at setup. Back presses on it reach onReplyBackPressed.
        replyEditText.requestFocus();
        replyEditText.setOnBackPressListener(this::onReplyBackPressed);
    }

    private void onReplyBackPressed() {
        // A back press collapses the footer only while a popup keyboard is visible. Otherwise
        // nothing happens here.
        if (!isAnyPopupKeyboardVisible()) {
            return;
        }

        setWindowSoftInputMode(SOFT_INPUT_ADJUST_RESIZE);
        hideKeyboardArea();
        hidePopups();
    }

    private void setupChatList(@NonNull RecyclerView recyclerView, @NonNull SectionedRecyclerViewAdapter adapter) {
        // With reverse layout, position 0 is drawn at the bottom of the list.
        RecyclerView.LayoutManager layoutManager = new LiveChatLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, true);
        ((LiveChatLayoutManager) layoutManager).setItemPrefetchEnabled(true);
        // Stored in the field so setPresenter can hand over the presenter for the refresh
        // fallback.
        this.layoutManager = (LiveChatLayoutManager) layoutManager;

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DrawableDividerItemDecorator(ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.chat_list_item_divider)));
        recyclerView.setAdapter(adapter);
        if (recyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    private int toSectionedPosition(int position) {
        // Negative positions, or no sectioned adapter, give -1, which callers skip.
        return (position < 0 || sectionedAdapter == null) ? -1 : sectionedAdapter.getSectionedPosition(position);
    }

    private void fadeOutBackground() {
        // Only a visible background is faded. The animation listener then sets it GONE, so later
        // calls return early.
        if (backgroundContainer == null || backgroundContainer.getVisibility() != View.VISIBLE) {
            return;
        }

        backgroundContainer.startAnimation(fadeOutAnimation);
    }

    private int getItemCount() {
        // Counts every row of the sectioned adapter, section rows included.
        return (sectionedAdapter != null) ? sectionedAdapter.getItemCount() : 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case REQ_TAKE_PHOTO:
                // A null file ends the handling. Otherwise the photo opens in the preview
                // activity, whose result comes back as REQ_ADD_PHOTO.
                File photo = getTakePhoto(resultCode);
                if (photo == null) {
                    return;
                }

                String path = photo.getAbsolutePath();
                startLocalImageViewActivity(path);
                break;
            case REQ_ADD_PHOTO:
                // Only an OK result with data is sent, and the whole result intent goes to
                // presenter.send.
                if (presenter == null || resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }
                presenter.send(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void openGalleryAlbum(String groupId) {
        if (presenter == null) {
            return;
        }

        Intent intent = new Intent(this, AlbumListActivity.class);
        intent.putExtra("access_type", 4);
        intent.putExtra("group_id", groupId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The chosen album items return under REQ_ADD_PHOTO, the same code as the camera preview.
        startActivityForResult(intent, REQ_ADD_PHOTO);
    }

    private void startLocalImageViewActivity(String path) {
        ArrayList<FileListModel> list = new ArrayList<>();
        // The preview receives a one-item list holding the captured file, with the add string as
        // its action label.
        FileListModel item = FileUtil.getFileListModel(path, true);
        list.add(0, item);

        ArrayList<FileListModel> fileList = new ArrayList<>();
        fileList.add(item);

        Intent intent = new Intent(this, LocalImageViewActivity.class);
        intent.putExtra("fileImageList", fileList);
        intent.putExtra("actionName", getResources().getString(R.string.action_add));
        startActivityForResult(intent, REQ_ADD_PHOTO);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reply:
                if (presenter != null) {
                    presenter.reply();
                }
                break;
            case R.id.btn_retry:
                // Retry and trace cancel the pending ten-second finish, so the screen stays open
                // while they proceed.
                cancelScheduledFinish();
                if (presenter != null) {
                    presenter.retry();
                }
                break;
            case R.id.btn_reject_msg:
                showRejectReasonList();
                break;
            case R.id.btn_trace:
                cancelScheduledFinish();
                showTraceMessageList();
                break;
            case R.id.btn_reject:
                if (presenter != null) {
                    // The plain reject button passes an empty reason. The reason list passes the
                    // chosen string.
                    presenter.reject("");
                }
                break;
            case R.id.btn_end:
                if (presenter != null) {
                    presenter.end();
                }
                break;
            // There is no break after the send case. After sending and clearing the reply, control
            // falls into the preview case, so any emoticon preview is hidden and the presenter's
            // emoticon is cleared as well.
            case R.id.btn_send:
                if (presenter != null) {
                    presenter.send(getReplyText());
                }
                clearReplyText();
            case R.id.v_preview:
                hidePreviewEmoticon();
                break;
            case R.id.et_reply:
                break;
            case R.id.btn_attach_file:
                onToolbarButtonClicked(BUTTON_ATTACH_FILE);
                break;
            case R.id.btn_emoticon:
                onToolbarButtonClicked(BUTTON_EMOTICON);
                break;
            case R.id.btn_close:
                cancelScheduledFinish();
                // A plain finish, not finish(true). The close button is shown only in the end
                // state, where changeView has already stopped vibration and sound.
                finish();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void showRejectReasonList() {
        List<LBItem> items = new ArrayList<>();
        // List items follow the array order, so a clicked position indexes the same array in
        // onRejectItemSelected.
        final String[] REJECT_REASONS = getResources().getStringArray(R.array.live_chat_reject_msg_select_list);
        for (String msg : REJECT_REASONS) {
            items.add(new LBItem(msg));
        }
        ListBox.with(this, items)
                .setTitle(getString(R.string.label_select_reject_msg))
                .setOnItemClickListener((position, item) -> onRejectItemSelected(REJECT_REASONS, position, item))
                .show();
    }

    private void showTraceMessageList() {
        List<LBItem> items = new ArrayList<>();
        final String[] TRACES = getResources().getStringArray(R.array.live_chat_trace_msg_list);
        for (String msg : TRACES) {
            items.add(new LBItem(msg));
        }
        ListBox.with(this, items)
                .setTitle(getString(R.string.label_live_chat_trace_msg))
                .setOnItemClickListener((position, item) -> onTraceItemSelected(TRACES, position, item))
                .show();
    }

    private Spanned getReplyText() {
        return (replyEditText != null) ? replyEditText.getText() : null;
    }

    private void clearReplyText() {
        if (replyEditText == null) {
            return;
        }
        replyEditText.setText("");
    }

    private void insertEmoticon(EditText editText, final Spanned str) {
        if (editText == null) {
            return;
        }
        try {
            // Without a cursor, getSelectionStart returns -1 and insert throws. Such failures are
            // printed and the text is left as it was.
            int cursor = editText.getSelectionStart();
            editText.getText().insert(cursor, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onEndChatConfirmed(int which) {
        // Only which == BaseDialog.BTN_OK ends the chat. Any other dismissal leaves it running.
        if (presenter != null && which == BaseDialog.BTN_OK) {
            presenter.end();
        }
    }

    private void onMemberDialogDismissed(int which) {

        // Finishes whichever button dismissed the dialog.
        finish(true);
    }

    private void onRejectedDismissed(int which) {
        // After a rejection message is dismissed, the screen closes ten seconds later unless
        // something cancels it first.
        scheduleFinish();
    }

    private SpannableStringBuilder buildNameSpan(final String all, final String name) {
        SpannableStringBuilder builder = new SpannableStringBuilder(all);
        int size = getResources().getDimensionPixelSize(R.dimen.live_chat_call_msg_name_font_size);
        // Both spans cover the first name.length() characters of all, so the name must start the
        // line. A name longer than all makes setSpan throw, which changeView's try block catches.
        builder.setSpan(new AbsoluteSizeSpan(size), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.live_chat_name_color)), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private void removeTextWatcher() {
        if (replyEditText != null) {
            // Removes the registration added in onResume. The same watcher instance is this
            // activity.
            replyEditText.removeTextChangedListener(this);
        }
    }

    private void registerTextWatcher() {
        if (replyEditText != null) {
            replyEditText.addTextChangedListener(this);
        }
    }

    private void loadProfileImage(ImageView imageView, final String url) {
        GlideApp.with(this)
                .asBitmap()
                .clone()
                .placeholder(R.drawable.oitalk_profile_01_install)
                .error(R.drawable.oitalk_profile_01_install)
                .load(Utils.isEmpty(url) ? (Object) R.drawable.oitalk_profile_01_install : (Object) url)
                .into(imageView);
    }

    private void bindProfileImages(LiveChatRoom vo) {
        // The end state shows one image of the other party: the caller's thumbnail for an incoming
        // request and the receiver's for an outgoing one. Other states show the caller and
        // receiver images side by side.
        if (vo.getState() == STATE_END) {
            profileGroup.setVisibility(View.GONE);
            profileImages[2].setVisibility(View.VISIBLE);
            String url = vo.isIncoming() ? vo.getCallerThumbUrl() : vo.getReceiverThumbUrl();
            loadProfileImage(profileImages[2], url);
        } else {
            profileGroup.setVisibility(View.VISIBLE);
            profileImages[2].setVisibility(View.GONE);

            loadProfileImage(profileImages[0], vo.getCallerThumbUrl());
            loadProfileImage(profileImages[1], vo.getReceiverThumbUrl());
        }
    }

    private void updateGroupVisibility(int state, boolean isIncoming) {
        // End shows only the caller group. Alert shows the end group for outgoing requests and the
        // receiver group for incoming ones. Chat hides all three.
        switch (state) {
            case STATE_END:
                endGroup.setVisibility(View.GONE);
                receiverGroup.setVisibility(View.GONE);
                callerGroup.setVisibility(View.VISIBLE);
                break;
            case STATE_ALERT:
                endGroup.setVisibility(!isIncoming ? View.VISIBLE : View.GONE);
                receiverGroup.setVisibility(isIncoming ? View.VISIBLE : View.GONE);
                callerGroup.setVisibility(View.GONE);
                break;
            case STATE_CHAT:
                endGroup.setVisibility(View.GONE);
                receiverGroup.setVisibility(View.GONE);
                callerGroup.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void changeView(@NonNull LiveChatRoom vo) {
        // The name shown is always the other party's: the receiver for outgoing requests, the
        // caller for incoming ones.
        String name = !vo.isIncoming() ? vo.getReceiverName() : vo.getCallerName();

        // All panels are hidden and the progress stopped first, so each state starts from nothing
        // and turns on only its own views.
        appBarLayout.setVisibility(View.GONE);
        callContainer.setVisibility(View.GONE);
        backgroundContainer.setVisibility(View.GONE);
        chatContents.setVisibility(View.GONE);
        nameText.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);

        stopConnectionProgress();

        switch (vo.getState()) {
            case STATE_CHAT:
                toolbarTitle.setText(name);
                appBarLayout.setVisibility(View.VISIBLE);
                backgroundContainer.setVisibility(View.VISIBLE);
                chatContents.setVisibility(View.VISIBLE);
                // Entering chat empties the old list data, focuses the reply box and stops the
                // alert vibration and sound.
                clearItems();
                replyEditText.requestFocus();
                stopVibration();
                SoundManager.getInstance().stopSound();
                break;

            case STATE_ALERT:
                final String LIVE_CHAT_LABEL = getString(R.string.label_live_chat);

                // A new alert cancels any finish still pending from an earlier end or rejection.
                cancelScheduledFinish();

                startConnectionProgress();
                String message;
                if (vo.isIncoming()) {
                    // For incoming requests the live chat label in the format is replaced by a
                    // space before the name is formatted in.
                    String fmt = getString(R.string.msg_live_chat_incoming).replace(LIVE_CHAT_LABEL, " ");
                    message = String.format(fmt, name);
                } else {
                    String fmt = getString(R.string.msg_live_chat_outgoing);
                    message = String.format(fmt, name);
                }

                try {
                    // The formatted message has two lines. The first, starting with the name, gets
                    // the name span. The second goes to messageText, without the label for
                    // outgoing requests. A message without a second line throws on the array
                    // access, which is printed, and the profile images are still bound.
                    String[] splits = message.split("\n");
                    nameText.setText(buildNameSpan(splits[0], name));

                    String msgInOut = splits[1] != null ? vo.isIncoming() ? splits[1] : splits[1].replace(LIVE_CHAT_LABEL, "") : "";
                    messageText.setText(msgInOut);
                    messageText.setCompoundDrawables(getLogoDrawable(), null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                bindProfileImages(vo);

                callContainer.setVisibility(View.VISIBLE);
                nameText.setVisibility(View.VISIBLE);

                break;

            case STATE_END:
                // The end message gets the same label-to-space replacement as the incoming alert
                // text.
                String msg = getString(R.string.msg_live_chat_end).replace(getString(R.string.label_live_chat), " ");
                messageText.setText(msg);
                messageText.setCompoundDrawables(getLogoDrawable(), null, null, null);

                bindProfileImages(vo);

                callContainer.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);

                stopVibration();
                SoundManager.getInstance().stopSound();

                hideKeyboard();
                // The end state closes the keyboard and arms the ten-second finish.
                scheduleFinish();

                break;

            default:
                break;
        }

        // Applied after the state panels for every state. For unknown states it changes nothing.
        updateGroupVisibility(vo.getState(), vo.isIncoming());
    }

    private Drawable getLogoDrawable() {
        Drawable logoDrawable = ContextCompat.getDrawable(this, R.drawable.logo_livechat);
        if (logoDrawable != null) {
            // setCompoundDrawables draws only within the drawable's bounds, so they are set to the
            // intrinsic size here.
            logoDrawable.setBounds(0, 0, logoDrawable.getIntrinsicWidth(), logoDrawable.getIntrinsicHeight());
        }
        return logoDrawable;
    }

    @Override
    public void startProgress() {
        if (presenter == null) {
            return;
        }
        // The presenter keeps the id of the shown progress so it can stop it later. stopProgress
        // resets it to -1.
        presenter.setProgressId(showProgress());
    }

    @Override
    public void stopProgress(int id) {
        stopProgress(id, null);
    }

    @Override
    public void stopProgress(int id, Callbacks.Callback0 cb) {
        // The progress is hidden even when the presenter is already gone. Only the id reset needs
        // the presenter.
        hideProgress(id, cb);
        if (presenter == null) {
            return;
        }
        presenter.setProgressId(-1);
    }

    @Override
    public void updateItem(String id) {
        Debug.trace("**** updateItem");

        if (Utils.isEmpty(id)) {
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) chatRecyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        // Scans visible positions from last to first, maps each to a message index, and notifies
        // the first message that item.equals(id) matches. An empty id or a missing layout manager
        // does nothing.
        final int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        final int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        for (int i = lastVisibleItem; i >= firstVisibleItem; i--) {
            final int adjustPosition = toSectionedPosition(i);
            if (adjustPosition < 0) {
                continue;
            }

            LiveChatMessage item = chatAdapter.getItem(adjustPosition);
            if (item == null || !item.equals(id)) {
                continue;
            }

            // The change is reported at list position i, not at the mapped message index.
            chatAdapter.notifyItemChanged(i);
            return;
        }
    }

    @Override
    public void updateRemoveItem(String id, List<SectionedRecyclerViewAdapter.Section> sections, List<LiveChatMessage> messages) {
        Debug.trace("**** updateRemoveItem");

        if (Utils.isEmpty(id)) {
            return;
        }

        // Child views carry the message id as their tag. If the message is not on screen, it is
        // removed at once and a range refresh is posted. Otherwise the view fades to transparent
        // over 1000 ms and is removed when the fade ends.
        View view = findViewByTag(id);
        if (view == null) {
            chatAdapter.removeItem(id);
            chatRecyclerView.post(this::refreshChatAdapter);
            return;
        }

        ViewCompat.animate(view)
                .alpha(0.0f)
                .setDuration(1000)
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        if (chatAdapter == null) {
                            return;
                        }
                        String id = "";
                        try {
                            // The id is read back from the view's tag. A tag that is not a String
                            // throws, and the exception is printed.
                            id = view.getTag() != null ? (String) view.getTag() : "";
                            chatAdapter.removeItem(id);
                            chatRecyclerView.post(this::notifyChatChanged);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationCancel(View view) {

                    }

                    private void notifyChatChanged() {
                        // Refreshes the range starting at position 1 through the adapter's item
                        // count once the removal has been applied.
                        chatAdapter.notifyItemRangeChanged(1, chatAdapter.getItemCount());
                    }
                }).start();
    }

    private void refreshChatAdapter() {
        // Same range refresh as after a faded removal, used when the removed message had no view
        // on screen.
        chatAdapter.notifyItemRangeChanged(1, chatAdapter.getItemCount());
    }

    private View findViewByTag(String id) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) chatRecyclerView.getLayoutManager();
        if (layoutManager == null) {
            return null;
        }

        int childCount = layoutManager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = layoutManager.getChildAt(i);
            if (view == null || view.getTag() == null) {
                continue;
            }
            if (id.equals(view.getTag())) {
                return view;
            }
        }

        return null;
    }

    @Override
    public void updateItem(LiveChatMessage item) {
        if (item == null) {
            return;
        }

        // Both runnables are posted to the list, so they run in order after the current work: the
        // background fades first, then the message is applied.
        chatRecyclerView.post(LiveChatActivity.this::fadeOutBackground);

        chatRecyclerView.post(() -> applyUpdatedMessage(item));
    }

    private void applyUpdatedMessage(LiveChatMessage item) {
        chatAdapter.setItem(item);
        chatAdapter.notifyItemRangeChanged(1, chatAdapter.getItemCount());
        // The scroll is posted again so that it runs after the range change has been reported.
        chatRecyclerView.post(() -> scrollToOwnMessage(item));
    }

    private void scrollToOwnMessage(LiveChatMessage item) {
        // Only the user's own messages move the list, and other messages leave the scroll position
        // alone. The scroll goes to the last row with the same fixed offset that scrollToPosition
        // uses.
        if (!item.isOwner()) {
            return;
        }

        LinearLayoutManager manager = (LinearLayoutManager) chatRecyclerView.getLayoutManager();
        if (manager == null) {
            return;
        }

        manager.scrollToPositionWithOffset(getItemCount() - 1, 1073741824);
    }

    @Override
    public void updateList(List<SectionedRecyclerViewAdapter.Section> sections, List<LiveChatMessage> data) {
        Debug.trace("**** updateList");

        // The data is set at once and the change notice is posted. For example, 2 sections and 10
        // messages notify 12 rows starting at 0. The background fades only when the list has
        // messages.
        sectionedAdapter.setItems(sections);
        chatAdapter.setItems(data, false);
        chatRecyclerView.post(() -> notifyListChanged(sections, data));

        if (!data.isEmpty()) {
            chatRecyclerView.post(LiveChatActivity.this::fadeOutBackground);
        }
    }

    private void notifyListChanged(List<SectionedRecyclerViewAdapter.Section> sections, List<LiveChatMessage> data) {
        sectionedAdapter.notifyItemRangeChanged(0, sections.size() + data.size());
    }

    @Override
    public void updateList(List<SectionedRecyclerViewAdapter.Section> sections, List<LiveChatMessage> data, int scrollPosition) {
        // Resetting the running total means later layout compensation counts scroll from the new
        // position only.
        scrollOffset = 0;

        sectionedAdapter.setItems(sections);
        chatAdapter.setItems(data, false);

        // The scroll is posted from inside the notify runnable, so it runs after the change notice
        // on the main thread.
        chatRecyclerView.post(() -> notifyListChangedAndScroll(sections, data, scrollPosition));

        if (!data.isEmpty()) {
            chatRecyclerView.post(LiveChatActivity.this::fadeOutBackground);
        }
    }

    private void scrollToPosition(int scrollPosition) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) chatRecyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        // Uses the same fixed offset as scrollToOwnMessage.
        layoutManager.scrollToPositionWithOffset(scrollPosition, 1073741824);
    }

    private void notifyListChangedAndScroll(List<SectionedRecyclerViewAdapter.Section> sections, List<LiveChatMessage> data, int scrollPosition) {
        sectionedAdapter.notifyItemRangeChanged(0, sections.size() + data.size());
        chatRecyclerView.post(() -> scrollToPosition(scrollPosition));
    }

    private void clearItems() {
        if (sectionedAdapter != null) {
            // Both adapters get new empty lists when the chat state starts.
            sectionedAdapter.setItems(new ArrayList<>());
        }
        if (chatAdapter != null) {
            chatAdapter.setItems(new ArrayList<>());
        }
    }

    @Override
    public void showEndChatBox() {
        // OK and Cancel buttons. onEndChatConfirmed ends the chat only on OK.
        MessageBox.with(this)
                .setMessage(getString(R.string.confirm_msg_end_live_chat))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setOnDismissListener(this::onEndChatConfirmed)
                .show();
    }

    @Override
    public void showEndedBox(boolean fromRedis, String message) {
        // When fromRedis is true a toast is shown. Otherwise a message box appears only for a
        // non-empty message.
        if (!fromRedis) {
            if (!Utils.isEmpty(message)) {
                showMessageBox(message);
            }
        } else {
            showToast(getString(R.string.msg_live_chat_end));
        }
    }

    /**
     * Errors reported for toast display are ignored here.
     */
    @Override
    public void showErrorToast(int errCode) {}

    @Override
    public void showErrorBox(int errCode, String... errors) {
        switch (errCode) {
            case ERROR_MSG_SIZE:
                showMessageBox(getString(R.string.msg_packet_too_big));
                break;

            case ERROR_CHAT_MEMBER_KDM:
                // The member error stops the progress, vibration and sound first. Dismissing the
                // dialog then finishes the screen.
                stopConnectionProgress();
                stopVibration();
                SoundManager.getInstance().stopSound();

                MessageBox.with(this)
                        .setMessage(getString(R.string.msg_do_not_live_chat_member))
                        .setOnDismissListener(this::onMemberDialogDismissed)
                        .show();
                break;

            default:
                break;
        }
    }

    @Override
    public void showRejectedBox(String reason) {
        // With no reason the screen finishes at once. With a reason it is shown, and dismissal
        // arms the ten-second finish.
        if (Utils.isEmpty(reason)) {
            finish(true);
            return;
        }

        MessageBox.with(this)
                .setMessage(reason)
                .setButtonType(BaseDialog.BTNType.OK)
                .setOnDismissListener(this::onRejectedDismissed)
                .show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Send is enabled only while the text contains non-whitespace. For example, "  " disables
        // it and " a" enables it.
        setSendEnabled(s.toString().trim().length() > 0);
    }

    @Override
    public void finish() {
        // Plays the slide-down exit after finishing, the counterpart of the up_anim entry set in
        // onCreate.
        super.finish();
        overridePendingTransition(0, R.anim.down_anim);
    }

    @Override
    public void finish(boolean animation) {
        // Stops vibration and sound before the plain finish. The delayed finish, the member dialog
        // and rejections without a reason all use this path.
        stopVibration();
        SoundManager.getInstance().stopSound();

        finish();
    }
}
