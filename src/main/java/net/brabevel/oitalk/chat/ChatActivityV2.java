/*
 * Runs the chat room screen as the View side of a presenter contract. onCreate builds the views,
 * creates a ChatPresenter over a ChatModel and starts it (or restores it), and from then on the
 * presenter pushes state back through the public View methods (initUi, updateList, updateLoadMore,
 * showErrorBox and so on) while user input and lifecycle events are forwarded to it. The message
 * list is a RecyclerView showing a ChatAdapter wrapped in a sectioned adapter, so list positions
 * are always translated through toItemPosition before a Chat is looked up. The attach and emoticon
 * popups share one bottom container whose height comes from the stored keyboard height, and the
 * window soft-input mode is switched between RESIZE and PAN as panels open and close. Screens
 * started for a result come back through onActivityResult, and search mode and report (selection)
 * mode each swap which bottom and toolbar views are visible.
 */
package net.brabevel.oitalk.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.Debug;
import net.brabevel.common.fcm.NotificationUtil;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.SysUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.vcard.VCard;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.LocalImageViewActivity;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.MyHomeActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.ChatReadState;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.chat.data.ChatMode;
import net.brabevel.oitalk.chat.data.ChatModel;
import net.brabevel.oitalk.chat.livechat.LiveChatActivity;
import net.brabevel.oitalk.chat.poll.PollDetailActivity;
import net.brabevel.oitalk.chat.poll.PollListActivity;
import net.brabevel.oitalk.chat.presenter.ChatContract;
import net.brabevel.oitalk.chat.presenter.ChatPresenter;
import net.brabevel.oitalk.chat.share.SharedListActivity;
import net.brabevel.oitalk.contact.ContactExpandableActivity;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.customview.textview.LinkifyUtils;
import net.brabevel.oitalk.customview.textview.TextViewLinkMovement;
import net.brabevel.oitalk.dialog.ChatReadStateDlg;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.group.GroupTabType;
import net.brabevel.oitalk.group.user.GroupUserAgreeActivity;
import net.brabevel.oitalk.imageviewer.chat.ChatImageDetailViewerActivity;
import net.brabevel.oitalk.intro.SplashScreenActivity;
import net.brabevel.oitalk.keyboard.BasePopupWindow;
import net.brabevel.oitalk.keyboard.OnSoftKeyboardListener;
import net.brabevel.oitalk.keyboard.attach.FileAttachEvent;
import net.brabevel.oitalk.keyboard.attach.FileAttachIcons;
import net.brabevel.oitalk.keyboard.attach.FileAttachPopupWindow;
import net.brabevel.oitalk.keyboard.emoticon.EmoticonPopupWindow;
import net.brabevel.oitalk.keyboard.emoticon.Emoticons;
import net.brabevel.oitalk.keyboard.emoticon.OnEmoticonListener;
import net.brabevel.oitalk.keyboard.listener.OnPopupWindowSizeChangedListener;
import net.brabevel.oitalk.map.MapDetailsActivity;
import net.brabevel.oitalk.map.MapsActivity;
import net.brabevel.oitalk.media.AlbumListActivity;
import net.brabevel.oitalk.organization.OrgChatInvitationActivity;
import net.brabevel.oitalk.organization.organizationchart.OrganiChatExpandableActivity;
import net.brabevel.oitalk.profile.GroupUserProfileActivity;
import net.brabevel.oitalk.profile.ProfileActivity;
import net.brabevel.oitalk.settings.ReportActivity;
import net.brabevel.oitalk.shop.shopwebview.ShopMainActivity;
import net.brabevel.oitalk.webview.Params;

public class ChatActivityV2 extends BasePermissionActivityV2 implements ChatContract.View, OnPopupWindowSizeChangedListener, TextWatcher {

  /**
   * Load-more margin used in onScrolled: a request fires when the last visible position minus the
   * child count lies between 0 and 20. For example last visible 30 with 12 children gives 18,
   * which triggers; last visible 40 gives 28, which does not.
   */
  private static final int LOAD_MORE_THRESHOLD = 20;

  /**
   * Identifiers passed to the popup helpers below; any other value makes those helpers return
   * false or do nothing.
   */
  private static final int POPUP_ATTACH = 0;
  private static final int POPUP_EMOTICON = 1;

  /**
   * Set in onCreate through setPresenter and set to null in onDestroy, which is why nearly every
   * handler checks it first so dialogs or posted callbacks arriving afterwards do nothing.
   */
  private ChatContract.Presenter presenter;

  private ChatDrawerLayout drawerLayout;

  private TextView titleText;
  private TextView subTitleText;

  private View alarmView;
  private View notiView;
  private TextView notiText;
  private TextView notiPeriodText;
  private TextView notiBadgeText;
  private View blockMenuView;
  private TextView blockText;
  private TextView reportText;

  private View privacyToolTipView;

  private FrameLayout dateLayout;
  private TextView dateText;
  /**
   * Format for the floating date label shown by showDateHeader while the list is being scrolled.
   */
  private final SimpleDateFormat dateFormat = DateUtil.initSimpleDateFormat("yyyy. MM. dd. E");

  private View snackbarView;
  private RoundedImageView snackbarProfileImage;
  private TextView snackbarMessage;
  private ImageView snackbarEmoticon;

  private BackPressEditText replyEditText;
  private ConstraintLayout bottomInputContainer;
  private ConstraintLayout inputContainer;
  private FrameLayout attachFileButton;
  private FrameLayout bombButton;
  /**
   * Remembered by updateInputMode so that updateBlockMenu can restore the bomb button to the right
   * visibility after a block is lifted.
   */
  private boolean bombAllowed = true;
  private FrameLayout emoticonButton;
  private FrameLayout sendButton;
  private Button closeButton;
  private FrameLayout bottomContainer;
  private ChatAdapter chatAdapter;
  private ChatSectionedRecyclerViewAdapter sectionedAdapter;
  private ChatLinearLayoutManager layoutManager;
  private RecyclerView recyclerView;
  private ChatDrawableDividerItemDecorator dividerDecorator;

  private EmoticonPopupWindow emoticonPopup;
  private FileAttachPopupWindow attachPopup;

  private FrameLayout moveToBottomButton;

  private View emoticonPreviewView;
  private ImageView emoticonPreviewImage;

  private ConstraintLayout searchNavigationBar;
  private FrameLayout searchMenuButton;
  private FrameLayout upButton;
  private FrameLayout downButton;

  private View chatroomNameSettingView;
  private TextView chatroomNameText;

  /**
   * Four thumbnail slots and two dividers of the room-name panel, filled in
   * initChatroomNameSetting; index 0 of dividers is the horizontal divider and index 1 the
   * vertical one.
   */
  private final int maxProfileCount = 4;
  private final RoundedImageView[] profileImages = new RoundedImageView[4];
  private final View[] dividers = new View[2];
  /**
   * Built in initSearchBar over the toolbar's search bar; onDestroy clears its back-press
   * listener, calls uninit and drops it.
   */
  private EditTextView.Builder searchBuilder = null;

  /**
   * Filled once by initMenuLabels; createMenuItems leaves out any menu that has no label here.
   */
  private final Map<ChatMenu, String> menuLabels = new HashMap<>();

  private View reportDescView;
  private FrameLayout deselectButton;
  private View gapView;
  private TextView deselectText;

