/*
 * Runs the notice-talk chat screen as the view half of a presenter contract: the activity builds
 * the widgets, forwards taps, search input, scroll events, lifecycle calls and broadcasts to the
 * presenter, and the presenter calls back with new lists and UI state. Chat rows live in a chat
 * adapter wrapped by a section adapter that inserts section rows, so adapter positions must be
 * mapped back to chat indexes before reading chats. The scroll listener, the list's layout-change
 * listener and the presenter callbacks share several fields (accumulated scroll offset, saved
 * position and chat id, the load-more and searching flags) to keep the list anchored and to avoid
 * duplicate page loads. The screen also has a collapsible car list animated by a ValueAnimator, a
 * poll head-up banner, a snackbar preview of an incoming chat, and toolbar search with up/down
 * navigation. onCreate must build every view before the presenter is created and started, because
 * starting the presenter calls back into these views.
 */
package net.brabevel.oitalk.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.linkify.LinkifyUtils;
import net.brabevel.common.util.linkify.TextViewLinkMovement;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.activity.popup.DriverSelectPopupActivity;
import net.brabevel.oitalk.api.model.Car;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.ChatNotiButton;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.apt.AptTabType;
import net.brabevel.oitalk.chat.data.NotiTalkModel;
import net.brabevel.oitalk.chat.poll.PollDetailActivity;
import net.brabevel.oitalk.chat.poll.PollListActivity;
import net.brabevel.oitalk.chat.presenter.NotiTalkContract;
import net.brabevel.oitalk.chat.presenter.NotiTalkPresenter;
import net.brabevel.oitalk.customview.point.PointAniBuilder;
import net.brabevel.oitalk.customview.point.PointAniView;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.customview.textview.LinkEnabledTextViewV2;
import net.brabevel.oitalk.database.AccountDB;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.group.user.GroupUserAgreeActivity;
import net.brabevel.oitalk.imageviewer.NotiTalkImageViewerActivity;
import net.brabevel.oitalk.intro.SplashScreenActivity;
import net.brabevel.oitalk.setting.GuideActivity;
import net.brabevel.oitalk.settings.parking.ParkingSettingsActivity;
import net.brabevel.oitalk.shop.shopwebview.ShopMainActivity;
import net.brabevel.oitalk.webview.Params;

/**
 * Positions that the list adapters report are sectioned adapter positions; every lookup into
 * talkAdapter goes through toItemPosition, and a negative result means the row holds no chat.
 */
public class NotiTalkActivity extends BasePermissionActivityV2 implements NotiTalkContract.View {
    private CarListAdapter carListAdapter;

    private RecyclerView recyclerView;
    private NotiTalkAdapter talkAdapter;
    /**
     * sectionedAdapter is the adapter attached to the RecyclerView and counts section rows plus
     * chats; talkAdapter only holds the chats and is indexed by the converted item position.
     */
    private NotiTalkSectionedRecyclerViewAdapter sectionedAdapter;

    private View emptyView;

    /**
     * Formats year, month, day and weekday for the floating date label shown while the list is
     * being scrolled.
     */
    private final SimpleDateFormat dateFormat = DateUtil.initSimpleDateFormat("yyyy. MM. dd. E");
    private FrameLayout dateLayout;
    private TextView dateText;

    /**
     * Used by onScrolled: another page is requested once the last visible row minus the number of
     * attached rows drops to this many or fewer, which happens near the top of the list.
     */
    private static final int LOAD_MORE_THRESHOLD = 15;

    private View carListContainer;
    private View parkingPhoneContainer;
    private TextView parkingPhoneText;
    private ConstraintLayout moreView;
    private TextView moreLabel;
    private RecyclerView carListRecyclerView;
    /**
     * Animates the car list RecyclerView height between one row (collapsed) and all rows
     * (expanded); the real range is set in toggleCarList just before each start.
     */
    private ValueAnimator carListAnimator;

    // 공지채팅 헤드업
    private View pollHeadUp;
    private TextView pollNotiText;
    private TextView pollPeriodText;
    private TextView pollBadgeText;

    // 스낵바
    private View snackBarView;
    private View snackBarIconView;
    private RoundedImageView snackBarProfileImage;
    private ImageView snackBarEmotiImage;
    private LinkEnabledTextViewV2 snackBarText;

    private PointAniView.Builder pointAniBuilder;

    private NotiTalkContract.Presenter presenter;

    private ConstraintLayout searchNavigationBar;
    private FrameLayout moveUpButton;
    private FrameLayout moveDownButton;
    private FrameLayout infoButton;
    private FrameLayout moveToBottomButton;

    private EditTextView.Builder searchBuilder = null;

    /**
     * Height change of the list from the last layout change; positive when the list's bottom moved
     * up.
     */
    private int scrollDy = 0;
    /**
     * Running sum of every dy passed to onScrolled, also overwritten by setScrollY;
     * onListLayoutChange scrolls by it when the list sits at its bottom.
     */
    private int scrollOffsetY = 0;
    /**
     * savedPosition and savedChatId are only refreshed by saveScrollPosition while the last row is
     * visible, so they keep describing the last time the list was at its bottom.
     */
    private int savedPosition = -1;
    private String savedChatId = "";
    /**
     * Set while a page request is outstanding so onScrolled does not ask the presenter again;
     * cleared by updateLoadMore and initUi.
     */
    private boolean loadingMore = false;
    /**
     * Set by the IME search action so the next non-zero list height change is not compensated by
     * scrolling; onListLayoutChange clears it.
     */
    private boolean searching = false;
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    private NotiTalkLayoutManager chatLayoutManager;

    /**
     * Scans the visible adapter rows, skipping rows with no chat, and reports whether one of them
     * is the chat recorded in savedChatId. With no layout manager the range is 0 to -1, so the
     * loop does not run and the result is false.
     */
    private boolean isSavedChatVisible() {
        int first = getChatLayoutManager() != null ? getChatLayoutManager().findFirstVisibleItemPosition() : 0;
        int last = getChatLayoutManager() != null ? getChatLayoutManager().findLastVisibleItemPosition() : -1;
        for (int p = first; p <= last; p++) {
            int pos = toItemPosition(p);
            if (pos < 0)
                continue;
            Chat chat = talkAdapter.getItem(pos);
            if (chat!=null && chat._id.equals(savedChatId)) {
                return true;
            }
        }

        return false;
    }

    private boolean isInfoButtonVisible() {
        return infoButton!=null && infoButton.getVisibility()== View.VISIBLE;
    }

    private boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * The lock-screen state is passed to presenter.onResume so the presenter can act differently
     * when the screen was resumed behind the keyguard.
     */
    private boolean isKeyguardLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * remain is the visible extent minus the content still below the scroll offset. Example with
     * range 2000 and extent 800: offset 1199 gives remain -1 (not at bottom), offset 1200 gives 0
     * and 1201 gives 1 (both at bottom); the one-pixel tolerance absorbs rounding. A missing list
     * counts as being at the bottom.
     */
    private boolean isScrolledToBottom(@Nullable RecyclerView rv) {
        if (rv == null)
            return true;

        int offset = rv.computeVerticalScrollOffset();
        int ext = rv.computeVerticalScrollExtent();
        int range = rv.computeVerticalScrollRange();
        int remain = ext - (range - offset);
        return remain >= 0 && remain < 2;
    }

    private boolean isSectioned(int position) {
        return sectionedAdapter!=null && sectionedAdapter.isSectioned(position);
    }

    private boolean isMoveToBottomButtonVisible() {
        return moveToBottomButton!=null && moveToBottomButton.getVisibility()==View.VISIBLE;
    }

    private boolean isSearchVisible() {
        return searchBuilder!=null && searchBuilder.isVisible();
    }

    private boolean isSnackBarVisible() {
        return snackBarView!=null && snackBarView.getVisibility()==View.VISIBLE;
    }

    /**
     * The car list adapter returns its items untyped, so the item is cast to Car before the
     * driver-select popup is opened for a result.
     */
    private void onCarItemClick(int position) {
        Car car = (Car) carListAdapter.getItem(position);
        showDriverSelect(car);
    }

    /**
     * After the clear button empties the field, focus and the keypad are restored so typing can
     * continue at once.
     */
    private void onSearchClear() {
        searchBuilder.getEditText().requestFocus();
        showKeypad(searchBuilder.getEditText());
    }

