/*
 * Runs queued background work. onHandleWork reads the intent action and then either loads app-wide
 * tables, requests account details for the stored account ids, or routes a live chat push. A push
 * that is neither a live chat reply nor an end opens LiveChatActivity; replies and ends are
 * re-broadcast inside the app. A Handler repeats the same live chat routing and can also sync a
 * room's chat messages, passing bomb-type chats from the result to BCMessages. syncingRoomIds is
 * shared by the sync callback and onDestroy.
 */
package net.brabevel.oitalk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CountryCodes;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.AccountWorker;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.data.AccountDatas;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.chat.BCMessages;
import net.brabevel.oitalk.chat.api.ChatDataManager;
import net.brabevel.oitalk.chat.livechat.LiveChatActivity;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.database.AccountDB;
import net.brabevel.oitalk.database.ChatroomDB;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.group.board.schedule.HolidayTables;

public class OiTalkJobIntentService extends JobIntentService {
    /**
     * JobIntentService expects the same job id for every enqueue of this class.
     */
    static final int JOB_ID = 10000;

    public static final String AN_SYNC_CHAT_MSGS = "sync_chat_msgs";
    public static final String AN_LIVECHAT = "live_chat";

    private static final int MSG_SYNC_CHAT = 1;
    private static final int MSG_LIVECHAT = 2;

    /**
     * Copy-on-write, so the network callback can remove ids while other threads read or clear the
     * list.
     */
    private final List<String> syncingRoomIds = new CopyOnWriteArrayList<>();
    /**
     * The no-argument Handler is bound to the looper of the thread that creates the service.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SYNC_CHAT: {
                    Debug.trace("#### HND_MSG_SYNC_CHAT {");
                    Bundle data = msg.getData();
                    if (data == null) return;
                    // group_id falls back to a fixed default, while a missing or empty room_id
                    // ends handling without a sync.
                    String groupId = data.getString("group_id", "000000010000010001000000");
                    String roomId = data.getString("room_id", "");
                    if (TextUtils.isEmpty(roomId)) return;

                    syncChatMessages(groupId, roomId);
                    Debug.trace("#### HND_MSG_SYNC_CHAT }");
                } break;

                case MSG_LIVECHAT: {
                    Debug.trace("#### HND_MSG_LIVECHAT {");
                    Bundle data = msg.getData();
                    Payload payload = (data != null) ? new Payload(data) : null;
                    if (payload == null || (!payload.isLiveChatReply() && !payload.isLiveChatEnd())) {
                        startLiveChatActivity(data);
                    } else {
                        broadcastPayload(payload.isLiveChatReply() ? "net.brabevel.oitalk.live_chat_reply" : "net.brabevel.oitalk.live_chat_end", data);
                    }
                    Debug.trace("#### HND_MSG_LIVECHAT }");
                } break;
            }
        }
    };

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, OiTalkJobIntentService.class, JOB_ID, work);
    }

    private void initApp() {
        CountryCodes.getInstance().init();
        // Loads country codes, then contacts for the current account, then the holiday table.
        AccountContacts.init(MyAccount.getInstance().getId(), null);
        HolidayTables.getInstance().load();
    }

    private static void onAccountsUpdated(boolean succ, int code) {

    }

    private void syncChatMessages(final String groupId, final String roomId) {
        Debug.trace("##### oitalk service on sync chat messages begin = " + roomId);
        // The room's last stored chat id and sync date are sent with the request; when no chatroom
        // row exists, is_apt is sent as false and creator id as empty.
        String lastChatId = DBManager.getInstance().getLastChatId(groupId, roomId);
        String syncDate = DBManager.getInstance().getChatSyncDate(groupId, roomId);
        Chatroom chatroom = ChatroomDB.getInstance().get(roomId);
        ApiClient.getInstance().getChatMessages(groupId, roomId, lastChatId, syncDate, chatroom != null && chatroom.is_apt, chatroom == null ? "" : chatroom.creator_id, new Callbacks.Callback3() {
            @Override
            public void onDone(int result, Object response, Object extra) {
                // The room id is released before the result is checked, so it leaves the list on
                // failure as well.
                if (syncingRoomIds != null) syncingRoomIds.remove(roomId);
                if (result != 0) return;
                List<Chat> list = ((Api.ChatInfos.Data) response).add;
                if (list != null) Debug.trace("################# message add count = " + list.size());

                if (list == null || list.isEmpty()) return;

                // Sorted first so that bomb-type chats reach BCMessages in sorted order; all other
                // chat types are skipped.
                ChatDataManager.sort(list);
                for (Chat chat : list) {
                    if (!chat.isBombType()) continue;
                    BCMessages.add(roomId, chat);
                }
            }
        });
    }

    private void broadcastPayload(String action, Bundle data) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to receivers in this app; the push bundle travels unchanged
        // under the push extra.
        intent.setPackage(getPackageName());
        intent.putExtra("push", data);
        sendBroadcast(intent);
    }

    private void startLiveChatActivity(Bundle data) {
        Intent intent = new Intent(this, LiveChatActivity.class);
        if (data != null) intent.putExtra("payload", data);
        // NEW_TASK is required because a Service context has no task of its own to start an
        // activity in.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (syncingRoomIds != null) syncingRoomIds.clear();
        Debug.trace("####### OiTalkJobIntentService onDestroy");
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Debug.trace("#### onHandleWork {");
        // Work delivered after the system has stopped this job is skipped.
        if (isStopped()) return;
        String action = intent.getAction();
        // Both of these actions return early and never reach the live chat routing below.
        if ("net.brabevel.oitalk.app_init".equals(action)) {
            initApp();
            Debug.trace( "**** App init OiTalkJobIntentService onHandlWork");
            return;
        } else if ("net.brabevel.oitalk.update_accounts".equals(action)) {
            // 계정 ID들을 모아 서버로부터 계정 정보를 가져온다.
            List<String> accountIds = AccountDB.getInstance().getIds(MyAccount.getInstance().getId());
            // With no stored ids, no request is made.
            if (accountIds.isEmpty()) return;

            AccountWorker.getInstance().gets(new AccountWorker.Item(new AccountDatas("2", accountIds, ""), (succ, code) -> onAccountsUpdated(succ, code)));

            return;
        }

        // A null action and the chat sync action are accepted here and end without any work.
        if (action == null || AN_SYNC_CHAT_MSGS.equals(action)) {
            // nothing is done here for chat sync
        } else if (AN_LIVECHAT.equals(action)) {
            Debug.trace("#### AN_LIVECHAT {");
            Bundle data = intent.getExtras();
            Payload payload = (data != null) ? new Payload(data) : null;
            // A missing payload, or one that is neither a reply nor an end, opens the live chat
            // screen; replies and ends are broadcast under their own actions.
            if (payload == null || (!payload.isLiveChatReply() && !payload.isLiveChatEnd())) {
                startLiveChatActivity(data);
            } else {
                broadcastPayload(payload.isLiveChatReply() ? "net.brabevel.oitalk.live_chat_reply" : "net.brabevel.oitalk.live_chat_end", data);
            }
            Debug.trace("#### AN_LIVECHAT }");
        }

        Debug.trace("#### onHandleWork }");
    }

    @Override
    public boolean onStopCurrentWork() {
        return super.onStopCurrentWork();
    }
}
