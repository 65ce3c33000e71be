/*
 * Starts OiTalkService on boot, on the keepalive restart alarm and when the network connects, and
 * runs the read-all and inline-reply actions from chat notifications. Each notification action
 * goes into a static queue that reply_rtask drains one item at a time on the receiver's Handler.
 * An item first marks the room read on the server. A reply then writes a local chat row and sends
 * the message. A network failure puts the item back at the head. Any other outcome reloads badges,
 * broadcasts a room sync and posts the task again for the next item. The queue, the in-flight flag
 * and the stored failed row are static, so every receiver instance shares them.
 */
package net.brabevel.oitalk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;

import java.util.concurrent.CopyOnWriteArrayList;

import net.brabevel.common.fcm.NotificationUtil;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.BadgesWorker;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.ChatMessage;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.database.DBManager;

public class OiTalkReceiver extends BroadcastReceiver {
    /**
     * OiTalkService.onDestroy schedules a repeating alarm that broadcasts this action, and
     * onReceive handles it like boot by starting the service again.
     */
    public static final String ACTION_RESTART_OITALKSERVICE =	// from. keepalive timer ...
            "action.restart.oitalkservice";

    private static final long RETRY_INTERVAL_MS = 15000L;
    private static final int MAX_RETRY_COUNT = 4;

    /**
     * FIFO queue of pending notification actions. The head is taken first, and an item that fails
     * on the network goes back to index 0 so it keeps its place.
     */
    private static CopyOnWriteArrayList<ChatReply> replies = new CopyOnWriteArrayList<>();
    /** True while the head item taken by reply_rtask waits for its result. */
    private static boolean replyInFlight = false;
    /** Local row of a reply whose send failed on the network, reused when that reply is retried. */
    private static Chat pendingChat = null;
    /**
     * Uses the looper of the thread that constructs the receiver. reply_rtask and every repost of
     * it run there, so the queue is processed on that one thread.
     */
    private Handler handler = new Handler();
    /**
     * Takes one queued item per run. The next item is posted only from the completion callback, so
     * items never overlap.
     */
    private Runnable reply_rtask = new Runnable() {
        @Override
        public void run() {
            // Runs posted while an item waits for its result return at once. The completion
            // callback reposts the task if the queue is not empty.
            if (replyInFlight)
                return;
            if (replies != null && !replies.isEmpty()) {
                // The head is read and then removed, and the removal happens before the server
                // call. A network failure must therefore re-add the item explicitly.
                ChatReply chatReply = replies.get(0);
                replies.remove(0);
                if (chatReply == null) {
                    return;
                }

                // Only these two action strings are ever queued, because onReceive adds items only
                // for the read-all and reply actions.
                switch (chatReply.action) {
                    case "net.brabevel.oitalk.chat_read_all": {
                        replyInFlight = true;
                        markAllRead(chatReply.room_id, (res, rst) -> {
                            // A network failure (AppErrorCode.ERR_NETWORK, as ApiCallback reports
                            // it) puts the item back at the head and counts a retry. Nothing
                            // reposts the task from here; the queue resumes on the "connected"
                            // broadcast or on the next read-all or reply.
                            if (res != 0 && rst != null && (int)rst == AppErrorCode.ERR_NETWORK) {
                                replies.add(0, chatReply);
                                chatReply.cntRetry++;
                                replyInFlight = false;
                            } else {
                                // Local unread count and badge are zeroed only when the server
                                // read-all succeeds. Other non-network failures still reload
                                // badges and move on.
                                if (res == 0) {
                                    // 읽음처리 성공시 뱃지수,  뱃지뷰 갱신 및 db도 unread를 모두 읽음 처리
                                    DBManager.getInstance().updateChatroomUnread(chatReply.group_id, chatReply.room_id, 0);
                                    BadgeManager.getInstance().setChatBadgeCount(chatReply.group_id, 0);
                                }

                                // Clears the flag only after the badge reload answers. It then
                                // tells the chat room screen to sync and starts the next item.
                                loadBadges(status -> {
                                    replyInFlight = false;
                                    sendSyncBroadcast(chatReply.context, chatReply.group_id);
                                    if (!replies.isEmpty() && handler != null)
                                        handler.post(reply_rtask);
                                });
                            }
                        });
                        break;
                    }
                    case "net.brabevel.oitalk.chat_reply": {
                        replyInFlight = true;
                        sendReply(chatReply.group_id, chatReply.room_id, chatReply.msg, (int res, Object rst) -> {
                            // sendReply forwards failures from both readAll and sendChatMessage,
                            // so a network error at either step requeues the reply with the same
                            // text.
                            if (res != 0 && rst != null && (int)rst == AppErrorCode.ERR_NETWORK) {
                                replies.add(0, chatReply);
                                chatReply.cntRetry++;
                                replyInFlight = false;
                            } else {
                                // Any non-network result drops the item, including empty text, for
                                // which sendReply reports -1 with no result.
                                loadBadges(status -> {
                                    replyInFlight = false;
                                    sendSyncBroadcast(chatReply.context, chatReply.group_id);
                                    if (!replies.isEmpty() && handler != null)
                                        handler.post(reply_rtask);
                                });
                            }
                        });
                        break;
                    }
                }
            } else
                handler.removeCallbacks(reply_rtask);
        }
    };

