/*
 * Builds an apartment group's home screen: a toolbar with the group name and a menu button, a
 * two-tab strip (HOME and MARKET) above a pager that cannot be swiped and holds one AptFragment
 * page, a driver-selection window, and an overlay popup that shows the newest notification-talk
 * chat. onCreateView reads the arguments from newInstance into groupId, group, childTabType and
 * notiTalkInfo before initView builds the views in a fixed order. onResume passes
 * Callbacks.SUCCESS into onResumeSynced, which continues only on a zero result. From there a
 * callback chain finds the notification-talk room locally or on the server, fetches its properties
 * and stores its polls, syncs its chats, then shows or hides the popup and refreshes badges.
 * Broadcasts, activity results, clicks and window-switch names go to the first page, the current
 * page, the presenter or the host MainActivity.
 */
package net.brabevel.oitalk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.fcm.NotificationUtil;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.MainPresenter;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.MainFragmentPagerAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ChatSyncWorker;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.apt.AptFragment;
import net.brabevel.oitalk.apt.AptTabType;
import net.brabevel.oitalk.customview.textview.LinkEnabledTextViewV2;
import net.brabevel.oitalk.database.ChatroomDB;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.NotiTalkDB;
import net.brabevel.oitalk.settings.parking.DriverSelectPopupWindow;
import net.brabevel.oitalk.viewpager.CustomViewPagerV2;
import net.brabevel.oitalk.webview.Meta;
import net.brabevel.oitalk.webview.Params;

/**
 * Relies on inherited members (presenter, the REQ_CODE_* constants, getParentActivity,
 * getStatusBarHeight and the default handlers) that the overrides fall back to through super.
 */
public class AptHomeFragment extends BaseFragmentV2 {

    private AppBarLayout appBarLayout;
    private TabLayout tabLayout;
    private View badgePoint;
    private FrameLayout menuButton;
    private CustomViewPagerV2 viewPager;
    private MainFragmentPagerAdapter pagerAdapter;
    /**
     * Read from the "child_tab_type" argument in onCreateView; when it is non-null, initView
     * selects that tab after every view is bound.
     */
    private AptTabType childTabType;
    private TextView titleView;
    private View menuBadgePoint;
    /**
     * Loaded from GroupDB by groupId; when it is null, the toolbar title is an empty string.
     */
    private Group group;
    private DriverSelectPopupWindow.Builder driverSelectBuilder;

    /**
     * Comma-separated property names sent with getChatroomPropertys. "polls" must stay in the
     * list, because onChatroomProps stores whatever polls the response carries.
     */
    private static final String chatroomPropertyKeys = "_id"
            + ",creator_id"
            + ",members"
            + ",one2one_members"
            + ",party"
            + ",name"
            + ",push_alert"
            + ",do_not_push_notitalk"
            + ",type"
            + ",category"
            + ",polls"
            ;

    private ConstraintLayout popupContainer;
    /**
     * Holds the key of the chat the popup shows. It is cleared on every popup dismissal and in
     * onDestroyView, so a later popup click finds no chat.
     */
    private AptHomeFragment.NotiTalkInfo notiTalkInfo = new AptHomeFragment.NotiTalkInfo();
    private String groupId;
    private TextView titleText;
    private LinearLayout titleContainer;
    private View symbolView;
    private TextView moreView;
    private LinkEnabledTextViewV2 popupContentView;

    /**
     * The notification-talk room. loadNotiTalk sets it from the local DB, onChatroomLoaded sets it
     * from the server result, and syncNotiTalk reads it to choose which room to sync.
     */
    private Chatroom chatroom;

    public AptHomeFragment() {
        super();
    }

    /**
     * Returns 0 before setupTabs has bound the layout, so the style loop and the offscreen limit
     * still work on an unbound strip.
     */
    private int getTabCount() {
        return tabLayout != null ? tabLayout.getTabCount() : 0;
    }

    private void hidePopup() {
        if (popupContainer == null)
            return;

        popupContainer.setVisibility(View.GONE);
    }

    private void hideDriverSelect() {
        if (driverSelectBuilder == null)
            return;

        driverSelectBuilder.hide();
    }

    /**
     * Must run before showNotiTalk, which uses titleContainer, titleText, symbolView, moreView and
     * popupContentView without null checks. Clicks on the content, on "more" and on the inner
     * container go to onClick, which hands the chat to the presenter. Clicks on the outer
     * container and on the OK button only dismiss the popup.
     */
    private void bindPopup(View view) {
        popupContainer = (ConstraintLayout) view.findViewById(R.id.notitalk_popup);
        popupContentView = popupContainer.findViewById(R.id.tv_content);
        titleContainer = popupContainer.findViewById(R.id.v_title_container);
        titleText = titleContainer.findViewById(R.id.tv_title);
        symbolView = titleContainer.findViewById(R.id.v_symbol);
        moreView = popupContainer.findViewById(R.id.tv_more);
        moreView.setText("…" + getString(R.string.label_more_view));
        popupContainer.findViewById(R.id.v_title_container).setOnClickListener(view1 -> onTitleClicked(view1));
        popupContainer.findViewById(R.id.popup_container).setOnClickListener(this);
        popupContainer.setOnClickListener(view1 -> onPopupClicked());
        popupContainer.findViewById(R.id.btn_ok).setOnClickListener(view1 -> onPopupOkClicked());
        popupContentView.setOnClickListener(this);
        moreView.setOnClickListener(this);
    }

