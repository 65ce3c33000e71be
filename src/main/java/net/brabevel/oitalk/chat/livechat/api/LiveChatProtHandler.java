/*
 * Speaks a live-chat protocol over a LiveChatClient connection: outgoing requests are turned into
 * JSON and sent as named packets, and incoming notifications are parsed and handed to one
 * EventListener. connect stores the caller's callback and opens the client. When the client
 * reports onConnect, an "auth" packet carrying the stored token is sent, and only a successful
 * reply marks the session authenticated and starts the keep-alive timer. The timer then sends a
 * "keep alive" packet every 30 seconds on the Handler until onCleanup clears the flag and removes
 * it. Each request method reports the server's reply or error to its own optional callback.
 */
package net.brabevel.oitalk.chat.livechat.api;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.api.ApiErrorCode;
import net.brabevel.oitalk.chat.api.ChatDataTypes;
import net.brabevel.oitalk.chat.livechat.api.model.LiveChatAck;
import net.brabevel.oitalk.chat.livechat.api.model.LiveChatCall;
import net.brabevel.oitalk.chat.livechat.api.model.LiveChatMessage;
import net.brabevel.oitalk.chat.livechat.api.model.LiveChatPing;
import net.brabevel.oitalk.chat.livechat.api.model.LiveChatPong;
import net.brabevel.oitalk.chat.livechat.api.model.LiveChatReconnect;
import net.brabevel.oitalk.chat.livechat.api.model.LiveChatReconnectAck;
import net.brabevel.oitalk.chat.livechat.api.model.LiveChatReply;
import net.brabevel.oitalk.chat.livechat.api.model.LiveChatTrace;
import net.brabevel.oitalk.chat.livechat.api.model.NotiLiveChatAck;
import net.brabevel.oitalk.chat.livechat.api.model.NotiLiveChatEnd;
import net.brabevel.oitalk.chat.livechat.api.model.NotiLiveChatMessage;
import net.brabevel.oitalk.chat.livechat.api.model.NotiLiveChatPing;
import net.brabevel.oitalk.chat.livechat.api.model.NotiLiveChatPong;
import net.brabevel.oitalk.chat.livechat.api.model.NotiLiveChatReconnect;
import net.brabevel.oitalk.chat.livechat.api.model.NotiLiveChatReconnectAck;
import net.brabevel.oitalk.chat.livechat.api.model.NotiLiveChatReply;
import net.brabevel.oitalk.chat.livechat.api.model.ReqLiveChatCall;
import net.brabevel.oitalk.chat.livechat.api.model.ReqLiveChatEnd;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveChatProtHandler {

    /**
     * Milliseconds (30 * 1000 = 30000). Used as the first delay after a successful auth and as the
     * delay between later keep-alive runs.
     */
    public static final long KEEP_ALIVE_INTERVAL = 30 * 1000;

    private static final String TAG = LiveChatProtHandler.class.getSimpleName();
    /**
     * Set by connect and read later in onConnect, so authentication reports to the callback from
     * the most recent connect call.
     */
    private Callbacks.Callback2 connectCallback;
    /**
     * Becomes true only after a successful auth reply and is cleared in onCleanup; closing or
     * losing the socket does not reset it here.
     */
    private boolean authenticated = false;
    /**
     * The single receiver of parsed notifications from onPacket; while it is null, notifications
     * are still parsed but then dropped.
     */
    private EventListener eventListener = null;

    private OnEventListener doneEventListener = null;

    private Gson gson = new Gson();

    public interface OnEventListener {
        void onDone(int result, String nf);
    }


    public interface EventListener {

        void onNotiChatMessage(NotiLiveChatMessage noti);

        void onNotiReply(NotiLiveChatReply reply);

        void onNotiReconnect(NotiLiveChatReconnect reconnect);

        void onNotiReconnectAck(NotiLiveChatReconnectAck reconnectAck);

        void onNotiAck(NotiLiveChatAck ack);

        void onNotiPong(NotiLiveChatPong pong);

        void onNotiPing(NotiLiveChatPing ping);

        void onNotiEnd(NotiLiveChatEnd end);
    }

    /**
     * A Handler built without a Looper argument binds to the Looper of the thread that creates
     * this object, so keep-alive runs on that thread. Building this object on a thread without a
     * Looper throws.
     */
    private Handler handler = new Handler();
    
    public LiveChatProtHandler() {
    }
    
    /**
     * The client gets a reference to this handler, and its connection callbacks drive
     * authentication. Field initializers run before the constructor body, so the client exists
     * once construction finishes.
     */
    private LiveChatClient liveChatClient = new LiveChatClient(this, new LiveChatClient.ConnectionCallback() {
        
        @Override
        public void onReconnect(){
            
        }

        @Override
        public void onClose() {
        }

        @Override
        public void onConnect() {

            if(connectCallback == null) {
                trace("live chat login connect cb null");
            } else {
                trace("live chat login connect cb");
            }

            // Authentication starts on every connect event, so a connect callback learns of
            // success or failure only after the auth reply, not when the socket opens. If connect
            // was never called, the callback is null and auth still runs without reporting.
            authenticate(connectCallback);
        }
    });

    /**
     * Builds a ReqAuth from the token saved in preferences. On success it sets the flag, schedules
     * keep-alive and reports SUCCESS with null. On error, only the exact string "Invalid token"
     * maps to ERR_INVALID_TOKEN; any other error, including null, reports FAIL with null.
     */
    private void authenticate(final Callbacks.Callback2 doneCallback) {
        final ChatDataTypes.ReqAuth reqAuth = new ChatDataTypes.ReqAuth();
        reqAuth.token = PreferenceUtil.getInstance().getToken();

        liveChatClient.sendPacket("auth", gson.toJson(reqAuth), new LiveChatClient.ResultCallback() {
            @Override
            public void onResult(String result) {
                trace("live chat login done: " + result);
                authenticated = true;

                // postDelayed does not remove earlier posts, so two successful auths can leave two
                // pending runs. The runnable's own removeCallbacks merges them into one on its
                // first run.
                handler.postDelayed(keepAliveRunnable, KEEP_ALIVE_INTERVAL);
                if (doneCallback != null) doneCallback.onDone(Callbacks.SUCCESS, null);
            }

            @Override
            public void onError(String error) {
                if(error != null && error.equals("Invalid token")) {
                    if (doneCallback != null) doneCallback.onDone(Callbacks.FAIL, ApiErrorCode.ERR_INVALID_TOKEN);
                } else {
                    if (doneCallback != null) doneCallback.onDone(Callbacks.FAIL, null);
                }
                // The failure is reported to the callback before the client is closed.
                liveChatClient.close(null);
            }
        });
    }

    /**
     * Timer body: drops any other pending copy of itself, sends one keep-alive, then reposts
     * itself with the fixed interval, so it repeats until something removes it.
     */
    private Runnable keepAliveRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            // The result is ignored, so a failed keep-alive does not stop the timer.
            sendKeepAlive(null);
            handler.postDelayed(this, KEEP_ALIVE_INTERVAL);
        }
    };


    // receive packet 
    public void onPacket(int reqId, String type, String pkt) {
        // Dispatches on an exact match of the type string; a type that matches no branch is only
        // traced. reqId appears only in the trace. type must be non-null because equals is called
        // on it. Exact matching keeps "on live:msg ack" from being taken for "on live:msg". Gson
        // throws on malformed JSON in pkt, and nothing here catches it.
        trace("[live chat notify] " + reqId + ", " + type + ", " + pkt);
        if (type.equals("on live:reply")) {
            NotiLiveChatReply reply = gson.fromJson(pkt, NotiLiveChatReply.class);
            if (eventListener != null) eventListener.onNotiReply(reply);
        }
        else if (type.equals("on live:msg")) {
            NotiLiveChatMessage message = gson.fromJson(pkt, NotiLiveChatMessage.class);
            if (eventListener != null) eventListener.onNotiChatMessage(message);
        }
        else if (type.equals("on live:msg ack")) {
            NotiLiveChatAck ack = gson.fromJson(pkt, NotiLiveChatAck.class);
            if (eventListener != null) eventListener.onNotiAck(ack);
        }
        else if (type.equals("on live:ping")) {
            NotiLiveChatPing ping = gson.fromJson(pkt, NotiLiveChatPing.class);
            if (eventListener != null) eventListener.onNotiPing(ping);
        }
        else if (type.equals("on live:pong")) {
            NotiLiveChatPong pong = gson.fromJson(pkt, NotiLiveChatPong.class);
            if (eventListener != null) eventListener.onNotiPong(pong);
        }
        else if (type.equals("on live:end")) {
            NotiLiveChatEnd end = gson.fromJson(pkt, NotiLiveChatEnd.class);
            if (eventListener != null) eventListener.onNotiEnd(end);
        }
        else if (type.equals("on live:reconnect")) {
            NotiLiveChatReconnect reconnect = gson.fromJson(pkt, NotiLiveChatReconnect.class);
            if (eventListener != null) eventListener.onNotiReconnect(reconnect);
        }
        else if (type.equals("on live:reconnect ack")) {
            NotiLiveChatReconnectAck reconnectAck = gson.fromJson(pkt, NotiLiveChatReconnectAck.class);
            if (eventListener != null) eventListener.onNotiReconnectAck(reconnectAck);
        }
    }

    /**
     * 라이브 챗 클라이언트
     */
    public LiveChatClient client () { return liveChatClient; }

    /**
     * 연결
     * @param callback
     */
    public void connect(String url, final Callbacks.Callback2 callback) {
        // Stored before connecting so the onConnect callback can find it.
        connectCallback = callback;
        // Host and port come from Consts.
        liveChatClient.connect(Consts.getChatServerUrl(), Consts.getChatServerPort());
    }
    
    /**
     * Only closes the client; the authenticated flag and the keep-alive timer are reset separately
     * by onCleanup.
     */
    public void close(Callbacks.Callback0 callback) {
        liveChatClient.close(callback);
    }

    /**
     * 라이브 챗
     * @param group_id
     * @param group_url
     * @param receiver
     * @param doneCallback
     */
    public void callLiveChat(final String group_id, String group_url, final String receiver, final Callbacks.Callback2 doneCallback) {

        // Gson leaves out null fields by default, so an empty or null group_url means the key is
        // missing from the JSON rather than sent empty.
        ReqLiveChatCall req = new ReqLiveChatCall();
        req.group_id = group_id;
        if(!TextUtils.isEmpty(group_url)) {
            req.group_url = group_url;
        }
        req.receiver = receiver;

        trace(">> live:call receiver = " + receiver+", caller = "+ App.getAccountId());
        liveChatClient.sendPacket("live:call", gson.toJson(req), new LiveChatClient.ResultCallback() {
            @Override
            public void onResult(String result) {
                trace(">> live chat call done : " + result);
                if (doneCallback != null) {
                    // The reply is parsed only when there is a callback to receive it. The second
                    // argument is a LiveChatCall on success but the error String on failure, so
                    // callers must check the result code before casting.
                    LiveChatCall call = gson.fromJson(result, LiveChatCall.class);
                    doneCallback.onDone(Callbacks.SUCCESS, call);
                }
            }

            @Override
            public void onError(String error) {
                trace(">> live chat call error : " + error);
                if (doneCallback != null) doneCallback.onDone(Callbacks.FAIL, error);
            }
        });
    }

    /**
     * reply
     * @param call_id
     * @param caller
     * @param result
     * @param doneCallback
     */
    public void replyLiveChat(final String call_id, final String caller, final String result, final String reject_msg, final Callbacks.Callback1 doneCallback) {
        // result and reject_msg are passed through unchanged. The Callback1 reports only success
        // or failure, and the server's reply text is traced but not returned.
        LiveChatReply reply = new LiveChatReply();
        reply.call_id = call_id;
        reply.caller = caller;
        reply.result = result;
        reply.reject_msg = reject_msg;

        trace(">> live:reply call id = " + call_id + ", caller = " + caller);
        liveChatClient.sendPacket("live:reply", gson.toJson(reply), new LiveChatClient.ResultCallback() {
            @Override
            public void onResult(String res) {
                trace(">> live chat reply done : " + res);
                if (doneCallback != null) doneCallback.onDone(Callbacks.SUCCESS);
            }

            @Override
            public void onError(String error) {
                trace(">> live chat reply error : " + error);
                if (doneCallback != null) doneCallback.onDone(Callbacks.FAIL);
            }
        });
    }

    /**
     * msg
     * @param callId
     * @param seqno
     * @param message
     * @param doneCallback
     */
    public void sendLiveChatMessage(final String callId, final String seqno, final String message, final String emoticon, final Callbacks.Callback1 doneCallback) {

        // The body is built by hand with JSONObject. emoticon is added only when non-empty, for
        // example "" adds no key. With org.json, putting a null value removes the key, so a null
        // message sends no "msg" key.
        JSONObject body = new JSONObject();
        try {
            body.put("call_id", callId);
            body.put("seqno", seqno);
            body.put("msg", message);
            if(!TextUtils.isEmpty(emoticon)) {
                body.put("emoticon", emoticon);
            }
        } catch (JSONException e) {}

        trace(">> live:msg message = " + seqno);
        liveChatClient.sendPacket("live:msg", body.toString(), new LiveChatClient.ResultCallback() {
            @Override
            public void onResult(String res) {
                trace(">> live chat message done : " + res);
                if (doneCallback != null) doneCallback.onDone(Callbacks.SUCCESS);
            }

            @Override
            public void onError(String error) {
                trace(">> live chat message error : " + error);
                if (doneCallback != null) doneCallback.onDone(Callbacks.FAIL);
            }
        });
    }

    /**
     * msg
     * @param callId
     * @param seqno
     * @param file
     * @param doneCallback
     */
    public void sendLiveChatFile(final String callId, final String seqno, final LiveChatMessage._File file, final Callbacks.Callback2 doneCallback) {

        // Uses the same "live:msg" packet type as text messages. Here the payload carries a nested
        // "file" object instead of "msg". file must be non-null because its fields are read
        // directly.
        JSONObject body = new JSONObject();
        try {
            body.put("call_id", callId);
            body.put("seqno", seqno);

            JSONObject fileObject = new JSONObject();
            fileObject.put("name", file.name);
            fileObject.put("body", file.body);
            fileObject.put("img_width", file.img_width);
            fileObject.put("img_height", file.img_height);
            body.put("file", fileObject);
        } catch (JSONException e) {}

        trace(">> live:msg file");
        liveChatClient.sendPacket("live:msg", body.toString(), new LiveChatClient.ResultCallback() {
            @Override
            public void onResult(String res) {
                trace(">> live chat message done : " + res);
                // Success passes null as the second argument, while failure passes the error
                // string, matching the shape callLiveChat uses on failure.
                if (doneCallback != null) doneCallback.onDone(Callbacks.SUCCESS, null);
            }

            @Override
            public void onError(String error) {
                trace(">> live chat message error : " + error);
                if (doneCallback != null) doneCallback.onDone(Callbacks.FAIL, error);
            }
        });
    }

    /**
     * ack
     * @param seqno
     */
    public void ackLiveChat(String seqno) {
        // No caller callback: the outcome of the acknowledgement is only traced.
        LiveChatAck ack = new LiveChatAck();
        ack.seqno = seqno;

        trace(">> live:msg ack");
        liveChatClient.sendPacket("live:msg ack", gson.toJson(ack), new LiveChatClient.ResultCallback() {
            @Override
            public void onResult(String res) {
                trace(">> live chat ack done : " + res);
            }

            @Override
            public void onError(String error) {
                trace(">> live chat ack error : " + error);
            }
        });
    }

    /**
     * reconnect
     * @param call_id
     * @param receiver
     * @param doneCallback
     */
    public void reconnectLiveChat(final String call_id, final String receiver, final Callbacks.Callback1 doneCallback) {

        // Success and failure are the only outcomes reported. The server's reply body is
        // discarded, and a successful reply is not traced.
        LiveChatReconnect req = new LiveChatReconnect();
        req.call_id = call_id;
        req.receiver = receiver;

        liveChatClient.sendPacket("live:reconnect", gson.toJson(req), new LiveChatClient.ResultCallback() {
            @Override
            public void onResult(String res) {
                if (doneCallback != null) doneCallback.onDone(Callbacks.SUCCESS);
            }

            @Override
            public void onError(String error) {
                trace(">> live chat reconnect error : " + error);
                if (doneCallback != null) doneCallback.onDone(Callbacks.FAIL);
            }
        });
    }

    /**
     * reconnect ack
     * @param call_id
     * @param caller
     * @param res
     * @param doneCallback
     */
    public void reconnectAckLiveChat(String call_id, String caller, String res, final Callbacks.Callback1 doneCallback) {
        // Built as a LiveChatReconnectAck but filled through LiveChatReply fields.
        // gson.toJson(Object) serializes by runtime class, so any fields of the subclass are
        // included too.
        LiveChatReply reconnectAck = new LiveChatReconnectAck();
        reconnectAck.call_id = call_id;
        reconnectAck.caller = caller;
        reconnectAck.result = res;

        trace(">> live chat reconnect ack call id = " + call_id + ", caller = " + caller);
        liveChatClient.sendPacket("live:reconnect ack", gson.toJson(reconnectAck), new LiveChatClient.ResultCallback() {
            @Override
            public void onResult(String result) {
                trace(">> live chat reconnect ack done : " + result);
                if (doneCallback != null) doneCallback.onDone(Callbacks.SUCCESS);
            }

            @Override
            public void onError(String error) {
                trace(">> live chat reconnect ack error : " + error);
                if (doneCallback != null) doneCallback.onDone(Callbacks.FAIL);
            }
        });
    }

    /**
     * ping
     * @param local
     * @param remote
     * @param doneCallback
     */
    public void pingLiveChat(final String local, final String remote, final Callbacks.Callback2 doneCallback) {

        // On success the reply is parsed back into a LiveChatPing and passed as the second
        // argument; on failure the callback gets null.
        LiveChatPing req = new LiveChatPing();
        req.local = local;
        req.remote = remote;

        trace(">> live:ping local = " + local + ", remote = " +remote);
        liveChatClient.sendPacket("live:ping", gson.toJson(req), new LiveChatClient.ResultCallback() {
            @Override
            public void onResult(String res) {
                trace(">> live chat ping done : " + res);
                if (doneCallback != null) {
                    LiveChatPing ping = gson.fromJson(res, LiveChatPing.class);
                    doneCallback.onDone(Callbacks.SUCCESS, ping);
                }
            }

            @Override
            public void onError(String error) {
                trace(">> live chat ping error : " + error);
                if (doneCallback != null) doneCallback.onDone(Callbacks.FAIL, null);
            }
        });
    }

    /**
     * pong
     * @param local
     * @param remote
     * @param doneCallback
     */
    public void pongLiveChat(final String local, final String remote, final Callbacks.Callback2 doneCallback) {

        trace(">> live:pong local = " + local + ", remote = " +remote);

        // Same flow as the ping: on success the reply is parsed into a LiveChatPong for the
        // callback, and on failure the callback gets null.
        LiveChatPong pong = new LiveChatPong();
        pong.local = local;
        pong.remote = remote;

        liveChatClient.sendPacket("live:pong", gson.toJson(pong), new LiveChatClient.ResultCallback() {
            @Override
            public void onResult(String res) {
                trace(">> live chat pong done : " + res);
                if (doneCallback != null) {
                    LiveChatPong pong = gson.fromJson(res, LiveChatPong.class);
                    doneCallback.onDone(Callbacks.SUCCESS, pong);
                }
            }

            @Override
            public void onError(String error) {
                trace(">> live chat pong error : " + error);
                if (doneCallback != null) doneCallback.onDone(Callbacks.FAIL, null);
            }
        });
    }

    /**
     * end
     * @param call_id
     * @param doneCallback
     */
    public void endLiveChat(String call_id, final Callbacks.Callback1 doneCallback) {
        trace(">> live:end call id = " + call_id);

        // Only the call id is sent. The callback learns success or failure, and the reply text
        // goes only to the trace.
        ReqLiveChatEnd end = new ReqLiveChatEnd();
        end.call_id = call_id;

        liveChatClient.sendPacket("live:end", gson.toJson(end), new LiveChatClient.ResultCallback() {
            @Override
            public void onResult(String res) {
                trace(">> live chat end done : " + res);
                if (doneCallback != null ) doneCallback.onDone(Callbacks.SUCCESS);
            }

            @Override
            public void onError(String error) {
                trace(">> live chat end error : " + error);
                if (doneCallback != null ) doneCallback.onDone(Callbacks.FAIL);
            }
        });
    }

    /**
     * trace
     * @param group_id
     * @param remote
     * @param trace
     * @param doneCallback
     */
    public void traceLiveChat(String group_id, String remote, String trace, final Callbacks.Callback1 doneCallback) {
        trace(">> live:trace remote = " + remote);

        // Sends the group id, remote side and trace text as one "live:trace" packet. The reply is
        // traced and reduced to a success flag.
        LiveChatTrace ltrace = new LiveChatTrace();
        ltrace.group_id = group_id;
        ltrace.remote = remote;
        ltrace.trace = trace;

        liveChatClient.sendPacket("live:trace", gson.toJson(ltrace), new LiveChatClient.ResultCallback() {
            @Override
            public void onResult(String res) {
                trace(">> live chat trace done : " + res);
                if (doneCallback != null ) doneCallback.onDone(Callbacks.SUCCESS);
            }

            @Override
            public void onError(String error) {
                trace(">> live chat trace error : " + error);
                if (doneCallback != null ) doneCallback.onDone(Callbacks.FAIL);
            }
        });
    }

    /**
     * keep alive
     * @param doneCallback
     */
    public void sendKeepAlive(final Callbacks.Callback1 doneCallback) {
        trace(">> keep alive");
        // The packet has no body (null payload). A failure reaches the callback without being
        // traced.
        liveChatClient.sendPacket("keep alive", null, new LiveChatClient.ResultCallback() {
            @Override
            public void onResult(String res) {
                trace(">> keep alive done : " + res);
                if (doneCallback != null ) doneCallback.onDone(Callbacks.SUCCESS);
            }

            @Override
            public void onError(String error) {
                if (doneCallback != null ) doneCallback.onDone(Callbacks.FAIL);
            }
        });
    }

    /**
     * Changes only the next run's delay: removes any pending run and posts one after keepAlive ms.
     * Later runs go back to the fixed interval, because run() reposts with KEEP_ALIVE_INTERVAL.
     * For example, 5000 gives one run after 5 s and then every 30 s. It also starts the timer even
     * if auth has not succeeded.
     */
    public void setKeepAliveTime(long keepAlive) {
        handler.removeCallbacks(keepAliveRunnable);
        handler.postDelayed(keepAliveRunnable, keepAlive);
    }

    /**
     * Reports the client's socket state, which is separate from the authenticated flag.
     */
    public boolean isConnected() {
        return liveChatClient.isConnected();
    }

    public boolean isConnecting() {
        return liveChatClient.isConnecting();
    }

    /**
     * True from a successful auth until onCleanup, regardless of whether the socket is still open.
     */
    public boolean isAuth() {
        return authenticated;
    }
    
    /**
     * Resets session state without closing the client. The callback runs synchronously after the
     * flag is cleared and the timer is removed.
     */
    public void onCleanup(final Callbacks.Callback0 doneCallback) {
        authenticated = false;
        handler.removeCallbacks(keepAliveRunnable);

        if (doneCallback != null) doneCallback.onDone();


    }

    /**
     * Replaces any earlier listener. Passing null stops delivery, but parsing in onPacket
     * continues.
     */
    public void setEventListener(final EventListener listener) {
        eventListener = listener;
    }

    public void setOnDoneEventListener(OnEventListener listener) {
        doneEventListener = listener;
    }

    /**
     * Every trace message here goes through Debug.trace.
     */
    public void trace(String msg) {
        Debug.trace(msg);
    }
}
