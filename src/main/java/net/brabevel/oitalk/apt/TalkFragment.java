/*
 * Shows the notification talk list for one group: a swipe-to-refresh list with a single header row
 * showing the account's point balance, followed by chats sorted newest first. On view creation it
 * first resolves the chatroom from the local database or the server and fetches the room's
 * properties and polls. It then loads chats from the local database on a background thread,
 * applies them on the main thread and fetches the account. The shared chatroom field supplies the
 * room and group ids for every later load and sync. Server syncs through ChatSyncWorker end in a
 * database reload, and pendingRefresh makes the next onResume run refresh. Swipes, broadcasts and
 * the point page result re-run parts of this chain.
 */
package net.brabevel.oitalk.apt;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks.Callback0;
import net.brabevel.common.util.Callbacks.Callback1;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.MainPresenter;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter.Section;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ChatSyncWorker;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.chat.data.ChatType;
import net.brabevel.oitalk.customview.swiperefreshlayout.CustomSwipeRefreshLayout;
import net.brabevel.oitalk.database.ChatroomDB;
import net.brabevel.oitalk.database.NotiTalkDB;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.webview.Params;

public class TalkFragment extends BaseFragmentV2 implements ChatType {

    // inject
    private CustomSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;

    /**
     * Group id from the fragment arguments: empty when the argument is absent, and left null when
     * there are no arguments at all.
     */
    private String groupId;

    /**
     * Resolved room, or null; getRoomId and getGroupIdOrDefault fall back to an empty room id and
     * the fixed default group id while it is null.
     */
    private Chatroom chatroom;
    private TalkAdapter talkAdapter;
    private TalkSectionedRecyclerViewAdapter sectionedAdapter;
    /**
     * Set when the startup account fetch fails, or after the sync that follows a successful fetch
     * completes; onResume checks it and runs refresh.
     */
    private boolean pendingRefresh = false;

    /**
     * Comma-separated field list sent with getChatroomPropertys, so the server returns only these
     * room properties.
     */
    private final String chatroomFields = "_id,creator_id,members,one2one_members,party,name,push_alert,do_not_push_notitalk,type,category,polls";

    public TalkFragment() {
        super();

        chatComparator = (chat1, chat2) -> {
            return compareChatsByRecency(chat1, chat2);
        };
    }

