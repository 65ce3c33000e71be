/*
 * Keeps the in-memory message list of one group's notification talk and drives a view through its
 * listener. The talk can be one of the noti, emergency, tts or delivery types, or parking or poll.
 * init or restoreInstanceState calls initWithGroup, which compares the request with the current
 * group and type, finds the chatroom in the local DB or on the server, and loads local messages on
 * a background thread. It then syncs through ChatSyncWorker and calls readAll to clear badges.
 * Paging, search-hit navigation, parking car lists, polls and file downloads all share chatMap and
 * the search fields. DB reads run on background threads, and listener results are posted back to
 * the main thread.
 */
package net.brabevel.oitalk.chat.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

import net.brabevel.common.Debug;
import net.brabevel.common.fcm.NotificationUtil;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.NetworkUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter.Section;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ChatSyncWorker;
import net.brabevel.oitalk.api.model.Car;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.ChatMessage;
import net.brabevel.oitalk.api.model.ChatNotiButton;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.api.model.UpdateChat;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.apt.AptTabType;
import net.brabevel.oitalk.chat.presenter.NotiTalkContract;
import net.brabevel.oitalk.database.AccountDB;
import net.brabevel.oitalk.database.CarListDB;
import net.brabevel.oitalk.database.ChatroomDB;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.database.NotiTalkDB;

// 알림톡(알림, 주차, 투표 등) 채팅 목록 모델
public class NotiTalkModel extends BaseModel<NotiTalkContract.OnNotiTalkListener> implements ChatType {

    /**
     * Result of getState: INIT when no group is loaded yet, EQUALS when both the group id and the
     * type match the current ones, and CHANGE otherwise.
     */
    private enum _STATE { INIT, CHANGE, EQUALS }

    /**
     * Group and group user read from the local DB in initWithGroup and onGroupLoaded;
     * getGroupUserId prefers groupUser and falls back to group.group_user.
     */
    private Group group;
    private GroupUser groupUser;
    /**
     * Current room; when it is null, getRoomId and getChatRoomGroupId return "", and loadRoom then
     * ends init without loading anything.
     */
    private Chatroom chatroom;
    /**
     * Parking cars; filled from CarListDB when a parking room opens and replaced by each
     * successful getCarList.
     */
    private List<Car> cars;

    /**
     * Messages grouped by Chat.getKey(), with each bucket mapping chat _id to Chat; getDates makes
     * one section per key. Buckets made by addChat and addChatsByType are ConcurrentHashMap and
     * those made by mergeChats are HashMap. The map is written on background threads and read on
     * the main thread.
     */
    private Map<Long, Map<String, Chat>> chatMap;
    /**
     * Search hits map a chat's reg_dt to its _id. searchHitKeys holds the same reg_dt keys in
     * ascending string order, and currentHitKey is the reg_dt of the hit being shown, or "".
     */
    private Map<String, String> searchHits;
    private List<String> searchHitKeys;
    private String currentHitKey;
    private String keyword;

    private String groupId;
    private String chatType;

    /**
     * lastChatId is the newest loaded id, used by loadNewTalks as a lower bound. firstChatId is
     * the oldest loaded id, passed to NotiTalkDB.gets as the cursor for older pages.
     */
    private String lastChatId;
    private String firstChatId;

    private boolean pause;

    private boolean scrollEnd = true;
    /**
     * Set when a page of older messages comes back empty; it stops loadPrevMessages and moveToUp
     * until clears() resets it.
     */
    private boolean endReached = false;
    private int lastScrollY = 0;
    /**
     * reqPoint is set from the unread noti, emergency and tts badges at first sync. otherGroup is
     * true when this group is not the group selected in preferences, and syncTalks clears it.
     */
    private boolean reqPoint = false;
    private boolean otherGroup = false;

    private boolean refresh = false;
    private AptTabType tabType;

    /**
     * Holds a clone made by setTempChatNotiButton, so later changes to the caller's button do not
     * reach it.
     */
    private ChatNotiButton tempChatNotiButton;

    /**
     * Read from resources; matchKeyword searches only the first minMsgLen characters of any text
     * at least maxMsgLen long.
     */
    private final int maxMsgLen = App.context().getResources().getInteger(R.integer.chat_msg_max_len);
    private final int minMsgLen = App.context().getResources().getInteger(R.integer.chat_msg_min_len);

    // 채팅방 속성 조회 시 요청할 필드 목록
    private final String[] chatroomFields = {
        "members,one2one_members,party,push_alert,do_not_push_notitalk,type,category,polls",
        "_id,creator_id,members,one2one_members,party,name,push_alert,do_not_push_notitalk,type,category,polls"
    };

    /**
     * Collections start empty, and keyword and currentHitKey start as "", so isEmpty checks and
     * equals calls never see null before the first init.
     */
    public NotiTalkModel(Context context) {
        super(context);
        cars = new ArrayList<>();
        chatMap = new ConcurrentHashMap<>();
        searchHits = new HashMap<>();
        searchHitKeys = new ArrayList<>();

        currentHitKey = "";
        keyword = "";
    }

    @Override
    public void init(Intent intent) {
        // The tab type is kept only when the extra is an AptTabType, otherwise null; refresh is
        // reset before the group is loaded.
        super.init(intent);
        final Serializable value = intent.getSerializableExtra("child_tab_type");
        tabType = value instanceof AptTabType ? (AptTabType) value : null;
        setRefresh(false);
        initWithGroup(getIntentStr(intent, "group_id"),
                getIntentStr(intent, "type"));
    }

    @Override
    public void restoreInstanceState(Bundle inState) {
        // Reads the keys written by saveInstanceState; a missing group id becomes "", which sends
        // initWithGroup down its -100054 error path.
        super.restoreInstanceState(inState);
        setRefresh(inState.getBoolean("is_refresh", false));
        initWithGroup(inState.getString("group_id", ""),
                inState.getString("type", ""));
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // Group id and type are written only when non-empty, so a restore reads "" for them.
        super.saveInstanceState(outState);
        if (!isEmpty(groupId)) {
            outState.putString("group_id", groupId);
        }
        if (!isEmpty(chatType)) {
            outState.putString("type", chatType);
        }
        outState.putBoolean("is_refresh", refresh);
    }

    @Override
    public void uninit() {
        // Drops messages, search state, cars and chatroom before the base teardown; these are the
        // same four calls initWithGroup makes on CHANGE.
        clears();
        clearSearchState();
        clearCars();
        clearChatroom();
        super.uninit();
    }

    /**
     * Reports onChangeDriverDone to the listener whatever the car list result code was.
     */
    private void notifyDriverChanged(int resultCode) {
        if (getListener() == null) {
            return;
        }
        getListener().onChangeDriverDone();
    }

    private void setFirstChatId(String firstChatId) {
        this.firstChatId = firstChatId;
    }

    /**
     * On failure the listener gets result as an int error code, or -4611 when result is null. On
     * success the house-refresh preference flag is set and the car list is fetched again before
     * the listener hears of it.
     */
    private void onDriverChanged(int code, Object result) {
        if (code != 0) {
            if (getListener() == null) {
                return;
            }
            getListener().onError(result != null ? (int) result : -4611);
            return;
        }
        PreferenceUtil.getInstance().setHouseRefresh(true);
        getCarList(this::notifyDriverChanged);
    }

    /**
     * Sorts the bucket keys ascending and takes the bucket with the smallest key. It sorts that
     * bucket's chats by Chat's natural order and makes the first one with a non-empty id the new
     * paging cursor. Example: with keys {20, 10}, bucket 10 is used; an empty or null map leaves
     * firstChatId as it was.
     */
    private void updateOldestChatId(Map<Long, Map<String, Chat>> chatMap) {
        if (chatMap == null || chatMap.isEmpty()) {
            return;
        }
        List<Long> keys = new ArrayList<>(chatMap.keySet());
        Collections.sort(keys);
        Map<String, Chat> sorted = chatMap.get(keys.get(0));
        if (sorted == null || sorted.isEmpty()) {
            return;
        }
        List<Chat> chats = new ArrayList<>(sorted.values());
        sortChats(chats);
        for (Chat chat : chats) {
            if (chat == null || isEmpty(chat._id)) {
                continue;
            }
            setFirstChatId(chat._id);
            break;
        }
    }

    private void notifyCloseSearch() {
        if (getListener() == null) {
            return;
        }
        getListener().onCloseSearchDone();
    }