    /**
     * The listener is attached after resetTabs, so any selection made while the tabs are built
     * never reaches it.
     */
    private void setupTabs(@NonNull TabLayout tabLayout, AptTabType type) {
        this.tabLayout = tabLayout;
        resetTabs(this.tabLayout, type);
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabStyles(tab);
                int position = tab.getPosition();

                if (viewPager != null)
                    viewPager.setCurrentItem(position);

                // Runs after the pager has moved. Only page 0 gets a badge update before refresh.
                // With the single page that setupViewPager adds, selecting MARKET at position 1
                // finds no fragment and returns after the restyle.
                onTabPrepared(tab);

                BaseFragmentV2 fragment = getFragment(position);
                if (fragment == null)
                    return;

                if (position == 0) {
                    fragment.onUpdateBadges();
                }

                fragment.refresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * The title text opens the group list and the menu button opens the more menu, both through
     * onClick. The menu width is forced to the 35dp dimension.
     */
    private void setupToolbar(@NonNull Toolbar toolbar) {
        View toolbarView = toolbar.findViewById(R.id.toolbar_custom_view);
        titleView = (TextView) toolbarView.findViewById(R.id.tv_title);
        titleView.setOnClickListener(this);
        menuButton = (FrameLayout) toolbarView.findViewById(R.id.btn_menu);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.dimen_35dp);
        View iconView = menuButton.findViewById(R.id.v_icon);
        if (iconView != null) {
            iconView.setBackgroundResource(R.drawable.icon_overflow_menu1);
        }
        menuButton.setOnClickListener(this);
        menuBadgePoint = menuButton.findViewById(R.id.v_menu_badge_point);
        titleView.setText(getGroupName());
        badgePoint = toolbarView.findViewById(R.id.v_badge_point);

        // The cast assumes the toolbar's parent gives it margin params. The top margin equal to
        // the status bar height keeps the toolbar below the status bar.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        params.setMargins(0, getStatusBarHeight(), 0, 0);
    }