    /**
     * Sets up a vertical, non-reversed list with item prefetch and the divider decoration, then
     * attaches the given adapter, which initView passes as the sectioned adapter wrapping
     * talkAdapter.
     */
    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull BaseRecyclerViewAdapter adapter) {
        Drawable itemDivider = ContextCompat.getDrawable(getContext(), R.drawable.talk_list_item_divider);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setItemPrefetchEnabled(true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new TalkDividerDecoration(itemDivider));
        recyclerView.setAdapter(adapter);
    }

    /**
     * False before initView creates the sectioned adapter; the divider decoration uses it to skip
     * header rows.
     */
    private boolean isSectionedPosition(int position) {
        return sectionedAdapter != null && sectionedAdapter.isSectioned(position);
    }

    /**
     * Every path ends in the callback once the server replies, whether or not a room was found.
     */
    private void loadChatroom(final String groupId, final Callback0 callback) {
        chatroom = ChatroomDB.getInstance().findNotiTalkRoom(groupId, MyAccount.getInstance().getId());
        if (chatroom != null) {
            // When the room is known locally, only its properties and polls are refreshed before
            // the callback runs.
            getChatroomProperys(chatroom._id, code -> runDoneCallback(callback, code));
            return;
        }

        List<String> roomItems = new ArrayList<>();
        roomItems.add(groupId);
        roomItems.add(MyAccount.getInstance().getId());

        // When the room is not in the local database, it is looked up on the server by the
        // comma-joined group id and own account id, under the fixed default group id.
        ApiClient.getInstance().findChatroom("000000010000010001000000", false, TextUtils.join(",", roomItems), "nor", (code, result) -> {
            handleChatroomLookup(callback, code, result);
        });
    }

    /**
     * Ignores the code: the callback runs whatever the result, when one is given.
     */
    private static void runDoneCallback(Callback0 callback, int code) {
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * Behaves the same as runDoneCallback; it is used on the server lookup path.
     */
    private static void runFallbackCallback(Callback0 callback, int code) {
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * On a failed lookup, or when no room is found, the callback runs at once; otherwise it runs
     * after the properties request returns.
     */
    private void handleChatroomLookup(Callback0 callback, int code, Object result) {
        if (code != 0) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }

        // The first room in the result replaces the field; a null or empty list leaves chatroom
        // null, as the local lookup left it.
        List<Chatroom> list = result != null ? (List<Chatroom>) result : null;
        if (list != null && !list.isEmpty()) {
            setChatroom(list.get(0));
        }

        if (chatroom == null) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }

        getChatroomProperys(chatroom._id, code1 -> {
            runFallbackCallback(callback, code1);
        });
    }

    // newest first
    private static int compareChatsByRecency(Chat chat1, Chat chat2) {
        // The arguments are swapped to reverse Chat's own ordering.
        return chat2.compareTo(chat1);
    }

    /**
     * Runs on the background thread started by loadChatsInBackground, and touches views only
     * through executeMainThread.
     */
    private void loadChatsFromDb(Callback0 callback) {
        boolean isOnGoingVoting = isOnGoingVoting();
        List<Chat> records = NotiTalkDB.getInstance().getLastChats(getRoomId());
        // Only the first poll record in database order gets the flag, and only while some poll of
        // the room is still open.
        if (isOnGoingVoting) {
            for (Chat record : records) {
                if ("poll".equals(record.type)) {
                    record.isOnGoingVoting = isOnGoingVoting;
                    break;
                }
            }
        }

        // Lists of zero or one record are already in order.
        if (records.size() > 1) {
            Collections.sort(records, chatComparator);
        }

        // Adapters and views may only be changed on the main thread.
        executeMainThread(() -> {
            applyLoadedChats(records, callback);
        });
    }

    /**
     * The header and list are replaced together; the presenter is then told badges are done, the
     * spinner stops, and the callback runs last.
     */
    private void applyLoadedChats(List<Chat> chats, Callback0 callback) {
        updateAdapters(buildSectionList(), chats);
        updateMainPresenterBadges();
        hideRefreshIndicator();
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * Only a MainPresenter is notified; a null or other presenter is ignored.
     */
    private void updateMainPresenterBadges() {
        BasePresenter presenter = this.presenter;
        if (presenter instanceof MainPresenter) {
            ((MainPresenter)presenter).onBadgesDone();
        }
    }

    /**
     * The layout is null before initView has run.
     */
    private void hideRefreshIndicator() {
        if (swipeRefreshLayout == null) {
            return;
        }

        swipeRefreshLayout.onRefreshDone();
    }

    /**
     * A successful account fetch starts a server sync whose completion sets pendingRefresh; a
     * failed fetch sets it at once, so the next onResume runs refresh.
     */
    private void onSyncResult(int code) {
        if (code == 0) {
            syncNotiTalk(() -> {
                markNeedsRefresh();
            });
            return;
        }

        pendingRefresh = true;
    }

    private void setChatroom(Chatroom chatroom) {
        this.chatroom = chatroom;
    }

    /**
     * Second step of the startup chain: database load, then account fetch, then onSyncResult.
     */
    private void refreshAfterChatroom() {
        loadChatsInBackground(() -> refreshAfterAccount());
    }

    private void refreshAfterAccount() {
        fetchAccount(code -> onSyncResult(code));
    }

    /**
     * The empty view shows for a null or empty list; either adapter may be null if initView has
     * not run yet.
     */
    private void updateAdapters(List<Section> sections, List<Chat> chats) {
        if (emptyView != null) {
            emptyView.setVisibility(chats == null || chats.isEmpty() ? View.VISIBLE : View.GONE);
        }

        if (sectionedAdapter != null) {
            sectionedAdapter.setItems(sections);
        }

        if (talkAdapter != null) {
            talkAdapter.setItems(chats);
        }
    }

    /**
     * The result comes back to onActivityResult under REQ_CODE_MY_POINT.
     */
    private void openMyPointPage() {
        // The point page URL, with a debug=false query, goes to AptActivity in the params extra.
        Params params = new Params();
        params.url = Config.getMyPointUrl() + "?debug=false";


        Intent intent = new Intent(getParentActivity(), AptActivity.class);
        intent.putExtra("params", params);
        startActivityForResult(intent, REQ_CODE_MY_POINT);
    }

    private void onNotiTalkClicked(int position) {
        if (presenter == null) {
            return;
        }

        // The click position is mapped through the sectioned adapter before the lookup; with no
        // sectioned adapter it becomes -1.
        int realPosition = toSectionedPosition(position);

        // A null chat ends the click without reaching the presenter.
        Chat chat = talkAdapter.getItem(realPosition);
        if (chat == null) {
            return;
        }

        BasePresenter presenter = this.presenter;
        if (presenter instanceof MainPresenter) {
            ((MainPresenter)presenter).clickNotiTalk(chat);
        }
    }

    /**
     * Any header click opens the point page, whatever the position.
     */
    private void onSectionHeaderClicked(int position) {
        openMyPointPage();
    }

    /**
     * A failed account fetch ends the refresh here; otherwise the room is re-resolved and a server
     * sync follows, whose success reloads the list.
     */
    private void onRefreshAccount(int code) {
        if (code != 0) {
            return;
        }

        loadChatroom(groupId, () -> {
            syncChatsAfterRefresh();
        });
    }

    /**
     * Rebuilds the header from the current account point value and forces a full rebind, so the
     * new text is drawn.
     */
    private void refreshSectionItems() {
        if (sectionedAdapter == null) {
            return;
        }

        sectionedAdapter.setItems(buildSectionList());
        sectionedAdapter.notifyDataSetChanged();
    }

    private void syncChatsAfterRefresh() {
        syncNotiTalk(null);
    }

    /**
     * The callback runs on the main thread after the chats are applied.
     */
    private void loadChatsInBackground(Callback0 callback) {
        executeBackgroundThread(() -> {
            loadChatsFromDb(callback);
        });
    }

    /**
     * Uses the chatroom's group id, or the fixed default group when no room is resolved. Errors
     * only hide the refresh indicator, so the callback fires only after a successful sync and the reload that follows
     * it.
     */
    private void syncNotiTalk(final Callback0 callback) {
        String groupId = getGroupIdOrDefault();
        String roomId = getRoomId();
        // The room may not be resolved yet, in which case the sync gets the fixed default group id
        // and an empty room id.
        ChatSyncWorker.getInstance().sync(new ChatSyncWorker.Item(groupId, roomId, new ChatSyncWorker.OnNotiTalkListener() {
            @Override
            public void onError(int code) {
                Debug.trace("++++++ TalkFragment syncNotiTalk error code = " + code);
                // hideRefreshIndicator touches views, so the error path moves to the main thread.
                executeMainThread(() -> {
                    hideRefreshIndicator();
                });
            }

            @Override
            public void onSyncDone(Api.ChatInfos.Data data) {
                // A successful sync reloads from the database and passes the caller's callback
                // along.
                loadChatsInBackground(callback);
            }
        }));
    }

    private void markNeedsRefresh() {
        pendingRefresh = true;
    }

    /**
     * Reloads from the database only, with no server sync; used for the add broadcast.
     */
    private void reloadChats() {
        loadChatsInBackground(null);
    }

    /**
     * Server sync followed by a database reload, with no callback.
     */
    private void syncNotiTalkOnly() {
        syncNotiTalk(null);
    }

    /**
     * Returns -1 when there is no sectioned adapter.
     */
    private int toSectionedPosition(int position) {
        return sectionedAdapter != null ? sectionedAdapter.getSectionedPosition(position) : -1;
    }

    private List<Section> buildSectionList() {
        List<Section> sectionList = new ArrayList<>();
        // One header section whose title is the account point balance, passed through the shared
        // decimal format.
        sectionList.add(new Section("" + Utils.getDecimalFormat(MyAccount.getInstance().getPoint()), 0, -1, false, false, false));
        return sectionList;
    }

    /**
     * The group id travels in the arguments under group_id and is read back in onCreateView; the
     * presenter is set directly on the instance.
     */
    public static TalkFragment newInstance(String groupId, BasePresenter presenter) {
        Bundle args = new Bundle();
        args.putString("group_id", groupId);

        TalkFragment fragment = new TalkFragment();
        fragment.setArguments(args);
        fragment.setPresenter(presenter);

        return fragment;
    }

    /**
     * A null or empty poll list stores nothing; otherwise each poll gets one database insert.
     */
    private void insertChatroomPolls(String groupId, String roomId, List<Poll> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        for (Poll item: items) {
            ChatroomDB.getInstance().insertChatroomPoll(groupId, roomId, item);
        }
    }

    // region # webservice api
    private void fetchAccount(Callback1 callback) {
        // Fetches the account by its own id; the reply goes to handleAccountLookup.
        ApiClient.getInstance().getAccount(MyAccount.getInstance().getId(), (code, result) -> {
            handleAccountLookup(callback, code, result);
        });
    }

    private void handleAccountLookup(Callback1 callback, int code, Object result) {
        // The header is rebuilt whether or not the fetch succeeded, and then the code is passed
        // on.
        refreshSectionItems();

        if (callback != null) {
            callback.onDone(code);
        }
    }
    // endregion

    // region # ui override
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // initView runs first, so the adapters and views exist when the loads below finish.
        View contentView = initView(inflater.inflate(R.layout.fragment_talk, container, false));

        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("group_id", "");
        }

        // Starts clean; the startup chain may set the flag again when it ends.
        pendingRefresh = false;

        // Shows the header with the locally known point balance before any server reply.
        refreshSectionItems();

        // Startup chain: resolve the room, load chats from the database, fetch the account, then
        // sync with the server.
        loadChatroom(groupId, () -> {
            refreshAfterChatroom();
        });

        return contentView;
    }

    @Override
    public View initView(View rootView) {
        // inject
        swipeRefreshLayout = (CustomSwipeRefreshLayout)rootView.findViewById(R.id.v_swipe_refresh);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.rv_list);

        emptyView = rootView.findViewById(R.id.v_empty_view);

        // initialize
        swipeRefreshLayout.setSwipeableChildren(R.id.v_empty_view, R.id.rv_list);
        // A swipe runs the same path as refresh: account, room, sync, then reload.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            refresh();
        });

        ((TextView)emptyView.findViewById(R.id.tv_msg)).setText(getString(R.string.msg_empty_talk));
        talkAdapter = new TalkAdapter(getParentActivity(), position -> {
            onNotiTalkClicked(position);
        });
        // Stable ids come from TalkAdapter.getItemId, which uses each chat's own id.
        talkAdapter.setHasStableIds(true);

        // The sectioned adapter wraps talkAdapter and adds the point header row; it is the adapter
        // the RecyclerView receives.
        sectionedAdapter = new TalkSectionedRecyclerViewAdapter(getParentActivity(), talkAdapter, (position) -> {
            onSectionHeaderClicked(position);
        });

        setupRecyclerView(recyclerView, sectionedAdapter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        Debug.trace("***** TalkFragment onResume");
        // A refresh runs here only when an earlier step set the flag.
        if (pendingRefresh) {
            refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Debug.trace("***** TalkFragment onPause");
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
    public void onReturnedToForeground() {
        Debug.trace("***** TalkFragment onReturnedToForeground");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // REQ_CODE_MY_POINT matches openMyPointPage. The header is redrawn whatever the resultCode.
        switch (requestCode) {
            // Matches the request code used by openMyPointPage.
            case REQ_CODE_MY_POINT:
                Debug.trace("++++ My Point Result");
                refreshSectionItems();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }
    // endregion

    // region # ui support methods
    @Override
    public void refresh() {
        // The account is fetched first so the header shows the new points; then onRefreshAccount
        // re-resolves the room, syncs and reloads.
        fetchAccount(code -> {
            onRefreshAccount(code);
        });
    }

    @Override
    public boolean onReceiver(Intent intent) {
        String action = intent.getAction();
        Debug.trace("++++++ TalkFragment onReceiver action = " + action);

        // The sync broadcast re-resolves the room, then syncs with the server and reloads; the add
        // broadcast re-resolves the room and reloads from the database only. Both report the
        // intent as handled.
        switch (action) {
            case "net.brabevel.oitalk.sync_noti_talk":
                loadChatroom(groupId, () -> {
                    syncNotiTalkOnly();
                });

                return true;
            case "net.brabevel.oitalk.add_noti_talk":
                loadChatroom(groupId, () -> {
                    reloadChats();
                });

                return true;
        }

        // Other actions are left to the base fragment.
        return super.onReceiver(intent);
    }

    public String getRoomId() {
        // Returns an empty string while no room is resolved.
        return chatroom != null ? chatroom._id : "";
    }

    /**
     * Both callers pass a chatroom _id as the groupId parameter; only the fields in chatroomFields
     * are requested.
     */
    public void getChatroomProperys(final String groupId, Callback1 callback) {
        ApiClient.getInstance().getChatroomPropertys(groupId, chatroomFields, (code, result) -> {
            handleChatroomProperties(groupId, callback, code, result);
        });
    }

    private void handleChatroomProperties(String groupId, Callback1 callback, int code, Object result) {
        // Polls are stored only for a successful reply holding a noti-talk Chatroom, under the
        // fixed default group id, with the groupId parameter as the room id; the callback gets the
        // code in every case.
        if (code == 0 && (result instanceof Chatroom)) {
            Chatroom item = (Chatroom)result;
            if (item.isNotiTalk()) {
                insertChatroomPolls("000000010000010001000000", groupId, item.polls);
            }
        }

        if (callback != null) {
            callback.onDone(code);
        }
    }

    /**
     * Set in the constructor to compareChatsByRecency, and used to sort chats loaded from the
     * database.
     */
    private Comparator<Chat> chatComparator;

    /**
     * Falls back to the fixed default group id while no room is resolved.
     */
    private String getGroupIdOrDefault() {
        return chatroom != null ? chatroom.group_id : "000000010000010001000000";
    }

    /**
     * Returns true as soon as one stored poll for the room ends after now. For example, now at
     * 10,000 ms and an end_dt converting to 12,000 ms gives a diff of -2,000, so voting is
     * ongoing; an end at 9,000 gives 1,000 and the loop moves on. With no polls it returns false.
     */
    public boolean isOnGoingVoting() {
        List<Poll> items = ChatroomDB.getInstance().getChatroomPolls(getGroupIdOrDefault(), getRoomId());
        for (Poll item: items) {
            long now = DateUtil.getCurrentTimeMillis();
            long diff = now - DateUtil.convertUTCToLocalTimeMillis(item.end_dt);
            if (diff < 0) {
                return true;
            }
        }

        return false;
    }
    // endregion

    private class TalkDividerDecoration extends DrawableDividerItemDecorator {

        public TalkDividerDecoration(Drawable drawable) {
            super(drawable);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Without an adapter, positions cannot be mapped, so nothing is drawn.
            if (parent.getAdapter() == null) {
                return;
            }

            // Dividers span the list width inside its horizontal padding.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                if (child == null) {
                    continue;
                }

                int position = parent.getChildAdapterPosition(child);
                if (!isSectionedPosition(position)) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                    // The divider sits just below the child's bottom margin and is as tall as the
                    // drawable. For example, a bottom of 200, a bottomMargin of 4 and an intrinsic
                    // height of 2 give bounds from 204 to 206.
                    int top = child.getBottom() + params.bottomMargin;
                    int bottom = top + drawable.getIntrinsicHeight();

                    drawable.setBounds(left, top, right, bottom);
                    drawable.draw(c);
                }
            }
        }
    }
}
