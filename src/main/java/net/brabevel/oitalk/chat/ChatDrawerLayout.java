/*
 * Drives the chat room's side drawer, which holds a push-alert switch, rename, add and leave
 * buttons, and a list of room members. initView binds the views and builds the member adapter, so
 * it has to run before init, update or refresh can reach the list; until then those calls skip the
 * adapter. Button clicks go through onClick to the OnChatDrawerLayoutClickListener, and member
 * taps reach it as onShowProfile. updateUi reads the stored Chatroom to decide the switch state
 * and which buttons show.
 */
package net.brabevel.oitalk.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BaseDrawerLayout;
import net.brabevel.oitalk.activity.base.OnBaseDrawerLayoutClickListener;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.database.ChatroomDB;

public class ChatDrawerLayout extends BaseDrawerLayout {

    /**
     * Callbacks the drawer raises. onPushAlert receives the switch state read after the click has
     * already toggled it.
     */
    public interface OnChatDrawerLayoutClickListener extends OnBaseDrawerLayoutClickListener {
        void onShowProfile(final AccountContact item);

        void onPushAlert(final boolean checked);

        void onRename();

        void onAdd();

        void onLeave();
    }

    private OnChatDrawerLayoutClickListener clickListener;

    private SwitchCompat pushAlertSwitch;
    private TextView renameButton;
    private TextView addButton;
    private TextView leaveButton;
    private RecyclerView memberList;
    private ChatMemberListAdapter memberAdapter;
    /**
     * Nothing in this class sets this to true, so the add button needs at least two members before
     * it shows.
     */
    private boolean alwaysShowMembers = false;

    public ChatDrawerLayout(Activity activity, DrawerLayout drawerLayout, NavigationView navigationView, OnChatDrawerLayoutClickListener listener) {
        super(activity, drawerLayout, navigationView);
        clickListener = listener;
    }