    /**
     * Each text change only stores the keyword in the presenter; the search itself runs on the IME
     * search action.
     */
    private void onSearchKeyword(String keyword) {
        if (presenter==null)
            return;

        presenter.setKeyword(keyword);
    }

    /**
     * searching is raised before the search and before the keypad is hidden, so the list height
     * change that follows is not turned into a scroll by onListLayoutChange. The action id is not
     * checked.
     */
    private void onSearchAction(int actionId) {
        if (presenter == null)
            return;

        searching = true;
        presenter.search();
        hideKeypad(searchBuilder.getEditText());
    }

    private static void onSectionClick(int position) {
    }

    /**
     * Any fling is stopped first so it does not move the list after the presenter jumps to the
     * next match. The button stays unclickable until updateMoveToDownButtonEnabled, updateLoadMore
     * or initUi makes it clickable again, which blocks repeated taps while a step is pending.
     */
    private void onMoveDownClick(View v) {
        if (presenter == null)
            return;

        stopScroll();
        moveDownButton.setClickable(false);
        presenter.moveToDown();
    }

    /**
     * Same pattern as the down button; the presenter gets the current row count, and the flag it
     * returns becomes loadingMore, which keeps onScrolled from requesting its own page until
     * updateLoadMore or initUi clears it.
     */
    private void onMoveUpClick(View v) {
        if (presenter == null)
            return;

        stopScroll();
        moveUpButton.setClickable(false);
        setLoadingMore(presenter.moveToUp(chatLayoutManager != null ? chatLayoutManager.getItemCount() : 0));
    }

    private void onSearchButtonClick(View v) {
        showSearch();
    }

    private void onInfoButtonClick(View v) {
        if (presenter != null) {
            presenter.clickInfo();
        }
    }

    /**
     * Only the positive button deletes; cancel or any other dismissal leaves the chat in place.
     */
    private void onDeleteDialogDismiss(final Chat chat, final int which) {
        if (presenter != null && which==DialogInterface.BUTTON_POSITIVE) {
            presenter.toDelete(chat);
        }
    }

    /**
     * Scrolls to the last adapter row, section rows included; called from a post in showSnackBar
     * so it runs after the snackbar has been hidden and the list has laid out again.
     */
    private void scrollToLastItem() {
        recyclerView.scrollToPosition(getChatLayoutManager().getItemCount()-1);
    }

    /**
     * A fling is stopped before the jump so it cannot carry the list away from the bottom
     * afterwards; an empty list is left as it is.
     */
    private void moveToBottom() {
        stopScroll();
        int size = getItemCount();
        if (size > 0) {
            recyclerView.scrollToPosition(size-1);
        }
    }

    /**
     * Paired with addCarListAnimatorListeners: listeners are detached in onPause and attached
     * again in onResume, so the animator does not touch views while the screen is paused.
     */
    private void removeCarListAnimatorListeners() {
        if (carListAnimator != null) {
            carListAnimator.removeUpdateListener(heightUpdateListener);
            carListAnimator.removeListener(animatorListener);
        }
    }

    private void addCarListAnimatorListeners() {
        if (carListAnimator != null) {
            carListAnimator.addUpdateListener(heightUpdateListener);
            carListAnimator.addListener(animatorListener);
        }
    }

    /**
     * The search text watcher is only attached or detached while the search bar is shown; onResume
     * and onPause use these so typing is watched only while the screen is in front.
     */
    private void addSearchTextChangedListener() {
        if (searchBuilder != null && searchBuilder.isVisible()) {
            searchBuilder.addTextChangedListener();
        }
    }

    private void removeSearchTextChangedListener() {
        if (searchBuilder != null && searchBuilder.isVisible()) {
            searchBuilder.removeTextChangedListener();
        }
    }

    /**
     * Walks the visible rows from the bottom up and returns the adapter position (not the chat
     * index) of the chat with this id, or -1 when it is not on screen or the id, layout manager or
     * adapter is missing.
     */
    private int findVisibleItemPosition(String chatId) {
        if (chatLayoutManager == null || talkAdapter == null || Utils.isEmpty(chatId))
            return -1;

        int first = chatLayoutManager.findFirstVisibleItemPosition();
        int last = chatLayoutManager.findLastVisibleItemPosition();
        for (int p = last; p >= first; p--) {
            int pos = toItemPosition(p);
            if (pos < 0)
                continue;

            Chat ch = talkAdapter.getItem(pos);
            if (ch!=null && chatId.equals(ch._id)) {
                return p;
            }
        }

        return -1;
    }