    private void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    /**
     * Runs on a background thread through closeSearch. It clears the hits and keyword, and sets
     * every loaded chat's keyword to "" so no message stays highlighted. Only then does it report
     * to the main thread.
     */
    private void resetSearch() {
        clearSearchState();
        setKeyword("");
        // 검색어 hit 효과 삭제
        for (Long key : chatMap.keySet()) {
            Map<String, Chat> map = chatMap.get(key);
            if (map == null || map.isEmpty()) {
                continue;
            }
            for (String chatId : map.keySet()) {
                Chat chat = map.get(chatId);
                if (chat == null) {
                    continue;
                }
                chat.setKeyword("");
            }
        }
        executeMainThread(this::notifyCloseSearch);
    }

    /**
     * Lists shorter than two are left untouched.
     */
    private void sortChats(List<Chat> chats) {
        if (chats == null || chats.size() < 2) {
            return;
        }
        Collections.sort(chats);
    }

    private void notifyDeleteDone(Chat chat) {
        if (getListener() == null) {
            return;
        }
        getListener().onDeleteDone(chat._id);
    }

    /**
     * Appends without clearing, so callers must empty searchHitKeys first, as matchKeyword and
     * clearSearchState do, or keys would repeat. Keys are ordered by String.compareTo.
     */
    private void rebuildSearchHitKeys() {
        if (searchHits.isEmpty()) {
            return;
        }
        ArrayList<String> keys = new ArrayList<>(searchHits.keySet());
        Collections.sort(keys, String::compareTo);
        searchHitKeys.addAll(keys);
    }

    /**
     * Runs on a background thread. The DB row goes first, then the in-memory copy, and the
     * listener gets the deleted id on the main thread; search hits are not touched here.
     */
    private void deleteChat(Chat chat) {
        NotiTalkDB.getInstance().deleteTalkMsg(chat.group_id, chat.room_id, chat._id, chat.type);
        removeChat(chat._id);
        executeMainThread(() -> notifyDeleteDone(chat));
    }

    /**
     * Offline it reports 0 to the callback without a request. Otherwise it sends the chatroom DB's
     * stored sync date for this group, and the callback gets only the status code.
     */
    private void syncChatrooms(String groupId, Callbacks.Callback1 callback) {
        // 네트워크가 끊겨 있으면 동기화하지 않음
        if (!NetworkUtil.isConnected(App.context())) {
            if (callback != null) {
                callback.onDone(0);
            }
            return;
        }
        String date = ChatroomDB.getInstance().getSyncDate(groupId);
        ApiClient.getInstance().getChatrooms(groupId, date,
                (code, result) -> relayStatusDone(callback, code, result));
    }

    /**
     * Copies party and type into the current room. An existing member list is refilled in place, a
     * missing one is created as a copy, and a null source list empties the existing one.
     * this.chatroom must not be null.
     */
    private void updateChatroom(Chatroom chatroom) {
        this.chatroom.party = chatroom.party;
        this.chatroom.type = chatroom.type;
        if (this.chatroom.members != null) {
            this.chatroom.members.clear();
            if (chatroom.members != null) {
                this.chatroom.members.addAll(chatroom.members);
            }
        } else if (chatroom.members != null) {
            this.chatroom.members = new ArrayList<>(chatroom.members);
        }
        if (this.chatroom.one2one_members != null) {
            this.chatroom.one2one_members.clear();
            if (chatroom.one2one_members != null) {
                this.chatroom.one2one_members.addAll(chatroom.one2one_members);
            }
        } else if (chatroom.one2one_members != null) {
            this.chatroom.one2one_members = new ArrayList<>(chatroom.one2one_members);
        }
    }

    /**
     * Only chats already in memory are updated: un_read is copied and state becomes 1; ids not
     * loaded are skipped.
     */
    private void applyChatUpdates(List<UpdateChat> datas) {
        for (UpdateChat data : datas) {
            Chat chat = findChat(data.id);
            if (chat == null) {
                continue;
            }
            chat.un_read = data.un_read;
            chat.state = 1;
        }
    }

    /**
     * On error the callback gets that code. On success the car list is replaced and the group user
     * is fetched again. The callback fires after that fetch with the car-list code, whatever the
     * group-user result was.
     */
    private void onCarListLoaded(Callbacks.Callback1 callback, int code, Object result) {
        if (code != 0) {
            if (callback == null) {
                return;
            }
            callback.onDone(code);
            return;
        }
        if (result != null) {
            addCars((List<Car>) result);
        }
        // 차량 목록을 받은 뒤 그룹 유저 정보를 갱신한다.
        getGroupUser(getGroupUserId(), (resultCode, resultData) -> {
            if (callback != null) {
                callback.onDone(code);
            }
        });
    }

    /**
     * For noti-talk rooms the returned polls replace the stored ones under the same fixed id value
     * findRoom uses. The callback gets the code whether or not polls were saved.
     */
    private void onChatroomPropertiesLoaded(
            String roomId, Callbacks.Callback1 callback, int code, Object result) {
        if (code == 0 && result instanceof Chatroom) {
            Chatroom room = (Chatroom) result;
            if (room.isNotiTalk()) {
                // 알림톡 방이면 투표 목록을 저장한다.
                savePolls("000000010000010001000000", roomId, room.polls);
            }
        }
        if (callback != null) {
            callback.onDone(code);
        }
    }

    /**
     * On success group and groupUser are read back from the local DB, not taken from result. The
     * group lookup uses the groupId argument and the group-user lookup uses this.groupId.
     */
    private void onGroupLoaded(
            String groupId, Callbacks.Callback2 callback, int code, Object result) {
        if (code == 0) {
            this.group = GroupDB.getInstance().get(groupId);
            this.groupUser = GroupUserDB.getInstance().get(this.groupId, getGroupUserId());
        }
        if (callback != null) {
            callback.onDone(code, result);
        }
    }

    /**
     * The cached group user is replaced only when the call succeeds and result really is a
     * GroupUser; the callback always receives the raw code and result.
     */
    private void onGroupUserLoaded(Callbacks.Callback2 callback, int code, Object result) {
        if (code == 0 && result instanceof GroupUser) {
            if (groupUser != null) {
                groupUser = null;
            }
            groupUser = (GroupUser) result;
        }
        if (callback != null) {
            callback.onDone(code, result);
        }
    }

    /**
     * Failure: the listener gets onInitDone, then onError with result or -100054, and init ends.
     * Success: the first returned room is used, or an empty Chatroom when the list is empty, and
     * the same steps as the local path of onAccountLoaded follow. A null result leaves chatroom
     * null, so loadRoom ends init with onSyncDone.
     */
    private void onRoomFound(int code, Object result) {
        if (code != 0) {
            if (getListener() != null) {
                getListener().onInitDone();
                getListener().onError(result != null ? (int) result : -100054);
            }
            endInit();
            return;
        }
        if (result != null) {
            List<Chatroom> chatrooms = (List<Chatroom>) result;
            chatroom = chatrooms.size() > 0 ? chatrooms.get(0) : new Chatroom();
        }
        lastChatId = getLastChatId();
        // talk parking phone 데이터 읽기
        if (isTalkParkingPhone()) {
            cars.addAll(CarListDB.getInstance().gets(groupId));
        }
        // 해당 채팅방 알림 취소
        cancelNotification(getRoomId());
        if (getListener() != null) {
            getListener().onInitDone();
        }
        loadRoom(getChatRoomGroupId(), getRoomId(), chatType);
    }

    /**
     * The account result code is not checked. The noti-talk room is looked up locally with groupId
     * in both arguments, and only a miss goes to the server. A hit takes the last chat id from the
     * DB, parking cars from CarListDB, clears the room's notification, reports onInitDone and
     * loads the room.
     */
    private void onAccountLoaded(int code) {
        if ((chatroom = ChatroomDB.getInstance().findNotiTalkRoom(groupId, groupId)) == null) {
            // 로컬 DB에 방이 없으면 서버에서 채팅방을 찾는다.
            findRoom(groupId, (resultCode, result) -> onRoomFound(resultCode, result));
            return;
        }
        lastChatId = getLastChatId();
        if (isTalkParkingPhone()) {
            cars.addAll(CarListDB.getInstance().gets(groupId));
        }
        cancelNotification(getRoomId());
        if (getListener() != null) {
            getListener().onInitDone();
        }
        loadRoom(getChatRoomGroupId(), getRoomId(), chatType);
    }

    /**
     * Last step of the reopen chain for parking talks (initWithGroup, EQUALS): it ends init,
     * reports the sync and marks everything read on the server.
     */
    private void finishInitialSync() {
        endInit();
        if (getListener() != null) {
            getListener().onSyncDone();
        }
        readAll();
    }

    /**
     * The sync result is ignored; local messages are reloaded without clearing, so synced rows
     * merge into what is already shown.
     */
    private void syncAfterMessages(int code, Object result) {
        runLoadInBackground(
                getChatRoomGroupId(), getRoomId(), chatType, false, this::finishInitialSync);
    }