    /**
     * Sets up a vertical, non-reversed list with a divider drawn between rows. Fixed size is
     * declared because adapter changes do not resize the RecyclerView itself.
     */
    private void setupRecyclerView(@NonNull final RecyclerView recyclerView,
                                   @NonNull final BaseRecyclerViewAdapter<?, ?, ?> adapter) {
        final Context context = recyclerView.getContext();
        final Drawable divider = ContextCompat.getDrawable(context, R.drawable.list_item_divider);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        layoutManager.setItemPrefetchEnabled(true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DrawableDividerItemDecorator(divider));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    private boolean isPushAlertChecked() {
        return pushAlertSwitch != null && pushAlertSwitch.isChecked();
    }

    /**
     * With alwaysShowMembers false, a single member counts as none. A count of 1 gives false and a
     * count of 2 gives true, and a null or empty adapter always gives false.
     */
    private boolean hasVisibleMembers() {
        return memberAdapter != null && !memberAdapter.isEmpty()
                && (alwaysShowMembers || memberAdapter.getItemCount() > 1);
    }

    /**
     * Called by the adapter with a row position. A position with no item is ignored, and so is
     * every tap while no listener is set.
     */
    private void onMemberClicked(final int position) {
        if (clickListener == null) {
            return;
        }

        final AccountContact item = memberAdapter.getItem(position);
        if (item == null) {
            return;
        }

        clickListener.onShowProfile(item);
    }

    /**
     * Visibility and enabled state are set separately, although every caller here passes the same
     * value for both.
     */
    private void setAddButtonState(final boolean visible, final boolean enabled) {
        if (addButton == null) {
            return;
        }

        addButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        addButton.setEnabled(enabled);
    }

    private void setLeaveButtonVisible(final boolean enabled) {
        if (leaveButton == null) {
            return;
        }

        leaveButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    private void setPushAlertChecked(final boolean checked) {
        if (pushAlertSwitch == null) {
            return;
        }

        pushAlertSwitch.setChecked(checked);
    }

    private void setRenameButtonVisible(final boolean enabled) {
        if (renameButton == null) {
            return;
        }

        renameButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the member list and then refreshes the buttons. If initView has not run yet, only the
     * buttons and switch are refreshed and the contacts are dropped.
     */
    public void init(String groupId, String chatroomId, boolean isCloseChatroom, List<AccountContact> accountContacts) {
        if (memberAdapter != null) {
            memberAdapter.setItems(accountContacts);
        }

        updateUi(groupId, chatroomId, isCloseChatroom);
    }

    @Override
    public void initView(View view) {
        pushAlertSwitch = view.findViewById(R.id.sw_noti);
        renameButton = view.findViewById(R.id.btn_rename);
        addButton = view.findViewById(R.id.btn_add);
        leaveButton = view.findViewById(R.id.btn_leave);
        memberList = view.findViewById(R.id.rv_list);

        pushAlertSwitch.setOnClickListener(this);
        renameButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        leaveButton.setOnClickListener(this);

        // Row taps come back through onMemberClicked, which looks the contact up again by
        // position.
        memberAdapter = new ChatMemberListAdapter(getActivity(), this::onMemberClicked);

        // Stable ids come from ChatMemberListAdapter.getItemId, which uses each contact's own item
        // id.
        memberAdapter.setHasStableIds(true);

        setupRecyclerView(memberList, memberAdapter);
    }

    @Override
    public void onClick(View v) {
        if (clickListener == null) {
            return;
        }

        // Dispatches on the view id of the four drawer controls. When the listener is null, even
        // ids handled by the base class get no action.
        switch (v.getId()) {
            case R.id.sw_noti:
                clickListener.onPushAlert(isPushAlertChecked());
                break;
            case R.id.btn_rename:
                clickListener.onRename();
                break;
            case R.id.btn_add:
                clickListener.onAdd();
                break;
            case R.id.btn_leave:
                clickListener.onLeave();
                break;
            default:
                // Ids other than the four drawer controls fall through to BaseDrawerLayout's
                // handling.
                super.onClick(v);
                break;
        }
    }

    /**
     * Redraws every row without replacing the items, for example after contact names change
     * elsewhere.
     */
    public void refresh() {
        if (memberAdapter == null) {
            return;
        }

        memberAdapter.notifyDataSetChanged();
    }

    public void setPushAlertEnabled(boolean enable) {
        if (pushAlertSwitch == null) {
            return;
        }

        // Both flags are set so a disabled switch neither takes clicks nor looks active.
        pushAlertSwitch.setClickable(enable);
        pushAlertSwitch.setEnabled(enable);
    }

    public void update(List<AccountContact> accountContacts) {
        if (memberAdapter == null) {
            return;
        }

        memberAdapter.setItems(accountContacts);

        // Re-checked after setItems so the add button follows the new member count.
        boolean hasMember = hasVisibleMembers();

        setAddButtonState(hasMember, hasMember);
    }

    public void updatePushAlert(boolean bChecked) {
        if (pushAlertSwitch == null) {
            return;
        }

        // setChecked is only called when the state differs. It does not fire the click listener,
        // so updating from the server does not echo back as onPushAlert.
        if (bChecked != isPushAlertChecked()) {
            setPushAlertChecked(bChecked);
        }

        // Makes the switch clickable again after setPushAlertEnabled(false), but leaves its
        // enabled flag as it was.
        pushAlertSwitch.setClickable(true);
    }

    public void updateUi(String groupId, String chatroomId, boolean isCloseChatroom) {
        Chatroom chatroom = null;

        if (!Utils.isEmpty(chatroomId)) {
            chatroom = ChatroomDB.getInstance().get(chatroomId);
        }

        // An empty chatroomId, or a room not found in ChatroomDB, shows alerts as on.
        setPushAlertChecked(chatroom == null || chatroom.isPushAlert());

        // Leave stays visible in every case, including closed rooms.
        setLeaveButtonVisible(true);

        // A closed room hides rename and add regardless of group type or members.
        if (isCloseChatroom) {
            setRenameButtonVisible(false);
            setAddButtonState(false, false);

            return;
        }

        setRenameButtonVisible(!Group.isB2C(groupId) && chatroom != null); // b2c인 경우 또는 대화방 정보가 없는 경우에는 이름 변경 숨김
        // Add is shown and enabled only when hasVisibleMembers holds.
        setAddButtonState(hasVisibleMembers(), hasVisibleMembers());
    }

}
