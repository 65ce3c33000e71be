/*
 * Runs the chat connection over a TCP client, whose socket events arrive on an Android Handler and
 * are routed to connect, disconnect, error and receive handling. Incoming packets are JSON with an
 * optional id and a val object. A reply to a request goes to that request's ResultCallback, and
 * packets with no callback go to the protocol handler's onPacket. After a disconnect or error the
 * socket is closed, and unless close() was called a reconnect is posted with a growing delay.
 */
package net.brabevel.oitalk.chat.api;

import android.os.Handler;
import android.os.Message;

import net.brabevel.common.Debug;
import net.brabevel.common.net.tcp.TcpClient;
import net.brabevel.common.util.Callbacks;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ChatClient Class
 * - ChatProtHandler 클레스의 패킷을 처리할수 있초록 내부 Protocol 을 구성한다.
 * - 소캣 생성 및 내/외부 응답관련 처리를 담담한다.
 */
public class ChatClient {

    private static final String TAG = "ChatClient";

    /**
     * Set by each constructor call; the static message handler routes every socket event to
     * whichever client was created last.
     */
    private static ChatClient instance;

    private ChatProtHandler protocolHandler;

    private TcpClient tcpClient;

    private Handler handler;

    private String host;
    private int port;

    /**
     * Cleared by close() so the disconnect that follows posts no reconnect; connect() sets it
     * again.
     */
    private boolean reconnectEnabled = true;

    private static final int INITIAL_RECONNECT_DELAY = 1 * 1000; // 1초
    private static final int RECONNECT_DELAY_STEP = 1 * 1000;
    private static final int MAX_RECONNECT_DELAY = 10 * 1000; // 10초

    public interface ConnectionCallback {
        void onConnect();

        void onClose();

        void onReconnect();
    }

    private ConnectionCallback connectionCallback = null;
    private int reconnectDelay = INITIAL_RECONNECT_DELAY;

    public ChatClient(ChatProtHandler protocolHandler, ConnectionCallback connectionCallback) {

        instance = this;

        // Handler() with no arguments binds to the calling thread's Looper, so the client must be
        // built on a thread that has one, and all socket events are then handled on that thread.
        handler = new MessageHandler();

        tcpClient = new TcpClient(handler);

        this.protocolHandler = protocolHandler;
        this.connectionCallback = connectionCallback;
    }