    /**
     * Parking reopen: after the car list request, whatever its result, the listener is told, then
     * the parking messages are synced.
     */
    private void syncAfterCarList(int code) {
        if (getListener() != null) {
            getListener().onGetCarListDone();
        }
        syncTalks(getChatRoomGroupId(), getRoomId(), buildChatTypes(chatType),
                (resultCode, result) -> syncAfterMessages(resultCode, result));
    }

    /**
     * Last step of the poll reopen chain; same end steps as the other chains.
     */
    private void finishSyncAfterRoom() {
        endInit();
        if (getListener() != null) {
            getListener().onSyncDone();
        }
        readAll();
    }

    /**
     * Poll reopen: reloads local messages without clearing after the sync, whatever its result.
     */
    private void loadThenFinishSync(int code, Object result) {
        runLoadInBackground(
                getChatRoomGroupId(), getRoomId(), chatType, false, this::finishSyncAfterRoom);
    }

    /**
     * Poll reopen: runs after room properties, and so the stored polls, are refreshed; the
     * properties code is not checked.
     */
    private void syncAfterPolls(int code) {
        syncTalks(getChatRoomGroupId(), getRoomId(), buildChatTypes(chatType),
                (resultCode, result) -> loadThenFinishSync(resultCode, result));
    }

    /**
     * Last step of the reopen chain for noti-like talks.
     */
    private void finishSyncAfterPoll() {
        endInit();
        if (getListener() != null) {
            getListener().onSyncDone();
        }
        readAll();
    }

    /**
     * Reopen of noti-like talks: reloads local messages without clearing after the sync, whatever
     * its result.
     */
    private void loadAfterSync(int code, Object result) {
        runLoadInBackground(
                getChatRoomGroupId(), getRoomId(), chatType, false, this::finishSyncAfterPoll);
    }

    /**
     * Last step of the first-open parking chain; the sync code is ignored.
     */
    private void finishSyncAfterCars(int code, Object result) {
        endInit();
        if (getListener() != null) {
            getListener().onSyncDone();
        }
        readAll();
    }

    /**
     * First-open parking: tells the listener the car list request finished, then syncs the parking
     * messages.
     */
    private void syncParkingCars(String groupId, String roomId, String type, int code) {
        if (getListener() != null) {
            getListener().onGetCarListDone();
        }
        syncTalks(groupId, roomId, buildChatTypes(type),
                (resultCode, result) -> finishSyncAfterCars(resultCode, result));
    }

    /**
     * Last step of the first-open poll chain.
     */
    private void finishSyncAfterParking(int code, Object result) {
        endInit();
        if (getListener() != null) {
            getListener().onSyncDone();
        }
        readAll();
    }

    /**
     * First-open poll: runs after room properties are loaded, whatever their code.
     */
    private void syncPolls(String groupId, String roomId, String type, int code) {
        syncTalks(groupId, roomId, buildChatTypes(type),
                (resultCode, result) -> finishSyncAfterParking(resultCode, result));
    }

    /**
     * badgeCount is taken before the sync and before readAll zeroes the badges. So reqPoint
     * reflects unread messages at open: noti 2 + emergency 0 + tts 1 = 3 gives true, and all zero
     * gives false.
     */
    private void finishSyncWithReqPoint(int badgeCount, int code, Object result) {
        endInit();
        setReqPoint(badgeCount > 0);
        if (getListener() != null) {
            getListener().onSyncDone();
        }
        readAll();
    }

    /**
     * Chats of any type other than chatType are dropped. The current keyword is stamped on the
     * chat for highlighting, then matchKeyword may record it as a hit.
     */
    private void addChat(Chat chat) {
        if (!chat.equalsType(chatType)) {
            return;
        }
        long key = chat.getKey();
        Map<String, Chat> chats = chatMap.get(key);
        if (chats == null) {
            chats = new ConcurrentHashMap<>();
            chatMap.put(key, chats);
        }
        chat.setKeyword(keyword);
        chats.put(chat._id, chat);
        // 검색어 포함 체크...
        matchKeyword(chat);
    }

    /**
     * Runs on the main thread after the local load. It tells the listener local data is ready,
     * then syncs by type: parking fetches cars first, poll fetches room properties first (and
     * stops at once without a room id), and other types sync directly.
     */
    private void loadInitialMessages(String groupId, String roomId, String type) {
        if (getListener() != null) {
            getListener().onLoadDone();
        }
        if (isTalkParkingPhone()) {
            getCarList(resultCode -> syncParkingCars(groupId, roomId, type, resultCode));
        } else if (isTalkPoll()) {
            if (isEmpty(roomId)) {
                endInit();
                if (getListener() != null) {
                    getListener().onSyncDone();
                }
                return;
            }
            getChatroomProperys(roomId, resultCode -> syncPolls(groupId, roomId, type, resultCode));
        } else {
            int total = getTotalBadge(getRoomId());
            syncTalks(groupId, roomId, buildChatTypes(type),
                    (resultCode, result) -> finishSyncWithReqPoint(total, resultCode, result));
        }
    }

    /**
     * Keeps only chats whose type is in chatTypes, which comes from buildChatTypes. Example: a
     * "tts" talk accepts noti, emergency, tts and delivery chats, while a "parking" talk accepts
     * only parking.
     */
    private void addChatsByType(List<Chat> chats, List<String> chatTypes) {
        for (Chat chat : chats) {
            if (!chatTypes.contains(chat.type)) {
                continue;
            }
            long key = chat.getKey();
            Map<String, Chat> chatList = chatMap.get(key);
            if (chatList == null) {
                chatList = new ConcurrentHashMap<>();
                chatMap.put(key, chatList);
            }
            chat.setKeyword(keyword);
            chatList.put(chat._id, chat);
            // 검색어 포함 체크...
            matchKeyword(chat);
        }
    }

    /**
     * Ends the loading state set by loadMessages and reports onReadAllDone; no server call is made
     * here.
     */
    private void finishReadAll() {
        endLoading();
        if (getListener() != null) {
            getListener().onReadAllDone();
        }
    }

    /**
     * Also resets endReached so older pages can be requested again after the map is emptied.
     */
    private void clears() {
        if (chatMap == null) {
            return;
        }
        chatMap.clear();
        endReached = false;
    }

    /**
     * Stored polls are deleted first, so a null or empty list leaves the room with no polls.
     */
    private void savePolls(String groupId, String roomId, List<Poll> polls) {
        ChatroomDB.getInstance().deleteChatroomPolls(groupId, roomId);
        if (polls == null || polls.isEmpty()) {
            return;
        }
        for (Poll poll : polls) {
            ChatroomDB.getInstance().insertChatroomPoll(groupId, roomId, poll);
        }
    }

    /**
     * No keyword or a null chat gives no hit. Texts of maxMsgLen characters or more are checked
     * only in their first minMsgLen characters. For files, images, videos and photo collages
     * return without a hit; vCards match on their vCard name and other files on their name.
     * Unlisted types never match. Hits are keyed by reg_dt, so a second chat with the same reg_dt
     * is not added. After a new hit the sorted key list is rebuilt from scratch.
     */
    private void matchKeyword(Chat chat) {
        if (isEmpty(keyword) || chat == null) {
            return;
        }
        final ChatMessage msg = chat.msg;
        final int type = msg != null ? msg.getMsgType() : -1;
        boolean contains = false;

        // 0: 텍스트, 5: 파일, 7: 투표, 8: 지도
        switch (type) {
            case 0:
                if (msg.txt != null) {
                    if (msg.txt.length() >= maxMsgLen) {
                        String pre = msg.txt.substring(0, minMsgLen);
                        contains = pre.contains(keyword);
                        break;
                    }
                    contains = msg.txt.contains(keyword);
                }
                break;
            case 8:
                String address = msg.map.getAddress();
                if (address == null) {
                    break;
                }
                contains = address.contains(keyword);
                break;
            case 7:
                String subject = msg.poll.subject;
                if (subject == null) {
                    break;
                }
                contains = subject.contains(keyword);
                break;
            case 5:
                final _File file = msg.file;
                boolean isCollage = msg.isCollagePhotos();
                if (file.isVideo() || isCollage || file.isImage()) {
                    return;
                }
                if (!file.isVCard()) {
                    if (file.name != null) {
                        contains = file.name.contains(keyword);
                    }
                } else if (file.getVCardName().contains(keyword)) {
                    contains = true;
                }
                break;
        }
        if (contains && !searchHits.containsKey(chat.reg_dt)) {
            searchHits.put(chat.reg_dt, chat._id);
            searchHitKeys.clear();
            rebuildSearchHitKeys();
        }
    }

