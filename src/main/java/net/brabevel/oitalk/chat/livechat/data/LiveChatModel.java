/*
 * Runs one live chat session between a caller and a receiver over a protocol handler. It builds
 * the call room from an intent or push payload, places, answers or ends the call, keeps the link
 * alive with ping and pong, and sends and receives text and file messages. Outgoing messages move
 * between three maps keyed by sequence number: sending while an ack is awaited, pending once acked
 * or received, and failed after a send error. Protocol events arrive through the event listener
 * registered in the constructor and become calls on the presenter listener. Timers on one
 * main-looper handler drive ack timeouts, resends, pings and timed message removal.
 */
package net.brabevel.oitalk.chat.livechat.data;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.common.util.image.ReduceSizeOfImageWorkerV2;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ApiErrorCode;
import net.brabevel.oitalk.api.UrlPreviewWorker;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.chat.livechat.api.LiveChatProtHandler;
import net.brabevel.oitalk.chat.livechat.api.model.LiveChatCall;
import net.brabevel.oitalk.chat.livechat.api.model.LiveChatMessage;
import net.brabevel.oitalk.chat.livechat.api.model.NotiLiveChatAck;
import net.brabevel.oitalk.chat.livechat.api.model.NotiLiveChatEnd;
import net.brabevel.oitalk.chat.livechat.api.model.NotiLiveChatMessage;
import net.brabevel.oitalk.chat.livechat.api.model.NotiLiveChatPing;
import net.brabevel.oitalk.chat.livechat.api.model.NotiLiveChatPong;
import net.brabevel.oitalk.chat.livechat.api.model.NotiLiveChatReconnect;
import net.brabevel.oitalk.chat.livechat.api.model.NotiLiveChatReconnectAck;
import net.brabevel.oitalk.chat.livechat.api.model.NotiLiveChatReply;
import net.brabevel.oitalk.chat.livechat.presenter.LiveChatContract;
import net.brabevel.oitalk.keyboard.emoticon.EmoticonTags;

import org.apache.commons.lang3.StringEscapeUtils;

public class LiveChatModel extends BaseModel<LiveChatContract.OnLiveChatListener> {

    /**
     * Created in the constructor. Every method that talks to the server returns early while it is
     * null.
     */
    private LiveChatProtHandler protHandler;
    /**
     * Null until init or restoreInstanceState sets it. Most public methods silently do nothing
     * until then.
     */
    private LiveChatRoom room = null;

