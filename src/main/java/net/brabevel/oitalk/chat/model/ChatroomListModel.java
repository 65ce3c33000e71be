/*
 * Keeps one group's chat rooms, read from the local database and sorted, in a list that background
 * threads refill while the UI reads it. init loads once and then calls onInitDone. refresh asks
 * the server for rooms changed since the group's stored sync date, reloads, and then looks up
 * members of unnamed rooms so a further reload can show their names. After each load the listener
 * is called on the main thread and is checked for null first.
 */
package net.brabevel.oitalk.chat.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.brabevel.common.Debug;
import net.brabevel.common.util.NetworkUtil;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.AccountWorker;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.GroupUserWorker;
import net.brabevel.oitalk.api.data.AccountDatas;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.retrofit.data.GroupUserDatas;
import net.brabevel.oitalk.chat.Chatrooms;
import net.brabevel.oitalk.chat.presenter.ChatroomListContract;
import net.brabevel.oitalk.database.AccountDB;
import net.brabevel.oitalk.database.ChatroomDB;
import net.brabevel.oitalk.database.DataRepository;

// 채팅방 목록 모델 (기본 그룹 채팅 목록과 그룹 채팅 목록이 함께 사용)
public class ChatroomListModel extends BaseModel<ChatroomListContract.OnChatroomListListener> {

    /**
     * Used when the arguments give no group. Only this group feeds the shared Chatrooms cache on
     * load and on delete.
     */
    private static final String DEFAULT_GROUP_ID = "000000010000010001000000";

    private final List<Chatroom> items = new CopyOnWriteArrayList<>();

    private String groupId;

    public ChatroomListModel(Activity activity, Bundle args) {
        super(activity);
        // Bundle.getString returns the default for a missing key or a null value but not for an
        // empty string, which the check below replaces.
        groupId = (args != null) ? args.getString("group_id", DEFAULT_GROUP_ID) : DEFAULT_GROUP_ID;
        if (isEmpty(groupId)) {
            groupId = DEFAULT_GROUP_ID;
        }
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        beginInit();
        executeBackgroundThread(() -> {
            loadChatrooms();
            endInit();
            executeMainThread(() -> {
                if (getListener() != null) {
                    getListener().onInitDone();
                }
            });
        });
    }

    // 서버에서 변경된 채팅방 목록을 받아 DB에 저장한 뒤 다시 읽음
    public void refresh() {
        // A refresh that arrives while another one is waiting on the server is dropped and gets no
        // onRefreshDone.
        if (isSyncing()) {
            return;
        }
        // Offline or without a context, the list is just reread from the database and
        // onRefreshDone still fires, without the syncing flag being set.
        if (getAppContext() == null || !NetworkUtil.isConnected(getAppContext())) {
            executeBackgroundThread(() -> {
                loadChatrooms();
                executeMainThread(() -> notifyRefreshDone());
            });
            return;
        }
        beginSyncing();
        executeBackgroundThread(() -> {
            String syncDate = ChatroomDB.getInstance().getSyncDate(groupId);
            ApiClient.getInstance().getChatrooms(groupId, syncDate, (code, result) -> onChatroomsLoaded(code, result));
        });
    }

    /**
     * Runs on success and failure alike: the list is reloaded and the syncing flag cleared, and
     * then onError, if any, comes before onRefreshDone. An Integer result is reported as the error
     * code; otherwise code itself is reported.
     */
    private void onChatroomsLoaded(int code, Object result) {
        if (code != 0) {
            Debug.trace("**** chatroom list sync failed = " + result);
        }
        executeBackgroundThread(() -> {
            loadChatrooms();
            endSyncing();
            executeMainThread(() -> {
                if (code != 0 && getListener() != null) {
                    getListener().onError((result instanceof Integer) ? (Integer) result : code);
                }
                notifyRefreshDone();
            });
            fetchUnknownMembers();
        });
    }