    private void showEmptyView(boolean empty) {
        if (emptyView == null) {
            return;
        }

        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Counts all rows of the sectioned adapter, section rows included; 0 before the adapter
     * exists.
     */
    private int getItemCount() {
        return sectionedAdapter!=null ? sectionedAdapter.getItemCount() : 0;
    }

    private int getActionMenuWidth() {
        return getResources().getDimensionPixelSize(R.dimen.ab_menu_icon_touch_w);
    }

    /**
     * With no layout manager both values are reset. Otherwise they are only written when the last
     * row is the last visible one; example: with 50 rows and rows 40 to 49 visible, savedPosition
     * becomes 41 and savedChatId the id of the first chat among those rows. When the list is not
     * at its bottom the earlier values are kept.
     */
    private void saveScrollPosition() {
        if (getChatLayoutManager()==null) {
            savedPosition = -1;
            savedChatId = "";
        }
        else if (getChatLayoutManager().getItemCount()-1 == getChatLayoutManager().findLastVisibleItemPosition()) {
            savedPosition = getChatLayoutManager().findFirstVisibleItemPosition()+1;
            savedChatId = getFirstVisibleChatId();
        }
    }

    private int getCarListItemHeight() {
        return getResources().getDimensionPixelSize(R.dimen.car_list_item_min_h)-getResources().getDimensionPixelSize(R.dimen.div_h);
    }

    private void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    /**
     * Returns the id of the topmost visible chat, skipping section rows, or "" when no chat row is
     * visible.
     */
    private String getFirstVisibleChatId() {
        int first = getChatLayoutManager()!=null ? getChatLayoutManager().findFirstVisibleItemPosition(): 0;
        int last = getChatLayoutManager()!=null ? getChatLayoutManager().findLastVisibleItemPosition() : -1;
        for (int p = first; p <= last; p++) {
            int pos = toItemPosition(p);
            if (pos < 0)
                continue;

            Chat ch = talkAdapter.getItem(pos);
            if (ch!=null)
                return ch._id;
        }

        return "";
    }

    private void setSearchNavigationEnabled(boolean enablePrevious, boolean enableNext) {
        if (moveUpButton != null)
            moveUpButton.setEnabled(enablePrevious);
        if (moveDownButton != null)
            moveDownButton.setEnabled(enableNext);
    }

    private int getSavedPosition() {
        return savedPosition;
    }

    /**
     * render=true cancels any running fade, restores full alpha and shows the date of the given
     * chat, or hides the label when there is no chat or its time is negative. render=false hides
     * it at once when rightNow is set; otherwise it fades out over 500 ms after the given delay
     * and is then set to GONE.
     */
    private void showDateLabel(@Nullable Chat chat, boolean render, long delay, boolean rightNow) {
        if (dateLayout == null)
            return;

        if (render) {
            dateLayout.animate().cancel();
            dateLayout.setAlpha(1.0f);
            dateLayout.setVisibility(View.VISIBLE);

            if (dateText!=null && chat!=null && chat.getTime()>=0) {
                dateText.setText(dateFormat.format(DateUtil.getDate(chat.getTime())));
            }
            else {
                dateLayout.setVisibility(View.GONE);
            }
        }
        else {
            if (rightNow) {
                dateLayout.setVisibility(View.GONE);
            } else {
                dateLayout.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The fade can end after the views have been dropped, so the label is
                        // checked again before it is hidden.
                        if (dateLayout==null)
                            return;

                        dateLayout.setVisibility(View.GONE);
                    }
                }).setStartDelay(delay).start();
            }
        }
    }

    /**
     * Converts an adapter position to a chat index through the sectioned adapter; a negative
     * position or a missing adapter gives -1, and callers skip negative results.
     */
    private int toItemPosition(int position) {
        return position>=0 && sectionedAdapter!=null ? sectionedAdapter.getSectionedPosition(position) : -1;
    }

    private void showKeypad(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();

        CommonUtil.showKeypad(NotiTalkActivity.this, view);
    }

    private NotiTalkLayoutManager getChatLayoutManager() {
        return chatLayoutManager;
    }

    /**
     * The move-to-bottom button is never shown while the snackbar is visible, whatever the caller
     * asks for.
     */
    private void showMoveToBottomButton(boolean visible) {
        if (moveToBottomButton == null) {
            return;
        }
        moveToBottomButton.setVisibility(visible && !isSnackBarVisible() ? View.VISIBLE : View.GONE);
    }

    /**
     * period is now minus the poll's end time, converted from UTC to local time. Before the end,
     * the end label is followed by the remaining time in the largest whole unit: 26 h 10 min left
     * (94,200,000 ms) gives 1 and the day label; 5 h 30 min gives 5 and the hour label; 40 s gives
     * 0 and the minute label. From the end time on, one of three status labels is shown instead.
     */
    private String getPollPeriodText(Poll poll) {
        StringBuilder builder = new StringBuilder();

        long currentTime = DateUtil.getCurrentTimeMillis();
        long endTime = DateUtil.convertUTCToLocalTimeMillis(poll.end_dt);
        long period = currentTime - endTime;
        if (period < 0) {
            builder.append(getString(R.string.default_end)).append(" ");

            // Millisecond constants; 86,400,000 for one day still fits in an int before widening
            // to long.
            final long ONE_DAY = 1000 * 60 * 60 * 24;
            final long ONE_HOUR = 1000 * 60 * 60;
            final long ONE_MINUTE = 1000 * 60;
            period = -period;
            int tmp = (int) ((period / ONE_DAY));
            if (tmp != 0) {
                builder.append(tmp).append(getString(R.string.label_days_ago));
            } else if ((tmp = (int) ((period / ONE_HOUR) % 24)) != 0) {
                builder.append(tmp).append(getString(R.string.label_hour_ago));
            } else {
                // The cast applies before the modulo, so whole minutes are taken first and then
                // reduced to 0 to 59.
                tmp = (int) (period / ONE_MINUTE) % 60;
                builder.append(tmp).append(getString(R.string.label_minutes_ago));
            }
        } else {
            int stringId = 0;

            // After the end time, an enabled vote_count_sec not yet approved waits for the
            // approval, an approved one for the counting; a null vote_count_sec gives the closing
            // label.
            if (poll.vote_count_sec != null && poll.vote_count_sec.enabled && !poll.vote_count_sec.approved)
                stringId = R.string.label_waiting_for_the_vote_counting_to_be_approved;
            else if (poll.vote_count_sec != null && poll.vote_count_sec.approved)
                stringId = R.string.label_waiting_for_the_vote_counting;
            else
                stringId = R.string.label_closing_the_vote;

            builder.append(getString(stringId));
        }

        return builder.toString();
    }

    private void stopScroll() {
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
    }

    private float measureTextWidth(@Nullable TextView v, @Nullable String p) {
        return v!=null && !Utils.isEmpty(p) ? v.getPaint().measureText(p) : 0;
    }

    /**
     * Reads the open state before starting; the state itself only flips in animatorListener when
     * the animation ends, so a second tap during the animation still sees the old state. Opening
     * animates from the first row's height to all rows plus dividers; closing animates from the
     * current height back to the first row's height.
     */
    private void toggleCarList() {
        if (carListRecyclerView == null || carListAdapter == null || carListAnimator == null)
            return;

        boolean opened = isCarListOpened();
        CarListLayoutManager layoutManager = ((CarListLayoutManager) carListRecyclerView.getLayoutManager());
        int firstChildHeight = layoutManager.getFirstChildHeight();
        int curHeight = carListRecyclerView.getLayoutParams().height;
        int itemCount = carListAdapter.getItemCount();

        if (!opened) {
            // Example: rows 120 px high, 3 cars and a 2 px divider give 3 * 120 + 2 * 2 = 364 px.
            // curHeight is the collapsed height here, which CarListLayoutManager keeps equal to
            // the first row's height.
            carListAnimator.setIntValues(firstChildHeight, curHeight * itemCount + (itemCount-1) * getResources().getDimensionPixelSize(R.dimen.div_w));
        }
        else {
            carListAnimator.setIntValues(curHeight, firstChildHeight);
        }

        carListAnimator.start();
    }

    /**
     * One action-menu icon width minus the measured text width; the result can be negative for
     * long text.
     */
    private int getAvailableWidth(@Nullable TextView v, @Nullable String p) {
        return getActionMenuWidth() - (int) measureTextWidth(v, p);
    }

    /**
     * Four icon widths when the info button is shown, otherwise two.
     */
    private int getActionMenuTotalWidth() {
        return getActionMenuWidth() * (isInfoButtonVisible() ? 4 : 2);
    }

    private void hideKeypad(View view) {
        if (view == null) {
            return;
        }

        CommonUtil.hideKeypad(NotiTalkActivity.this, view);
    }

    /**
     * The search bar is hidden and its text cleared before the presenter is told; with no
     * presenter only the presenter step is skipped.
     */
    private void hideSearch() {
        searchBuilder.setVisibility(false);
        searchNavigationBar.setVisibility(View.GONE);
        hideKeypad(searchBuilder.getEditText());
        searchBuilder.getEditText().setText("");
        removeSearchTextChangedListener();
        if (presenter==null)
            return;

        presenter.closeSearch();
    }

    /**
     * Navigation buttons start disabled and are enabled later through updateMoveToUpButtonEnabled
     * and updateMoveToDownButtonEnabled; the car list is hidden while searching.
     */
    private void showSearch() {
        searchBuilder.setVisibility(true);
        searchNavigationBar.setVisibility(View.VISIBLE);
        searchBuilder.requestFocus();
        searchBuilder.addTextChangedListener();
        showKeypad(searchBuilder.getEditText());

        setSearchNavigationEnabled(false, false);
        carListContainer.setVisibility(View.GONE);
    }

    /**
     * Change animations are turned off so the whole-range change notifications used by setItems
     * and updateList rebind rows without a cross-fade; initView later removes the item animator
     * entirely.
     */
    private void initChatList(@NonNull RecyclerView rv, @NonNull SectionedRecyclerViewAdapter adapter) {
        Drawable dividerIv = ContextCompat.getDrawable(rv.getContext(), R.drawable.noti_talk_list_item_divider);
        chatLayoutManager = new NotiTalkLayoutManager(rv.getContext(), RecyclerView.VERTICAL, false);
        chatLayoutManager.setItemPrefetchEnabled(true);
        rv.setLayoutManager(chatLayoutManager);
        rv.addItemDecoration(new NotiTalkItemDecorator(dividerIv));
        rv.setAdapter(adapter);
        if (rv.getItemAnimator() != null)
            ((SimpleItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Starts with an empty range; toggleCarList sets the real start and end heights before each
     * run.
     */
    private void initCarListAnimator() {
        carListAnimator = ValueAnimator.ofInt(0, 0);
        carListAnimator.setDuration(300);
        carListAnimator.addUpdateListener(heightUpdateListener);
    }

    /**
     * The initial height is one row's minimum height, so the car list starts collapsed;
     * CarListLayoutManager corrects it to measured heights after each layout.
     */
    private void initCarList(@NonNull RecyclerView rv, @NonNull BaseRecyclerViewAdapter adapter) {
        Drawable dividerIv = ContextCompat.getDrawable(rv.getContext(), R.drawable.list_divider_item_decorator);
        LinearLayoutManager layoutManager = new CarListLayoutManager(rv.getContext(), RecyclerView.VERTICAL, false);
        layoutManager.setItemPrefetchEnabled(true);
        rv.setLayoutManager(layoutManager);
        rv.addItemDecoration(new DrawableDividerItemDecorator(dividerIv));
        rv.setAdapter(adapter);
        rv.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.car_list_item_min_h);
        if (rv.getItemAnimator() != null)
            ((SimpleItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * The more button's tag holds the open state as a Boolean, starting at FALSE; isCarListOpened
     * reads it and animatorListener flips it.
     */
    private void initCarListView(View v) {
        carListContainer = v;
        parkingPhoneContainer = v.findViewById(R.id.parking_phonenumber_container);
        parkingPhoneText = parkingPhoneContainer.findViewById(R.id.tv_phone_number);
        v.findViewById(R.id.tv_parking_setting).setOnClickListener(this);
        moreView = v.findViewById(R.id.btn_more_view);
        moreView.setOnClickListener(this);
        moreView.setTag(Boolean.FALSE);
        moreLabel = moreView.findViewById(R.id.tv_label);

        carListRecyclerView = v.findViewById(R.id.rv_car_list);
        carListAdapter = new CarListAdapter(this, position -> onCarItemClick(position));
        initCarList(carListRecyclerView, carListAdapter);
        initCarListAnimator();
    }

    /**
     * Binds the point animation to the v_point view. Tutorial and save-result callbacks open their
     * screens, the save result asks for the guide while the point guide has not been read yet, and
     * errors go through showErrorBox.
     */
    private PointAniView.Builder createPointAniBuilder() {
        return PointAniView.with(this).setView(findViewById(R.id.v_point))
                .setTag("aptnto")
                .setListener(new PointAniBuilder.OnPointListener() {
            @Override
            public void onShowTutorial(int point) {
                startPointGuide01Activity(point);
            }

            @Override
            public void onShowPointSaveResult(String uid, String pointTag, int point, int sumPoint) {
                startPointSaveResultActivity(uid, pointTag, point, sumPoint, !PreferenceUtil.getInstance().isPointReadGuide());
            }

            @Override
            public void onSave(String uid, String pointTag, int point) {
            }

            @Override
            public void onError(int err, boolean showToastMsg) {
                showErrorBox(err);
            }
        }).build();
    }

    /**
     * Hides the normal message input and reuses the bottom container's navigation bar for search.
     * The field is built over the toolbar's search view with a 100-character limit and a search
     * IME action that triggers onSearchAction.
     */
    private void initSearchBar() {
        View bottomContainer = findViewById(R.id.bottom_input_container);
        bottomContainer.findViewById(R.id.input_container).setVisibility(View.GONE);

        searchNavigationBar = bottomContainer.findViewById(R.id.v_search_navigation_bar);
        moveDownButton = searchNavigationBar.findViewById(R.id.btn_down);
        moveUpButton = searchNavigationBar.findViewById(R.id.btn_up);

        View toolbar = getToolbar().findViewById(R.id.search_bar);
        toolbar.setOnClickListener(this);

        searchBuilder = EditTextView.with(this)
                .setView(toolbar)
                .setHint(getString(R.string.label_noti_search))
                .setTextColorHint(R.color.color_text_type96)
                .setBackgroundColor(R.color.color_white)
                .setGravity(Gravity.START | Gravity.CENTER_VERTICAL)
                .setClearButtonActived(true)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setImeOptions(EditorInfo.IME_ACTION_SEARCH)
                .setMaxLength(100)
                .setOnEditTextViewClearListener(() -> onSearchClear())
                .setOnEditTextViewListener(keyword -> onSearchKeyword(keyword))
                .setOnEditorActionListener(actionId -> onSearchAction(actionId)).build();

        searchBuilder.setClearButtonBackground(getResourceIdFromAttr(R.attr.iconClear));
        searchBuilder.setSymbolVisible(false);
        searchBuilder.getEditText().setOnBackPressListener(() -> {
            onSearchBackPressed();
        });

        searchBuilder.getEditText().setOnClickListener(v -> {
            onSearchEditClick(v);
        });

        moveDownButton.setOnClickListener(v -> {
            onMoveDownClick(v);
        });
        moveUpButton.setOnClickListener(v -> {
            onMoveUpClick(v);
        });

        setSearchNavigationEnabled(false, false);
    }

    /**
     * False when the more button or its tag is missing, otherwise the Boolean stored in the tag.
     */
    private boolean isCarListOpened() {
        return moreView!=null && moreView.getTag()!=null && (boolean) moreView.getTag();
    }

    private static void onSearchBackPressed() {
    }

    private static void onSearchEditClick(View v) {
    }

    // Keeps the list anchored to its content when the list's height changes
    private void onListLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Example: the list's bottom moves from 1800 to 1200 px, so scrollDy is 600 and the list
        // is scrolled up by 600 to keep the same rows in view. At the bottom it scrolls by the
        // accumulated scrollOffsetY instead. The searching flag skips exactly one non-zero change
        // and is then cleared.
        scrollDy = oldBottom - bottom;
        if (scrollDy == 0)
            return;

        if (!searching) {
            Debug.trace("****** isSearching >>>>");
            recyclerView.scrollBy(0, isScrolledToBottom(recyclerView) ? scrollOffsetY : scrollDy);
        }
        searching = false;
    }

    @Override
    public void actionCall(String phoneNumber) {
        Utils.actionCall(this, phoneNumber);
    }

    @Override
    public void actionParkingPhoneSetting(String groupId) {
        Intent intent = new Intent(this, ParkingSettingsActivity.class);
        intent.putExtra("group_id", groupId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void actionUrl(String url) {
        LinkifyUtils.onActionView(this, url, TextViewLinkMovement.LinkType.WEB_URL);
    }

    /**
     * Each action added here is handled in onReceive; any other action goes to the base class
     * there.
     */
    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction("net.brabevel.oitalk.sync_noti_talk");
        filter.addAction("net.brabevel.oitalk.add_noti_talk");
        return filter;
    }

    @Override
    public void initUi(String title, String subTitle, boolean isAdmin, String carListTitle, List<Car> carList, List<Poll> polls, int newNoti) {
        if (infoButton != null) {
            infoButton.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        }
        setTitle(title, subTitle);
        showCarList(carListTitle, carList);
        showPollHeadUp(polls);

        hideSearch();
        moveUpButton.setClickable(true);
        moveDownButton.setClickable(true);
        setLoadingMore(false);

        if (pointAniBuilder != null && newNoti>0) {
            pointAniBuilder.show();
        }
    }

    public boolean isEquals(String v1, String v2) {
        return presenter!=null ? presenter.isEquals(v1, v2) : false;
    }

    @Override
    protected void onActivityResult(int rc, int rs, @Nullable Intent data) {
        // Request codes match the startActivityForResult calls. Unlisted codes, including
        // REQ_CODE_POLL_LIST, go to the base class.
        switch (rc) {
            case REQ_CODE_POINT_SAVE_RESULT:
                if (rs!=RESULT_OK)
                    break;

                // A RESULT_OK from the point-save screen is expected to carry data; the guide
                // opens only when a non-empty url is present.
                String url = data.getStringExtra("url");
                if (!Utils.isEmpty(url))
                    startGuideActivity(url);
                break;

            case REQ_CODE_POINT_TUTORIAL:
                break;

            case REQ_CODE_GROUP_USER_AGREE:
                if (presenter==null || rs!=RESULT_OK)
                    break;

                presenter.onGroupAgreeResult(data);
                break;

            case REQ_CODE_DRIVER_SELECT:
                if (presenter==null || rs!=RESULT_OK)
                    break;

                presenter.onDriverSelectResult(data);
                break;

            case REQ_CODE_PARKING_SETTINGS:
                if (presenter==null || rs!=RESULT_OK)
                    break;

                // An open car list is collapsed before the presenter handles the new parking
                // settings.
                if (isCarListOpened())
                    toggleCarList();

                presenter.onParkingSettingResult(data);
                break;

            default:
                super.onActivityResult(rc, rs, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (isSearchVisible()) {
            hideSearch();
            return;
        }

        if (presenter == null)
            return;

        presenter.onFinish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_poll_head_up:
                if (presenter != null)
                    presenter.clickHeadUp();
                break;

            case R.id.v_snackbar:
                // Tapping the snackbar hides it and, through showSnackBar, scrolls the list to its
                // last row.
                showSnackBar(null, false);
                break;

            case R.id.btn_more_view:
                toggleCarList();
                break;

            case R.id.tv_parking_setting:
                if (presenter!=null)
                    presenter.clickParkingSettings();
                break;

            case R.id.btn_move_to_bottom_position:
                moveToBottom();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onClickNavi() {
        onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.NotiTalkTheme);
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            startActivity(new Intent(NotiTalkActivity.this, SplashScreenActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_noti_talk);
        initView();
        setPresenter(new NotiTalkPresenter(this, new NotiTalkModel(this)));
        if (savedInstanceState == null) {
            presenter.onStart(getIntent());
        } else {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        if (pointAniBuilder != null)
            pointAniBuilder.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
        presenter = null;
        if (searchBuilder!=null) {
            searchBuilder.getEditText().setOnBackPressListener(null);
            searchBuilder.uninit();
            searchBuilder = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (presenter != null) {
            presenter.onStart(intent);
        }
    }

    @Override
    protected void onPause() {
        removeCarListAnimatorListeners();

        if (pointAniBuilder != null)
            pointAniBuilder.onPause();

        if (presenter != null) {
            presenter.onPause();
        }

        removeSearchTextChangedListener();

        super.onPause();
    }

    @Override
    protected void onReceive(Intent intent) {
        final String action = intent.getAction();
        switch (action) {
            // Screen-unlock broadcasts are handled with no action.
            case Intent.ACTION_USER_PRESENT:
                break;
            case "net.brabevel.oitalk.add_noti_talk":
                if (presenter!=null)
                    presenter.addTalks();
                break;

            case "net.brabevel.oitalk.sync_noti_talk":
                if (presenter!=null)
                    presenter.syncNotiTalk();
                break;

            default:
                super.onReceive(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        addCarListAnimatorListeners();

        if (presenter != null) {
            presenter.onResume(isKeyguardLocked());
        }

        if (pointAniBuilder != null) {
            pointAniBuilder.onResume();
        }

        addSearchTextChangedListener();
    }

    @Override
    public void onReturnedToForeground() {
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (presenter != null)
            presenter.onSaveInstanceState(outState);
    }

    @Override
    public void removeItem(List<SectionedRecyclerViewAdapter.Section> sectionList, List<Chat> chatList, @Nullable String chatId) {
        if (Utils.isEmpty(chatId))
            return;

        int itemCount = sectionList.size() + chatList.size();
        int itemPosition = findVisibleItemPosition(chatId);

        if (sectionedAdapter != null)
            sectionedAdapter.setItems(sectionList);
        if (talkAdapter != null) {
            // The second argument is true only when no section or chat is left.
            talkAdapter.setItems(chatList, itemCount==0);

            if (itemCount > 0) {
                sectionedAdapter.notifyItemRangeChanged(0, itemCount);
            }
        }

        int size = getItemCount();
        if (size>0 && itemPosition!=-1) {
            int bottom = Math.abs(itemPosition-size);
            int space = (int) (chatLayoutManager.getHeight() * 0.3f);
            itemPosition = bottom<=1 ? size-1 : itemPosition;
            space = bottom<=2 ? Integer.MIN_VALUE/2 : space;
            chatLayoutManager.scrollToPositionWithOffset(itemPosition, space);
        }

        showEmptyView(size<=0);
    }

    @Override
    public void sendShareImage(String fileName) {
        File imageDir = new File(FileUtil.getExternalFilesContentsDir(this));
        if (!imageDir.exists())
            imageDir.mkdirs();
        File imageFile = new File(imageDir.getPath() + "/" + fileName);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileUtil.getUriForFile(NotiTalkActivity.this, imageFile);
        } else {
            uri = Uri.fromFile(imageFile);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType(FileUtil.isGifFile(fileName) ? "image/gif" : "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra("unlock_screen", false);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    @Override
    public void sendShareImage(List<String> fileNames) {
        File imageDir = new File(FileUtil.getExternalFilesContentsDir(this));
        if (!imageDir.exists())
            imageDir.mkdirs();
        ArrayList<Uri> imageFiles = new ArrayList<>();
        for (String fileName : fileNames) {
            File imageFile = new File(imageDir.getPath() + "/" + fileName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageFiles.add(FileUtil.getUriForFile(NotiTalkActivity.this, imageFile));
            } else {
                imageFiles.add(Uri.fromFile(imageFile));
            }
        }

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");
        intent.putExtra("is_collage_photos", true);
        intent.putExtra("unlock_screen", false);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageFiles);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    @Override
    protected void setActionBarActionMenu(@NonNull View v) {
        if (!(v instanceof FrameLayout))
            return;

        v.setVisibility(View.VISIBLE);
        FrameLayout container = (FrameLayout) v;
        View actionMenu = LayoutInflater.from(v.getContext()).inflate(R.layout.layout_noti_talk_action_menu, null);
        container.addView(actionMenu);
        FrameLayout searchButton = actionMenu.findViewById(R.id.btn_search);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(view -> onSearchButtonClick(view));
        infoButton = actionMenu.findViewById(R.id.btn_info);
        infoButton.setOnClickListener(view -> onInfoButtonClick(view));
    }

    @Override
    public void setItems(List<SectionedRecyclerViewAdapter.Section> sectionList, List<Chat> chatList, List<Poll> polls, boolean scrollingBottom, boolean savedChat, boolean showingLoader) {
        // Row count before the update, used to scroll by the number of rows added while the loader
        // is shown.
        final int firstPosition = getChatLayoutManager().getItemCount();

        if (sectionedAdapter != null)
            sectionedAdapter.setItems(sectionList);
        if (talkAdapter != null) {
            talkAdapter.setItems(chatList, false);
            // The whole new range is reported as changed instead of as insertions; change
            // animations are off, so rows simply rebind.
            sectionedAdapter.notifyItemRangeChanged(0, sectionList.size() + chatList.size());
        }

        final int lastPosition = sectionList.size() + chatList.size();
        // The position is recorded while the old rows are still laid out; the jump uses
        // Integer.MIN_VALUE / 2 as an extreme negative offset, as updateList and updateUi do.
        if (savedChat) {
            // The position is recorded first, then the list jumps to the last row.
            saveScrollPosition();
            chatLayoutManager.scrollToPositionWithOffset(lastPosition - 1, Integer.MIN_VALUE / 2);
        } else if (showingLoader) {
            // Example: 30 rows before and 45 after gives position 15, which is where the old first
            // row sits when the 15 new rows were added in front.
            getChatLayoutManager().scrollToPosition(lastPosition - firstPosition);
        }

        showEmptyView(lastPosition<=0);
        showPollHeadUp(polls);

        // The point animation is shown once the presenter reports the list at its bottom and the
        // animation is not already on screen.
        if (pointAniBuilder!=null && !pointAniBuilder.isVisible() && scrollingBottom) {
            pointAniBuilder.show();
        }
    }

    @Override
    public void setPresenter(NotiTalkContract.Presenter Presenter) {
        presenter = Presenter;
    }

    public void setScrollY(int offset) {
        // Replaces the accumulated scroll offset that onListLayoutChange uses when the list is at
        // its bottom.
        scrollOffsetY = offset;
    }

    @Override
    public void setTitle(String title, String subtitle) {
        // The base title and subtitle are cleared first; only tvTitle is filled here, and the
        // subtitle text is only measured.
        super.setTitle("", "");

        // Example with 48 px icons and the info button shown: reqSubTitleW is 4 * 48 + 48 = 240. A
        // 150 px title is narrower, so its left padding becomes 48 minus the subtitle width (48
        // for an empty subtitle). With the info button hidden the padding is 0.
        int reqSubTitleW = getActionMenuTotalWidth() + getActionMenuWidth();
        int availableW = isInfoButtonVisible() ? getAvailableWidth(tvSubTitle, subtitle) : 0;
        if (tvTitle != null) {
            int reqTitleW = (int) measureTextWidth(tvTitle, title);
            tvTitle.setPadding(reqTitleW < reqSubTitleW ? availableW : 0, 0, 0, 0);
            tvTitle.setText(title);
            tvTitle.setVisibility(Utils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void share(Chat chat) {
        // Message type 0 is shared directly as plain text; every other type is passed to
        // presenter.clickShare.
        if (chat.msg.getMsgType() == 0) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(Intent.EXTRA_TEXT, chat.msg.txt);
            intent.setType("text/plain");
            intent.putExtra("unlock_screen", false);
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
        } else {
            if (presenter==null)
                return;

            presenter.clickShare(chat);
        }
    }

    @Override
    public void showCarList(String parkingNumber, List<Car> carList) {
        if (carList == null) {
            carListContainer.setVisibility(View.GONE);
            return;
        }

        Debug.trace("************ showCarList {");

        if (parkingPhoneContainer != null) {
            parkingPhoneText.setText(parkingNumber);
            parkingPhoneContainer.setVisibility(Utils.isEmpty(parkingNumber) ? View.GONE : View.VISIBLE);
        }

        carListContainer.setVisibility(View.VISIBLE);
        if (moreView != null)
            moreView.setVisibility(carList.size() >= 2 ? View.VISIBLE : View.GONE);
        if (carListAdapter != null)
            carListAdapter.setItems(carList);

        Debug.trace("************ showCarList }");
    }

    @Override
    public void showDeleteMessage(final Chat chat) {
        // Search is closed before the confirmation box opens; the dismissal result decides in
        // onDeleteDialogDismiss whether the chat is deleted.
        hideSearch();
        MessageBox.Builder builder = (MessageBox.Builder) MessageBox.with(this)
                .setMessage(getString(R.string.msg_delete_noti_talk))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setOnDismissListener(result -> onDeleteDialogDismiss(chat, result));
        builder.show();
    }

    @Override
    public void showDriverSelect(Car car) {
        Intent intent = new Intent(this, DriverSelectPopupActivity.class);
        intent.putExtra("car", car);
        startActivityForResult(intent, REQ_CODE_DRIVER_SELECT);
    }

    @Override
    public void showErrorBox(int err, String... errMsg) {
        int msgId = 0;

        switch (err) {
            case -100054:
                msgId = R.string.msg_invalid_room;
                break;
            case -2204:
                msgId = R.string.msg_not_enough_point;
                break;
            case -37:
                msgId = R.string.label_only_support_domestic_phone;
                break;
            case -4401:
                msgId = R.string.label_ivr_internal;
                break;
            case -4400:
                msgId = R.string.err_msg_invalid_delegator;
                break;
            case -4403:
                msgId = R.string.label_previous_call;
                break;
            case -4402:
                msgId = R.string.label_not_enough_sec;
                break;
            case -4608:
                msgId = R.string.err_msg_max_count_of_free;
                break;
            case -100069:
                msgId = R.string.err_msg_can_not_use_oicall;
                break;
            case -100063:
                msgId = R.string.msg_file_expire_or_not_exist;
                break;
            case -2200:
                msgId = R.string.msg_exists_point;
                break;
            case -10002:
                msgId = R.string.msg_not_found;
                break;

            case -8:
                msgId = R.string.msg_group_access_denied;
                break;
        }

        if (msgId > 0)
            showMessageBox(getString(msgId));
    }

    @Override
    public void showErrorToast(int err) {
        int msgId = 0;
        switch (err) {
            case -3:
                msgId = R.string.msg_group_deleted;
                break;

            case -100056:
                msgId = R.string.msg_not_found_image;
                break;
            case -100101:
                msgId = 0;
                recyclerView.postDelayed(() -> showNoSearchResultToast(), 300);
                break;
        }

        if (msgId > 0)
            showToast(getString(msgId));
    }

    private void showNoSearchResultToast() {
        showToast(getString(R.string.msg_not_found_search_result));
    }

    @Override
    public void showImageMenuList(Chat chat) {
        String[] arr = getResources().getStringArray(R.array.chat_img_item_list);
        List<LBItem> menuList = new ArrayList<>();
        for (int i = 0; i < arr.length; i++)
            menuList.add(new LBItem<>(arr[i], Integer.valueOf(i)));
        ListBox.with(this, menuList)
                .setOnItemClickListener((position, data) -> onImageMenuItemClick(chat, position, data))
                .show();
    }

    private void onImageMenuItemClick(final Chat chat, final int position, final Object data) {
        switch (position) {
            case 0:
                share(chat);
                break;

            case 1:
                showDeleteMessage(chat);
                break;
        }
    }

    @Override
    public void showMessageMenuList(Chat chat) {
        String[] arr = getResources().getStringArray(R.array.chat_msg_item_list);
        List<LBItem> menuList = new ArrayList<>();
        for (int i = 0; i < arr.length; i++)
            menuList.add(new LBItem<>(arr[i], Integer.valueOf(i)));
        ListBox.with(this, menuList).setOnItemClickListener((position, data) -> onMessageMenuItemClick(chat, position, data))
                .show();
    }

    private void onMessageMenuItemClick(final Chat chat, final int position, final Object data) {
        switch (position) {
            case 0:
                if (presenter!=null)
                    presenter.toCopy(chat);
                break;

            case 1:
                share(chat);
                break;

            case 2:
                showDeleteMessage(chat);
                break;
        }
    }

    @Override
    public void showPollHeadUp(List<Poll> polls) {
        if (polls != null && !polls.isEmpty()) {
            pollHeadUp.setVisibility(View.VISIBLE);
            Poll poll = polls.get(0);
            pollNotiText.setText(poll.subject==null ? "" : poll.subject);
            pollPeriodText.setText(getPollPeriodText(poll));
            int size = polls.size();
            if (size > 1) {
                pollBadgeText.setVisibility(View.VISIBLE);
                pollBadgeText.setText(Integer.toString(size));
            } else {
                pollBadgeText.setVisibility(View.GONE);
            }
        } else {
            pollHeadUp.setVisibility(View.GONE);
        }
    }

    @Override
    public void showShopMenu(String groupId) {
        Intent intent = new Intent(NotiTalkActivity.this, ShopMainActivity.class);
        intent.putExtra("group_id", groupId);
        startActivity(intent);
    }

    @Override
    public void showSnackBar(@Nullable Chat chat, boolean click) {
        if (snackBarView == null)
            return;

        if (click)
            showMoveToBottomButton(false);

        if (!click && snackBarView.getVisibility()!=View.VISIBLE)
            return;

        snackBarView.setVisibility(chat!=null && click ? View.VISIBLE : View.GONE);
        if (recyclerView!=null && !click) {
            snackBarView.post(() -> scrollToLastItem());
        }
        if (chat==null)
            return;

        // The creator's thumbnail comes from the local account store; an empty URL shows the
        // default profile icon, and the same icon is Glide's error fallback.
        String thumbUrl = AccountDB.getInstance().getThumbUrl(chat.creator_id);
        if (Utils.isEmpty(thumbUrl)) {
            snackBarProfileImage.setImageResource(R.drawable.icon_profile_1);
        }
        else {
            GlideApp.with(this).load(thumbUrl).error(R.drawable.icon_profile_1).into(snackBarProfileImage);
        }

        snackBarIconView.setVisibility(View.GONE);

        if (!chat.msg.isFile()) {
            String txt = chat.msg.txt == null ? "" : chat.msg.txt;
            // Text is cut to 300 characters before links are gathered, so long messages do not
            // make the preview parse the whole text.
            if (txt.length() > 300) {
                txt = txt.substring(0, 300);
            }
            snackBarText.gatherLinksForText(txt);
        } else {
            if (chat.msg.isFile() && chat.msg.isImageType()) {
                snackBarIconView.setVisibility(View.VISIBLE);
            }

            // Images show the picture label with the image icon; other files show the file label,
            // followed by the file name when it has one.
            snackBarText.setText(chat.msg.isImageType() ? getString(R.string.msg_sent_picture) : getString(R.string.label_file) + (!Utils.isEmpty(chat.msg.file.name) ? " : " + chat.msg.file.name : ""));
        }
    }

    @Override
    public void startGroupAgreeActivity(Group group) {
        Intent intent = new Intent(this, GroupUserAgreeActivity.class);
        if (group.isShopType())
            intent.putExtra("shop", true);
        intent.putExtra("group_id", group._id);
        // Falls back to the nested group user's id when the group's own group_user_id is empty.
        intent.putExtra("group_user_id", Utils.isEmpty(group.group_user_id) ? group.group_user._id : group.group_user_id);
        intent.putExtra("group_name", group.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQ_CODE_GROUP_USER_AGREE);
    }

    @Override
    public void startGuideActivity(String url) {
        Intent intent = new Intent(this, GuideActivity.class);
        Params params = new Params();
        params.url = url;
        intent.putExtra("params", params);
        startActivity(intent);
    }

    @Override
    public void startImageViewerActivity(String groupId, String roomId, String type, String targetId) {
        final Intent i = new Intent(this, NotiTalkImageViewerActivity.class);
        i.putExtra("group_id", groupId);
        i.putExtra("room_id", roomId);
        i.putExtra("type", type);
        i.putExtra("chat_id", targetId);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }

    @Override
    public void startMainActivity(String groupId, AptTabType tabType, boolean isNew) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("tab_tag", "group_home");
        if (tabType!=null)
            intent.putExtra("child_tab_type", tabType);
        intent.putExtra("is_refresh", isNew);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void startMessageDetailViewActivity(String groupId, String roomId, String chatId) {
        Intent intent = new Intent(this, ChatMessageDetailViewActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("room_id", roomId);
        intent.putExtra("chat_id", chatId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void startParkingSettingsActivity(String groupId) {
        Intent intent = new Intent(this, ParkingSettingsActivity.class);
        intent.putExtra("group_id", groupId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQ_CODE_PARKING_SETTINGS);
    }

    @Override
    public void startPollDetailActivity(String groupId, String roomId, String chatId, String pollId) {
        Intent intent = new Intent(this, PollDetailActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("room_id", roomId);
        intent.putExtra("chat_id", chatId);
        intent.putExtra("poll_id", pollId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void startPollListActivity(String groupId, String roomId) {
        Intent intent = new Intent(this, PollListActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("room_id", roomId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQ_CODE_POLL_LIST);
    }

    @Override
    public void startProgress() {
        if (presenter == null)
            return;

        presenter.setProgressId(showProgress());
    }

    @Override
    public void startProgress(boolean touchable) {
        if (presenter == null)
            return;

        presenter.setProgressId(showProgress(touchable, false));
    }

    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback) {
        hideProgress(progressId, callback);
        if (presenter!=null)
            presenter.setProgressId(-1);
    }

    @Override
    public void updateItemRangeChangedAll() {
        Debug.trace("**** updateItemRangeChangedAll");
        if (sectionedAdapter == null)
            return;

        sectionedAdapter.notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public void updateList(List<SectionedRecyclerViewAdapter.Section> sectionList, List<Chat> chatList, int unreadPosition) {
        if (sectionedAdapter != null)
            sectionedAdapter.setItems(sectionList);
        if (talkAdapter != null) {
            talkAdapter.setItems(chatList, false);
            sectionedAdapter.notifyItemRangeChanged(0, sectionList.size() + chatList.size());
        }

        if (chatLayoutManager != null && unreadPosition >= 0) {
            saveScrollPosition();
            chatLayoutManager.scrollToPositionWithOffset(unreadPosition, Integer.MIN_VALUE / 2);
        }

    }

    @Override
    public void updateLoadMore(final List<SectionedRecyclerViewAdapter.Section> sectionList,
                               final List<Chat> chatList,
                               final int newCount) {
        if (moveUpButton != null) {
            moveUpButton.setClickable(true);
        }
        if (moveDownButton != null) {
            moveDownButton.setClickable(true);
        }

        if (newCount<=0) {
            setLoadingMore(false);
            return;
        }

        // Inserted rows are counted before the adapters receive the new lists, by comparing new
        // sizes to current counts and clamping negatives to 0. Example: sections 3 to 4 and chats
        // 40 to 60 give 1 + 20 = 21 rows inserted at position 0, matching older items added at the
        // top.
        int insertedItemCount = (sectionList.size() - sectionedAdapter.getSectionItemCount());
        int newSectionCount = insertedItemCount < 0 ? 0 : insertedItemCount;
        int insertedChatCount = chatList.size() - talkAdapter.getItemCount();
        int insertedCount = newSectionCount + (insertedChatCount < 0 ? 0 : insertedChatCount);

        if (sectionedAdapter!=null) {
            sectionedAdapter.setItems(sectionList);
        }
        if (talkAdapter!=null) {
            talkAdapter.setItems(chatList, false);
            sectionedAdapter.notifyItemRangeInserted(0, insertedCount);
        }

        setLoadingMore(false);
    }

    @Override
    public void updateMoveToDownButtonEnabled(boolean enable) {
        if (moveDownButton == null) {
            return;
        }

        moveDownButton.setClickable(true);
        moveDownButton.setEnabled(enable);
    }

    @Override
    public void updateMoveToUpButtonEnabled(boolean enable) {
        if (moveUpButton == null) {
            return;
        }

        moveUpButton.setClickable(true);
        moveUpButton.setEnabled(enable);
    }

    @Override
    public void updateShakeItem(String chatId, boolean done) {
        if (sectionedAdapter == null || Utils.isEmpty(chatId))
            return;

        int itemCount = chatLayoutManager.getItemCount();
        for (int i = itemCount - 1; i >= 0; i--) {
            int position = toItemPosition(i);
            if (position<0)
                continue;

            Chat chat = talkAdapter.getItem(position);
            if (chat.isSuccess()) {
                if (!chat.isSystemMessage() && !chat.isClientSysMsg() && chat.equals(chatId)) {
                    int bottom = chatLayoutManager.getHeight() - getResources().getDimensionPixelSize(R.dimen.chat_input_container_min_h);
                    int space = (int) (bottom * 0.17f);
                    chatLayoutManager.scrollToPositionWithOffset(i, space);

                    int finalI = i;
                    recyclerView.post(() -> shakeItem(finalI));

                    // The move-to-bottom button follows the same rule as in onScrolled: hidden
                    // when the last row is fully visible, otherwise shown unless it already is or
                    // the saved chat is on screen.
                    if (itemCount-1 == chatLayoutManager.findLastCompletelyVisibleItemPosition()) {
                        showMoveToBottomButton(false);
                    }
                    else {
                        if (!isMoveToBottomButtonVisible() && !isSavedChatVisible())
                            showMoveToBottomButton(true);
                    }

                    break;
                }
            }
        }
    }

    private void shakeItem(int i) {
        // The "shake" payload lets the adapter run a partial rebind of that row; i is an adapter
        // position.
        sectionedAdapter.notifyItemChanged(i, "shake");
    }

    @Override
    public void updateUi(List<SectionedRecyclerViewAdapter.Section> sectionList, List<Chat> chatList, List<Car> carList, List<Poll> polls, String carListTitle) {
        Debug.trace("**** updateUi");
        showCarList(carListTitle, carList);
        showPollHeadUp(polls);
        if (sectionedAdapter != null)
            sectionedAdapter.setItems(sectionList);
        if (talkAdapter != null)
            talkAdapter.setItems(chatList);

        int itemCount = sectionList.size() + chatList.size();
        chatLayoutManager.scrollToPositionWithOffset(itemCount-1, Integer.MIN_VALUE/2);
    }

    private void initView() {
        // Row callbacks receive adapter positions and convert them with toItemPosition before
        // reading talkAdapter.
        recyclerView = findViewById(R.id.rv_list);
        talkAdapter = new NotiTalkAdapter(this, new OnNotiTalkItemClickListener() {
            @Override
            public void onClickButton(ChatNotiButton button) {
                if (presenter != null) {
                    presenter.clickButton(button);
                }
            }

            @Override
            public void onClickHyperLink(String url, TextViewLinkMovement.LinkType type) {
                LinkifyUtils.onActionView(NotiTalkActivity.this, url, type);
            }

            @Override
            public void onClickImage(final int position) {
                if (presenter == null)
                    return;

                presenter.clickImage(talkAdapter.getItem(toItemPosition(position)));
            }

            @Override
            public void onClickPoll(final int position) {
                if (presenter==null)
                    return;

                presenter.clickPoll(talkAdapter.getItem(toItemPosition(position)));
            }

            @Override
            public void onClickTalkDetail(final int position) {
                if (presenter != null) {
                    presenter.clickMessageDetail(talkAdapter.getItem(toItemPosition(position)));
                }
            }

            @Override
            public void onClickUrl(int position) {
                Chat chat = talkAdapter.getItem(toItemPosition(position));
                UrlPreview urlPreview = chat.getUrlpreview();
                if (urlPreview!=null && !Utils.isEmpty(urlPreview.url)) {
                    LinkifyUtils.onActionView(NotiTalkActivity.this, urlPreview.url, TextViewLinkMovement.LinkType.WEB_URL);
                }
            }

            @Override
            public void onItemClicked(int position) {

            }

            @Override
            public void onLongClick(final int position) {
                showMessageMenuList(talkAdapter.getItem(toItemPosition(position)));
            }

            @Override
            public void onLongClickImage(final int position) {
                showImageMenuList(talkAdapter.getItem(toItemPosition(position)));
            }
        });
        // Stable ids are set on the chat adapter before it is wrapped by the sectioned adapter.
        talkAdapter.setHasStableIds(true);
        sectionedAdapter = new NotiTalkSectionedRecyclerViewAdapter(this, talkAdapter, section -> onSectionClick(section));

        initChatList(recyclerView, sectionedAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        // Removes the item animator that initChatList configured, so inserts and changes appear
        // without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            onListLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    saveScrollPosition();

                    if (getChatLayoutManager()!=null) {
                        int position = getChatLayoutManager().findFirstVisibleItemPosition();
                        if (position > -1) {
                            showDateLabel(null, false, newState == RecyclerView.SCROLL_STATE_IDLE ? 0 : 500, newState == RecyclerView.SCROLL_STATE_IDLE && toItemPosition(position)<0);
                        }
                    }
                }

                if (presenter != null)
                    presenter.onScrollEnd(isScrolledToBottom(recyclerView));
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                scrollOffsetY += dy;
                if (getChatLayoutManager() == null)
                    return;

                int itemCount = getChatLayoutManager().getItemCount();
                int last = getChatLayoutManager().findLastCompletelyVisibleItemPosition();
                if (itemCount-1 == (last<0 ? getChatLayoutManager().findLastVisibleItemPosition() : last))
                    showMoveToBottomButton(false);
                else if (!isMoveToBottomButtonVisible() && !isSavedChatVisible())
                    showMoveToBottomButton(true);

                // The date label follows the top row only while a scroll is in progress, and only
                // when that row holds a chat.
                if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    int position = getChatLayoutManager().findFirstVisibleItemPosition();
                    if (position>-1 && !sectionedAdapter.isSectioned(position))
                        showDateLabel(talkAdapter.getItem(toItemPosition(position)), true, 0, false);
                }

                final int lastVisibleItemPosition = getChatLayoutManager().findLastVisibleItemPosition();
                // Example: last visible row 20 with 8 attached rows gives 20 - 8 - 15 = -3, so a
                // page is requested; the flag blocks further requests until updateLoadMore
                // arrives. The presenter receives the current chat count.
                final int threshold = lastVisibleItemPosition - getChatLayoutManager().getChildCount() - LOAD_MORE_THRESHOLD;
                if (!isLoadingMore() && threshold <= 0) {
                    setLoadingMore(true);
                    presenter.onLoadMore(talkAdapter.getItemCount());
                }
            }
        });
        pollHeadUp = findViewById(R.id.v_poll_head_up);
        pollHeadUp.setOnClickListener(this);
        pollNotiText = pollHeadUp.findViewById(R.id.tv_noti);
        pollPeriodText = pollHeadUp.findViewById(R.id.tv_period);
        pollBadgeText = pollHeadUp.findViewById(R.id.tv_badge);

        emptyView = findViewById(R.id.v_empty_view);
        // The empty view is filled with the bell icon and the empty-list message once here;
        // showEmptyView only toggles it later.
        emptyView.findViewById(R.id.v_symbol).setBackgroundResource(R.drawable.icon_bell);
        ((TextView) emptyView.findViewById(R.id.tv_msg)).setText(R.string.msg_empty_noti_talk);

        snackBarView = findViewById(R.id.v_snackbar);
        snackBarProfileImage = snackBarView.findViewById(R.id.iv_profile);
        snackBarIconView = snackBarView.findViewById(R.id.v_img_icon);
        snackBarEmotiImage = snackBarView.findViewById(R.id.iv_img_emoti);
        snackBarText = snackBarView.findViewById(R.id.tv_msg);
        snackBarView.setOnClickListener(this);

        initCarListView(findViewById(R.id.v_car_list_container));
        pointAniBuilder = createPointAniBuilder();

        moveToBottomButton = findViewById(R.id.btn_move_to_bottom_position);
        moveToBottomButton.setOnClickListener(this);

        dateLayout = findViewById(R.id.v_date);
        dateText = dateLayout.findViewById(R.id.tv_date);

        initSearchBar();
    }

    /**
     * Adds an app_margin gap below the last row and below a chat that ends its run, on top of what
     * the base decorator adds. No gap is added when this row or the next is a section row, or when
     * the chat's tail is non-empty and differs from its own id.
     */
    class NotiTalkItemDecorator extends DrawableDividerItemDecorator {
        public NotiTalkItemDecorator(Drawable d) {
            super(d);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            final int position = parent.getChildAdapterPosition(view);
            if (position != parent.getAdapter().getItemCount() - 1) {
                if (isSectioned(position) || isSectioned(position+1))
                    return;

                SectionedRecyclerViewAdapter sectionedAdapter = (SectionedRecyclerViewAdapter) parent.getAdapter();
                BaseRecyclerViewAdapter adapter = sectionedAdapter.getBaseAdapter();
                if (adapter == null)
                    return;
                Chat chat = ((NotiTalkAdapter) adapter).getItem(toItemPosition(position));
                if (chat == null)
                    return;
                if (!Utils.isEmpty(chat.tail) && !chat.tail.equals(chat.getId()))
                    return;
            }
            outRect.bottom = view.getResources().getDimensionPixelSize(R.dimen.app_margin);
        }
    }

    private class NotiTalkLayoutManager extends LinearLayoutManager {
        public NotiTalkLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutCompleted(RecyclerView.State state) {
            super.onLayoutCompleted(state);
        }
    }

    /**
     * Kept in a field so onPause can remove the same instance that onResume adds.
     */
    private ValueAnimator.AnimatorUpdateListener heightUpdateListener = animation -> onCarListHeightUpdate(animation);

    /**
     * Writes the animated height into the layout params and requests a layout so the car list
     * grows or shrinks each frame.
     */
    private void onCarListHeightUpdate(ValueAnimator animation) {
        int h = (int) animation.getAnimatedValue();
        carListRecyclerView.getLayoutParams().height = h;
        carListRecyclerView.requestLayout();
    }

    /**
     * Records the measured height of every laid-out car row by adapter position; vertical
     * scrolling is disabled so the list shows rows by changing its height instead of scrolling.
     */
    private class CarListLayoutManager extends LinearLayoutManager {
        private SparseIntArray childHeights = new SparseIntArray();

        public CarListLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        /**
         * Height of the row at position 0, or 0 when that row has not been laid out.
         */
        int getFirstChildHeight() {
            return childHeights.get(0);
        }

        /**
         * Sums the heights stored under positions 0 to size - 1, which covers all rows when every
         * row from position 0 on was laid out; 0 when no child is attached.
         */
        public int computeChildHeightSum() {
            if (getChildCount()==0) {
                return 0;
            }

            int sum = 0;
            for (int i = 0, size = childHeights.size(); i < size; i++) {
                sum += childHeights.get(i);
            }

            return sum;
        }

        @Override
        public boolean canScrollVertically() {
            return false;
        }

        @Override
        public void onLayoutCompleted(RecyclerView.State state) {
            super.onLayoutCompleted(state);
            Debug.trace("************ onLayoutCompleted {");
            childHeights.clear();

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                childHeights.put(getPosition(child), child.getHeight());
                Debug.trace("+++++++ child = " + getPosition(child) + ", height = " + child.getHeight());
            }

            if (!isCarListOpened()) {
                Debug.trace("+++++ car list colsed = " + childHeights.get(0));
                carListRecyclerView.getLayoutParams().height = childHeights.get(0);
            }
            else {
                carListRecyclerView.getLayoutParams().height = computeChildHeightSum();
            }
            carListRecyclerView.requestLayout();
            Debug.trace("************ onLayoutCompleted }");
        }
    }

    /**
     * Flips the open state only when the animation ends. After opening, the label reads close with
     * an up chevron; after closing, the menu label with a down chevron returns.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (moreView==null)
                return;

            boolean opened = isCarListOpened();
            String label = opened ? getString(R.string.label_apt_menu) : getString(R.string.close);
            moreView.setTag(!opened);
            moreLabel.setText(label);

            moreLabel.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(NotiTalkActivity.this, opened ? R.drawable.icon_chevron_down : R.drawable.icon_chevron_up),
                    null);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
}