    /**
     * Background step. With isClear the in-memory map is emptied first, then the DB page fetched
     * with an empty cursor is merged. The callback always runs on the main thread, even when
     * nothing was read.
     */
    private void loadLocalChats(boolean isClear, String groupId,
            String roomId, String chatType, Callbacks.Callback0 callback) {
        if (isClear) {
            clears();
        }
        Map<Long, Map<String, Chat>> chatMap = NotiTalkDB.getInstance()
                .gets(groupId, roomId, "", chatType);
        mergeChats(chatMap);
        executeMainThread(() -> {
            if (callback != null) {
                callback.onDone();
            }
        });
    }

    /**
     * Background step that reads the page before firstChatId, merges it and moves the cursor to
     * the oldest chat of that page. mergeChats counts date buckets, not chats, so total 0 means an
     * empty page and sets endReached.
     */
    private void loadChatsFromDb(String groupId, String roomId, String firstChatId,
            String chatType, Callbacks.Callback1 callback) {
        Map<Long, Map<String, Chat>> chatMap = NotiTalkDB.getInstance()
                .gets(groupId, roomId, firstChatId, chatType);
        int total = mergeChats(chatMap);
        updateOldestChatId(chatMap);
        endReached = total == 0;
        executeMainThread(() -> {
            if (callback != null) {
                callback.onDone(total);
            }
        });
    }

    /**
     * Resets the stored badge of the room to 0 in the local DB only; no server call.
     */
    private void clearBadge(String groupId, String roomId) {
        NotiTalkDB.getInstance().updateBadge(groupId, roomId, 0);
    }

    /**
     * An empty page ends loading without telling the listener; endReached is already set, so the
     * next loadPrevMessages reports 0.
     */
    private void finishLoadMore(int friendsCount, int total) {
        endLoading();
        if (total == 0) {
            return;
        }
        if (getListener() != null) {
            getListener().onLoadMoreDone(friendsCount, total, false);
        }
    }

    private synchronized void clearChatroom() {
        chatroom = null;
    }

    /**
     * The cached group user wins, then the group's embedded group user, else "".
     */
    private String getGroupUserId() {
        if (groupUser != null) {
            return groupUser._id;
        }
        if (group != null && group.group_user != null) {
            return group.group_user._id;
        }
        return "";
    }

    private void clearSearchState() {
        searchHits.clear();
        searchHitKeys.clear();
        currentHitKey = "";
    }

    /**
     * Failure: the listed server codes pass through, and any other code becomes -100069, including
     * the -1 used when result is null. Success: the phone number starts as one of two fixed
     * strings chosen by roaming. Roaming takes virtual_e164 when set. Otherwise
     * req_result.virtual_num is used with hyphens removed, so "02-123-4567" becomes "021234567".
     */
    private void onCallResult(int resultCode, Object result) {
        if (resultCode != 0) {
            int code = result != null ? (int) result : -1;
            if (code != -4608
                    && code != -37
                    && code != -33
                    && code != -4403
                    && code != -4402
                    && code != -4401
                    && code != -4400) {
                code = -100069;
            }
            if (getListener() != null) {
                getListener().onError(code);
            }
            return;
        }
        boolean roaming = DeviceUtil.isNetworkRoaming(getAppContext());
        String phone = roaming
                ? "+82212345678" : "0212345678";

        OicallLog callLog = result != null ? (OicallLog) result : null;
        if (callLog == null) {
            if (getListener() != null) {
                getListener().onOiCallDone(phone);
            }
            return;
        }
        if (roaming) {
            phone = !isEmpty(callLog.virtual_e164) ? callLog.virtual_e164 : phone;
        } else if (callLog.req_result != null && !isEmpty(callLog.req_result.virtual_num)) {
            phone = callLog.req_result.virtual_num.replaceAll("-", "");
            StringBuilder sb = new StringBuilder(phone);
            if (phone.startsWith("0") && roaming) {
                phone = sb.replace(0, 1, "+82").toString();
            }
        }
        if (getListener() != null) {
            getListener().onOiCallDone(phone);
        }
    }

    /**
     * Fetches one group user; the result replaces groupUser in onGroupUserLoaded before the
     * callback sees it.
     */
    private void getGroupUser(String groupUserId, Callbacks.Callback2 callback) {
        ApiClient.getInstance().getGroupUser(groupUserId, true, false, (code, result) ->
                onGroupUserLoaded(callback, code, result));
    }

    /**
     * Code -1 when no file name was collected, otherwise 0 with the list of names.
     */
    private static void relayListDone(Callbacks.Callback2 callback, List<String> results) {
        if (callback != null) {
            callback.onDone(results.isEmpty() ? -1 : 0, results);
        }
    }

    /**
     * EQUALS needs both group id and type to match. Once groupId is set, chatType must be non-null
     * for the equals call.
     */
    private _STATE getState(String groupId, String chatType) {
        if (isEmpty(this.groupId)) {
            return _STATE.INIT;
        }
        return this.groupId.equals(groupId) && this.chatType.equals(chatType)
                ? _STATE.EQUALS : _STATE.CHANGE;
    }

    /**
     * Background step. When msg.files is empty the single msg.file is handled, otherwise each
     * entry of files. A name is reported when the file already sits in the shared folder or its
     * download returns 0, so existing files are not fetched again. The callback gets the names on
     * the main thread.
     */
    private void downloadSharedFiles(Chat chat, Callbacks.Callback2 callback) {
        List<String> results = new ArrayList<>();
        File destPath = new File(FileUtil.getExternalFilesContentsDir(getAppContext()));
        if (chat.msg.files == null || chat.msg.files.isEmpty()) {
            _File file = chat.msg.file;
            if (isExistSharedFile(file.name) || downloadFile(destPath, file) == 0) {
                results.add(file.name);
            }
        } else {
            for (_File file : chat.msg.files) {
                if (isExistSharedFile(file.name) || downloadFile(destPath, file) == 0) {
                    results.add(file.name);
                }
            }
        }
        executeMainThread(() -> relayListDone(callback, results));
    }

    /**
     * An empty bucket is removed from chatMap and gives an empty list. Chats are sorted, and head
     * and tail are reset on every call, so grouping is rebuilt from scratch.
     */
    private List<Chat> buildTalksForDate(Long key) {
        List<Chat> chats = new ArrayList<>();
        if (chatMap.containsKey(key)) {
            Map<String, Chat> map = chatMap.get(key);
            if (map != null) {
                if (!map.isEmpty()) {
                    chats.addAll(map.values());
                } else {
                    chatMap.remove(key);
                }
            }
        }
        if (chats.isEmpty()) {
            return chats;
        }
        Collections.sort(chats);
        Chat prev = null;
        for (Chat chat : chats) {
            String tail = "";
            chat.head = "";
            chat.tail = "";
            // 같은 분에 같은 발신자가 보낸 연속 메시지를 묶는다(이전 메시지가 sys 메시지면 제외).
            if (prev != null && !prev.msg.isSysMsg()) {
                // Minutes are getTime() / 60000. Example: 600000 and 659999 ms both give 10 and
                // can be grouped, while 660000 gives 11 and starts a new group. A change between
                // self and other also breaks the group.
                long time = prev.getTime() / 60000;
                long currentTime = chat.getTime() / 60000;
                if (time == currentTime) {
                    if ((!prev.isSelf() && chat.isSelf()) || (prev.isSelf() && !chat.isSelf())) {
                        chat.head = "";
                    } else {
                        chat.head = prev.getId();
                        tail = chat.getId();
                    }
                }
                prev.tail = tail;
            }
            prev = chat;
        }
        // The last chat of the day always closes its group with its own id, and its id becomes
        // lastChatId.
        int pos = chats.size();
        if (pos > 0) {
            Chat chat = chats.get(pos - 1);
            chat.tail = chat.getId();
            lastChatId = chat.getId();
        }
        return chats;
    }

    private void notifySearchDone(int count) {
        if (getListener() == null) {
            return;
        }
        getListener().onSearchDone(count);
    }