    /**
     * With no TCP client, done runs at once; onClose is reported right after the close is
     * requested in either case, and any exception is printed and swallowed.
     */
    private void closeTcpClient(Callbacks.Callback0 done) {

        try {
            if (tcpClient != null) {
                tcpClient.close(done);
            } else {
                if (done != null) {
                    done.onDone();
                }
            }

            if (connectionCallback != null) {
                connectionCallback.onClose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves both a close event and an error; each call closes the socket and, if reconnecting is
     * still enabled, posts one reconnect and reports onReconnect.
     */
    private void handleDisconnect() {
        closeTcpClient(new Callbacks.Callback0() {
            @Override
            public void onDone() {
                if (reconnectEnabled) {
                    scheduleReconnect();
                    if (connectionCallback != null) {
                        connectionCallback.onReconnect();
                    }
                }
            }
        });
    }

    private void handleConnected() {

        log(">> onConnected");

        // A successful connection resets the backoff, so the next outage starts again from one
        // second.
        reconnectDelay = INITIAL_RECONNECT_DELAY;
        if (connectionCallback != null) {
            connectionCallback.onConnect();
        }
    }

    private void handleError(String exception) {

        new StringBuilder().append("onError: ").append(exception);

        handleDisconnect();
    }

    static class MessageHandler extends Handler {

        public MessageHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {

            // Events arrive as MSG_SOCK, with arg1 giving the kind.
            switch (msg.what) {
                case TcpClient.MSG_SOCK: // received result
                    switch (msg.arg1) {
                        case TcpClient.MSG_SOCK_ARG_CONNECT: // connected
                            if (instance != null) {
                                instance.handleConnected();
                            }
                            break;
                        case TcpClient.MSG_SOCK_ARG_CLOSE: // disconnected
                            if (instance != null) {
                                instance.handleDisconnect();
                            }
                            break;
                        case TcpClient.MSG_SOCK_ARG_ERROR: // error
                            if (instance != null) {
                                instance.handleError((String) msg.obj);
                            }
                            break;
                        case TcpClient.MSG_SOCK_ARG_RECEIVE: // data read
                            if (ChatClient.instance.client() != null) {
                                TcpClient.Result result = (TcpClient.Result) msg.obj;
                                String bodyVal;
                                String value = "";
                                String id = "";
                                String err = "";
                                try {
                                    // If parsing fails, err is set, so a waiting callback gets
                                    // onError.
                                    JSONObject jsonObject = new JSONObject(result.body());
                                    if (jsonObject.has("id")) {
                                        id = jsonObject.getString("id");
                                    }

                                    // Only val is required: getJSONObject throws when it is
                                    // missing or not an object, and the catch then reports the
                                    // packet as malformed.
                                    JSONObject obj = jsonObject.getJSONObject("val");
                                    if (obj != null) {
                                        bodyVal = obj.toString();
                                        value = bodyVal;

                                        if (obj.has("err"))
                                            err = obj.getString("err");
                                    }
                                } catch (JSONException e) {
                                    "body: ".concat(result.body());
                                    e.printStackTrace();
                                    err = "malformed result packet.";
                                }

                                ResultCallback callback = (ResultCallback) result.callback();
                                if (callback != null) {
                                    // The err text counts as an error only when it is non-empty
                                    // and not the word null, so a server that sends err as null
                                    // still reaches onResult.
                                    if (err != null && err.length() != 0 && !err.equalsIgnoreCase("null")) {
                                        callback.onError(err);
                                    } else {
                                        callback.onResult(value);
                                    }
                                } else {
                                    // Packets that no callback waits for go to the protocol
                                    // handler with their request number, id and raw val text.
                                    if (instance != null) {
                                        instance.protocolHandler.onPacket(result.reqNo(), id, value);
                                    }
                                }
                            }
                            break;
                        case TcpClient.MSG_SOCK_ARG_RESULT_PACKET_TIMEOUT: // result timeout; the message is not marked as handled
                            ChatClient.ResultCallback callback = (ChatClient.ResultCallback) msg.obj;
                            if (callback != null) {
                                callback.onError("result packet timeout.");
                            }
                            return;
                        default:
                            break;
                    }

                    // Every socket event except a result timeout ends here, including unknown
                    // kinds, telling the TCP client the message was processed.
                    if (ChatClient.instance.client() != null) {
                        ChatClient.instance.client().messageHandled();
                    }
                    break;
            }
        }
    }

    /**
     * The delay grows before each attempt: the first retry waits 1000 ms and raises the delay to
     * 2000, later failures wait 2000, 3000 and so on, capped at 10000 until a connect resets it.
     */
    private void scheduleReconnect() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(this);

                reconnectDelay += RECONNECT_DELAY_STEP;
                if (reconnectDelay > MAX_RECONNECT_DELAY) {
                    reconnectDelay = MAX_RECONNECT_DELAY;
                }
                connect(host, port);
            }
        }, reconnectDelay);
    }

    public TcpClient client() {
        return tcpClient;
    }

    private void log(String text) {

        Debug.trace(text);
    }

    /**
     * Stops reconnecting and drops pending reconnect posts and queued socket messages first, then
     * lets the protocol handler clean up, closes the TCP client, and only after that calls done.
     */
    public void close(final Callbacks.Callback0 done) {

        log(">> ChatClient close {");

        reconnectEnabled = false;
        handler.removeCallbacksAndMessages(null);
        protocolHandler.onCleanup(new Callbacks.Callback0() {
            @Override
            public void onDone() {
                closeTcpClient(new Callbacks.Callback0() {
                    @Override
                    public void onDone() {
                        if (done != null) {
                            done.onDone();
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens nothing while the socket is already open or still connecting, so repeated calls start
     * at most one connection; host and port are saved either way for later reconnects.
     */
    public void connect(String host, int port) {

        log(">> connect...");

        this.host = host;
        this.port = port;
        reconnectEnabled = true;

        if (!tcpClient.isOpen() && !tcpClient.isConnecting()) {
            tcpClient.open(host, port);
        }
    }

    public boolean isConnected() {

        return tcpClient.isOpen();
    }

    public boolean isConnecting() {

        return tcpClient.isConnecting();
    }

    public void sendPacket(int reqNo, String id, String body, ResultCallback callback) {

        // Wraps the body as the val of an envelope, so id auth with a null body gives
        // {"id":"auth","val":{}}; the body must already be JSON text, and id is placed inside
        // quotes as given.
        String sending = "{\"id\":\"" + id + "\",\"val\":" + (body == null ? "{}" : body) + "}";

        if (tcpClient.isOpen()) {
            tcpClient.sendPacket(reqNo, sending, callback);
        } else {
            // Without an open socket nothing is queued, and the callback fails at once instead.
            if (callback != null) {
                callback.onError("Not connected to server.");
            }
        }
    }

    public void sendPacket(String id, String body, ResultCallback callback) {

        sendPacket(TcpClient.getNextReqNo(), id, body, callback);
    }

    /**
     * onResult receives the val object as JSON text; onError gets the server's err string or a
     * local message such as a timeout or no connection.
     */
    public interface ResultCallback {
        void onResult(String val);

        void onError(String message);
    }
}