    // 이름을 알 수 없는 대화 상대(기본 그룹은 계정, 그 외 그룹은 그룹 사용자)를 서버에서 받아 저장한 뒤 목록을 다시 그림
    private void fetchUnknownMembers() {
        // Collects each id once from rooms with no name, skipping the user's own id and ids
        // AccountDB already lists as unknown; two unnamed rooms with members [A, B] and [B, C]
        // give [A, B, C].
        List<String> ids = new ArrayList<>();
        for (Chatroom room : items) {
            if (!isEmpty(room.getName()) || room.getMemberIds() == null) continue;
            for (String id : room.getMemberIds()) {
                if (!MyAccount.getInstance().isSelf(id) && !ids.contains(id) && !AccountDB.getInstance().isExistUnknownId(id)) ids.add(id);
            }
        }
        if (ids.isEmpty()) return;
        // Both workers call onMembersFetched when they report, whatever the outcome, and that
        // reloads the list and sends onSyncDone.
        if (Group.isB2C(groupId)) {
            AccountWorker.getInstance().gets(new AccountWorker.Item(new AccountDatas("2", ids, ""), (done, code) -> onMembersFetched()));
        } else {
            GroupUserWorker.getInstance().gets(new GroupUserWorker.Item(groupId, new GroupUserDatas(ids), (done, code) -> onMembersFetched()));
        }
    }

    private void onMembersFetched() {
        executeBackgroundThread(() -> {
            loadChatrooms();
            executeMainThread(() -> {
                if (getListener() != null) getListener().onSyncDone();
            });
        });
    }

    private void notifyRefreshDone() {
        if (getListener() != null) {
            getListener().onRefreshDone(items.size());
        }
    }

    /**
     * The groupId parameter shadows the field: the delete request and the cache removal use the
     * given group, while the reload uses this model's group. On failure onError comes before
     * onDeleteDone.
     */
    public void deleteChatroom(String groupId, String roomId) {
        ApiClient.getInstance().deleteChatroom(groupId, roomId, (code, result) -> {
            if (code == 0 && DEFAULT_GROUP_ID.equals(groupId)) {
                Chatrooms.removeChatroom(roomId);
            }
            executeBackgroundThread(() -> {
                loadChatrooms();
                executeMainThread(() -> {
                    if (getListener() == null) {
                        return;
                    }
                    if (code != 0) {
                        getListener().onError((result instanceof Integer) ? (Integer) result : code);
                    }
                    getListener().onDeleteDone();
                });
            });
        });
    }

    // 채팅방 진입 시 안읽은 수를 0으로
    public void setUnread(String roomId, int unread) {
        // Sets the count on every loaded copy with this id, on the shared cache entry and through
        // the repository, so the next reload reads the same value.
        for (Chatroom room : items) {
            if (room._id != null && room._id.equals(roomId)) {
                room.unread = unread;
            }
        }
        Chatroom cached = Chatrooms.findChatroom(roomId);
        if (cached != null) {
            cached.unread = unread;
        }
        DataRepository.getInstance().updateRoomUnread(roomId, unread, null);
    }

    public List<Chatroom> getItems() {
        return new ArrayList<>(items);
    }

    public int getChatroomCount() {
        return items.size();
    }

    public int getUnread() {
        // Counts of zero or less are skipped, so unread 3, -1 and 2 give 5.
        int counts = 0;
        for (Chatroom room : items) {
            if (room.unread > 0) {
                counts += room.unread;
            }
        }
        return counts;
    }

    // DB에서 그룹의 채팅방을 읽어 최근 대화 순으로 정렬 (Chatrooms는 받은 방의 마지막 대화를 캐시 것으로 바꾸므로 따로 읽은 사본을 넘김)
    private void loadChatrooms() {
        if (DEFAULT_GROUP_ID.equals(groupId)) {
            Chatrooms.addChatrooms(ChatroomDB.getInstance().gets(groupId));
        }
        List<Chatroom> list = ChatroomDB.getInstance().gets(groupId);
        Chatrooms.sort(list);
        items.clear();
        items.addAll(list);
    }
}