    /**
     * Scans from the end and returns -1 when there is no current hit or its key is no longer in
     * the list.
     */
    private int findCurrentHitIndex() {
        if (isEmpty(currentHitKey)) {
            return -1;
        }
        for (int i = searchHitKeys.size() - 1; i >= 0; i--) {
            if (currentHitKey.equals(searchHitKeys.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Background step. Hits come from the DB for the whole room, not only loaded chats, and the
     * current hit starts at the last key, the largest reg_dt string. The keyword is stamped on
     * every loaded chat so the view highlights them.
     */
    private void searchChats() {
        clearSearchState();
        if (!isEmpty(keyword)) {
            searchHits.putAll(NotiTalkDB.getInstance()
                    .findChatIds(getChatRoomGroupId(), getRoomId(), chatType, keyword));
            rebuildSearchHitKeys();
            int pos = searchHitKeys.size() - 1;
            currentHitKey = pos > -1 ? searchHitKeys.get(pos) : "";
        }
        // 검색어 hit 효과 적용
        for (Long key : chatMap.keySet()) {
            Map<String, Chat> map = chatMap.get(key);
            if (map == null || map.isEmpty()) {
                continue;
            }
            for (String chatId : map.keySet()) {
                Chat chat = map.get(chatId);
                if (chat == null) {
                    continue;
                }
                chat.setKeyword(keyword);
            }
        }
        // count is 0 for an empty keyword, -1 when a keyword found nothing, and otherwise the
        // number of hits; the listener gets this value.
        int count = -1;
        if (isEmpty(keyword)) {
            count = 0;
        } else if (searchHitKeys.size() > 0) {
            count = searchHitKeys.size();
        }
        if (count > 0) {
            int total = 0;
            int pageTotal = 0;
            boolean found = false;
            String groupId = getChatRoomGroupId();
            String roomId = getRoomId();
            Map<Long, Map<String, Chat>> chatMap = this.chatMap;
            // 현재 검색 결과가 목록에 들어올 때까지 이전 메시지를 읽는다.
            do {
                if (containsChatId(chatMap, getCurrentId())) {
                    found = true;
                    break;
                }
                chatMap = NotiTalkDB.getInstance().gets(groupId, roomId, firstChatId, chatType);
                pageTotal = !chatMap.isEmpty() ? mergeChats(chatMap) : 0;
                total += pageTotal;
                Debug.trace("**** find count = " + total);
                updateOldestChatId(chatMap);
            } while (pageTotal != 0);
            if (!found) {
                endReached = true;
            }
        }
        final int hitCount = count;
        executeMainThread(() -> notifySearchDone(hitCount));
    }

    /**
     * Sum of the noti, emergency and tts badges of the room; delivery and other types are not
     * counted.
     */
    private int getTotalBadge(String roomId) {
        int noti = NotiTalkDB.getInstance().getBadge(roomId, "noti");
        int emergency = NotiTalkDB.getInstance().getBadge(roomId, "emergency");
        int tts = NotiTalkDB.getInstance().getBadge(roomId, "tts");
        return noti + emergency + tts;
    }

    /**
     * Drops the result object and passes only the status code on.
     */
    private static void relayStatusDone(Callbacks.Callback1 callback, int code, Object result) {
        if (callback != null) {
            callback.onDone(code);
        }
    }

    private synchronized void setChatroom(Chatroom chatroom) {
        this.chatroom = chatroom;
    }

    /**
     * "parking" gives [parking] and "poll" gives [poll]. Any other type, for example "tts", gives
     * [noti, emergency, tts, delivery]. chatType must not be null.
     */
    private List<String> buildChatTypes(String chatType) {
        List<String> chatTypes = new ArrayList<>();
        if (!chatType.equals("parking") && !chatType.equals("poll")) {
            chatTypes.add("noti");
            chatTypes.add("emergency");
            chatTypes.add("tts");
            chatType = "delivery";
        }
        chatTypes.add(chatType);
        return chatTypes;
    }

    /**
     * Without a room id, init ends and onSyncDone is reported with nothing loaded. Otherwise the
     * map is cleared and refilled from the DB in the background before loadInitialMessages runs on
     * the main thread.
     */
    private void loadRoom(String groupId, String roomId, String chatType) {
        if (isEmpty(roomId)) {
            endInit();
            if (getListener() != null) {
                getListener().onSyncDone();
            }
            return;
        }
        runLoadInBackground(groupId, roomId, chatType, true, () ->
                loadInitialMessages(groupId, roomId, chatType));
    }

    /**
     * An empty group id reports -100054 without starting init. Every other path calls beginInit,
     * and endInit follows at the end of whichever chain runs.
     */
    private void initWithGroup(String groupId, String chatType) {
        otherGroup = false;
        if (isEmpty(groupId)) {
            if (getListener() != null) {
                getListener().onError(-100054);
            }
            return;
        }
        beginInit();
        _STATE state = getState(groupId, chatType);
        // EQUALS keeps the loaded messages and only refreshes: it takes the last chat id, clears
        // the notification, then runs the parking, poll or default sync chain.
        if (!(state == _STATE.INIT || state == _STATE.CHANGE)) {
            // equals...
            if (isEmpty(getRoomId())) {
                endInit();
                if (getListener() != null) {
                    getListener().onSyncDone();
                }
                return;
            }
            lastChatId = getLastChatId();
            cancelNotification(getRoomId());
            if (isTalkParkingPhone()) {
                getCarList(this::syncAfterCarList);
            } else if (isTalkPoll()) {
                getChatroomProperys(getRoomId(), this::syncAfterPolls);
            } else {
                syncTalks(getChatRoomGroupId(), getRoomId(), buildChatTypes(this.chatType),
                        (resultCode, result) -> loadAfterSync(resultCode, result));
            }
            return;
        }
        // init...
        if (state == _STATE.CHANGE) {
            // 이전 데이터 정리
            clears();
            clearSearchState();
            clearCars();
            clearChatroom();
        }
        this.groupId = groupId;
        this.chatType = chatType;
        // Compared with the group selected in preferences; syncTalks sets it back to false after
        // each sync.
        otherGroup = !isSelectedGroup(this.groupId);
        // group 데이터 갱신.
        group = GroupDB.getInstance().get(this.groupId);
        groupUser = GroupUserDB.getInstance().get(this.groupId, getGroupUserId());
        // The account must exist before the room lookup in onAccountLoaded; a local account skips
        // the request.
        getAccount(this.groupId, this::onAccountLoaded);
    }

    /**
     * Runs loadLocalChats on a background thread; the callback comes back on the main thread.
     */
    private void runLoadInBackground(String groupId, String roomId, String type,
            boolean isClear, Callbacks.Callback0 callback) {
        executeBackgroundThread(() -> loadLocalChats(isClear, groupId, roomId, type, callback));
    }

    /**
     * A null or empty map gives false; otherwise every bucket is checked for the id.
     */
    private boolean containsChatId(Map<Long, Map<String, Chat>> chatMap, String chatId) {
        if (chatMap == null || chatMap.isEmpty()) {
            return false;
        }
        for (Object key : chatMap.keySet()) {
            Map<String, Chat> map = chatMap.get(key);
            if (map != null && map.containsKey(chatId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs loadChatsFromDb on a background thread with the cursor value taken at call time.
     */
    private void loadPrevInBackground(String groupId, String roomId, String firstChatId,
            String chatType, Callbacks.Callback1 callback) {
        executeBackgroundThread(() -> loadChatsFromDb(groupId, roomId, firstChatId, chatType, callback));
    }

    /**
     * Calls equals on the preference value, so that value must not be null.
     */
    private boolean isSelectedGroup(String targetId) {
        return PreferenceUtil.getInstance().getSelectedGroupId().equals(targetId);
    }

    /**
     * Checks only messages already in memory, not the DB.
     */
    public boolean isChatContain(String chatId) {
        return containsChatId(chatMap, chatId);
    }

    /**
     * Null entries are skipped and the current keyword is stamped on each copied chat; an id
     * already in dest is overwritten.
     */
    private void copyChats(Map<String, Chat> chats, Map<String, Chat> dest) {
        for (String key : chats.keySet()) {
            Chat chat = chats.get(key);
            if (chat == null) {
                continue;
            }
            chat.setKeyword(keyword);
            dest.put(key, chat);
        }
    }


    /**
     * Ends the poll branch of loadNewTalks; the properties code is not checked before reporting
     * and marking all read.
     */
    private void finishSyncAfterLoad(int resultCode) {
        if (getListener() != null) {
            getListener().onSyncDone();
        }
        readAll();
    }

    /**
     * Returns the number of date buckets in the incoming page, empty ones included, not the number
     * of chats. Example: a page with bucket A of 3 chats and bucket B of 0 chats returns 2. New
     * buckets in this.chatMap are HashMap.
     */
    private int mergeChats(Map<Long, Map<String, Chat>> chatMap) {
        if (chatMap == null || chatMap.isEmpty()) {
            return 0;
        }
        Iterator<Long> it = chatMap.keySet().iterator();
        int total = chatMap.size();
        while (it.hasNext()) {
            long key = it.next();
            Map<String, Chat> chats = chatMap.get(key);
            if (chats == null || chats.isEmpty()) {
                continue;
            }
            Map<String, Chat> list = this.chatMap.get(key);
            if (list == null) {
                list = new HashMap<>();
                this.chatMap.put(key, list);
            }
            copyChats(chats, list);
        }
        return total;
    }

    /**
     * After reporting and marking all read, parking talks also fetch the car list again with
     * refresh set.
     */
    private void finishSyncRefreshCars() {
        if (getListener() != null) {
            getListener().onSyncDone();
        }
        readAll();
        if (isTalkParkingPhone()) {
            refreshGarList();
        }
    }

    /**
     * Above Android M the notification id is the room id's hashCode, or 2 when the room id is
     * empty; on M and below it is always 5.
     */
    private void cancelNotification(String roomId) {
        int notifyId;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            notifyId = !isEmpty(roomId) ? roomId.hashCode() : 2;
        } else {
            notifyId = 5;
        }
        NotificationUtil.cancel(getAppContext(), notifyId);
    }

    /**
     * Background step from addTalks. Without lastChatId the added rows come from getAdds;
     * otherwise rows after lastChatId come from gets with the false flag. Poll rooms refresh their
     * properties, and stored polls, before reporting; other talks report on the main thread.
     */
    private void loadNewTalks() {
        Map<Long, Map<String, Chat>> chatMap;
        if (isEmpty(lastChatId)) {
            chatMap = NotiTalkDB.getInstance().getAdds(getChatRoomGroupId(), getRoomId(), "", chatType);
        } else {
            chatMap = NotiTalkDB.getInstance().gets(getChatRoomGroupId(), getRoomId(), lastChatId, chatType, false);
        }
        mergeChats(chatMap);
        if (isTalkPoll()) {
            getChatroomProperys(getRoomId(), this::finishSyncAfterLoad);
        } else {
            executeMainThread(() -> finishSyncRefreshCars());
        }
    }

    /**
     * Every reg_dt key whose hit points at chatId is removed from both the hit map and the sorted
     * key list.
     */
    private void removeSearchHit(String chatId) {
        for (String key : searchHits.keySet()) {
            if (!searchHits.get(key).equals(chatId)) {
                continue;
            }
            searchHits.remove(key);
            searchHitKeys.remove(key);
        }
    }

    /**
     * Removes the chat from the first bucket that holds it and drops that bucket once it is empty.
     */
    private void removeChat(String chatId) {
        for (Long key : chatMap.keySet()) {
            Map<String, Chat> map = chatMap.get(key);
            if (map == null || map.isEmpty()) {
                chatMap.remove(key);
                break;
            }
            if (!map.containsKey(chatId)) {
                continue;
            }
            map.remove(chatId);
            if (map.isEmpty()) {
                chatMap.remove(key);
            }
            break;
        }
    }

    /**
     * Passes true as the third argument, unlike finishLoadMore, and is reported even when nothing
     * was loaded.
     */
    private void notifyLoadMoreDone(int friendsCount, int total) {
        endLoading();
        if (getListener() == null) {
            return;
        }
        getListener().onLoadMoreDone(friendsCount, total, true);
    }

    /**
     * Background step from moveToUp. chatMap starts null, so at least one older page is always
     * read, even when the target is already shown. Each page moves firstChatId back; the loop
     * stops when the newest page holds currentId or comes back empty, and an empty last page sets
     * endReached. total counts date buckets.
     */
    private void loadMoreUntilFound(String currentId, int friendsCount) {
        int total = 0;
        int localTotal = 0;
        String groupId = getChatRoomGroupId();
        String roomId = getRoomId();
        Map<Long, Map<String, Chat>> chatMap = null;
        // 대상 메시지가 들어올 때까지 이전 메시지를 읽는다.
        while (!containsChatId(chatMap, currentId)) {
            chatMap = NotiTalkDB.getInstance().gets(groupId, roomId, firstChatId, chatType);
            localTotal = 0;
            if (!chatMap.isEmpty()) {
                localTotal = mergeChats(chatMap);
            }
            total += localTotal;
            updateOldestChatId(chatMap);
            if (localTotal == 0) {
                break;
            }
        }
        endReached = localTotal == 0;
        final int loadedCount = total;
        executeMainThread(() -> notifyLoadMoreDone(friendsCount, loadedCount));
    }

    /**
     * Deletes each id in turn; ids not in memory are ignored.
     */
    private void removeChats(List<String> datas) {
        for (String id : datas) {
            removeChat(id);
        }
    }

    /**
     * Returns the first matching chat across buckets, or null when the id is not loaded.
     */
    private Chat findChat(String chatId) {
        Iterator<Long> it = chatMap.keySet().iterator();
        while (it.hasNext()) {
            long key = it.next();
            Map<String, Chat> chats = chatMap.get(key);
            if (chats != null && chats.containsKey(chatId)) {
                return chats.get(chatId);
            }
        }
        return null;
    }

    /**
     * Failure: the listener is told the read is done and the local badges are kept. Success: the
     * local badge of every type is zeroed, then the same types are synced, and the listener hears
     * of it only after that sync.
     */
    private void onReadAllResult(List<String> chatTypes, String groupId, String roomId,
            int code, Object result) {
        if (code != 0) {
            if (getListener() != null) {
                getListener().onReadAllDone();
            }
            return;
        }
        // 서버 처리에 성공하면 로컬의 배지를 0으로 초기화 한다.
        for (String type : chatTypes) {
            NotiTalkDB.getInstance().setBadge(groupId, roomId, type, 0);
        }
        syncTalks(groupId, roomId, chatTypes, (resultCode, result2) -> onReadAllSyncDone(resultCode, result2));
    }

    /**
     * The sync code is not checked; the listener is told either way.
     */
    private void onReadAllSyncDone(int code, Object result) {
        if (getListener() == null) {
            return;
        }
        getListener().onReadAllDone();
    }

    private int countChats(Map<String, Chat> chats) {
        return chats != null ? chats.size() : 0;
    }

    /**
     * Uses whichever chat the bucket's iteration yields first, and 0 for a null or empty bucket.
     */
    private long lastChatTime(Map<String, Chat> chats) {
        if (chats == null || chats.isEmpty()) {
            return 0;
        }
        Chat chat = chats.get(chats.keySet().iterator().next());
        return chat != null ? chat.getTime() : 0;
    }

    /**
     * The car list code is not checked; the listener is told either way.
     */
    private void onCarListRefreshed(int resultCode) {
        if (getListener() != null) {
            getListener().onGetCarListDone();
        }
    }

    public void clearCars() {
        if (cars == null) {
            return;
        }
        cars.clear();
    }

    public boolean isReqPoint() {
        return reqPoint;
    }

    public boolean isPause() {
        return pause;
    }

    /**
     * False when no room is loaded.
     */
    public boolean isEqualsRoom(String roomId) {
        return chatroom != null && chatroom.isEqualsId(roomId);
    }

    public boolean isRefresh() {
        return refresh;
    }

    public boolean isTalkDelivery() {
        return "delivery".equals(chatType);
    }

    public boolean isTalkEmergency() {
        return "emergency".equals(chatType);
    }

    public boolean isTalkTts() {
        return "tts".equals(chatType);
    }

    public boolean isTalkPoll() {
        return "poll".equals(chatType);
    }

    /**
     * True for every type but parking and poll, including null or "".
     */
    public boolean isTalkNoti() {
        return !"parking".equals(chatType) && !"poll".equals(chatType);
    }

    public boolean isTalkParkingPhone() {
        return "parking".equals(chatType);
    }

    public boolean isEmptyKeyword() {
        return isEmpty(keyword);
    }

    /**
     * Only the noti type reports its badge; every other type gives 0.
     */
    public int unread() {
        int total = 0;
        if("noti".equals(chatType)) {
            total = NotiTalkDB.getInstance().getBadge(getRoomId(), "noti");
        }
        return total;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Looks only in the shared contents folder, by plain file name.
     */
    public boolean isExistSharedFile(String fileName) {
        String path = FileUtil.getExternalFilesContentsDir(getAppContext()) + "/" + fileName;
        return FileUtil.isExists(path);
    }

    public boolean isScrollEnd() {
        return scrollEnd;
    }

    public void requestParkingPhoneCall(String carNum) {
        ApiClient.getInstance().requestParkingPhoneCall(carNum, (resultCode, result) ->
                onCallResult(resultCode, result));
    }

    /**
     * Empty or noti types have no guide name; other types use Chat's talk name for the type.
     */
    public String getGuideName() {
        if (isEmpty(chatType) || "noti".equals(chatType)) {
            return "";
        }
        return Chat.chatTypeToTalkName(chatType);
    }

    /**
     * With an empty guide name the URL still carries name with an empty value.
     */
    public String getGuideUrl() {
        return Config.getGuideUrl() + "?name=" + getGuideName() + "&button=false";
    }

    /**
     * Moves the current hit one step toward larger reg_dt keys and returns its chat id. Example:
     * keys [a, b, c] with current b go to c. At c, or with no known current hit, it returns "" and
     * the current hit stays.
     */
    public String getNextId() {
        if (searchHitKeys.isEmpty()) {
            return "";
        }
        int current = findCurrentHitIndex();
        int index = current + 1;
        int size = searchHitKeys.size() - 1;
        return current >= 0 && index <= size ? searchHits.get(currentHitKey = searchHitKeys.get(index)) : "";
    }

    /**
     * Moves one step toward smaller keys. At index 0 (index -1) or with no known current hit
     * (index -2) it returns "" and the current hit stays.
     */
    public String getPrevId() {
        if (searchHitKeys.isEmpty()) {
            return "";
        }
        int index = findCurrentHitIndex() - 1;
        return index >= 0 ? searchHits.get(currentHitKey = searchHitKeys.get(index)) : "";
    }

    /**
     * Read from the DB for the current room, not from the in-memory list.
     */
    public String getLastChatId() {
        return DBManager.getInstance().getLastChatId(getChatRoomGroupId(), getRoomId());
    }

    public ChatNotiButton getTempChatNotiButton() {
        return tempChatNotiButton;
    }

    /**
     * First stored poll of the room, or null when none is stored.
     */
    public Poll getPoll() {
        List<Poll> polls = ChatroomDB.getInstance().getChatroomPolls(getChatRoomGroupId(), getRoomId());
        return polls != null && polls.size() > 0 ? polls.get(0) : null;
    }

    /**
     * Builds each section's grouped chats in the given order and clears the tail of the very last
     * chat. The first chat's id, or "" when empty, becomes the cursor for older pages.
     */
    public List<Chat> getTalks(List<Section> sections) {
        List<Chat> chats = new ArrayList<>();
        for (Section section : sections) {
            chats.addAll(buildTalksForDate((long) section.getValue()));
        }
        int pos = chats.size() - 1;
        if (pos != -1) {
            Chat chat = chats.get(pos);
            if (chat != null) {
                chat.tail = "";
            }
            while (pos >= 0) {
                chat = chats.get(pos);
                if (isEmpty(chat._id)) {
                    pos--;
                } else {
                    break;
                }
            }
        }
        setFirstChatId(chats.size() > 0 && chats.get(0) != null ? chats.get(0)._id : "");
        return chats;
    }

    /**
     * The chat id of the current hit, or "" when no hit is selected.
     */
    public String getCurrentId() {
        Debug.trace("**** get current id = " + currentHitKey + ", " + searchHits.get(currentHitKey));
        return !isEmpty(currentHitKey) ? searchHits.get(currentHitKey) : "";
    }

    /**
     * Compares with the previous call's y and stores y for the next call; the first call compares
     * with 0.
     */
    public boolean isScrollUp(int y) {
        boolean up = lastScrollY > y;
        lastScrollY = y;
        return up;
    }

    public String getRoomId() {
        return chatroom != null ? chatroom._id : "";
    }

    public String getChatRoomGroupId() {
        return chatroom != null ? chatroom.group_id : "";
    }

    /**
     * && binds tighter than ||, so a chat is invalid when msg is null, when file is null, or when
     * both url and large_url are empty.
     */
    public boolean isInvalidFile(Chat chat) {
        return chat.msg == null || chat.msg.file == null
                || isEmpty(chat.msg.file.url)
                && isEmpty(chat.msg.file.large_url);
    }

    /**
     * A null button leaves the previous copy in place; if cloning fails the previous copy also
     * stays.
     */
    public void setTempChatNotiButton(ChatNotiButton button) {
        if (button == null) {
            return;
        }
        try {
            tempChatNotiButton = button.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public String getNationalSafePhoneNumber() {
        return groupUser != null ? groupUser.getNationalSafePhoneNumber() : "";
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * The switch needs a non-null chatType; unknown types give "".
     */
    public String getTitle() {
        int resId;
        switch (chatType) {
            case "parking":
                resId = R.string.label_parking_call;
                break;
            case "tts":
            case "delivery":
            case "noti":
            case "emergency":
                resId = R.string.label_apt_notitalk;
                break;
            case "poll":
                resId = R.string.label_talk_poll;
                break;
            default:
                return "";
        }
        return getString(resId);
    }

    public String getGroupName() {
        return "";
    }

    /**
     * Keeps only polls whose end_dt, converted from UTC, is still in the future. For non-poll
     * talks it returns null after reading the DB. polls must not be null.
     */
    public List<Poll> getPolls() {
        List<Poll> polls = ChatroomDB.getInstance().getChatroomPolls(getChatRoomGroupId(), getRoomId());
        List<Poll> results = new CopyOnWriteArrayList<>();
        for (Poll poll : polls) {
            if (DateUtil.getCurrentTimeMillis() - DateUtil.convertUTCToLocalTimeMillis(poll.end_dt) < 0) {
                results.add(poll);
            }
        }
        return !isTalkPoll() ? null : results;
    }

    public Group getGroup() {
        return group;
    }

    public String findChatIdFromPoll(String pollId) {
        return ChatroomDB.getInstance().getChatIdFromPoll(pollId);
    }

    /**
     * Fetches the current group; onGroupLoaded reloads group and group user from the local DB on
     * success.
     */
    public void getGroup(Callbacks.Callback2 callback) {
        String groupId = getGroupId();
        ApiClient.getInstance().getGroup(groupId, false, true, (code, result) -> {
            onGroupLoaded(groupId, callback, code, result);
        });
    }

    public AptTabType getTabType() {
        return tabType;
    }

    /**
     * Searches with the own account id and the group id joined by commas, for example "me,g1",
     * using the same fixed id value savePolls uses.
     */
    public void findRoom(String groupId, Callbacks.Callback2 callback) {
        List<String> ids = new ArrayList<>();
        ids.add(MyAccount.getInstance().getId());
        ids.add(groupId);
        ApiClient.getInstance().findChatroom(
                "000000010000010001000000", false, TextUtils.join(",", ids), "", callback);
    }

    /**
     * A locally stored account reports 0 at once without a request; otherwise only the server's
     * status code is passed on.
     */
    public void getAccount(String groupId, Callbacks.Callback1 callback) {
        if (AccountDB.getInstance().isExist(groupId)) {
            if (callback != null) {
                callback.onDone(0);
            }
            return;
        }
        ApiClient.getInstance().getAccount(groupId,
                (code, result) -> relayStatusDone(callback, code, result));
    }

    /**
     * Marks the model as refreshed, then fetches the car list and tells the listener when done.
     */
    public void refreshGarList() {
        setRefresh(true);
        getCarList(this::onCarListRefreshed);
    }

    /**
     * Syncs the current talk's types and marks all read only when the sync succeeds; errors are
     * dropped.
     */
    public void syncTalks() {
        syncTalks(getChatRoomGroupId(), getRoomId(), buildChatTypes(chatType), new Callbacks.Callback2() {
            @Override
            public void onDone(int code, Object o) {
                if (code != 0) {
                    return;
                }
                readAll();
            }
        });
    }

    public void setReqPoint(boolean reqPoint) {
        this.reqPoint = reqPoint;
    }

    /**
     * Only parking talks have cars. The live list is returned when it has entries, otherwise a new
     * list holding one blank Car.
     */
    public List<Car> getCars() {
        if (!isTalkParkingPhone()) {
            return null;
        }
        if (!cars.isEmpty()) {
            return cars;
        }
        List<Car> cars = new ArrayList<>();
        cars.add(new Car());
        return cars;
    }

    /**
     * A one-item list with the first car, or a blank Car when none is loaded; null for other
     * talks.
     */
    public List<Car> getCar() {
        if (!isTalkParkingPhone()) {
            return null;
        }
        List<Car> temp = new ArrayList<>();
        temp.add(!cars.isEmpty() ? cars.get(0) : new Car());
        return temp;
    }

    public String getNationalPhoneNumber(String number) {
        return PhoneNumberUtils.formattedNationalPhoneNumber(number);
    }

    /**
     * Empty buckets are dropped from chatMap, and each remaining key becomes a section sorted by
     * Section's order. Positions add up the chat counts: sections with 3 and 2 chats get positions
     * 0 and 3.
     */
    public List<Section> getDates() {
        Map<Long, Section> sections = new HashMap<>();
        Iterator<Long> it = chatMap.keySet().iterator();
        while (it.hasNext()) {
            Long key = it.next();
            Map<String, Chat> chats = chatMap.get(key);
            if (chats == null || chats.isEmpty()) {
                chatMap.remove(key);
                continue;
            }
            sections.put(key, new Section("", lastChatTime(chats), 0, key));
        }
        List<Section> results = new ArrayList<>();
        for (Object localKey : sections.keySet()) {
            Section section = sections.get(localKey);
            results.add(section);
        }
        Collections.sort(results);
        int pos = 0;
        for (Section section : results) {
            section.setPosition(pos);
            pos += countChats(chatMap.get(section.getValue()));
        }
        return results;
    }

    /**
     * The result goes through onCarListLoaded, which replaces the cars and refreshes the group
     * user before the callback fires.
     */
    public void getCarList(Callbacks.Callback1 callback) {
        ApiClient.getInstance().getParkingPhone(getGroupId(), (code, result) -> onCarListLoaded(callback, code, result));
    }

    /**
     * Replaces the current list with the given cars; cars must not be null.
     */
    public void addCars(List<Car> cars) {
        clearCars();
        this.cars.addAll(cars);
    }

    /**
     * Queues a sync of the room on ChatSyncWorker; results come back through the listener passed
     * in the item.
     */
    public void syncTalks(String groupId, String roomId, List<String> chatTypes,
            Callbacks.Callback2 callback) {
        ChatSyncWorker.Item item = new ChatSyncWorker.Item(groupId, roomId,
                new ChatSyncWorker.OnNotiTalkListener() {
            @Override
            public void onSyncDone(Api.ChatInfos.Data datas) {
                // Added chats are sorted and filtered by chatTypes, then updates and deletions
                // follow. Deleted ids are removed from memory but not from the search hits.
                if (datas != null) {
                    if (datas.add != null) {
                        if (datas.add.size() > 0) {
                            sortChats(datas.add);
                        }
                        addChatsByType(datas.add, chatTypes);
                    }
                    if (datas.update != null) {
                        applyChatUpdates(datas.update);
                    }
                    if (datas.delete != null) {
                        removeChats(datas.delete);
                    }
                }
                // With a callback, the callback gets 0 and the raw data and the listener is not
                // told; without one, the listener gets onSyncDone.
                otherGroup = false;
                if (callback != null) {
                    callback.onDone(0, datas);
                    return;
                }
                if (getListener() != null) {
                    getListener().onSyncDone();
                }
            }

            @Override
            public void onError(int code) {
                // Errors reach the callback as code -1 with the error code as the result, so
                // chained callers that ignore the code go on as after a success.
                if (callback != null) {
                    callback.onDone(-1, code);
                    return;
                }
                if (getListener() != null) {
                    getListener().onError(code);
                }
            }
        });
        ChatSyncWorker.getInstance().sync(item);
    }

    /**
     * Runs loadNewTalks on a background thread.
     */
    public void addTalks() {
        executeBackgroundThread(this::loadNewTalks);
    }

    /**
     * Synchronized setters so background and main threads see the latest value.
     */
    public synchronized void setScrollEnd(boolean scrollEnd) {
        this.scrollEnd = scrollEnd;
    }

    public synchronized void setPause(boolean pause) {
        this.pause = pause;
    }

    /**
     * Hidden for an empty type and for noti; shown for every other type.
     */
    public boolean isActionMenuVisible() {
        return !isEmpty(chatType) && !"noti".equals(chatType);
    }

    /**
     * Runs resetSearch on a background thread; the listener gets onCloseSearchDone when it
     * finishes.
     */
    public void closeSearch() {
        executeBackgroundThread(this::resetSearch);
    }

    /**
     * Runs deleteChat on a background thread.
     */
    public void deleteNotiTalk(Chat chat) {
        executeBackgroundThread(() -> deleteChat(chat));
    }

    /**
     * Asks only for the first field list; the result goes through onChatroomPropertiesLoaded,
     * which saves the polls of noti-talk rooms.
     */
    public void getChatroomProperys(String chatroomId,
            Callbacks.Callback1 callback) {
        ApiClient.getInstance().getChatroomPropertys(chatroomId, chatroomFields[0],
                (code, result) -> onChatroomPropertiesLoaded(chatroomId, callback, code, result));
    }

    /**
     * Group id, room id and types are captured before the request, so onReadAllResult zeroes the
     * badges of the room that was read.
     */
    public void readAll() {
        String groupId = getChatRoomGroupId();
        String roomId = getRoomId();
        List<String> chatTypes = buildChatTypes(chatType);
        ApiClient.getInstance().readAll(roomId, chatTypes,
                (resultCode, result) -> onReadAllResult(chatTypes, groupId, roomId, resultCode, result));
    }

    /**
     * Does nothing while a load is running. Once the end is reached it reports 0 loaded, without a
     * DB read.
     */
    public void loadPrevMessages(int friendsCount) {
        if (isLoading()) {
            return;
        }
        if (endReached) {
            if (getListener() == null) {
                return;
            }
            getListener().onLoadMoreDone(friendsCount, 0, false);
            return;
        }
        beginLoading();
        loadPrevInBackground(getChatRoomGroupId(), getRoomId(), firstChatId, chatType,
                (total) -> finishLoadMore(friendsCount, total));
    }

    /**
     * Runs searchChats on a background thread; the listener gets the hit count.
     */
    public void search() {
        executeBackgroundThread(this::searchChats);
    }

    /**
     * When a load is running or the end is reached, it returns at once after endLoading. Otherwise
     * it pages back until currentId is loaded.
     */
    public void moveToUp(String currentId, int friendsCount) {
        if (isLoading() || endReached) {
            endLoading();
            return;
        }
        beginLoading();
        executeBackgroundThread(() -> loadMoreUntilFound(currentId, friendsCount));
    }

    /**
     * Skipped during init or another load. It reloads local messages without clearing, then
     * finishReadAll ends the loading state.
     */
    public void loadMessages() {
        if (isInitializing() || isLoading()) {
            return;
        }
        beginLoading();
        runLoadInBackground(getChatRoomGroupId(), getRoomId(), chatType, false,
                this::finishReadAll);
    }

    /**
     * chatType must not be null; getRoomId gives "" without a room.
     */
    public boolean isEquals(String roomId, String type) {
        return getRoomId().equals(roomId) && chatType.equals(type);
    }

    /**
     * Texts of 1000 or more characters are cut to their first 300. For example, a 1500-character
     * text copies 300 characters and a 999-character text copies whole.
     */
    public void copyToClipboard(Chat chat) {
        if (chat.msg == null || isEmpty(chat.msg.txt)) {
            // 텍스트 이외의 값이면 아무처리 하지 않음...
            return;
        }
        String clipText;
        if (chat.msg.txt.length() >= 1000) {
            clipText = chat.msg.txt.substring(0, 300);
        } else {
            clipText = chat.msg.txt;
        }
        Utils.copyToClipboard(getAppContext(), clipText);
    }

    /**
     * On success the car list is fetched again before the listener gets onChangeDriverDone.
     */
    public void changeDriver(String carNum, String groupUserId) {
        ApiClient.getInstance().putDriver(carNum, groupUserId,
                (code, result) -> onDriverChanged(code, result));
    }

    /**
     * Both extras must be non-empty; true means the request was sent, not that it succeeded.
     */
    public boolean changeDriver(Intent intent) {
        String carNum = getIntentStr(intent, "car_num");
        String groupUserId = getIntentStr(intent, "group_user_id");
        if (isEmpty(carNum) || isEmpty(groupUserId)) {
            return false;
        }
        changeDriver(carNum, groupUserId);
        return true;
    }

    /**
     * Runs downloadSharedFiles on a background thread; the callback gets the saved names on the
     * main thread.
     */
    public void saveSharedFiles(Chat chat, Callbacks.Callback2 callback) {
        executeBackgroundThread(() -> downloadSharedFiles(chat, callback));
    }

    /**
     * Blocks until Glide finishes the download, so it must run on a background thread. large_url
     * is preferred over url, and the file is copied under a name chosen by FileUtil.getOutFileName
     * in the shared folder. Returns 0 on success, or -1 after an I/O, interruption or download
     * failure.
     */
    private int downloadFile(@NonNull File destPath, @NonNull _File file) {
        try {
            // mkdirs returns false when the folder already exists, so that case only fails when
            // the path is missing or is not a directory.
            if (!destPath.mkdirs() && (!destPath.exists() || !destPath.isDirectory())) {
                throw new IOException("Cannot ensure parent directory for file " + file);
            }
            String fileName = FileUtil.getOutFileName(destPath, file.name);
            String destFileName = Uri.withAppendedPath(Uri.fromFile(destPath), fileName).getPath();
            String url = isEmpty(file.large_url) ? file.url : file.large_url;
            File srcFile = GlideApp.with(getAppContext())
                    .downloadOnly().load(url)
                    .submit(file.getWidth(), file.getHeight()).get();
            FileUtil.copyFile(srcFile, destFileName);
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