    /**
     * Builds the local row for an outgoing reply. req_no is taken from the current time in
     * milliseconds and is the value passed to sendChatMessage. A retried reply reuses the stored
     * row, so it keeps its original req_no.
     */
    private Chat createChat(String group_id, String room_id, String text, int un_read) {
        Chat chat = new Chat();

        chat.group_id = group_id;
        chat.room_id = room_id;
        chat.creator_id = MyAccount.getInstance().getId();
        chat.req_no = DateUtil.getCurrentTimeMillis(); // 채팅고유번호
        chat.reg_dt = DateUtil.getCurrentLocalTimeToUtc();
        chat.un_read = un_read;
        chat.state = 0;

        ChatMessage msg = new ChatMessage();
        msg.txt = text;
        msg.emoticon = "";
        msg.map = null;
        chat.msg = msg;

        return chat;
    }

    private void checkChatroom(String room_id, Callbacks.Callback2 listener) {
        ApiClient.getInstance().getChatroomPropertys(room_id, "category,members", (res, rst, extra) -> {
            if (res == 0 && rst != null) {
                Chatroom chatroom = (Chatroom) rst;
                // 알림톡 채팅방은 콜백하지 않는다.
                if (chatroom.isNotiTalk())
                    return;
                if (listener != null)
                    listener.onDone(res, chatroom);
            }
        });
    }

    /**
     * Reads the inline reply typed in the notification under "key_chat_reply" and trims it. When
     * the intent carries no RemoteInput results, it returns an empty string.
     */
    private String getReplyText(Intent ev){
        Bundle res_bdl = RemoteInput.getResultsFromIntent(ev);
        if (res_bdl != null)
            return res_bdl.getCharSequence("key_chat_reply").toString().trim();
        return "";
    }

    /**
     * Collapses the badge worker's outcome to 0 for success and -1 otherwise; code is not passed
     * on.
     */
    private static void notifyResult(Callbacks.Callback1 listener, boolean success, int code) {
        if (listener != null)
            listener.onDone(success ? 0 : -1);
    }
    /**
     * Used for the read-all action and also before every reply is sent.
     */
    private void markAllRead(String room_id, Callbacks.Callback2 listener) {
        ApiClient.getInstance().readAll(room_id, listener);
    }
    /**
     * The id comes from onReceive: the hash of room_id, or 0 when room_id is empty.
     */
    private void cancelNotification(Context context, int room_id_hash_code) {
        NotificationUtil.cancel(context, room_id_hash_code);
    }

    /**
     * With empty text this sends nothing and calls the listener with -1 and no result, so the
     * queue still advances.
     */
    private void sendReply(final String group_id, final String room_id, final String text, Callbacks.Callback2 listener) {
        if  (TextUtils.isEmpty(text)) {
            if (listener != null)
                listener.onDone(-1, null);
            return;
        }
        // The reply is written locally and sent only after the server accepts read-all for the
        // room.
        markAllRead(room_id, (res, rst) -> {
            if (res == 0) {
                DBManager.getInstance().updateChatroomUnread(group_id, room_id, 0);

                // A reply retried after a network failure reuses its stored row and req_no.
                final Chat chat = pendingChat != null && TextUtils.equals(pendingChat.room_id, room_id)
                        && TextUtils.equals(pendingChat.msg.txt, text) ? pendingChat : createChat(group_id, room_id, text, 0);
                // Only a new row is inserted. A reused pendingChat is already in the database, so
                // a retry adds no duplicate.
                if (chat != pendingChat)
                    DBManager.getInstance().insertChatMessage(chat, true);

                ApiClient.getInstance().sendChatMessage(group_id, MyAccount.getInstance().getId(), room_id, chat.req_no, text, "", false, null, (sendRes, sendRst, extra) -> {
                    // Keeps the row only for a network failure and clears it on any other result.
                    // Example: a send of "ok" fails with ERR_NETWORK, and a retry in the same room
                    // with text "ok" resends the same req_no without inserting a row.
                    pendingChat = sendRes != 0 && sendRst != null && (int)sendRst == AppErrorCode.ERR_NETWORK ? chat : null;
                    if (listener != null)
                        listener.onDone(sendRes, sendRst);
                });
            }

            else {
                // A readAll failure is forwarded as is, so a network error here also sends the
                // reply back to the queue.
                if (listener != null)
                    listener.onDone(res, rst);
            }
        });
    }

