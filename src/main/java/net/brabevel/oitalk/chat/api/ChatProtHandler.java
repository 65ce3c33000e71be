/*
 * Keeps one chat server connection and its session state: connecting, authenticating, keeping the
 * session alive and passing server notifications on. connect() stores the caller's callback and
 * opens the ChatClient. When the connection opens, an "auth" packet carrying the current API token
 * is sent, and the stored callback gets the result. After a successful auth, a Handler-driven
 * runnable pings the server every 30 seconds until cleanup. Incoming packets come in through
 * onPacket(), are parsed with Gson by command name and are passed to the registered EventListener.
 */
package net.brabevel.oitalk.chat.api;

import android.os.Handler;

import com.google.gson.Gson;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.api.volley.AppVolley;
import net.brabevel.oitalk.chat.api.model.NotiOnChatMessage;
import net.brabevel.oitalk.chat.api.model.NotiOnJoin;
import net.brabevel.oitalk.chat.api.model.NotiOnLeave;
import net.brabevel.oitalk.chat.api.model.NotiOnUpdate;

public class ChatProtHandler {
    private static final String TAG = "ChatProtHandler";
    /**
     * Interval in milliseconds (30 s): the delay from a successful auth to the first ping, and the
     * delay between later pings.
     */
    public static final long KEEP_ALIVE_INTERVAL = 30000;
    private Gson gson;
    private ChatClient chatClient;
    private EventListener eventListener;
    private OnEventListener doneListener;
    private String groupId;
    private String accId;
    private String roomId;
    private boolean authenticated;
    private Callbacks.Callback2 connectCallback;
    /**
     * A Handler built without a Looper binds to the Looper of the thread that constructs this
     * object, so keep-alive pings run on that thread and construction needs a Looper thread.
     */
    private Handler handler = new Handler();
    private Runnable keepAliveRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing itself before re-posting leaves at most one pending copy, even when
            // setKeepAliveTime or sendAuth has also posted it.
            handler.removeCallbacks(this);
            sendKeepAlive(null);
            handler.postDelayed(this, KEEP_ALIVE_INTERVAL);
        }
    };

    public ChatProtHandler() {
        eventListener = null;
        doneListener = null;
        gson = new Gson();
        authenticated = false;

        // Connection events drive the session: an opened connection starts auth, a reconnect
        // reports failure to the connect callback, and a close resets auth state and stops the
        // pings.
        chatClient = new ChatClient(this, new ChatClient.ConnectionCallback() {
            @Override
            public void onConnect() {
                sendAuth(connectCallback);
            }

            @Override
            public void onReconnect() {
                if (connectCallback != null) {
                    connectCallback.onDone(-1, null);
                }
            }

            @Override
            public void onClose() {
                onCleanup(null);
            }
        });
    }

    public interface OnEventListener {
        void onDone(int result, String errMsg);
    }

    public interface EventListener {
        void onChatMessage(NotiOnChatMessage m);

        void onJoin(NotiOnJoin m);

        void onLeave(NotiOnLeave m);

        void onUpdate(NotiOnUpdate m);
    }

    /**
     * True only from a successful auth reply until the next onCleanup.
     */
    public boolean isAuth() {
        return authenticated;
    }

    /**
     * Sends a bodiless "keep alive" packet; callback, if given, gets 0 on a reply and -1 on an
     * error.
     */
    public void sendKeepAlive(final Callbacks.Callback1 callback) {
        this.chatClient.sendPacket("keep alive", null, new ChatClient.ResultCallback() {
            @Override
            public void onError(String msg) {
                if (callback != null) {
                    callback.onDone(-1);
                }
            }

            @Override
            public void onResult(String result) {
                if (callback != null) {
                    callback.onDone(0);
                }
            }
        });
    }

    private void sendAuth(final Callbacks.Callback2 doneCallback) {
        ChatDataTypes.ReqAuth req = new ChatDataTypes.ReqAuth();
        req.token = AppVolley.getToken();

        chatClient.sendPacket("auth", gson.toJson(req), new ChatClient.ResultCallback() {
            @Override
            public void onError(String msg) {
                // An "Invalid token" rejection reports -7 as the second argument so the caller can
                // tell it apart from other auth errors, which report null.
                if (msg != null && msg.equals("Invalid token")) {
                    if (doneCallback != null)
                        doneCallback.onDone(-1, -7);
                } else {
                    if (doneCallback != null)
                        doneCallback.onDone(-1, null);
                }

                // Every auth failure closes the connection, so a failed session is never left
                // open.
                chatClient.close(null);
            }

            @Override
            public void onResult(String result) {
                authenticated = true;

                // Pings start only after auth succeeds; the first goes out 30 s later.
                handler.postDelayed(keepAliveRunnable, KEEP_ALIVE_INTERVAL);

                if (doneCallback != null)
                    doneCallback.onDone(0, null);
            }
        });
    }

    public boolean isConnected() {
        return chatClient.isConnected();
    }

    public boolean isConnecting() {
        return chatClient.isConnecting();
    }

    public ChatClient client() {
        return chatClient;
    }

    /**
     * Commands other than the four below are ignored; the payload is parsed before the listener
     * check, so parsing happens even when no listener is set.
     */
    public void onPacket(int packet_id, String cmd, String data) {
        if (cmd.equals("on chat msg")) {
            NotiOnChatMessage m = gson.fromJson(data, NotiOnChatMessage.class);
            if (eventListener != null) {
                eventListener.onChatMessage(m);
            }
        } else if (cmd.equals("on join")) {
            NotiOnJoin m = gson.fromJson(data, NotiOnJoin.class);
            if (eventListener != null) {
                eventListener.onJoin(m);
            }
        } else if (cmd.equals("on leave")) {
            NotiOnLeave m = gson.fromJson(data, NotiOnLeave.class);
            if (eventListener != null) {
                eventListener.onLeave(m);
            }
        } else if (cmd.equals("on update")) {
            NotiOnUpdate m = gson.fromJson(data, NotiOnUpdate.class);
            if (eventListener != null) {
                eventListener.onUpdate(m);
            }
        }
    }

    /**
     * Runs on every close: drops the authenticated flag and cancels pending pings, then calls the
     * optional callback synchronously.
     */
    public void onCleanup(Callbacks.Callback0 callback) {
        authenticated = false;

        handler.removeCallbacks(keepAliveRunnable);

        if (callback != null) {
            callback.onDone();
        }
    }

    public void connect(final String groupId, final Callbacks.Callback2 callback) {
        this.groupId = groupId;
        // The callback must be stored before connecting, because onConnect reads this field to
        // pass it to sendAuth.
        connectCallback = callback;

        chatClient.connect(Consts.getChatServerUrl(), Consts.getChatServerPort());
    }

    public void close(Callbacks.Callback0 callback) {
        chatClient.close(callback);
    }

    public void setOnDoneEventListener(OnEventListener listener) {
        doneListener = listener;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void trace(String msg) {
        Debug.trace(msg);
    }

    /**
     * Replaces any pending ping with one after the given delay; once that fires, the runnable goes
     * back to the 30 s interval.
     */
    public void setKeepAliveTime(long delairyMills) {
        handler.removeCallbacks(keepAliveRunnable);
        handler.postDelayed(keepAliveRunnable, delairyMills);
    }
}
