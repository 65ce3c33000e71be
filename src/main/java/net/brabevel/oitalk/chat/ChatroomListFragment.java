/*
 * Shows the chat room list as the view half of a presenter contract. onCreateView inflates the
 * layout, and initView wires pull-to-refresh, the adapter and RecyclerView, hiding and showing the
 * floating button on drag-scrolls, and the empty-state panel. Only then is a ChatroomListPresenter
 * created, with a model built from the parent activity and the fragment arguments, and started.
 * The presenter calls back into updateUi, the progress methods, dialogs and startChatActivity. A
 * tap opens a room through the presenter, while a long press opens a menu that leads to a delete
 * confirmation. Reloads come from swipe, sync broadcasts, resume and return to foreground.
 * onDestroyView drops the views and the presenter, so methods here check them for null first.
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
import net.brabevel.oitalk.fragment.ChatHomeFragment;
import net.brabevel.oitalk.group.main.GroupMainActivity;

public class ChatroomListFragment extends BaseFragmentV2 implements ChatroomListContract.View {
    /**
     * Null ids are left out of the bundle rather than stored as null keys. The bundle later goes
     * to ChatroomListModel as its arguments.
     */
    public static ChatroomListFragment newInstance(String group_id, String partyId) {
        ChatroomListFragment fragment = new ChatroomListFragment();
        Bundle args = new Bundle();
        if(group_id != null)
            args.putString("group_id", group_id);
        if(partyId != null)
            args.putString("party_id", partyId);

        fragment.setArguments(args);

        return fragment;
    }
    /**
     * View references are set in initView and cleared in onDestroyView. The presenter is set in
     * onCreateView through setPresenter.
     */
    private CustomSwipeRefreshLayout swipeRefreshLayout = null;
    private RecyclerView recyclerView = null;
    private ChatroomListAdapter adapter = null;
    private View emptyView = null;
    private ChatroomListContract.Presenter presenter = null;

    private void setupRecyclerView(@NonNull RecyclerView recyclerView,
                                   @NonNull ChatroomListAdapter adapter) {
        Drawable divider = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(),
                LinearLayoutManager.VERTICAL, false);
        layoutManager.setItemPrefetchEnabled(true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DrawableDividerItemDecorator(divider));
        recyclerView.setAdapter(adapter);
    }

    private View bindEmptyView(@Nullable View v) {
        if(v == null)
            return null;

        // Fills the shared empty-state layout with chat-specific icon and texts.
        v.findViewById(R.id.v_symbol).setBackgroundResource(R.drawable.icon_chat_empty);
        ((TextView)v.findViewById(R.id.tv_msg)).setText(R.string.msg_empty_chat_list);

        TextView tvDesc = v.findViewById(R.id.tv_desc);
        // Bolds and colours the live chat label inside the description. The next call colours the
        // default chat label within the same builder, searching its current text.
        SpannableStringBuilder builder = Utils.getHighlightText(v.getContext(), getString(R.string.msg_chat_desc), getString(R.string.label_livechat), R.color.color_livechat_highlight_text, Typeface.BOLD);
        Utils.setSpannableStringBuilder(v.getContext(), builder, builder.toString(), getString(R.string.label_default_chat), R.color.color_defaultchat_highlight_text, Typeface.BOLD);
        tvDesc.setText(builder);

        ((TextView)v.findViewById(R.id.tv_desc1)).setText(R.string.msg_chat_desc1);
        ((TextView)v.findViewById(R.id.tv_label)).setText(R.string.label_start_chat);
        FrameLayout btnStart = v.findViewById(R.id.btn_start);
        // INVISIBLE rather than GONE keeps the button's space in the layout while hiding it.
        btnStart.setVisibility(View.INVISIBLE);
        btnStart.setOnClickListener(v1 -> {
            onEmptyButtonClicked(v1);
        });
        return v;
    }

    private static void onEmptyButtonClicked(View v) {
    }

    private void refreshList(){
        // Drops the shared contact cache before asking the presenter to reload. This is the
        // swipe-refresh path.
        adapter.clearCached();
        if(presenter != null) {
            presenter.refresh();
        }
    }

    private void onDeleteConfirmed(Chatroom room, int resultType){
        if(presenter == null)
            return;
        // Only the positive button deletes; any other dismiss result leaves the room alone.
        if (resultType == DialogInterface.BUTTON_POSITIVE) {
            presenter.clickDeleteRoom(room);
        }
    }

    private void onListMenuItemSelected(Chatroom room, int index, Object object) {
        // Every menu entry leads to the delete confirmation, whatever its index or item.
        showDeleteChatroom(room);
    }

    @Override
    public boolean isSwipeRefreshEnabled() {
        // False when there is no refresh layout, that is before initView, after onDestroyView, or
        // when the root view is not a CustomSwipeRefreshLayout.
        if(swipeRefreshLayout != null)
            return swipeRefreshLayout.isEnabled();
        return false;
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
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // initView runs first, so the adapter and views exist before the presenter is created and
        // started.
        View rootView = initView(inflater.inflate(R.layout.fragment_chatroom_list_v2, container,
                false));
        setPresenter(new ChatroomListPresenter(this, new ChatroomListModel(getParentActivity(),
                getArguments())));
        presenter.onStart(null);

        return rootView;
    }

    @Override
    public View initView(View view) {
        // Pull-to-refresh works only when the inflated root is the custom refresh layout.
        // Otherwise swipeRefreshLayout stays null and the swipe-related methods do nothing.
        if(view instanceof CustomSwipeRefreshLayout) {
            swipeRefreshLayout = (CustomSwipeRefreshLayout) view;
            swipeRefreshLayout.setOnRefreshListener(() -> refreshList());
            // Both the list and the empty view count as swipeable children, so the pull gesture
            // also works when the list is empty.
            swipeRefreshLayout.setSwipeableChildren(R.id.rv_list, R.id.v_empty);
        }

        adapter = new ChatroomListAdapter(getParentActivity(), new OnChatroomListItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // Reads the adapter field at click time, so a click after onDestroyView would see
                // a null adapter.
                Chatroom room = adapter.getItem(position);
                if(room != null && presenter != null){
                   presenter.clickRoom(room.group_id, room._id);
                }
            }

            @Override
            public void onItemLongClicked(int position) {
                Chatroom entity = adapter.getItem(position);
                if(entity != null && presenter != null) {
                    showListMenu(entity);
                }
            }
        }, GlideApp.with(this));
        // Stable ids depend on ChatroomListAdapter.getItemId returning the room's id.
        adapter.setHasStableIds(true);

        recyclerView = view.findViewById(R.id.rv_list);
        setupRecyclerView(recyclerView, adapter);

        FloatingActionButton fabBtn = null;
        // Only MainActivity supplies a floating button. Under any other parent fab stays null and
        // neither the touch nor the scroll listener is added.
        if(getParentActivity() instanceof MainActivity){
            fabBtn = ((MainActivity)getParentActivity()).getFloatingActionButton();
        }else if(getParentActivity() instanceof GroupMainActivity){
            // 그룹채팅목록에서 floating button hide관련하여 처리할것이있으면,...
        }

        final FloatingActionButton fab = fabBtn;

        if(fab != null){
            // Only records whether the current gesture is a vertical drag. It returns false, so it
            // never takes events from the list.
            recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                    switch(e.getActionMasked()){
                        case MotionEvent.ACTION_DOWN:{
                            touchX = e.getX();
                            touchY = e.getY();
                            isDragging = false;
                        }
                        break;

                        case MotionEvent.ACTION_MOVE:{
                            float dy = e.getY() - touchY;
                            if(!isDragging){
                                // Drag starts once vertical travel from the down point reaches the
                                // touch slop. With a slop of 8 and a down at y=100, a move to 107
                                // is not a drag but a move to 110 is.
                                isDragging = (Math.abs(dy) >= getTouchSlop());
                            }
                        }
                        break;

                        case MotionEvent.ACTION_UP:{
                            isDragging = false;
                            rv.performClick();
                        }
                        break;

                        case MotionEvent.ACTION_CANCEL:
                            break;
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

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Scroll changes only toggle the button during a detected drag: scrolling down
                    // (dy > 0) hides a shown button and scrolling up shows a hidden one.
                    if(isDragging){
                        if (dy>0 && fab.isShown()) {
                            fab.hide();
                        } else if(dy<0 && !fab.isShown()) {
                            fab.show();
                        }
                        // Reset after one scroll callback. The next ACTION_MOVE re-checks the
                        // distance from the original down point.
                        isDragging = false;
                    }
                }
            });
        }

        // Null when the layout has no v_empty view; updateUi then skips the empty-state toggling.
        emptyView = bindEmptyView(view.findViewById(R.id.v_empty));

        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the refresh layout's own setup before its reference is dropped.
        if(swipeRefreshLayout != null){
            swipeRefreshLayout.uninit();
        }
        swipeRefreshLayout = null;
        adapter = null;
        emptyView = null;
        // Destroys the presenter before clearing it, and before the base class tears down the
        // view.
        if(presenter != null)
            presenter.onDestroy();
        presenter = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override @SuppressWarnings("ConstantConditions")
    public boolean onReceiver(Intent intent){
        final String action = intent.getAction();
        // Both sync action names trigger the same presenter.onResume reload, and returning true
        // marks the intent as handled. Any other action goes to the base receiver.
        if ("net.brabevel.oitalk.sync_chatroom".equals(action) || "net.brabevel.oitalk.sync_chat_room".equals(action)) {
            if(presenter != null){
                presenter.onResume();
            }
            return true;
        }
        return super.onReceiver(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads through the presenter every time the fragment resumes.
        if(presenter != null){
            presenter.onResume();
        }
    }

    @Override
    public void onReturnedToForeground() {
        if (presenter == null) return;
        // Asks for a fresh load but, unlike refreshList, leaves the contact cache as it is.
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
    public void setSwipeRefreshEnabled(boolean enabled) {
        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enabled);
            // Disabling also stops a running refresh spinner, so it does not stay visible while
            // swiping is off.
            if (!enabled) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void showDeleteChatroom(Chatroom room) {
        final MessageBox.Builder mb = (MessageBox.Builder) MessageBox.with(getParentActivity()).setTitle(getString(R.string.label_alert));
        // Rooms where the user is alone get a different warning text.
        final int messageId = room.isAlone() ? R.string.confirm_msg_waring_delete_my_chatroom : R.string.confirm_msg_waring_delete_chatroom;
        // The dismiss callback receives which button closed the box; onDeleteConfirmed acts only
        // on the positive one.
        mb.setMessage(getString(messageId)).setButtonType(BaseDialog.BTNType.OKCANCEL).setOnDismissListener(which -> {
            onDeleteConfirmed(room, which);
        }).show();
    }

    @Override
    public void showErrorBox(int messageId, String... args) {

    }

    @Override
    public void showErrorToast(int messageId) {

    }

    @Override
    public void showListMenu(Chatroom room) {
        final String[] values = getResources().getStringArray(R.array.chatroom_dailog_list);
        List<LBItem> lbItems = new ArrayList<>();
        for(int index = 0; index < values.length; index++){
            // Each entry carries its position in the string array as its value.
            lbItems.add(new LBItem(values[index], index));
        }

        ListBox.with(getParentActivity(), lbItems).setOnItemClickListener((position, item) -> {
            onListMenuItemSelected(room, position, item);
        }).show();

    }

    @Override
    public void startChatActivity(String group_id, String roomId) {
        Intent intent = new Intent(getParentActivity(), ChatActivityV2.class);
        intent.putExtra("group_id", group_id);
        intent.putExtra("room_id", roomId);
        // If a ChatActivityV2 already exists in the task, the activities above it are cleared and
        // that instance receives the new intent instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void startProgress() {
        if(presenter == null ) return;
        // Keeps the id returned by showProgress in the presenter, so the matching stopProgress
        // call can hide it.
        presenter.setProgressId(showProgress());
    }

    @Override
    public void stopProgress(int id) {
        stopProgress(id, null);
    }

    @Override
    public void stopProgress(int id, Callbacks.Callback0 callback) {
        hideProgress(id, callback);
        if (presenter == null) return;
        // Resets the stored id to -1 after the dialog is hidden.
        presenter.setProgressId(-1);
    }

    @Override
    public void updateUi(final List<Chatroom> list, int count) {
        if(adapter != null){
            adapter.setItems(list);
        }
        // A count above zero shows the list; zero or a negative count shows the empty view
        // instead. The list items are replaced either way.
        if(count > 0){
            if(emptyView != null){
                emptyView.setVisibility(View.GONE);
            }
            if(recyclerView != null){
                recyclerView.setVisibility(View.VISIBLE);
            }
        }else{
            // 빈 데이터 처리
            if(emptyView != null){
                emptyView.setVisibility(View.VISIBLE);
            }
            if(recyclerView != null){
                recyclerView.setVisibility(View.GONE);
            }
        }

        if(swipeRefreshLayout != null){
            // Ends the refresh indicator in both cases, whether the update came from a swipe or
            // not.
            swipeRefreshLayout.onRefreshDone();
        }
    }

    @Override
    public void updateUi(List<Chatroom> chatrooms, int inviteCount, int defaultChatCount, boolean cntUpdate) {
        if(adapter != null){
            adapter.setItems(chatrooms);
        }
        // Here visibility follows inviteCount: with 3 rooms and inviteCount 0, the empty view is
        // shown and the list hidden.
        if(inviteCount > 0){
            if(emptyView != null){
                emptyView.setVisibility(View.GONE);
            }
            if(recyclerView != null){
                recyclerView.setVisibility(View.VISIBLE);
            }
        }else{
            // 빈 데이터 처리
            if(emptyView != null){
                emptyView.setVisibility(View.VISIBLE);
            }
            if(recyclerView != null){
                recyclerView.setVisibility(View.GONE);
            }
        }

        if(swipeRefreshLayout != null){
            swipeRefreshLayout.onRefreshDone();
        }

        // Badge refresh is requested only when cntUpdate is set and the parent fragment is a
        // ChatHomeFragment; under any other parent nothing happens.
        if(cntUpdate) {
            if(getParentFragment() instanceof ChatHomeFragment)
                ((ChatHomeFragment)getParentFragment()).refreshBadges();
        }
    }
}
