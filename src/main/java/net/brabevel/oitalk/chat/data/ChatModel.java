/*
 * Holds the state of the one chat room the chat screen has open and connects its local database,
 * the server API and the live chat socket to a presenter listener. Chats are cached by section
 * key, next to separate maps for outgoing (pending) sends, failed sends, self-destructing ("bomb")
 * chats, local system markers, search hits and member contacts. Opening a room runs as a callback
 * chain: initRoom resolves or creates the room, loads members, reads chats from the database,
 * syncs with the server, connects the socket, marks everything read, then resends failures and
 * restarts the bomb timer. Send-worker, downloader and socket events change the same caches, and
 * database or blocking work is moved off the main thread with executeBackgroundThread, while
 * listener calls return to it with executeMainThread. init registers the event listeners that
 * uninit removes, and clears() resets every per-room cache when the room changes.
 */
package net.brabevel.oitalk.chat.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

import net.brabevel.common.Debug;
import net.brabevel.common.SoundSearcher;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.NetworkUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.RealPathUtil;
import net.brabevel.common.util.SysUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.vcard.VCard;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.AccountWorker;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ApiErrorCode;
import net.brabevel.oitalk.api.ChatCollagePhotosSendWorker;
import net.brabevel.oitalk.api.ChatFileSendWorker;
import net.brabevel.oitalk.api.ChatSendWorker;
import net.brabevel.oitalk.api.ChatVideoSendWorker;
import net.brabevel.oitalk.api.GroupUserWorker;
import net.brabevel.oitalk.api.OnChatSendListener;
import net.brabevel.oitalk.api.UrlPreviewWorker;
import net.brabevel.oitalk.api.data.AccountDatas;
import net.brabevel.oitalk.api.data.Status;
import net.brabevel.oitalk.api.filedownload.FileDownloader;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.AccountBlock;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.ChatMessage;
import net.brabevel.oitalk.api.model.ChatNotiButton;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.LastChat;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.api.model.ReqResult;
import net.brabevel.oitalk.api.model.SystemMessage;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.api.model.UpdateChat;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.api.retrofit.data.GroupUserDatas;
import net.brabevel.oitalk.chat.BCMessages;
import net.brabevel.oitalk.chat.api.ChatFileUpload;
import net.brabevel.oitalk.chat.api.ChatProtHandler;
import net.brabevel.oitalk.chat.api.model.NotiOnChatMessage;
import net.brabevel.oitalk.chat.api.model.NotiOnJoin;
import net.brabevel.oitalk.chat.api.model.NotiOnLeave;
import net.brabevel.oitalk.chat.api.model.NotiOnUpdate;
import net.brabevel.oitalk.chat.presenter.ChatContract;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.contact.PhoneBook;
import net.brabevel.oitalk.database.AccountBlockDB;
import net.brabevel.oitalk.database.AccountContactDB;
import net.brabevel.oitalk.database.AccountDB;
import net.brabevel.oitalk.database.ChatFileDB;
import net.brabevel.oitalk.database.ChatroomDB;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.keyboard.emoticon.Emoticons;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The listener returned by getListener can be null once the view has detached, so most callbacks
 * check it before reporting and drop the result if it is gone.
 */
