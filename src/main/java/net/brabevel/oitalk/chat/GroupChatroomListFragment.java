/*
 * Shows the chatrooms of one group in a swipe-to-refresh RecyclerView, or an empty-state view when
 * there are none. onCreateView inflates and wires the views through initView first. Only then does
 * it create a ChatroomListPresenter over a ChatroomListModel built from the arguments of
 * newInstance, and call its onStart. User actions go to the presenter: a tap opens the room, and a
 * long press opens a menu that leads to a delete confirmation. The presenter answers through the
 * contract methods such as updateUi and startChatActivity. Resume, returning to the foreground and
 * sync broadcasts ask the presenter to reload. onDestroyView releases the presenter and nulls the
 * view fields, which is why the callbacks check for null.
 */
package net.brabevel.oitalk.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.chat.model.ChatroomListModel;
import net.brabevel.oitalk.chat.presenter.ChatroomListContract;
import net.brabevel.oitalk.chat.presenter.ChatroomListPresenter;
import net.brabevel.oitalk.customview.swiperefreshlayout.CustomSwipeRefreshLayout;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.fragment.GroupHomeFragment;
import net.brabevel.oitalk.group.GroupTabType;
import net.brabevel.oitalk.group.main.GroupMainActivity;

public class GroupChatroomListFragment extends BaseFragmentV2 implements ChatroomListContract.View {
    /**
     * The view fields and the presenter are set while the view is created and set to null in
     * onDestroyView. Late presenter callbacks must therefore tolerate null.
     */
    private CustomSwipeRefreshLayout swipeRefresh = null;
    private RecyclerView recyclerView = null;
    private ChatroomListAdapter adapter = null;
    private View emptyView = null;
    private ChatroomListContract.Presenter presenter = null;
    /**
     * A null argument is left out of the bundle, so its key is absent rather than mapped to null.
     * The bundle is later passed as is to ChatroomListModel.
     */
    public static GroupChatroomListFragment newInstance(String param1, String param2, GroupTabType tabType) {
        GroupChatroomListFragment fragment = new GroupChatroomListFragment();
        Bundle args = new Bundle();
        if (param1 !=null ) {
            args.putString("group_id", param1);
        }
        if (param2 != null) {
            args.putString("party_id", param2);
        }
        if (tabType != null) {
            args.putSerializable("tab_type", tabType);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Vertical, top-to-bottom list with a drawable divider between rows and item prefetch enabled.
     */
    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull ChatroomListAdapter adapter) {
        Drawable divider = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false);
        ((LinearLayoutManager) layoutManager).setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DrawableDividerItemDecorator(divider));
        recyclerView.setAdapter(adapter);
    }
    /**
     * Fills the empty-state placeholder with the chat icon and texts. In the description, the live
     * chat label and the default chat label are each set in bold with their own highlight color.
     * Returns null when the layout has no such view, so updateUi then skips it.
     */
    private View setupEmptyView(View emptyView) {
        if (emptyView == null) {
            return null;
        }
        ((View) emptyView.findViewById(R.id.v_symbol)).setBackgroundResource(R.drawable.icon_chat_empty);
        ((TextView) emptyView.findViewById(R.id.tv_msg)).setText(R.string.msg_empty_chat_list);

        TextView tvDesc = emptyView.findViewById(R.id.tv_desc);
        SpannableStringBuilder spb = Utils.getHighlightText(emptyView.getContext(), getString(R.string.msg_chat_desc), getString(R.string.label_livechat),
                R.color.color_livechat_highlight_text, Typeface.BOLD);
        Utils.setSpannableStringBuilder(emptyView.getContext(), spb, spb.toString(), getString(R.string.label_default_chat),
                R.color.color_defaultchat_highlight_text, Typeface.BOLD);
        tvDesc.setText(spb);

        ((TextView) emptyView.findViewById(R.id.tv_desc1)).setText(R.string.msg_chat_desc1);
        ((TextView) emptyView.findViewById(R.id.tv_label)).setText(R.string.label_start_chat);

        FrameLayout btnStart = emptyView.findViewById(R.id.btn_start);
        // INVISIBLE rather than GONE keeps the button's space in the layout; its click goes to a
        // handler with no body.
        btnStart.setVisibility(View.INVISIBLE);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmptyViewClick(v);
            }
        });

        return emptyView;
    }
    private static void onEmptyViewClick(View view) {
        /**
         * TODO: Not implemented
         */
    }
    /**
     * Bound to the swipe gesture. It drops the adapter's cached data before the presenter
     * refreshes, so the refreshed list is not mixed with stale entries.
     */
    private void reloadChatrooms() {
        adapter.clearCached();
        if (presenter != null) presenter.refresh();
    }
    private void onDeleteDialogResult(Chatroom model, int resultCode) {
        // Only the positive button deletes; cancel and any other dismissal leave the room in
        // place.
        if (this.presenter != null && resultCode == DialogInterface.BUTTON_POSITIVE) {
            this.presenter.clickDeleteRoom(model);
        }
    }
    /**
     * The chosen index and data are ignored, so any menu entry leads to the delete confirmation.
     */
    private void onListMenuItemSelected(Chatroom model, int index, Object item) {
        this.showDeleteChatroom(model);
    }

    @Override
    public View initView(View view) {
        // Captured so the anonymous listener below can reach the fragment's fields.
        GroupChatroomListFragment _this = this;
        // Pull-to-refresh is wired only when the inflated root is the custom swipe layout. Both
        // the list and the empty view are registered as children that can start the gesture.
        if (view instanceof CustomSwipeRefreshLayout) {
            this.swipeRefresh = (CustomSwipeRefreshLayout) view;
            this.swipeRefresh.setOnRefreshListener(() -> reloadChatrooms());
            this.swipeRefresh.setSwipeableChildren(R.id.rv_list, R.id.v_empty);
        }

        this.adapter = new ChatroomListAdapter(getParentActivity(), new OnChatroomListItemClickListener() {
            @Override
            public void onItemClicked(int i) {
                // A tap hands the room's group id and room id to the presenter; nothing happens if
                // the row has no model or the presenter is gone.
                Chatroom model = (Chatroom) _this.adapter.getItem(i);
                if (model != null && _this.presenter != null) {
                    _this.presenter.clickRoom(model.group_id, model._id);
                }
            }
            @Override
            public void onItemLongClicked(int i) {
                Chatroom model = (Chatroom) _this.adapter.getItem(i);
                if (model != null && _this.presenter != null) {
                    _this.showListMenu(model);
                }
            }
        }, GlideApp.with(this));
        // Rows are tracked across data changes by getItemId, so the adapter's ids must stay unique
        // and stable for each chatroom.
        adapter.setHasStableIds(true);

        this.recyclerView = view.findViewById(R.id.rv_list);
        this.setupRecyclerView(this.recyclerView, this.adapter);

        // The floating button is only fetched from MainActivity. Under GroupMainActivity it stays
        // null, and none of the listeners below are installed.
        FloatingActionButton floatingActionButton = null;
        if (getParentActivity() instanceof MainActivity) {
            floatingActionButton = ((MainActivity)getParentActivity()).getFloatingActionButton();
        } else if (getParentActivity() instanceof GroupMainActivity) {
        }
        if (floatingActionButton != null) {
            FloatingActionButton fab = floatingActionButton;
            // Observes touches to decide whether the current gesture is a vertical drag. It
            // returns false every time, so it never takes events away from the list.
            this.recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                    int action = e.getActionMasked();
                    if (action == MotionEvent.ACTION_DOWN) {
                        touchX = e.getX();
                        touchY = e.getY();
                        isDragging = false;
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        float deltaY = e.getY() - touchY;
                        if (!isDragging) {
                            // Movement is measured from the down point. Once the vertical distance
                            // reaches the touch slop, the flag stays set until the finger lifts or
                            // a scroll consumes it.
                            isDragging = Math.abs(deltaY) >= getTouchSlop();
                        }
                    } else if (action == MotionEvent.ACTION_UP) {
                        // Clearing the flag on lift means scrolls from a fling that continues
                        // afterwards do not toggle the button.
                        isDragging = false;
                        rv.performClick();
                    }
                    return false;
                }

                @Override
                public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            });
            // Hides the button while the user drags the content upward and shows it again when
            // dragging back.
            this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    if (isDragging) {
                        // dy > 0 means the list scrolled toward later items, as when a finger
                        // drags upward past the slop; dy < 0 is the reverse.
                        if (dy > 0 && fab.isShown()) {
                            fab.hide();
                        } else if (dy < 0 && !fab.isShown()) {
                            fab.show();
                        }
                        // Consumed after each handled scroll; a later move still past the slop
                        // sets it again, so a long drag can keep toggling.
                        isDragging = false;
                    }
                }
            });
        }
        // The list does not pass scrolls on to a nested-scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);

        this.emptyView = setupEmptyView(view.findViewById(R.id.v_empty));
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The views and adapter are built before the presenter exists, so they are in place when
        // presenter.onStart runs.
        View view = this.initView(inflater.inflate(R.layout.fragment_chatroom_list_v2, container, false));
        this.setPresenter(new ChatroomListPresenter(this, new ChatroomListModel(getParentActivity(), getArguments())));
        this.presenter.onStart(null);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the refresh layout and the presenter, then clears the references. Any presenter
        // callback arriving after this finds null fields and does nothing.
        if (this.swipeRefresh != null) this.swipeRefresh.uninit();
        this.swipeRefresh = null;
        this.adapter = null;
        this.emptyView = null;
        if (this.presenter != null) this.presenter.onDestroy();
        this.presenter = null;
        super.onDestroyView();
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onReceiver(Intent intent) {
        // Any of the three sync actions reloads the list through the presenter and counts as
        // handled, even when the presenter is gone. Other intents go to the base fragment.
        if ("net.brabevel.oitalk.sync_group_chatroom".equals(intent.getAction())
                || "net.brabevel.oitalk.sync_group_chat_room".equals(intent.getAction())
                || "net.brabevel.oitalk.sync_chat_room".equals(intent.getAction())) {
            if (this.presenter != null) {
                this.presenter.onResume();
            }
            return true;
        } else return super.onReceiver(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.trace("+++++++++ chatroomlist group onresume");
        if (this.presenter != null) this.presenter.onResume();
    }

    @Override
    public void onReturnedToForeground() {
        // Coming back to the foreground does a full refresh, where onResume and the sync
        // broadcasts call presenter.onResume.
        if (presenter == null) return;
        presenter.refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setPresenter(ChatroomListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showDeleteChatroom(Chatroom model) {
        GroupChatroomListFragment _this = this;
        ((MessageBox.Builder) ((MessageBox.Builder) ((MessageBox.Builder) MessageBox.with(getParentActivity())
                .setTitle(getString(R.string.label_alert)))
                .setMessage(getString(model.isAlone() ? R.string.confirm_msg_waring_delete_my_chatroom : R.string.confirm_msg_waring_delete_chatroom)))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setOnDismissListener(result -> {
                    _this.onDeleteDialogResult(model, result);
                }))
                .show();
    }

    @Override
    public void showErrorBox(int titleResid, String... message) {
        /**
         * TODO: Not implemented
         */
    }

    @Override
    public void showErrorToast(int errorCode) {
        /**
         * TODO: Not Implemented
         */
    }

    @Override
    public void showListMenu(Chatroom model) {
        GroupChatroomListFragment _this = this;
        // Each label from the string array is paired with its position as item data; for example,
        // the second label carries the Integer 1.
        String[] labelArr = getResources().getStringArray(R.array.chatroom_dailog_list);
        List<LBItem> listItems = new ArrayList<>();
        for (int i = 0; i < labelArr.length; i++) {
            listItems.add(new LBItem(labelArr[i], (Object) i));
        }
        ((ListBox.Builder)ListBox.with(getParentActivity(), listItems)
                .setOnItemClickListener((idx, data) -> _this.onListMenuItemSelected(model, idx, data)))
                .show();
    }

    @Override
    public void startChatActivity(String localgroupId, String roomId) {
        Intent intent = new Intent(getParentActivity(), ChatActivityV2.class);
        intent.putExtra("group_id", localgroupId);
        intent.putExtra("room_id", roomId);
        // CLEAR_TOP with SINGLE_TOP reuses a ChatActivityV2 already in the task: activities above
        // it are finished and it receives the new intent instead of a second copy starting.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void startProgress() {
        /**
         * TODO: Not implemented
         */
    }

    @Override
    public void stopProgress(int orZeroMeansDelete) {
        /**
         * TODO: Not Implemented
         */
    }

    @Override
    public void stopProgress(int useZeroMeansDelete, Callbacks.Callback0 cb) {
        /**
         * TODO: Not Implemented
         */
    }

    @Override
    public void updateUi(List<Chatroom> items, int totalCount) {
        // Short form: no limit count and no badge refresh.
        this.updateUi(items, totalCount, 0, false);
    }

    @Override
    public void updateUi(List<Chatroom> items, int totalCount, int limitCount, boolean refreshChatBadge) {
        if (adapter != null) {
            adapter.setItems(items);
        }
        // Visibility follows totalCount, not the size of items. With totalCount 0, the empty view
        // shows and the list is GONE even if items is not empty.
        if (totalCount > 0) {
            if (emptyView != null) emptyView.setVisibility(View.GONE);
            if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
        } else {
            if (emptyView != null) emptyView.setVisibility(View.VISIBLE);
            if (recyclerView != null) recyclerView.setVisibility(View.GONE);
        }
        // Stops the refresh indicator after every update, whether the reload came from a swipe or
        // from elsewhere.
        if (this.swipeRefresh != null) this.swipeRefresh.onRefreshDone();

        // Badges refresh only when the caller asks and the parent fragment is a GroupHomeFragment.
        if (refreshChatBadge && getParentFragment() instanceof GroupHomeFragment) {
            ((GroupHomeFragment)getParentFragment()).refreshBadges();
        }
    }
}