    /**
     * Must run after setupTabs: the offscreen limit comes from getTabCount (2 after resetTabs),
     * and the page listener moves the indicator of the tabLayout passed in.
     */
    private void setupViewPager(CustomViewPagerV2 viewPager, TabLayout tabLayout, int pageMargin) {
        this.viewPager = viewPager;
        pagerAdapter = new MainFragmentPagerAdapter(getChildFragmentManager());
        pagerAdapter.add(0, AptFragment.newInstance(AptTabType.HOME, groupId, "", null));
        pagerAdapter.notifyDataSetChanged();
        this.viewPager.setAdapter(pagerAdapter);
        // Turning this off keeps the pager out of the state save and restore that its parent
        // hierarchy performs.
        this.viewPager.setSaveFromParentEnabled(false);
        this.viewPager.setOffscreenPageLimit(getTabCount());
        this.viewPager.setPagingEnabled(false);
        // Keeps the tab indicator in step with the pager. The page margin is applied again at
        // every scroll-state change instead of once.
        this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                if (AptHomeFragment.this.viewPager != null)
                    AptHomeFragment.this.viewPager.setPageMargin(pageMargin);
            }
        });
    }

    private boolean isDriverSelectOpened() {
        return driverSelectBuilder != null && driverSelectBuilder.opened();
    }

    /**
     * Matches by lowercase prefix, so "talk" or "talk3" is true, while "home" or an empty or null
     * string is false.
     */
    private boolean isTalkTab(String tabNameWithCount) {
        if (Utils.isEmpty(tabNameWithCount))
            return false;

        return tabNameWithCount.startsWith(AptTabType.TALK.name().toLowerCase());
    }

    /**
     * Reached only when loadNotiTalk found no room in the local DB, so chatroom is still null
     * unless the server list has an entry. A nonzero result, or an empty list, ends the chain at
     * once. Otherwise the room's properties are fetched, and the callback runs whatever that fetch
     * returns.
     */
    private void onChatroomLoaded(Callbacks.Callback0 callback, int result, Object obj) {
        if (result != 0) {
            if (callback != null)
                callback.onDone();
            return;
        }

        List<Chatroom> list = obj != null ? (List<Chatroom>) obj : null;
        if (list != null && !list.isEmpty()) {
            chatroom = list.get(0);
        }

        if (chatroom == null) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }

        getChatroomProperys(chatroom._id, result1 -> runCallbackOnProps(callback, result1));
    }


    /**
     * The result is ignored, so the chain continues whether the property fetch succeeded or
     * failed.
     */
    private static void runCallback(Callbacks.Callback0 callback, int result) {
        if (callback != null)
            callback.onDone();
    }

    /**
     * Does nothing. The click is absorbed so it does not reach the popup container beneath.
     */
    private static void onTitleClicked(View view) {
        return;
    }

    /**
     * The outer popup area and the OK button both dismiss the popup without opening the chat.
     * Clearing the key keeps a later content click from using a stale chat.
     */
    private void onPopupClicked() {
        notiTalkInfo.clear();
        hidePopup();
    }

    private void onPopupOkClicked() {
        notiTalkInfo.clear();
        hidePopup();
    }

    /**
     * Only page 0 receives the driver change, and only when it is an AptFragment.
     */
    private void onDriverChanged(int which, String driverId, String driversJson) {
        BaseFragmentV2 fragment = getFragment(0);
        if (fragment instanceof AptFragment) {
            ((AptFragment) fragment).changeDriver(which, driverId, driversJson);
        }
    }

    /**
     * The last step of the resume chain. Chats are reloaded from NotiTalkDB using the current key,
     * so the popup shows or hides to match. Badges are refreshed after that, and then a
     * MainPresenter is told the badges are done.
     */
    private void onNotiTalkSynced() {
        showNotiTalk(notiTalkInfo.loadChats());
        onUpdateBadges();
        if (presenter instanceof MainPresenter) {
            ((MainPresenter) presenter).onBadgesDone();
        }
    }

    private void syncAndRefresh() {
        syncNotiTalk(this::onNotiTalkSynced);
    }

    /**
     * Does nothing unless the result is 0. Otherwise it loads the notification-talk room and then
     * syncs it.
     */
    private void onResumeSynced(int result) {
        if (result != 0)
            return;

        loadNotiTalk(groupId, () -> syncAndRefresh());
    }

    /**
     * Has no body. onTabSelected calls it after moving the pager and before the page refresh.
     */
    private void onTabPrepared(TabLayout.Tab tab) {

    }



    private void runCallbackOnProps(Callbacks.Callback0 callback, int result) {
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * Stores polls only when the call succeeded, the response is a Chatroom, and that room is a
     * notification talk. The local chatroom shadows the field, which is not updated here. The
     * callback always receives the original result code.
     */
    private void onChatroomProps(String roomId, Callbacks.Callback1 callback, int result, Object obj) {
        if (result == 0) {
            if (obj instanceof Chatroom) {
                Chatroom chatroom = (Chatroom) obj;
                if (chatroom.isNotiTalk()) {
                    insertPolls("000000010000010001000000", roomId, chatroom.polls);
                }
            }
        }

        if (callback != null) {
            callback.onDone(result);
        }
    }

    /**
     * Chooses the notification id from the SDK level. Above API 23 a room id gives its hashCode
     * and an empty or null room id gives 2. On API 23 or lower the id is always 5.
     */
    private void cancelNotification(String roomId) {
        int id = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? !Utils.isEmpty(roomId) ? roomId.hashCode() : 2 : 5;

        NotificationUtil.cancel(App.context(), id);
    }


    /**
     * Inserts the polls one by one in list order under the given global and room ids. A null or
     * empty list writes nothing.
     */
    private void insertPolls(String globalId, String roomId, List<Poll> array) {
        if (array == null || array.isEmpty())
            return;

        Poll poll;
        for (int i = 0; i < array.size(); i++) {
            poll = array.get(i);
            ChatroomDB.getInstance().insertChatroomPoll(globalId, roomId, poll);
        }
    }

    /**
     * Shows the localized "new" label rather than the count, and hides it for a count of 0 or
     * below. If no tab matches the name, for example TALK while only HOME and MARKET tabs exist,
     * or the tab has no custom view or badge text, nothing changes.
     */
    private void updateTabBadge(String tabNameWithCount, int badge) {
        TabLayout.Tab tab = findTabByType(tabNameWithCount);
        if (tab == null || tab.getCustomView() == null) {
            return;
        }
        TextView badgeText = (TextView) tab.getCustomView().findViewById(R.id.tv_badge);
        if (badgeText == null)
            return;

        if (badge <= 0) {
            badgeText.setVisibility(View.GONE);
            return;
        }

        badgeText.setVisibility(View.VISIBLE);
        badgeText.setText(badgeText.getContext().getString(R.string.label_new_badge));
    }

    /**
     * The root of layout_tab_item is cast to ConstraintLayout, so that layout must keep a
     * ConstraintLayout root.
     */
    private TabLayout.Tab createTab(TabLayout tabLayout, int labelId, boolean select, AptTabType type) {
        TabLayout.Tab tab = tabLayout.newTab().setCustomView(R.layout.layout_tab_item);
        View view = tab.getCustomView();
        TextView labelView = view.findViewById(R.id.tv_label);

        if (labelView != null) {
            labelView.setText(labelId);
            // The bold typeface is set before the text is measured, so the badge radius is based
            // on the bold width.
            labelView.setTypeface(null, Typeface.BOLD);

            ConstraintSet set = new ConstraintSet();
            ConstraintLayout constraintLayout = (ConstraintLayout) view;
            set.clone(constraintLayout);
            // Worked example: a 60x18 px text bounds gives a radius of 60/2 + 18/3 = 30 + 6 = 36
            // px at 75 degrees. Integer division truncates each part.
            Rect r = new Rect();
            String text = labelView.getText().toString();
            labelView.getPaint().getTextBounds(text, 0, text.length(), r);
            // place the badge on a circle around the label, just past its top-right edge
            set.constrainCircle(R.id.tv_badge, R.id.tv_label, r.width() / 2 + r.height() / 3, 75);
            set.applyTo(constraintLayout);
        }

        if (select)
            tab.select();

        // The AptTabType tag is what isSameTab and findTabByType compare. A tab without it can
        // never be found or styled as selected.
        tab.setTag(type);
        tabLayout.addTab(tab);

        return tab;
    }

    /**
     * Always rebuilds exactly two tabs with HOME selected. Only when no type is given are the
     * styles applied here; for a non-null type, initView calls onSelectedTab, which styles the tab
     * through the selection listener.
     */
    private void resetTabs(@NonNull TabLayout tabLayout, AptTabType type) {
        tabLayout.removeAllTabs();
        TabLayout.Tab tab1 = createTab(tabLayout, R.string.label_my_apt, true, AptTabType.HOME);
        createTab(tabLayout, R.string.label_apt_market, false, AptTabType.MARKET);

        if (type == null) {
            updateTabStyles(tab1);
        }
    }

    /**
     * Each start* helper forwards to the host only when it is a MainActivity. With any other host
     * the request is silently dropped.
     */
    private void startProfileManage(String userId) {
        if (getParentActivity() instanceof MainActivity) {
            ((MainActivity) getParentActivity()).startAptProfileManageActivity(groupId, userId);
        }
    }

    private void startEditProfile(String userId) {
        if (getParentActivity() instanceof MainActivity) {
            ((MainActivity) getParentActivity()).startEditAptProfileManageActivity(groupId, userId);
        }
    }

    private void startNotiTalkActivity(String groupId, String chatType) {
        if (getParentActivity() instanceof MainActivity) {
            ((MainActivity) getParentActivity()).startNotiTalkActivity(groupId, chatType);
        }
    }

    private void startParkingSettingsActivity(String groupId) {
        if (getParentActivity() instanceof MainActivity) {
            ((MainActivity) getParentActivity()).startParkingSettingsActivity(groupId);
        }
    }

    private void startParkingSmsSettingsActivity(Meta meta) {
        if (getParentActivity() instanceof MainActivity) {
            ((MainActivity) getParentActivity()).startParkingSmsSettingsActivity(meta);
        }
    }

    private void startStoreActivity(String groupId, String category) {
        if (getParentActivity() instanceof MainActivity) {
            ((MainActivity) getParentActivity()).startStoreActivity(groupId, category);
        }
    }

    /**
     * Tabs are equal only when both carry a non-null AptTabType tag with the same value. Two
     * untagged tabs are never the same.
     */
    private boolean isSameTab(TabLayout.Tab tab, TabLayout.Tab tab2) {
        AptTabType type = tab.getTag() instanceof AptTabType ? (AptTabType) tab.getTag() : null;
        AptTabType type2 = tab2.getTag() instanceof AptTabType ? (AptTabType) tab2.getTag() : null;
        return type != null && type2 != null ? type.equals(type2) : false;
    }

    private boolean isSameType(AptTabType type1, AptTabType type2) {
        return type1 != null && type2 != null ? type1.equals(type2) : false;
    }


    /**
     * Checks the local DB first, keyed by group id and account id. Otherwise it asks the server
     * for the room whose members string is the two ids joined by a comma, for example "g1,u1".
     * Either path ends in the callback, whatever the result.
     */
    private void loadNotiTalk(String groupId, Callbacks.Callback0 callback) {
        List<String> list = new ArrayList<>();
        chatroom = ChatroomDB.getInstance().findNotiTalkRoom(groupId, MyAccount.getInstance().getId());
        if (chatroom != null) {
            getChatroomProperys(chatroom._id, result1 -> runCallback(callback, result1));
        } else {
            list.add(groupId);
            list.add(MyAccount.getInstance().getId());
            String members = TextUtils.join(",", list);
            ApiClient.getInstance().findChatroom("000000010000010001000000", false, members, "nor",
                    (result, obj) -> onChatroomLoaded(callback, result, obj));
        }
    }

    /**
     * Without a room id, the callback runs at once and no sync starts. The global id falls back to
     * the fixed constant only when chatroom is null.
     */
    private void syncNotiTalk(Callbacks.Callback0 callback) {
        String globalId = chatroom != null ? chatroom.group_id : "000000010000010001000000";
        String roomId = chatroom != null ? chatroom._id : "";

        if (Utils.isEmpty(roomId)) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }

        // The callback runs on success and on error alike, so onNotiTalkSynced always runs and the
        // popup always reflects the DB.
        final ChatSyncWorker.OnNotiTalkListener listener = new ChatSyncWorker.OnNotiTalkListener() {
            @Override
            public void onSyncDone(Api.ChatInfos.Data data) {
                if (callback != null) {
                    callback.onDone();
                }
            }

            @Override
            public void onError(int error) {
                if (callback != null) {
                    callback.onDone();
                }
            }
        };

        ChatSyncWorker.getInstance().sync(new ChatSyncWorker.Item(globalId, roomId, listener));
    }

    /**
     * Compares case-insensitively, so "HOME" and "home" find the same tab. Every non-null tag is
     * cast to AptTabType. An unbound layout, or an empty or null name, gives null.
     */
    private TabLayout.Tab findTabByType(String type) {
        if (tabLayout == null) {
            return null;
        }

        if (Utils.isEmpty(type))
            return null;

        TabLayout.Tab tab;
        for (int i = 0, count = tabLayout.getTabCount(); i < count; i++) {
            tab = tabLayout.getTabAt(i);

            if (tab.getTag() != null) {
                AptTabType _type = (AptTabType) tab.getTag();
                if (_type.toString().toLowerCase().equals(type.toLowerCase())) {
                    return tab;
                }
            }
        }

        return null;
    }

    private String getGroupName() {
        return group != null ? group.getName() : "";
    }

    /**
     * The matching tab becomes bold and selected and every other tab becomes normal and
     * unselected. A tab or custom view that is null is skipped.
     */
    private void updateTabStyles(TabLayout.Tab selectedTab) {
        TabLayout.Tab tab;
        View customView;
        TextView labelView;
        boolean selected;
        for (int i = 0, count = getTabCount(); i < count; i++) {
            tab = tabLayout.getTabAt(i);

            if (tab == null)
                continue;

            customView = tab.getCustomView();
            if (customView == null)
                continue;

            labelView = customView.findViewById(R.id.tv_label);
            if (isSameTab(tab, selectedTab)) {
                labelView.setTypeface(null, Typeface.BOLD);
                customView.setSelected(true);
            } else {
                labelView.setTypeface(null, Typeface.NORMAL);
                customView.setSelected(false);
            }
        }
    }

    /**
     * Reports Callbacks.SUCCESS to the callback. A null callback does nothing.
     */
    private void finishWithSuccess(Callbacks.Callback1 callback) {
        if (callback != null) {
            callback.onDone(Callbacks.SUCCESS);
        }
    }

    private void showPopup() {
        if (popupContainer == null)
            return;

        popupContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Holds the key of one notification chat (group, room, chat id, type) and a list of chats that
     * is reused.
     */
    private static class NotiTalkInfo {
        private String groupId;
        private String roomId;
        private String chatId;
        private String chatType;
        private List<Chat> chats = new ArrayList<>();

        /**
         * Starts with empty strings, so isEmpty is true and getChat returns null until chats are
         * loaded.
         */
        public NotiTalkInfo() {
            clear();
        }

        public NotiTalkInfo(String globalId, String roomId, String chatId, String chatType) {
            setInfo(globalId, roomId, chatId, chatType);
        }

        /**
         * Returns the first loaded chat, or null when none is loaded. onClick passes that value to
         * the presenter even when it is null.
         */
        public Chat getChat() {
            if (chats == null || chats.isEmpty())
                return null;

            return chats.get(0);
        }

        /**
         * Refills the same list from NotiTalkDB and returns the field itself. A later clear or
         * setInfo therefore also empties any list a caller still holds, such as the one read in
         * showNotiTalk's pre-draw check.
         */
        public List<Chat> loadChats() {
            if (chats != null)
                chats.clear();

            chats.addAll(NotiTalkDB.getInstance().getAll(groupId, roomId, chatId, chatType));
            return chats;
        }

        public void clear() {
            groupId = "";
            roomId = "";
            chatId = "";
            chatType = "";
            if (chats != null)
                chats.clear();
        }

        /**
         * True when any of the four key parts is empty or null.
         */
        public boolean isEmpty() {
            return Utils.isEmpty(groupId) || Utils.isEmpty(roomId) || Utils.isEmpty(chatId) || Utils.isEmpty(chatType);
        }

        /**
         * Drops the chats already loaded, so getChat gives null until loadChats runs with the new
         * key.
         */
        public void setInfo(String globalId, String roomId, String chatId, String chatType) {
            this.groupId = globalId;
            this.roomId = roomId;
            this.chatId = chatId;
            this.chatType = chatType;

            if (chats != null)
                chats.clear();
        }
    }

    /**
     * The type must not be null, since a switch on a null String throws NullPointerException.
     * Unknown types get the general apartment notice label.
     */
    private String getNotiTypeLabel(String type) {
        int labelId;
        switch (type) {
            case "emergency":
                labelId = R.string.label_emergency;
                break;
            case "parking":
                labelId = R.string.label_parking_call;
                break;
            case "poll":
                labelId = R.string.label_talk_poll;
                break;
            case "delivery":
                labelId = R.string.label_delivery_noti;
                break;
            case "tts":
                labelId = R.string.label_tts_noti;
                break;
            default:
                labelId = R.string.label_apt_noti;
                break;
        }
        return getString(labelId);
    }

    /**
     * Uses the same type keys as getNotiTypeLabel. Unknown types get the general apartment notice
     * icon.
     */
    private int getNotiTypeIcon(String type) {
        int iconId;
        switch (type) {
            case "emergency":
                iconId = R.drawable.icon_emerg;
                break;
            case "parking":
                iconId = R.drawable.icon_parking_phone;
                break;
            case "poll":
                iconId = R.drawable.icon_vote;
                break;
            case "delivery":
                iconId = R.drawable.icon_delivery_large;
                break;
            case "tts":
                iconId = R.drawable.icon_voice_light;
                break;
            default:
                iconId = R.drawable.icon_apt_noti;
                break;
        }
        return iconId;
    }

    /**
     * A null or empty list hides the popup. Otherwise the first chat sets the title, icon and
     * text, and "emergency" gets its own background and title color.
     */
    private void showNotiTalk(List<Chat> chats) {
        if (chats == null || chats.isEmpty()) {
            hidePopup();
            return;
        }

        Chat chat = chats.get(0);
        boolean isEmergency = "emergency".equals(chat.type);

        titleContainer.setBackgroundResource(isEmergency ? R.drawable.noti_talk_emerg_style_bg : R.drawable.noti_talk_style_bg);
        titleText.setTextColor(ContextCompat.getColor(getContext(), isEmergency ? R.color.color_text_type0 : R.color.color_text_type1));
        titleText.setText(getNotiTypeLabel(chat.type));
        symbolView.setBackgroundResource(getNotiTypeIcon(chat.type));
        // A chat without a message shows empty text instead of failing.
        popupContentView.setText(chat.msg != null ? chat.msg.txt : "");
        popupContentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the check runs once per call. It waits for layout because the
                // ellipsis count of the last line is known only then. One fitting chat hides
                // "more"; two chats show it whatever the text length.
                popupContentView.getViewTreeObserver().removeOnPreDrawListener(this);
                moreView.setVisibility(View.GONE);
                // show "more" when there are several chats or the text is ellipsized
                if (chats.size() > 1 || (popupContentView.getLayout() != null && popupContentView.getLayout().getEllipsisCount(popupContentView.getLineCount() - 1) > 0)) {
                    moreView.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });


        // The user's chat font size, in sp, applies to both the content and the "more" label so
        // they match.
        int fontSize = PreferenceUtil.getInstance().getChatFontSize();
        popupContentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        moreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

        showPopup();
    }

    /**
     * Stores "group_id", the optional "child_tab_type" and the optional "data" bundle, which
     * onCreateView reads. The presenter is set directly on the instance, not in the arguments.
     */
    public static AptHomeFragment newInstance(String globalId, BasePresenter presenter, AptTabType childTabType, Bundle bundle) {
        AptHomeFragment fragment = new AptHomeFragment();

        Bundle args = new Bundle();

        args.putString("group_id", globalId);
        if (childTabType != null)
            args.putSerializable("child_tab_type", childTabType);
        if (bundle != null) {
            args.putBundle("data", bundle);
        }

        fragment.setArguments(args);
        fragment.setPresenter(presenter);

        return fragment;
    }


    /**
     * Requests only the properties in chatroomPropertyKeys. onChatroomProps may store the room's
     * polls before it passes the result on.
     */
    public void getChatroomProperys(String roomId, Callbacks.Callback1 callback) {
        ApiClient.getInstance().getChatroomPropertys(roomId, chatroomPropertyKeys, (result, obj) -> onChatroomProps(roomId, callback, result, obj));
    }

    /**
     * Null until setupViewPager has run.
     */
    public BaseFragmentV2 getCurrentFragment() {
        return viewPager != null ? getFragment(viewPager.getCurrentItem()) : null;
    }

    public BaseFragmentV2 getFragment(int position) {
        // Pages are assumed to be BaseFragmentV2. With no adapter or no page at that position, the
        // result is null.
        Fragment fragment = pagerAdapter != null && position >= 0 && position < pagerAdapter.getCount()
                ? pagerAdapter.getItem(position) : null;
        return fragment != null ? (BaseFragmentV2) fragment : null;
    }

    /**
     * The order matters. The toolbar and tabs come before the pager, because the pager reads the
     * tab count and the tabLayout field. The popup is bound before any tab is selected, and the
     * child tab is selected last, once every view exists.
     */
    @Override
    public View initView(View view) {
        appBarLayout = view.findViewById(R.id.appbar_layout);
        setupToolbar(appBarLayout.findViewById(R.id.toolbar));
        setupTabs(appBarLayout.findViewById(R.id.tab_layout), childTabType);
        setupViewPager(view.findViewById(R.id.view_pager), tabLayout, getResources().getDimensionPixelSize(R.dimen.main_page_margin));

        driverSelectBuilder = DriverSelectPopupWindow.with(getParentActivity())
                .setView(view.findViewById(R.id.driver_select_container))
                .setOnSelectedListener((which, driverId, driversJson) -> onDriverChanged(which, driverId, driversJson))
                .build();

        bindPopup(view);

        if (childTabType != null)
            onSelectedTab(childTabType);

        return view;
    }

    /**
     * True only while the notification popup is visible. The driver-select window is not counted.
     */
    @Override
    public boolean isPopupOpened() {
        return popupContainer != null && popupContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Profile and parking results refresh the current AptFragment, unless the returned data flags
     * the group as deleted. In that case a MainPresenter switches the group home instead. These
     * cases return without calling super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case REQ_CODE_PARKING_SETTINGS:
            case REQ_CODE_GROUP_USER_PROFILE:
            case REQ_CODE_APT_MY_PROFILE_SETTINGS:
                if (resultCode == Activity.RESULT_OK) {
                    BaseFragmentV2 fragment = getCurrentFragment();

                    if (fragment instanceof AptFragment) {
                        boolean deleted = data != null ? data.getBooleanExtra("deleted_group", false) : false;
                        if (deleted) {
                            if (presenter instanceof MainPresenter) {
                                ((MainPresenter) presenter).changedGroupHome();
                            }
                        } else {
                            ((AptFragment) fragment).onRefresh();
                        }
                    }
                }
                return;
            case REQ_CODE_MY_POINT:
                int currentItem;
                BaseFragmentV2 fragment;
                if (viewPager == null)
                    break;

                currentItem = viewPager.getCurrentItem();
                fragment = getFragment(currentItem);

                if (fragment == null) {
                    break;
                }

                fragment.onActivityResult(requestCode, resultCode, data);
                break;
            // Reuses currentItem and fragment from the previous case. They share the switch
            // block's scope and are assigned again here before use.
            case REQ_CODE_ADD_CONTACT:
            case REQ_CODE_POPUP_WINDOW:
                if (viewPager == null)
                    break;

                currentItem = viewPager.getCurrentItem();
                fragment = getFragment(currentItem);

                if (fragment == null) {
                    break;
                }

                fragment.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * An open driver-select window takes the back press first. Only when it is closed does the
     * default handling run.
     */
    @Override
    public boolean onBackPressed() {
        // 차량 장소 선택 창이 열린 상태이면 창 닫음.
        if (isDriverSelectOpened()) {
            hideDriverSelect();
            return true;
        }

        return super.onBackPressed();
    }

    /**
     * The title and menu cases cast the presenter to MainPresenter after only a null check.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title:
                if (presenter != null)
                    ((MainPresenter) presenter).clickOpenGroupList();
                break;
            case R.id.btn_menu:
                if (presenter != null)
                    ((MainPresenter) presenter).clickAptMore();
                break;
            case R.id.tv_content:
            case R.id.tv_more:
            case R.id.popup_container:
                // With any other presenter the click is ignored and the popup stays open.
                if ((presenter instanceof MainPresenter) == false)
                    return;

                // The chat is taken before clear, because clear empties the list it comes from.
                Chat chat = notiTalkInfo.getChat();
                ((MainPresenter) presenter).clickNotiTalk(chat);
                notiTalkInfo.clear();
                hidePopup();
                break;
            default:
                super.onClick(view);
        }
    }

    /**
     * Returns true and dismisses only when the popup was visible, so callers can tell whether the
     * close was consumed.
     */
    @Override
    public boolean onClosePopup() {
        if (popupContainer != null && popupContainer.getVisibility() == View.VISIBLE) {
            notiTalkInfo.clear();
            hidePopup();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * childTabType is reset on every view creation, so a stale type is never applied again. A
     * "data" bundle sets the popup key with the fixed global id, and missing keys become "".
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = getArguments();

        childTabType = null;
        if (args != null) {
            groupId = args.getString("group_id", "");
            group = GroupDB.getInstance().get(groupId);

            Serializable serializable = args.getSerializable("child_tab_type");
            if (serializable instanceof AptTabType)
                childTabType = (AptTabType) serializable;

            Bundle data = args.getBundle("data");
            if (data != null) {
                notiTalkInfo.setInfo("000000010000010001000000", data.getString("room_id", ""), data.getString("chat_id", ""), data.getString("chat_type", ""));
            } else {
                notiTalkInfo.clear();
            }
        }

        // The house-refresh preference is set to false each time the view is created.
        PreferenceUtil.getInstance().setHouseRefresh(false);

        return initView(inflater.inflate(R.layout.fragment_apt_home, container, false));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Removes the adapter's pages and detaches the pager before the view goes away. It also clears
     * the popup key, so a recreated view does not show an old chat.
     */
    @Override
    public void onDestroyView() {
        if (pagerAdapter != null)
            pagerAdapter.remove();

        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager.setAdapter(null);
        }

        notiTalkInfo.clear();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The sync and add actions always reach page 0 first. The sync action and an accepted add then
     * return true, so the current page never sees them. Any other action, including update_badge,
     * ends up at the current page or the default handler.
     */
    @Override
    public boolean onReceiver(Intent intent) {
        String action = intent.getAction();
        BaseFragmentV2 fragment;

        switch (action) {
            case "net.brabevel.oitalk.sync_noti_talk":
            case "net.brabevel.oitalk.add_noti_talk":
                fragment = getFragment(0);
                if(fragment != null) {
                    fragment.onReceiver(intent);
                }

                if(action.equals("net.brabevel.oitalk.add_noti_talk")) {
                    Bundle bundle = intent.getBundleExtra("payload");
                    if (bundle == null) {
                        return false;
                    }
                    Payload payload = new Payload(bundle);
                    // An add is rejected when its creator is not this group or its type is
                    // "parking" or "poll". For example, a "parking" payload returns false after
                    // page 0 has already handled it.
                    if (groupId.equals(payload.getCreatorId()) == false
                            || "parking".equals(payload.getChatType())
                            || "poll".equals(payload.getChatType())) {
                        return false;
                    }

                    notiTalkInfo.setInfo(payload.getGroupId(), payload.getRoomId(), payload.getChatId(), payload.getChatType());
                    showNotiTalk(notiTalkInfo.loadChats());
                    // The system notification for the room is cancelled after the popup shows the
                    // chat.
                    cancelNotification(payload.getRoomId());
                    Debug.trace("******* AptHomeFragment onReceiver = " + intent.getStringExtra("group_id"));
                }
                return true;
            case "net.brabevel.oitalk.update_badge":
                if(Payload.isCAType(intent.getStringExtra("type"))) {
                    finishWithSuccess(null);
                }
        }

        fragment = getCurrentFragment();
        return fragment != null ? fragment.onReceiver(intent) : super.onReceiver(intent);
    }

    /**
     * The app bar is refreshed before the notification-talk chain starts.
     */
    @Override
    public void onResume() {
        super.onResume();

        onUpdateAppBar();
        finishWithSuccess(this::onResumeSynced);
    }

    @Override
    public void onReturnedToForeground() {
        BaseFragmentV2 fragment = getCurrentFragment();
        if (fragment == null)
            return;

        fragment.onReturnedToForeground();
    }

    /**
     * currentItem is read before the pager moves. Tapping position 0 while already on page 0 opens
     * the group list; moving from 0 to 1 only changes the page.
     */
    @Override
    public void onSelectTab(int position) {
        if (viewPager == null)
            return;

        int currentItem = viewPager.getCurrentItem();
        viewPager.setCurrentItem(position);

        if ((presenter instanceof MainPresenter) == false)
            return;

        if (currentItem == 0 && position == 0) {
            ((MainPresenter) presenter).clickOpenGroupList();
        }
    }

    public void onSelectedTab(AptTabType type) {
        onSelectedTab(type, false);
    }

    /**
     * The refresh applies to the page that is current before the tab changes. Selecting the tab
     * goes through the tab listener, and re-selecting the current tab reaches onTabReselected,
     * which does nothing.
     */
    public void onSelectedTab(AptTabType type, boolean refresh) {
        if (refresh) {
            BaseFragmentV2 fragment = getCurrentFragment();
            if (fragment instanceof AptFragment) {
                ((AptFragment) fragment).onRefresh();
            }
        }

        if (tabLayout == null)
            return;

        if (type == null)
            return;

        TabLayout.Tab tab = findTabByType(type.name().toLowerCase());
        if (tab == null)
            return;

        tabLayout.selectTab(tab);
    }

    /**
     * The name is matched case-insensitively against the tab tags. An unknown name changes
     * nothing.
     */
    public void onSelectedTabChanged(String childTabName) {
        if (tabLayout == null)
            return;

        TabLayout.Tab tab = findTabByType(childTabName);
        if (tab == null)
            return;

        tabLayout.selectTab(tab);
    }

    /**
     * Does nothing until initView has built the window or when the parameters are null.
     */
    public void onShowDriverSelect(int which, Params p, String driversJson) {
        if (driverSelectBuilder == null || p == null)
            return;

        driverSelectBuilder.show(which, p, driversJson);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The four tab names map to tab types, but only HOME and MARKET tabs exist, so "house" and
     * "talk" select nothing. Notification names open the notification-talk screen with
     * meta.group_id, or with this fragment's groupId when that is empty. The profile and SMS cases
     * return without a user id or car number. Unknown names do nothing.
     */
    public void onSwitchWindow(String name, Meta meta) {
        AptTabType tabType = null;
        switch (name) {
            // 탭 관련
            case "home":
                tabType = AptTabType.HOME;
                break;
            case "house":
                tabType = AptTabType.HOUSE;
                break;
            case "talk":
                tabType = AptTabType.TALK;
                break;
            case "market":
                tabType = AptTabType.MARKET;
                break;
            // 알림톡, 긴급메시지
            case "talk-noti":
            case "talk-poll":
            case "talk-parking-phone":
            case "talk-delivery":
            case "talk-voice":
            case "talk-emerg":
                startNotiTalkActivity(meta == null || Utils.isEmpty(meta.group_id) ? groupId: meta.group_id, Chat.talkNameToChatType(name));
                break;
            case "group-user-profile":
                if (meta == null || Utils.isEmpty(meta.user_id))
                    return;

                startProfileManage(meta.user_id);
                break;
            case "my-profile-settings":
                if (meta == null || Utils.isEmpty(meta.user_id))
                    return;

                startEditProfile(meta.user_id);
                break;
            case "parking-phone-settings":
                startParkingSettingsActivity(meta == null || Utils.isEmpty(meta.group_id) ? groupId : meta.group_id);
                break;
            case "parking-sms-settings":
                if (meta == null || Utils.isEmpty(meta.car_num))
                    return;

                startParkingSmsSettingsActivity(meta);
                break;
            case "sos":
                // A null meta sends an empty category instead of skipping the screen.
                startStoreActivity(groupId, meta != null ? meta.category: "");
                break;
        }

        if (tabType != null) {
            onSelectedTab(tabType);
        }
    }

    /**
     * Works only with a MainPresenter. It asks for the group count and removes every compound
     * drawable from the title.
     */
    @Override
    public void onUpdateAppBar() {
        if (presenter instanceof MainPresenter) {
            ((MainPresenter) presenter).getGroupCount();
            if (titleView != null) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    /**
     * The parameters are ignored. The toolbar badge dot is always hidden, and page 0 gets a badge
     * update with null arguments.
     */
    @Override
    public void onUpdateBadges(int... param) {
        if (badgePoint != null) {
            badgePoint.setVisibility(View.GONE);
        }

        BaseFragmentV2 fragment = getFragment(0);
        if (fragment != null) {
            fragment.onUpdateBadges(null);
        }
    }

    /**
     * A null bundle leaves the current key untouched. Missing keys become "", and the global id is
     * always the fixed constant.
     */
    public void setNotiTalkInfo(Bundle data) {
        if (data == null)
            return;

        notiTalkInfo.setInfo("000000010000010001000000", data.getString("room_id", ""), data.getString("chat_id", ""), data.getString("chat_type", ""));
    }

    public void setPagingEnabled(boolean enabled) {
        if (viewPager == null)
            return;

        viewPager.setPagingEnabled(enabled);
    }

    /**
     * Looks up the total badge for room rid in NotiTalkDB and applies it to the TALK tab. An empty
     * or null rid does nothing.
     */
    public void updateTabBadges(String rid) {
        if (Utils.isEmpty(rid))
            return;

        updateTabBadge(AptTabType.TALK.toString(), NotiTalkDB.getInstance().getTotalBadge(rid));
    }
}