public class ChatModel
        extends BaseModel<ChatContract.OnChatListener> {
    /**
     * Milliseconds between bomb-timer ticks. runBombTimer reposts itself at this interval for as
     * long as bombChats holds any entry.
     */
    public final static int BOMB_DELAY_TIME = 1000;
    /**
     * Page size for database reads and member lookups. loadChatsFromDb adds the room's unread
     * count, so a room with 12 unread reads 62 rows on open.
     */
    public final static int DEFAULT_LIMIT_NUM = 50;
    /**
     * Clipboard copies keep at most this many characters. A 1500-character message is cut to its
     * first 1000.
     */
    public final static int TXT_MAX_LEN = 1000;
    /**
     * The "unread from here" marker is added only when more than this many chats are new, which
     * means 9 or more.
     */
    public final static int UNREAD_MESSAGE_COUNT = 8;

    private final int maxConcurrent;

    /**
     * Created once in the constructor by initProtHandler. connect() and the
     * isConnected/isConnecting checks use it, and its event listener passes socket notifications
     * for the open room into the caches.
     */
    private ChatProtHandler protHandler;
    /**
     * Null until a room is resolved or built locally. Most getters fall back to "", false or an
     * empty list while it is null, and most event handlers compare incoming room ids against it
     * with isEqualsRoom.
     */
    private Chatroom currentChatroom;
    /**
     * Stays null for B2C groups because initRoom skips loading them. getGroupId then returns its
     * fixed default id, and getUi and getGroupName return null or "".
     */
    private Group group;

    /**
     * Paging cursor: the id of the earliest cached chat, which getChats uses as the anchor when
     * reading the next older page from ChatroomDB. setCursorFromMap, getChats and the first server
     * sync update it.
     */
    private String currentChatId;
    /**
     * Emoticon tag attached to the next sendMessage. resend copies a failed chat's emoticon in
     * here before sending it again.
     */
    private String emoticon;

    /**
     * Server-confirmed chats grouped by Chat.getKey(), where each key becomes one adapter section.
     * The inner map goes from chat _id to chat, so only chats that have a server id are stored
     * here.
     */
    private Map<Long, Map<String, Chat>> chatsByKey;//<key, chats>
    /**
     * Locally generated system chats, such as the unread marker and the privacy begin and end
     * markers, kept apart from server chats. getSections and getSectionChats merge them into the
     * same sections by key.
     */
    private Map<Long, List<Chat>> sysChatsByKey;//<key, chats>
    /**
     * Insertion order is kept, so getChats lists failed messages in the order they failed. The key
     * is req_no because a failed chat may have no server id.
     */
    private Map<Long, Chat> failedChats;//<req_no, chat>
    /**
     * Outgoing chats waiting for a server reply, grouped by section key and then by req_no.
     * Send-worker progress events look them up by req_no alone.
     */
    private Map<Long, Map<Long, Chat>> pendingChats;//<key, <req_no, chat>>
    /**
     * Bomb chats whose countdown is running, keyed by server id. runBombTimer scans this map every
     * tick and removes the entries that have expired.
     */
    private Map<String, Chat> bombChats;//<id, chat>
    /**
     * Search hits from reg_dt to chat id. Keying by reg_dt lets searchIdOrder put hits in reg_dt
     * string order, and a second hit with the same reg_dt is ignored.
     */
    private Map<String, String> searchResultIds;//<reg_dt, id>
    private List<String> searchIdOrder;
    /**
     * reg_dt key of the highlighted search hit, or "" when none is selected. getCurrentId maps it
     * to a chat id.
     */
    private String currentSearchId;

    private boolean chatroomChanged;
    /**
     * Starts true and is forced true when shared content is pending. onSyncDone reports a newer
     * last chat only when the view is not at the bottom.
     */
    private boolean scrollBottom;
    /**
     * Set only through setPause. While paused, bombs that arrive or sync do not start their
     * countdown (status stays at or below 1), so they start when first shown later.
     */
    private boolean paused;
    private boolean restarting;
    /**
     * Set from the intent by parkingSettings and reset on each init, and read by the presenter
     * through isForcedChangeOfGroup.
     */
    private boolean forcedChangeOfGroup;
    /**
     * Content shared into the app from outside. It is held until the room is ready, sent once by
     * sendShared and then cleared so it is not sent twice. saveInstanceState moves it into the
     * saved state.
     */
    private Bundle sharedBundle;
    /**
     * Raw search text. getKeyword trims it, so a keyword of only spaces counts as empty.
     */
    private String keyword;
    private boolean addSysUnreadMessageFromHere;
    /**
     * Set when a page read from the database returns nothing. loadPrevChatFromDB and moveToUp then
     * return at once, and clears() resets it when the room changes.
     */
    private boolean noMoreHistory;

    /**
     * Account ids picked for reporting. addReport toggles them and caps the list at 3.
     */
    private final List<String> reportedIds;

    /**
     * Current screen mode, reset to DEFAULT by clears().
     */
    private ChatMode chatMode;
    /**
     * Stored and handed out as clones, so callers cannot change the kept copy.
     */
    private ChatNotiButton notiButton;

    /**
     * Member contacts are split into five buckets by the first character of the display name
     * (Hangul, English, Hanja, digit, other). getMembers lists them in that bucket order, with
     * each bucket sorted on its own.
     */
    private final Map<String, AccountContact> hangulContacts;
    private final Map<String, AccountContact> englishContacts;
    private final Map<String, AccountContact> hanjaContacts;
    private final Map<String, AccountContact> numberContacts;
    private final Map<String, AccountContact> otherContacts;
    /**
     * Callbacks queued by connect(). flushConnectCallbacks answers all of them with one result and
     * then empties the list.
     */
    private final List<Callbacks.Callback1> connectCallbacks;
    /**
     * Posts to the main looper, so bomb ticks and the listener updates they trigger run on the UI
     * thread.
     */
    private final Handler mainHandler;
    /**
     * One Runnable instance so that stopBombTimer's removeCallbacks can cancel exactly what
     * startBombTimer posted.
     */
    private final Runnable bombTimerTask;
    private final OnChatSendListener sendListener;
    /**
     * Stored in a field so the same instance is registered in init and unregistered in uninit.
     */
    private final FileDownloader.EventListener downloadListener;
    /**
     * Stored so the same callback object is passed to every protHandler.connect call, including
     * the reconnect after a token refresh.
     */
    private final Callbacks.Callback2 connectCallback;

    // chatroom property fields requested from the server, indexed by role
    private final String[] memberFields = new String[] {
            "creator_id,members,one2one_members,party,push_alert,do_not_push_notitalk,type,category,polls",
            "_id,creator_id,members,one2one_members,party,name,push_alert,do_not_push_notitalk,type,category,polls"
    };
    /**
     * Observer for collage uploads. Its events carry no section key, so it looks pending chats up
     * by req_no across all sections.
     */
    private ChatCollagePhotosSendWorker.Observer collageObserver;
    /**
     * Cache from a FileDownloader id to a chat id. findChatByDownloadId fills it lazily, and
     * onComplete removes the entry once the download is done.
     */
    private Map<Long, String> downloadIdToChatId;
    /**
     * Non-image files that have an active download id, keyed by file id. addChatLocally adds each
     * file only once.
     */
    private Map<String, _File> downloadingFiles;

    /**
     * Read from resources. updateSearchMatch searches only a prefix of minTextLength characters
     * when a text is at least maxTextLength long.
     */
    private final int maxTextLength;
    private final int minTextLength;

    /**
     * Builds the empty caches and the send, collage and download listeners as fields, so the same
     * objects can be registered in init and removed in uninit. The socket handler is created last.
     */
    public ChatModel(Context context) {
        super(context);
        maxConcurrent = 4;

        keyword = "";
        currentChatId = "";
        sharedBundle = null;
        paused = false;
        restarting = false;
        chatroomChanged = false;
        scrollBottom = true;
        forcedChangeOfGroup = false;
        addSysUnreadMessageFromHere = false;
        noMoreHistory = false;
        chatMode = ChatMode.DEFAULT;

        hangulContacts = new HashMap<>();
        englishContacts = new HashMap<>();
        hanjaContacts = new HashMap<>();
        numberContacts = new HashMap<>();
        otherContacts = new HashMap<>();

        // Concurrent maps, because background tasks such as DB loads and syncs and main-thread
        // callbacks change the chat caches at the same time.
        chatsByKey = new ConcurrentHashMap<>();
        sysChatsByKey = new ConcurrentHashMap<>();
        pendingChats = new ConcurrentHashMap<>();
        // LinkedHashMap rather than a concurrent map, because getChats depends on the order in
        // which failures were added.
        failedChats = new LinkedHashMap<>();
        bombChats = new ConcurrentHashMap<>();
        searchResultIds = new HashMap<>();
        searchIdOrder = new ArrayList<>();
        currentSearchId = "";
        downloadingFiles = new HashMap<>();
        downloadIdToChatId = new HashMap<>();

        connectCallbacks = new ArrayList<>();
        reportedIds = new ArrayList<>();

        // The search length bounds come from integer resources, so they can vary per build without
        // code changes.
        maxTextLength = App.context().getResources().getInteger(R.integer.chat_msg_max_len);
        minTextLength = App.context().getResources().getInteger(R.integer.chat_msg_min_len);

        mainHandler = new Handler(Looper.getMainLooper());
        // Method reference made once. A new lambda on each call would not match in
        // removeCallbacks.
        bombTimerTask = this::runBombTimer;

        // Shared by ChatSendWorker, ChatFileSendWorker and ChatVideoSendWorker once init registers
        // it. Each event first drops chats that belong to a room other than the open one.
        sendListener = new OnChatSendListener() {
            @Override
            public void onPending(Chat chat) {
                if (getListener() == null) {
                    return;
                }

                if (chat == null) {
                    return;
                }

                if (!isEqualsRoom(chat.room_id)) {
                    return;
                }

                // Puts the chat into pendingChats (and into BCMessages for bombs), so getChats
                // lists it after the confirmed chats until the server answers.
                putReqChat(chat);
                getListener().onSending();
            }

            @Override
            public void onCompress(String roomId, long reqNo, float durTime, int progress) {
                if (getListener() == null) {
                    return;
                }

                if (!isEqualsRoom(roomId)) {
                    return;
                }

                // Compression events carry only a req_no, so the pending chat is found by scanning
                // every section.
                Chat chat = findPendingChat(reqNo);
                if (chat == null) {
                    return;
                }
                chat.updateCompression(progress, durTime);
                // A positive reqNo with a null id tells the listener to redraw the pending row for
                // that request.
                getListener().onUpdateItem(reqNo, null);
            }

            @Override
            public void onProgress(String roomId, long reqNo, float durTime, long fileSize, int progress) {
                if (getListener() == null) {
                    return;
                }

                if (!isEqualsRoom(roomId)) {
                    return;
                }

                Chat chat = findPendingChat(reqNo);
                if (chat == null) {
                    return;
                }
                // The upload percentage goes into the chat state, and then the elapsed time and
                // file size are updated for the row.
                chat.setState(progress);
                chat.updateProgress(durTime, fileSize);

                getListener().onUpdateItem(reqNo, null);
            }

            @Override
            public void onSuccess(String groupId, String roomId,
                                  long key, long reqNo,
                                  Api.ChatID.Data data, _Map map) {
                // Unlike the other events this one does not check the listener. The chat must
                // still move from pending into the cache and the last chat id must be saved while
                // no view is attached.
                if (!isEqualsRoom(roomId)) {
                    return;
                }

                Debug.trace("**** OnChatSendListener onSuccess ");

                // Returns null when key or reqNo is not positive or the chat is no longer pending.
                // In that case nothing is cached.
                Chat chat = removePendingChat(key, reqNo);
                if (chat == null || data == null) {
                    return;
                }
                // Copies the server-assigned id, file and map data into the local chat before it
                // joins the confirmed cache.
                chat.update(data.id, data.file, map, isPause());

                addChatLocally(chat, isPause());
                // Saves the new id as the room's last chat id, so the next loadNextChats and
                // syncChats start after it.
                insertLastChatId(groupId, roomId, data.id);
            }

            @Override
            public void onError(String groupId, String roomId, long key, long reqNo, int errCode) {
                if (getListener() == null) {
                    return;
                }

                if (!isEqualsRoom(roomId)) {
                    return;
                }

                // The error is reported before the chat is looked up, so the user sees it even
                // when the request was no longer pending.
                getListener().onError(errCode);

                Chat chat = removePendingChat(key, reqNo);
                if (chat == null) {
                    return;
                }
                // For -3002 the row is deleted from the database instead of being kept as failed,
                // so it is never offered for resend. Every other code keeps the chat in
                // failedChats.
                if (errCode != -3002) {
                    markFailed(chat);
                } else {
                    ChatroomDB.getInstance().deleteChat(chat.group_id, chat.room_id, chat._id, chat.req_no);
                }

                // getAccountBlocks reloads block data only for -3002. For any other code it runs
                // the callback at once, so onSendDone follows immediately.
                getAccountBlocks(errCode, () -> {
                    if (getListener() == null) {
                        return;
                    }

                    getListener().onSendDone();
                });
            }
        };
        collageObserver = new ChatCollagePhotosSendWorker.Observer() {
            @Override
            public void onUpdate(String roomId, long reqNo) {
                if (getListener() == null) {
                    return;
                }

                if (!isEqualsRoom(roomId)) {
                    return;
                }

                Chat chat = findPendingChat(reqNo);
                if (chat == null) {
                    return;
                }
                // Marks the collage row as updated and flags it for a full redraw instead of a
                // progress update.
                chat.state = 2;
                chat.isNotifyDataSetChanged = true;

                getListener().onUpdateItem(reqNo, null);
            }

            @Override
            public void onProgress(String roomId, long reqNo, int progress) {
                if (getListener() == null) {
                    return;
                }

                if (!isEqualsRoom(roomId)) {
                    return;
                }

                Chat chat = findPendingChat(reqNo);
                if (chat == null) {
                    return;
                }

                // Collage progress is stored on the message itself, and state 0 marks the row as
                // still uploading.
                chat.msg.progress = progress;
                chat.state = 0;
                getListener().onUpdateItem(reqNo, null);
            }

            @Override
            public void onPending(String roomId, Chat chat) {
                if (getListener() == null) {
                    return;
                }

                if (chat == null) {
                    return;
                }

                if (!isEqualsRoom(roomId)) {
                    return;
                }

                // State 2 is set before putReqChat, so the row first appears in the same state
                // that onUpdate later sets.
                chat.state = 2;
                putReqChat(chat);
                getListener().onSending();
            }

            @Override
            public void onUploadDone(String groupId, String roomId, long reqNo, String id) {
                if (getListener() == null) {
                    return;
                }

                if (!isEqualsRoom(roomId)) {
                    return;
                }

                // The last chat id is saved before the pending lookup, so the database pointer
                // moves forward even when this room no longer tracks the request.
                insertLastChatId(groupId, roomId, id);
                Chat chat = removePendingChatByReqNo(reqNo);
                if (chat == null) {
                    return;
                }
                // The collage chat gets its server id here, because addChat skips chats without
                // one.
                chat._id = id;
                chat.isNotifyDataSetChanged = true;

                addChatLocally(chat, isPause());
            }

            @Override
            public void onError(String roomId, long reqNo, int errCode) {
                if (getListener() == null) {
                    return;
                }

                if (!isEqualsRoom(roomId)) {
                    return;
                }

                getListener().onError(errCode);

                Chat chat = removePendingChatByReqNo(reqNo);
                if (chat == null) {
                    return;
                }
                if (errCode != -3002) {
                    markFailed(chat);
                } else {
                    ChatroomDB.getInstance().deleteChat(chat.group_id, chat.room_id, chat._id, chat.req_no);
                }

                getAccountBlocks(errCode, () -> {
                    if (getListener() == null) {
                        return;
                    }

                    getListener().onSendDone();
                });
            }
        };
        downloadListener = new FileDownloader.EventListener() {
            @Override
            public void onClicked(long downId) {}

            @Override
            public void onEnqueue(long downId, _File file) {}

            @Override
            public void onStart(long downId) {}

            @Override
            public void onPause(long downId) {}

            @Override
            public void onResume(long downId) {}

            @Override
            public void onProgress(long downId, long total, long current, long speed) {
                // Looks up, or lazily maps, the download id to its chat. Progress for downloads
                // this room does not know about is ignored.
                Chat chat = findChatByDownloadId(downId);
                if (chat == null) {
                    return;
                }

                ChatMessage msg = chat.msg;
                if (msg == null) {
                    return;
                }

                chat.setProgress(downId, total, current);
                if (getListener() != null) {
                    // A reqNo of -1 tells the listener to find the row by chat id instead of by
                    // request number.
                    getListener().onUpdateItem(-1L, chat._id);
                }
            }

            @Override
            public void onFail(long downId, int status, _File file) {
                // The failed entry is removed from the downloader first, so a later download() for
                // the same file starts fresh.
                FileDownloader.remove(downId);

                if (getListener() != null) {
                    // Default error code for a failed download. The downloader statuses listed
                    // below are turned into more specific listener codes, and any other status
                    // keeps the default.
                    int errCode = -100058;
                    switch (status) {
                        case -13:
                        case 600:
                            errCode = -100059;
                            break;
                        case -4:
                        case 601:
                            errCode = -100055;
                            break;
                        case 492:
                            errCode = -100102;
                            break;
                    }
                    getListener().onError(errCode);
                }

                if (file == null) {
                    return;
                }

                // The chat is found by the file's own down_id rather than the event id. A null
                // file has already returned above.
                Chat chat = findChatByDownloadId(file.down_id);
                if (chat == null) {
                    return;
                }

                ChatMessage msg = chat.msg;
                if (msg == null) {
                    return;
                }

                _File msgFile = msg.file;
                if (msgFile == null) {
                    return;
                }

                // Setting down_id to -1 makes isFileDownloading report false, so the row shows the
                // file as downloadable again.
                msgFile.down_id = -1L;
                getListener().onUpdateItem(-1L, "");
            }

            @Override
            public void onComplete(long downId, boolean downloaded, _File file) {
                // Only downloads mapped to a cached chat are handled. Others are left to their own
                // listeners.
                Chat chat = findChatByDownloadId(downId);
                if (chat == null) {
                    return;
                }

                // The mapping is dropped before the completion work, because this download id will
                // not be reported again.
                removeDownloadId(downId);

                ChatMessage msg = chat.msg;
                _File msgFile = msg != null ? msg.file : null;
                if (msgFile == null) {
                    return;
                }
                // Marks the file as downloaded, so openFile can resolve its download path
                // afterwards.
                msgFile.downloadComplete();

                if (getListener() != null) {
                    getListener().onUpdateItem(-1L, "");
                }
            }
        };
        // The same callback serves both the first connect and the reconnect after a token refresh.
        connectCallback = this::onConnectResult;

        // The handler must exist before init, because init's room setup can reach connect().
        initProtHandler();
    }

    /**
     * The per-key list is created on first use. System chats of one section are kept in the order
     * they were added here, and getSectionChats sorts them later.
     */
    private void addSysChat(Chat chat) {
        long key = chat.getKey();
        List<Chat> chats = sysChatsByKey.get(key);
        if (chats == null) {
            chats = new ArrayList<>();
            sysChatsByKey.put(key, chats);
        }
        chats.add(chat);
    }

    /**
     * Negative ids mean no download was started. An unknown id gives a null status, which also
     * counts as not downloading.
     */
    private boolean isFileDownloading(long id) {
        if (id < 0) {
            return false;
        }

        FileDownloader.Status status = FileDownloader.getStatus(id);
        return status != null && status.isDownloading(true);
    }

    /**
     * Runs on a background thread. It reads unread + DEFAULT_LIMIT_NUM chats, moves the failed
     * rows into failedChats, caches the rest and may add the "unread from here" marker. The count
     * then goes to onChatsLoaded on the main thread.
     */
    private void loadChatsFromDb(String roomId, String groupId, String lastChatId, Callbacks.Callback1 callback) {
        Debug.beginTimeTracking("+++ load chats");

        int count = 0;
        if (!isEmpty(roomId)) {
            int roomUnread = ChatroomDB.getInstance().getRoomUnread(roomId);
            // An empty lastChatId is passed from onMembersReady on first open, and the page grows
            // by the unread count so every unread chat is loaded together with context.
            Map<Long, Map<String, Chat>> map = ChatroomDB.getInstance().getChats(groupId, roomId, lastChatId, roomUnread + DEFAULT_LIMIT_NUM);
            // Failed rows from earlier sessions become failed chats again, so they reappear with a
            // resend option.
            markFailedChats(ChatroomDB.getInstance().getFailedChats(groupId, roomId));
            if (!map.isEmpty()) {
                count = cacheChats(map);
            }

            Debug.trace("+++ load chats count = " + count);
            if (count > 0) {
                // A room synced before has a stored sync date. On a first open there is none, and
                // onChatsSynced adds the marker from the server result instead.
                boolean isSynced = !isEmpty(ChatroomDB.getInstance().getChatSyncDate(groupId, roomId));
                if (isSynced && roomUnread > UNREAD_MESSAGE_COUNT) {
                    // Skipped when any cached system chat already has the "client" event, which
                    // prevents a second marker on repeated loads.
                    if (!isEqualsSysMessage("client")) {
                        String id = ChatroomDB.getInstance().getLastChatId(groupId, roomId);
                        Chat chat = findChatById(id);
                        if (chat != null) {
                            setAddSysUnreadMessageFromHere(true);
                            addSysChat(Chat.makeSysUnreadMessageFromHere(roomId, chat));
                        }
                    }
                }
            }
        }

        Debug.endTimeTracking("+++ load chats");

        // The count is copied into a final local so the main-thread lambda can capture it.
        int finalCount = count;
        executeMainThread(() -> onChatsLoaded(finalCount, callback));
    }

    /**
     * Reports the requested state on success and the opposite (the state before) on failure.
     * Asking for on=true and getting error 5 reports false.
     */
    private void onPushAlertUpdated(String roomId, boolean on, int error, Object msg) {
        if (getListener() == null) {
            return;
        }

        if (!isEqualsRoom(roomId)) {
            return;
        }

        getListener().onPushAlertDone(error == 0 ? on : !on);
    }

    /**
     * Clears the one-to-one room and starts initRoom with no room id and type "nor", as a group.
     * With the self id added there are more than two members, so prepareChatroom builds a local
     * room that is created on the server with the first send.
     */
    private void recreateAsGroupChat(@NonNull Chatroom oldRoom, List<String> members) {
        String groupId = oldRoom.getGroupId();
        clears();
        initRoom(null, groupId, "", "nor", "on", members, null);
    }

    private boolean isBombChatsEmpty() {
        return bombChats.isEmpty();
    }

    /**
     * Shared by the load paths so a null callback is simply skipped.
     */
    private static void deliverCount(Callbacks.Callback1 callback, int count) {
        if (callback == null) {
            return;
        }

        callback.onDone(count);
    }

    private void notifyWithdrawDone() {
        if (getListener() == null) {
            return;
        }

        getListener().onWithdrawDone();
    }

    /**
     * Empties only the chat-related caches. Contacts, search, the room and the flags are reset
     * separately by clears().
     */
    private void clearChats() {
        chatsByKey.clear();
        pendingChats.clear();
        failedChats.clear();
        sysChatsByKey.clear();
        bombChats.clear();
        downloadingFiles.clear();
        downloadIdToChatId.clear();
    }

    /**
     * Looks only in the section given by key, which is cheaper than the full scan in
     * isCachedChatId.
     */
    private boolean containsChat(long key, String chatId) {
        Map<String, Chat> map = chatsByKey.get(key);
        if (map == null || map.isEmpty()) {
            return false;
        }

        return map.containsKey(chatId);
    }

    /**
     * Runs on a background thread and caches chats stored after the saved last chat id. With no
     * saved id nothing is read and the callback receives 0.
     */
    private void loadNextChats(Callbacks.Callback1 callback) {
        Debug.beginTimeTracking("+++ loadNextChatFromDB");

        String groupId = getGroupId();
        String roomId = getRoomId();

        int count = 0;
        if (!isEmpty(roomId)) {
            String lastChatId = ChatroomDB.getInstance().getLastChatId(groupId, roomId);
            if (!isEmpty(lastChatId)) {
                Map<Long, Map<String, Chat>> map = ChatroomDB.getInstance().getChatsAfterId(groupId, roomId, lastChatId);
                if (!map.isEmpty()) {
                    // The count is the number of rows returned before filtering, so dropped bomb
                    // rows still count toward it.
                    count = cacheChats(map);
                }
            }
        }

        Debug.endTimeTracking("+++ loadNextChatFromDB");

        int finalCount = count;
        executeMainThread(() -> deliverCount(callback, finalCount));
    }

    /**
     * Removes the chat from the caches and then recomputes the last chat from what is left, so the
     * room list preview stops showing the withdrawn message.
     */
    private void applyWithdraw(@NonNull Chat chat) {
        removeChat(chat);

        // getLastChat returns null when nothing suitable is cached, and updateLastChatInDb then
        // stores an empty last chat with the room's creation date.
        updateLastChatInDb(chat.group_id, chat.room_id, getLastChat());

        executeMainThread(this::notifyWithdrawDone);
    }

    private void clearContacts() {
        hangulContacts.clear();
        englishContacts.clear();
        hanjaContacts.clear();
        numberContacts.clear();
        otherContacts.clear();
    }

    /**
     * Checks every section. Ids are looked up by the exact server id.
     */
    private boolean isCachedChatId(String chatId) {
        Map<String, Chat> map;
        for (Long key : chatsByKey.keySet()) {
            map = chatsByKey.get(key);
            if (map == null) {
                continue;
            }

            if (map.containsKey(chatId)) {
                return map.containsKey(chatId);
            }
        }

        return false;
    }

    private static void onNoNewMembers(Callbacks.Callback0 callback) {
        if (callback == null) {
            return;
        }

        callback.onDone();
    }

    /**
     * A non-zero disconnect code is reported as an error and the chat stays. On success the
     * removal runs in the background.
     */
    private void onWithdrawResult(Chat chat, int disconnectCode, Object errData) {
        if (getListener() == null) {
            return;
        }
        if (disconnectCode != 0) {
            getListener().onError(-100099);
            return;
        }
        executeBackgroundThread(() -> applyWithdraw(chat));
    }

    private static void onMembersRequested(Callbacks.Callback0 callback) {
        if (callback == null) {
            return;
        }

        callback.onDone();
    }

    private void clearChatroom() {
        currentChatroom = null;
    }

    /**
     * A member counts as known if any of the five name buckets holds the account id.
     */
    private boolean hasContact(String accountId) {
        return hangulContacts.containsKey(accountId)
                || englishContacts.containsKey(accountId)
                || hanjaContacts.containsKey(accountId)
                || numberContacts.containsKey(accountId)
                || otherContacts.containsKey(accountId);
    }

    /**
     * Does nothing, without calling the callback, when no room is set, so a chain waiting on it,
     * such as onChatroomPrepared → onMembersReady, stops here.
     */
    private void loadMembers(String groupId, String roomId, List<String> memberIds, Callbacks.Callback0 callback) {
        if (currentChatroom == null) {
            return;
        }

        executeBackgroundThread(() -> loadMembersInBackground(groupId, memberIds, callback, roomId));
    }

    private void clearSearch() {
        searchResultIds.clear();
        searchIdOrder.clear();
        currentSearchId = "";
    }

    /**
     * A chat without a positive req_no cannot be pending, because pending chats are keyed by it.
     */
    private boolean isPending(Chat chat) {
        if (chat == null) {
            return false;
        }

        long key = chat.getKey();
        Map<Long, Chat> map = pendingChats.get(key);
        if (map == null || map.isEmpty()) {
            return false;
        }

        return map.containsKey(chat.req_no);
    }

    /**
     * Fills the contact buckets from local data and then asks the server only for ids still
     * unknown. The callback is posted to the main thread without waiting for that request, and the
     * server reply later triggers onUpdateMembers.
     */
    private void loadMembersInBackground(String groupId, List<String> memberIds, Callbacks.Callback0 callback, String roomId) {
        // B2C members come from the signed-in account's contact list, and other groups from the
        // group user table. Both reads are capped at DEFAULT_LIMIT_NUM rows.
        Map<String, AccountContact> map = isB2CGroup(groupId)
                ? AccountContactDB.getInstance().gets(MyAccount.getInstance().getId(), memberIds, DEFAULT_LIMIT_NUM)
                : toContactMap(GroupUserDB.getInstance().getByAccIds(groupId, memberIds, DEFAULT_LIMIT_NUM));

        putContacts(map);

        List<String> newAccountIds = filterUnknownMembers(memberIds);
        Runnable task;
        if (newAccountIds.isEmpty()) {
            task = () -> onNoNewMembers(callback);
        } else {
            // Members still unknown after the local read are requested from the server, and the
            // reply updates the buckets later.
            fetchMembers(groupId, roomId, newAccountIds);
            task = () -> onMembersRequested(callback);
        }

        executeMainThread(task);
    }

    /**
     * B2C ids are first filled from whatever AccountDB already has so names show at once, and then
     * refreshed from the server. Other groups go through GroupUserWorker. Both replies are ignored
     * if the room has changed meanwhile.
     */
    private void fetchMembers(String groupId, String roomId, List<String> accountIds) {
        if (isB2CGroup(groupId)) {
            List<Account> accounts = AccountDB.getInstance().finds(accountIds);
            addAccounts(accounts);

            AccountWorker.getInstance().gets(new AccountWorker.Item(
                    new AccountDatas("2", accountIds, ""),
                    (done, statusCode) -> onAccountsFetched(roomId, accountIds, done, statusCode)));
        } else {
            GroupUserWorker.getInstance().gets(new GroupUserWorker.Item(groupId, new GroupUserDatas(new ArrayList<>(accountIds)),
                    (done, statusCode) -> onGroupUsersFetched(roomId, groupId, accountIds, done, statusCode)));
        }
    }

    /**
     * Keyed by account_id, so a user listed twice keeps its last entry.
     */
    private Map<String, AccountContact> toContactMap(List<GroupUser> users) {
        Map<String, AccountContact> map = new HashMap<>();

        if (users == null || users.isEmpty()) {
            return map;
        }

        for (GroupUser user : users) {
            map.put(user.account_id, new AccountContact(user));
        }

        return map;
    }

    private boolean hasDownloadId(long id) {
        return downloadIdToChatId.containsKey(id);
    }

    /**
     * The loading flag is cleared before the listener check, so a detached view cannot leave the
     * model stuck in loading.
     */
    private void onLoadPrevDone(int loadType, int count) {
        endLoading();
        if (getListener() == null) {
            return;
        }

        // false marks this as a normal previous-page load. onMoveToUpDone passes true for a jump
        // to a chat.
        getListener().onLoadMoreDone(loadType, count, false);
    }

    /**
     * The callback takes priority: when one is given, the listener's onChatsSyncDone is not
     * called.
     */
    private void finishSync(int result, Callbacks.Callback1 callback) {
        if (callback != null) {
            callback.onDone(result);
            return;
        }

        if (getListener() == null) {
            return;
        }

        getListener().onChatsSyncDone();
    }

    /**
     * Copies a chat image into the directory path and returns 0 on success or -1 on I/O, interrupt
     * or download failure. The Glide request waits with get(), so this must not run on the main
     * thread.
     */
    private int saveImage(@NonNull File path, @NonNull _File file) {
        int result = 0;
        try {
            // mkdirs returns false when the directory already exists, so failure is raised only if
            // the path is also missing or is not a directory.
            if (!path.mkdirs() && (!path.exists() || !path.isDirectory())) {
                throw new IOException("Cannot ensure parent directory for file " + file);
            }

            String fileName = file.name;
            // FileUtil picks the output name inside the directory, and the copy is written to that
            // name.
            String fullName = FileUtil.getOutFileName(path, fileName);
            Uri destination = Uri.fromFile(path);
            destination = Uri.withAppendedPath(destination, fullName);
            String destPath = destination.getPath();

            // The large URL is preferred when present, and the plain URL is the fallback.
            String sourceUrl = isEmpty(file.large_url) ? file.url : file.large_url;
            File sourceFile = GlideApp.with(getAppContext())
                    .downloadOnly()
                    .load(sourceUrl)
                    .submit(file.getWidth(), file.getHeight())
                    .get();
            FileUtil.copyFile(sourceFile, destPath);
        } catch (IOException | InterruptedException | ExecutionException e) {
            e.printStackTrace();
            result = -1;
        }

        return result;
    }

    /**
     * Groups three error codes together as socket errors.
     */
    private boolean isSocketError(int errorCode) {
        return (errorCode == -3
                || errorCode == -8
                || errorCode == -10002);
    }

    /**
     * Background page read: fetches up to DEFAULT_LIMIT_NUM chats older than the cursor, caches
     * them and moves the cursor back. A page of zero rows sets noMoreHistory so later calls return
     * at once.
     */
    private void loadPrevChats(int loadType) {
        String groupId = getGroupId();
        String roomId = getRoomId();
        Map<Long, Map<String, Chat>> map = ChatroomDB.getInstance()
                .getChats(groupId, roomId, getCurrentChatId(), DEFAULT_LIMIT_NUM);

        int count = 0;
        if (!map.isEmpty()) {
            count = cacheChats(map);
        }

        // The cursor moves to the earliest chat of this page, so the next call reads the page
        // before it.
        setCursorFromMap(map);
        noMoreHistory = count == 0;
        int finalCount = count;
        executeMainThread(() -> onLoadPrevDone(loadType, finalCount));
    }

    /**
     * Connect results are handed to the main thread, because the queued callbacks and the listener
     * touch UI state.
     */
    private void notifyConnected(boolean success) {
        executeMainThread(() -> flushConnectCallbacks(success));
    }

    /**
     * Refills dest in place with src. A null src leaves dest emptied.
     */
    private void replaceList(List<String> dest, List<String> src) {
        List<String> target = dest != null ? dest : new ArrayList<>();

        if (dest != null) {
            target.clear();
        }

        if (src == null) {
            return;
        }

        target.addAll(src);
    }

    /**
     * Compares the loaded room's B2C flag with the new group's. With no room loaded it returns
     * false, so a first open is never treated as a change.
     */
    private boolean isGroupTypeChanged(String groupId) {
        return currentChatroom != null && currentChatroom.isB2C() != Group.isB2C(groupId);
    }

    private void notifyMembersUpdated() {
        if (getListener() == null) {
            return;
        }

        getListener().onUpdateMembers();
    }

    /**
     * Copies a database page into a section map while dropping rows without an id, system chats in
     * a one-person room, and bomb chats that BCMessages no longer holds. Valid bombs get their
     * countdown started or, if it has expired, are deleted.
     */
    private void filterChats(@NonNull Map<String, Chat> source, Map<String, Chat> output) {
        Iterator<String> iterator = source.keySet().iterator();
        List<Chat> removed = new CopyOnWriteArrayList<>();
        long currentTime = DateUtil.getCurrentTimeMillis();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Chat chat = source.get(key);
            if (chat == null || isEmpty(chat._id)) {
                continue;
            }

            if (isAlone() && chat.isSystemMessage()) {
                continue;
            }

            chat.setKeyword(getKeyword());
            // msg must be non-null here, because the bomb flag is read without a check.
            if (chat.msg.bomb) {
                if (BCMessages.isExist(chat.room_id, chat._id, chat.req_no)) {
                    Chat bombChat = BCMessages.find(chat.room_id, chat._id, chat.req_no);
                    if (bombChat == null) {
                        continue;
                    }

                    // A bomb with status 1 or lower is moved to status 2 and stored, which starts
                    // its countdown. runBombTimer counts down only status-2 bombs.
                    if (bombChat.getBombStatus() <= 1) {
                        bombChat.resetBomb();
                        bombChat.setBombStatus(2);
                        ChatroomDB.getInstance().updateBombStatus(bombChat, bombChat.isSelf());
                    } else {
                        // A bomb already counting down that has passed zero is deleted at once
                        // instead of being shown.
                        if (bombChat.getBombCountdown(currentTime) <= 0) {
                            removeBombChat(bombChat._id);
                            continue;
                        }
                    }

                    // The BCMessages copy is cached instead of the database row, so the bomb
                    // content and timer come from one place.
                    output.put(key, bombChat);
                    putBombChat(bombChat);
                } else {
                    // bomb chat not held by BCMessages: drop it from the cache and the DB
                    source.remove(key);
                    removed.add(chat);
                    removeBombEntry(chat);
                }
            } else {
                output.put(key, chat);
            }

            // Rows skipped with continue above never reach this point, so dropped chats are not
            // counted as search hits.
            updateSearchMatch(chat);
        }

        // The rows are deleted on another background task, so the page copy is not held up by
        // database writes.
        if (!removed.isEmpty()) {
            executeBackgroundThread(() -> deleteChatsInDb(removed));
        }
    }

    /**
     * Produces a room id for sending. An existing id is stored locally if missing and returned as
     * (0, roomId). Otherwise the room is created on the server, and the id arrives through
     * onChatroomCreateResult after members refresh and the socket connects.
     */
    private void ensureChatroom(@NonNull String groupId, String roomId, @NonNull String roomType, @NonNull List<String> ids, boolean bomb, @NonNull String roomName, Callbacks.Callback2 callback) {
        if (!isEmpty(roomId)) {
            saveChatroomIfMissing(getChatroom());
            if (callback == null) {
                return;
            }
            callback.onDone(0, roomId);
            return;
        }
        List<String> allMemberIds = new ArrayList<>();
        // A one-person room needs no member list. Any other type with no members is reported with
        // an error instead of being created.
        if (!Chatroom.isAlone(roomType)) {
            allMemberIds.addAll(ids);
            if (allMemberIds.isEmpty()) {
                if (getListener() == null) {
                    return;
                }
                getListener().onError(-100060);
                return;
            }
        }
        ApiClient.getInstance().createChatroom(groupId, roomName, roomType, allMemberIds, bomb, (disconnectCode, errData) -> onChatroomCreateResult(callback, disconnectCode, errData));
    }

    /**
     * Counts ids other than the signed-in user and stops at the second one. [me, a] gives false
     * and [me, a, b] gives true.
     */
    private boolean hasMultipleOthers(List<String> users) {
        if (users == null) {
            return false;
        }

        int count = 0;
        for (String accountId : users) {
            if (MyAccount.getInstance().isSelf(accountId)) {
                continue;
            }

            if (++count > 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * The reply may arrive after the room changed, so stale replies are dropped before touching
     * the buckets.
     */
    private void loadAccountsInBackground(String roomId, List<String> memberIds) {
        if (!isEqualsRoom(roomId)) {
            return;
        }

        List<Account> accounts = AccountDB.getInstance().finds(memberIds);
        addAccounts(accounts);
        executeMainThread(this::notifyMembersUpdated);
    }

    /**
     * Returns the number of rows handed in, before filterChats drops any. A 50-row page with 3
     * expired bombs still returns 50, and callers use zero to mean the history has ended.
     */
    private int cacheChats(@NonNull Map<Long, Map<String, Chat>> source) {
        if (source.isEmpty()) {
            return 0;
        }

        int total = 0;
        for (long key : source.keySet()) {
            if (!chatsByKey.containsKey(key)) {
                // A fresh HashMap is created for a new section, so the section exists before
                // filterChats fills it.
                chatsByKey.put(key, new HashMap<>());
            }

            Map<String, Chat> output = chatsByKey.get(key);
            Map<String, Chat> map = source.get(key);
            if (output != null && map != null) {
                total += map.size();
                filterChats(map, output);
            }
        }

        return total;
    }

    /**
     * Removes an expired bomb from its section, the bomb map, BCMessages, the database and the
     * failed list. A bomb that is not tracked, or whose section map is empty, is left as it is.
     */
    private void removeBombChat(String chatId) {
        Chat chat = bombChats.get(chatId);
        if (chat == null) {
            return;
        }

        Map<String, Chat> map = getChatMap(chat);
        if (map == null || map.isEmpty()) {
            return;
        }

        map.remove(chat._id);
        removeBombEntry(chat);
        BCMessages.remove(chat.room_id, chat._id);
        ChatroomDB.getInstance().deleteChat(chat.group_id, chat.room_id, chat._id, chat.req_no);
        removeChat(chat);
    }

    private boolean isOtherRoom(@NonNull String roomId) {
        return !isEqualsRoom(roomId);
    }

    /**
     * The done and statusCode values are not used. Fresh account rows are read from the database
     * in the background.
     */
    private void onAccountsFetched(String roomId, List<String> memberIds, boolean done, int statusCode) {
        if (getListener() == null) {
            return;
        }

        if (!isEqualsRoom(roomId)) {
            return;
        }

        executeBackgroundThread(() -> loadAccountsInBackground(roomId, memberIds));
    }

    /**
     * The bucket is picked from the first character of the name, so getName() must return a
     * non-empty string.
     */
    private void putContact(String accountId, AccountContact contact) {
        if (accountId == null || contact == null) {
            return;
        }

        char ch = contact.getName().charAt(0);
        Map<String, AccountContact> map =
                SoundSearcher.isHangul(ch) ? hangulContacts
                        : SoundSearcher.isEng(ch) ? englishContacts
                        : SoundSearcher.isHanja(ch) ? hanjaContacts
                        : SoundSearcher.isNum(ch) ? numberContacts
                        : otherContacts;
        map.put(accountId, contact);
    }

    /**
     * Expired ids come from runBombTimer, and each one is removed through removeBombChat.
     */
    private void removeBombChats(List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }

        for (String chatId : ids) {
            removeBombChat(chatId);
        }
    }

    /**
     * Negative upload ids mean no upload. An unknown id gives a null status, which counts as not
     * uploading.
     */
    private boolean isUploading(long id) {
        if (id < 0) {
            return false;
        }

        Status status = ChatFileUpload.getInstance().getStatus(id);
        return status != null && status.isUploading();
    }

    private void notifyMembersRefreshed() {
        if (getListener() == null) {
            return;
        }

        getListener().onUpdateMembers();
    }

    private void putContacts(Map<String, AccountContact> contactMap) {
        if (contactMap == null || contactMap.isEmpty()) {
            return;
        }

        for (String accountId : contactMap.keySet()) {
            putContact(accountId, contactMap.get(accountId));
        }
    }

    /**
     * Stops at the first section holding the id, as a chat id belongs to one section.
     */
    private void removeChatById(String chatId) {
        Map<String, Chat> map;
        for (Long key : chatsByKey.keySet()) {
            map = chatsByKey.get(key);
            if (map == null) {
                continue;
            }

            if (map.containsKey(chatId)) {
                map.remove(chatId);
                return;
            }
        }
    }

    /**
     * After a successful add, errData holds the room's member list as the server now has it. That
     * list is stored, and any requested id missing from it is removed locally. On failure the
     * callback gets the requested ids unchanged.
     */
    private void onMembersAdded(String groupId, String roomId, List<String> members, Callbacks.Callback2 callback, int disconnectCode, int errorCode, Object errData) {
        List<String> users = new ArrayList<>();
        if (errorCode == 0 && errData != null) {
            for (Object id : (List<?>) errData) {
                // Entries that are not strings are skipped, so a mixed list cannot break the cast.
                if (!(id instanceof String)) {
                    continue;
                }

                users.add((String) id);
            }
            ChatroomDB.getInstance().insertMember(groupId, roomId, users, null, true);
            for (String userId : members) {
                if (users.contains(userId)) {
                    continue;
                }
                removeMember(userId);
            }
        } else {
            users.addAll(members);
        }

        if (callback == null) {
            return;
        }
        // The disconnect code passed on comes from the add request, not from the member fetch that
        // followed it.
        callback.onDone(disconnectCode, users);
    }

    private void loadGroupUsersInBackground(String roomId, String groupId, List<String> users) {
        if (!isEqualsRoom(roomId)) {
            return;
        }

        // This read has no row cap, unlike the capped read in loadMembersInBackground.
        Map<String, AccountContact> map = toContactMap(GroupUserDB.getInstance().getByAccIds(groupId, users));
        putContacts(map);
        executeMainThread(this::notifyMembersRefreshed);
    }

    /**
     * Requests a new token with the stored client secret. The result code alone is passed to the
     * callback.
     */
    private void refreshToken(Callbacks.Callback1 callback) {
        ApiClient.getInstance()
                .refreshToken(
                        MyAccount.getInstance().getId()
                        , PreferenceUtil.getInstance().getClientSecret()
                        , (disconnectCode, errData) -> onTokenResult(callback, disconnectCode, errData)
                );
    }

    private void removeChatsById(List<String> ids) {
        for (String chatId : ids) {
            removeChatById(chatId);
        }
    }

    /**
     * A failed add goes straight to the callback. A successful one reads the room's members back,
     * so the local list matches what the server accepted.
     */
    private void onAddMembersResult(Callbacks.Callback2 callback, String roomId, String groupId, List<String> members, int disconnectCode, Object errData) {
        if (disconnectCode != 0) {
            if (callback != null) {
                callback.onDone(disconnectCode, errData);
            }
            return;
        }

        getChatroomPropertys(roomId, "members", (disconnectCode1, errData1) -> onMembersAdded(groupId, roomId, members, callback, disconnectCode, disconnectCode1, errData1));
    }

    private void onGroupUsersFetched(String roomId, String groupId, List<String> memberIds, boolean done, int statusCode) {
        if (getListener() == null) {
            return;
        }

        if (!isEqualsRoom(roomId)) {
            return;
        }

        executeBackgroundThread(() -> loadGroupUsersInBackground(roomId, groupId, memberIds));
    }

    private void readAll(String roomId, Callbacks.Callback1 callback) {
        ApiClient.getInstance().readAll(roomId, (disconnectCode, errData) -> onReadAllResult(callback, disconnectCode, errData));
    }

    private void deleteDownloadFile(String fileId) {
        DBManager.getInstance().deleteDownloadFile(fileId);
    }

    private static void onJoinMembersLoaded(Callbacks.Callback0 result) {
        if (result == null) {
            return;
        }

        result.onDone();
    }

    /**
     * true tells the listener the load was a jump to a target chat, not a normal page.
     */
    private void onMoveToUpDone(int loadType, int count) {
        endLoading();
        if (getListener() == null) {
            return;
        }

        getListener().onLoadMoreDone(loadType, count, true);
    }

    /**
     * The reload is skipped when the new room has the same member set as the current one.
     * Otherwise the buckets are cleared and refilled without the self id.
     */
    private void refreshMembersIfChanged(@NonNull Chatroom newRoom, Callbacks.Callback0 callback) {
        if (!membersChanged(newRoom.getMemberIds())) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }

        clearContacts();
        loadMembers(newRoom.group_id, newRoom._id, excludeSelf(newRoom.getMemberIds()), callback);
    }

    /**
     * Scans every section. The cost grows with the number of sections, not the number of chats.
     */
    private Chat findChatById(String chatId) {
        Map<String, Chat> map;
        for (Long key : chatsByKey.keySet()) {
            map = chatsByKey.get(key);
            if (map == null) {
                continue;
            }

            if (map.containsKey(chatId)) {
                return map.get(chatId);
            }
        }

        return null;
    }

    /**
     * The result is not checked: the member list is redrawn in either case.
     */
    private void onChatroomMembersAdded(int disconnectCode, Object errData) {
        if (getListener() == null) {
            return;
        }

        getListener().onUpdateMembers();
    }

    /**
     * Reads older pages until the target chat shows up in the page just read or a page comes back
     * empty. If the target is 120 chats back, three 50-row pages are read and total is 150.
     */
    private void loadUntilChat(String chatId, int loadType) {
        String groupId = getGroupId();
        String roomId = getRoomId();
        int total = 0;
        int count = 0;
        Map<Long, Map<String, Chat>> map = null;

        // On the first pass map is null, so at least one page is always read. Later passes test
        // only the last page, not the whole cache.
        while (!containsChatId(map, chatId)) {
            map = ChatroomDB.getInstance()
                    .getChats(groupId, roomId, getCurrentChatId(), DEFAULT_LIMIT_NUM);

            if (!map.isEmpty()) {
                count = cacheChats(map);
            } else {
                count = 0;
            }
            total += count;

            setCursorFromMap(map);
            if (count == 0) {
                break;
            }
        }

        // Running out of pages before finding the chat also marks the history as ended.
        noMoreHistory = count == 0;
        int finalTotal = total;
        executeMainThread(() -> onMoveToUpDone(loadType, finalTotal));
    }

    private void removeBombEntry(Chat chat) {
        bombChats.remove(chat._id);
    }

    /**
     * When the download id is not mapped yet, the downloader gives its file id, the cached
     * non-image chat with that file is found, and the mapping is stored for the following events.
     */
    private Chat findChatByDownloadId(long id) {
        Chat chat;
        if (!downloadIdToChatId.containsKey(id)) {
            String fileId = FileDownloader.findFileIdByDownloadId(id);
            if (isEmpty(fileId)) {
                return null;
            }

            chat = findChatByFileId(fileId);
            if (chat != null) {
                putDownloadId(id, chat._id);
            }
        } else {
            chat = findChatById(downloadIdToChatId.get(id));
        }

        return chat;
    }

    /**
     * A room with no server id only needs its member list redrawn. A stored room also registers
     * the new members on the server.
     */
    private void onNewMembersLoaded(boolean emptyRoom, String groupId, String roomId, List<String> memberIds) {
        if (getListener() == null) {
            return;
        }

        if (emptyRoom) {
            getListener().onUpdateMembers();
            return;
        }

        addChatroomMembers(groupId, roomId, memberIds,
                (disconnectCode, errData) -> onChatroomMembersAdded(disconnectCode, errData));
    }

    /**
     * One bomb-timer tick on the main thread. It recomputes each running countdown, removes the
     * expired bombs, tells the listener which rows changed, and reposts itself while any bomb is
     * left.
     */
    private void runBombTimer() {
        Debug.trace("**** run bomb timer");

        // Any tick already posted is cancelled first, so only one tick is ever pending even if
        // start was called more than once.
        stopBombTimer();

        long currentTime = DateUtil.getCurrentTimeMillis();
        String chatId;
        Chat chat;
        List<String> updateIds = new ArrayList<>();
        List<String> removeIds = new ArrayList<>();
        for (String key : bombChats.keySet()) {
            chat = bombChats.get(key);
            if (chat == null) {
                continue;
            }

            // Bombs not yet counting down, at status 1 or lower, are skipped until they are shown.
            if (chat.getBombStatus() != 2) {
                continue;
            }

            int countdown = chat.getBombCountdown(currentTime);
            chat.setBombCountdown(countdown);

            chatId = chat._id;
            // A countdown of 3 stays in place and redraws. A countdown of 0 or below goes into the
            // removal list.
            if (countdown > 0) {
                updateIds.add(chatId);
            } else {
                removeIds.add(chatId);
            }
        }

        // Bombs are removed after the loop so bombChats is not changed while it is being iterated.
        removeBombChats(removeIds);

        if (!updateIds.isEmpty() || !removeIds.isEmpty()) {
            if (getListener() != null) {
                getListener().onUpdateBomb(updateIds, removeIds);
            }
        }

        // The timer stops on its own once the last bomb is gone. startBombTimer restarts it when a
        // new bomb arrives.
        if (!isBombChatsEmpty()) {
            startBombTimer(BOMB_DELAY_TIME);
        } else {
            stopBombTimer();
        }
    }

    /**
     * Also drops the chat from the failed list. A section left empty by this removal stays until
     * getSections or getSectionChats prunes it.
     */
    private void removeChat(Chat chat) {
        removeFailed(chat);

        Long key = chat.getKey();
        Map<String, Chat> map = chatsByKey.get(key);
        if (map != null && !map.isEmpty()) {
            map.remove(chat._id);
            return;
        }

        // Reached only when the section map is missing or already empty, so the dead key is
        // removed.
        chatsByKey.remove(key);
    }

    /**
     * Image files are skipped because only non-image files are looked up through the downloader
     * here.
     */
    private Chat findChatByFileId(String fileId) {
        Map<String, Chat> map;
        Chat chat;
        ChatMessage msg;
        for (Long key : chatsByKey.keySet()) {
            map = chatsByKey.get(key);
            if (map == null || map.isEmpty()) {
                continue;
            }

            for (String id : map.keySet()) {
                chat = map.get(id);
                if (chat == null) {
                    continue;
                }

                msg = chat.msg;
                // Chats without a file, and image files, cannot match a downloader file id.
                if (msg == null || msg.file == null || msg.isImageType()) {
                    continue;
                }

                if (fileId.equals(chat.msg.file.getId())) {
                    return chat;
                }
            }
        }

        return null;
    }

    /**
     * The state reported is read back from the block table rather than from the reply, so it
     * matches what the rest of the app sees.
     */
    private void onBlockResult(String accountId, int disconnectCode, Object errData) {
        if (getListener() == null) {
            return;
        }

        boolean isBlocked = AccountBlockDB.getInstance().isExist(accountId);
        getListener().onBlockDone(isBlocked);
    }

    /**
     * On success it reconnects with the token read again from preferences. On failure the queued
     * connect callbacks get -1.
     */
    private void onTokenRefreshed(int disconnectCode) {
        if (disconnectCode != 0) {
            notifyConnected(false);
            return;
        }

        protHandler.connect(getToken(), connectCallback);
    }

    private void removeDownloadId(long id) {
        downloadIdToChatId.remove(id);
    }

    private Map<String, Chat> getChatMap(Chat chat) {
        return chatsByKey.get(chat.getKey());
    }

    private void onUnblockResult(String accountId, int disconnectCode, Object errData) {
        if (getListener() == null) {
            return;
        }

        boolean isBlocked = AccountBlockDB.getInstance().isExist(accountId);
        getListener().onBlockDone(isBlocked);
    }

    /**
     * Success releases the queued callbacks. An invalid-token error first refreshes the token and
     * reconnects, and any other failure is reported as false.
     */
    private void onConnectResult(int disconnectCode, Object errData) {
        if (disconnectCode == 0) {
            notifyConnected(true);
        } else if (errData != null) {
            // errData is assumed to be an Integer error code whenever it is present.
            if (ApiErrorCode.isErrInvalidToken((Integer) errData)) {
                refreshToken(this::onTokenRefreshed);
            } else {
                notifyConnected(false);
            }
        } else {
            notifyConnected(false);
        }
    }

    /**
     * Only chats with a positive req_no can be in the failed map. Bomb copies are also removed
     * from BCMessages by the same req_no.
     */
    private void removeFailed(Chat chat) {
        if (chat == null) {
            return;
        }

        if (chat.req_no > 0) {
            failedChats.remove(chat.req_no);
            if (chat.isBombType()) {
                BCMessages.remove(chat.room_id, chat.req_no);
            }
        }
    }

    /**
     * Looks in the buckets in the same order putContact checks character classes.
     */
    private AccountContact findContact(String accountId) {
        AccountContact contact = hangulContacts.get(accountId);
        if (contact != null) {
            return contact;
        }

        contact = englishContacts.get(accountId);
        if (contact != null) {
            return contact;
        }

        contact = hanjaContacts.get(accountId);
        if (contact != null) {
            return contact;
        }

        contact = numberContacts.get(accountId);
        if (contact != null) {
            return contact;
        }

        return otherContacts.get(accountId);
    }

    private void notifyCloseSearch() {
        if (getListener() == null) {
            return;
        }

        getListener().onCloseSearchDone();
    }

    /**
     * When callbacks are waiting, each gets 0 for success or -1 for failure and the queue is
     * emptied. The listener's onConnected is called only when nobody was waiting.
     */
    private void flushConnectCallbacks(boolean success) {
        if (!connectCallbacks.isEmpty()) {
            for (Callbacks.Callback1 callback : connectCallbacks) {
                if (callback == null) {
                    continue;
                }

                callback.onDone(success ? 0 : -1);
            }
            connectCallbacks.clear();
            return;
        }

        if (getListener() == null) {
            return;
        }

        getListener().onConnected(success);
    }

    /**
     * An id sits in at most one bucket, so the search stops at the first hit. The id is then
     * removed from the room's member list as well.
     */
    private void removeMember(String accountId) {
        if (hangulContacts.containsKey(accountId)) {
            hangulContacts.remove(accountId);
        } else if (englishContacts.containsKey(accountId)) {
            englishContacts.remove(accountId);
        } else if (hanjaContacts.containsKey(accountId)) {
            hanjaContacts.remove(accountId);
        } else if (numberContacts.containsKey(accountId)) {
            numberContacts.remove(accountId);
        } else if (otherContacts.containsKey(accountId)) {
            otherContacts.remove(accountId);
        }

        if (currentChatroom != null && !isEmpty(accountId)) {
            currentChatroom.removeMember(accountId);
        }
    }

    /**
     * An empty id skips the database lookup and yields null, which callers treat as a missing
     * room.
     */
    private Chatroom loadChatroom(String roomId) {
        if (!Utils.isEmpty(roomId)) {
            return ChatroomDB.getInstance().get(roomId);
        }

        return null;
    }

    /**
     * Runs in the background. It clears the search state and the keyword and untags every cached
     * chat, including system chats, so highlights disappear, then tells the view on the main
     * thread.
     */
    private void resetSearch() {
        clearSearch();
        setKeyword("");

        Map<String, Chat> map;
        for (Long key : chatsByKey.keySet()) {
            map = chatsByKey.get(key);
            if (map == null || map.isEmpty()) {
                continue;
            }

            for (String id : map.keySet()) {
                Chat chat = map.get(id);
                if (chat == null) {
                    continue;
                }

                chat.setKeyword("");
            }
        }

        for (Long key : sysChatsByKey.keySet()) {
            List<Chat> chats = sysChatsByKey.get(key);
            if (chats == null || chats.isEmpty()) {
                continue;
            }

            for (Chat chat : chats) {
                if (chat == null) {
                    continue;
                }

                chat.setKeyword("");
            }
        }

        executeMainThread(this::notifyCloseSearch);
    }

    /**
     * Failures reach the callback only for error -3, as (-1, -100065). Other failures end
     * silently. On success the group is read from GroupDB.
     */
    private void onGroupForButton(Callbacks.Callback2 callback, String groupId, int disconnectCode, Object errData) {
        if (getListener() == null) {
            return;
        }

        if (disconnectCode != 0) {
            if (callback == null) {
                return;
            }

            if (errData instanceof Integer && (Integer) errData == -3) {
                callback.onDone(-1, -100065);
            }
            return;
        }

        if (callback == null) {
            return;
        }
        callback.onDone(0, GroupDB.getInstance().get(groupId));
    }

    private void removeSearchResult(String chatId) {
        for (String key : searchResultIds.keySet()) {
            if (!searchResultIds.get(key).equals(chatId)) {
                continue;
            }

            searchResultIds.remove(key);
            searchIdOrder.remove(key);
        }
    }

    /**
     * A one-person room uses the user's own room. A one-to-one room looks up the room shared with
     * the other member. Rooms with several others return "", which leads to a server lookup.
     */
    private String findLocalRoomId(String groupId, List<String> members, String roomType) {
        if (Chatroom.isAlone(roomType)) {
            return ChatroomDB.getInstance().findMyRoomId(groupId);
        } else {
            if (!hasMultipleOthers(members)) {
                return findSingleRoomId(groupId, members);
            }

            return "";
        }
    }

    /**
     * The vCard URI is turned into a file path and sent as an ordinary file, never as a bomb.
     */
    private void sendVCard(Uri uri) {
        if (uri == null) {
            if (getListener() == null) {
                return;
            }

            getListener().onError(-100068);
            return;
        }

        List<String> paths = new ArrayList<>();
        paths.add(resolveRealPath(uri));

        sendFile(paths, false, false, false);
    }

    /**
     * Passes a found path with result 0. A null callback is skipped.
     */
    private static void deliverPath(Callbacks.Callback2 callback, String path) {
        if (callback == null) {
            return;
        }

        callback.onDone(0, path);
    }

    /**
     * Finds and removes a pending chat by req_no alone, for events that carry no section key.
     * Empty section maps passed during the scan are pruned.
     */
    private Chat removePendingChatByReqNo(long reqNo) {
        if (reqNo <= 0) {
            return null;
        }

        Map<Long, Chat> chatMap;
        for (Long key : pendingChats.keySet()) {
            chatMap = pendingChats.get(key);
            if (chatMap != null && !chatMap.isEmpty() && chatMap.containsKey(reqNo)) {
                return chatMap.remove(reqNo);
            }

            if (chatMap != null && chatMap.isEmpty()) {
                pendingChats.remove(key);
            }
        }

        return null;
    }

    /**
     * Only a positive req_no can match. The first section holding it wins.
     */
    private Chat findPendingChat(long reqNo) {
        if (reqNo <= 0) {
            return null;
        }

        Map<Long, Chat> chatMap;
        for (Long key : pendingChats.keySet()) {
            chatMap = pendingChats.get(key);
            if (chatMap == null || chatMap.isEmpty()) {
                continue;
            }

            if (chatMap.containsKey(reqNo)) {
                return chatMap.get(reqNo);
            }
        }

        return null;
    }

    /**
     * The new room is reported only once the socket is connected. A failed connect gives a generic
     * error and the send stops.
     */
    private void onCreatedRoomConnected(Callbacks.Callback2 callback, Chatroom newRoom, int disconnectCode) {
        if (disconnectCode != 0) {
            if (getListener() == null) {
                return;
            }

            getListener().onError(-100000);
            return;
        }

        if (callback == null) {
            return;
        }

        // A null room gives "" instead of a null id.
        String roomId = newRoom != null ? newRoom._id : "";
        callback.onDone(0, roomId);
    }

    /**
     * An empty path means the vCard download failed, which is reported with an error instead of
     * calling back.
     */
    private void onVCardReady(String path, Callbacks.Callback2 callback) {
        if (isEmpty(path)) {
            if (getListener() == null) {
                return;
            }
            getListener().onError(-100067);
            return;
        }

        if (callback == null) {
            return;
        }
        callback.onDone(0, path);
    }

    /**
     * A missing or already-empty section map is removed, so pendingChats does not keep dead keys.
     */
    private Chat removePendingChat(long key, long reqNo) {
        if (key <= 0 || reqNo <= 0) {
            return null;
        }

        Map<Long, Chat> chatMap = pendingChats.get(key);
        if (chatMap == null || chatMap.isEmpty()) {
            pendingChats.remove(key);
            return null;
        }

        return chatMap.remove(reqNo);
    }

    /**
     * The first id that is not the user's own is the other party for the local lookup.
     */
    private String findSingleRoomId(String groupId, List<String> memberIds) {
        if (memberIds == null || memberIds.isEmpty()) {
            return "";
        }

        String self = MyAccount.getInstance().getId();
        for (String accountId : memberIds) {
            if (!self.equals(accountId)) {
                return ChatroomDB.getInstance().findSingleRoomId(groupId, accountId);
            }
        }

        return "";
    }

    /**
     * The room becomes current before connecting, so socket events for it pass the isEqualsRoom
     * checks at once.
     */
    private void onChatroomReady(Chatroom newRoom, Callbacks.Callback2 callback) {
        setChatroom(newRoom);

        if (getListener() != null) {
            getListener().onCreateChatroomDone();
        }

        connect(disconnectCode -> onCreatedRoomConnected(callback, newRoom, disconnectCode));
    }

    /**
     * The path is set on the file first, so updateContactPath stores the downloaded location.
     */
    private void onVCardDownloaded(@NonNull _File file, Chat chat, Callbacks.Callback2 callback, String path) {
        file.path = path;
        updateContactPath(chat);

        executeMainThread(() -> onVCardReady(path, callback));
    }

    private void removePendingEntry(Chat chat) {
        if (chat == null) {
            return;
        }

        long reqNo = chat.req_no;
        if (reqNo <= 0) {
            return;
        }

        Long key = chat.getKey();
        Map<Long, Chat> chatMap = pendingChats.get(key);
        if (chatMap == null || chatMap.isEmpty()) {
            pendingChats.remove(key);
            return;
        }

        chatMap.remove(reqNo);
    }

    /**
     * Returns the ids no bucket knows yet, in input order. Null or empty input gives an empty
     * list.
     */
    private List<String> filterUnknownMembers(List<String> accountIds) {
        List<String> ids = new ArrayList<>();

        if (accountIds == null || accountIds.isEmpty()) {
            return ids;
        }

        for (String accountId : accountIds) {
            if (hasContact(accountId)) {
                continue;
            }

            ids.add(accountId);
        }

        return ids;
    }

    /**
     * On success errData is the created Chatroom. On failure it is an Integer code, or null, which
     * becomes -1.
     */
    private void onChatroomCreateResult(Callbacks.Callback2 callback, int disconnectCode, Object errData) {
        if (disconnectCode != 0 || errData == null) {
            if (getListener() == null) {
                return;
            }

            int errCode = errData != null ? (Integer) errData : -1;
            getListener().onError(errCode);
            return;
        }

        Chatroom newRoom = (Chatroom) errData;
        // Members are compared against the previous room before the new one becomes current, so a
        // change reloads the contacts first.
        refreshMembersIfChanged(newRoom, () -> onChatroomReady(newRoom, callback));
    }

    /**
     * Opens a contact card from a sent chat. Chats that failed, are downloading or are uploading
     * are skipped. An existing local card is reused; otherwise the stored path is cleared and the
     * card is downloaded again.
     */
    private void openContactInBackground(Chat chat, Callbacks.Callback2 callback) {
        if (!chat.isSuccess()) {
            return;
        }

        ChatMessage msg = chat.msg;
        _File file = msg != null ? msg.file : null;
        if (file == null) {
            return;
        }

        if (VCard.isDownloading(file.getId())) {
            return;
        }

        if (isUploading(file.up_id)) {
            return;
        }

        String path = file.path;
        if (!isEmpty(path) && VCard.exists(path)) {
            executeMainThread(() -> deliverPath(callback, path));
            return;
        }

        // The stale path is cleared and saved before the download, so a failed download does not
        // leave a broken path behind.
        file.path = "";
        updateContactPath(chat);

        ((VCard.Builder) VCard.with(getAppContext())
                .setOnDownloadListener(downloadedPath -> onVCardDownloaded(file, chat, callback, downloadedPath)))
                .download(file.url);
    }

    /**
     * Stores the room's last chat id, which loadNextChats and syncChats use as their starting
     * point.
     */
    private void insertLastChatId(String groupId, String roomId, String chatId) {
        ChatroomDB.getInstance().insertLastChatId(groupId, roomId, chatId);
    }

    private int chatSizeOf(Map<String, Chat> map) {
        return map != null ? map.size() : 0;
    }

    private void notifyDeleteDone() {
        if (getListener() == null) {
            return;
        }

        getListener().onDeleteDone();
    }

    /**
     * With no local file, the first matching reason becomes the error: a known path that is
     * missing, then an expired file, then a file over the size limit. If none applies, the
     * callback still runs with a null URI so the caller can start a download.
     */
    private void onFileResolved(File outFile, String path, @NonNull _File file, Callbacks.Callback3 callback, Uri uri, String mimeType) {
        if (outFile == null) {
            int errCode = 0;
            if (!isEmpty(path)) {
                errCode = -100057;
            } else if (file.isExpired()) {
                errCode = -100053;
            } else if (file.size() > 314572800L) {
                errCode = -100070;
            }

            if (errCode < 0) {
                if (getListener() == null) {
                    return;
                }
                getListener().onError(errCode);
                return;
            }
        }

        if (callback == null) {
            return;
        }

        callback.onDone(0, uri, mimeType);
    }

    private void saveLastChatId(Chat chat) {
        if (chat == null) {
            return;
        }

        ChatroomDB.getInstance().insertLastChatId(chat.group_id, chat.room_id, chat._id);
    }

    /**
     * Builds one section's rows: confirmed and system chats merged, sorted, and linked with head
     * and tail ids so consecutive messages can be drawn as one group. Empty section maps are
     * removed from the cache on the way.
     */
    private List<Chat> getSectionChats(Long key) {
        List<Chat> result = new ArrayList<>();

        if (chatsByKey.containsKey(key)) {
            Map<String, Chat> map = chatsByKey.get(key);
            if (map != null && !map.isEmpty()) {
                result.addAll(map.values());
            } else {
                chatsByKey.remove(key);
            }
        }

        if (sysChatsByKey.containsKey(key)) {
            List<Chat> sysMessages = sysChatsByKey.get(key);
            if (sysMessages != null && !sysMessages.isEmpty()) {
                result.addAll(sysMessages);
            }
        }

        sortChats(result);

        if (result.isEmpty()) {
            return result;
        }

        // link consecutive messages of the same sender within the same minute via head/tail
        String tailId;
        // Example: A at 10:00:05 and B at 10:00:40 by the same user, then C at 10:01:10. B.head is
        // A's id and A.tail is B's id. C falls in another minute, so B.tail stays "", and C as the
        // last row gets its own id as tail.
        Chat previousChat = null;
        for (Chat chat : result) {
            tailId = "";
            chat.head = "";
            chat.tail = "";

            if (previousChat == null) {
                previousChat = chat;
                continue;
            }

            // A system chat breaks the chain, so the chat after it starts a new group without a
            // head.
            if (previousChat.msg.isSysMsg()) {
                previousChat = chat;
                continue;
            }

            final long MILLIS_PER_MINUTE = 60000;
            // Integer division buckets times by whole minutes, so 10:00:59 and 10:01:00 fall into
            // different groups.
            if (previousChat.getTime() / MILLIS_PER_MINUTE == chat.getTime() / MILLIS_PER_MINUTE) {
                if (!previousChat.creator_id.equals(chat.creator_id)) {
                    chat.head = "";
                } else {
                    chat.head = previousChat.getId();
                    tailId = chat.getId();
                }
            }

            previousChat.tail = tailId;
            previousChat = chat;
        }

        // The last row of a section always closes its group. getChats then clears the tail of the
        // very last row overall.
        int size = result.size();
        if (size > 0) {
            Chat chat = result.get(size - 1);
            chat.tail = chat.getId();
        }

        return result;
    }

    /**
     * Runs after the room list sync: the chat is deleted from the database and the cache, and for
     * the last chat the room's preview is recomputed.
     */
    private void onChatroomsSynced(String groupId, String roomId, Chat chat, boolean isLast, int disconnectCode) {
        ChatroomDB.getInstance().deleteChat(groupId, roomId, chat._id, chat.req_no);

        removeChat(chat);
        if (isLast) {
            updateLastChatInDb(groupId, roomId, getLastChat());
        }

        executeMainThread(this::notifyDeleteDone);
    }

    /**
     * Finds a local copy to open. The sender's own local file comes first, then a finished
     * download. Anything else yields "", which onFileResolved turns into the matching error.
     */
    private void openFileInBackground(Chat chat, Callbacks.Callback3 callback) {
        ChatMessage msg = chat.msg;
        _File file = msg != null ? msg.file : null;
        if (file == null) {
            return;
        }

        // Files still downloading or uploading are left alone, so a partly written file is never
        // opened.
        if (file.isDownloading()) {
            return;
        }

        if (file.isUploading()) {
            return;
        }

        String path;
        if (chat.isSelf() && file.isLocalExist()) {
            path = file.getLocalPath();
        } else if (file.isDownloaded() && !isEmpty(file.getDownloadFileName())) {
            path = file.getDownloadPath();
        } else {
            path = "";
        }

        File localFile = !isEmpty(path) ? new File(path) : null;

        Uri uri = localFile != null ? FileUtil.fromFile(localFile) : null;
        String mimeType = uri != null ? FileUtil.getMimeType(uri) : "";

        executeMainThread(() -> onFileResolved(localFile, path, file, callback, uri, mimeType));
    }

    /**
     * Stores a room that exists on the server but not yet locally, and marks it as the active
     * room. Rooms already stored are not touched.
     */
    private void saveChatroomIfMissing(Chatroom newRoom) {
        if (newRoom == null) {
            return;
        }

        if (ChatroomDB.getInstance().isExist(newRoom._id)) {
            return;
        }

        App.setActiveRoomID(newRoom._id);
        ChatroomDB.getInstance().insert(newRoom, true);
    }

    private int pendingSizeOf(Map<Long, Chat> map) {
        return map != null ? map.size() : 0;
    }

    /**
     * Background delete. The local vCard and the non-image download record are removed. If the
     * chat is the cached last chat, the deleted id is recorded and the room list is synced before
     * the chat is removed, so the preview updates.
     */
    private void deleteChatInBackground(Chat chat) {
        ChatMessage msg = chat.msg;
        _File file = msg != null ? msg.file : null;
        if (file != null) {
            if (file.isVCard()) {
                VCard.delete(file.path);
            }

            if (!file.isImageType()) {
                deleteDownloadFile(file.getId());
            }
        }

        String groupId = chat.group_id;
        String roomId = chat.room_id;
        Chat lastChat = getLastChat();
        // The check relies on Chat.equals matching the cached last chat.
        boolean isLast = lastChat != null && lastChat.equals(chat);
        if (isLast) {
            ChatroomDB.getInstance().insertDelLastChatId(groupId, roomId, chat._id);
        }

        // syncChatrooms calls the server only when isLast is true and the network is up. Otherwise
        // the callback runs at once with 0.
        syncChatrooms(groupId, isLast, code -> onChatroomsSynced(groupId, roomId, chat, isLast, code));
    }

    private static void deleteChatsInDb(List<Chat> chats) {
        ChatroomDB.getInstance().deleteChats(chats);
    }

    /**
     * Sends content shared from another app. Text and location go out as a message, and anything
     * else as files. Blocked rooms, a missing mime type or an empty payload are rejected before
     * anything is sent.
     */
    private void sendShared(Chatroom chatroom, Bundle bundle) {
        if (bundle == null) {
            return;
        }

        if (chatroom != null && chatroom.isBlocked()) {
            if (getListener() != null) {
                getListener().onError(-3002);
            }
            return;
        }

        String mimeType = bundle.getString("mimeType", "");
        if (isEmpty(mimeType)) {
            return;
        }

        // Location shares arrive as text with an optional serialized _Map. At least one of the two
        // must be present.
        if (mimeType.equals("text/plain") || mimeType.equals("text/location")) {
            String text = bundle.getString("android.intent.extra.TEXT", "");
            Serializable serializable = bundle.getSerializable("map");
            _Map map = serializable instanceof _Map ? (_Map) serializable : null;
            if (isEmpty(text) && map == null) {
                if (getListener() == null) {
                    return;
                }
                getListener().onError(-100064);
                return;
            }

            sendMessage(new SpannableString(text), map, isBomb());
            return;
        }

        boolean isAttachLargeFile = bundle.getBoolean("is_attach_largefile", false);
        boolean isCollagePhotos = bundle.getBoolean("is_collage_photos", false);
        List<String> paths = bundle.getStringArrayList("file_paths");
        if (paths == null || paths.isEmpty()) {
            if (getListener() == null) {
                return;
            }
            getListener().onError(-100064);
            return;
        }

        // Only the first path's size is checked, against the limit of the fixed group id written
        // here.
        long fileSize = FileUtil.getFileSize(paths.get(0));
        if (Config.isUploadChatFileLimitSizeOver("000000010000010001000000", fileSize)) {
            if (getListener() == null) {
                return;
            }
            getListener().onError(-100061, FileUtil.getFileFullName(paths.get(0)),
                    SysUtil.getStrByteSize(fileSize), SysUtil.getStrByteSize(104857600L));
            return;
        }

        // Every image path is checked, and any GIF over 5242880 bytes rejects the whole share.
        if (mimeType.startsWith("image/")) {
            for (String path : paths) {
                long size = FileUtil.getFileSize(path);
                if (FileUtil.isGifFile(path) && size > 5242880L) {
                    if (getListener() == null) {
                        return;
                    }
                    getListener().onError(-100062);
                    return;
                }
            }
        }

        sendFile(paths, isBomb(), isAttachLargeFile, isCollagePhotos);
    }

    private String getCreatorId() {
        return currentChatroom != null ? currentChatroom.creator_id : "";
    }

    /**
     * A -1 code gives (-1, ""). Otherwise the first room found becomes current and its id is
     * returned, or "" when the server found none.
     */
    private void onFindRoomResult(Callbacks.Callback2 callback, int disconnectCode, Object errData) {
        if (disconnectCode == -1) {
            if (callback == null) {
                return;
            }

            callback.onDone(-1, "");
            return;
        }

        List<?> rooms = errData != null ? (List<?>) errData : null;
        Chatroom chatroom = null;
        if (rooms != null && !rooms.isEmpty()) {
            clearChatroom();
            chatroom = (Chatroom) rooms.get(0);

            setChatroom(chatroom);
        }

        if (callback == null) {
            return;
        }

        String roomId = chatroom != null ? chatroom._id : "";
        callback.onDone(0, roomId);
    }

    /**
     * A reply for a room no longer open reports -1 with the current state. Otherwise success
     * applies the requested state and failure keeps the opposite. On failure errData must be an
     * Integer.
     */
    private void onDoNotPushResult(String roomId, boolean newState, int disconnectCode, Object errData) {
        if (getListener() == null) {
            return;
        }

        if (!isEqualsRoom(roomId)) {
            getListener().onDoNotPushDone(-1, isDoNotPushNotiTalk());
            return;
        }

        boolean doNotPush = disconnectCode == 0 ? newState : !newState;
        setDoNotPush(roomId, doNotPush);

        getListener().onDoNotPushDone(disconnectCode != 0 ? (Integer) errData : 0, doNotPush);
    }

    /**
     * Only the open room's flag is changed. Replies for other rooms are ignored.
     */
    private void setDoNotPush(String roomId, boolean onOff) {
        if (isEmpty(roomId) || !isEqualsRoom(roomId)) {
            return;
        }

        currentChatroom.do_not_push_notitalk = onOff;
    }

    /**
     * Resets all per-room state when leaving or switching rooms. The bomb timer and the registered
     * listeners are left for uninit.
     */
    private void clears() {
        clearChats();
        clearChatroom();
        clearContacts();
        connectCallbacks.clear();
        clearSearch();

        clearReports();

        emoticon = "";
        keyword = "";
        notiButton = null;
        group = null;

        noMoreHistory = false;

        setChatMode(ChatMode.DEFAULT);
    }

    /**
     * Never returns null. With no room the list is empty.
     */
    private List<String> getOtherMemberIds() {
        List<String> accountIds = new ArrayList<>();
        List<String> memberIds = getMemberIds();

        for (String accountId : memberIds) {
            if (MyAccount.getInstance().isSelf(accountId)) {
                continue;
            }

            accountIds.add(accountId);
        }

        return accountIds;
    }

    /**
     * The blocks reply is not checked. Contacts are synced next, and the callback waits for that.
     */
    private void onAccountBlocksLoaded(Callbacks.Callback0 callback, int disconnectCode, Object errData) {
        syncContacts(callback);
    }

    private static void onTokenResult(Callbacks.Callback1 callback, int disconnectCode, Object errData) {
        if (callback == null) {
            return;
        }

        callback.onDone(disconnectCode);
    }

    private void setCurrentChatId(String chatId) {
        currentChatId = chatId;
    }

    private List<String> excludeSelf(List<String> accountIds) {
        List<String> ids = new ArrayList<>();
        for (String accountId : accountIds) {
            if (MyAccount.getInstance().isSelf(accountId)) {
                continue;
            }

            ids.add(accountId);
        }

        return ids;
    }

    private void notifyPollsUpdated() {
        if (getListener() == null) {
            return;
        }

        getListener().onUpdatePollsDone();
    }

    /**
     * Only the disconnect code is passed on. The callback may be null for fire-and-forget reads.
     */
    private static void onReadAllResult(Callbacks.Callback1 callback, int disconnectCode, Object errData) {
        if (callback == null) {
            return;
        }

        callback.onDone(disconnectCode);
    }

    /**
     * Sets the paging cursor from a page just read. The smallest section key is taken, and within
     * it the first chat with an id in Chat's natural order.
     */
    private void setCursorFromMap(Map<Long, Map<String, Chat>> source) {
        if (source == null || source.isEmpty()) {
            return;
        }

        List<Long> keys = new ArrayList<>(source.keySet());
        Collections.sort(keys);

        Map<String, Chat> map = source.get(keys.get(0));
        if (map == null || map.isEmpty()) {
            return;
        }

        List<Chat> chats = new ArrayList<>(map.values());
        sortChats(chats);

        Iterator<Chat> iterator = chats.iterator();
        while (iterator.hasNext()) {
            Chat chat = iterator.next();
            if (chat == null) {
                continue;
            }

            if (isEmpty(chat._id)) {
                continue;
            }

            setCurrentChatId(chat._id);
            break;
        }
    }

    /**
     * Counts failed chats the same way getChats lists them: failed bombs that BCMessages no longer
     * holds are left out, so getSections' positions match the rows.
     */
    private int countFailedChats() {
        int count = 0;
        for (Long key : failedChats.keySet()) {
            Chat chat = failedChats.get(key);
            if (chat == null) {
                continue;
            }

            if (chat.isBombType()) {
                if (!BCMessages.isExist(chat.room_id, chat._id, chat.req_no)) {
                    continue;
                }
            }

            count += 1;
        }

        return count;
    }

    /**
     * Replaces the room's stored polls on a background thread and then lets the view reload them.
     */
    private void savePolls(String groupId, String roomId, List<Poll> polls) {
        ChatroomDB.getInstance().deleteChatroomPolls(groupId, roomId);

        for (Poll poll : polls) {
            ChatroomDB.getInstance().insertChatroomPoll(groupId, roomId, poll);
        }

        executeMainThread(this::notifyPollsUpdated);
    }

    /**
     * The preview is ignored once the chat has left the cache, for example after a room switch.
     */
    private void onUrlPreview(boolean done, int statusCode, String chatId, UrlPreview urlPreview) {
        if (getListener() == null) {
            return;
        }

        Chat chat = findChatById(chatId);
        if (chat == null) {
            return;
        }

        chat.setUrlPreview(urlPreview);
        getListener().onUpdateItem(-1L, chat.getId());
    }

    private void saveChatSyncDate(String groupId, String roomId, String syncDate) {
        ChatroomDB.getInstance().insertChatSyncDate(groupId, roomId, syncDate);
    }

    /**
     * From Android Q on, the content is copied to a readable file and that copy's path is
     * returned. On failure the URI's own path is used as a fallback.
     */
    private String resolveRealPath(Uri uri) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return FileUtil.createCopyAndReturnRealPath(getAppContext(), uri);
            } else {
                return RealPathUtil.getRealPath(getAppContext(), uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return uri.getPath();
        }
    }

    /**
     * Stored polls are replaced only when the server returned at least one, so an empty reply
     * keeps the old ones.
     */
    private void onPollsLoaded(String groupId, String roomId, int disconnectCode, Object errData) {
        if (disconnectCode != 0 || !(errData instanceof Chatroom)) {
            return;
        }

        Chatroom chatroom = (Chatroom) errData;
        List<Poll> polls = chatroom.polls;
        if (polls == null || polls.isEmpty()) {
            return;
        }

        executeBackgroundThread(() -> savePolls(groupId, roomId, polls));
    }

    /**
     * The listed server codes are passed through as they are, and any other failure becomes
     * -100069. On success the virtual number from the log is used, or a fixed fallback number when
     * the log has none.
     */
    private void onOiCallResult(boolean isRoaming, int disconnectCode, Object errData) {
        if (getListener() == null) {
            return;
        }

        if (disconnectCode != 0) {
            int errCode = errData != null ? (Integer) errData : 0;
            switch (errCode) {
                case -4608:
                case -37:
                case -33:
                case -4403:
                case -4402:
                case -4401:
                case -4400:
                    break;
                default:
                    errCode = -100069;
            }
            getListener().onError(errCode);
            return;
        }

        String pn;
        OicallLog log = errData instanceof OicallLog ? (OicallLog) errData : null;
        if (isRoaming) {
            pn = "+82200000000";
            if (log != null && !isEmpty(log.virtual_e164)) {
                pn = log.virtual_e164;
            }
        } else {
            pn = "0200000000";
            ReqResult reqResult = log != null ? log.req_result : null;
            if (reqResult != null && !isEmpty(reqResult.virtual_num)) {
                // Dashes are removed before dialing, so "02-123-4567" becomes "021234567".
                pn = log.req_result.virtual_num.replaceAll("-", "");
                StringBuilder sb = new StringBuilder(pn);
                if (pn.substring(0, 1).equals("0") && isRoaming) {
                    pn = sb.replace(0, 1, "+82").toString();
                }
            }
        }

        getListener().onRequestOiCallDone(pn);
    }

    private void shareVCard(@NonNull _File file) {
        executeBackgroundThread(() -> loadVCardUri(file));
    }

    private String getCurrentChatId() {
        return currentChatId;
    }

    /**
     * With role 1 the room was not known locally, so the server copy replaces it. With role 0 only
     * party, type and member lists are merged into the current room. NotiTalk rooms also refresh
     * their polls and, in B2C groups, their push setting.
     */
    private void onChatroomPropertys(int role, String groupId, String roomId, Callbacks.Callback2 callback, int disconnectCode, Object errData) {
        if (disconnectCode != 0 || !(errData instanceof Chatroom)) {
            if (getListener() == null) {
                return;
            }

            // On failure errData must be an Integer code, because it is cast directly.
            getListener().onError((Integer) errData);
            return;
        }

        Chatroom newRoom = (Chatroom) errData;
        if (role == 1) {
            clearChatroom();
            setChatroom(groupId, newRoom);
        } else {
            updateRoomFromServer(newRoom);
        }

        if (newRoom.isNotiTalk()) {
            replacePolls(groupId, roomId, newRoom.polls);

            if (Group.isB2C(groupId)) {
                setDoNotPush(roomId, newRoom.do_not_push_notitalk);
                ChatroomDB.getInstance().updateDoNotPushNotiTalk(roomId, newRoom.do_not_push_notitalk);
            }
        }

        if (callback == null) {
            return;
        }

        callback.onDone(0, newRoom);
    }

    private void notifySearchDone(int resultCount) {
        if (getListener() == null) {
            return;
        }

        getListener().onSearchDone(resultCount);
    }

    /**
     * Nothing is shared when there is neither a single file nor a file list. URIs are built in the
     * background.
     */
    private void shareImages(_File file, List<_File> files, boolean groupB2C) {
        if (file == null && (files == null || files.isEmpty())) {
            return;
        }

        executeBackgroundThread(() -> loadShareImages(files, file, groupB2C));
    }

    /**
     * The section's time comes from whichever entry the map iterates first.
     */
    private long firstChatTime(Map<String, Chat> map) {
        if (map == null || map.isEmpty()) {
            return 0;
        }

        String key = map.keySet().iterator().next();
        Chat chat = map.get(key);
        return chat != null ? chat.getTime() : 0;
    }

    /**
     * Success gives (0, the server's member ids) and failure (-1, null). A null callback is
     * skipped.
     */
    private static void onMembersLoaded(Callbacks.Callback2 callback, int disconnectCode, Object errData) {
        int type;
        List<String> ids;
        if (disconnectCode != 0 || !(errData instanceof Chatroom)) {
            if (callback == null) {
                return;
            }
            type = -1;
            ids = null;
        } else {
            Chatroom newRoom = (Chatroom) errData;
            if (callback == null) {
                return;
            }
            type = 0;
            ids = newRoom.members;
        }

        callback.onDone(type, ids);
    }

    /**
     * Background search. Hits come from the database as reg_dt → id and are sorted, the newest
     * becomes current, and cached chats are tagged. The reported count is 0 for an empty keyword,
     * -1 when nothing matched, or the number of hits.
     */
    private void searchInBackground() {
        clearSearch();

        String keyword = getKeyword();
        int totalFound = -1;
        if (!isEmpty(keyword)) {
            String groupId = getGroupId();
            String roomId = getRoomId();
            Map<String, String> found = ChatroomDB.getInstance().findChatIds(groupId, roomId, keyword);
            searchResultIds.putAll(found);
            updateSearchOrder();

            int lastIndex = searchIdOrder.size() - 1;
            // The last entry in sorted order becomes current, so browsing starts from the end and
            // getPrevId moves back from there.
            currentSearchId = lastIndex > -1 ? searchIdOrder.get(lastIndex) : "";
        }

        Map<String, Chat> map;
        Chat chat;
        for (Long key : chatsByKey.keySet()) {
            map = chatsByKey.get(key);
            if (map == null || map.isEmpty()) {
                continue;
            }

            for (String id : map.keySet()) {
                chat = map.get(id);
                if (chat == null) {
                    continue;
                }

                chat.setKeyword(keyword);
            }
        }

        if (isEmpty(keyword)) {
            totalFound = 0;
        } else if (searchIdOrder.size() > 0) {
            totalFound = searchIdOrder.size();
        }

        // load older chats until the current search result is cached
        if (totalFound > 0) {
            String groupId = getGroupId();
            String roomId = getRoomId();
            int count;
            Map<Long, Map<String, Chat>> targetMap = chatsByKey;
            // The first test runs on the whole cache. After that only the page just read is
            // tested, while cacheChats keeps adding pages to the cache.
            while (!containsChatId(targetMap, getCurrentId())) {
                targetMap = ChatroomDB.getInstance()
                        .getChats(groupId, roomId, getCurrentChatId(), DEFAULT_LIMIT_NUM);

                count = 0;
                if (!targetMap.isEmpty()) {
                    count = cacheChats(targetMap);
                }
                Debug.trace("**** find count = " + count);

                setCursorFromMap(targetMap);
                if (count == 0) {
                    noMoreHistory = true;
                    break;
                }
            }
        }

        int resultCount = totalFound;
        executeMainThread(() -> notifySearchDone(resultCount));
    }

    /**
     * Invalid video files are rejected at once. The URI is built in the background, where the
     * sender's chats may use their compressed copy.
     */
    private void shareVideo(@NonNull _File file, String compressionPath, boolean isSelf) {
        if (file.isInvalid()) {
            if (getListener() == null) {
                return;
            }
            getListener().onError(-100063);
            return;
        }

        executeBackgroundThread(() -> loadVideoUri(file, isSelf, compressionPath));
    }

    private boolean isApt() {
        return currentChatroom != null && currentChatroom.is_apt;
    }

    /**
     * Searches from the end, because the current hit starts at the last index. Returns -1 when
     * nothing is selected.
     */
    private int currentSearchIndex() {
        if (isEmpty(currentSearchId)) {
            return -1;
        }

        for (int i = searchIdOrder.size() - 1; i >= 0; i--) {
            if (currentSearchId.equals(searchIdOrder.get(i))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * With a callback the result goes only there. Otherwise the view redraws emoticons on success.
     */
    private void onEmoticonsLoaded(Callbacks.Callback1 callback, int disconnectCode, Object errData) {
        if (callback != null) {
            callback.onDone(disconnectCode);
            return;
        }

        if (getListener() == null || disconnectCode != 0) {
            return;
        }

        getListener().onUpdateEmoticon();
    }

    /**
     * On success errData is the room id string from ensureChatroom. Collages go to their own
     * worker, which is not given the bomb flag. Other files go through ChatFileUpload.
     */
    private void onFileRoomReady(boolean isCollagePhotos, @NonNull String groupId, @NonNull List<String> paths, boolean isBomb, int memberCount, boolean isAttachLargeFile, int disconnectCode, Object errData) {
        if (getListener() == null) {
            return;
        }

        if (disconnectCode != 0) {
            int errorCode = errData != null ? (Integer) errData : -1;
            getListener().onError(errorCode);
            return;
        }

        if (!isCollagePhotos) {
            ChatFileUpload.getInstance().send(groupId, (String) errData, paths, isBomb, memberCount, isAttachLargeFile);
        } else {
            ChatCollagePhotosSendWorker.getInstance().send(new ChatCollagePhotosSendWorker.Item(
                    groupId, (String) errData, paths, memberCount, isAttachLargeFile
            ));
        }
    }

    /**
     * Lists of fewer than two chats are returned as they are.
     */
    private void sortChats(List<Chat> chats) {
        if (chats == null || chats.size() < 2) {
            return;
        }

        Collections.sort(chats);
    }

    /**
     * Bombs without a server id are not tracked, because runBombTimer and removeBombChat look them
     * up by id.
     */
    private void putBombChat(@NonNull Chat chat) {
        if (isEmpty(chat._id)) {
            return;
        }

        bombChats.put(chat._id, chat);
    }

    /**
     * Reads one2one_members, not members, and returns the first id that is not the user's own, or
     * "".
     */
    private String getOtherAccountId() {
        if (currentChatroom != null && currentChatroom.one2one_members != null) {
            for (String id : currentChatroom.one2one_members) {
                if (MyAccount.getInstance().isSelf(id)) {
                    continue;
                }

                return id;
            }
        }
        return "";
    }

    /**
     * Success passes (0, 0) instead of the group. Callers read GroupDB afterwards.
     */
    private static void onGroupLoaded(Callbacks.Callback2 callback, int disconnectCode, Object errData) {
        int type;
        if (disconnectCode != 0) {
            if (callback == null) {
                return;
            }
            type = -1;
        } else {
            if (callback == null) {
                return;
            }
            type = 0;
            errData = 0;
        }

        callback.onDone(type, errData);
    }

    /**
     * On success the static map URL is stored on the map and saved in the database by reqNo even
     * when no callback waits.
     */
    private static void onStaticMapUrl(Callbacks.Callback1 callback, _Map map, String groupId, long reqNo, int disconnectCode, Object errData) {
        int type;
        if (disconnectCode != 0) {
            if (callback == null) {
                return;
            }
            type = -1;
        } else {
            String url = errData != null ? (String) errData : "";
            map.setStaticUrl(url);
            ChatroomDB.getInstance().updateChatMapStaticUrl(groupId, reqNo, url);

            if (callback == null) {
                return;
            }
            type = 0;
        }

        callback.onDone(type);
    }

    /**
     * reg_dt strings are sorted lexicographically. The order is rebuilt from all keys each time a
     * hit is added.
     */
    private void updateSearchOrder() {
        if (searchResultIds.isEmpty()) {
            return;
        }

        List<String> keys = new ArrayList<>(searchResultIds.keySet());

        Collections.sort(keys, String::compareTo);

        searchIdOrder.clear();
        searchIdOrder.addAll(keys);
    }

    /**
     * Chats with no id, and hidden system chats, are not cached. A new section gets a
     * ConcurrentHashMap, because socket and background threads add to it.
     */
    private void addChat(Map<Long, Map<String, Chat>> map, Chat chat) {
        if (map == null || chat == null || isEmpty(chat._id) || chat.isHideSystemMessage()) {
            return;
        }
        long key = chat.getKey();
        Map<String, Chat> chatMap = map.get(key);
        if (chatMap == null) {
            chatMap = new ConcurrentHashMap<>();
            map.put(key, chatMap);
        }

        chat.setKeyword(getKeyword());
        chatMap.put(chat._id, chat);

        updateSearchMatch(chat);
    }

    /**
     * The bucket's contacts are copied into a list and sorted by AccountContact's natural order.
     * Single entries skip the sort.
     */
    private List<AccountContact> sortedContacts(Map<String, AccountContact> contactMap) {
        List<AccountContact> list = new ArrayList<>();
        for (String id : contactMap.keySet()) {
            list.add(contactMap.get(id));
        }
        if (list.size() <= 1) {
            return list;
        }

        Collections.sort(list);

        return list;
    }

    /**
     * The participant list is the contact buckets only, without the user, and errData is the
     * reader list from the server.
     */
    private void onReadState(int disconnectCode, Object errData) {
        if (getListener() == null || disconnectCode != 0) {
            return;
        }

        List<AccountContact> participants = getAllContacts();
        if (participants.isEmpty()) {
            return;
        }

        getListener().onReadStateDone(participants, errData != null ? (List) errData : null);
    }

    /**
     * On success errData is the room id string, and the text goes to ChatSendWorker together with
     * the member count.
     */
    private void onMessageRoomReady(@NonNull String groupId, String text, String emoticon, _Map map, boolean isBomb, int memberCount, int disconnectCode, Object errData) {
        if (getListener() == null) {
            return;
        }

        if (disconnectCode != 0) {
            getListener().onError(errData != null ? (Integer) errData : -1);
            return;
        }

        ChatSendWorker.getInstance().send(new ChatSendWorker.Item(
                groupId, (String) errData, text, emoticon, map, isBomb, memberCount
        ));
    }

    /**
     * Syncs from the stored contact sync date with an empty map, and calls back whatever the
     * result.
     */
    private void syncContacts(Callbacks.Callback0 callback) {
        ApiClient.getInstance()
                .syncContacts(MyAccount.getInstance().getId(), new HashMap<>(),
                        AccountContactDB.getInstance().getSyncDate(), false,
                        (disconnectCode, errData) -> onContactsSynced(callback, disconnectCode, errData));
    }

    /**
     * Sets a chat's state and puts it into the map. For a bomb the countdown is restarted at
     * status 2.
     */
    private void putChat(Map<String, Chat> map, Chat chat, int state, boolean isSelf) {
        if (map == null) {
            return;
        }

        chat.state = state;
        if (chat.msg.bomb) {
            chat.resetBombTime();
            chat.setBombStatus(2);
        }

        map.put(chat._id, chat);
    }

    /**
     * Same bucket order as getMembers but without the user's own entry.
     */
    private List<AccountContact> getAllContacts() {
        List<AccountContact> list = new ArrayList<>();
        list.addAll(sortedContacts(hangulContacts));
        list.addAll(sortedContacts(englishContacts));
        list.addAll(sortedContacts(hanjaContacts));
        list.addAll(sortedContacts(numberContacts));
        list.addAll(sortedContacts(otherContacts));
        return list;
    }

    /**
     * When the server returned a room that is not in a B2C group, or is NotiTalk, the group is
     * fetched (for NotiTalk the room's creator id serves as the group id) before the callback.
     * Otherwise a room already present locally just reports a sync, and a missing one is answered
     * at once.
     */
    private void onChatroomFetched(String groupId, boolean roomMissing, Callbacks.Callback2 callback, String roomId, String roomType, String pushAlert, List<String> memberIds, int disconnectCode, Object errData) {
        if (getListener() == null) {
            return;
        }

        Chatroom chatroom = errData instanceof Chatroom ? (Chatroom) errData : null;
        if (chatroom != null && (!isB2CGroup(groupId) || chatroom.isNotiTalk())) {
            // NotiTalk rooms keep their owning group's id in creator_id, so that id is fetched
            // instead of the current group.
            String targetGroupId = chatroom.isNotiTalk() ? chatroom.getCreatorId() : groupId;
            getGroup(targetGroupId, (disconnectCode1, errData1) ->
                    onGroupFetched(groupId, roomMissing, callback, roomId, disconnectCode1, errData1));
        } else {
            if (!roomMissing) {
                getListener().onSyncRoomDone();
            } else {
                if (callback == null) {
                    return;
                }

                // The server did not return a usable room, so one is built locally from the
                // arguments; a room it returned (set with its members) is kept.
                if (chatroom == null) setChatroom(new Chatroom(groupId, roomId, roomType, pushAlert, memberIds));
                // Only the missing-room path calls back here. The path where the room existed
                // already called back in prepareChatroom.
                callback.onDone(0, roomId);
            }
        }
    }

    /**
     * An empty list means the card could not be turned into a URI, which is reported as an error.
     */
    private void notifyShareVCard(List<Uri> uriList) {
        if (getListener() == null) {
            return;
        }

        if (uriList.isEmpty()) {
            getListener().onError(-100066);
            return;
        }

        getListener().onShare(uriList, "text/x-vcard", false, false);
    }

    /**
     * The server is asked for room changes since the group's stored sync date. Without a need to
     * sync, or without network, the callback gets 0 at once.
     */
    private void syncChatrooms(String groupId, boolean needSync, Callbacks.Callback1 callback) {
        if (needSync && NetworkUtil.isConnected(getAppContext())) {
            String date = ChatroomDB.getInstance().getSyncDate(groupId);
            ApiClient.getInstance().getChatrooms(groupId, date, (disconnectCode, errData) -> onChatroomsLoaded(callback, disconnectCode, errData));
        } else {
            if (callback == null) {
                return;
            }
            callback.onDone(0);
        }
    }

    /**
     * Entry point for a confirmed chat, whether it comes from the socket or from a send reply. It
     * sets up bomb tracking, carries over local file data from the pending copy, starts URL
     * previews, drops the pending copy and then caches the chat and tells the view.
     */
    private void addChatLocally(@NonNull Chat chat, boolean isPaused) {
        if (chat.isHideSystemMessage()) {
            return;
        }

        if (chat instanceof NotiOnChatMessage) {
            // Socket notifications carry the server id in chat_id, so it is copied into _id before
            // caching.
            chat._id = ((NotiOnChatMessage) chat).chat_id;
        }

        // State 1 marks the chat as delivered. getLastChat and getValidLastChat consider only
        // chats in this state.
        chat.state = 1;
        boolean isMine = chat.isSelf();
        if (!chat.msg.isSysMsg()) {
            if (chat.isBombType()) {
                startBombTimer(BOMB_DELAY_TIME);
                BCMessages.add(chat.room_id, chat);
            }

            if (chat.isBombType()) {
                // Looked up by server id first and then by req_no, since a bomb the user sent was
                // registered before it had an id.
                Chat bomb = findBomb(chat.room_id, chat._id);
                if (bomb == null) {
                    bomb = findBomb(chat.room_id, chat.req_no);
                }

                if (bomb != null) {
                    bomb.resetBomb();
                    // A bomb whose time already ran out is deleted instead of being shown.
                    if (bomb.isBombTimeOver()) {
                        removeBombChat(bomb._id);
                        return;
                    }

                    ChatMessage msg = bomb.msg;
                    if (msg != null) {
                        // Text messages (type 0) count as having content only with text, and other
                        // types only with a file. Only then is the stored bomb message reused.
                        boolean exist = msg.getMsgType() == 0 ? !isEmpty(msg.txt) : msg.file != null;
                        if (exist) {
                            chat.msg = bomb.msg;
                        }

                        if (bomb.getBombStatus() <= 1) {
                            bomb.resetBomb();

                            // While paused the countdown is not started, so it begins when the
                            // user returns.
                            if (!isPaused) {
                                bomb.setBombStatus(2);
                                ChatroomDB.getInstance().updateBombStatus(bomb, isMine);
                            }
                        }
                    }

                    putBombChat(chat);
                }
            }
            if (chat.msg.getMsgType() == 5) {
                _File file = chat.msg.file;
                if (file != null) {
                    if (isMine) {
                        // For the user's own file, the local path and thumbnail of the pending
                        // copy are kept, so the sender does not download it again.
                        Chat pending = getPendingChat(chat.getKey(), chat.req_no);
                        if (pending != null) {
                            ChatMessage pmsg = pending.msg;
                            if (pmsg != null) {
                                _File pfile = pmsg.file;
                                if (pfile != null) {
                                    file.localThumbUri = pfile.localThumbUri;
                                    file.path = pfile.path;
                                }
                            }
                        } else if (containsChat(chat.getKey(), chat._id)) {
                            // Without a pending copy, a chat already cached takes its stored local
                            // path from the database.
                            String path = DBManager.getInstance().getChatMessageFileLocalPath(chat.group_id, chat.room_id, chat._id);
                            file.path = path;
                        }
                    }

                    if (!file.isImageType()) {
                        String key = file.getId();
                        // down_id above -1 means the downloader has an id for this file, and each
                        // file id is tracked once.
                        if (file.down_id > -1 && !downloadingFiles.containsKey(key)) {
                            downloadingFiles.put(key, file);
                        }
                    }
                }
            } else if (!isEmpty(chat.preview_url)) {
                chat.initUrlPreview();
            }
        }

        if (isMine) {
            // The pending copy is removed here as well, so a chat confirmed through the socket
            // before the send reply does not show twice.
            Chat pendingChat = removePendingChatByReqNo(chat.req_no);
            if (pendingChat != null) {
                chat.setCompressionFilePath(pendingChat.getCompressionFilePath());
            }
        }

        addChat(chatsByKey, chat);
        if (getListener() == null) {
            return;
        }
        getListener().onChatMessageDone(chat);
    }

    /**
     * Requires positive key and reqNo. Otherwise it returns null without touching the map.
     */
    private Chat getPendingChat(long key, long reqNo) {
        if (key <= 0) {
            return null;
        }

        if (reqNo <= 0) {
            return null;
        }

        Map<Long, Chat> chatMap = pendingChats.get(key);
        if (chatMap == null || chatMap.isEmpty()) {
            return null;
        }

        return chatMap.get(reqNo);
    }

    /**
     * errData is the found room id or something else. With no id, a local room is built from the
     * arguments and "" is returned, so the first send creates it.
     */
    private void onChatroomFound(String groupId, String roomType, String pushAlert, List<String> users, Callbacks.Callback2 callback, int disconnectCode, Object errData) {
        if (getListener() == null) {
            return;
        }

        String roomId = errData instanceof String ? (String) errData : "";
        if (Utils.isEmpty(roomId)) {
            setChatroom(new Chatroom(groupId, roomId, roomType, pushAlert, users));
        }

        if (callback == null) {
            return;
        }

        callback.onDone(0, roomId);
    }

    /**
     * Builds the share URI in the background. A card that cannot be read gives an empty list and
     * an error.
     */
    private void loadVCardUri(_File file) {
        Uri uri = file.getContact(getAppContext());
        List<Uri> uris = new ArrayList<>();
        if (uri != null) {
            uris.add(uri);
        }

        executeMainThread(() -> notifyShareVCard(uris));
    }

    /**
     * Removes formatting by converting the spans to HTML and back. When image spans are present,
     * their src text is kept inline, so <img src="(x)"> becomes (x). The result is trimmed.
     */
    private String toPlainText(Spanned spanned) {
        if (spanned == null) {
            return "";
        }

        String text = Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                ? Html.toHtml(spanned)
                : Html.toHtml(spanned, 0);
        if (text.contains("img")) {
            text = StringEscapeUtils.unescapeHtml3(text);
            text = text.replaceAll("<img src=\"", "");
            text = text.replaceAll("[)]\">", ")");
        }

        return Html.fromHtml(text).toString().trim();
    }

    /**
     * Caches chats returned by a sync, skipping system chats in one-person rooms and hidden ones.
     * Bombs start or expire as in filterChats. Emoticon tags not installed locally are collected
     * into emoticonList to be fetched afterwards.
     */
    private void addSyncedChats(List<Chat> chats, boolean skipSystemMessages, boolean isPaused, @NonNull List<String> emoticonList) {
        long now = DateUtil.getCurrentTimeMillis();
        for (Chat chat : chats) {
            if (skipSystemMessages && chat.isSystemMessage()) {
                continue;
            }

            if (chat.isHideSystemMessage()) {
                continue;
            }

            long key = chat.getKey();
            Map<String, Chat> map = chatsByKey.get(key);
            if (map == null) {
                map = new ConcurrentHashMap<>();
                chatsByKey.put(key, map);
            }

            // Synced chats are confirmed (state 1) and tagged with the current keyword before
            // being stored.
            chat.state = 1;
            chat.setKeyword(getKeyword());
            map.put(chat._id, chat);

            updateSearchMatch(chat);

            if (chat.msg.bomb) {
                if (chat.getBombStatus() <= 1) {
                    chat.resetBomb();
                    if (!isPaused) {
                        chat.setBombStatus(2);
                        ChatroomDB.getInstance().updateBombStatus(chat, chat.isSelf());
                    }
                } else {
                    if (chat.getBombCountdown(now) <= 0) {
                        removeBombChat(chat._id);
                        // An expired bomb is removed instead of cached, and its emoticon is not
                        // fetched.
                        continue;
                    }
                }

                BCMessages.add(chat.room_id, chat);
                putBombChat(chat);
            }

            ChatMessage msg = chat.msg;
            String emoticon = msg != null ? msg.emoticon : "";
            if (!isEmpty(emoticon) && !Emoticons.isExistEmoticon(chat.msg.emoticon)) {
                emoticonList.add(emoticon);
            }
        }
    }

    /**
     * Adds up the pending chats of all sections, skipping empty ones.
     */
    private int countPendingChats() {
        int total = 0;
        Map<Long, Chat> chatMap;
        for (Long key : pendingChats.keySet()) {
            chatMap = pendingChats.get(key);
            if (chatMap == null || chatMap.isEmpty()) {
                continue;
            }

            total += chatMap.size();
        }

        return total;
    }

    /**
     * Resolves which room to open. Without a room id, a group of more than two becomes a local
     * room with id "", while one-to-one and one-person rooms are looked up locally or on the
     * server. With an id the stored room is loaded and its properties are refreshed from the
     * server.
     */
    private void prepareChatroom(List<String> idList, String roomId, String groupId, String type, String pushAlert, Callbacks.Callback2 callback) {
        List<String> memberIds = idList != null ? new ArrayList<>(idList) : null;
        String foundRoomId = roomId;

        if (isEmpty(roomId)) {
            if (memberIds != null) {
                // The user's own id is added so the count covers both sides. [a] becomes [a, me],
                // size 2, and is treated as a direct chat.
                memberIds.add(MyAccount.getInstance().getId());
            }

            boolean directChat = memberIds == null || memberIds.size() <= 2;
            if (!directChat) {
                setChatroom(new Chatroom(groupId, roomId, type, pushAlert, memberIds));
                if (callback == null) {
                    return;
                }
                callback.onDone(0, "");
                return;
            }

            foundRoomId = findLocalRoomId(groupId, memberIds, type);
            // A local room is reused only if it is the room already open. Otherwise it is loaded
            // through the id path below, so its properties get refreshed.
            if (!isEmpty(foundRoomId) && !isOtherRoom(foundRoomId)) {
                setChatroom(loadChatroom(foundRoomId));
                if (callback == null) {
                    return;
                }
                callback.onDone(0, foundRoomId);
                return;
            }
        }

        if (!isEmpty(foundRoomId)) {
            setChatroom(loadChatroom(foundRoomId));

            boolean roomMissing = getChatroom() == null;
            // A room found locally is answered at once, and the property fetch below refreshes it
            // quietly.
            if (!roomMissing) {
                if (callback == null) {
                    return;
                }
                callback.onDone(0, foundRoomId);
            }

            // Role 1 asks for the wider field set (including _id and name) because there is no
            // local copy to merge into.
            int role = getChatroom() == null ? 1 : 0;

            String fetchRoomId = foundRoomId;
            getChatroomPropertys(groupId, fetchRoomId, role,
                    (disconnectCode, errData) -> onChatroomFetched(groupId, roomMissing, callback, fetchRoomId, type, pushAlert, memberIds, disconnectCode, errData));
        } else {
            findRoom(groupId, memberIds, type, (disconnectCode, errData) -> onChatroomFound(groupId, type, pushAlert, memberIds, callback, disconnectCode, errData));
        }
    }

    /**
     * Large images are flagged only outside B2C groups. An empty list is reported as an error.
     */
    private void notifyShare(List<Uri> uriList, String mimeType, boolean isGroupB2C, boolean hasLargeImage, boolean isMultiple) {
        if (getListener() == null) {
            return;
        }

        if (uriList.isEmpty()) {
            getListener().onError(-100063);
            return;
        }

        getListener().onShare(uriList, mimeType, !isGroupB2C && hasLargeImage, isMultiple);
    }

    private void clearSharedBundle() {
        sharedBundle = null;
    }

    private void putDownloadId(long downId, String chatId) {
        downloadIdToChatId.put(downId, chatId);
    }

    /**
     * Collects pending collage chats so resendCollagePhotos can restart them. Empty section maps
     * are pruned while scanning.
     */
    private List<Chat> getPendingCollages() {
        List<Chat> inProgress = new ArrayList<>();
        Map<Long, Chat> chatMap;
        Chat chat;
        ChatMessage msg;
        for (Long key : pendingChats.keySet()) {
            chatMap = pendingChats.get(key);
            if (chatMap == null || chatMap.isEmpty()) {
                pendingChats.remove(key);
                continue;
            }

            for (Long reqNo : chatMap.keySet()) {
                chat = chatMap.get(reqNo);
                if (chat == null) {
                    continue;
                }

                msg = chat.msg;
                if (msg == null || !msg.isCollagePhotos()) {
                    continue;
                }

                inProgress.add(chat);
            }
        }

        return inProgress;
    }

    /**
     * Runs whatever the result code and reloads the group from GroupDB. The room-missing path
     * answers the callback, and the existing room only reports a sync.
     */
    private void onGroupFetched(String groupId, boolean roomMissing, Callbacks.Callback2 callback, String roomId, int disconnectCode, Object errData) {
        if (getListener() == null) {
            return;
        }

        group = GroupDB.getInstance().get(groupId);

        if (!roomMissing) {
            getListener().onSyncRoomDone();
        } else {
            if (callback == null) {
                return;
            }

            callback.onDone(0, roomId);
        }
    }

    /**
     * Several files are shared as a multiple image share. A single file uses the gif mime type
     * when it is a GIF. Files that cannot give a URI are left out.
     */
    private void loadShareImages(List<_File> files, _File file, boolean isGroupB2C) {
        List<Uri> uriList = new ArrayList<>();
        String mimeType = "image/*";
        boolean hasLargeImage = false;
        boolean isMultiple;

        if (files != null && !files.isEmpty()) {
            for (_File item : files) {
                if (item.isAttachLargeFile) {
                    hasLargeImage = true;
                }

                Uri uri = item.getShareImage(getAppContext());
                if (uri != null) {
                    uriList.add(uri);
                }
            }
            isMultiple = true;
        } else {
            if (file.isGif()) {
                mimeType = "image/gif";
            }

            hasLargeImage = file.isAttachLargeFile;
            Uri uri = file.getShareImage(getAppContext());
            if (uri != null) {
                uriList.add(uri);
            }
            isMultiple = false;
        }

        String finalMimeType = mimeType;
        boolean finalHasLargeImage = hasLargeImage;
        boolean finalIsMultiple = isMultiple;
        executeMainThread(() -> notifyShare(uriList, finalMimeType, isGroupB2C, finalHasLargeImage, finalIsMultiple));
    }

    /**
     * Requires currentChatroom to be set. The lists are refilled in place, so holders of the same
     * list objects see the new members.
     */
    private void updateRoomFromServer(@NonNull Chatroom newRoom) {
        currentChatroom.party = newRoom.party;
        currentChatroom.type = newRoom.type;

        replaceList(currentChatroom.members, newRoom.members);
        replaceList(currentChatroom.one2one_members, newRoom.one2one_members);
    }

    /**
     * Moves a chat into the failed list with state -1. A bomb keeps its content only if BCMessages
     * still has it; otherwise its row is deleted and it is not listed. Chats without a positive
     * req_no are ignored.
     */
    private void markFailed(Chat chat) {
        if (chat == null) {
            return;
        }

        if (chat.req_no <= 0) {
            return;
        }

        if (isPending(chat)) {
            removePendingChat(chat.getKey(), chat.req_no);
        }

        if (chat.isBombType()) {
            Chat bomb = findBomb(chat.room_id, chat.req_no);
            if (bomb != null) {
                chat.msg = bomb.msg;
                chat.resetBomb();
            } else {
                ChatroomDB.getInstance().deleteChat(chat.group_id, chat.room_id, "", chat.req_no);
                return;
            }
        }

        chat.state = -1;
        failedChats.put(chat.req_no, chat);
    }

    /**
     * Uses whichever entry the map iterates first.
     */
    private long firstPendingTime(Map<Long, Chat> map) {
        if (map == null || map.isEmpty()) {
            return 0;
        }

        long key = map.keySet().iterator().next();
        Chat chat = map.get(key);
        return chat != null ? chat.getTime() : 0;
    }

    /**
     * Passes the new room's parameters back so the view can restart itself, then ends the init
     * phase.
     */
    private void notifyRecreate(Intent intent, String groupId, String roomId, String roomType, String pushAlert, List<String> memberIds) {
        getListener().onRecreate(intent, groupId, roomId, roomType, pushAlert, memberIds);
        endInit();
    }

    private void notifyShareVideo(List<Uri> uriList) {
        if (getListener() == null) {
            return;
        }

        if (uriList.isEmpty()) {
            getListener().onError(-100066);
            return;
        }

        getListener().onShare(uriList, "video/*", false, false);
    }

    /**
     * The room's unread count is stored, and only non-B2C groups also update the badge for their
     * group.
     */
    private void updateRoomUnread(String groupId, String roomId, int count) {
        ChatroomDB.getInstance().updateRoomUnread(roomId, count);

        if (Group.isB2C(groupId)) {
            return;
        }

        BadgeManager.getInstance().setChatBadgeCount(groupId, count);
    }

    /**
     * Applies markFailed to each chat read back from the database.
     */
    private void markFailedChats(List<Chat> chats) {
        if (chats == null || chats.isEmpty()) {
            return;
        }

        for (Chat chat : chats) {
            markFailed(chat);
        }
    }

    private String getToken() {
        return PreferenceUtil.getInstance().getToken();
    }

    /**
     * The result codes are not checked, and the restart is always handed to the main thread.
     */
    private void onRecreateReady(Intent intent, String groupId, String roomId, String roomType, String pushAlert, List<String> memberIds, int disconnectCode, Object errData) {
        executeMainThread(() -> notifyRecreate(intent, groupId, roomId, roomType, pushAlert, memberIds));
    }

    /**
     * The sender's own videos may use the compressed copy. When no URI can be built for a file
     * with an id, its stale download record is dropped.
     */
    private void loadVideoUri(@NonNull _File file, boolean isSelf, String compressionPath) {
        if (file.isDownloading()) {
            return;
        }

        if (file.isUploading()) {
            return;
        }

        String path = isSelf ? compressionPath : "";
        Uri uri = file.getVideo(path);
        if (uri == null && !isEmpty(file.getId())) {
            deleteDownloadFile(file.getId());
        }

        List<Uri> uriList = new ArrayList<>();
        if (uri != null) {
            uriList.add(uri);
        }

        executeMainThread(() -> notifyShareVideo(uriList));
    }

    /**
     * A sync update changes only the unread count and marks the chat delivered. Chats not cached
     * are skipped.
     */
    private void applyUpdates(@NonNull List<UpdateChat> updates) {
        Chat target;
        for (UpdateChat update : updates) {
            target = findChatById(update.id);
            if (target == null) {
                continue;
            }

            target.un_read = update.un_read;
            target.state = 1;
        }
    }

    private void addContact(AccountContact contact) {
        putContact(contact.getAccountId(), contact);
    }

    /**
     * Wires socket notifications into the model. Each event is ignored unless it names the open
     * room.
     */
    private void initProtHandler() {
        protHandler = new ChatProtHandler();
        protHandler.setEventListener(new ChatProtHandler.EventListener() {
            @Override
            public void onChatMessage(NotiOnChatMessage noti) {
                if (noti == null) {
                    return;
                }

                if (isEmpty(noti.room_id)) {
                    return;
                }

                if (!isEqualsRoom(noti.room_id)) {
                    return;
                }

                Debug.trace("**** onChatMessage ");

                // The chat is cached and shown first and saved afterwards, on the same thread.
                addChatLocally(noti, isPause());
                saveIncomingMessage(noti);

                String emoticon = noti.msg != null ? noti.msg.emoticon : "";
                // An emoticon that is not installed locally is fetched, and the view redraws when
                // it arrives.
                if (!isEmpty(emoticon) && !Emoticons.isExistEmoticon(emoticon)) {
                    getEmoticon(emoticon);
                }

                executeBackgroundThread(() -> handleChatMessage(noti));
            }

            private void handleChatMessage(NotiOnChatMessage noti) {
                // A poll starting in this message triggers a reload of the room's polls. An active
                // screen marks everything read.
                boolean pollStart = noti.msg != null && noti.msg.poll != null && noti.msg.poll.isStart();
                if (pollStart) {
                    getChatroomPolls(noti.group_id, noti.room_id);
                }

                if (!isPause()) {
                    readAll(noti.room_id, null);
                }
            }

            private void notifyJoinDone() {
                if (getListener() == null) {
                    return;
                }

                getListener().onJoinDone();
            }

            private void insertJoinMembers(NotiOnJoin noti) {
                // Writes the whole current member list, which handleJoin has already extended with
                // the new members.
                ChatroomDB.getInstance().insertMember(getGroupId(), noti.room_id, getMemberIds(), null, true);

                // Join and leave messages are shown only in party rooms.
                if (isParty()) {
                    Chat joinMessage = Chat.makeJoinMessage(noti);
                    addChat(chatsByKey, joinMessage);
                }

                executeMainThread(this::notifyJoinDone);
            }

            @Override
            public void onJoin(NotiOnJoin noti) {
                if (noti == null) {
                    return;
                }

                if (isEmpty(noti.room_id)) {
                    return;
                }

                if (!isEqualsRoom(noti.room_id)) {
                    return;
                }

                // Local membership and contacts are updated first, and the database write and the
                // join message follow in processJoin.
                handleJoin(noti, () -> processJoin(noti));
            }

            private void processJoin(NotiOnJoin noti) {
                executeBackgroundThread(() -> insertJoinMembers(noti));
            }

            private void notifyLeaveDone() {
                if (getListener() == null) {
                    return;
                }

                getListener().onLeaveDone();
            }

            private void processLeave(NotiOnLeave noti) {
                // The user's own leave is ignored here.
                if (MyAccount.getInstance().isSelf(noti.account_id)) {
                    return;
                }

                removeMember(noti.account_id);

                if (isParty()) {
                    Chat leaveMessage = Chat.makeLeaveMessage(noti);
                    addChat(chatsByKey, leaveMessage);
                }

                executeMainThread(this::notifyLeaveDone);
            }

            @Override
            public void onLeave(NotiOnLeave noti) {
                if (noti == null) {
                    return;
                }

                if (isEmpty(noti.room_id)) {
                    return;
                }

                if (!isEqualsRoom(noti.room_id)) {
                    return;
                }

                executeBackgroundThread(() -> processLeave(noti));
            }

            private void processUpdate(NotiOnUpdate noti, String groupId, int errorCode) {
                if (errorCode != 0) {
                    return;
                }

                if (!isEqualsRoom(noti.room_id)) {
                    return;
                }

                if (getListener() != null) {
                    getListener().onChatsSyncDone();
                }

                // After the sync the room's last chat is saved again, so edits or withdrawals
                // reported by the server reach the room list.
                updateLastChatInDb(groupId, noti.room_id, getLastChat());
            }

            @Override
            public void onUpdate(NotiOnUpdate noti) {
                if (noti == null) {
                    return;
                }

                if (isEmpty(noti.room_id)) {
                    return;
                }

                if (!isEqualsRoom(noti.room_id)) {
                    return;
                }

                Debug.trace("***** ChatModel onUpdate");

                String groupId = getGroupId();
                // A server update runs a full sync without the unread marker. In one-person rooms
                // system messages are left out.
                syncChats(groupId, noti.room_id, getCreatorId(), isApt(), isAlone(), false,
                        (result) -> processUpdate(noti, groupId, result));
            }
        });
    }

    /**
     * Runs once the room is marked read after connecting. It sends any pending shared content,
     * restarts unfinished collages and failed messages, and restarts the bomb timer.
     */
    private void onReadAllAfterConnect(String roomId, int disconnectCode) {
        if (disconnectCode != 0) {
            return;
        }

        Chatroom newRoom = ChatroomDB.getInstance().get(roomId);
        sendShared(newRoom, sharedBundle);

        clearSharedBundle();

        resendCollagePhotos();

        resendChatMessages();

        // Cancelled first so a tick already scheduled is not doubled.
        stopBombTimer();

        startBombTimer(BOMB_DELAY_TIME);
    }

    private static void onContactsSynced(Callbacks.Callback0 callback, int disconnectCode, Object errData) {
        if (callback == null) {
            return;
        }

        callback.onDone();
    }

    /**
     * Requires chat.msg.file to be set. Returns the database's update result.
     */
    private boolean updateContactPath(@NonNull Chat chat) {
        return ChatroomDB.getInstance().updateContactPath(
                chat.group_id, chat.room_id, chat._id, chat.msg.file.path);
    }

    /**
     * Adds only ids the room does not hold yet and returns them. A room that passes two members
     * becomes a party, so [me, a] plus [b] returns [b] and sets party.
     */
    private List<String> addMembersLocally(List<String> accountIds) {
        List<String> ids = new ArrayList<>();

        if (currentChatroom == null) {
            return ids;
        }

        if (accountIds == null || accountIds.isEmpty()) {
            return ids;
        }

        if (currentChatroom.members == null) {
            currentChatroom.members = new ArrayList<>();
        }

        for (String accountId : accountIds) {
            if (currentChatroom.members.contains(accountId)) {
                continue;
            }

            currentChatroom.members.add(accountId);
            ids.add(accountId);
        }

        if (!currentChatroom.isParty()) {
            if (currentChatroom.getMemberCount() > 2) {
                currentChatroom.setParty(true);
            }
        }

        return ids;
    }

    private void prepareChatroomAsync(String groupId, String roomId, String roomType, String pushAlert, List<String> accountIds, Callbacks.Callback2 callback) {
        executeBackgroundThread(() -> prepareChatroom(accountIds, roomId, groupId, roomType, pushAlert, callback));
    }

    /**
     * Init ends here whatever the result. A failed sync skips marking read and resending.
     */
    private void onConnectedAfterSync(int syncResult, String roomId, int disconnectCode) {
        endInit();
        if (syncResult != 0) {
            return;
        }

        readAll(roomId, (result) -> onReadAllAfterConnect(roomId, result));
    }

    private static void onChatroomsLoaded(Callbacks.Callback1 callback, int disconnectCode, Object errData) {
        if (callback == null) {
            return;
        }

        callback.onDone(disconnectCode);
    }

    /**
     * Stores the given chat as the room's last message. Without one, an empty last chat dated with
     * the room's creation time is stored. With no room nothing is stored.
     */
    private void updateLastChatInDb(String groupId, String roomId, Chat chat) {
        LastChat lastChat;
        if (chat != null && chat.msg != null) {
            lastChat = new LastChat(chat._id, chat.msg, chat.reg_dt);
        } else {
            if (currentChatroom == null) {
                return;
            }

            lastChat = new LastChat();
            lastChat.reg_dt = currentChatroom.reg_dt;
        }

        ChatroomDB.getInstance().insertLastChat(groupId, roomId, lastChat, true);
    }

    /**
     * Each account is wrapped as a contact for the signed-in user and put into its name bucket.
     */
    private void addAccounts(List<Account> accounts) {
        if (accounts == null || accounts.isEmpty()) {
            return;
        }

        for (Account account : accounts) {
            AccountContact contact = new AccountContact(MyAccount.getInstance().getId(), account);
            addContact(contact);
        }
    }

    /**
     * Begins opening a room. An intent that switches to a group of a different B2C type clears the
     * room and restarts the view. The same room only sends shared content. Any other room clears
     * the state and runs the full open chain.
     */
    private void initRoom(Intent intent, String groupId, String roomId, String roomType, String pushAlert, List<String> memberIds, Bundle bundle) {
        if (getListener() == null) {
            return;
        }

        beginInit();

        setRestart(false);

        // A restart from a saved state has no intent, so the bundle passed in is used.
        sharedBundle = intent != null ? getIntentExtra(intent, "shared") : bundle;
        if (intent != null && isGroupTypeChanged(groupId)) {
            clears();
            setRestart(true);

            // B2C groups keep group null, because no group row is read for them.
            group = Group.isB2C(groupId) ? null : GroupDB.getInstance().get(groupId);
            prepareChatroomAsync(groupId, roomId, roomType, pushAlert, memberIds,
                    (disconnectCode1, errData1) -> onRecreateReady(intent, groupId, roomId, roomType, pushAlert, memberIds, disconnectCode1, errData1));
            return;
        }

        // Reopening the open room keeps every cache and only handles newly shared content.
        if (isEqualsRoom(roomId)) {
            endInit();
            sendShared(ChatroomDB.getInstance().get(roomId), sharedBundle);
            clearSharedBundle();
            return;
        }

        clears();

        group = Group.isB2C(groupId) ? null : GroupDB.getInstance().get(groupId);
        // The main open chain continues: onChatroomPrepared → onMembersReady → onChatsLoadedFromDb
        // → onInitialSyncDone → onConnectedAfterSync.
        prepareChatroomAsync(groupId, roomId, roomType, pushAlert, memberIds,
                (disconnectCode, errData) -> onChatroomPrepared(groupId, roomType, disconnectCode, errData));
    }

    /**
     * After the first sync the view is told, and then the socket is connected. Shared content
     * makes the view start at the bottom.
     */
    private void onInitialSyncDone(String roomId, int syncResult) {
        if (getListener() == null) {
            return;
        }

        if (sharedBundle != null) {
            setScrollBottom(true);
        }
        getListener().onChatsSyncDone();

        connect((disconnectCode) -> onConnectedAfterSync(syncResult, roomId, disconnectCode));
    }

    /**
     * The mark-read result is ignored. Unfinished collages and failed messages are resent.
     */
    private void onResumeReadAll(int disconnectCode) {
        resendCollagePhotos();

        resendChatMessages();
    }

    /**
     * Saves a message arriving from the socket. The user's own messages are matched by req_no, or
     * by id when req_no is not positive. A match for a file message (type 5) gets its server id
     * and file list written, and an unknown message is added. Others' messages are updated or
     * added.
     */
    private void saveIncomingMessage(@NonNull NotiOnChatMessage noti) {
        String groupId = noti.group_id;
        String roomId = noti.room_id;
        String chatId = noti._id;

        if (noti.isSelf()) {
            long reqNo = noti.req_no;
            ChatroomDB instance = ChatroomDB.getInstance();
            boolean exist = reqNo > 0 ? instance.isExistMsg(roomId, noti.req_no) :
                    instance.isExistMsg(groupId, roomId, chatId);
            if (exist) {
                if (noti.msg.getMsgType() == 5) {
                    ChatroomDB.getInstance().updateChatId(noti);
                    if (noti.msg.files != null) {
                        ChatFileDB.getInstance().insertChatFiles(groupId, roomId, chatId, noti.msg.files);
                    }
                }
            } else {
                ChatroomDB.getInstance().addChat(noti);
            }
        } else {
            if (ChatroomDB.getInstance().isExistMsg(groupId, roomId, chatId)) {
                ChatroomDB.getInstance().updateChat(noti);
            } else {
                ChatroomDB.getInstance().addChat(noti);
            }
        }

        updateLastChatInDb(groupId, roomId, noti);
    }

    /**
     * Contacts are loaded only when someone else invited and new members actually arrived.
     * Otherwise the callback runs at once.
     */
    private void handleJoin(@NonNull NotiOnJoin noti, Callbacks.Callback0 callback) {
        List<String> memberIds = addMembersLocally(noti.members);
        if (!MyAccount.getInstance().isSelf(noti.inviter_id) && !memberIds.isEmpty()) {
            loadMembers(getGroupId(), noti.room_id, memberIds, () -> onJoinMembersLoaded(callback));
        } else {
            if (callback == null) {
                return;
            }
            callback.onDone();
        }
    }

    private boolean isB2CGroup(String groupId) {
        return Group.isB2C(groupId);
    }

    /**
     * A room without a server id is new. Init ends and shared content is sent, which creates the
     * room. Stored rooms go on to a server sync with the unread marker allowed.
     */
    private void onChatsLoadedFromDb(String roomId, String groupId, String creatorId, boolean apt, String roomType, int count) {
        if (getListener() == null) {
            return;
        }

        getListener().onLoadDone();

        if (Utils.isEmpty(roomId)) {
            endInit();
            sendShared(null, sharedBundle);
            clearSharedBundle();
            return;
        }

        syncChats(groupId, roomId, creatorId, apt, Chatroom.isAlone(roomType), true, (result) -> onInitialSyncDone(roomId, result));
    }

    /**
     * Resume sync. If the view is scrolled up and a newer last chat arrived, it is reported. Then
     * the room's last chat is saved, unread is reset to 0 and everything is marked read.
     */
    private void onSyncDone(Chat chat, String groupId, String roomId, int disconnectCode) {
        if (getListener() == null) {
            return;
        }

        Chat last = getValidLastChat();
        if (!isScrollBottom() && chat != null && !chat.equals(last)) {
            getListener().onChatMessageDone(last);
        }
        updateLastChatInDb(groupId, roomId, last);
        updateRoomUnread(groupId, roomId, 0);
        readAll(roomId, (disconnectCode1) -> onResumeReadAll(disconnectCode1));
    }

    /**
     * Returns false as soon as the limit is reached, stopping the caller. With limit 3 and a
     * 5-contact bucket, it adds 3 and returns false.
     */
    private boolean addUpTo(List<AccountContact> allContacts, List<AccountContact> contacts, int limit) {
        for (AccountContact contact : contacts) {
            allContacts.add(contact);
            if (allContacts.size() >= limit) {
                return false;
            }
        }

        return true;
    }

    private boolean isConnected() {
        return protHandler != null && protHandler.isConnected();
    }

    /**
     * The view is told init is done, and then the first page is read from the database with no
     * anchor id.
     */
    private void onMembersReady(String groupId, String roomId, String creatorId, boolean apt, String roomType) {
        if (getListener() == null) {
            return;
        }

        getListener().onInitDone();

        loadChatFromDB(groupId, roomId, "", (count) -> onChatsLoadedFromDb(roomId, groupId, creatorId, apt, roomType, count));
    }

    /**
     * The emoticon result is ignored, and the sync result is passed on.
     */
    private void onEmoticonsReady(int result, Callbacks.Callback1 callback, int errCode) {
        finishSync(result, callback);
    }

    /**
     * The stored polls are deleted even when the new list is empty, unlike onPollsLoaded.
     */
    private void replacePolls(String groupId, String roomId, List<Poll> polls) {
        ChatroomDB.getInstance().deleteChatroomPolls(groupId, roomId);

        if (polls == null || polls.isEmpty()) {
            return;
        }

        for (Poll poll : polls) {
            ChatroomDB.getInstance().insertChatroomPoll(groupId, roomId, poll);
        }
    }

    private boolean isConnecting() {
        return protHandler != null && protHandler.isConnecting();
    }

    /**
     * creatorId and apt are read now, from the room prepareChatroom set, before the asynchronous
     * steps.
     */
    private void onChatroomPrepared(String groupId, String roomType, int disconnectCode, Object errData) {
        String roomId = errData instanceof String ? (String) errData : "";

        String creatorId = getCreatorId();
        boolean apt = isApt();

        // The active room is set even when roomId is "", so an unsent room has no stale id.
        App.setActiveRoomID(roomId);

        if (!isEmpty(roomId)) {
            ChatroomDB.getInstance().deleteDelLastChatId(groupId, roomId);
        }

        clearContacts();
        loadMembers(groupId, roomId, getOtherMemberIds(),
                () -> onMembersReady(groupId, roomId, creatorId, apt, roomType));
    }

    /**
     * Applies a server sync. New chats are sorted and cached, the last id is saved, the cursor is
     * set if none exists yet, and the unread marker may be added. Then updates, deletions and the
     * sync date are stored, and missing emoticons are fetched before finishSync.
     */
    private void onChatsSynced(Callbacks.Callback1 callback, boolean showUnread, String lastChatId, String roomId, boolean skipSystemMessages, boolean isPaused, String groupId, int disconnectCode, Object errData) {
        if (disconnectCode != 0 || !(errData instanceof Api.ChatInfos.Data)) {
            finishSync(disconnectCode, callback);
            return;
        }

        Api.ChatInfos.Data result = (Api.ChatInfos.Data) errData;
        List<String> emoticons = new ArrayList<>();

        if (result.add != null) {
            int count = result.add.size();
            if (count > 0) {
                sortChats(result.add);
                Chat lastChat = result.add.get(count - 1);
                saveLastChatId(lastChat);

                // On a first sync the earliest chat of the result becomes the paging cursor.
                if (isEmpty(getCurrentChatId())) {
                    try {
                        String chatId = result.add.get(0) != null ? result.add.get(0)._id : "";
                        setCurrentChatId(chatId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Uses the last chat id from before this sync. With 12 new chats, the marker is
                // placed after that chat.
                if (showUnread && !isEmpty(lastChatId) && count > UNREAD_MESSAGE_COUNT) {
                    if (!isEqualsSysMessage("client")) {
                        Chat chat = findChatById(lastChatId);
                        if (chat != null) {
                            setAddSysUnreadMessageFromHere(true);
                            addSysChat(Chat.makeSysUnreadMessageFromHere(roomId, chat));
                        }
                    }
                }
            }

            addSyncedChats(result.add, skipSystemMessages, isPaused, emoticons);
        }

        if (result.update != null) {
            applyUpdates(result.update);
        }

        if (result.delete != null) {
            // Chats withdrawn on the server are removed from the cache, and the view receives
            // their ids.
            removeChatsById(result.delete);

            if (getListener() != null) {
                getListener().onWithdrawDone(result.delete);
            }
        }

        saveChatSyncDate(groupId, roomId, result.sync_dt);

        if (emoticons.isEmpty()) {
            finishSync(disconnectCode, callback);
        } else {
            // The original sync result is reported once the emoticons arrive.
            getEmoticons(emoticons, (disconnectCode2) -> onEmoticonsReady(disconnectCode, callback, disconnectCode2));
        }
    }

    /**
     * Checks whether a chat matches the keyword and records it as a hit. Text matches the message,
     * or only its first minTextLength characters when it is at least maxTextLength long. Non-media
     * files match their name, vCards their card name, polls their subject and maps their address.
     */
    private void updateSearchMatch(Chat chat) {
        if (isEmpty(getKeyword())) {
            return;
        }

        if (chat == null) {
            return;
        }

        ChatMessage msg = chat.msg;
        int type = msg != null ? msg.getMsgType() : -1;

        boolean found = false;
        String keyword = getKeyword();
        switch (type) {
            case 0:
                String text = msg.txt;
                if (text != null) {
                    int length = text.length();
                    if (length >= maxTextLength) {
                        found = msg.txt.substring(0, minTextLength).contains(keyword);
                    } else {
                        found = msg.txt.contains(keyword);
                    }
                }
                break;
            case 5:
                _File file = msg.file;
                boolean isCollage = msg.isCollagePhotos();

                // Videos, collages and images are never matched by keyword.
                if (file.isVideo()) {
                    break;
                }

                if (isCollage) {
                    break;
                }

                if (file.isImage()) {
                    break;
                }

                if (!file.isVCard()) {
                    String fileName = file.name;
                    if (fileName != null) {
                        found = fileName.contains(keyword);
                    }
                } else {
                    found = file.getVCardName().contains(keyword);
                }

                break;
            case 7:
                String subject = msg.poll.subject;
                if (subject != null) {
                    found = subject.contains(keyword);
                }
                break;
            case 8:
                String address = msg.map.getAddress();
                if (address != null) {
                    found = address.contains(keyword);
                }
                break;
        }

        // Hits are keyed by reg_dt, so a chat already recorded is not added again.
        if (found && !searchResultIds.containsKey(chat.reg_dt)) {
            searchResultIds.put(chat.reg_dt, chat._id);
            updateSearchOrder();
        }
    }

    /**
     * Tests only the sections of the given map, which may be a single page rather than the whole
     * cache.
     */
    private boolean containsChatId(Map<Long, Map<String, Chat>> source, String chatId) {
        if (source == null || source.isEmpty()) {
            return false;
        }

        Map<String, Chat> map;
        for (Long key : source.keySet()) {
            map = source.get(key);
            if (map == null) {
                continue;
            }

            if (map.containsKey(chatId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Any failure is reported as one fixed error code.
     */
    private void onLeaveRoomResult(int disconnectCode, Object errData) {
        if (getListener() == null) {
            return;
        }

        if (disconnectCode != 0) {
            getListener().onError(-100100);
            return;
        }

        getListener().onLeaveRoomDone();
    }

    private void notifyMemberRemoved() {
        if (getListener() == null) {
            return;
        }

        getListener().onUpdateMembers();
    }

    /**
     * Files an outgoing chat under its section key and req_no. Bombs are also registered in
     * BCMessages, so failure handling can recover their content.
     */
    private void putReqChat(Chat chat) {
        long key = chat.getKey();
        Map<Long, Chat> chatMap = pendingChats.get(key);
        if (chatMap == null) {
            chatMap = new ConcurrentHashMap<>();
            pendingChats.put(key, chatMap);
        }

        if (chat.isBombType()) {
            BCMessages.add(chat.room_id, chat);
        }

        chatMap.put(chat.req_no, chat);
    }

    /**
     * True when the sizes differ or any id in the new list is missing from the current room.
     */
    private boolean membersChanged(List<String> ids) {
        List<String> accountIds = currentChatroom != null ? currentChatroom.getMemberIds() : new ArrayList<>();
        if (ids == null && accountIds != null || ids.size() != accountIds.size()) {
            return true;
        }

        for (String accountId : ids) {
            if (!accountIds.contains(accountId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Loading ends here only when nothing was read. Otherwise the caller's chain continues and
     * ends it later.
     */
    private void onChatsLoaded(int count, Callbacks.Callback1 callback) {
        if (count <= 0) {
            endLoading();
        }

        if (callback == null) {
            return;
        }

        callback.onDone(count);
    }

    /**
     * Removes the member from the buckets and the room, and outside B2C also deletes its group
     * user row, then redraws on the main thread.
     */
    private void removeMemberInBackground(@NonNull String accountId) {
        removeMember(accountId);
        if (!isB2C()) {
            GroupUserDB.getInstance().deleteByAccountId(getGroupId(), accountId);
        }

        executeMainThread(this::notifyMemberRemoved);
    }

    /**
     * 대화방 멤버추가
     *
     * @param groupId
     * @param roomId
     * @param memberIds
     * @param callback
     */
    public void addChatroomMembers(String groupId, String roomId, @NonNull List<String> memberIds, Callbacks
            .Callback2 callback) {
        // The member list is read back after the add, so local membership matches what the server
        // accepted.
        ApiClient.getInstance().addChatroomMembers(roomId, memberIds,
                (disconnectCode, errData) -> onAddMembersResult(callback, roomId, groupId, memberIds, disconnectCode, errData));
    }

    /**
     * file send
     */
    public void addFile(@NonNull Intent data) {
        // Checks run in order: the size limit of the current group, then GIF size. Images open in
        // the local viewer for confirmation instead of being sent. Any other file is sent as a
        // single path without bomb.
        if (getListener() == null) {
            return;
        }
        String path = resolveRealPath(data.getData());

        long size = FileUtil.getFileSize(path);
        if (Config.isUploadChatFileLimitSizeOver(getGroupId(), size)) {
            String name = FileUtil.getFileFullName(path);
            getListener().onAddFileError(-100061, name, SysUtil.getStrByteSize(size), SysUtil.getStrByteSize(Config
                    .getUploadFileSizeLimit(getGroupId())));
            return;
        }

        if (FileUtil.isGifFile(path) && size > 5242880L) {
            getListener().onError(-100062);
            return;
        }

        if (FileUtil.isImageFile(path)) {
            getListener().onLocalImageViewer(path);
            return;
        }

        List<String> list = new ArrayList<>();
        list.add(path);

        sendFile(list, false, false, false);
    }

    /**
     * file send
     */
    public void addImages(Intent data) {
        // The bomb setting comes from the room. The large-file and collage flags come from the
        // picker's extras.
        List<String> list = data.getStringArrayListExtra("paths");

        boolean isAttachLargeFile = getIntentBoolean(data, "is_attach_largefile");
        boolean isCollagePhotos = getIntentBoolean(data, "is_collage_photos");

        sendFile(list, isBomb(), isAttachLargeFile, isCollagePhotos);
    }

    /**
     * message send of map
     */
    public void addMap(Intent data) {
        // Maps without a center are ignored. Zoom is fixed at 15, and a missing address becomes
        // "".
        String center = getIntentStr(data, "center");
        String address = getIntentStr(data, "address");
        if (isEmpty(center)) {
            return;
        }

        _Map map = new _Map();
        map.center = center;
        map.zoom = 15.0F;
        map.address = address != null ? address : "";

        sendMessage(null, map, isBomb());
    }

    /**
     * 멤버 추가
     */
    public void addMembers(Intent data) {
        // In a one-to-one room the new ids are added locally and the chat is reopened as a new
        // group. In a party room only ids not yet present are loaded and registered on the server.
        List<String> addIds = data.getStringArrayListExtra("ids");
        if (addIds == null || addIds.isEmpty()) {
            return;
        }

        boolean isParty = isParty();
        boolean isEmptyRoom = isEmptyRoom();
        String groupId = getGroupId();
        String roomId = getRoomId();
        // Run before the party check, so getOtherMemberIds already includes the new ids when a
        // one-to-one room is reopened as a group.
        List<String> memberIds = addMembersLocally(addIds);

        if (!isParty) {
            recreateAsGroupChat(currentChatroom, getOtherMemberIds());
            return;
        }

        if (memberIds.isEmpty()) {
            if (getListener() != null) {
                getListener().onUpdateMembers();
            }
            return;
        }
        loadMembers(groupId, roomId, memberIds, () ->
                onNewMembersLoaded(isEmptyRoom, groupId, roomId, memberIds));
    }

    /**
     * 신고하기
     *
     * @param accountId
     * @return 1 = add report, 0 = over limit report count, -1 = remove
     * report
     */
    public int addReport(String accountId) {
        // Picking an id a second time removes it (-1). A fourth distinct id is refused (0).
        if (reportedIds.contains(accountId)) {
            reportedIds.remove(accountId);
            return -1;
        }

        if (reportedIds.size() >= 3) {
            return 0;
        }

        reportedIds.add(accountId);

        return 1;
    }

    /**
     * file send
     */
    public void addVideo(Intent data) {
        // Videos are always sent as ordinary files without bomb.
        List<String> list = data.getStringArrayListExtra("paths");

        sendFile(list, false, false, false);
    }

    /**
     * block
     */
    public void block() {
        // Toggles the block for the other party of a one-to-one room. Without a local block row it
        // blocks; otherwise it deletes that row's block on the server.
        String accountId = getOtherAccountId();
        if (isEmpty(accountId)) {
            return;
        }

        if (!AccountBlockDB.getInstance().isExist(accountId)) {
            ApiClient.getInstance().accountBlock(accountId,
                    AccountContacts.getName(accountId),
                    true, (disconnectCode, errData) -> onBlockResult(accountId, disconnectCode, errData));
            return;
        }

        AccountBlock block = AccountBlockDB.getInstance().get(accountId);
        if (block == null) {
            return;
        }

        ApiClient.getInstance().deleteAccountBlock(block._id, block.account_id, true,
                (disconnectCode, errData) -> onUnblockResult(accountId, disconnectCode, errData));
    }

    public void clearReports() {
        reportedIds.clear();
    }

    public void closeChatProtHandler(Callbacks.Callback0 callback1) {
        if (protHandler == null) {
            return;
        }

        // The callback runs when the handler finishes closing. A model without a handler does
        // nothing.
        protHandler.close(callback1);
    }

    /**
     * 검색 닫기
     */
    public void closeSearch() {
        // Search reset touches every cached chat, so it runs in the background.
        executeBackgroundThread(this::resetSearch);
    }

    /**
     * Queues the callback and then connects. Without a handler, failure is reported at once. An
     * authenticated socket or a blocked room counts as connected at once, so the open chain
     * continues.
     */
    public void connect(Callbacks.Callback1 callback1) {
        if (callback1 != null) {
            connectCallbacks.add(callback1);
        }

        if (protHandler == null) {
            connectCallback.onDone(-1, null);
            return;
        }

        if (protHandler.isAuth() || isBlocked()) {
            connectCallback.onDone(0, null);
            return;
        }

        protHandler.connect(getToken(), connectCallback);
    }

    /**
     * message send of contact
     */
    public void contactShare(@NonNull Intent data) {
        // PhoneBook's list is used as three values passed to VCard.create, so at least three
        // entries are needed.
        Uri uri = data.getData();
        if (uri == null) {
            return;
        }

        List<String> list = PhoneBook.getInstance().get(getAppContext(), uri);
        if (list == null || list.isEmpty()) {
            return;
        }
        ((VCard.Builder) VCard.with(getAppContext())
                .setOnSharedListener(sharedUri -> sendVCard(sharedUri)))
                .create(list.get(0), list.get(1), list.get(2));
    }

    /**
     * copy a message to clipboard
     */
    public void copyToClipboard(Chat chat) {
        if (chat.msg == null) {
            return;
        }

        if (isEmpty(chat.msg.txt)) {
            return;
        }

        String str;
        // A 1500-character message copies only its first 1000 characters.
        if (chat.msg.txt.length() >= TXT_MAX_LEN) {
            str = chat.msg.txt.substring(0, TXT_MAX_LEN);
        } else {
            str = chat.msg.txt;
        }

        Utils.copyToClipboard(getAppContext(), str);
    }

    /**
     * delete a message
     */
    public void deleteChat(Chat chat) {
        // File cleanup and the room list sync use the database and network, so they run in the
        // background.
        executeBackgroundThread(() -> deleteChatInBackground(chat));
    }

    /**
     * 파일 다운로드
     */
    public void download(Chat chat) {
        // Starts a file download and links its id to the chat for progress events. Videos outside
        // B2C groups use the large URL when one exists.
        if (chat == null) {
            return;
        }

        String groupId = chat.group_id;
        ChatMessage msg = chat.msg;
        _File file = msg != null ? msg.file : null;
        if (file == null) {
            return;
        }

        String url = file.url;
        boolean useLargeUrl = file.isVideoType() && !isB2CGroup(groupId) && !isEmpty(file.large_url);
        if (useLargeUrl) {
            url = file.large_url;
        }

        long id = FileDownloader.download(groupId, file, url, file.getDir(), file.name, file.md5, true, 0);
        // The id is stored even when negative, so isFileDownloading reports no active download.
        file.down_id = id;
        if (id < 0) {
            return;
        }

        putDownloadId(id, chat._id);
    }

    public Chat findBomb(String roomId, long reqNo) {
        // Looks up by req_no alone, for bombs sent before they got a server id.
        return BCMessages.find(roomId, null, reqNo);
    }

    public Chat findBomb(String roomId, String chatId) {
        // Looks up by server id alone.
        return BCMessages.find(roomId, chatId, 0L);
    }

    public String findChatIdByPollId(String pollId) {
        return DBManager.getInstance().getChatIdFromPoll(pollId);
    }

    public void findRoom(String groupId, List<String> ids, String roomType, Callbacks.Callback2 callback) {
        // A null member list gets (-1, "") without a request.
        if (ids == null) {
            if (callback == null) {
                return;
            }

            callback.onDone(-1, "");
            return;
        }

        // The server expects the member ids as one comma-separated string.
        String memberIds = TextUtils.join(",", ids);
        ApiClient.getInstance().findChatroom(groupId, false, memberIds, roomType,
                (disconnectCode, errData) -> onFindRoomResult(callback, disconnectCode, errData));
    }

    /**
     * 전화번호 포맷
     *
     * @param number
     * @return
     */
    public String formattedNationalPhoneNumber(String number) {
        // Formatted with the SIM's region code.
        return PhoneNumberUtils.getDisplayPhoneNumberFormatNational("", number,
                DeviceUtil.getSimRegionCode(getAppContext()));
    }

    /**
     * Only -3002 triggers a reload of up to 1000 block records since the stored sync date and then
     * a contact sync. Any other code calls back at once.
     */
    public void getAccountBlocks(int disconnectCode, Callbacks.Callback0 callback) {
        if (disconnectCode != -3002) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }

        ApiClient.getInstance().getAccountBlocks(0, 1000,
                AccountBlockDB.getInstance().getSyncDate(), (disconnectCode1, errData) ->
                        onAccountBlocksLoaded(callback, disconnectCode1, errData));
    }

    public String getAccountIdToReport() {
        // The first member who is not the signed-in user, or "" in a one-person room.
        for (String accountId : getMemberIds()) {
            if (MyAccount.getInstance().isSelf(accountId)) {
                continue;
            }

            return accountId;
        }

        return "";
    }

    public String getCaller() {
        return MyAccount.getInstance().getId();
    }

    public ChatMode getChatMode() {
        return chatMode;
    }

    public ChatNotiButton getChatNotiButton() {
        ChatNotiButton result = null;
        try {
            // The stored button is cloned, so the caller cannot change it. A clone failure is
            // logged and gives null.
            result = notiButton != null ? notiButton.clone() : null;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return result;
    }

    public Chatroom getChatroom() {
        return currentChatroom;
    }

    /**
     * Name order: the room's own name, then a group label for parties (unknown when there are no
     * members), the user's own name for one-person rooms, and finally the first other member's
     * name.
     */
    public String getChatroomName() {
        String name = currentChatroom != null && currentChatroom.name != null ? currentChatroom.name : "";
        if (!isEmpty(name)) {
            return name;
        }

        boolean isParty = isParty();
        if (isParty) {
            return getString(getMemberCount() > 1 ? R.string.GroupChat : R.string.label_chatroom_unknow);
        }

        boolean isAlone = isAlone();
        if (isAlone) {
            return MyAccount.getInstance().getName();
        }

        List<String> members = getOtherMemberIds();
        if (members.isEmpty()) {
            return getString(R.string.label_chatroom_unknow);
        }

        AccountContact member = getMember(members.get(0));
        if (member == null) {
            return getString(R.string.label_chatroom_unknow);
        }

        if (isB2C()) {
            name = member.getName();
        } else {
            name = !isEmpty(member.name) ? member.name : getString(R.string.label_chatroom_unknow);
        }

        return name;
    }

    public void getChatroomPolls(String groupId, String roomId) {
        // Only category and polls are requested, and onPollsLoaded stores the polls.
        ApiClient.getInstance().getChatroomPropertys(roomId, "category,polls", (disconnectCode, errData) -> onPollsLoaded(groupId, roomId, disconnectCode, errData));
    }

    public void getChatroomPropertys(String groupId, String roomId, int role, Callbacks.Callback2 callback) {
        // role selects the field set: 0 for refreshing a known room, 1 for a room with no local
        // copy.
        ApiClient.getInstance().getChatroomPropertys(roomId, memberFields[role],
                (disconnectCode, errData) -> onChatroomPropertys(role, groupId, roomId, callback, disconnectCode, errData));
    }

    public void getChatroomPropertys(String roomId, String fields, Callbacks.Callback2 callback) {
        ApiClient.getInstance().getChatroomPropertys(roomId, fields, (disconnectCode, errData) -> onMembersLoaded(callback, disconnectCode, errData));
    }

    /**
     * Builds the flat row list for the adapter: each section's rows in the order given, then
     * pending chats sorted, then failed chats. The cursor moves to the first row with an id.
     */
    public List<Chat> getChats(List<SectionedRecyclerViewAdapter.Section> sections) {
        List<Chat> chats = new ArrayList<>();
        for (SectionedRecyclerViewAdapter.Section section : sections) {
            chats.addAll(getSectionChats(section.getValue()));
        }

        int lastIndex = chats.size() - 1;
        if (lastIndex != -1) {
            Chat tailChat = chats.get(lastIndex);
            if (tailChat != null) {
                // Clearing the last row's tail leaves the newest group open, so a following
                // message can join it.
                tailChat.tail = "";
            }
        }

        Chat chat;
        if (chats.size() > 0) {
            for (Chat item : chats) {
                if (isEmpty(item._id)) {
                    continue;
                }

                setCurrentChatId(item._id);
                break;
            }
        } else {
            setCurrentChatId("");
        }

        if (!pendingChats.isEmpty()) {
            Map<Long, Chat> chatMap;
            List<Chat> pendingList = new ArrayList<>();
            for (Long key : pendingChats.keySet()) {
                chatMap = pendingChats.get(key);
                if (chatMap == null || chatMap.isEmpty()) {
                    continue;
                }

                pendingList.addAll(chatMap.values());
            }
            sortChats(pendingList);
            chats.addAll(pendingList);
        }

        if (!failedChats.isEmpty()) {
            List<Chat> failedList = new ArrayList<>();
            for (Long reqNo : failedChats.keySet()) {
                chat = failedChats.get(reqNo);
                if (chat == null) {
                    continue;
                }

                // A failed bomb whose BCMessages entry is gone is skipped. Otherwise its stored
                // content is brought back.
                if (chat.isBombType()) {
                    Chat bomb = BCMessages.find(chat.room_id, chat._id, chat.req_no);
                    if (bomb == null) {
                        continue;
                    }

                    chat.msg = bomb.msg;
                    chat.resetBomb();
                }

                // Chats no longer in the failed state are listed before the failed ones.
                if (chat.isFailed()) {
                    failedList.add(chat);
                } else {
                    chats.add(chat);
                }
            }

            if (!failedList.isEmpty()) {
                chats.addAll(failedList);
            }
        }

        return chats;
    }

    public String getCurrentId() {
        // Maps the current hit's reg_dt key to its chat id, or "" when nothing is selected.
        return !isEmpty(currentSearchId) ? searchResultIds.get(currentSearchId) : "";
    }

    public String getEditRoomName() {
        return currentChatroom != null ? currentChatroom.name : "";
    }

    public void getEmoticon(String emoticon) {
        List<String> list = new ArrayList<>();
        list.add(emoticon);
        getEmoticons(list, null);
    }

    public String getEmoticonPath(String emoticon) {
        return !isEmpty(emoticon) ? Emoticons.getEmoticonPath(emoticon, true) : "";
    }

    /**
     * Invalid tags are dropped first. If nothing is left, the callback gets 0 without a request.
     */
    public void getEmoticons(List<String> emoticons, Callbacks.Callback1 callback1) {
        List<String> list = new ArrayList<>();
        for (String emoticon : emoticons) {
            if (Emoticons.isInvalidTag(emoticon)) {
                continue;
            }
            list.add(emoticon);
        }

        if (list.isEmpty()) {
            if (callback1 != null) {
                callback1.onDone(0);
            }
            return;
        }

        ApiClient.getInstance().emoticons(list, (disconnectCode, errData) -> onEmoticonsLoaded(callback1, disconnectCode, errData));
    }

    public List<Chat> getFailedChats() {
        // Returns failed chats young enough to resend. A chat is kept while its time plus
        // RESEND_MSG_TIMEOUT is still ahead of now. Collages are left out, because
        // resendCollagePhotos handles them.
        long now = DateUtil.getCurrentTimeMillis();
        List<Chat> chats = new ArrayList<>();
        for (Long key : failedChats.keySet()) {
            Chat chat = failedChats.get(key);
            if (chat == null) {
                continue;
            }

            ChatMessage msg = chat.msg;
            if (msg == null || msg.isCollagePhotos()) {
                continue;
            }

            if (chat.getTime() + Chat.RESEND_MSG_TIMEOUT > now) {
                if (chat.isBombType()) {
                    Chat bomb = findBomb(chat.room_id, chat.req_no);
                    if (bomb != null) {
                        chat.msg = bomb.msg;
                        chat.resetBomb();
                    } else {
                        // A failed bomb with no stored content cannot be resent, so its row is
                        // deleted.
                        ChatroomDB.getInstance().deleteChat(chat.group_id, chat.room_id, null, chat.req_no);
                        continue;
                    }
                }

                chats.add(chat);
            }
        }

        return chats;
    }

    public void getGroup(String groupId, Callbacks.Callback2 callback1) {
        ApiClient.getInstance().getGroup(groupId, false, (disconnectCode, errData) -> onGroupLoaded(callback1, disconnectCode, errData));
    }

    public String getGroupId() {
        // B2C rooms keep group null and therefore use this fixed id.
        return group != null ? group._id : "000000010000010001000000";
    }

    public String getGroupName() {
        return group != null ? group.getName() : "";
    }

    public List<String> getIds() {
        List<String> ids = new ArrayList<>();
        ids.addAll(hangulContacts.keySet());
        ids.addAll(englishContacts.keySet());
        ids.addAll(hanjaContacts.keySet());
        ids.addAll(numberContacts.keySet());
        ids.addAll(otherContacts.keySet());
        return ids;
    }

    public String getKeyword() {
        return keyword.trim();
    }

    /**
     * Newest confirmed chat for the room list preview: in the largest section key, the last chat
     * in sorted order with state 1 and a type other than -1 or 4.
     */
    public Chat getLastChat() {
        List<Long> keys = new ArrayList<>(chatsByKey.keySet());

        if (keys.isEmpty()) {
            return null;
        }

        Collections.sort(keys);

        Long key = keys.get(keys.size() - 1);
        if (key == null || key < 0) {
            return null;
        }

        Map<String, Chat> map = chatsByKey.get(key);
        if (map == null || map.isEmpty()) {
            return null;
        }

        List<Chat> chats = new ArrayList<>(map.values());
        sortChats(chats);

        Chat chat;
        ChatMessage msg;
        int type;
        for (int i = chats.size() - 1; i >= 0; i--) {
            chat = chats.get(i);
            if (chat == null) {
                continue;
            }

            msg = chat.msg;
            if (msg == null) {
                continue;
            }

            if (chat.state != 1) {
                continue;
            }

            type = msg.getMsgType();
            if (type == -1 || type == 4) {
                continue;
            }

            return chat;
        }

        return null;
    }

    /**
     * Outside B2C only the buckets are used. In B2C a missing contact is looked up in the contact
     * table and then the account table, and whatever is found is added to the buckets.
     */
    public AccountContact getMember(String accountId) {
        AccountContact contact = findContact(accountId);
        if (!isB2C()) {
            return contact;
        }

        if (contact == null) {
            contact = AccountContactDB.getInstance().get(accountId);
        }

        if (contact != null) {
            addContact(contact);
        }

        if (contact == null) {
            Account account = AccountDB.getInstance().get(accountId);
            if (account != null) {
                contact = new AccountContact(MyAccount.getInstance().getId(), account);
                addContact(contact);
            }
        }

        return contact;
    }

    public int getMemberCount() {
        return getMemberIds().size();
    }

    public List<String> getMemberIds() {
        return currentChatroom != null ? currentChatroom.getMemberIds() : new ArrayList<>();
    }

    public String getMemberThumbUrl(String accountId) {
        AccountContact member = getMember(accountId);
        return member != null ? member.getThumbUrl() : "";
    }

    public List<AccountContact> getMembers() {
        List<AccountContact> allContacts = new ArrayList<>();

        allContacts.addAll(sortedContacts(hangulContacts));
        allContacts.addAll(sortedContacts(englishContacts));
        allContacts.addAll(sortedContacts(hanjaContacts));
        allContacts.addAll(sortedContacts(numberContacts));
        allContacts.addAll(sortedContacts(otherContacts));

        // The user's own entry goes first. B2C builds it from the account, and other groups from
        // the group user table.
        AccountContact myContact = isB2C() ? new AccountContact(MyAccount.getInstance().getId(), MyAccount.getInstance().get()) :
                new AccountContact(GroupUserDB.getInstance().findByAccId(getGroupId(), MyAccount.getInstance().getId()));

        allContacts.add(0, myContact);

        return allContacts;
    }

    /**
     * Fills in bucket order up to the limit. With limit 5, three Hangul names and four English
     * names give the three plus the first two English.
     */
    public List<AccountContact> getMembers(int limit) {
        List<AccountContact> allContacts = new ArrayList<>();

        boolean needMore = addUpTo(allContacts, sortedContacts(hangulContacts), limit);
        if (!needMore) {
            return allContacts;
        }

        needMore = addUpTo(allContacts, sortedContacts(englishContacts), limit);
        if (!needMore) {
            return allContacts;
        }

        needMore = addUpTo(allContacts, sortedContacts(hanjaContacts), limit);
        if (!needMore) {
            return allContacts;
        }

        needMore = addUpTo(allContacts, sortedContacts(numberContacts), limit);
        if (!needMore) {
            return allContacts;
        }

        addUpTo(allContacts, sortedContacts(otherContacts), limit);

        return allContacts;
    }

    /**
     * Moves to the next newer hit. Returns "" at the last hit or when nothing is selected, and the
     * selection then stays where it is.
     */
    public String getNextId() {
        if (searchIdOrder.isEmpty()) {
            return "";
        }

        int index = currentSearchIndex();
        int nextIndex = index + 1;
        int lastIndex = searchIdOrder.size() - 1;
        if (index < 0 || nextIndex > lastIndex) {
            return "";
        }

        String id = searchIdOrder.get(nextIndex);
        currentSearchId = id;
        return searchResultIds.get(id);
    }

    public int getNotificationId() {
        int result;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // From Android N on, each room uses its own id's hash so notifications stay separate.
            // Older versions share fixed ids.
            result = !isEmpty(getRoomId()) ? getRoomId().hashCode() : 2;
        } else {
            result = isNotiTalk() ? 5 : 2;
        }

        return result;
    }

    public String getPrevId() {
        if (searchIdOrder.isEmpty()) {
            return "";
        }

        // Moves to the previous older hit. The first index has none, so "" is returned.
        int index = currentSearchIndex() - 1;
        if (index < 0) {
            return "";
        }

        String id = searchIdOrder.get(index);
        currentSearchId = id;
        return searchResultIds.get(id);
    }

    /**
     * Reader ids for the chat arrive through onReadState.
     */
    public void getReadState(String chatId) {
        ApiClient.getInstance().getChatReadState(chatId, false, (disconnectCode, errData) -> onReadState(disconnectCode, errData));
    }

    public String getReceiver() {
        List<String> users = getOtherMemberIds();
        return users.size() > 0 ? users.get(0) : "";
    }

    /**
     * Keeps polls whose end time has not passed yet, with the UTC end time converted to local time
     * first. Rooms that are not NotiTalk give null.
     */
    public List<Poll> getRemainedPolls() {
        if (!isNotiTalk()) {
            return null;
        }

        List<Poll> polls = DBManager.getInstance().getChatroomPolls(getGroupId(), getRoomId());
        List<Poll> remains = new ArrayList<>();

        long now = DateUtil.getCurrentTimeMillis();
        for (Poll poll : polls) {
            long timeLeft = now - DateUtil.convertUTCToLocalTimeMillis(poll.end_dt);
            if (timeLeft > 0) {
                continue;
            }

            remains.add(poll);
        }

        return remains;
    }

    public int getReportCount() {
        return reportedIds.size();
    }

    public List<String> getReports() {
        return reportedIds;
    }

    public String getRoomId() {
        return currentChatroom != null ? currentChatroom._id : "";
    }

    /**
     * Builds one section per non-empty key, including keys holding only system chats, sorted.
     * Positions add up each key's confirmed chat count: keys with 3 and 2 chats start at 0 and 3.
     * The last section moves down by the number of failed chats.
     */
    public List<SectionedRecyclerViewAdapter.Section> getSections() {
        Map<Long, SectionedRecyclerViewAdapter.Section> sections = new HashMap<>();
        Map<String, Chat> map;
        for (Long key : chatsByKey.keySet()) {
            map = chatsByKey.get(key);
            if (map == null || map.isEmpty()) {
                // Empty section maps are pruned while iterating, which the concurrent map allows.
                chatsByKey.remove(key);
                continue;
            }

            SectionedRecyclerViewAdapter.Section section = new SectionedRecyclerViewAdapter.Section("",
                    firstChatTime(map), 0, key);
            sections.put(key, section);
        }

        List<Chat> sysChats;
        Chat chat;
        for (Long key : sysChatsByKey.keySet()) {
            sysChats = sysChatsByKey.get(key);
            if (sysChats == null || sysChats.isEmpty()) {
                continue;
            }

            chat = sysChats.get(0);
            if (chat == null) {
                continue;
            }

            SectionedRecyclerViewAdapter.Section section = new SectionedRecyclerViewAdapter.Section("",
                    chat.getTime(), 0, key);
            sections.put(key, section);
        }

        List<SectionedRecyclerViewAdapter.Section> stickySections = new ArrayList<>();
        for (long key : sections.keySet()) {
            stickySections.add(sections.get(key));
        }
        Collections.sort(stickySections);

        int position = 0;
        for (SectionedRecyclerViewAdapter.Section section : stickySections) {
            section.setPosition(position);
            position += chatSizeOf(chatsByKey.get(section.getValue()));
        }

        int lastIndex = stickySections.size();
        if (lastIndex > 0) {
            SectionedRecyclerViewAdapter.Section lastSection = stickySections.get(lastIndex - 1);
            if (lastSection != null) {
                lastSection.setPosition(lastSection.getPosition() + countFailedChats());
            }
        }

        return stickySections;
    }

    public Ui getUi() {
        return group != null ? group.ui : null;
    }

    public int getUserPolicyShownOrg() {
        return group != null ? group.getUserPolicyShownOrg() : -1;
    }

    /**
     * Like getLastChat, but messages of type 4 count too, so the value matches what the list shows
     * last.
     */
    public Chat getValidLastChat() {
        List<Long> keys = new ArrayList<>(chatsByKey.keySet());

        if (keys.isEmpty()) {
            return null;
        }

        Collections.sort(keys);

        Long key = keys.get(keys.size() - 1);
        if (key == null || key < 0) {
            return null;
        }

        Map<String, Chat> map = chatsByKey.get(key);
        if (map == null || map.isEmpty()) {
            return null;
        }

        List<Chat> chats = new ArrayList<>(map.values());
        sortChats(chats);

        ChatMessage msg;
        int type;
        for (int i = chats.size() - 1; i >= 0; i--) {
            Chat chat = chats.get(i);
            if (chat == null) {
                continue;
            }

            msg = chat.msg;
            if (msg == null) {
                continue;
            }

            if (chat.state != 1) {
                continue;
            }

            type = msg.getMsgType();
            if (type == -1) {
                continue;
            }

            return chat;
        }

        return null;
    }

    /**
     * Reads the room from a push payload bundle when one is present, or from explicit extras with
     * "nor" and no members as defaults. The room is opened first, and then the downloader and send
     * listeners are registered.
     */
    @Override
    public void init(Intent data) {
        super.init(data);

        forcedChangeOfGroup = false;

        Bundle bundle = getIntentExtra(data, "payload");
        String groupId;
        String roomId;
        String roomType = "nor";
        String pushAlertOn;
        List<String> members;
        if (bundle != null) {
            // A payload carries only group and room ids, so push alerts default to on.
            Payload payload = new Payload(bundle);
            groupId = payload.getGroupId();
            roomId = payload.getRoomId();
            pushAlertOn = "on";
            members = null;
        } else {
            groupId = getIntentStr(data, "group_id");
            roomId = getIntentStr(data, "room_id");
            roomType = getIntentStr(data, "room_type", "nor");
            pushAlertOn = getIntentStr(data, "push_alert");
            members = data.getStringArrayListExtra("members");
        }

        initRoom(data, groupId, roomId, roomType, pushAlertOn, members, null);

        FileDownloader.registerEventListener(downloadListener, 200);
        ChatSendWorker.getInstance().addListener(sendListener);
        ChatFileSendWorker.getInstance().addListener(sendListener);
        ChatVideoSendWorker.getInstance().addListener(sendListener);
        ChatCollagePhotosSendWorker.getInstance().addObserver(collageObserver);
    }

    public boolean isAddSysUnreadMessageFromHere() {
        return addSysUnreadMessageFromHere;
    }

    public boolean isAlone() {
        return currentChatroom != null && currentChatroom.isAlone();
    }

    public boolean isB2C() {
        return Group.isB2C(getGroupId());
    }

    /**
     * Shown only in B2C one-to-one rooms that are not NotiTalk, for a known other party who is not
     * in the user's contacts.
     */
    public boolean isBlockMenuVisible() {
        boolean visible = isB2C() && !isParty() && !isAlone() && !isNotiTalk();
        if (visible) {
            String otherId = getOtherAccountId();
            visible = !isEmpty(otherId) && !AccountDB.getInstance().isExistUnknownId(otherId);
            if (visible) {
                visible = AccountContactDB.getInstance().get(otherId) == null;
            }
        }

        return visible;
    }

    /**
     * Only B2C one-to-one rooms with a known other party can be blocked. Everything else reports
     * false.
     */
    public boolean isBlocked() {
        if (!isB2C() || isParty() || isAlone()) {
            return false;
        }

        String otherId = getOtherAccountId();
        if (isEmpty(otherId) || AccountDB.getInstance().isExistUnknownId(otherId)) {
            return false;
        }

        return AccountBlockDB.getInstance().isExist(otherId);
    }

    public boolean isBomb() {
        return currentChatroom != null && currentChatroom.isBomb();
    }

    public boolean isChatContain(String chatId) {
        return containsChatId(chatsByKey, chatId);
    }

    public boolean isChatroomChanged() {
        return chatroomChanged;
    }

    public boolean isDisableBoomChat() {
        Ui ui = getUi();
        return ui != null && ui.disable_boom_chat;
    }

    public boolean isDoNotPushNotiTalk() {
        return currentChatroom != null && currentChatroom.do_not_push_notitalk;
    }

    public boolean isEmptyKeyword() {
        return isEmpty(getKeyword());
    }

    public boolean isEmptyRoom() {
        return isEmpty(getRoomId());
    }

    /**
     * False when no room is loaded, so events arriving before a room is set are dropped.
     */
    public boolean isEqualsRoom(String roomId) {
        return currentChatroom != null && currentChatroom.isEqualsId(roomId);
    }

    /**
     * Looks through all local system chats for the given event and prunes empty lists while
     * scanning.
     */
    public boolean isEqualsSysMessage(String event) {
        List<Long> keys = new ArrayList<>(sysChatsByKey.keySet());

        if (keys.isEmpty()) {
            return false;
        }

        Collections.sort(keys);

        for (long key : keys) {
            List<Chat> sysMessages = sysChatsByKey.get(key);
            if (sysMessages == null || sysMessages.isEmpty()) {
                sysChatsByKey.remove(key);
                continue;
            }

            Chat chat;
            SystemMessage sysMsg;
            for (int i = sysMessages.size() - 1; i >= 0; i--) {
                chat = sysMessages.get(i);
                if (chat == null) {
                    continue;
                }

                ChatMessage msg = chat.msg;
                if (msg == null) {
                    continue;
                }

                sysMsg = msg.sys;
                if (sysMsg == null) {
                    continue;
                }

                if (!isEmpty(sysMsg.event) && event.equals(chat.msg.sys.event)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isForcedChangeOfGroup() {
        return forcedChangeOfGroup;
    }

    public boolean isGroupUseProfile() {
        return !isB2C() && group != null && group.isUseProfile();
    }

    public boolean isNotiTalk() {
        return currentChatroom != null && currentChatroom.isNotiTalk();
    }

    public boolean isParty() {
        return currentChatroom != null && currentChatroom.isParty();
    }

    public boolean isPause() {
        return paused;
    }

    public boolean isReadPrivacyToolTip() {
        return PreferenceUtil.getInstance().isPrivacyChatToolTip();
    }

    public boolean isRestart() {
        return restarting;
    }

    public boolean isScrollBottom() {
        return scrollBottom;
    }

    public boolean isShowChatReadMember() {
        Ui ui = getUi();
        return !isB2C() && ui != null && ui.show_chat_read_member;
    }

    public void leaveroom() {
        ApiClient.getInstance().deleteChatroom(getGroupId(), getRoomId(), (disconnectCode, errData) -> onLeaveRoomResult(disconnectCode, errData));
    }

    public void loadChatFromDB(String groupId, String roomId, String chatId, Callbacks.Callback1 callback1) {
        // Reads the chats on a background thread, and the count is delivered on the main thread.
        executeBackgroundThread(() -> loadChatsFromDb(roomId, groupId, chatId, callback1));
    }

    public void loadChats(Callbacks.Callback1 callback1) {
        executeBackgroundThread(() -> loadNextChats(callback1));
    }

    public void loadPrevChatFromDB(int loadType) {
        // A load already running ignores the call. When the history has ended, the listener gets 0
        // at once.
        if (isLoading()) {
            return;
        }

        if (noMoreHistory) {
            if (getListener() == null) {
                return;
            }

            getListener().onLoadMoreDone(loadType, 0, false);
            return;
        }

        beginLoading();

        executeBackgroundThread(() -> loadPrevChats(loadType));
    }

    public void moveToUp(String chatId, int loadType) {
        // Either guard also ends loading, so a stale flag cannot block the next load.
        if (isLoading() || noMoreHistory) {
            endLoading();
            return;
        }

        beginLoading();

        executeBackgroundThread(() -> loadUntilChat(chatId, loadType));
    }

    public void openButton(ChatNotiButton btn, Callbacks.Callback2 callback2) {
        // The cached group is returned when present. Otherwise the room creator's group is
        // fetched.
        if (group != null) {
            if (callback2 == null) {
                return;
            }
            callback2.onDone(0, group);
            return;
        }

        String groupId = getCreatorId();
        getGroup(groupId, (disconnectCode, errData) -> onGroupForButton(callback2, groupId, disconnectCode, errData));
    }

    public void openContact(@NonNull Chat chat, Callbacks.Callback2 callback1) {
        executeBackgroundThread(() -> openContactInBackground(chat, callback1));
    }

    /**
     * Only chats that were sent successfully can be opened.
     */
    public void openFile(Chat chat, Callbacks.Callback3 callback1) {
        if (chat == null) {
            return;
        }
        if (!chat.isSuccess()) {
            return;
        }

        executeBackgroundThread(() -> openFileInBackground(chat, callback1));
    }

    public void parkingSettings(Intent data) {
        forcedChangeOfGroup = data != null && getIntentBoolean(data, "force_changed_group");
    }

    public Uri parseUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        Uri uri = Uri.parse(url);
        return uri;
    }

    /**
     * 알림 끄기
     */
    public void putDoNotPushNotiTalk() {
        // Requests the opposite of the room's current setting. The reply updates the room through
        // onDoNotPushResult.
        if (currentChatroom == null) {
            return;
        }

        boolean doNotPush = !currentChatroom.do_not_push_notitalk;
        String roomId = currentChatroom._id;

        ApiClient.getInstance().putDoNotPushNotiTalk(roomId, doNotPush,
                (disconnectCode, errData) -> onDoNotPushResult(roomId, doNotPush, disconnectCode, errData));
    }

    public void reqGraph(String id, String messageId) {
        // The preview arrives asynchronously and is attached to the chat if it is still cached.
        UrlPreviewWorker.getInstance().gets(new UrlPreviewWorker.Item(id, messageId,
                (done, statusCode, chatId, urlPreview) ->
                        onUrlPreview(done, statusCode, chatId, urlPreview)));
    }

    /**
     * 오이콜 요청
     */
    public void requestOiCall(String phoneNumber) {
        // Roaming is read at request time and picks how the reply's number is chosen.
        boolean isRoaming = NetworkUtil.isNetworkRoaming(getAppContext());
        ApiClient.getInstance().requestParkingPhoneCall(phoneNumber, (disconnectCode, errData) ->
                onOiCallResult(isRoaming, disconnectCode, errData));
    }

    /**
     * resend a message
     */
    public void resend(Chat chat) {
        // Resends one failed chat as a new message. The old database row and pending entry are
        // removed first. Text and map go through sendMessage with the old emoticon, collages
        // through their worker, and files are sent again from their URL.
        if (chat == null) {
            return;
        }

        String roomId = chat.room_id;
        if (!isEqualsRoom(roomId)) {
            return;
        }

        if (chat.msg == null) {
            return;
        }

        String groupId = chat.group_id;
        ChatroomDB.getInstance().deleteChat(groupId, roomId, chat._id, chat.req_no);

        removePendingChat(chat.getKey(), chat.req_no);

        if (chat.msg.getMsgType() == 0) {
            SpannableString txt;
            if (!isEmpty(chat.msg.txt)) {
                txt = new SpannableString(chat.msg.txt);
            } else {
                txt = null;
            }

            _Map map = chat.msg.map;
            emoticon = chat.msg.emoticon;
            sendMessage(txt, map, chat.msg.bomb);
        } else if (chat.msg.isCollagePhotos()) {
            ChatCollagePhotosSendWorker.getInstance().resend(chat);
        } else {
            _File file = chat.msg.file;
            if (file == null) {
                removeFailed(chat);
                return;
            }

            // The large URL is used when present, and its presence also sets the large-file flag
            // for the new upload.
            boolean isLarge = !isEmpty(file.large_url);
            boolean isCollagePhotos = false;

            List<String> list = new ArrayList<>();

            String url = !isLarge ? file.url : file.large_url;
            if (!isEmpty(url)) {
                list.add(url);
            }

            sendFile(list, chat.msg.bomb, isLarge, isCollagePhotos);
        }

        // The old copy leaves the failed list once its resend has been started.
        removeFailed(chat);
    }

    /**
     * 전송 실패 메시지 재전송
     */
    public void resendChatMessages() {
        // Resends every failed chat of the open room that is still within the resend timeout, in
        // the same way as resend.
        List<Chat> chats = getFailedChats();
        if (chats == null || chats.isEmpty()) {
            return;
        }

        String groupId, roomId;
        for (Chat chat : chats) {
            roomId = chat.room_id;
            if (!isEqualsRoom(roomId)) {
                continue;
            }

            if (chat.msg == null) {
                continue;
            }

            groupId = chat.group_id;
            ChatroomDB.getInstance().deleteChat(groupId, roomId, chat._id, chat.req_no);

            removePendingChat(chat.getKey(), chat.req_no);

            if (chat.msg.getMsgType() == 0) {
                SpannableString txt;
                if (!isEmpty(chat.msg.txt)) {
                    txt = new SpannableString(chat.msg.txt);
                } else {
                    txt = null;
                }

                _Map map = chat.msg.map;
                emoticon = chat.msg.emoticon;
                sendMessage(txt, map, chat.msg.bomb);

                Debug.trace("**** resendChatMessages");
            } else {
                _File file = chat.msg.file;
                if (file == null) {
                    continue;
                }

                boolean isLarge = !isEmpty(file.large_url);
                boolean isCollagePhotos = false;

                List<String> list = new ArrayList<>();

                String url = !isLarge ? file.url : file.large_url;
                if (!isEmpty(url)) {
                    list.add(url);
                }

                sendFile(list, chat.msg.bomb, isLarge, isCollagePhotos);
            }

            removeFailed(chat);
        }
    }

    /**
     * 전송 중이던 콜라주 사진 재전송
     */
    public void resendCollagePhotos() {
        // Collages already queued in the worker are skipped, so each unfinished one restarts once.
        List<Chat> chats = getPendingCollages();
        if (chats.isEmpty()) {
            return;
        }

        for (Chat chat : chats) {
            if (ChatCollagePhotosSendWorker.getInstance().exist(chat.req_no)) {
                continue;
            }

            ChatCollagePhotosSendWorker.getInstance().resend(chat);
        }
    }

    /**
     * Reopens the saved room with defaults "nor" and "on". clears() runs first so initRoom treats
     * it as a new room, and the saved shared bundle is sent again.
     */
    @Override
    public void restoreInstanceState(Bundle state) {
        super.restoreInstanceState(state);

        String groupId = state.getString("group_id", "");
        String roomId = state.getString("room_id", "");
        String roomType = state.getString("room_type", "nor");
        String pushAlertOn = state.getString("push_alert", "on");
        ArrayList<String> members = state.getStringArrayList("members");

        clears();
        clearSharedBundle();
        Bundle bundle = state.getBundle("shared");

        initRoom(null, groupId, roomId, roomType, pushAlertOn, members, bundle);
    }

    @Override
    public void saveInstanceState(Bundle state) {
        super.saveInstanceState(state);

        // The group id is saved only when a group is loaded. B2C rooms restore "".
        if (group != null) {
            state.putString("group_id", getGroupId());
        }

        if (currentChatroom != null) {
            state.putString("room_id", getRoomId());
            if (currentChatroom.type != null) {
                state.putString("room_type", currentChatroom.type);
            }

            if (currentChatroom.push_alert != null) {
                state.putString("push_alert", currentChatroom.push_alert);
            }

            if (currentChatroom.members != null) {
                state.putStringArrayList("members", (ArrayList<String>) currentChatroom.getMemberIds());
            }
        }

        // Shared content moves into the saved state and is cleared here, so it is not sent twice.
        if (sharedBundle != null) {
            state.putBundle("shared", sharedBundle);
            clearSharedBundle();
        }
    }

    /**
     * 검색하기
     */
    public void search() {
        // Database lookups and page loads run in the background.
        executeBackgroundThread(this::searchInBackground);
    }

    /**
     * file send
     */
    public void sendFile(final List<String> paths, boolean isBomb, boolean isAttachLargeFile, boolean isCollagePhotos) {
        // The room is ensured first, so a local room is created on the server on its first file.
        // The member count given to the upload is the number of other members.
        if (paths == null || paths.isEmpty()) {
            return;
        }

        String groupId = getGroupId();
        String roomId = getRoomId();
        String roomType = currentChatroom != null ? currentChatroom.type : "nor";
        String roomName = currentChatroom != null ? currentChatroom.name : "";
        List<String> memberIds = getOtherMemberIds();
        int memberSize = 0;
        if (memberIds.size() > 0) {
            memberSize = memberIds.size();
        }

        int finalMemberSize = memberSize;
        ensureChatroom(groupId, roomId, roomType, memberIds, isBomb(), roomName, (disconnectCode3, errData3) ->
                onFileRoomReady(isCollagePhotos, groupId, paths, isBomb, finalMemberSize,
                        isAttachLargeFile, disconnectCode3, errData3));
    }

    /**
     * message send of map
     */
    public void sendMap(String groupId, long reqNo, String center, String address, Callbacks.Callback1 callback) {
        // Asks for a static map image URL. It is stored on the map and in the database under
        // reqNo.
        _Map map = new _Map();
        map.center = center;
        map.address = address;

        ApiClient.getInstance().getGoogleMapsStaticUrl(center, map.getZoom(),
                (disconnectCode, errData) -> onStaticMapUrl(callback, map, groupId, reqNo, disconnectCode, errData));
    }

    public void sendMessage(final Spanned spanned, final _Map map) {
        // Uses the room's bomb setting.
        sendMessage(spanned, map, isBomb());
    }

    /**
     * Nothing is sent when text, staged emoticon and map are all empty. Otherwise the room is
     * ensured and the message goes to ChatSendWorker.
     */
    public void sendMessage(final Spanned spanned, final _Map map, final boolean isBomb) {
        String txtMessage = toPlainText(spanned);
        String emoticonMessage = emoticon;

        if (isEmpty(txtMessage) && isEmpty(emoticonMessage) && map == null) {
            return;
        }

        String groupId = getGroupId();
        String roomId = getRoomId();
        String roomType = currentChatroom != null ? currentChatroom.type : "nor";
        String roomName = currentChatroom != null ? currentChatroom.name : "";
        List<String> memberIds = getOtherMemberIds();
        int memberSize = memberIds.size();

        ensureChatroom(groupId, roomId, roomType, memberIds, isBomb, roomName, (disconnectCode1, errData1) ->
                onMessageRoomReady(groupId, txtMessage, emoticonMessage, map, isBomb, memberSize, disconnectCode1, errData1));
    }

    public void setAddSysUnreadMessageFromHere(boolean addSysUnreadMessageFromHere) {
        this.addSysUnreadMessageFromHere = addSysUnreadMessageFromHere;
    }

    /**
     * 폭파 모드 켜기/끄기
     */
    public void setBomb(boolean on) {
        // Switches the room's bomb mode and adds a local begin or end system marker. The setting
        // is stored only for rooms that already have an id.
        if (currentChatroom == null) {
            return;
        }

        currentChatroom.setBomb(on);

        setReadPrivacyToolTip();

        String roomId = getRoomId();

        addSysChat(on ? Chat.makeBeginSysPrivacyMessage(roomId) : Chat.makeEndSysPrivacyMessage(roomId));

        if (Utils.isEmpty(getRoomId())) {
            return;
        }

        ChatroomDB.getInstance().updateBomb(getRoomId(), on);
    }

    public void setChatMode(ChatMode mode) {
        this.chatMode = mode;
    }

    public void setChatNotiButton(ChatNotiButton notiButton) {
        try {
            this.notiButton = notiButton != null ? notiButton.clone() : null;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * set the current chatroom of the given group
     *
     * @param room
     */
    public void setChatroom(String groupId, Chatroom room) {
        // Requires a non-null room, because its group id is set before the null check used for the
        // active room id.
        currentChatroom = room;
        currentChatroom.group_id = groupId;

        App.setActiveRoomID(room != null ? room._id : "");
    }

    public void setChatroom(Chatroom room) {
        currentChatroom = room;
        // A null room clears the active room id.
        App.setActiveRoomID(room != null ? room._id : "");
    }

    public void setChatroomChanged(boolean chatroomChanged) {
        this.chatroomChanged = chatroomChanged;
    }

    public void setEditRoomName(@NonNull Intent data) {
        if (currentChatroom == null) {
            return;
        }

        currentChatroom.name = getIntentStr(data, "room_name");
    }

    public void setEmoticon(String emoticon) {
        this.emoticon = emoticon;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Pauses or resumes the bomb timer
     *
     * @param paused
     */
    public void setPause(boolean paused) {
        // Pausing stops the bomb countdown ticks. Resuming restarts them after BOMB_DELAY_TIME.
        this.paused = paused;

        if (paused) {
            stopBombTimer();
        } else {
            startBombTimer(BOMB_DELAY_TIME);
        }
    }

    public void setReadPrivacyToolTip() {
        PreferenceUtil.getInstance().setPrivacyChatToolTip(true);
    }

    public void setRestart(boolean restarting) {
        this.restarting = restarting;
    }

    public void setScrollBottom(boolean scrollBottom) {
        this.scrollBottom = scrollBottom;
    }

    public boolean share(Chat chat) {
        // Maps and text are shared directly through the listener and return false. Only images
        // return true; videos and vCards are prepared in the background.
        if (chat == null) {
            return false;
        }

        ChatMessage msg = chat.msg;
        if (msg == null) {
            return false;
        }

        if (msg.isMapType()) {
            if (getListener() != null && msg.map != null) {
                getListener().onMapShare(msg.map, "text/plain");
            }
            return false;
        }

        if (msg.isMsgType()) {
            if (getListener() != null && !isEmpty(msg.txt)) {
                getListener().onTextShare(msg.txt, "text/plain");
            }
            return false;
        }

        _File file = msg.file;
        if (file == null) {
            return false;
        }

        if (file.isImageType()) {
            boolean isGroupB2c = isB2CGroup(chat.group_id);
            shareImages(file, msg.files, isGroupB2c);
            return true;
        }

        if (file.isVideoType()) {
            shareVideo(file, chat.getCompressionFilePath(), chat.isSelf());
        } else if (file.isVCard()) {
            shareVCard(file);
        }

        return false;
    }

    public void startBombTimer(long ms) {
        // Each call posts one more tick, so callers stop the timer first when a tick may already
        // be pending.
        mainHandler.postDelayed(bombTimerTask, ms);
    }

    public void stopBombTimer() {
        mainHandler.removeCallbacks(bombTimerTask);
    }

    public void syncChats() {
        // The last chat is read before syncing, so onSyncDone can tell whether newer ones arrived.
        String groupId = getGroupId();
        String roomId = getRoomId();
        Chat lastChat = getValidLastChat();

        syncChats(getGroupId(), roomId, getCreatorId(), isApt(), isAlone(), false,
                (disconnectCode) -> onSyncDone(lastChat, groupId, roomId, disconnectCode));
    }

    /**
     * Syncs from the stored sync date and last chat id. The paused flag is read now and passed on,
     * so the bomb handling follows the state at request time.
     */
    public void syncChats(String groupId, String roomId, String creatorId, boolean isApt, boolean isAlone, boolean showUnread, Callbacks.Callback1 callback) {
        String syncDate = ChatroomDB.getInstance().getChatSyncDate(groupId, roomId);
        String lastChatId = ChatroomDB.getInstance().getLastChatId(groupId, roomId);
        boolean isPaused = isPause();
        ApiClient.getInstance().getChats(groupId, roomId, lastChatId, syncDate, isApt, creatorId,
                (disconnectCode, errData) ->
                        onChatsSynced(callback, showUnread, lastChatId, roomId, isAlone, isPaused, groupId, disconnectCode, errData));
    }

    @Override
    public void uninit() {
        // Ends init, clears all room state, stops the bomb timer and unregisters every listener
        // init added, so callbacks stop reaching this model.
        Debug.trace("***************** ChatModel uninit");

        endInit();

        clears();

        stopBombTimer();

        FileDownloader.unregisterEventListener(downloadListener);
        ChatSendWorker.getInstance().removeListener(sendListener);
        ChatFileSendWorker.getInstance().removeListener(sendListener);
        ChatVideoSendWorker.getInstance().removeListener(sendListener);
        ChatCollagePhotosSendWorker.getInstance().removeObserver(collageObserver);

        super.uninit();
    }

    public void updateMember(@NonNull Intent data) {
        // Without a deleted id the view only redraws. Otherwise the member is removed in the
        // background.
        String accountId = getIntentStr(data, "delete_id");
        if (isEmpty(accountId)) {
            if (getListener() != null) {
                getListener().onUpdateMember();
            }

            return;
        }

        executeBackgroundThread(() -> removeMemberInBackground(accountId));
    }

    /**
     * 대화방 푸시알림 끄기/켜기
     *
     * @param pushAlertOn true : 켜기, false : 끄기
     */
    public void updatePushAlert(boolean pushAlertOn) {
        String roomId = getRoomId();
        // Rooms without an id are not updated.
        if (isEmpty(getRoomId())) {
            return;
        }

        ApiClient.getInstance().updatePushAlert(roomId, pushAlertOn,
                (disconnectCode, errData) -> onPushAlertUpdated(roomId, pushAlertOn, disconnectCode, errData));
    }

    public void withdraw(Chat chat) {
        // The chat is removed locally only after the server confirms the delete.
        ApiClient.getInstance().deleteChat(chat.group_id, chat.room_id, chat._id,
                (disconnectCode, errData) -> onWithdrawResult(chat, disconnectCode, errData));
    }
}