    /**
     * Messages that were acked or received, keyed by seqno. getChats sorts them for display, and
     * checkDestroyCountdown removes them when their countdown ends.
     */
    private final ConcurrentHashMap<String, LiveChatMessage> pendingChats = new ConcurrentHashMap<>();
    /**
     * Messages sent or queued but not yet acked, in insertion order. onNotiAck moves an entry to
     * pendingChats, and a send error moves it to failedChats.
     */
    private final LinkedHashMap<String, LiveChatMessage> sendingChats = new LinkedHashMap<>();
    /**
     * Messages whose send or upload reported an error. resend empties this map and puts each entry
     * back into sendingChats.
     */
    private final LinkedHashMap<String, LiveChatMessage> failedChats = new LinkedHashMap<>();
    /**
     * Seqnos still waiting for an ack. addPendingAck keeps each seqno at most once.
     */
    private final List<String> pendingAckIds = new CopyOnWriteArrayList<>();
    /**
     * Seqnos in the order they were acked or received. checkDestroyCountdown only looks at the
     * first entry, so messages are removed one at a time in that order.
     */
    private final List<String> destroyIds = new CopyOnWriteArrayList<>();
    /**
     * The what code of send-timeout messages. scheduleSendTimeout and cancelSendTimeout match on
     * it together with the seqno object.
     */
    private final int messageWhat = 10;
    // a message whose ack did not arrive in time is queued and sent again
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        // The message is removed from sendingChats and added back with a fresh time, so its
        // pending-ack entry is restored before the resend. If the ack already arrived,
        // removeSendingChat returns null and nothing is resent.
        @Override public void handleMessage(@NonNull Message msg) {
            if (msg.what == messageWhat && msg.obj instanceof String) {
                String seqNo = (String)msg.obj;
                removePendingAck(seqNo);
                LiveChatMessage chat = removeSendingChat(seqNo);
                if (chat != null) {
                    chat.state = LiveChatMessage.MSG_STATE_SENDING;
                    chat.initTime();
                    addSendingChat(chat);
                    send(chat, null);
                }
            }
        }
    };
    /**
     * Emoticon tag to attach to the next text message. send(Spanned) resets it to an empty string
     * after use.
     */
    private String emoticon = "";
    /**
     * Subfolder of the app files directory that holds decoded file bodies. uninit empties it.
     */
    private final String dirName = "livechat";
    /**
     * Posted for 60 seconds once a call is accepted by the server. It ends the chat as
     * disconnected unless onNotiReply cancels it first.
     */
    private final Runnable callAckTimeoutTask = () -> this.endDisconnected();
    private final Runnable pingTask = this::ping;
    /**
     * Posted 3 seconds after a ping succeeds. A matching pong runs startPing, whose stopPing
     * cancels this task, so the task only runs when no pong arrived in time.
     */
    private final Runnable userDisconnectTask = () -> this.endUserDisconnect();
    private final Runnable destroyTask = () -> this.checkDestroyCountdown();

    /**
     * The protocol listener is registered before any connect so no event is missed. The cache
     * directory must exist before received files are written into it.
     */
    public LiveChatModel(Context context) {
        super(context);
        initProtHandler();
        createCacheDir();
    }

    /**
     * Sent for every incoming message, including duplicates that are not stored again.
     */
    public void ack(String seqNo) {
        if (protHandler == null) return;
        protHandler.ackLiveChat(seqNo);
    }

    /**
     * Declines a second incoming call while this room is busy. No callback is passed, so the
     * result is not reported.
     */
    public void busy(String callId, String caller) {
        if (protHandler == null) return;
        protHandler.replyLiveChat(callId, caller, "busy", "", null);
    }

    /**
     * Places the call only for an outgoing room that is still ringing and has no call id yet. This
     * keeps repeated connect results from placing a second call. B2C rooms send an empty group id
     * and group url.
     */
    public void call() {
        if (protHandler == null) return;
        if (room == null) return;
        if (room.isIncoming()) return;
        if (!isEmpty(room.getCallId())) return;
        if (room.getState() != LiveChatRoom.STATE_RINGING) return;

        String groupId = !room.isB2C() ? room.getGroupId() : "";
        String groupUrl = !room.isB2C() ? room.getGroupUrl() : "";
        String rcvr = room.getReceiver();
        protHandler.callLiveChat(groupId, groupUrl, rcvr, (error, response) -> {
            if (getListener() == null) return;
            // Only a zero error with a LiveChatCall response reaches the listener. Failures
            // are dropped without a callback.
            if (error != Callbacks.SUCCESS) return;
            if (!(response instanceof LiveChatCall)) return;

            LiveChatCall result = (LiveChatCall)response;
            // On success the call id is stored, and the 60-second ack timeout starts. onNotiReply
            // stops it when the other side answers.
            if (result.isOk()) {
                setCallId(result.call_id);
                startCallAckTimeout();
            }
            getListener().onCallDone(result.isOk());
        });
    }

    public void closeProtHandler(Callbacks.Callback0 callback) {
        if (protHandler == null) return;
        protHandler.close(callback);
    }

    /**
     * An already authenticated handler reports success at once without opening a new connection.
     */
    public void connect() {
        if (protHandler == null) return;

        if (protHandler.isAuth()) {
            if (getListener() != null) {
                getListener().onConnected(true);
            }
            return;
        }
        protHandler.connect(getToken(), (error, response) -> onConnectResult(error, response));
    }

    public void disconnect() {
        closeProtHandler(null);
    }

    /**
     * Handles an end push. Pushes whose call id is not the current call are ignored. When a
     * callback is given, it replaces the listener's onEndDone.
     */
    public void end(Intent intent, Callbacks.Callback0 callback) {
        Bundle bundle = intent != null ? intent.getBundleExtra("push") : null;
        if (bundle == null) return;
        if (!isCurrentCall(new Payload(bundle).getCallId())) return;

        setState(LiveChatRoom.STATE_IDLE);
        clears();
        if (callback != null) {
            callback.onDone();
            return;
        }
        if (getListener() == null) return;
        getListener().onEndDone("");
    }

    /**
     * The state is set and the call id is read before clears(), because clears() resets the call
     * id to an empty string. Without a handler or room, the listener gets onDisconnected instead.
     */
    public void end(String body, Callbacks.Callback1 delegate) {
        if (protHandler != null && room != null) {
            room.setState(LiveChatRoom.STATE_IDLE);
            String callId = room.getCallId();
            clears();
            // The end result goes to the delegate if one is given, otherwise to onEndDone with
            // body, always on the main thread.
            protHandler.endLiveChat(callId, (error) -> executeMainThread(() -> notifyEnd(delegate, error, body)));
            return;
        }

        if (getListener() == null) return;
        getListener().onDisconnected();
    }

    /**
     * Searches pending, then sending, then failed messages and returns the first match. It returns
     * null when none holds the seqno.
     */
    public LiveChatMessage findChat(String seqNo) {
        LiveChatMessage result = getChatById(seqNo);
        if (result != null) return result;

        result = sendingChats.get(seqNo);
        if (result != null) return result;

        result = failedChats.get(seqNo);
        if (result != null) return result;

        return null;
    }

    public LiveChatRoom getChatroom() {
        return room;
    }

    /**
     * Marks runs of messages from one account within one minute. A message gets head set to the
     * previous seqno when both share the minute and the account, and the previous message then
     * gets this seqno as its tail. Example: A and B from account x at minute 5 and C from x at
     * minute 6 give B.head=A, A.tail=B, C.head="", B.tail="", and C.tail=C because C is last.
     * Sending and failed items are appended afterwards without recomputing head or tail.
     */
    public List<LiveChatMessage> getChats() {
        List<LiveChatMessage> result = new ArrayList<>(pendingChats.values());
        Collections.sort(result);

        LiveChatMessage tmpBase = null;
        for (LiveChatMessage tmpBody : result) {
            tmpBody.tail = "";
            tmpBody.head = "";
            if (tmpBase != null) {
                String tail = "";
                // Times are bucketed by dividing by 60000. For example 119999 and 120000 fall into
                // buckets 1 and 2 even though they are only 1 apart.
                long tmpMinute = tmpBase.getTime() / 60000L;
                long bodyMinute = tmpBody.getTime() / 60000L;
                if (tmpMinute != bodyMinute || !tmpBase.isEqualsId(tmpBody.account_id)) {
                    tmpBody.head = "";
                }
                else {
                    tmpBody.head = tmpBase.seqno;
                    tail = tmpBody.seqno;
                }
                tmpBase.tail = tail;
            }
            tmpBase = tmpBody;
        }

        int size = result.size();
        if (size > 0) {
            tmpBase = result.get(size - 1);
            tmpBase.tail = tmpBase.seqno;
        }

        List<LiveChatMessage> sendingItems = getSendingChats();
        List<LiveChatMessage> failedItems = getFailedChats();

        result.addAll(sendingItems);
        result.addAll(failedItems);

        // The second sort places the unsent items among the delivered ones by the messages'
        // natural order.
        Collections.sort(result);

        return result;
    }

    /**
     * Extended and invalid tags need no download and report SUCCESS on the main thread. Other tags
     * are requested through ApiClient, and the delegate receives that request's error code.
     */
    public void getEmoticon(String tag, Callbacks.Callback1 delegate) {
        if (EmoticonTags.isExtendTag(tag) || EmoticonTags.isInvalidTag(tag)) {
            executeMainThread(() -> {
                if (delegate == null) return;
                delegate.onDone(Callbacks.SUCCESS);
            });
            return;
        }

        List<String> tags = new ArrayList<>();
        tags.add(tag);

        ApiClient.getInstance().emoticons(tags, (error, response) -> {
            if (delegate == null) return;
            delegate.onDone(error);
        });
    }

    public String getGroupId() {
        return room != null ? room.getGroupId() : "";
    }

    /**
     * Returns a single untitled section whose only item is the room.
     */
    public List<SectionedRecyclerViewAdapter.Section> getSections() {
        List<SectionedRecyclerViewAdapter.Section> result = new ArrayList<>();
        result.add(new SectionedRecyclerViewAdapter.Section("", getChatroom(), 0, (long)(0)));
        return result;
    }

    /**
     * A payload or lc_noti bundle means an incoming call from a push. A new room replaces the
     * current one only when there is none, it is idle, or the push is for the same call. Otherwise
     * a busy reply is sent and the method returns before the listener is notified. Without a
     * bundle, the room is built from plain extras for an outgoing call.
     */
    @Override public void init(Intent intent) {
        super.init(intent);

        Bundle bundle = intent.getBundleExtra("payload");
        if (bundle == null) {
            bundle = intent.getBundleExtra("lc_noti");
        }

        if (bundle != null) {
            Payload payload = new Payload(bundle);
            if (room == null || room.getState() == LiveChatRoom.STATE_IDLE || room.isEqualsCallId(payload.getCallId())) {
                room = new LiveChatRoom(payload);
            }
            else {
                busy(payload.getCallId(), payload.getCaller());
                return;
            }
        }
        else {
            room = new LiveChatRoom(
                getIntentStr(intent, "group_id"),
                getIntentStr(intent, "group_url"),
                getIntentStr(intent, "caller_id"),
                getIntentStr(intent, "receiver_id"),
                getIntentStr(intent, "call_id")
            );
        }
        // Each new or replaced room starts ringing with an empty chat history and the stored
        // vibrate preference.
        room.setOption(new Option(false, PreferenceUtil.getInstance().isPushVibrator()));
        room.setState(LiveChatRoom.STATE_RINGING);
        clearChats();

        if (getListener() == null) return;
        getListener().onInitDone();
    }

    public boolean isChatting() {
        return room != null && room.isChatting();
    }

    public boolean isEnded() {
        return room != null && room.isEnded();
    }

    public boolean isIncoming() {
        return room != null && room.isIncoming();
    }
    /**
     * Each side sends its own id as local, so local and remote are swapped by call direction. A
     * successful ping arms the 3-second disconnect task that a matching pong cancels.
     */
    public void ping() {
        if (protHandler == null) return;
        if (room == null) return;

        boolean isIncoming = room.isIncoming();
        String local = isIncoming ? room.getReceiver() : room.getCaller();
        String remote = isIncoming ? room.getCaller() : room.getReceiver();
        protHandler.pingLiveChat(local, remote, (error, response) -> {
            if (error != Callbacks.SUCCESS) return;
            scheduleUserDisconnect();
        });
    }

    /**
     * Only a pong addressed to this side's local id restarts the cycle. Example: a ping succeeds
     * at 0 s and the pong arrives at 1 s, so the disconnect task is cancelled and the next ping
     * runs at 31 s.
     */
    public void ping(NotiLiveChatPong result) {
        if (protHandler == null) return;
        if (result == null) return;
        if (room.isEqualsLocal(result.local)) {
            startPing();
        }
    }

    /**
     * Answers a ping by swapping its remote and local ids so the reply goes back to the sender.
     */
    public void pong(NotiLiveChatPing source) {
        if (protHandler == null) return;
        if (source == null) return;

        protHandler.pongLiveChat(source.remote, source.local, null);
    }

    /**
     * A non-empty reason is first sent as a trace, and the reject reply with an empty body follows
     * only if the trace succeeds. Since a delegate is given, onTraceResult forwards the error to
     * it and does not end the call. onRejected fires whatever error the reply returns.
     */
    public void reject(String reason) {
        if (!isEmpty(reason)) {
            trace(
                reason,
                (error) -> {
                    if (error != Callbacks.SUCCESS) return;

                    reply("reject", "", (replyError) -> {
                        if (getListener() == null) return;
                        setCallId("");
                        getListener().onRejected("");
                    });
                }
            );
        }
        else {
            reply("reject", reason, (error) -> {
                if (getListener() == null) return;
                setCallId("");
                getListener().onRejected("");
            });
        }
    }

    /**
     * The room goes off-hook before the accept is sent. onAccept fires whatever error the reply
     * returns.
     */
    public void reply() {
        setState(LiveChatRoom.STATE_OFFHOOK);

        reply("accept", "", (error) -> {
            if (getListener() == null) return;
            getListener().onAccept();
        });
    }

    /**
     * An accept push for the current call starts the ping cycle. Pushes for other calls, or with
     * other results, are ignored.
     */
    public void reply(Intent intent) {
        if (room == null) return;

        Bundle bundle = getIntentExtra(intent, "push");
        if (bundle == null) return;

        Payload payload = new Payload(bundle);
        if (!room.isEqualsCallId(payload.getCallId())) return;
        if (!"accept".equals(payload.getResult())) return;

        ping();
    }

    /**
     * The reply is always addressed to the room's caller, and its result reaches the delegate on
     * the main thread.
     */
    public void reply(String result, String body, Callbacks.Callback1 delegate) {
        if (protHandler == null) return;
        if (room == null) return;
        String callId = room.getCallId();
        String receiver = room.getCaller();

        protHandler.replyLiveChat(callId, receiver, result, body, (error) -> {
            executeMainThread(() -> {
                if (delegate == null) return;
                delegate.onDone(error);
            });
        });
    }

    public void reqEmoticon(String tag) {
        getEmoticon(tag, (error) -> {
            if (getListener() == null) return;
            getListener().onReqEmoticonDone();
        });
    }

    /**
     * The preview is attached only if the message is still in pendingChats when the worker
     * finishes.
     */
    public void reqGraph(String seqNo, String url) {
        UrlPreviewWorker.getInstance().gets(new UrlPreviewWorker.Item(
            seqNo,
            url,
            (success, error, id, preview) -> onUrlPreviewDone(success, error, id, preview)
        ));
    }

    /**
     * The failed map is snapshotted and cleared before sending, so a new failure during the resend
     * lands in a fresh map. Each message gets a fresh time and is sent in order, and the chain
     * stops at the first negative error.
     */
    public void resend() {
        if (failedChats.isEmpty()) return;
        List<LiveChatMessage> sources = new ArrayList<>(failedChats.values());
        clearFailedChats();

        for (LiveChatMessage tmp : sources) {
            tmp.state = LiveChatMessage.MSG_STATE_SENDING;
            tmp.initTime();
            addSendingChat(tmp);
        }
        sends(sources, 0, sources.size());
    }

    /**
     * Only the room is restored from the "data" key. The message maps stay empty.
     */
    @Override public void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        Serializable tmp = savedInstanceState.getSerializable("data");
        if (tmp instanceof LiveChatRoom) {
            room = (LiveChatRoom)tmp;
        }

        if (getListener() == null) return;
        getListener().onInitDone();
    }

    /**
     * An incoming room swaps caller and receiver so this side can place the call itself. call()
     * still returns early if a call id remains set.
     */
    public void retry() {
        if (room == null) return;

        if (room.isIncoming()) {
            String receiver = room.getReceiver();
            String caller = room.getCaller();
            setCaller(receiver);
            setReceiver(caller);
        }
        setState(LiveChatRoom.STATE_RINGING);
        call();
    }

    @Override public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);
        if (room != null) {
            outState.putSerializable("data", room);
        }
    }
    /**
     * Files are sent one at a time, starting at index 0. The next file starts from the previous
     * file's callback.
     */
    public void send(@NonNull Intent intent) {
        if (room == null) return;

        List<String> paths = getStringArrayListExtra(intent, "paths");
        boolean isAttachLargeFile = getIntentBoolean(intent, "is_attach_largefile");
        if (paths.isEmpty()) return;

        sendFiles(paths, 0, isAttachLargeFile);
    }

    /**
     * An empty body is still sent when an emoticon tag is set, and returns early when neither is
     * present.
     */
    public void send(Spanned spanned) {
        if (room == null) return;

        String body = toPlainText(spanned);
        if (isEmpty(body)) {
            if (isEmpty(emoticon)) return;
        }

        LiveChatMessage chat = new LiveChatMessage(room.getCallId(), body, emoticon);
        addSendingChat(chat);
        send(chat, null);
        setEmoticon("");
    }

    /**
     * The listener's onSendDone fires before the send so the message can show as sending. Without
     * a handler, the message stays in sendingChats.
     */
    public void send(LiveChatMessage chat, Callbacks.Callback1 delegate) {
        String seqNo = chat.seqno;
        if (getListener() != null) {
            getListener().onSendDone(seqNo);
        }
        if (protHandler == null) return;

        if (chat.isMsgType()) {
            protHandler.sendLiveChatMessage(chat.call_id, seqNo, chat.msg, chat.emoticon,
                (error) -> onMessageSent(chat, delegate, error));
        }
        else {
            sendFile(chat, (error) -> {
                if (delegate != null) {
                    delegate.onDone(error);
                }
            });
        }
    }

    /**
     * Used by sendFiles. The delegate receives the next file index, or the resize error.
     */
    public void sendFile(LiveChatMessage chat, int n, Callbacks.Callback1 delegate) {
        if (protHandler == null) return;
        if (chat == null) return;
        LiveChatMessage._File file = chat.file;
        if (file == null) return;

        resizeFileIfNeeded(file, (resizeError) -> prepareFileSend(chat, delegate, n, resizeError));
    }

    public void sendFile(LiveChatMessage chat, Callbacks.Callback1 delegate) {
        if (protHandler == null) return;
        if (chat == null) return;
        LiveChatMessage._File file = chat.file;
        if (file == null) return;

        resizeFileIfNeeded(file, (resizeError) -> prepareFileUpload(chat, delegate, resizeError));
    }

    /**
     * Returns once n reaches the list size, which ends the chain. Example: with 2 paths, the
     * callback for index 1 yields 2, and this call then does nothing.
     */
    public void sendFiles(List<String> paths, int n, boolean isAttachLargeFile) {
        if (room == null) return;

        if (n >= paths.size()) return;

        LiveChatMessage chat = new LiveChatMessage(room.getCallId(), paths.get(n), isAttachLargeFile);
        addSendingChat(chat);
        sendFile(chat, n, (nextIndex) -> onFilesPrepared(paths, isAttachLargeFile, nextIndex));
    }

    /**
     * Chats are sent one after another, and the next send starts only from the previous send's
     * callback. A negative error stops the chain, and null entries are skipped. index must be
     * below chats.size(), and count is the exclusive end index.
     */
    public void sends(List<LiveChatMessage> chats, int index, int count) {
        LiveChatMessage chat = chats.get(index);
        if (chat == null) {
            int next = index + 1;
            if (next >= count) return;
            sends(chats, next, count);
            return;
        }
        send(chat, (error) -> {
            if (error >= 0) {
                int next = index + 1;
                if (next >= count) return;
                sends(chats, next, count);
            }
        });
    }

    public void setCallId(String callId) {
        if (room == null) return;
        room.setCallId(callId);
    }

    public void setCaller(String caller) {
        if (room == null) return;
        room.setCaller(caller);
    }

    public void setEmoticon(String tag) {
        this.emoticon = tag;
    }

    public void setReceiver(String receiver) {
        if (room == null) return;
        room.setReceiver(receiver);
    }

    public void setState(int state) {
        if (room == null) return;
        room.setState(state);
    }

    /**
     * The earlier task is removed first, so at most one ack timeout is pending.
     */
    public void startCallAckTimeout() {
        stopCallAckTimeout();
        handler.postDelayed(callAckTimeoutTask, 60000);
    }

    /**
     * checkDestroyCountdown posts this again at its end, so the check repeats every second until
     * stopDestroyTimer or uninit.
     */
    public void startDestroyTimer() {
        handler.postDelayed(destroyTask, 1000);
    }

    public void startPing() {
        stopPing();
        handler.postDelayed(pingTask, 30000);
    }

    public void stopCallAckTimeout() {
        handler.removeCallbacks(callAckTimeoutTask);
    }

    public void stopDestroyTimer() {
        handler.removeCallbacks(destroyTask);
    }

    /**
     * Also cancels the pending disconnect task, which is how a pong prevents a user disconnect.
     */
    public void stopPing() {
        handler.removeCallbacks(pingTask);
        cancelUserDisconnect();
    }

    /**
     * With an empty body nothing is sent and the delegate is never called.
     */
    public void trace(String body, Callbacks.Callback1 delegate) {
        if (protHandler == null) return;
        if (room == null) return;

        if (!isEmpty(body)) {
            String groupId = room.getGroupId();
            String receiver = room.isIncoming() ? room.getCaller() : room.getReceiver();
            protHandler.traceLiveChat(groupId, receiver, body, (error) -> onTraceResult(delegate, error));
        }
    }

    /**
     * Cache files, messages and all timers are cleared before the connection is closed.
     * removeCallbacksAndMessages(null) also drops any pending send-timeout messages.
     */
    @Override public void uninit() {
        deleteCacheDir();
        clearChats();
        stopCallAckTimeout();
        stopPing();
        stopDestroyTimer();
        handler.removeCallbacksAndMessages(null);
        disconnect();
        super.uninit();
    }

    private void addChat(@NonNull LiveChatMessage chat) {
        pendingChats.put(chat.seqno, chat);
    }

    private void addDestroyId(String seqNo) {
        destroyIds.add(seqNo);
        Debug.trace("**** add destroy id = " + seqNo + ", " + destroyIds.get(0) + ", " + destroyIds.size());
    }

    private void addPendingAck(String seqNo) {
        if (pendingAckIds.contains(seqNo)) return;
        pendingAckIds.add(seqNo);
    }

    /**
     * A message with an existing seqno replaces the earlier entry and is not added twice to the
     * pending-ack list.
     */
    private void addSendingChat(@NonNull LiveChatMessage chat) {
        sendingChats.put(chat.seqno, chat);
        addPendingAck(chat.seqno);
    }

    private void cancelSendTimeout(String seqNo) {
        handler.removeMessages(messageWhat, seqNo);
    }

    private void cancelUserDisconnect() {
        handler.removeCallbacks(userDisconnectTask);
    }

    /**
     * Shared teardown for every end path. It resets the call id, empties all message state, and
     * stops the removal, ack and ping timers.
     */
    private void clears() {
        setCallId("");
        clearChats();
        stopDestroyTimer();
        stopCallAckTimeout();
        stopPing();
    }

    private void clearChats() {
        pendingChats.clear();
        sendingChats.clear();
        failedChats.clear();
        pendingAckIds.clear();
        destroyIds.clear();
        emoticon = "";
    }

    private void clearFailedChats() {
        failedChats.clear();
    }

    /**
     * Only the oldest destroy id is checked per run. If its message has no start time, the time is
     * stamped now. Once the countdown passes, the message, its id and any local file are removed
     * and the listener is told. The timer is posted again on every path.
     */
    private void checkDestroyCountdown() {
        do {
            String seqNo = getFirstDestroyId();
            if (Utils.isEmpty(seqNo)) break;

            do {
                LiveChatMessage chat = getChatById(seqNo);
                if (chat == null) break;

                if (chat.destroy_time <= 0) {
                    chat.destroy_time = DateUtil.getCurrentTimeMillis();
                }

                // Elapsed milliseconds are turned into seconds modulo 60. Example: 5000 ms gives
                // 5, which waits while destroy_countdown is 10, and 65000 ms also gives 5.
                int diff = (int) (DateUtil.getCurrentTimeMillis() - chat.destroy_time) / 1000 % 60;

                Debug.trace("**** countdown = " + diff + ", " + chat.destroy_countdown);
                if (diff < chat.destroy_countdown) break;

                removeDestroyId(chat.seqno);
                removeChat(chat.seqno);

                if (chat.file != null) {
                    deleteLocalFile(chat.file.path);
                }

                if (getListener() != null) {
                    getListener().onRemoveChat(chat.seqno);
                }
            }
            while (false);

            break;
        }
        while (false);

        startDestroyTimer();
    }

    /**
     * Failures are printed and swallowed, so the model still builds without the directory.
     */
    private void createCacheDir() {
        try {
            FileUtil.makeDir(getCachePath());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void deleteCacheDir() {
        try {
            FileUtil.deleteFilesInDir(getCachePath());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void deleteLocalFile(String path) {
        if (isEmpty(path)) return;
        FileUtil.deleteFile(path);
    }

    /**
     * The image is encoded on a background thread, then saveFileBody writes a decoded copy into
     * the cache and repoints file.path. The delegate gets SUCCESS on the main thread.
     */
    private void encodeFileInBackground(@NonNull LiveChatMessage._File file, Callbacks.Callback1 delegate) {
        executeBackgroundThread(() -> {
            file.body = ImageUtil.getEncodedImageString(getAppContext(), file.path);
            saveFileBody(file);
            executeMainThread(() -> {
                if (delegate == null) return;
                delegate.onDone(Callbacks.SUCCESS);
            });
        });
    }

    private void endDisconnected() {
        end(getString(R.string.msg_disconnected_live_chat), null);
    }

    /**
     * The ping cycle is stopped before ending, so no further ping is posted for this call.
     */
    private void endUserDisconnect() {
        stopPing();
        end(getString(R.string.msg_disconn_user_live_chat), null);
    }

    private LiveChatMessage getChatById(String seqNo) {
        return pendingChats.get(seqNo);
    }

    private String getCachePath() {
        return getAppContext().getFilesDir() + "/" + dirName;
    }

    private List<LiveChatMessage> getFailedChats() {
        return new ArrayList<>(failedChats.values());
    }

    private String getFirstDestroyId() {
        if (destroyIds.isEmpty()) return "";
        Debug.trace("**** get destroy id = " + destroyIds.get(0));
        return destroyIds.get(0);
    }

    private List<LiveChatMessage> getSendingChats() {
        return new ArrayList<>(sendingChats.values());
    }

    private String getToken() {
        return PreferenceUtil.getInstance().getToken();
    }

    private boolean hasChat(String seqNo) {
        return pendingChats.containsKey(seqNo);
    }

    /**
     * A different call id gets "reject", the same call from another caller gets "busy", and a
     * match on both gets "accept". Example: same call id with a different caller answers "busy".
     */
    private void handleReconnect(NotiLiveChatReconnect source) {
        if (protHandler == null) return;
        if (source == null) return;
        if (room == null) return;

        String result = !isCurrentCall(source.call_id) ? "reject"
            : !isCurrentCaller(source.caller) ? "busy" : "accept";
        protHandler.reconnectAckLiveChat(source.call_id, source.caller, result, null);
    }

    private void initProtHandler() {
        protHandler = new LiveChatProtHandler();
        protHandler.setEventListener(new LiveChatProtHandler.EventListener() {

            // The timeout is cancelled first so the handler cannot resend an acked message. A
            // second ack for the same seqno finds nothing in sendingChats and stops there.
            @Override public void onNotiAck(NotiLiveChatAck source) {
                cancelSendTimeout(source.seqno);

                final LiveChatMessage chat = removeSendingChat(source.seqno);
                if (chat == null) return;

                chat.un_read = 0;
                chat.state = LiveChatMessage.MSG_STATE_SUCCESS;
                chat.initDestroyTime();
                addChat(chat);
                Debug.trace("*** onNotiAck {");
                addDestroyId(chat.seqno);
                Debug.trace("*** onNotiAck }");
                executeMainThread(() -> sendDone(chat));
            }

            // The ack is sent before the duplicate check, so repeated deliveries are acked every
            // time but stored only once.
            @Override public void onNotiChatMessage(NotiLiveChatMessage source) {
                if (source == null) return;
                if (!isCurrentCall(source.call_id)) return;

                final NotiLiveChatMessage chat = source;
                ack(chat.seqno);
                if (hasChat(chat.seqno)) return;

                chat.un_read = 0;
                chat.state = LiveChatMessage.MSG_STATE_SUCCESS;
                chat.initTime();
                chat.initDestroyTime();
                // An incoming file body is written into the cache, and its path and name are
                // replaced with the cached copy.
                if (chat.file != null) {
                    saveFileBody(chat.file);
                }
                addChat(chat);
                addDestroyId(chat.seqno);
                if (isEmpty(chat.emoticon)) {
                    executeMainThread(() -> receiveDone(chat));
                }
                else {
                    // With an emoticon, the listener is told only after the emoticon request
                    // finishes, and it is told even when that request fails.
                    getEmoticon(chat.emoticon, (error) -> receiveEmoticonDone(chat, error));
                }
            }

            // An end from the other side for the current call tears down like a local end, but
            // sends nothing back.
            @Override public void onNotiEnd(NotiLiveChatEnd source) {
                if (source == null) return;
                if (!isCurrentCall(source.call_id)) return;

                setState(LiveChatRoom.STATE_IDLE);
                clears();
                if (getListener() == null) return;
                getListener().onEndDone("");
            }

            @Override public void onNotiPing(NotiLiveChatPing source) {
                pong(source);
            }

            @Override public void onNotiPong(NotiLiveChatPong source) {
                ping(source);
            }

            @Override public void onNotiReconnect(NotiLiveChatReconnect source) {
                handleReconnect(source);
            }

            // An accept for the current call resends the failed messages. Any other result, or
            // another call id, ends the session locally.
            @Override public void onNotiReconnectAck(NotiLiveChatReconnectAck source) {
                if (source == null) return;
                do {
                    if (!isCurrentCall(source.call_id)) break;
                    if (!"accept".equals(source.result)) break;
                    resend();
                    return;
                }
                while (false);

                setState(LiveChatRoom.STATE_IDLE);
                clears();
                if (getListener() == null) return;
                getListener().onEndDone("");
            }

            // Any reply for the current call stops the ack timeout. Only an accept puts the room
            // off-hook.
            @Override public void onNotiReply(NotiLiveChatReply source) {
                if (source == null) return;
                if (!isCurrentCall(source.call_id)) return;

                stopCallAckTimeout();
                setReceiver(source.receiver);
                if (getListener() == null) return;

                do {
                    if (!source.isAccept()) break;

                    setState(LiveChatRoom.STATE_OFFHOOK);
                    getListener().onAccept();
                    return;
                }
                while (false);

                // end with an empty body and no delegate also sends the end request, whose result
                // later reaches onEndDone.
                end("", null);

                // "busy" picks the busy text and every other result picks the reject text. Both
                // are formatted with the receiver's name.
                String body = "busy".equals(source.result) ?
                    getString(R.string.msg_busy_live_chat) :
                    getString(R.string.msg_reject_live_chat);
                getListener().onRejected(String.format(body, room.getReceiverName()));
            }

            private void receiveDone(NotiLiveChatMessage chat) {
                if (getListener() == null) return;
                getListener().onReceiveDone(chat.seqno);
            }

            private void receiveEmoticonDone(NotiLiveChatMessage chat, int error) {
                if (getListener() == null) return;
                getListener().onReceiveDone(chat.seqno);
            }

            private void sendDone(LiveChatMessage chat) {
                if (getListener() == null) return;
                getListener().onSendDone(chat.seqno);
            }
        });
    }

    private boolean isCurrentCall(String id) {
        return room != null && room.isEqualsCallId(id);
    }

    private boolean isCurrentCaller(String id) {
        return room != null && room.isEqualsCaller(id);
    }

    private boolean isProtConnected() {
        return protHandler != null && protHandler.isConnected();
    }

    private boolean isProtConnecting() {
        return protHandler != null && protHandler.isConnecting();
    }

    private boolean isSendingChat(String seqNo) {
        return sendingChats.containsKey(seqNo);
    }

    /**
     * The delegate takes precedence, so onEndDone is called only when no delegate is given.
     */
    private void notifyEnd(Callbacks.Callback1 delegate, int error, String body) {
        do {
            if (delegate != null) {
                delegate.onDone(error);
                break;
            }
            if (getListener() == null) break;
            getListener().onEndDone(body);
        }
        while (false);
    }

    private void removePendingAck(String seqNo) {
        pendingAckIds.remove(seqNo);
    }

    private void removeDestroyId(String seqNo) {
        destroyIds.remove(seqNo);
        Debug.trace("**** remove destroy id = " + seqNo + ", " + destroyIds.size());
    }

    private LiveChatMessage removeFailedChat(String seqNo) {
        do {
            if (isEmpty(seqNo)) break;
            if (!failedChats.containsKey(seqNo)) break;
            return failedChats.remove(seqNo);
        }
        while (false);
        return null;
    }

    private LiveChatMessage removeChat(String seqNo) {
        do {
            if (isEmpty(seqNo)) break;
            if (!pendingChats.containsKey(seqNo)) break;
            return pendingChats.remove(seqNo);
        }
        while (false);
        return null;
    }

    /**
     * Removing a sending message also drops its pending-ack id, so the two collections stay in
     * step.
     */
    private LiveChatMessage removeSendingChat(String seqNo) {
        do {
            if (isEmpty(seqNo)) break;
            if (!sendingChats.containsKey(seqNo)) break;
            removePendingAck(seqNo);
            return sendingChats.remove(seqNo);
        }
        while (false);
        return null;
    }

    /**
     * An empty body leaves the file untouched. Otherwise the name becomes the current time plus
     * ".dat", and path points at the decoded copy in the cache.
     */
    private void saveFileBody(@NonNull LiveChatMessage._File file) {
        if (isEmpty(file.body)) return;
        file.name = DateUtil.getCurrentTimeMillis() + ".dat";
        file.path = getCachePath() + "/" + file.name;
        FileUtil.writeFile(getCachePath() + "/" + file.name, ImageUtil.decodeImage(file.body));
    }

    /**
     * If no ack cancels this within 15 seconds, the handler moves the message back to sending and
     * sends it again.
     */
    private void scheduleSendTimeout(String seqNo) {
        Message message = Message.obtain();
        message.what = messageWhat;
        message.obj = seqNo;
        handler.sendMessageDelayed(message, 15000);
    }

    private void scheduleUserDisconnect() {
        handler.postDelayed(userDisconnectTask, 3000);
    }

    private void refreshAccessToken(Callbacks.Callback1 delegate) {
        ApiClient.getInstance().refreshToken(
            MyAccount.getInstance().getId(),
            PreferenceUtil.getInstance().getClientSecret(),
            (error, response) -> {
                if (delegate == null) return;
                delegate.onDone(error);
            }
        );
    }

    private void reconnectRoom(Callbacks.Callback1 delegate) {
        if (protHandler == null) return;
        if (room == null) return;

        protHandler.reconnectLiveChat(room.getCallId(), room.getReceiver(), (error) -> {
            executeMainThread(() -> {
                if (delegate == null) return;
                delegate.onDone(error);
            });
        });
    }

    /**
     * Returns "" for null input. Emoticons appear as img tags in the HTML, so the tag text around
     * the source is stripped. Example: <img src="(smile)"> loses its prefix to become (smile)">
     * and then (smile). The result is turned back into plain text and trimmed.
     */
    private String toPlainText(Spanned spanned) {
        do {
            if (spanned == null) break;

            // Before API level N, only the one-argument toHtml exists.
            String result = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Html.toHtml(spanned) : Html.toHtml(spanned, 0);
            do {
                if (!result.contains("img")) break;
                // unescape entities, then strip the img markup around the source text
                result = StringEscapeUtils.unescapeHtml3(result);
                result = result.replaceAll("<img src=\"", "");
                result = result.replaceAll("[)]\">", ")");

            }
            while (false);

            return Html.fromHtml(result).toString().trim();
        }
        while (false);
        return "";
    }

    private void onConnectDone(int error) {
        if (getListener() == null) return;
        getListener().onConnected(error == Callbacks.SUCCESS);
    }

    /**
     * A non-zero error carries the error code as an Integer response. An invalid token
     * triggers a refresh, and a successful refresh connects again.
     */
    private void onConnectResult(int error, Object response) {
        do {
            if (error != Callbacks.SUCCESS) {
                if (ApiErrorCode.isErrInvalidToken((Integer) response)) {
                    refreshAccessToken((refreshError) -> onRefreshTokenDone(refreshError));
                    break;
                }

                if (getListener() == null) break;
                getListener().onConnected(false);
                break;
            }

            // An active chat means this is a reconnect, so the room is rejoined instead of placing
            // a new call.
            if (isChatting()) {
                reconnectRoom((reconnectError) -> onConnectDone(reconnectError));
                break;
            }

            if (getListener() != null) {
                getListener().onConnected(true);
            }

            // call() returns early unless the room is outgoing, ringing and has no call id.
            call();
        }
        while (false);
    }

    /**
     * On failure the message moves to failedChats. On success the ack timeout starts. On both
     * paths the delegate receives resizeError, not the upload error.
     */
    private void onFileSent(LiveChatMessage chat, Callbacks.Callback1 onDone, int resizeError, int error, Object data) {
        String seqNo = chat.seqno;
        if (error != Callbacks.SUCCESS) {
            LiveChatMessage result = removeSendingChat(seqNo);
            if (result != null) {
                markSendFailed(result);

                if (getListener() != null) {
                    getListener().onSendDone(seqNo);
                }

                if (onDone != null) {
                    onDone.onDone(resizeError);
                }
            }
        }
        else {
            scheduleSendTimeout(seqNo);
            if (getListener() != null) {
                getListener().onSendDone(seqNo);
            }
            if (onDone != null) {
                onDone.onDone(resizeError);
            }
        }
    }

    /**
     * On success the 15-second ack timeout starts and the delegate gets the error code. On failure
     * the message moves to failedChats first. If it already left sendingChats, nothing is
     * reported.
     */
    private void onMessageSent(LiveChatMessage chat, Callbacks.Callback1 delegate, int error) {
        do {
            String seqNo = chat.seqno;
            if (error != Callbacks.SUCCESS) {
                final LiveChatMessage failed = removeSendingChat(seqNo);
                if (failed == null) break;

                markSendFailed(failed);
                do {
                    if (getListener() != null) {
                        getListener().onSendDone(seqNo);
                    }

                    if (delegate == null) break;
                    delegate.onDone(error);
                }
                while (false);

                break;
            }

            scheduleSendTimeout(seqNo);
            do {
                if (delegate == null) break;
                delegate.onDone(error);
            }
            while (false);
        }
        while (false);
    }

    /**
     * The message leaves the pending-ack list, so only resend can bring it back.
     */
    private void markSendFailed(@NonNull LiveChatMessage chat) {
        removePendingAck(chat.seqno);
        chat.state = LiveChatMessage.MSG_STATE_FAIL;
        failedChats.put(chat.seqno, chat);
    }

    /**
     * A successful refresh runs connect again with the stored token. A failed refresh reports a
     * failed connection.
     */
    private void onRefreshTokenDone(int error) {
        do {
            if (error != Callbacks.SUCCESS) {
                if (getListener() == null) break;
                getListener().onConnected(false);
                break;
            }

            connect();
        }
        while (false);
    }

    private void prepareFileUpload(LiveChatMessage chat, Callbacks.Callback1 onDone, int resizeError) {
        encodeFileInBackground(chat.file, (encodeError) -> uploadFile(chat, onDone, resizeError, encodeError));
    }

    /**
     * The argument order is shuffled across this chain. sendFile(chat, n, ...) passes the file
     * index into the fileIndex slot and the resize result into resizeError. startFileUpload then
     * receives them swapped, so onFileUploaded gets the resize result as resizeError first and
     * the file index as fileIndex second. For example, index 2 with a resize result of 0 reaches
     * onFileUploaded as (0, 2).
     */
    private void prepareFileSend(LiveChatMessage chat, Callbacks.Callback1 onDone, int fileIndex, int resizeError) {
        encodeFileInBackground(chat.file, (encodeError) -> startFileUpload(chat, onDone, resizeError, fileIndex, encodeError));
    }

    private void onUrlPreviewDone(boolean success, int error, String seqNo, UrlPreview preview) {
        do {
            if (getListener() == null) break;
            LiveChatMessage chat = getChatById(seqNo);
            if (chat == null) break;
            chat.setUrlPreview(preview);
            getListener().onReqGraphDone(seqNo);
        }
        while (false);
    }

    /**
     * -1 stops the chain. Any other value is taken as the next index. Example: with 3 paths, index
     * 0 yields 1, index 2 yields 3, and sendFiles(…, 3, …) then returns.
     */
    private void onFilesPrepared(List<String> paths, boolean isAttachLargeFile, int nextIndex) {
        if (nextIndex == -1) return;
        sendFiles(paths, nextIndex, isAttachLargeFile);
    }

    /**
     * Reports through onFileSent, which passes resizeError on to the delegate.
     */
    private void uploadFile(LiveChatMessage chat, Callbacks.Callback1 delegate, int resizeError, int encodeError) {
        protHandler.sendLiveChatFile(chat.call_id, chat.seqno, chat.file, (uploadError, instance) -> {
            onFileSent(chat, delegate, resizeError, uploadError, instance);
        });
    }

    /**
     * Large attachments and GIF files skip resizing and succeed at once. Other files go to the
     * resize worker with 1920 by 1920 as the bounds.
     */
    private void resizeFileIfNeeded(@NonNull LiveChatMessage._File file, Callbacks.Callback1 delegate) {
        do {
            if (file.is_attach_largefile || FileUtil.isGifFile(file.name)) {
                if (delegate == null) break;
                delegate.onDone(Callbacks.SUCCESS);
                break;
            }

            ReduceSizeOfImageWorkerV2.getInstance().gets(new ReduceSizeOfImageWorkerV2.Item(
                getAppContext().getFilesDir().getPath(),
                file.path,
                1920,
                1920,
                (outFile) -> applyResizedPaths(file, delegate, outFile)
            ));
        }
        while (false);
    }

    /**
     * The listener is told before the upload starts, so the message can show as sending.
     */
    private void startFileUpload(LiveChatMessage chat, Callbacks.Callback1 delegate, int resizeError, int fileIndex, int encodeError) {
        if (getListener() != null) {
            getListener().onSendDone(chat.seqno);
        }

        protHandler.sendLiveChatFile(chat.call_id, chat.seqno, chat.file, (uploadError, instance) -> {
            onFileUploaded(delegate, resizeError, fileIndex, chat, uploadError, instance);
        });
    }

    private void onFileUploaded(
        Callbacks.Callback1 delegate,
        int resizeError,
        int fileIndex,
        LiveChatMessage chat,
        int uploadError,
        Object instance
    ) {
        // With a delegate, the next index is handed on before the upload result is checked. The
        // following file starts whether or not this upload succeeded, and the send timeout is
        // scheduled only when uploadError is 0.
        if (delegate != null) {
            // on success the callback receives the index of the next file
            int result = resizeError == Callbacks.SUCCESS ? fileIndex + 1 : resizeError;
            // Example: fileIndex 2 with resizeError 0 hands 3 to the delegate, which sendFiles
            // then uses as the next index.
            delegate.onDone(result);
            if (uploadError == Callbacks.SUCCESS) {
                scheduleSendTimeout(chat.seqno);
            }
            else {
                LiveChatMessage failed = removeSendingChat(chat.seqno);
                if (failed != null) {
                    markSendFailed(failed);
                    if (getListener() != null) {
                        getListener().onSendDone(chat.seqno);
                    }
                }
            }
            return;
        }

        // Without a delegate, a failed upload moves the message to failedChats, and a successful
        // one starts the ack timeout.
        String seqNo = chat.seqno;
        if (uploadError != Callbacks.SUCCESS) {
            LiveChatMessage result = removeSendingChat(seqNo);
            if (result != null) {
                markSendFailed(result);
                if (getListener() != null) {
                    getListener().onSendDone(chat.seqno);
                }
            }
            return;
        }

        scheduleSendTimeout(seqNo);
    }

    /**
     * The last non-empty output path wins. A null or empty list leaves file.path unchanged, and
     * the delegate gets SUCCESS either way.
     */
    private void applyResizedPaths(@NonNull LiveChatMessage._File file, Callbacks.Callback1 delegate, List<String> outFile) {
        do {
            if (outFile == null) break;
            if (outFile.isEmpty()) break;
            for (String tmp : outFile) {
                if (Utils.isEmpty(tmp)) continue;
                file.path = tmp;
            }
        }
        while (false);

        do {
            if (delegate == null) break;
            delegate.onDone(Callbacks.SUCCESS);
        }
        while (false);
    }

    private void onTraceSent(int error) {
        if (getListener() == null) return;
        getListener().onTraceDone();
    }

    /**
     * With a delegate, only the error is reported. Without one, a successful trace ends the call,
     * and onTraceDone fires once the end request returns.
     */
    private void onTraceResult(Callbacks.Callback1 delegate, int error) {
        if (delegate != null) {
            delegate.onDone(error);
            return;
        }
        do {
            if (error != Callbacks.SUCCESS) break;
            end("", (endError) -> onTraceSent(endError));
        }
        while (false);
    }
}