  /**
   * One-shot listener: it removes itself on the first layout pass and then pushes the block menu's
   * measured height into the list's top offset, which can only be read after layout.
   * observeBlockMenuLayout adds it whenever the block menu is not GONE.
   */
  ViewTreeObserver.OnGlobalLayoutListener inputLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
      // Below API 16 only removeGlobalOnLayoutListener exists; from API 16 the renamed method is
      // used.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        blockMenuView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      } else {
        blockMenuView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }
      updateTopOffset(blockMenuView.getHeight());
    }
  };
  /**
   * One-shot listener like the one above but for the alarm banner: setAlarmVisible adds it when
   * the banner becomes visible, and on the next layout it sets the top offset to the banner's
   * height.
   */
  ViewTreeObserver.OnGlobalLayoutListener reportLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        alarmView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      } else {
        alarmView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }
      updateTopOffset(alarmView.getHeight());
    }
  };

  /**
   * Touch tracking for onRecyclerTouch: the down position, whether the finger has moved at least
   * touchSlop2 pixels, and the scaled touch slop read in onCreate.
   */
  private float touchDownX;
  private float touchDownY;
  private float touchSlop2;
  private boolean touchMoved;

  /**
   * Set by onRecyclerLayoutChanged to old bottom minus new bottom; while it is nonzero the next
   * onScrolled call resets it to 0 and skips its bookkeeping, so the scrollBy made for the layout
   * change is not added to scrollOffset.
   */
  private int pendingScrollDelta = 0;
  /**
   * Running sum of the dy values seen in onScrolled, also overwritten by the presenter through
   * setScrollY; onRecyclerLayoutChanged scrolls by this amount when the list is at the bottom.
   */
  private int scrollOffset = 0;
  /**
   * Anchor recorded by updateAnchor, only while the last item is on screen: the position after the
   * first visible one, and the id of the first visible Chat. isAnchorVisible uses the id to decide
   * whether the move-to-bottom button may appear.
   */
  private int anchorPosition = -1;
  private String anchorChatId = "";
  /**
   * Guards against duplicate load-more requests: set true in onScrolled before
   * presenter.onLoadMore, cleared by updateLoadMore and initUi, and set from the presenter's
   * answer in onMoveUpClicked.
   */
  private boolean loadingMore = false;

  /**
   * Set by onSearchAction so that the list height change which follows a search (the keyboard
   * closing) does not trigger an automatic scrollBy; onRecyclerLayoutChanged clears it after one
   * nonzero change.
   */
  private boolean suppressAutoScroll = false;

  /**
   * Last state reported to onScrollStateChanged; onScrolled only shows the date label while this
   * is not idle, so programmatic scrolls at rest do not flash it.
   */
  private int scrollState = 0;

  /**
   * The poll notice banner; a tap on it reaches onClick with v_chat_noti and goes to
   * presenter.clickNoti.
   */
  private void initNotiView() {
    notiView = findViewById(R.id.v_chat_noti);
    notiView.setOnClickListener(this);
    notiText = notiView.findViewById(R.id.tv_noti);
    notiPeriodText = notiView.findViewById(R.id.tv_period);
    notiBadgeText = notiView.findViewById(R.id.tv_badge);
  }

  /**
   * Acts only when the visibility actually changes, so repeated calls do not stack layout
   * listeners. Showing defers the top offset until the banner is laid out; hiding resets the
   * offset to 0 at once.
   */
  private void setAlarmVisible(boolean visible) {
    if (alarmView == null) return;
    boolean shown = alarmView.getVisibility() == View.VISIBLE;
    if (visible && !shown) {
      alarmView.setVisibility(View.VISIBLE);
      alarmView.getViewTreeObserver().addOnGlobalLayoutListener(reportLayoutListener);
    } else if (!visible && shown) {
      alarmView.setVisibility(View.GONE);
      updateTopOffset(0);
    }
  }

  @SuppressLint("SetTextI18n")
  private void updatePollView(List<Poll> polls, boolean visible) {
    if (notiView == null) return;
    notiView.setVisibility(visible ? View.VISIBLE : View.GONE);
    if (polls == null || polls.isEmpty()) return;
    Poll poll = polls.get(0);
    if (notiText != null) {
      notiText.setText((poll.subject == null) ? "" : poll.subject);
    }
    if (notiPeriodText != null) {
      notiPeriodText.setText(getPollStatusText(poll));
    }
    if (notiBadgeText != null) {
      int count = polls.size();
      if (count > 1) {
        notiBadgeText.setVisibility(View.VISIBLE);
        notiBadgeText.setText("" + count);
      } else {
        notiBadgeText.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Notification-talk rooms hide the whole input row and show a close button instead; other rooms
   * show the input row and hide the close button.
   */
  private void updateInputMode(boolean isNotiTalk, Ui ui) {
    if (!isNotiTalk) {
      // The bomb button shows when ui is null or ui.disable_boom_chat is false. Notification-talk
      // rooms leave it as it is.
      bombAllowed = (ui == null) || !ui.disable_boom_chat;
      setBombButtonVisible(bombAllowed);
    }
    if (inputContainer != null) {
      inputContainer.setVisibility(isNotiTalk ? View.GONE : View.VISIBLE);
    }
    if (closeButton != null) {
      closeButton.setVisibility(isNotiTalk ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Reached from the delete confirmation built in setChatMenus.
   */
  private void deleteChat(Chat chat) {
    if (presenter == null) {
      return;
    }
    presenter.delete(chat);
  }

  /**
   * Only changes the look (toolbar tint, bomb button selection, input hint); telling the presenter
   * is left to toggleBombMode, so the presenter can also call this to mirror its own state.
   */
  public void onPrivacyModeChanged(boolean isBomb) {
    setToolbarBackgroundColor(isBomb ? R.color.chat_bomb_toolbar_color : getResourceIdFromAttr(R.attr.appBarBackground));
    setBombSelected(isBomb);
    setInputHint(getString(isBomb ? R.string.msg_bomb_msg_hint : R.string.msg_genaral_msg_hint));
  }

  @Override
  public void finished(String groupId, boolean isGroupChangedFromMain) {
    Intent intent = new Intent(this, MainActivity.class);
    if (!Group.isB2C(groupId)) {
      intent.putExtra("group_id", groupId);
      intent.putExtra("tab_tag", "group_home");
      intent.putExtra("child_tab_type", GroupTabType.CHAT);
    } else {
      String selectedGroupId = PreferenceUtil.getInstance().getSelectedGroupId();
      if (isGroupChangedFromMain && !Utils.isEmpty(selectedGroupId)) {
        intent.putExtra("group_id", selectedGroupId);
        intent.putExtra("tab_tag", "group_home");
      } else {
        intent.putExtra("tab_tag", "chat");
      }
    }
    if (isGroupChangedFromMain) {
      intent.putExtra("force_changed_group", true);
    }
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
    super.finish();
  }

  @Override
  protected void onPause() {
    if (presenter != null) {
      presenter.onPause();
    }
    setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    if (isAnyPopupShowing()) {
      hidePopups();
      hideBottomContainer();
      setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
    hideKeyboard(replyEditText);
    removeTextWatchers();
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (presenter == null) {
      return;
    }
    presenter.onResume(isKeyguardLocked(), isRunningUnlockScreen());
    FileAttachIcons.initTagsToUseForChat();
    addTextWatchers();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (isDrawerOpened()) {
      closeDrawer(false);
    }
    if (isAnyPopupShowing()) {
      setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      hidePopups();
      hideBottomContainer();
    }
    if (presenter == null) {
      return;
    }
    presenter.onStart(intent);
  }

  @Override
  protected void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    if (presenter == null) {
      return;
    }
    presenter.onSaveInstanceState(outState);
  }

  @Override
  protected void onDestroy() {
    if (presenter != null) {
      presenter.onDestroy();
    }
    presenter = null;
    if (replyEditText != null) {
      replyEditText.setOnBackPressListener(null);
    }
    if (searchBuilder != null) {
      searchBuilder.getEditText().setOnBackPressListener(null);
      searchBuilder.uninit();
      searchBuilder = null;
    }
    super.onDestroy();
  }

  @Override
  protected void onReceive(Intent intent) {
    String action = intent.getAction();
    if (action == null) {
      return;
    }

    if (Intent.ACTION_USER_PRESENT.equals(action)) {
      removeTextWatchers();
      onResume();
      return;
    }
    switch (action) {
      case Intent.ACTION_SCREEN_OFF:
        onScreenOff();
        return;
      case "net.brabevel.oitalk.update_profile":
        return;
      default:
        super.onReceive(intent);
        break;
    }
  }

  @Override
  protected IntentFilter getIntentFilter() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("net.brabevel.oitalk.chat_sync");
    filter.addAction("net.brabevel.oitalk.update_profile");
    filter.addAction("net.brabevel.oitalk.file_download");
    filter.addAction("net.brabevel.oitalk.delete_file_download");
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_USER_PRESENT);
    return filter;
  }

  @Override
  public void onAppBackground() {
    if (presenter == null) {
      return;
    }
    presenter.disconnect();
  }

  @SuppressLint("NotifyDataSetChanged")
  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    switch (requestCode) {
      case REQ_CODE_TAKE_PHOTO: {
        // When no photo file comes back nothing happens; otherwise the photo opens in the local
        // image viewer, whose result returns here under REQ_CODE_ADD_IMAGE.
        File photo = getTakePhoto(resultCode);
        if (photo == null) {
          return;
        }
        startLocalImageViewActivity(photo.getAbsolutePath());
        return;
      }
      case REQ_CODE_PARKING_SETTINGS: {
        if (presenter == null || resultCode != RESULT_OK) {
          return;
        }
        presenter.onParkingSettings(data);
        return;
      }
      // REQ_CODE_ADD_IMAGE is used both by the album picker and by the local image viewer.
      case REQ_CODE_ADD_IMAGE: {
        if (presenter != null && resultCode == RESULT_OK) {
          presenter.onAddImages(data);
        }
        return;
      }
      case REQ_CODE_ADD_VIDEO: {
        if (presenter != null && resultCode == RESULT_OK) {
          presenter.onAddVideo(data);
        }
        return;
      }
      case REQ_CODE_ADD_FILE: {
        if (presenter != null && resultCode == RESULT_OK) {
          presenter.onAddFile(data);
        }
        return;
      }
      case REQ_CODE_ADD_MAP: {
        if (presenter == null || resultCode != RESULT_OK || data == null) {
          return;
        }
        presenter.onAddMap(data);
        return;
      }
      // The profile screen. Any returned data goes to the presenter. A result that is not
      // OK and has no data reports null. An OK result with no data closes the room.
      case REQ_CODE_PROFILE: {
        if (presenter == null) {
          return;
        }
        if (data != null) {
          presenter.onUpdateProfile(data);
          return;
        }
        if (resultCode != RESULT_OK) {
          presenter.onUpdateProfile(null);
          return;
        }
        break;
      }
      case REQ_CODE_ROOM_RENAME: {
        if (presenter == null || resultCode != RESULT_OK || data == null) {
          return;
        }
        presenter.onRoomName(data);
        return;
      }
      // REQ_CODE_CHAT_ADD_MEMBER is the B2C contact picker and REQ_CODE_GROUP_CHAT_ADD_MEMBER the
      // organisation picker; both add members.
      case REQ_CODE_CHAT_ADD_MEMBER:
      case REQ_CODE_GROUP_CHAT_ADD_MEMBER: {
        if (presenter == null || resultCode != RESULT_OK) {
          return;
        }
        presenter.onAddMembers(data);
        return;
      }
      case REQ_CODE_POLL_LIST: {
        if (presenter == null) {
          return;
        }
        presenter.onPollList(data);
        return;
      }
      case REQ_CODE_GROUP_AGREE: {
        if (presenter != null && resultCode == RESULT_OK) {
          presenter.onGroupAgree(data);
        }
        return;
      }
      case REQ_CODE_CONTACT_SHARE: {
        if (presenter != null && resultCode == RESULT_OK && data != null) {
          presenter.onContactShare(data);
        }
        return;
      }
      case REQ_CODE_CHAT_ROOM_NAME_SETTINGS: {
        if (presenter != null && resultCode == RESULT_OK) {
          presenter.onRoomNameSettings(data);
        }
        return;
      }
      // REQ_CODE_IMAGE_DEATIL_VIEW is the image viewer; when it returns, every row is rebound.
      case REQ_CODE_IMAGE_DEATIL_VIEW: {
        if (chatAdapter == null) {
          return;
        }
        chatAdapter.notifyDataSetChanged();
        return;
      }
      // REQ_CODE_REPORT is the report screen; a successful report closes the room.
      case REQ_CODE_REPORT: {
        if (resultCode != RESULT_OK) {
          return;
        }
        break;
      }
      default:
        super.onActivityResult(requestCode, resultCode, data);
        return;
    }
    // Goes through this class's finish, so closing is decided by the presenter.
    finish();
  }

  @Override
  @SuppressLint("NonConstantResourceId")
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_attach_file:
        onBottomButtonClicked(POPUP_ATTACH);
        break;
      case R.id.btn_bomb:
        toggleBombMode();
        break;
      case R.id.btn_close: {
        // Made unclickable at once so repeated taps do not start closing more than once.
        if (closeButton != null) closeButton.setClickable(false);
        finish();
        break;
      }
      case R.id.btn_emoticon:
        onBottomButtonClicked(POPUP_EMOTICON);
        break;
      case R.id.btn_move_to_bottom_position:
      case R.id.v_snackbar:
        scrollToBottom();
        break;
      case R.id.btn_report:
        if (presenter == null) return;
        if (isSearchVisible()) {
          closeSearch();
        }
        presenter.clickReport();
        break;
      case R.id.btn_send: {
        if (presenter == null) {
          return;
        }
        // The text is read before clearInput runs, so the presenter gets the message as typed.
        presenter.sendMessage(getInputText());
        clearInput();
      }
      // falls through: the emoticon preview is hidden after sending
      case R.id.v_preview:
        hidePreviewEmoticon();
        break;
      case R.id.et_reply:
        break;
      case R.id.tv_settings:
      case R.id.v_popup_chatroom_name_setting:
        if (presenter == null) {
          return;
        }
        presenter.roomNameSettings();
        break;
      case R.id.v_chat_noti:
        if (presenter == null) {
          return;
        }
        presenter.clickNoti();
        break;
      case R.id.v_privacy_chat_tool_tip:
        showPrivacyToolTip(false);
        break;
      default:
        super.onClick(v);
        break;
    }
  }

  @Override
  public void onBackPressed() {
    if (isReportModeVisible()) {
      exitReportMode();
    } else if (isDrawerOpened()) {
      toggleDrawer();
    } else if (isBottomContainerShown() || isAnyPopupShowing()) {
      setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      hidePopups();
      hideBottomContainer();
    } else if (isSearchVisible()) {
      closeSearch();
    } else {
      finish();
    }
  }

  @Override
  public void onClickNavi() {
    if (isReportModeVisible()) {
      exitReportMode();
      return;
    }
    if (isSearchVisible()) {
      closeSearch();
      return;
    }
    if (replyEditText == null) {
      return;
    }
    hideKeyboard(replyEditText);
    replyEditText.postDelayed(this::finish, 100L);
  }

  @Override
  public void onClickOverflowMenu(View view) {
    if (presenter == null) {
      return;
    }
    if (presenter.isNotiTalk()) {
      showPushAlertMenu(view, presenter.isDoNotPush());
      return;
    }
    hideKeyboard(view);
    toggleDrawer();
    if (isAnyPopupShowing()) {
      setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      hideBottomContainer();
      hidePopups();
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    boolean isB2C = isB2C(getIntent());
    setTheme(isB2C ? R.style.ChatTheme : R.style.ChatTheme_B2B);
    super.onCreate(savedInstanceState);
    if (isLaunchedFromHistory()) {
      restartToSplash();
      return;
    }
    setContentView(R.layout.activity_chat);
    touchSlop2 = ViewConfiguration.get(getApplicationContext()).getScaledTouchSlop();
    initViews(isB2C);
    initMenuLabels();
    // When the system keyboard opens over a popup, the popup is closed; PAN is kept while the
    // bottom panel is still shown and RESIZE used otherwise. Keyboard size changes are routed to
    // onPopupWindowSizeChanged.
    setSoftKeyboardDetact(getWindow().getDecorView(), new OnSoftKeyboardListener() {
      @Override
      public void onClosed() {
      }

      @Override
      public void onOpened() {
        if (isAnyPopupShowing()) {
          setWindowSoftInputMode(!isBottomContainerShown() ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
          hidePopups();
        }
      }

      @Override
      public void onSizeChanged(int height) {
        onPopupWindowSizeChanged(height);
      }
    });
    setToolbarBackgroundColor(getResourceIdFromAttr(R.attr.appBarBackground));
    setOverflowMenuVisible(true);
    setPresenter(new ChatPresenter(this, new ChatModel(this)));
    // A fresh launch starts from the intent; a recreated one restores the presenter from the saved
    // bundle instead.
    if (savedInstanceState == null) {
      presenter.onStart(getIntent());
    } else {
      presenter.onRestoreInstanceState(savedInstanceState);
    }
  }

  @Override
  protected void setActionBarActionMenu(@NonNull View actionMenu) {
    if (!(actionMenu instanceof FrameLayout)) return;
    actionMenu.setVisibility(View.VISIBLE);
    FrameLayout v = (FrameLayout) actionMenu;
    LayoutInflater inflater = LayoutInflater.from(actionMenu.getContext());
    View layout = inflater.inflate(R.layout.layout_main_action_menu, null);
    v.addView(layout);
    searchMenuButton = layout.findViewById(R.id.btn_icon3);
    searchMenuButton.setVisibility(View.VISIBLE);
    searchMenuButton.setOnClickListener(this::onSearchClicked);
    gapView = layout.findViewById(R.id.v_gap);
    deselectButton = layout.findViewById(R.id.btn_text);
    // Shown only in selection (report) mode: enterReportMode shows it, exitReportMode hides it.
    deselectButton.setVisibility(View.GONE);
    deselectText = deselectButton.findViewById(R.id.tv_label);
    deselectText.setText(R.string.label_deselect);
    deselectText.setTypeface(null, Typeface.BOLD);
    deselectText.setTextColor(ContextCompat.getColorStateList(this, R.color.appbar_menu_text_selector));
    deselectText.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.app_margin), 0);
    deselectButton.setOnClickListener(this::onDeselectClicked);
  }

  @Override
  protected void setCustomTitleView(@NonNull View view) {
    if (!(view instanceof LinearLayout)) {
      return;
    }
    View titleView = LayoutInflater.from(this).inflate(R.layout.layout_chat_title_view, null);
    titleText = titleView.findViewById(R.id.tv_title);
    subTitleText = titleView.findViewById(R.id.tv_sub_title);
    ((LinearLayout) view).addView(titleView);
  }

  /**
   * Order matters: initBottomInput creates the reply field that the popups and report views use,
   * and bottomContainer must be found before initInputPopups anchors both popups to it.
   * initChatAdapter needs recyclerView, and initReportViews reads the report button from
   * bottomInputContainer.
   */
  private void initViews(boolean isB2C) {
    setToolbar(findViewById(R.id.toolbar));
    initDrawer(findViewById(R.id.drawer_layout));
    initBottomInput(findViewById(R.id.bottom_input_container));
    initPrivacyToolTip();
    initNotiView();
    chatroomNameSettingView = findViewById(R.id.v_popup_chatroom_name_setting);
    chatroomNameSettingView.setOnClickListener(this);
    initChatroomNameSetting(chatroomNameSettingView);
    recyclerView = findViewById(R.id.rv_list);
    bottomContainer = findViewById(R.id.v_bottom_container);
    emoticonPreviewView = findViewById(R.id.v_preview);
    emoticonPreviewImage = emoticonPreviewView.findViewById(R.id.iv_emoticon);
    emoticonPreviewView.setOnClickListener(this);
    alarmView = findViewById(R.id.v_chat_alarm);
    dateLayout = findViewById(R.id.v_date);
    dateText = dateLayout.findViewById(R.id.tv_date);
    snackbarView = findViewById(R.id.v_snackbar);
    snackbarView.setOnClickListener(this);
    snackbarProfileImage = snackbarView.findViewById(R.id.iv_profile);
    snackbarMessage = snackbarView.findViewById(R.id.tv_msg);
    snackbarEmoticon = snackbarView.findViewById(R.id.iv_emoti);
    moveToBottomButton = findViewById(R.id.btn_move_to_bottom_position);
    moveToBottomButton.setOnClickListener(this);
    initInputPopups(isB2C);
    initChatAdapter();
    initReportViews();
  }

  private void closeDrawer(boolean closeAll) {
    if (drawerLayout == null) {
      return;
    }
    drawerLayout.close(closeAll);
  }

  /**
   * Wraps the drawer layout and its navigation view; each drawer action is forwarded to the
   * presenter, except leave, which asks for confirmation first.
   */
  private void initDrawer(DrawerLayout layout) {
    drawerLayout = new ChatDrawerLayout(this, layout, (NavigationView) layout.findViewById(R.id.v_navi), new ChatDrawerLayout.OnChatDrawerLayoutClickListener() {
      @Override
      public void onAdd() {
        if (presenter == null) {
          return;
        }
        presenter.addMember();
      }

      @Override
      public void onLeave() {
        showLeaveConfirmBox();
      }

      @Override
      public void onPushAlert(boolean isChecked) {
        if (presenter == null) {
          return;
        }
        presenter.updatePushAlert(isChecked);
      }

      @Override
      public void onRename() {
        if (presenter == null) {
          return;
        }
        presenter.rename();
      }

      @Override
      public void onShowProfile(AccountContact contact) {
        startProfileActivity(contact);
      }
    });
  }

  private void toggleDrawer() {
    if (drawerLayout == null) {
      return;
    }
    drawerLayout.toggle();
  }

  private boolean isDrawerOpened() {
    return (drawerLayout != null) && drawerLayout.isOpened();
  }

  /**
   * Gives the reply field focus and routes its back key to onReplyBackPressed, which closes an
   * open popup keyboard instead of leaving the screen.
   */
  private void setupReplyEditText(BackPressEditText editText) {
    editText.requestFocus();
    editText.setOnBackPressListener(this::onReplyBackPressed);
  }

  /**
   * Looks up the input row's buttons, wires them to onClick, and sets up the search navigation bar
   * that lives in the same container.
   */
  private void initBottomInput(View view) {
    if (view == null) {
      return;
    }
    bottomInputContainer = (ConstraintLayout) view;
    inputContainer = view.findViewById(R.id.input_container);
    attachFileButton = view.findViewById(R.id.btn_attach_file);
    bombButton = view.findViewById(R.id.btn_bomb);
    emoticonButton = view.findViewById(R.id.btn_emoticon);
    sendButton = view.findViewById(R.id.btn_send);
    closeButton = view.findViewById(R.id.btn_close);
    initSearchBar(view);
    attachFileButton.setOnClickListener(this);
    bombButton.setOnClickListener(this);
    emoticonButton.setOnClickListener(this);
    sendButton.setOnClickListener(this);
    closeButton.setOnClickListener(this);
    replyEditText = view.findViewById(R.id.et_reply);
    replyEditText.setOnClickListener(this);
    setupReplyEditText(replyEditText);
  }

  private void initInputPopups(boolean isB2c) {
    initAttachPopup(isB2c);
    initEmoticonPopup(isB2c);
  }

  /**
   * The emoticon popup writes into replyEditText: insert puts the emoticon span at the cursor,
   * preview shows the large emoticon above the input and marks it for sending, and delete does
   * nothing here. Its dismissal runs onEmoticonPopupDismissed.
   */
  private void initEmoticonPopup(boolean isB2c) {
    emoticonPopup = new EmoticonPopupWindow(this, bottomContainer, replyEditText, new OnEmoticonListener() {
      @Override
      public void delete() {
      }

      @Override
      public void insert(Spanned spanned) {
        insertSpanned(replyEditText, spanned);
      }

      @Override
      public void preview(String emoticonId, String url) {
        showEmoticonPreview(emoticonId, url);
      }
    }, this, this::onEmoticonPopupDismissed);
  }

  /**
   * Icons are chosen per room type before the popup is created. Videos, files and contacts are
   * refused in bomb mode with the error box for -100052, which shows the privacy-chat upload
   * message; the photo gallery stays allowed and passes the bomb flag to the album.
   */
  private void initAttachPopup(boolean isB2c) {
    FileAttachIcons.initTagsWithIconsToUseForChat(isB2c);
    attachPopup = new FileAttachPopupWindow(this, bottomContainer, this, this::onAttachPopupDismissed);
    attachPopup.setOnGalleryClickListener(new FileAttachEvent.OnGalleryClickListener() {
      @Override
      public void onGallery() {
        openAlbum();
      }

      @Override
      public void onVideo() {
        if (isBombSelected()) {
          showErrorBox(-100052);
          return;
        }
        openVideoAlbum();
      }
    });
    attachPopup.setOnCameraClickListener(this::doTakePhoto);
    attachPopup.setOnFileExplorerClickListener(this::onFileExplorerClicked);
    attachPopup.setOnContactsClickListener(this::onContactsClicked);
    attachPopup.setOnMapClickListener(this::showLocationShareTerms);
  }

  /**
   * getSelectionStart returns -1 when the field has no cursor, and insert then throws; the catch
   * logs it so the tap has no effect.
   */
  private void insertSpanned(EditText editText, Spanned spanned) {
    if (editText == null) {
      return;
    }
    try {
      int selectionStart = editText.getSelectionStart();
      editText.getText().insert(selectionStart, spanned);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * When the emoticon popup closes while the panel is up and the attach popup is not showing, a
   * size of 0 is reported; onPopupWindowSizeChanged then hides the panel because 0 differs from
   * its height, e.g. 825.
   */
  private void onEmoticonPopupDismissed() {
    if (isBottomContainerShown() && !isPopupShowing(POPUP_ATTACH)) {
      onPopupWindowSizeChanged(0);
    }
  }

  /**
   * Mirror of the emoticon case: the panel is released only if the emoticon popup is not the one
   * now occupying it.
   */
  private void onAttachPopupDismissed() {
    if (isBottomContainerShown() && !isPopupShowing(POPUP_EMOTICON)) {
      onPopupWindowSizeChanged(0);
    }
  }

  /**
   * Builds the search field over the toolbar's search bar: text changes set the presenter's
   * keyword, the IME search action runs the search, and the clear button refocuses the field. The
   * up and down result buttons start disabled until the presenter enables them.
   */
  private void initSearchBar(@NonNull View view) {
    searchNavigationBar = view.findViewById(R.id.v_search_navigation_bar);
    downButton = searchNavigationBar.findViewById(R.id.btn_down);
    upButton = searchNavigationBar.findViewById(R.id.btn_up);
    View titlebar = getToolbar().findViewById(R.id.search_bar);
    titlebar.setOnClickListener(this);
    searchBuilder = EditTextView
        .with(this)
        .setView(titlebar)
        .setHint(getString(R.string.label_chat_search))
        .setTextColorHint(R.color.color_text_type96)
        .setBackgroundColor(getResourceIdFromAttr(R.attr.appBarBackground))
        .setGravity(Gravity.START | Gravity.CENTER_VERTICAL)
        .setClearButtonActived(true)
        .setInputType(InputType.TYPE_CLASS_TEXT)
        .setImeOptions(EditorInfo.IME_ACTION_SEARCH)
        .setMaxLength(100)
        .setOnEditTextViewClearListener(this::onSearchCleared)
        .setOnEditTextViewListener(this::onSearchTextChanged)
        .setOnEditorActionListener(this::onSearchAction)
        .build();
    searchBuilder.setClearButtonBackground(getResourceIdFromAttr(R.attr.iconClear));
    searchBuilder.setSymbolVisible(false);
    searchBuilder.getEditText().setOnBackPressListener(this::onSearchBackPressed);
    searchBuilder.getEditText().setOnClickListener(this::onSearchEditClicked);
    downButton.setOnClickListener(this::onMoveDownClicked);
    upButton.setOnClickListener(this::onMoveUpClicked);
    setSearchNavigationEnabled(false, false);
  }

  /**
   * Opens the album for images (media type 0) with collage allowed and the current bomb state; the
   * picked images come back under REQ_CODE_ADD_IMAGE.
   */
  private void openAlbum() {
    if (presenter == null) return;
    Intent intent = new Intent(this, AlbumListActivity.class);
    intent.putExtra("group_id", presenter.getGroupId());
    intent.putExtra("media_type", 0);
    intent.putExtra("is_collage_photos_enable", true);
    intent.putExtra("access_type", 1);
    intent.putExtra("bomb", isBombSelected());
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivityForResult(intent, REQ_CODE_ADD_IMAGE);
  }

  /**
   * Opens the album for videos (media type 1) with collage off; the result comes back under
   * REQ_CODE_ADD_VIDEO. It is only reached when bomb mode is off.
   */
  private void openVideoAlbum() {
    Intent intent = new Intent(this, AlbumListActivity.class);
    intent.putExtra("group_id", presenter.getGroupId());
    intent.putExtra("media_type", 1);
    intent.putExtra("is_collage_photos_enable", false);
    intent.putExtra("access_type", 1);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivityForResult(intent, REQ_CODE_ADD_VIDEO);
  }

  /**
   * The tooltip text has the privacy-chat keyword highlighted in the tooltip highlight colour.
   */
  private void initPrivacyToolTip() {
    privacyToolTipView = findViewById(R.id.v_privacy_chat_tool_tip);
    privacyToolTipView.setOnClickListener(this);
    TextView messageText = privacyToolTipView.findViewById(R.id.tv_msg);
    String message = getString(R.string.msg_help_privacy_msg);
    String keyword = getString(R.string.label_privacy_chat);
    CharSequence cs = CommonUtil.getSpannableString(this, message, keyword, R.color.chat_tooltip_text_hightlight_color);
    messageText.setText(cs);
  }

  /**
   * The report description bar is added to the app bar here and shown or hidden by enterReportMode
   * and exitReportMode; the block and reporting buttons are wired to their own handlers.
   */
  private void initReportViews() {
    AppBarLayout appBarLayout = findViewById(R.id.app_bar);
    reportDescView = LayoutInflater.from(this).inflate(R.layout.layout_report_desc, null);
    reportDescView.setBackgroundColor(ContextCompat.getColor(this, getResourceIdFromAttr(R.attr.appBarBackground)));
    appBarLayout.addView(reportDescView);
    blockMenuView = findViewById(R.id.v_chat_block_menu);
    blockText = blockMenuView.findViewById(R.id.tv_block);
    reportText = bottomInputContainer.findViewById(R.id.btn_report);
    reportText.setOnClickListener(this);
    blockMenuView.findViewById(R.id.btn_block).setOnClickListener(this::onBlockClicked);
    blockMenuView.findViewById(R.id.btn_reporting).setOnClickListener(this::onReportingClicked);
  }

  @Override
  public void showPrivacyToolTip(boolean show) {
    if (privacyToolTipView == null) return;
    privacyToolTipView.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  /**
   * Centres the tooltip against the input row: offset = (row height - 30dp) / 2. For a 150 px row
   * and 30dp = 90 px this gives 30 px.
   */
  private void updatePrivacyToolTipPosition() {
    if (privacyToolTipView == null) return;
    int offset = (getInputContainerHeight() - getResources().getDimensionPixelSize(R.dimen.dimen_30dp)) / 2;
    privacyToolTipView.setTranslationY(offset);
  }

  /**
   * Hiding the bomb button also hides its tooltip so it does not point at a missing button.
   */
  private void setBombButtonVisible(boolean visible) {
    if (bombButton == null) return;
    bombButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    if (!visible) {
      showPrivacyToolTip(false);
    }
  }

  /**
   * True when either popup currently shows its own keyboard-sized panel.
   */
  private boolean isAnyKeyboardVisible() {
    return isPopupKeyboardVisible(POPUP_ATTACH) || isPopupKeyboardVisible(POPUP_EMOTICON);
  }

  private boolean isPopupKeyboardVisible(int popup) {
    switch (popup) {
      case POPUP_ATTACH:
        return (attachPopup != null) && attachPopup.isKeyboardVisible();
      case POPUP_EMOTICON:
        return (emoticonPopup != null) && emoticonPopup.isKeyboardVisible();
      default:
        return false;
    }
  }

  private boolean isAnyPopupShowing() {
    return isPopupShowing(POPUP_ATTACH) || isPopupShowing(POPUP_EMOTICON);
  }

  private boolean isPopupShowing(int popup) {
    switch (popup) {
      case POPUP_ATTACH:
        return (attachPopup != null) && attachPopup.isShowing();
      case POPUP_EMOTICON:
        return (emoticonPopup != null) && emoticonPopup.isShowing();
      default:
        return false;
    }
  }

  /**
   * Flips the chosen popup between shown and hidden; unknown ids and missing popups are ignored.
   */
  private void togglePopup(int popup) {
    BasePopupWindow window;
    switch (popup) {
      case POPUP_ATTACH:
        window = attachPopup;
        break;
      case POPUP_EMOTICON:
        window = emoticonPopup;
        break;
      default:
        return;
    }
    if (window == null) {
      return;
    }
    window.toggle();
  }

  /**
   * Also clears the emoticon button's selected state, which onBottomButtonClicked reads to decide
   * what to open next.
   */
  private void hidePopups() {
    if (isPopupShowing(POPUP_ATTACH)) {
      attachPopup.onHide();
    }
    if (isPopupShowing(POPUP_EMOTICON)) {
      emoticonPopup.onHide();
    }
    setEmoticonSelected(false);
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
   * Tapping the search field closes any popup; PAN is kept while the bottom panel is still shown
   * so the layout does not jump.
   */
  private void onSearchEditClicked(View view) {
    setWindowSoftInputMode(!isBottomContainerShown() ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    hidePopups();
  }

  /**
   * A running fling is stopped first so it cannot override the jump, and the presenter is told the
   * list is at the bottom. With an empty list nothing scrolls.
   */
  private void scrollToBottom() {
    stopRecyclerScroll();
    if (presenter != null) {
      presenter.setScrollBottom(true);
    }
    int pos = getItemCount();
    if (pos > 0) {
      layoutManager.scrollToPositionWithOffset(pos - 1, -1073741824);
    }
  }

  /**
   * Acts only when a popup keyboard is up; otherwise the back key continues to the normal
   * handling.
   */
  private void onReplyBackPressed() {
    if (!isAnyKeyboardVisible()) {
      return;
    }
    setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    hideBottomContainer();
    hidePopups();
  }

  /**
   * Same handling as onReplyBackPressed, for the back key in the search field.
   */
  private void onSearchBackPressed() {
    if (!isAnyKeyboardVisible()) {
      return;
    }
    setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    hideBottomContainer();
    hidePopups();
  }

  /**
   * Closes popups and the keyboard when the screen turns off, so they are not open when it comes
   * back.
   */
  private void onScreenOff() {
    if (isAnyPopupShowing()) {
      setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      hidePopups();
      hideBottomContainer();
    }
    hideKeyboard(replyEditText);
  }

  /**
   * Run by onRecyclerTouch after a tap on the list: the keyboard is hidden and any popup with its
   * panel is closed.
   */
  private void onListTouched() {
    hideKeyboard(recyclerView);
    if (!isAnyPopupShowing()) {
      return;
    }
    setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    hideBottomContainer();
    hidePopups();
  }

  /**
   * Each button has three paths. With the panel hidden, the popup is toggled and, when now
   * visible, the panel is sized from the stored keyboard height, PAN set and the system keyboard
   * hidden. With the panel shown but no popup visible, the other popup is closed and either this
   * popup reopens (emoticon was selected) or the system keyboard returns. With a popup visible,
   * this popup is toggled and the keyboard shown if nothing remains. For the emoticon button the
   * selected state is flipped first and drives the middle path.
   */
  private void onBottomButtonClicked(int popup) {
    switch (popup) {
      case POPUP_ATTACH:
        if (!isBottomContainerShown()) {
          togglePopup(POPUP_ATTACH);
          if (isAnyKeyboardVisible()) {
            applyKeyboardHeight();
            setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            if (!isAnyKeyboardVisible()) {
              showKeypad(replyEditText);
            } else {
              hideKeyboard(emoticonButton);
            }
          } else if (isAnyKeyboardVisible()) {
            hideBottomContainer();
          } else {
            applyKeyboardHeight();
            setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
          }
          return;
        }
        if (!isAnyKeyboardVisible()) {
          boolean emoticonSelected = isEmoticonSelected();
          hideEmoticonPopup();
          if (emoticonSelected) {
            togglePopup(POPUP_ATTACH);
            return;
          }
          setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
          showKeypad(replyEditText);
          return;
        }
        togglePopup(POPUP_ATTACH);
        setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (!isAnyKeyboardVisible()) {
          showKeypad(replyEditText);
          return;
        }
        break;
      case POPUP_EMOTICON:
        setEmoticonSelected(!isEmoticonSelected());
        if (!isBottomContainerShown()) {
          togglePopup(POPUP_EMOTICON);
          if (isAnyKeyboardVisible()) {
            applyKeyboardHeight();
            setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            if (!isAnyKeyboardVisible()) {
              showKeypad(replyEditText);
            } else {
              hideKeyboard(emoticonButton);
            }
          } else if (isAnyKeyboardVisible()) {
            hideBottomContainer();
          } else {
            applyKeyboardHeight();
            setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
          }
          return;
        }
        if (!isAnyKeyboardVisible()) {
          boolean emoticonSelected = isEmoticonSelected();
          hideAttachPopup();
          if (emoticonSelected) {
            setEmoticonSelected(true);
            togglePopup(POPUP_EMOTICON);
            return;
          }
          setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
          showKeypad(replyEditText);
          return;
        }
        togglePopup(POPUP_EMOTICON);
        setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (!isAnyKeyboardVisible()) {
          showKeypad(replyEditText);
          return;
        }
        break;
      default:
        return;
    }
    // Reached only by the break paths, where a popup is still visible after the toggle, so the
    // system keyboard must not cover it.
    hideKeyboard(emoticonButton);
  }

  /**
   * Height is the stored keyboard height (100dp when none is stored) minus the status bar height,
   * e.g. 900 - 75 = 825 px.
   */
  private void applyKeyboardHeight() {
    setBottomContainerHeight(PreferenceUtil.getInstance().getKeyPadHeight(CommonUtil.dp2px(this, 100.0F)) - PreferenceUtil.getInstance().getStatusBarHeight());
    setBottomContainerVisible(true);
  }

  /**
   * isShown also requires every ancestor to be visible, not just the container itself.
   */
  private boolean isBottomContainerShown() {
    return (bottomContainer != null) && bottomContainer.isShown();
  }

  private void setBottomContainerVisible(boolean visible) {
    if (bottomContainer == null) {
      return;
    }
    bottomContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  private void setBottomContainerHeight(int height) {
    if (bottomContainer == null) {
      return;
    }
    bottomContainer.getLayoutParams().height = height;
  }

  private int getBottomContainerHeight() {
    return (bottomContainer != null) ? bottomContainer.getLayoutParams().height : 0;
  }

  /**
   * Height is set to 0 as well as GONE so that a later onPopupWindowSizeChanged compares against
   * 0.
   */
  private void hideBottomContainer() {
    setBottomContainerHeight(0);
    setBottomContainerVisible(false);
  }

  private boolean isSearchVisible() {
    return (searchBuilder != null) && searchBuilder.isVisible();
  }

  /**
   * Report mode is recognised only by the report button's visibility, which enterReportMode and
   * exitReportMode switch.
   */
  private boolean isReportModeVisible() {
    return (reportText != null) && (reportText.getVisibility() == View.VISIBLE);
  }

  private boolean isEmoticonSelected() {
    return (emoticonButton != null) && emoticonButton.isSelected();
  }

  /**
   * Text that is only whitespace counts as empty.
   */
  private boolean isInputEmpty() {
    return (replyEditText == null) || (replyEditText.getText() == null) || Utils.isEmpty(replyEditText.getText().toString().trim());
  }

  private Spanned getInputText() {
    return (replyEditText != null) ? replyEditText.getText() : null;
  }

  private void clearInput() {
    if (replyEditText == null) {
      return;
    }
    replyEditText.setText("");
  }

  private boolean isRunningUnlockScreen() {
    return App.isRunningUnLockScreen(this);
  }

  /**
   * inKeyguardRestrictedInputMode is true while the lock screen is shown or input is restricted by
   * it.
   */
  private boolean isKeyguardLocked() {
    return ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
  }

  /**
   * Undoes showSearch: restores the bomb toolbar tint, brings back the close button or input row
   * depending on room type, empties the field and removes its watcher, and returns focus to the
   * reply field. initUi also calls it, so it must cope with search never having been opened.
   */
  private void closeSearch() {
    if (isBombSelected()) {
      setToolbarBackgroundColor(R.color.chat_bomb_toolbar_color);
    }
    boolean isNotiTalk = (presenter != null) && presenter.isNotiTalk();
    searchBuilder.setVisibility(false);
    searchNavigationBar.setVisibility(View.GONE);
    if (isNotiTalk) {
      closeButton.setVisibility(View.VISIBLE);
    } else {
      inputContainer.setVisibility(View.VISIBLE);
    }
    hideKeyboard(searchBuilder.getEditText());
    searchBuilder.getEditText().setText("");
    searchBuilder.removeTextChangedListener();
    replyEditText.requestFocus();
    if (presenter == null) {
      return;
    }
    presenter.closeSearch();
  }

  private void showSearchNotFoundToast() {
    showToast(getString(R.string.msg_not_found_search_result));
  }

  /**
   * Flips the bomb state shown on the button, updates the look, then tells the presenter.
   */
  private void toggleBombMode() {
    if (bombButton == null) {
      return;
    }
    boolean nextSelect = !bombButton.isSelected();
    onPrivacyModeChanged(nextSelect);
    if (presenter == null) {
      return;
    }
    presenter.setBomb(nextSelect);
  }

  private boolean isBombSelected() {
    return (bombButton != null) && bombButton.isSelected();
  }

  private void setBombSelected(boolean selected) {
    if (bombButton == null) {
      return;
    }
    bombButton.setSelected(selected);
  }

  /**
   * Send stays enabled if text remains, since only the emoticon is being dropped; the presenter's
   * emoticon is cleared with an empty id.
   */
  private void hidePreviewEmoticon() {
    if ((emoticonPreviewView == null) || (presenter == null)) {
      return;
    }
    emoticonPreviewView.setVisibility(View.GONE);
    if (isInputEmpty()) {
      setSendButtonEnabled(false);
    }
    presenter.setEmoticon("");
  }

  /**
   * Send is enabled even with an empty text field, because the previewed emoticon can be sent on
   * its own.
   */
  private void showEmoticonPreview(String emoticonId, String url) {
    if ((emoticonPreviewView == null) || (presenter == null)) {
      return;
    }
    emoticonPreviewView.setVisibility(View.VISIBLE);
    loadImageUrl(url, emoticonPreviewImage);
    setSendButtonEnabled(true);
    presenter.setEmoticon(emoticonId);
  }

  /**
   * Both selected and enabled are set so the button's drawable state and its clickability stay in
   * step.
   */
  private void setSendButtonEnabled(boolean enabled) {
    if (sendButton == null) {
      return;
    }
    sendButton.setSelected(enabled);
    sendButton.setEnabled(enabled);
  }

  private void setInputHint(String msg) {
    if (replyEditText == null) {
      return;
    }
    replyEditText.setHint(msg);
  }

  private void setEmoticonSelected(boolean selected) {
    if (emoticonButton == null) {
      return;
    }
    emoticonButton.setSelected(selected);
  }

  private void setSearchNavigationEnabled(boolean isUpEnabled, boolean isDownEnabled) {
    if (upButton != null) {
      upButton.setEnabled(isUpEnabled);
    }
    if (downButton != null) {
      downButton.setEnabled(isDownEnabled);
    }
  }

  /**
   * Whichever way the box is closed, the presenter is asked to finish the screen.
   */
  private void showInvalidChatroomBox() {
    MessageBox.with(this)
        .setMessage(getString(R.string.msg_invalid_chatroom))
        .setButtonType(BaseDialog.BTNType.OK)
        .setOnDismissListener(i -> onInvalidChatroomConfirmed(i))
        .show();
  }

  /**
   * fromNow = now - poll end. A negative value means the end is ahead: the text is the end label
   * plus whole days, or whole hours when under a day, or minutes when under an hour; 50 minutes
   * left gives 0 days, 0 hours, so "50" with the minutes label. Otherwise only a label is
   * returned, chosen by vote_count_sec: enabled, else approved, else the closing label.
   */
  private String getPollStatusText(Poll poll) {
    if (poll == null) {
      return "";
    }
    long fromNow = DateUtil.getCurrentTimeMillis() - DateUtil.convertUTCToLocalTimeMillis(poll.end_dt);
    StringBuilder buf = new StringBuilder();
    int labelRes;
    if (fromNow < 0L) {
      buf.append(getString(R.string.default_end));
      buf.append(" ");
      long remaining = -fromNow;
      int time = (int) (remaining / 86400000L);
      if (time != 0) {
        buf.append(time);
        labelRes = R.string.label_days_ago;
      } else {
        time = (int) (remaining / 3600000L);
        if (time != 0) {
          buf.append(time);
          labelRes = R.string.label_hour_ago;
        } else {
          buf.append((int) (remaining / 60000L));
          labelRes = R.string.label_minutes_ago;
        }
      }
    } else {
      labelRes = (poll.vote_count_sec != null) && poll.vote_count_sec.enabled ?
          R.string.label_waiting_for_the_vote_counting_to_be_approved :
          ((poll.vote_count_sec != null) && poll.vote_count_sec.approved ?
              R.string.label_waiting_for_the_vote_counting :
              R.string.label_closing_the_vote);
    }
    return buf.append(getString(labelRes)).toString();
  }

  private void onInvalidChatroomConfirmed(int btnId) {
    if (presenter == null) {
      return;
    }
    presenter.finish();
  }

  /**
   * Loads the url as a bitmap; a null url makes Uri.parse throw, which the catch logs so the view
   * stays unchanged.
   */
  private void loadImageUrl(String url, ImageView imageView) {
    if (imageView == null) {
      return;
    }
    try {
      GlideApp.with(this)
          .asBitmap()
          .load(Uri.parse(url))
          .into(imageView);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * From Android 11 queryIntentActivities can return an empty list because of package visibility
   * rules even when a picker exists, so the check only applies below that level. The picked
   * contact comes back under REQ_CODE_CONTACT_SHARE.
   */
  private void pickContact() {
    Intent intent = new Intent(Intent.ACTION_PICK);
    intent.setData(ContactsContract.Contacts.CONTENT_URI);
    List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
    boolean isSafe = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || list.size() > 0;
    if (isSafe) {
      startActivityForResult(intent, REQ_CODE_CONTACT_SHARE);
    }
  }

  /**
   * Widens the visible range by two rows on each side and clamps it to the list. For first 5, last
   * 12, total 14 the rows 3 to 13 (11 rows) are rebound. When the clamped end equals last, i.e.
   * the last row is the final item, the list is scrolled to it again after the rebind.
   */
  private void refreshItemRange(int first, int last, int total) {
    Debug.trace("**** pos = " + first + ", " + last + ", " + total);
    int start = first - 2;
    int end = last + 2;
    if (start < 0) {
      start = 0;
    }
    if (end > total - 1) {
      end = total - 1;
    }
    chatAdapter.notifyItemRangeChanged(start, end - start + 1);
    if (end == last) {
      layoutManager.scrollToPositionWithOffset(end, -1073741824);
    }
  }

  private void stopRecyclerScroll() {
    if (recyclerView == null) {
      return;
    }
    recyclerView.stopScroll();
  }

  /**
   * Offers resend or delete for a failed message; the positive button resends and any other button
   * deletes.
   */
  private void showResendOrDeleteBox(@NonNull Chat chat) {
    if (presenter == null) {
      return;
    }
    MessageBox.with(this)
        .setMessage(getString(R.string.confirm_resend_or_delete_chat_message))
        .setButtonType(BaseDialog.BTNType.OKCANCEL)
        .setNagativeButton(getString(R.string.action_board_delete))
        .setPositiveButton(getString(R.string.label_resend))
        .setOnClickListener(i -> onResendOrDeleteChosen(chat, i))
        .show();
  }

  private void onResendOrDeleteChosen(Chat chat, int btnId) {
    if (presenter == null) {
      return;
    }
    if (btnId == DialogInterface.BUTTON_POSITIVE) {
      presenter.resend(chat);
    } else {
      presenter.delete(chat);
    }
  }

  /**
   * The warning text differs when the user is the only member of the room; leaving happens only
   * after a positive answer.
   */
  private void showLeaveConfirmBox() {
    if (presenter == null) {
      return;
    }
    boolean isAlone = presenter.isAlone();
    String message = getString((isAlone ? R.string.confirm_msg_waring_delete_my_chatroom : R.string.confirm_msg_waring_delete_chatroom));
    MessageBox.with(this)
        .setMessage(message)
        .setButtonType(BaseDialog.BTNType.OKCANCEL)
        .setOnDismissListener(i -> onLeaveConfirmed(i))
        .show();
  }

  private void onLeaveConfirmed(int btnId) {
    if ((presenter != null) && (btnId == DialogInterface.BUTTON_POSITIVE)) {
      presenter.leaveroom();
    }
  }

  /**
   * Opens the map in send mode (mode 1); the chosen location comes back under REQ_CODE_ADD_MAP.
   */
  private void startLocationShare(String groupId) {
    Intent intent = new Intent(this, MapsActivity.class);
    Bundle mapInfo = new Bundle();
    mapInfo.putInt("mode", 1);
    mapInfo.putString("label", getString(R.string.label_send_location));
    intent.putExtra("group_id", groupId);
    intent.putExtra("data", mapInfo);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivityForResult(intent, REQ_CODE_ADD_MAP);
  }

  /**
   * Runs after the location terms dialog and proceeds only when its result code is 0; the map
   * opens in view mode (mode 0).
   */
  private void openMapDetails(_Map map, String groupId, int resultCode, Object data) {
    if (resultCode != 0) {
      return;
    }
    Intent intent = new Intent(this, MapDetailsActivity.class);
    Bundle bundle = new Bundle();
    bundle.putSerializable("map", map);
    bundle.putInt("mode", 0);
    intent.putExtra("group_id", groupId);
    intent.putExtra("data", bundle);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
  }

  /**
   * Returns 0 for a missing view or empty text so setTitle can compare widths without checks.
   */
  private float measureTextWidth(TextView textView, String text) {
    return ((textView == null) || Utils.isEmpty(text)) ? 0.0f : textView.getPaint().measureText(text);
  }

  /**
   * The delta is old bottom minus new bottom, e.g. the keyboard opening moves the bottom from 1800
   * to 1100, giving 700. When at the bottom the list scrolls by scrollOffset, otherwise by the
   * delta so the visible messages stay in place; after a search the scroll is skipped once. The
   * tooltip is then recentred.
   */
  private void onRecyclerLayoutChanged(View v, int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {
    pendingScrollDelta = oldb - b;
    if (pendingScrollDelta == 0) {
      return;
    }
    Debug.trace("**** addOnLayoutChangeListener = " + scrollOffset + ", " + pendingScrollDelta + ", " + isScrolledToBottom(recyclerView) + ", " + b + ", " + oldb);
    if (!suppressAutoScroll) {
      recyclerView.scrollBy(0, isScrolledToBottom(recyclerView) ? scrollOffset : pendingScrollDelta);
    }
    suppressAutoScroll = false;
    updatePrivacyToolTipPosition();
  }

  /**
   * remaining = extent - (range - offset); 0 or 1 counts as the bottom, allowing one pixel of
   * rounding. For range 5000, offset 3800, extent 1200 the result is 0, so true. A missing view
   * also counts as the bottom.
   */
  private boolean isScrolledToBottom(RecyclerView recyclerView) {
    if (recyclerView == null) {
      return true;
    }
    int offset = recyclerView.computeVerticalScrollOffset();
    int extent = recyclerView.computeVerticalScrollExtent();
    int range = recyclerView.computeVerticalScrollRange();

    int remaining = extent - (range - offset);
    return (remaining >= 0) && (remaining < 2);
  }

  /**
   * Same sum as isScrolledToBottom without the tolerance; a negative value means content lies
   * below the viewport.
   */
  private int getScrollRemaining() {
    if (recyclerView == null) {
      return 0;
    }
    int offset = recyclerView.computeVerticalScrollOffset();
    return recyclerView.computeVerticalScrollExtent() - (recyclerView.computeVerticalScrollRange() - offset);
  }

  /**
   * Walks the visible list positions from the top, skips section headers (negative mapped index)
   * and returns the first Chat's id, or an empty string when none is visible.
   */
  private String findFirstVisibleChatId() {
    int start = (layoutManager != null) ? layoutManager.findFirstVisibleItemPosition() : 0;
    int last = (layoutManager != null) ? layoutManager.findLastVisibleItemPosition() : -1;
    for (int i = start; i <= last; i++) {
      int pos = toItemPosition(i);
      if (pos < 0) {
        continue;
      }
      Chat chat = chatAdapter.getItem(pos);
      if (chat != null) {
        return chat._id;
      }
    }
    return "";
  }

  private int getAnchorPosition() {
    return anchorPosition;
  }

  /**
   * The anchor moves only while the last item is visible; at any other time the previous anchor is
   * kept.
   */
  private void updateAnchor() {
    if (layoutManager == null) {
      anchorPosition = -1;
      anchorChatId = "";
    } else {
      if ((layoutManager.getItemCount() - 1) == layoutManager.findLastVisibleItemPosition()) {
        anchorPosition = (layoutManager.findFirstVisibleItemPosition() + 1);
        anchorChatId = findFirstVisibleChatId();
      }
    }
  }

  private boolean isAnchorVisible() {
    int start = (layoutManager != null) ? layoutManager.findFirstVisibleItemPosition() : 0;
    int last = (layoutManager != null) ? layoutManager.findLastVisibleItemPosition() : -1;
    for (int i = start; i <= last; i++) {
      int pos = toItemPosition(i);
      if (pos < 0) {
        continue;
      }
      Chat chat = chatAdapter.getItem(pos);
      if ((chat != null) && chat.equals(anchorChatId)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Maps a list position to an index in chatAdapter through the sectioned adapter; callers treat a
   * negative result as a header or as no adapter.
   */
  private int toItemPosition(int pos) {
    return (pos >= 0) && (sectionedAdapter != null) ? sectionedAdapter.getSectionedPosition(pos) : -1;
  }

  /**
   * The location terms dialog must be accepted before the map opens.
   */
  private void showLocationShareTerms() {
    CommonUtil.showTermsOfLocationBasedService(this, this::onLocationTermsResult);
  }

  private void onLocationTermsResult(int resultCode, Object data) {
    if ((presenter != null) && (resultCode == 0)) {
      startLocationShare(presenter.getGroupId());
    }
  }

  private void onFileExplorerClicked() {
    if (isBombSelected()) {
      showErrorBox(-100052);
      return;
    }
    pickFileFromMyFiles();
  }

  private void onContactsClicked() {
    if (isBombSelected()) {
      showErrorBox(-100052);
      return;
    }
    pickContact();
  }

  private void setImageSize(ImageView imageView, int width, int height) {
    imageView.getLayoutParams().width = width;
    imageView.getLayoutParams().height = height;
  }

  /**
   * Only the block and unblock items are handled. The tapped overflow view stays unclickable until
   * updateDoNotPushUi makes the overflow menu clickable again after the presenter answers.
   */
  private boolean onPushAlertMenuItem(View view, MenuItem menuItem) {
    int itemId = menuItem.getItemId();
    if (itemId != R.id.block && itemId != R.id.unblock) {
      return false;
    }
    if (presenter != null) {
      presenter.toggleDoNotPush();
    }
    view.setClickable(false);
    return true;
  }

  private boolean isMoveToBottomVisible() {
    return (moveToBottomButton != null) && (moveToBottomButton.getVisibility() == View.VISIBLE);
  }

  /**
   * The button is never shown while the new-message snackbar is visible, since both offer the same
   * jump to the bottom.
   */
  private void setMoveToBottomVisible(boolean visible) {
    if (moveToBottomButton == null) {
      return;
    }
    moveToBottomButton.setVisibility((visible && !isSnackbarVisible()) ? View.VISIBLE : View.GONE);
  }

  private static void hideView(View v, View clicked) {
    v.setVisibility(View.GONE);
  }

  /**
   * The room-name panel counts as visible only while its view is VISIBLE; updateUi uses this to
   * keep it as it is.
   */
  private boolean isChatroomNameSettingVisible() {
    return (chatroomNameSettingView != null) && (chatroomNameSettingView.getVisibility() == View.VISIBLE);
  }

  /**
   * Measured height, so it is 0 until the input row has been laid out.
   */
  private int getInputContainerHeight() {
    return (bottomInputContainer != null) ? bottomInputContainer.getMeasuredHeight() : 0;
  }

  private void setLoadingMore(boolean loading) {
    loadingMore = loading;
  }

  private boolean isLoadingMore() {
    return loadingMore;
  }

  /**
   * The "shake" payload lets the adapter run a partial bind for the shake effect instead of a full
   * rebind.
   */
  private void notifyShakeItem(int pos) {
    sectionedAdapter.notifyItemChanged(pos, "shake");
  }

  private int toVisibility(boolean activated) {
    return activated ? View.VISIBLE : View.GONE;
  }

  /**
   * Dividers follow the number of images: one image shows none, two show only the vertical
   * divider, three or four show both.
   */
  private void updateProfileVisibility(boolean item1, boolean item2, boolean item3, boolean item4) {
    profileImages[0].setVisibility(toVisibility(item1));
    profileImages[1].setVisibility(toVisibility(item2));
    profileImages[2].setVisibility(toVisibility(item3));
    profileImages[3].setVisibility(toVisibility(item4));
    if (item1 && !item2 && !item3 && !item4) {
      dividers[0].setVisibility(View.GONE);
      dividers[1].setVisibility(View.GONE);
    } else if (item1 && item2 && !item3 && !item4) {
      dividers[0].setVisibility(View.GONE);
      dividers[1].setVisibility(View.VISIBLE);
    } else {
      dividers[0].setVisibility(View.VISIBLE);
      dividers[1].setVisibility(View.VISIBLE);
    }
  }

  /**
   * calcCount is the url count minus one: one url fills the frame, two split it into side-by-side
   * halves, three give two quarters over a full-width bottom half, four or more give four
   * quarters. Up to four images load; with five urls only the first four are used. With no urls a
   * single full-size slot is shown and nothing loads.
   */
  private void updateProfileThumbnails(List<String> thumbUrls) {
    int count = (thumbUrls != null) ? thumbUrls.size() : 0;
    int calcCount = (count > 0) ? (count - 1) : 0;
    int width = getResources().getDimensionPixelSize(R.dimen.chatroom_item_profile_w);
    int height = getResources().getDimensionPixelSize(R.dimen.chatroom_item_profile_w);
    int half_width = width / 2;
    int half_height = height / 2;
    switch (calcCount) {
      case 0: {
        setImageSize(profileImages[0], width, height);
        updateProfileVisibility(true, false, false, false);
        break;
      }
      case 1: {
        setImageSize(profileImages[0], half_width, height);
        setImageSize(profileImages[1], half_width, height);
        dividers[1].getLayoutParams().height = height;
        updateProfileVisibility(true, true, false, false);
        break;
      }
      case 2: {
        setImageSize(profileImages[0], half_width, half_height);
        setImageSize(profileImages[1], half_height, half_height);
        setImageSize(profileImages[2], width, half_height);
        dividers[1].getLayoutParams().height = half_height;
        updateProfileVisibility(true, true, true, false);
        break;
      }
      default: {
        setImageSize(profileImages[0], half_width, half_height);
        setImageSize(profileImages[1], half_height, half_height);
        setImageSize(profileImages[2], half_width, half_height);
        setImageSize(profileImages[3], half_width, half_height);
        dividers[1].getLayoutParams().height = height;
        updateProfileVisibility(true, true, true, true);
        break;
      }
    }
    for (int i = 0; i < Math.min(count, maxProfileCount); i++) {
      loadProfileImage(profileImages[i], thumbUrls.get(i), half_width, height, i, null);
    }
  }

  /**
   * An empty url loads the default profile resource. The callback, when given, gets order + 1 on
   * success and on failure alike, so a caller can count finished loads.
   */
  private void loadProfileImage(ImageView imageView, String url, int width, int height, int order, Callbacks.Callback1 callback) {
    int defaultImgResId = getResourceIdFromAttr(R.attr.profile_02_intall_small);
    GlideApp.with(this)
        .asDrawable()
        .centerCrop()
        .clone()
        .placeholder(defaultImgResId)
        .override(width, height)
        .load(Utils.isEmpty(url) ? (Object) Integer.valueOf(defaultImgResId) : (Object) url)
        .listener(new RequestListener<Drawable>() {
          @Override
          public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            if (callback != null) {
              callback.onDone(order + 1);
            }
            return false;
          }

          @Override
          public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            if (callback != null) {
              callback.onDone(order + 1);
            }
            return false;
          }
        })
        .into(imageView);
  }

  /**
   * The panel's close button hides only the panel; its settings text goes through onClick to
   * presenter.roomNameSettings.
   */
  private void initChatroomNameSetting(View view) {
    if (view == null) {
      return;
    }
    profileImages[0] = view.findViewById(R.id.iv_profile1);
    profileImages[1] = view.findViewById(R.id.iv_profile2);
    profileImages[2] = view.findViewById(R.id.iv_profile3);
    profileImages[3] = view.findViewById(R.id.iv_profile4);
    dividers[0] = view.findViewById(R.id.v_hor_div);
    dividers[1] = view.findViewById(R.id.v_ver_div);
    chatroomNameText = view.findViewById(R.id.tv_name);
    view.findViewById(R.id.btn_close).setOnClickListener(v -> hideView(view, v));
    view.findViewById(R.id.tv_settings).setOnClickListener(this);
  }

  /**
   * Name and thumbnails are computed from the member list only while the panel is shown.
   */
  private void updateChatroomNameSetting(Chatroom room, List<AccountContact> members, boolean visible) {
    if (chatroomNameSettingView == null) {
      return;
    }
    chatroomNameSettingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    if (!visible) {
      return;
    }
    chatroomNameText.setText(room.getName(members));
    updateProfileThumbnails(room.getMemberThumbUrls(members));
  }

  /**
   * Text or emoticon messages return the text with emoticons rendered small. File messages get a
   * label by type: contact with its name, video, picture, or file with its name when present.
   * Anything else gives an empty string.
   */
  private Spannable buildSnackbarText(Chat chat) {
    StringBuilder buff = new StringBuilder("");
    if (chat == null) {
      return new SpannableString(buff.toString());
    }
    if (!Utils.isEmpty(chat.msg.txt) || !Utils.isEmpty(chat.msg.emoticon)) {
      return Emoticons.getSmallEmotiText(this, chat.msg.txt);
    }
    if (chat.msg.file != null) {
      if (chat.msg.file.isVCard()) {
        buff.append(getString(R.string.label_contact));
        buff.append(" : ").append(chat.msg.file.getVCardName());
      } else if (chat.msg.file.isVideoType()) {
        buff.append(getString(R.string.msg_sent_video));
      } else if (chat.msg.file.isImageType()) {
        buff.append(getString(R.string.msg_sent_picture));
      } else {
        buff.append(getString(R.string.label_file));
        if (!isEmptyText(chat.msg.file.name)) {
          buff.append(" : ").append((chat.msg.file.name != null) ? chat.msg.file.name : "");
        }
      }
    }
    return new SpannableString(buff.toString());
  }

  private boolean isSnackbarVisible() {
    return (snackbarView != null) && (snackbarView.getVisibility() == View.VISIBLE);
  }

  @Override
  public void showSnackbar(String profileUrl, Chat item, String emotiUrl) {
    if (snackbarView == null) {
      return;
    }
    setMoveToBottomVisible(false);
    snackbarView.setVisibility(View.VISIBLE);
    snackbarView.setTag(item._id);
    int defaultImgResId = getResourceIdFromAttr(R.attr.profile_01_intall_small);
    GlideApp.with(this)
        .asDrawable()
        .centerCrop()
        .clone()
        .load(Utils.isEmpty(profileUrl) ? (Object) Integer.valueOf(defaultImgResId) : (Object) profileUrl)
        .placeholder(defaultImgResId)
        .error(defaultImgResId)
        .into(snackbarProfileImage);
    if (snackbarMessage != null) {
      snackbarMessage.setText(buildSnackbarText(item));
    }
    if (snackbarEmoticon == null) {
      return;
    }
    snackbarEmoticon.setVisibility(View.GONE);
    if (!Utils.isEmpty(emotiUrl)) {
      snackbarEmoticon.setVisibility(View.VISIBLE);
      loadImageUrl(emotiUrl, snackbarEmoticon);
    }
  }

  @Override
  public void hideSnackbar() {
    if ((snackbarView != null) && snackbarView.isShown()) {
      snackbarView.setVisibility(View.GONE);
    }
  }

  @Override
  public void updateSnackbar(List<String> chatIds) {
    if ((snackbarView == null) || (snackbarView.getVisibility() != View.VISIBLE) || (chatIds == null) || chatIds.isEmpty()) {
      return;
    }
    Object tag = snackbarView.getTag();
    String shownId = (tag instanceof String) ? (String) tag : "";
    if (Utils.isEmpty(shownId)) {
      return;
    }
    for (String id : chatIds) {
      if (id.equals(shownId)) {
        hideSnackbar();
        return;
      }
    }
  }

  @Override
  public void removeNotification(int notiId) {
    NotificationUtil.cancel(this, notiId);
  }

  @Override
  public void initUi(Chatroom chatroom, String chatroomName, List<AccountContact> members, Ui ui, boolean isBlocked, boolean isBlocking) {
    String groupId = chatroom.getGroupId();
    String chatroomId = chatroom._id;
    boolean isAlone = chatroom.isAlone();
    boolean isNotiTalk = chatroom.isNotiTalk();
    boolean isParty = chatroom.isParty();
    int participants = chatroom.getMemberCount();
    if (isReportModeVisible()) {
      exitReportMode();
    }
    setTitle(chatroomName, isParty && participants > 1 ? String.valueOf(participants) : "");
    updateChatroomNameSetting(chatroom, members, Utils.isEmpty(chatroom._id) && chatroom.isB2C() && chatroom.isParty());
    setOverflowMenuVisible(!isNotiTalk || !chatroom.isSystem());
    if (chatroom.isSystem()) {
      setActionMenuVisible(true);
      setGapWidth(0, 0, getResources().getDimensionPixelSize(R.dimen.dimen_8dp), 0);
    } else {
      setGapWidth(0, 0, 0, 0);
    }
    if (drawerLayout != null) {
      drawerLayout.init(groupId, chatroomId, isAlone, members);
    }
    if (chatAdapter != null) {
      chatAdapter.setNotiTalk(isNotiTalk, chatroom.is_apt);
    }
    updateInputMode(isNotiTalk, ui);
    onPrivacyModeChanged(chatroom.isBomb());
    updatePollView(null, false);
    closeSearch();
    setLoadingMore(false);
    upButton.setClickable(true);
    downButton.setClickable(true);
    searchBuilder.setHintText(getString((isNotiTalk ? R.string.label_noti_search : R.string.label_chat_search)));
    updateBlockMenu(isBlocked, isBlocking);
  }

  @Override
  public void updateUi(@NonNull Chatroom chatroom, String chatroomName, List<AccountContact> members, boolean isBlocked, boolean isBlocking,
      ChatMode mode) {
    String groupId = chatroom.getGroupId();
    String chatroomId = chatroom._id;
    boolean isAlone = chatroom.isAlone();
    boolean isNotiTalk = chatroom.isNotiTalk();
    boolean isParty = chatroom.isParty();
    int participants = chatroom.getMemberCount();

    if (mode == ChatMode.REPORT) {
      updateTitle(chatroom, chatroomName, mode);
      return;
    }
    setTitle(chatroomName, isParty && participants > 1 ? String.valueOf(participants) : "");
    updateChatroomNameSetting(chatroom, members, isChatroomNameSettingVisible());
    setOverflowMenuVisible(!isNotiTalk || !chatroom.isSystem());
    if (chatroom.isSystem()) {
      setActionMenuVisible(true);
    }
    setAlarmVisible(chatroom.isDoNotPushNotiTalk());
    if (drawerLayout != null) {
      drawerLayout.init(groupId, chatroomId, isAlone, members);
    }
    if (chatAdapter != null) {
      chatAdapter.setNotiTalk(isNotiTalk, chatroom.is_apt);
    }
    updateBlockMenu(isBlocked, isBlocking);
  }

  @Override
  public void updateBlockMenu(boolean showMenu, boolean isBlocking) {
    if (blockMenuView != null) {
      blockMenuView.setVisibility((!isReportModeVisible() && showMenu) || isBlocking ? View.VISIBLE : View.GONE);
      blockMenuView.setClickable(true);
      if (blockText != null) {
        blockText.setText(getString((isBlocking ? R.string.label_user_unblock : R.string.label_user_block)));
      }
      observeBlockMenuLayout();
    }
    if (drawerLayout != null) {
      drawerLayout.setPushAlertEnabled(!isBlocking);
    }
    inputContainer.setEnabled(!isBlocking);
    replyEditText.setHint(getString(isBlocking ? R.string.msg_unable_to_chat_with_blocked_user : (isBombSelected() ? R.string.msg_bomb_msg_hint : R.string.msg_genaral_msg_hint)));
    replyEditText.setHintTextColor(ContextCompat.getColor(this, isBlocking ? R.color.color_text_disable : R.color.chat_msg_hint_color));
    replyEditText.setText("");
    replyEditText.setEnabled(!isBlocking);
    replyEditText.setClickable(!isBlocking);
    if (!isBlocking) replyEditText.requestFocus();
    attachFileButton.setEnabled(!isBlocking);
    bombButton.setVisibility(!isBlocking && bombAllowed ? View.VISIBLE : View.GONE);
    emoticonButton.setVisibility(!isBlocking ? View.VISIBLE : View.GONE);
    sendButton.setVisibility(!isBlocking ? View.VISIBLE : View.GONE);
  }

  @Override
  public void updateLoadMore(List<SectionedRecyclerViewAdapter.Section> sections, List<Chat> items, int loadCount) {
    if (upButton != null) {
      upButton.setClickable(true);
    }
    if (downButton != null) {
      downButton.setClickable(true);
    }
    if (loadCount <= 0) {
      setLoadingMore(false);
      return;
    }
    int pos = 0;
    Debug.trace("**** update more pos = " + sectionedAdapter.getSectionItemCount() + ", " + chatAdapter.getItemCount());
    int diff1 = sections.size() - sectionedAdapter.getSectionItemCount();
    diff1 = ((diff1 < 0) ? 0 : diff1);
    int diff2 = items.size() - chatAdapter.getItemCount();
    diff2 = ((diff2 < 0) ? 0 : diff2);
    int inc = diff1 + diff2;
    if (sectionedAdapter != null) {
      sectionedAdapter.setItems(sections);
    }
    if (chatAdapter != null) {
      chatAdapter.setItems(items, false);
      sectionedAdapter.notifyItemRangeInserted(pos, inc);
    }
    Debug.trace("**** update more pos => " + sectionedAdapter.getSectionItemCount() + ", " + chatAdapter.getItemCount() + ", " + loadCount + ", " + inc);
    setLoadingMore(false);
  }

  @Override
  public void updateList(List<SectionedRecyclerViewAdapter.Section> sections, List<Chat> items, int pos, boolean moveToBottom) {
    Debug.trace("**** update list1");
    if (sectionedAdapter != null) {
      sectionedAdapter.setItems(sections);
    }
    if (chatAdapter != null) {
      chatAdapter.setItems(items, false);
      sectionedAdapter.notifyItemRangeChanged(0, sections.size() + items.size());
    }
    ChatLinearLayoutManager layoutManager = this.layoutManager;
    if (moveToBottom) {
      if (layoutManager == null) {
        return;
      }
      recyclerView.post(() -> scrollToPositionCentered(pos));
      setMoveToBottomVisible(true);
    } else {
      if ((layoutManager != null) && (pos >= 0)) {
        updateAnchor();
        layoutManager.scrollToPositionWithOffset(pos, -1073741824);
      }
    }
  }

  /**
   * Places the row 30% of the list height below the top, e.g. 450 px for a 1500 px list.
   */
  private void scrollToPositionCentered(int pos) {
    layoutManager.scrollToPositionWithOffset(pos, (int) (layoutManager.getHeight() * 0.30f));
  }

  @Override
  public void updateRoomName(Chatroom chatroom, String name) {
    boolean isParty = chatroom.isParty();
    int participants = chatroom.getMemberCount();
    setTitle(name,
        isParty && participants > 1 ? String.valueOf(participants) : "");
  }

  @Override
  public void updateRoomNameSettings(Chatroom chatroom, List<AccountContact> members, boolean isVisible) {
    updateChatroomNameSetting(chatroom, members, isVisible);
  }

  @Override
  public void updateTitle(Chatroom chatroom, String title, ChatMode mode) {
    if (mode == ChatMode.DEFAULT) {
      boolean isParty = chatroom.isParty();
      int participants = chatroom.getMemberCount();
      setTitle(title, isParty && participants > 1 ? participants + "" : "");
    } else {
      deselectButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          int width = deselectButton.getWidth();
          deselectButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          setTitle(getString(R.string.label_notification_message) + " " + getString(R.string.label_reporting), "");
          titleText.setPadding(width - getMenuIconTouchWidth(), 0, 0, 0);
        }
      });
    }
  }

  /**
   * Row 0 is rebound so the decorator's new top offset is applied to it.
   */
  private void updateTopOffset(int offset) {
    if (dividerDecorator != null) {
      dividerDecorator.setTopOffset(offset);
    }
    if (chatAdapter != null) {
      chatAdapter.notifyItemChanged(0);
    }
  }

  @SuppressLint("NotifyDataSetChanged")
  @Override
  public void updateMembers(List<AccountContact> members) {
    if (drawerLayout == null) {
      return;
    }
    drawerLayout.update(members);
    if (chatAdapter == null) {
      return;
    }
    chatAdapter.notifyDataSetChanged();
  }

  @Override
  public void updateBlocked(boolean blocked, boolean blocking) {
    updateBlockMenu(blocked, blocking);
    if (drawerLayout != null) {
      drawerLayout.setPushAlertEnabled(!blocking);
      drawerLayout.refresh();
    }
  }

  @Override
  public void updateBottomUi(Chatroom chatroom, String title, Ui ui, boolean blocked, boolean blocking) {
    String groupId = chatroom.getGroupId();
    String chatroomId = chatroom._id;
    boolean isAlone = chatroom.isAlone();
    boolean isNotiTalk = chatroom.isNotiTalk();
    boolean isParty = chatroom.isParty();
    int participants = chatroom.getMemberCount();
    setTitle(title,
        isParty && participants > 1 ? String.valueOf(participants) : "");
    if (drawerLayout != null) {
      drawerLayout.updateUi(groupId, chatroomId, isAlone);
    }
    if (chatAdapter != null) {
      chatAdapter.setNotiTalk(isNotiTalk, chatroom.is_apt);
    }
    setAlarmVisible(chatroom.isDoNotPushNotiTalk());
    updateInputMode(isNotiTalk, ui);
    updateBlockMenu(blocked, blocking);
  }

  @SuppressLint("NotifyDataSetChanged")
  @Override
  public void updateItem(long req_no, String chatId) {
    Debug.trace("**** updateItem11111");
    if (chatAdapter == null) {
      return;
    }
    if ((req_no < 0) && Utils.isEmpty(chatId)) {
      chatAdapter.notifyItemRangeChanged(0, getItemCount());
      return;
    }
    boolean found = false;
    int start = (layoutManager != null) ? layoutManager.findFirstVisibleItemPosition() : 0;
    int last = (layoutManager != null) ? layoutManager.findLastVisibleItemPosition() : 0;
    for (int i = last; i >= start; i--) {
      int pos = toItemPosition(i);
      if (pos < 0) {
        continue;
      }
      Chat chat = chatAdapter.getItem(pos);
      if (chat == null) {
        continue;
      } else {
        if ((chat.req_no == req_no) || (!Utils.isEmpty(chatId) && chatId.equals(chat._id))) {
          found = true;
          chatAdapter.notifyItemChanged(i);
          if (i == last) {
            layoutManager.scrollToPositionWithOffset(i, -1073741824);
          }
          break;
        } else {
          continue;
        }
      }
    }
    if (!found) {
      chatAdapter.notifyItemRangeChanged(0, getItemCount());
    }
  }

  @Override
  public void updateLastItem(Chat chat) {
    Debug.trace("**** updateLastItem");
    if ((chatAdapter != null) && (layoutManager != null)) {
      chatAdapter.notifyItemChanged(layoutManager.findLastVisibleItemPosition());
    }
  }

  private int getItemCount() {
    return (sectionedAdapter != null) ? sectionedAdapter.getItemCount() : 0;
  }

  @Override
  public void updateBomb(List<String> inserted, List<String> deleted) {
    Debug.trace("**** updateBomb");
    if (chatAdapter == null) {
      return;
    }
    if ((inserted == null) || inserted.isEmpty()) {
      chatAdapter.notifyItemRangeChanged(0, getItemCount());
      return;
    }
    int start = (layoutManager != null) ? layoutManager.findFirstVisibleItemPosition() : 0;
    int last = (layoutManager != null) ? layoutManager.findLastVisibleItemPosition() : 0;
    for (int i = last; i >= start; i--) {
      int pos = toItemPosition(i);
      if (pos < 0) {
        continue;
      }
      Chat chat = chatAdapter.getItem(pos);
      if (chat == null) {
        continue;
      } else {
        for (String id : inserted) {
          if (!id.equals(chat._id)) {
            continue;
          }
          chatAdapter.notifyItemChanged(i);
        }
        for (String id : deleted) {
          if (!id.equals(chat._id)) {
            continue;
          }
          chatAdapter.notifyItemRemoved(i);
        }
      }
    }
  }

  @Override
  public void updateShakeItem(String chatId, boolean isShake) {
    if ((sectionedAdapter == null) || Utils.isEmpty(chatId)) return;
    int start = layoutManager.getItemCount() - 1;
    for (int i = start; i >= 0; i--) {
      int pos = toItemPosition(i);
      if (pos < 0) {
        continue;
      }
      Chat chat = chatAdapter.getItem(pos);
      if (!chat.isSuccess() || chat.isSystemMessage() || chat.isClientSysMsg() || !chat.equals(chatId)) continue;
      layoutManager.scrollToPositionWithOffset(i, (int) (layoutManager.getHeight() * 0.17f));
      final int pos2 = i;
      recyclerView.post(() -> notifyShakeItem(pos2));
      if ((i < start) && (start != layoutManager.findLastVisibleItemPosition())) {
        presenter.setScrollBottom(false);
      } else if ((i == start) && (i == layoutManager.findLastCompletelyVisibleItemPosition())) {
        presenter.setScrollBottom(true);
      }
      if (start == layoutManager.findLastCompletelyVisibleItemPosition()) {
        setMoveToBottomVisible(false);
      } else if (!isMoveToBottomVisible() && !isAnchorVisible()) {
        setMoveToBottomVisible(true);
      }
      break;
    }
  }

  @Override
  public void updateChecked(String chatId, int selectedCount) {
    int start = (layoutManager != null) ? layoutManager.findFirstVisibleItemPosition() : 0;
    int last = (layoutManager != null) ? layoutManager.findLastVisibleItemPosition() : 0;
    for (int i = last; i >= start; i--) {
      int pos = toItemPosition(i);
      if (pos < 0) {
        continue;
      }
      Chat chat = chatAdapter.getItem(pos);
      if ((chat == null) || !chat.equals(chatId)) {
        continue;
      } else {
        chat.checked = !chat.checked;
        chatAdapter.notifyItemChanged(i);
        break;
      }
    }
    String report = getString(R.string.label_report);
    String message = (selectedCount > 0 ? (report + " " + selectedCount) : report);
    reportText.setText(message);
    reportText.setEnabled(selectedCount > 0);
    deselectButton.setEnabled(!isReportModeVisible() || (selectedCount > 0));
  }

  @Override
  public void updateDeselected(int total) {
    int checkedCount = 0;
    int start = (layoutManager != null) ? (layoutManager.getItemCount() - 1) : -1;
    for (int i = start; i >= 0; i--) {
      int pos = toItemPosition(i);
      if (pos < 0) {
        continue;
      }
      Chat chat = chatAdapter.getItem(pos);
      if (chat == null) {
        continue;
      } else {
        if (chat.checked) {
          chat.checked = false;
          chatAdapter.notifyItemChanged(i);
          checkedCount++;
        }
        if (checkedCount >= total) {
          break;
        }
      }
    }
    reportText.setText(getString(R.string.label_report));
    reportText.setEnabled(false);
    deselectButton.setEnabled(false);
  }

  /**
   * The presenter clears the selection and answers through updateDeselected.
   */
  private void onDeselectClicked(View view) {
    if (presenter == null) {
      return;
    }
    presenter.deselect();
  }

  /**
   * A visible block bar sets the top offset after its next layout; a GONE one resets it to 0 at
   * once.
   */
  private void observeBlockMenuLayout() {
    if (blockMenuView.getVisibility() != View.GONE) {
      blockMenuView.getViewTreeObserver().addOnGlobalLayoutListener(inputLayoutListener);
    } else {
      updateTopOffset(0);
    }
  }

  @Override
  public void setTitle(String title, String helpMsg) {
    super.setTitle("", "");
    int touchWidth = getActionMenuWidth() + getMenuIconTouchWidth();
    int visibleWidth = (isOverflowMenuVisible() ? calcSubTitlePadding(subTitleText, helpMsg) : 0);
    if (titleText != null) {
      float width = measureTextWidth(titleText, title);
      titleText.setPadding((width < touchWidth ? visibleWidth : 0), 0, 0, 0);
      titleText.setText(title);
      titleText.setVisibility(Utils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }
    if (subTitleText != null) {
      subTitleText.setText(helpMsg);
      subTitleText.setVisibility(Utils.isEmpty(helpMsg) ? View.GONE : View.VISIBLE);
    }
  }

  /**
   * Can be negative when the subtitle is wider than one menu icon.
   */
  private int calcSubTitlePadding(TextView tv, String msg) {
    return getMenuIconTouchWidth() - (int) measureTextWidth(tv, msg);
  }

  @SuppressLint("NonConstantResourceId")
  private void showPushAlertMenu(View anchor, boolean isBlocked) {
    PopupMenu menu = new PopupMenu(this, anchor);
    menu.setOnMenuItemClickListener(item -> onPushAlertMenuItem(anchor, item));
    menu.getMenuInflater().inflate(isBlocked ? R.menu.push_alert_unblock : R.menu.push_alert_block, menu.getMenu());
    menu.show();
  }

  /**
   * With the overflow menu shown the width is four icons and no padding; without it, two icons
   * plus 8dp.
   */
  private int getActionMenuWidth() {
    int padding = (isOverflowMenuVisible() ? 0 : getResources().getDimensionPixelSize(R.dimen.dimen_8dp));
    int count = (isOverflowMenuVisible() ? 4 : 2);
    return padding + (getMenuIconTouchWidth() * count);
  }

  private int getMenuIconTouchWidth() {
    return getResources().getDimensionPixelSize(R.dimen.ab_menu_icon_touch_w);
  }

  /**
   * Only the right value is used, as the gap view's width.
   */
  private void setGapWidth(int l, int t, int r, int b) {
    if (gapView == null) {
      return;
    }
    gapView.getLayoutParams().width = r;
  }

  /**
   * The later setAction replaces ACTION_PICK, so this is a GET_CONTENT request for any openable
   * file, returning under REQ_CODE_ADD_FILE.
   */
  private void pickFile() {
    Intent chooseFile = new Intent(Intent.ACTION_PICK);
    chooseFile.setAction(Intent.ACTION_GET_CONTENT);
    chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
    chooseFile.setType("*/*");
    startActivityForResult(chooseFile, REQ_CODE_ADD_FILE);
  }

  private void pickFileFromMyFiles() {
    // If the named file manager package has a launch intent, its PICK_DATA action is used. When it
    // is missing or launching throws, the generic content picker is used instead. Both return with
    // REQ_CODE_ADD_FILE.
    try {
      Intent i = getPackageManager().getLaunchIntentForPackage("com.sec.android.app.myfiles");
      if (i != null) {
        Intent intent = new Intent();
        intent.setAction("com.sec.android.app.myfiles.PICK_DATA");
        intent.putExtra("CONTENT_TYPE", "*/*");
        startActivityForResult(intent, REQ_CODE_ADD_FILE);
      } else {
        pickFile();
      }
    } catch (Exception ex) {
      pickFile();
    }
  }

  /**
   * The callback runs only when the box closes with the positive button.
   */
  private void showConfirmDialog(Callbacks.Callback0 callback) {
    MessageBox.with(this)
        .setMessage(getString(R.string.selected_works_comment))
        .setButtonType(BaseDialog.BTNType.OKCANCEL)
        .setOnDismissListener(i -> runIfConfirmed(callback, i))
        .show();
  }

  /**
   * Any tap on the list that does not move past the touch slop runs the callback.
   */
  @SuppressLint("ClickableViewAccessibility")
  private void setRecyclerTouchListener(RecyclerView rv, Callbacks.Callback0 callback) {
    rv.setOnTouchListener((v, event) -> onRecyclerTouch(callback, v, event));
  }

  // A tap (no movement beyond the touch slop) runs the callback after the event is handled.
  private boolean onRecyclerTouch(Callbacks.Callback0 callback, View v, MotionEvent ev) {
    // The distance moved is compared with the slop: with a slop of 24, a move of (10, 20) is about
    // 22.4, still a tap. ACTION_UP is the last case, so it needs no break. Returning false leaves
    // scrolling and item clicks to the RecyclerView, and performClick keeps accessibility events
    // working.
    boolean consumed = false;
    int action = (ev.getAction() & MotionEvent.ACTION_MASK);
    switch (action) {
      case MotionEvent.ACTION_DOWN: {
        touchDownX = ev.getX();
        touchDownY = ev.getY();
        touchMoved = false;
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        float currentX = ev.getX();
        float currentY = ev.getY();
        float dx = (currentX - touchDownX);
        float dy = (currentY - touchDownY);
        if (!touchMoved) {
          touchMoved = (Math.sqrt(dx * dx + dy * dy) >= touchSlop2);
        }
        break;
      }
      case MotionEvent.ACTION_UP: {
        if (touchMoved) {
          touchMoved = false;
        } else {
          v.post(() -> runCallback(callback));
        }
        v.performClick();
      }
    }
    return consumed;
  }

  private static void runCallback(Callbacks.Callback0 callback) {
    if (callback == null) {
      return;
    }
    callback.onDone();
  }

  private static void runIfConfirmed(Callbacks.Callback0 callback, int btn) {
    if ((callback != null) && (btn == DialogInterface.BUTTON_POSITIVE)) {
      callback.onDone();
    }
  }

  /**
   * Section header taps are accepted and ignored.
   */
  private static void onSectionClicked(int sectionType) {
  }

  /**
   * With animate, a running fade is cancelled and the label shown at full opacity with the chat's
   * date, or hidden when there is no chat or its time is negative. Without animate it is hidden at
   * once when hideNow, and otherwise faded out over 500 ms after startOffset and then set GONE.
   */
  private void showDateHeader(Chat chat, boolean animate, long startOffset, boolean hideNow) {
    if (dateLayout == null) return;
    if (animate) {
      dateLayout.animate().cancel();
      dateLayout.setAlpha(1.0f);
      dateLayout.setVisibility(View.VISIBLE);
      if ((dateText == null) || (chat == null) || (chat.getTime() < 0)) {
        dateLayout.setVisibility(View.GONE);
        return;
      }
      dateText.setText(dateFormat.format(DateUtil.getDate(chat.getTime())));
    } else {
      if (hideNow) {
        dateLayout.setVisibility(View.GONE);
        return;
      }
      dateLayout.animate()
          .alpha(0.0f)
          .setDuration(500L)
          .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              if (dateLayout == null) return;
              dateLayout.setVisibility(View.GONE);
            }
          })
          .setStartDelay(startOffset)
          .start();
    }
  }

  private void hideKeyboard(View view) {
    if (view == null) {
      return;
    }
    CommonUtil.hideKeypad(this, view);
  }

  /**
   * Focus is requested before the keyboard is shown so the keyboard attaches to this view.
   */
  private void showKeypad(View view) {
    if (view == null) {
      return;
    }
    view.requestFocus();
    CommonUtil.showKeypad(this, view);
  }

  /**
   * The search watcher is only touched while search is visible; addTextWatchers follows the same
   * rule so the two stay paired.
   */
  private void removeTextWatchers() {
    if (replyEditText != null) {
      replyEditText.removeTextChangedListener(this);
    }
    if ((searchBuilder != null) && searchBuilder.isVisible()) {
      searchBuilder.removeTextChangedListener();
    }
  }

  private void addTextWatchers() {
    if (replyEditText != null) {
      replyEditText.addTextChangedListener(this);
    }
    if ((searchBuilder != null) && searchBuilder.isVisible()) {
      searchBuilder.addTextChangedListener();
    }
  }

  /**
   * A vertical layout manager with prefetch, a divider decoration with two drawables, and change
   * animations off so rebinds do not flash.
   */
  private void setupRecyclerView(@NonNull RecyclerView view, @NonNull SectionedRecyclerViewAdapter adapter) {
    Drawable divider = ContextCompat.getDrawable(view.getContext(), R.drawable.chat_list_item_divider);
    layoutManager = new ChatLinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
    layoutManager.setItemPrefetchEnabled(true);
    dividerDecorator = new ChatDrawableDividerItemDecorator(divider,
        ContextCompat.getDrawable(view.getContext(), R.drawable.chat_list_item_divider_1));
    view.setLayoutManager(layoutManager);
    view.addItemDecoration(dividerDecorator);
    view.setAdapter(adapter);
    if (view.getItemAnimator() != null) {
      ((SimpleItemAnimator) view.getItemAnimator()).setSupportsChangeAnimations(false);
    }
  }

  /**
   * Each adapter callback receives a list position and maps it through toItemPosition before
   * reading the Chat; header positions give no Chat and are ignored.
   */
  private void initChatAdapter() {
    setRecyclerTouchListener(recyclerView, this::onListTouched);

    chatAdapter = new ChatAdapter(this, new OnChatItemClickListener() {

      // Only other members' non-bomb messages can be selected for a report.
      @Override
      public void onChecked(int pos) {
        int index = toItemPosition(pos);
        Chat chat = chatAdapter.getItem(index);
        if ((presenter == null) || (chat == null) || chat.isSelf() || chat.isBombType()) {
          return;
        }
        presenter.setChecked(chat._id);
      }

      @Override
      public void onClickButton(int pos, int btnno) {
        int index = toItemPosition(pos);
        Chat chat = chatAdapter.getItem(index);
        if (chat == null) {
          return;
        }
        if (presenter != null) {
          presenter.clickChatNotiButton(chat.getChatButton(btnno));
        }
      }

      @Override
      public void onClickProfile(int pos) {
        int index = toItemPosition(pos);
        Chat chat = chatAdapter.getItem(index);
        if (chat == null) {
          return;
        }
        openCreatorProfile(chat);
      }

      @Override
      public void onClickResend(int pos) {
        int index = toItemPosition(pos);
        Chat chat = chatAdapter.getItem(index);
        if (chat == null) {
          return;
        }
        showResendOrDeleteBox(chat);
      }

      @Override
      public void onHyperLink(String link, TextViewLinkMovement.LinkType linkType) {
        LinkifyUtils.onActionView(ChatActivityV2.this, link, linkType);
      }

      @Override
      public void onItemClicked(int pos) {
        int index = toItemPosition(pos);
        Chat chat = chatAdapter.getItem(index);
        if ((chat == null) || (presenter == null)) {
          return;
        }
        presenter.clickMessage(chat);
      }

      @Override
      public void onOpenCollagePhoto(int pos, String resId) {
        int index = toItemPosition(pos);
        Chat chat = chatAdapter.getItem(index);
        if (chat == null) {
          return;
        }
        startImageViewerActivity(chat, resId);
      }

      @Override
      public void onOpenContact(int pos) {
        if (presenter == null) {
          return;
        }
        presenter.clickContact(chatAdapter.getItem(toItemPosition(pos)));
      }

      @Override
      public void onOpenDetail(int pos) {
        int index = toItemPosition(pos);
        Chat chat = chatAdapter.getItem(index);
        if ((chat == null) || (chat.msg == null)) {
          return;
        }
        startChatMessageDetailViewActivity(chat);
      }

      @Override
      public void onOpenFile(int pos) {
        if (presenter == null) {
          return;
        }
        int index = toItemPosition(pos);
        Chat chat = chatAdapter.getItem(index);
        if ((chat == null) || (chat.msg == null)) {
          return;
        }
        presenter.clickFile(chat);
      }

      @Override
      public void onOpenImage(int pos) {
        if (presenter == null) {
          return;
        }
        Chat chat = chatAdapter.getItem(toItemPosition(pos));
        if (chat == null) {
          return;
        }
        presenter.clickImage(chat);
      }

      @Override
      public void onOpenMap(int pos) {
        if (presenter == null) {
          return;
        }
        Chat chat = chatAdapter.getItem(toItemPosition(pos));
        if ((chat == null) || (chat.msg == null)) {
          return;
        }
        startMapDetailsActivity(chat.group_id, chat.msg.map);
      }

      @Override
      public void onOpenMenuList(int pos) {
        int index = toItemPosition(pos);
        Chat chat = chatAdapter.getItem(index);
        // Bomb messages and messages still being sent get no action menu.
        if ((chat == null) || (chat.msg == null) || chat.isBombType() || chat.isSending()) {
          return;
        }
        showChatMenu(chat);
      }

      @Override
      public void onOpenPoll(int pos) {
        Debug.trace("**** onOpenPoll");
        int index = toItemPosition(pos);
        Chat chat = chatAdapter.getItem(index);
        if (chat == null) {
          return;
        }
        startPollDetailActivity(chat);
      }

      @Override
      public void onOpenReadState(int pos) {
        int index = toItemPosition(pos);
        Chat chat = chatAdapter.getItem(index);
        if ((chat == null) || (presenter == null)) {
          return;
        }
        presenter.readState(chat);
      }

      @Override
      public void onOpenUrl(int pos) {
        int index = toItemPosition(pos);
        Chat chat = chatAdapter.getItem(index);
        if ((chat == null) || (chat.getUrlpreview() == null) || Utils.isEmpty(chat.getUrlpreview().url)) {
          return;
        }
        onHyperLink(chat.getUrlpreview().url, TextViewLinkMovement.LinkType.WEB_URL);
      }

      @Override
      public void onOpenVideo(int pos) {
        if (presenter == null) {
          return;
        }
        Chat chat = chatAdapter.getItem(toItemPosition(pos));
        if (chat == null) {
          return;
        }
        presenter.clickVideo(chat);
      }

      @Override
      public void onRequestGraph(String id, String room_id) {
        if (presenter == null) {
          return;
        }
        presenter.reqGraph(id, room_id);
      }
    });
    // Stable ids let the RecyclerView keep rows matched to their messages across full rebinds.
    chatAdapter.setHasStableIds(true);
    sectionedAdapter = new ChatSectionedRecyclerViewAdapter(this, chatAdapter, ChatActivityV2::onSectionClicked);
    setupRecyclerView(recyclerView, sectionedAdapter);
    recyclerView.setNestedScrollingEnabled(false);
    recyclerView.setItemAnimator(null);
    // Keeps the visible messages in place when the list changes height, as with the keyboard
    // opening.
    recyclerView.addOnLayoutChangeListener(this::onRecyclerLayoutChanged);

    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      // On idle or drag the anchor is refreshed and the date label fades after 500 ms, hiding at
      // once when idle on a header. The presenter is told the new state and whether the list is at
      // the bottom.
      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        scrollState = newState;
        if ((newState == RecyclerView.SCROLL_STATE_IDLE) || (newState == RecyclerView.SCROLL_STATE_DRAGGING)) {
          updateAnchor();
          if (layoutManager != null) {
            int pos = layoutManager.findFirstVisibleItemPosition();
            if (pos > -1) {
              showDateHeader(null, false, 500L, (newState == RecyclerView.SCROLL_STATE_IDLE) && (toItemPosition(pos) < 0));
            }
          }
        }
        if (presenter != null) {
          presenter.setScrollState(newState);
          presenter.setScrollBottom(isScrolledToBottom(recyclerView));
        }
      }

      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (pendingScrollDelta != 0) {
          pendingScrollDelta = 0;
          return;
        }
        scrollOffset = scrollOffset + dy;
        if (layoutManager != null) {
          int last = layoutManager.getItemCount();
          int lastCompletelyVisible = layoutManager.findLastCompletelyVisibleItemPosition();
          lastCompletelyVisible = ((lastCompletelyVisible < 0) ? layoutManager.findLastVisibleItemPosition() : lastCompletelyVisible);
          if ((last - 1) == lastCompletelyVisible) {
            setMoveToBottomVisible(false);
          } else if (!isMoveToBottomVisible() && !isAnchorVisible()) {
            setMoveToBottomVisible(true);
          }
          if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            int pos = layoutManager.findFirstVisibleItemPosition();
            if ((pos > -1) && !sectionedAdapter.isSectioned(pos)) {
              showDateHeader(chatAdapter.getItem(toItemPosition(pos)), true, 0L, false);
            }
          }
          int remain = layoutManager.findLastVisibleItemPosition() - layoutManager.getChildCount();
          if (!isLoadingMore() && (remain > -1) && ((remain - LOAD_MORE_THRESHOLD) <= 0)) {
            setLoadingMore(true);
            presenter.onLoadMore(chatAdapter.getItemCount());
          }
        }
      }
    });
  }

  /**
   * Notification-talk rooms have no member profiles to open.
   */
  private void openCreatorProfile(@NonNull Chat chat) {
    if ((presenter == null) || presenter.isNotiTalk()) {
      return;
    }
    startProfileActivity(presenter.getMember(chat.creator_id));
  }

  @Override
  public void showErrorBox(int errorCode, String... args) {
    int keyID = 0;
    switch (errorCode) {
      case -100103:
        keyID = R.string.msg_can_not_invite_other_people_to_this_chatroom;
        break;
      case -100099:
        keyID = R.string.msg_withdraw_fail;
        break;
      case -100070:
        keyID = R.string.err_msg_file_download_limit_size;
        break;
      case -100069:
        keyID = R.string.err_msg_can_not_use_oicall;
        break;
      case -100067:
        keyID = R.string.msg_failed_to_load_contact;
        break;
      case -100066:
        keyID = R.string.err_msg_download_the_file_and_try_again;
        break;
      case -100065:
        keyID = R.string.msg_group_deleted;
        break;
      case -100063:
        keyID = R.string.msg_file_expire_or_not_exist;
        break;
      case -100062:
        keyID = R.string.msg_do_not_attach_gif;
        break;
      case -100061:
        showMessageBox(String.format(getString(R.string.msg_upload_file_size_limit), args[0], args[1], args[2]));
        return;
      case -100059:
      case -13:
        keyID = R.string.err_msg_not_enough_net_size;
        break;
      case -100054:
      case -10002:
      case -8:
      case -3:
        showInvalidChatroomBox();
        return;
      case -100053:
        keyID = R.string.msg_download_file_expire;
        break;
      case -100052:
        keyID = R.string.msg_privacy_chat_do_not_upload_file;
        break;
      case -4608:
        keyID = R.string.err_msg_max_count_of_free;
        break;
      case -4403:
        keyID = R.string.label_previous_call;
        break;
      case -4402:
        keyID = R.string.label_not_enough_sec;
        break;
      case -4401:
        keyID = R.string.label_ivr_internal;
        break;
      case -4400:
        keyID = R.string.err_msg_invalid_delegator;
        break;
      case -3003:
        keyID = R.string.msg_cant_invite_blocked_friend;
        hideKeyboard(replyEditText);
        break;
      case -3002:
        keyID = R.string.msg_cant_talk_to_blocked_friend;
        hideKeyboard(replyEditText);
        break;
      case -3001:
        keyID = R.string.msg_not_exist_group;
        break;
      case -37:
        keyID = R.string.label_only_support_domestic_phone;
        break;
      case -34:
        keyID = R.string.label_access_fail;
        break;
      default:
        showErrorToast(errorCode);
        break;
    }
    if (keyID <= 0) {
      return;
    }
    showMessageBox(getString(keyID));
  }

  @Override
  public void showErrorToast(int errorCode) {
    int keyID;
    switch (errorCode) {
      case -100102:
        keyID = R.string.msg_download_failed;
        break;
      case -100101:
        recyclerView.postDelayed(this::showSearchNotFoundToast, 300L);
        return;
      case -100096:
        keyID = R.string.msg_over_limit_max_count;
        break;
      case -100068:
        keyID = R.string.err_msg_failed_to_share_contacts;
        break;
      case -100065:
        keyID = R.string.msg_group_deleted;
        break;
      case -100064:
        keyID = R.string.msg_fail_shared;
        break;
      case -100062:
        keyID = R.string.msg_do_not_attach_gif;
        break;
      case -100060:
        keyID = R.string.err_msg_select_chat_member_empty;
        break;
      case -100058:
        keyID = R.string.checking_network_status;
        break;
      case -100057:
        keyID = R.string.err_msg_not_found_launch;
        break;
      case -100056:
        keyID = R.string.msg_not_found_image;
        break;
      case -100055:
      case -4:
        keyID = R.string.err_msg_file_not_found;
        break;
      default:
        keyID = 0;
        break;
    }
    if (keyID <= 0) {
      return;
    }
    showToast(getString(keyID));
  }

  /**
   * Actions offered by the message action menu; labels come from menuLabels.
   */
  private enum ChatMenu {
    COPY,
    DELETE,
    WITHDRAW,
    SHARE
  }

  /**
   * Copy and share go straight to the presenter. Withdraw and delete close search first and ask
   * for confirmation, with delete confirmed through showConfirmDialog.
   */
  private void setChatMenus(Chat chat, int pos, Object o) {
    if (presenter == null) return;
    ChatMenu menu = (ChatMenu) o;
    if (menu == ChatMenu.COPY) {
      presenter.copy(chat);
    } else if (menu == ChatMenu.SHARE) {
      presenter.share(chat);
    } else if (menu == ChatMenu.WITHDRAW) {
      closeSearch();
      showWithdrawBox(chat);
    } else if (menu == ChatMenu.DELETE) {
      closeSearch();
      showConfirmDialog(() -> deleteChat(chat));
    }
  }

  /**
   * The string array is read by index, so it must hold at least four labels in the order copy,
   * delete, withdraw, share.
   */
  private void initMenuLabels() {
    String[] labels = getResources().getStringArray(R.array.chat_menu_list_items);
    menuLabels.put(ChatMenu.COPY, labels[0]);
    menuLabels.put(ChatMenu.DELETE, labels[1]);
    menuLabels.put(ChatMenu.WITHDRAW, labels[2]);
    menuLabels.put(ChatMenu.SHARE, labels[3]);
  }

  private List<LBItem> createMenuItems(ChatMenu... menus) {
    List<LBItem> list = new ArrayList<>();
    for (ChatMenu menu : menus) {
      if (menuLabels.containsKey(menu)) {
        list.add(new LBItem(menuLabels.get(menu), menu));
      }
    }
    return list;
  }

  /**
   * The menu depends on what the message holds: message type 8 gets delete and share; call traces
   * and emoticons get delete; text gets copy, share and delete; images, videos and contacts get
   * share and delete; other files get delete. Withdraw is added only when isWithdraw is true. A
   * message with no body, or none of these, gets null and no menu.
   */
  private List<LBItem> buildMenuItems(Chat chat) {
    if (chat.msg == null) {
      return null;
    }
    boolean isWithdraw = chat.isWithdraw();
    if (chat.msg.getMsgType() == 8) {
      return isWithdraw ?
          createMenuItems(ChatMenu.DELETE, ChatMenu.WITHDRAW, ChatMenu.SHARE) :
          createMenuItems(ChatMenu.DELETE, ChatMenu.SHARE);
    } else {
      if (chat.msg.live_call_trace) {
        return isWithdraw ?
            createMenuItems(ChatMenu.DELETE, ChatMenu.WITHDRAW) :
            createMenuItems(ChatMenu.DELETE);
      } else if (!isEmptyText(chat.msg.txt)) {
        return isWithdraw ?
            createMenuItems(ChatMenu.COPY, ChatMenu.SHARE, ChatMenu.DELETE, ChatMenu.WITHDRAW) :
            createMenuItems(ChatMenu.COPY, ChatMenu.SHARE, ChatMenu.DELETE);
      } else if (!isEmptyText(chat.msg.emoticon)) {
        return isWithdraw ?
            createMenuItems(ChatMenu.DELETE, ChatMenu.WITHDRAW) :
            createMenuItems(ChatMenu.DELETE);
      } else {
        _File file = chat.msg.file;
        if (file != null) {
          if (file.isImage() || !isEmptyText(file.localThumbUri)) {
            return isWithdraw ?
                createMenuItems(ChatMenu.SHARE, ChatMenu.DELETE, ChatMenu.WITHDRAW) :
                createMenuItems(ChatMenu.SHARE, ChatMenu.DELETE);
          } else if (file.isVideoType()) {
            return isWithdraw ?
                createMenuItems(ChatMenu.SHARE, ChatMenu.DELETE, ChatMenu.WITHDRAW) :
                createMenuItems(ChatMenu.SHARE, ChatMenu.DELETE);
          } else if (file.isVCard()) {
            return isWithdraw ?
                createMenuItems(ChatMenu.SHARE, ChatMenu.DELETE, ChatMenu.WITHDRAW) :
                createMenuItems(ChatMenu.SHARE, ChatMenu.DELETE);
          } else {
            return isWithdraw ?
                createMenuItems(ChatMenu.DELETE, ChatMenu.WITHDRAW) :
                createMenuItems(ChatMenu.DELETE);
          }
        }
      }
    }
    return null;
  }

  /**
   * The chosen item's ChatMenu value is passed to setChatMenus.
   */
  private void showChatMenu(@NonNull Chat chat) {
    List<LBItem> menuItems = buildMenuItems(chat);
    if ((menuItems == null) || menuItems.isEmpty()) {
      return;
    }
    ListBox.with(this, menuItems)
        .setTitle(getString(R.string.choice_works))
        .setOnItemClickListener((pos, o) -> setChatMenus(chat, pos, o))
        .show();
  }

  @Override
  public void setPresenter(ChatContract.Presenter presenter) {
    this.presenter = presenter;
  }

  /**
   * Lets the presenter reset the accumulated scroll offset used by onRecyclerLayoutChanged.
   */
  @Override
  public void setScrollY(int scrollY) {
    this.scrollOffset = scrollY;
  }

  public boolean isEqualsRoom(String roomID) {
    return (presenter != null) && presenter.isEqualsRoom(roomID);
  }

  @Override
  public void finish() {
    if (presenter == null) {
      return;
    }
    presenter.finish();
  }

  @Override
  public void openUrl(Uri uri) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(uri);
    startActivity(intent);
  }

  @Override
  public void startAddMemberActivity(List<String> members, String groupID, String groupName, int orgClass) {
    closeDrawer(false);
    Intent intent;
    int requestCode;
    if (Group.isB2C(groupID)) {
      intent = new Intent(this, ContactExpandableActivity.class);
      intent.putExtra("access_type", 1);
      if ((members != null) && !members.isEmpty()) {
        intent.putStringArrayListExtra("invites", (ArrayList<String>) members);
      }
      requestCode = REQ_CODE_CHAT_ADD_MEMBER;
    } else {
      intent = new Intent(this, ((orgClass != 1) && (orgClass != 2)) ? OrgChatInvitationActivity.class : OrganiChatExpandableActivity.class);
      intent.putExtra("group_id", groupID);
      intent.putExtra("group_name", groupName);
      intent.putExtra("shown_org", orgClass);
      intent.putStringArrayListExtra("ids", (ArrayList<String>) members);
      requestCode = REQ_CODE_GROUP_CHAT_ADD_MEMBER;
    }
    if ((members != null) && !members.isEmpty()) {
      intent.putStringArrayListExtra("ids", (ArrayList<String>) members);
    }
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivityForResult(intent, requestCode);
  }

  @Override
  public void startProfileActivity(AccountContact contact) {
    if (presenter == null) {
      return;
    }
    String groupId = presenter.getGroupId();
    boolean groupUseProfile = presenter.isGroupUseProfile();
    boolean party = presenter.isParty();
    Intent intent = new Intent(this, !groupUseProfile ? ProfileActivity.class : GroupUserProfileActivity.class);
    intent.putExtra("group_id", groupId);
    if (contact != null) {
      if (!Utils.isEmpty(contact.getGroupUserId())) {
        intent.putExtra("group_user_id", contact.getGroupUserId());
      }
      intent.putExtra("account_id", contact.getAccountId());
      intent.putExtra("name", contact.getViewName());
      intent.putExtra("phone_num", contact.mobi_phone);
      intent.putExtra("phone_num_e164", contact.mobi_e164);
    }
    intent.putExtra("party", party);
    intent.putExtra("access_value", 101);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivityForResult(intent, REQ_CODE_PROFILE);
  }

  @Override
  public void startProgress() {
    if (presenter == null) {
      return;
    }
    presenter.setProgressId(showProgress());
  }

  @Override
  public void startProgress(boolean isModal) {
    if (presenter == null) {
      return;
    }
    presenter.setProgressId(showProgress(isModal, false));
  }

  @Override
  public void stopProgress(int dialogId) {
    stopProgress(dialogId, null);
  }

  @Override
  public void stopProgress(int dialogId, Callbacks.Callback0 callback) {
    hideProgress(dialogId, callback);
    if (presenter == null) {
      return;
    }
    presenter.setProgressId(-1);
  }

  @Override
  public void recreateActivity(Intent intent, String groupID, String chatroomID, String chatroomName, String pushAlert, List<String> members) {
    Bundle payload = (intent != null) ? intent.getBundleExtra("payload") : null;
    if (payload != null) {
      getIntent().putExtra("payload", payload);
    } else {
      getIntent().putExtra("group_id", groupID);
      getIntent().putExtra("room_id", chatroomID);
      getIntent().putExtra("push_alert", pushAlert);
      if ((members != null) && !members.isEmpty()) {
        getIntent().putStringArrayListExtra("members", (ArrayList<String>) members);
      }
      Bundle shared = (intent != null) ? intent.getBundleExtra("shared") : null;
      if (shared != null) {
        getIntent().putExtra("shared", shared);
      }
    }
    recreate();
  }

  /**
   * Calls super.finish directly, since this class's finish only forwards to the presenter.
   */
  private void restartToSplash() {
    startActivity(new Intent(this, SplashScreenActivity.class));
    super.finish();
  }

  @Override
  public void startChatroomRenameActivity(String groupID, String chatroomID, List<String> members, String chatroomName) {
    Intent intent = new Intent(this, ChatRoomRenameActivity.class);
    intent.putExtra("group_id", groupID);
    intent.putExtra("room_id", chatroomID);
    if ((members != null) && !members.isEmpty()) {
      intent.putStringArrayListExtra("members", (ArrayList<String>) members);
    }
    intent.putExtra("title", chatroomName);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivityForResult(intent, REQ_CODE_ROOM_RENAME);
  }

  @Override
  public void startShopMainActivity(String groupId) {
    Intent intent = new Intent(this, ShopMainActivity.class);
    intent.putExtra("group_id", groupId);
    startActivity(intent);
  }

  @Override
  public void startPollDetailActivity(String groupID, String roomID, String chatID, String pollID) {
    Intent intent = new Intent(this, PollDetailActivity.class);
    intent.putExtra("group_id", groupID);
    intent.putExtra("room_id", roomID);
    intent.putExtra("chat_id", chatID);
    intent.putExtra("poll_id", pollID);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
  }

  @Override
  public void updatePolls(List<Poll> polls) {
    updatePollView(polls, (polls != null) && !polls.isEmpty());
  }

  @Override
  public void startPollListActivity(String groupID, String roomID) {
    Intent intent = new Intent(this, PollListActivity.class);
    intent.putExtra("group_id", groupID);
    intent.putExtra("room_id", roomID);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivityForResult(intent, REQ_CODE_POLL_LIST);
  }

  @Override
  public void startPollDetailActivity(@NonNull Chat chat) {
    Intent intent = new Intent(this, PollDetailActivity.class);
    intent.putExtra("group_id", chat.group_id);
    intent.putExtra("room_id", chat.room_id);
    intent.putExtra("chat_id", chat._id);
    if ((chat.msg != null) && (chat.msg.poll != null)) {
      intent.putExtra("poll_id", chat.msg.poll.getId());
    }
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
  }

  @Override
  public void openFile(Uri uri, String mimeType) {
    try {
      final Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      }
      intent.setDataAndType(uri, mimeType);
      startActivity(intent);
    } catch (ActivityNotFoundException ex) {
      showErrorToast(-100057);
    }
  }

  @Override
  public void openContact(String content) {
    VCard.with(this).open(content);
  }

  @Override
  public void startMapDetailsActivity(String groupID, _Map map) {
    CommonUtil.showTermsOfLocationBasedService(this, (i, o) -> openMapDetails(map, groupID, i, o));
  }

  @Override
  public void openParkingPhoneSet(String code) {
    Intent intent = new Intent(this, MyHomeActivity.class);
    Params params = new Params();
    params.url = "/views/parking-phone.html?group_id=" + code;
    intent.putExtra("params", params);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivityForResult(intent, REQ_CODE_PARKING_SETTINGS);
  }

  @Override
  public void showDownloadBox(Chat chat) {
    if (isAnyPopupShowing()) {
      setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      hidePopups();
      hideBottomContainer();
    }
    MessageBox.with(this)
        .setTitle(getString(R.string.file_download))
        .setMessage(buildDownloadMessage(chat.msg.file))
        .setButtonType(BaseDialog.BTNType.OKCANCEL)
        .setOnDismissListener(i -> onDownloadConfirmed(chat, i))
        .show();
  }

  private void onDownloadConfirmed(Chat chat, int btnId) {
    if ((presenter != null) && (btnId == DialogInterface.BUTTON_POSITIVE)) {
      presenter.download(chat);
    }
  }

  private String buildDownloadMessage(_File file) {
    StringBuilder builder = new StringBuilder();
    builder.append(file.name).append("\n");
    builder.append(SysUtil.getStrByteSize(file.size())).append("\n\n");
    builder.append(getString(R.string.confirm_msg_file_download));
    return builder.toString();
  }

  @Override
  public void showSearch() {
    // Bomb mode tints the toolbar. Search uses the normal colour, and closeSearch restores the
    // tint.
    if (isBombSelected()) {
      setToolbarBackgroundColor(getResourceIdFromAttr(R.attr.appBarBackground));
    }
    boolean isNotiTalk = (presenter != null) && presenter.isNotiTalk();
    searchBuilder.setVisibility(true);
    searchNavigationBar.setVisibility(View.VISIBLE);
    if (isNotiTalk) {
      closeButton.setVisibility(View.GONE);
    } else {
      inputContainer.setVisibility(View.GONE);
    }
    searchBuilder.requestFocus();
    searchBuilder.addTextChangedListener();
    setWindowSoftInputMode(!isBottomContainerShown() ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    hidePopups();
    showKeypad(searchBuilder.getEditText());
    setSearchNavigationEnabled(false, false);
  }

  @Override
  public void sendMapShare(@NonNull _Map map, String mimeType) {
    Intent intent = new Intent(this, SharedListActivity.class);
    intent.putExtra("map", map);
    intent.putExtra("mimeType", mimeType);
    intent.putExtra("unlock_screen", true);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
  }

  @Override
  public void sendShare(@NonNull List<Uri> uriList, String mimeType, boolean isAttachLargeFile, boolean isCollagePhotos) {
    Intent intent = new Intent(uriList.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.setType(mimeType);
    intent.putExtra("unlock_screen", false);
    intent.putExtra("is_collage_photos", isCollagePhotos);
    intent.putExtra("is_attach_largefile", isAttachLargeFile);
    if (uriList.size() > 1) {
      intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<Uri>) uriList);
    } else {
      intent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
    }
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    startActivity(Intent.createChooser(intent, getString(R.string.share)));
  }

  @Override
  public void sendTextShare(@NonNull String messageText, String mimeType) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(Intent.EXTRA_TEXT, messageText);
    intent.setType(mimeType);
    intent.putExtra("unlock_screen", false);
    startActivity(Intent.createChooser(intent, getString(R.string.share)));
  }

  @Override
  public void showReadStateBox(List<AccountContact> members, List<ChatReadState> states) {
    ChatReadStateDlg.show(this, getString(R.string.label_read_confirm), members, states);
  }

  @Override
  public void showWithdrawBox(Chat chat) {
    MessageBox.with(this)
        .setTitle(getString(R.string.label_withdraw))
        .setMessage(getString(R.string.waring_msg_withdraW_chat_message))
        .setButtonType(BaseDialog.BTNType.OKCANCEL)
        .setOnDismissListener(i -> onWithdrawConfirmed(chat, i))
        .show();
  }

  private void onWithdrawConfirmed(Chat chat, int btnId) {
    if ((presenter != null) && (btnId == DialogInterface.BUTTON_POSITIVE)) {
      presenter.withdraw(chat);
    }
  }

  @Override
  public void startReportActivity(String groupID, String targetID, String roomID, List<String> chatIds) {
    Intent intent = new Intent(this, ReportActivity.class);
    intent.putExtra("group_id", groupID);
    intent.putExtra("account_id", targetID);
    intent.putExtra("type", "msg");
    intent.putExtra("room_id", roomID);
    intent.putStringArrayListExtra("ids", (ArrayList<String>) chatIds);
    startActivityForResult(intent, REQ_CODE_REPORT);
  }

  @Override
  public void startLiveChatActivity(String groupId, String groupUrl, String callerId, String receiverId) {
    Intent intent = new Intent(this, LiveChatActivity.class);
    intent.putExtra("group_id", groupId);
    intent.putExtra("group_url", groupUrl);
    intent.putExtra("caller_id", callerId);
    intent.putExtra("receiver_id", receiverId);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
  }

  @Override
  public void startImageViewerActivity(@NonNull Chat chat) {
    if ((presenter == null) || !chat.isSuccess()) {
      return;
    }
    if (!chat.isExistImage()) {
      showErrorToast(-100056);
      return;
    }
    Chat target = !chat.isBombType() ? chat : presenter.findBomb(chat.room_id, chat._id);
    if (target == null) {
      return;
    }
    _File file = (target.msg != null) ? target.msg.file : null;
    if (file == null) {
      return;
    }
    Intent intent = new Intent(this, ChatImageDetailViewerActivity.class);
    intent.putExtra("group_id", target.group_id);
    intent.putExtra("room_id", target.room_id);
    intent.putExtra("chat_id", target._id);
    intent.putExtra("file_id", file.getId());
    intent.putExtra("mime_type", file.getMimeType());
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivityForResult(intent, REQ_CODE_IMAGE_DEATIL_VIEW);
  }

  @Override
  public void actionCall(String address) {
    Utils.actionCall(this, address);
  }

  @Override
  public void startLocalImageViewActivity(String path) {
    if (presenter == null) {
      return;
    }
    ArrayList<Object> fileImageList = new ArrayList<>();
    fileImageList.add(FileUtil.getFileListModel(path, true));
    Intent intent = new Intent(this, LocalImageViewActivity.class);
    intent.putExtra("fileImageList", fileImageList);
    intent.putExtra("actionName", getResources().getString(R.string.action_add));
    if (Group.isB2C(presenter.getGroupId())) {
      intent.putExtra("is_attach_largefile", false);
      intent.putExtra("hide_bottom_view", true);
    }
    startActivityForResult(intent, REQ_CODE_ADD_IMAGE);
  }

  @Override
  public void startImageViewerActivity(@NonNull Chat target, String fileId) {
    if ((presenter == null) || !target.isSuccess()) {
      return;
    }
    if (!target.isExistImage()) {
      showErrorToast(-100056);
      return;
    }
    _File file = (target.msg != null) ? target.msg.file : null;
    if (file == null) {
      return;
    }
    Intent intent = new Intent(this, ChatImageDetailViewerActivity.class);
    intent.putExtra("group_id", target.group_id);
    intent.putExtra("room_id", target.room_id);
    intent.putExtra("file_id", fileId);
    intent.putExtra("mime_type", file.getMimeType());
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivityForResult(intent, REQ_CODE_IMAGE_DEATIL_VIEW);
  }

  @Override
  public void startChatMessageDetailViewActivity(@NonNull Chat chat) {
    Intent intent = new Intent(this, ChatMessageDetailViewActivity.class);
    intent.putExtra("group_id", chat.group_id);
    intent.putExtra("room_id", chat.room_id);
    intent.putExtra("chat_id", chat._id);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
  }

  @Override
  public void startChatroomNameSettingsActivity(List<AccountContact> members, String chatroomName) {
    Intent intent = new Intent(this, ChatroomNameSettingsActivity.class);
    intent.putExtra("members", (ArrayList<AccountContact>) members);
    intent.putExtra("room_name", chatroomName);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivityForResult(intent, REQ_CODE_CHAT_ROOM_NAME_SETTINGS);
  }

  @Override
  public void startGroupAgreeActivity(@NonNull Group item) {
    Intent intent = new Intent(this, GroupUserAgreeActivity.class);
    if (item.isShopType()) {
      intent.putExtra("shop", true);
    }
    intent.putExtra("group_id", item._id);
    intent.putExtra("group_user_id", isEmptyText(item.group_user_id) ? item.group_user._id : item.group_user_id);
    intent.putExtra("group_name", item.getName());
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivityForResult(intent, REQ_CODE_GROUP_AGREE);
  }

  @Override
  public void onPopupWindowSizeChanged(int size) {
    if ((bottomContainer != null) && isBottomContainerShown()) {
      if (!isAnyPopupShowing()) {
        if (size != getBottomContainerHeight()) {
          hidePopups();
          setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
          hideBottomContainer();
        }
      }
    }
  }

  /**
   * Adds no behaviour beyond LinearLayoutManager.
   */
  private class ChatLinearLayoutManager extends LinearLayoutManager {

    public ChatLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
      super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
      super.onLayoutCompleted(state);
    }
  }

  @Override
  public void afterTextChanged(Editable text) {
    setSendButtonEnabled(text.toString().trim().length() > 0);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  /**
   * After clearing, the search field keeps focus and the keyboard stays open.
   */
  private void onSearchCleared() {
    searchBuilder.getEditText().requestFocus();
    showKeypad(searchBuilder.getEditText());
  }

  private void onSearchTextChanged(String keyword) {
    if (presenter == null) {
      return;
    }
    presenter.setKeyword(keyword);
  }

  /**
   * Runs the search, closes the keyboard, and marks the next list height change so it does not
   * auto-scroll away from the result.
   */
  private void onSearchAction(int actionId) {
    if (presenter == null) {
      return;
    }
    suppressAutoScroll = true;
    presenter.search();
    hideKeyboard(searchBuilder.getEditText());
  }

  /**
   * The button stays unclickable until the presenter answers through
   * updateMoveToDownButtonEnabled, so repeated taps cannot queue moves.
   */
  private void onMoveDownClicked(View view) {
    if (presenter == null) {
      return;
    }
    stopRecyclerScroll();
    downButton.setClickable(false);
    presenter.moveToDown();
  }

  /**
   * The presenter's return value becomes the loading flag, so onScrolled starts no load-more while
   * the older-results load is pending.
   */
  private void onMoveUpClicked(View view) {
    if (presenter == null) {
      return;
    }
    stopRecyclerScroll();
    upButton.setClickable(false);
    setLoadingMore(presenter.moveToUp((layoutManager != null) ? layoutManager.getItemCount() : 0));
  }

  private void onSearchClicked(View v) {
    if (presenter == null) {
      return;
    }
    presenter.clickSearch();
  }

  /**
   * The block bar stays unclickable until updateBlockMenu makes it clickable again. Popups, search
   * and the keyboard are closed before the presenter blocks.
   */
  private void onBlockClicked(View v) {
    if (presenter == null) {
      return;
    }
    blockMenuView.setClickable(false);
    if (isAnyPopupShowing()) {
      setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      hidePopups();
      hideBottomContainer();
    }
    if (isSearchVisible()) {
      closeSearch();
    }
    hideKeyboard(replyEditText);
    presenter.block();
  }

  /**
   * Popups, search and the keyboard are closed before the list switches to selection mode.
   */
  private void onReportingClicked(View v) {
    if (isAnyPopupShowing()) {
      setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      hidePopups();
      hideBottomContainer();
    }
    if (isSearchVisible()) {
      closeSearch();
    }
    hideKeyboard(replyEditText);
    enterReportMode();
  }

  /**
   * Swaps the toolbar and bottom controls for the selection controls, puts the adapter in report
   * mode and rebinds the visible rows plus two on each side, then recomputes the top offset
   * because the block bar is now hidden.
   */
  private void enterReportMode() {
    stopRecyclerScroll();
    setOverflowMenuVisible(false);
    setActionMenuVisible(true);
    searchMenuButton.setVisibility(View.GONE);
    deselectButton.setVisibility(View.VISIBLE);
    deselectButton.setEnabled(false);
    reportDescView.setVisibility(View.VISIBLE);
    blockMenuView.setVisibility(View.GONE);
    inputContainer.setVisibility(View.GONE);
    reportText.setVisibility(View.VISIBLE);
    if (chatAdapter != null) {
      chatAdapter.setMode(ChatMode.REPORT);
      int first = (layoutManager != null) ? layoutManager.findFirstVisibleItemPosition() : 0;
      int last = (layoutManager != null) ? layoutManager.findLastVisibleItemPosition() : 0;
      int total = (layoutManager != null) ? layoutManager.getItemCount() : 0;
      refreshItemRange(first, last, total);
    }
    observeBlockMenuLayout();
    if (presenter != null) {
      presenter.setChatMode(ChatMode.REPORT);
    }
  }

  /**
   * Restores the normal controls and adapter mode, rebinds the visible rows, and lets the
   * presenter clear every selection before it leaves report mode.
   */
  private void exitReportMode() {
    replyEditText.requestFocus();
    stopRecyclerScroll();
    setOverflowMenuVisible(true);
    searchMenuButton.setVisibility(View.VISIBLE);
    deselectButton.setVisibility(View.GONE);
    reportDescView.setVisibility(View.GONE);
    blockMenuView.setVisibility(View.VISIBLE);
    inputContainer.setVisibility(View.VISIBLE);
    reportText.setVisibility(View.GONE);
    if (chatAdapter != null) {
      chatAdapter.setMode(ChatMode.DEFAULT);
      int first = (layoutManager != null) ? layoutManager.findFirstVisibleItemPosition() : 0;
      int last = (layoutManager != null) ? layoutManager.findLastVisibleItemPosition() : 0;
      int total = (layoutManager != null) ? layoutManager.getItemCount() : 0;
      refreshItemRange(first, last, total);
    }
    observeBlockMenuLayout();
    if (presenter != null) {
      presenter.deselect();
      presenter.setChatMode(ChatMode.DEFAULT);
    }
  }

  @Override
  public void updateDoNotPushUi(int errorCode, boolean isDoNotPush) {
    setOverflowMenuClickable(true);
    setAlarmVisible(isDoNotPush);
    if (errorCode < 0) {
      showErrorBox(errorCode);
    } else {
      showToast(getString(isDoNotPush ? R.string.msg_push_alert_block_done : R.string.msg_push_alert_unblock_done));
    }
  }

  @Override
  public void updateMoveToDownButtonEnabled(boolean enabled) {
    if (downButton == null) {
      return;
    }
    downButton.setClickable(true);
    downButton.setEnabled(enabled);
  }

  @Override
  public void updateMoveToUpButtonEnabled(boolean enabled) {
    if (upButton == null) {
      return;
    }
    upButton.setClickable(true);
    upButton.setEnabled(enabled);
  }

  @Override
  public void updatePushAlertUi(boolean pushAlert) {
    if (drawerLayout == null) {
      return;
    }
    drawerLayout.updatePushAlert(pushAlert);
  }

  @Override
  public void updateItemRangeChangedAll() {
    Debug.trace("**** update item all");
    if (sectionedAdapter == null) {
      return;
    }
    sectionedAdapter.notifyItemRangeChanged(0, getItemCount());
  }
}
