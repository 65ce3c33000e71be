/*
 * Turns a right-side drawer into a chat-room menu and sends clicks on its notification,
 * add-member, rename and exit rows to an OnMenuItemClickListener. Drawer open and close events go
 * to an OnDrawerListener. The constructor stores the room state, locks the drawer against user
 * gestures, binds the rows from the NavigationView and sets their visibility from that state.
 * initDatas and updateChatMembers later replace that state and apply the same visibility rules,
 * with isValidRoom deciding whether adding members is offered. After uninit, the null checks in
 * the setters make them do nothing for the views it clears.
 */
package net.brabevel.oitalk.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

import net.brabevel.common.imageloader.UILoader;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.Group;

/**
 * Listens to its own rows, the drawer, the member list and the NavigationView, so every event from
 * the menu passes through this one object.
 */
public class ChatMenuDrawerLayout implements View.OnClickListener, DrawerLayout.DrawerListener, AdapterView.OnItemClickListener,  NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawerLayout;
    private Context context;
    private RelativeLayout notificationButton = null;
    private LinearLayout addMemberButton = null;
    private ListView memberListView = null;
    private LinearLayout exitButton = null;
    private Switch notificationSwitch = null;

    private ChatMemberListAdapter memberAdapter = null;

    /**
     * Current notification state, which the switch mirrors; each tap on the notification row flips
     * it.
     */
    private boolean pushOn = true;
    private boolean active = true;

    /**
     * When true, isValidRoom accepts a member list of any non-empty size.
     */
    private boolean partyRoom = false;
    private List<AccountContact> items = null;

    private OnMenuItemClickListener menuItemListener = null;
    private OnDrawerListener drawerListener = null;

    private Toolbar toolbar = null;

    /**
     * Null, empty, or the fixed code checked in isEmptyRoomId hides the rename row.
     */
    private String roomCode = "";

    private LinearLayout bottomContainer = null;

    private LinearLayout renameButton = null;

    private boolean hideRename = false;

    /**
     * The toolbar's starting background color, captured in the constructor and restored by
     * setToolbarBackgroundColor(-1); 0 means nothing was captured.
     */
    private int toolbarColor = 0;

    public ChatMenuDrawerLayout(Activity context, Toolbar toolbar, final DrawerLayout drawer, List<AccountContact> items, boolean pushOn, boolean partyRoom, String room_code, boolean hideRename, OnMenuItemClickListener listener, OnDrawerListener drawerListener) {

        this.context = context;
        this.drawerLayout = drawer;
        this.pushOn = pushOn;
        this.partyRoom = partyRoom;
        this.items = items;
        this.roomCode = room_code;
        this.hideRename = hideRename;


        // Both string ids are the accessibility descriptions the toggle requires for the open and
        // close actions.
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                context, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(toggle);
        // Locked closed, so swiping cannot open the drawer; toggleMenu still opens it in code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Matches the toggle's indicator to the drawer's current state.
        toggle.syncState();

        NavigationView navigationView = drawer.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Must come after the fields above are assigned, because bindViews reads pushOn, items,
        // partyRoom, roomCode and hideRename to set the initial row states.
        bindViews(navigationView);

        drawerLayout.addDrawerListener(this);
        this.drawerListener = drawerListener;
        this.menuItemListener = listener;
        toolbar.setNavigationIcon(Group.isB2C(room_code) ? R.drawable.icon_navi_selector : R.drawable.icon_navi_light_selector);
        // Set after the toggle is built, so a tap on the navigation icon calls onBack instead of
        // opening the drawer.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuItemListener != null) {
                    menuItemListener.onBack();
                }
            }
        });
        // The toolbar becomes the support action bar only when the host is a ChatActivityV2.
        if(context instanceof ChatActivityV2){
            ((ChatActivityV2)context).setSupportActionBar(toolbar);
        }

        this.toolbar = toolbar;

        // Only a solid ColorDrawable background yields a color; any other drawable leaves
        // toolbarColor at 0.
        if(this.toolbar.getBackground() instanceof ColorDrawable){
            toolbarColor  = ((ColorDrawable)this.toolbar.getBackground()).getColor();
        }
    }

    private ChatMemberListAdapter getMemberAdapter() {
        return memberAdapter;
    }

    private String getStringById(int id) {

        return context.getString(id);
    }


    /**
     * The casts rely on the drawer layout declaring these ids with these view types; a missing id
     * fails at the setOnClickListener calls below.
     */
    private void bindViews(View viewContainer) {
        notificationButton = (RelativeLayout) viewContainer.findViewById(R.id.ll_notification_button);
        notificationSwitch = (Switch) viewContainer.findViewById(R.id.swc_notification);

        addMemberButton = (LinearLayout) viewContainer.findViewById(R.id.ll_chat_member_add);
        memberListView = (ListView) viewContainer.findViewById(R.id.lv_chat_member);

        exitButton = (LinearLayout) viewContainer.findViewById(R.id.ll_exit_button);

        renameButton = (LinearLayout) viewContainer.findViewById(R.id.ll_rename);

        bottomContainer = (LinearLayout) viewContainer.findViewById(R.id.v_bottom_container);

        notificationButton.setOnClickListener(this);
        addMemberButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);

        renameButton.setOnClickListener(this);

        memberListView.setOnItemClickListener(this);
        // Image loading pauses while the member list scrolls or flings.
        memberListView.setOnScrollListener(new PauseOnScrollListener(UILoader.getImageLoader(), true, true));

        onSetNotiIcon(pushOn);
        // The add-member row is shown and enabled under the same condition.
        setAddChatMemberButtonVisible(isValidRoom(), isValidRoom());
        // Visible only when the room code is real and hideRename is false; for example, room code
        // "abc" with hideRename false shows the row, and "" always hides it.
        boolean renameVisible = isEmptyRoomId(roomCode) ? false : !hideRename ? true : false;
        setRenameChatroomButtonVisible(renameVisible);
    }

    /**
     * Null, "", and this fixed code all count as having no room.
     */
    private boolean isEmptyRoomId(String room_code) {
        if ("000000010000010001000000".equals(room_code))
            return true;
        else {
            return TextUtils.isEmpty(room_code) ? true : false;
        }
    }

    /**
     * Replaces the room state and re-applies visibility. Any exception is printed and the
     * remaining steps are skipped, so the views may be only partly updated.
     */
    public void initDatas(List<AccountContact> items, boolean pushOn, boolean partyRoom, String room_code, boolean hideRename, boolean isSecretChat) {
        this.pushOn = pushOn;
        this.partyRoom = partyRoom;
        this.items = items;
        this.roomCode = room_code;
        this.hideRename = hideRename;
        try {
            toolbar.setNavigationIcon(Group.isB2C(room_code) ? R.drawable.icon_navi_selector : R.drawable.icon_navi_light_selector);
            onSetNotiIcon(this.pushOn);
            // Secret chats hide add-member and rename, whatever the member count or the rename
            // flag.
            if (isSecretChat) {
                setBottomContainer(true);
                setAddChatMemberButtonVisible(false, false);
                setRenameChatroomButtonVisible(false);
            } else {
                setBottomContainer(true);
                setAddChatMemberButtonVisible(isValidRoom(), isValidRoom());
                boolean renameVisible = isEmptyRoomId(roomCode) ? false : !hideRename ? true : false;
                setRenameChatroomButtonVisible(renameVisible);
            }

            if (getMemberAdapter() != null)
                notifyAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isOpened() {
        return drawerLayout.isDrawerOpen(Gravity.RIGHT);
    }

    /**
     * Returns false for a null or empty list. A party room with at least one member returns true;
     * otherwise two or more members are needed. For example, one member in a non-party room
     * returns false, and two return true.
     */
    public boolean isValidRoom() {
        if (items == null || items.isEmpty()) {
            return false;
        } else {
            if (this.partyRoom == true) {
                return true;
            }
            return items.size() >= 2 ? true : false;
        }
    }

    public void notifyAdapter() {
        try {
            if (getMemberAdapter() != null) {
                getMemberAdapter().notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked row; a row has no effect while menuItemListener is
        // null, apart from the notification toggle.
        switch (v.getId()) {
            case R.id.ll_chat_member_add:
                if (menuItemListener != null)
                    menuItemListener.onClickAddMember();
                break;
            case R.id.ll_notification_button:
                // The local state flips and the switch updates before the listener hears the new
                // value. For example, true becomes false, the switch is unchecked, and
                // onPushAlert(false) is called.
                pushOn = !pushOn;
                onSetNotiIcon(pushOn);
                if (menuItemListener != null)
                    menuItemListener.onPushAlert(pushOn);
                break;
            case R.id.ll_rename:
                if (menuItemListener != null)
                    menuItemListener.onRename();
                break;
            case R.id.ll_exit_button:
                if (menuItemListener != null)
                    menuItemListener.onLeave();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (drawerListener != null)
            drawerListener.onClosed();
    }


    @Override
    public void onDrawerOpened(View drawerView) {
        if (drawerListener != null)
            drawerListener.onOpened();
    }

    /**
     * Required by DrawerListener; slide and state changes are ignored.
     */
    @Override
    public void onDrawerSlide(View arg0, float arg1) {
    }

    @Override
    public void onDrawerStateChanged(int arg0) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
        if (menuItemListener != null && getMemberAdapter() != null) {

            final AccountContact item = getMemberAdapter().getItem(position);
        }
    }

    /**
     * Returning true marks the item as selected; nothing else happens.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return true;
    }

    /**
     * Changes only the switch's checked state; no listener is called here.
     */
    public void onSetNotiIcon(boolean enable) {
        if (notificationSwitch != null)
            notificationSwitch.setChecked(enable);
    }

    /**
     * Does nothing once addMemberButton is null, for example after uninit.
     */
    public void setAddChatMemberButtonVisible(boolean visible, boolean enable) {
        if (addMemberButton != null) {
            addMemberButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            addMemberButton.setEnabled(enable);
        }
    }

    public void setBottomContainer(boolean visible) {
        if(bottomContainer == null) return;
        bottomContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the list without updating any views; updateChatMembers also recomputes the
     * add-member row.
     */
    public void setItems(List<AccountContact> items) {
        this.items = items;
    }

    public void setItems(List<AccountContact> items, boolean pushOn) {
        setPushOn(pushOn ? false : true);
        setItems(items);
    }

    /**
     * Enables or disables the notification row itself; pushOn is not changed.
     */
    public void setPushOn(boolean enable) {
        if(notificationButton == null) return;
        notificationButton.setEnabled(enable);
    }

    public void setRenameChatroomButtonVisible(boolean visible) {
        if(renameButton == null) return;
        renameButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A value other than -1 is a color resource id. -1 restores the captured color, and leaves the
     * background as it is if none was captured.
     */
    public void setToolbarBackgroundColor(int background_color){
        if(background_color!=-1){
            toolbar.setBackgroundColor(ContextCompat.getColor(context, background_color));
        }else{
            if(toolbarColor!=0)
            toolbar.setBackgroundColor(toolbarColor);
        }
        if(toolbar.getBackground() instanceof ColorDrawable){
            int color = ((ColorDrawable)toolbar.getBackground()).getColor();
        }
    }

    /**
     * Opens or closes the right-hand drawer depending on its current state; the lock mode does not
     * stop these calls.
     */
    public void toggleMenu() {
        if (isOpened()) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            drawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    /**
     * Clears the click listener and three of the row views; the drawer and toolbar listeners
     * registered in the constructor stay attached.
     */
    public void uninit() {
        menuItemListener = null;
        notificationButton = null;
        addMemberButton = null;
        exitButton = null;
        partyRoom = false;

    }

    /**
     * The exception guard keeps a visibility failure from reaching the caller; the new list is
     * already stored by then.
     */
    public void updateChatMembers(List<AccountContact> items) {
        setItems(items);
        try {
            setAddChatMemberButtonVisible(isValidRoom(), isValidRoom());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks for menu actions. This class calls onPushAlert, onClickAddMember, onLeave,
     * onRename and onBack; onShowProfile and onPartyGo are not called from here.
     */
    public interface OnMenuItemClickListener {
        void onPushAlert(boolean push_on);

        void onShowProfile(String account_id, String room_id);

        void onClickAddMember();

        void onLeave();

        void onRename();

        void onPartyGo();

        void onBack();
    }

    public interface OnDrawerListener {
        void onClosed();

        void onOpened();
    }
}