    /**
     * Asks listening screens to resync the group's chat rooms. Any exception from sending is
     * printed and ignored so the queue can still advance.
     */
    private void sendSyncBroadcast(Context context, String group_id){
        try {
            Intent syncIntent = new Intent("net.brabevel.oitalk.sync_chat_room");
            syncIntent.putExtra("group_id", group_id);
            context.sendBroadcast(syncIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapts BadgesWorker's two-argument callback to the single result code the queue callbacks
     * expect.
     */
    private void loadBadges(Callbacks.Callback1 listener) {
        BadgesWorker.getInstance().getBadges((success, code) -> {
            notifyResult(listener, success, code);
        });
    }

    /**
     * Boot, the keepalive restart alarm and a connected network (re)start OiTalkService's
     * keepalive loop for the signed-in account.
     */
    private void handleOtherEvent(Context cxt) {
        // The intent has no action, so OiTalkService.onStartCommand takes its keepalive branch.
        // Without a keepalive_start extra, that branch restarts the keepalive loop.
        Intent service = new Intent(cxt, OiTalkService.class);
        service.putExtra("account_id", MyAccount.getInstance().getId());
        ContextCompat.startForegroundService(cxt, service);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every path reads group_id and room_id up front, although only the notification actions
        // use them.
        final String action = intent.getAction();
        final String group_id = intent.getStringExtra("group_id");
        final String room_id = intent.getStringExtra("room_id");

        int actionType = -1; // 0: reboot, 1 : restart service, 2 : net connectivity change
        // 3 : reply all networks are connected again, 4 : read_all, 5 : reply, 6 : notification cancelled
        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED:
                actionType = 0;
                break;
            case ACTION_RESTART_OITALKSERVICE:
                actionType = 1;
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                actionType = 2;
                break;
            case "connected":
                actionType = 3;
                break;
            case "net.brabevel.oitalk.chat_read_all":
                actionType = 4;
                break;
            case "net.brabevel.oitalk.chat_reply":
                actionType = 5;
                break;
            case "notification_cancelled":
                actionType = 6;
                break;
        }

        switch (actionType) {
            case 0: case 1:
                handleOtherEvent(context);
                break;
            case 2: {
                // Only a broadcast that reports a connected network restarts the service. A
                // disconnect does nothing.
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (info != null && info.isConnected()) // 이전이 connected 상태인지 판단해야 함.
                    handleOtherEvent(context);
                break;
            }
            // Resumes a queue left waiting after network failures, since the retry path never
            // reposts the task itself.
            case 3:
                if (!replies.isEmpty() && handler != null)
                    handler.post(reply_rtask);
                break;
            case 5: {
                    // Dismisses the room's notification before queueing. Empty reply text still
                    // goes into the queue and is dropped when sendReply reports -1.
                    cancelNotification(context, TextUtils.isEmpty(room_id)?0:room_id.hashCode());
                    String msg = getReplyText(intent);
                    replies.add(new ChatReply(context, action, group_id, room_id, msg));
                    if (handler != null)
                        handler.post(reply_rtask);
                    break;
                }
            case 4:
                cancelNotification(context, TextUtils.isEmpty(room_id)?0:room_id.hashCode());
                // A read-all item carries no message text.
                replies.add(new ChatReply(context, action, group_id, room_id, null));
                handler.post(reply_rtask);
                break;
        }
    }

    /**
     * One queued notification action. context is the Context of the broadcast that queued it and
     * is later used to send the sync broadcast. cntRetry goes up by one on each network failure.
     */
    public static class ChatReply {
        public Context context;
        public String action;
        public String group_id;
        public String room_id;
        public String msg;
        public int cntRetry = 0;

        public ChatReply(Context cxt, String act, String gi, String ri, String m) {
            context = cxt;
            action = act;
            group_id = gi;
            room_id = ri;
            msg = m;
        }
    }
}
