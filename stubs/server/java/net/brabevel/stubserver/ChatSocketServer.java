/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * The chat socket as the app's TcpClient / ChatClient / ChatProtHandler read it: TLS over TCP,
 * each packet an 8-byte header (int32 BE request number, int32 BE body length) and a UTF-8 JSON
 * body {"id":"<command>","val":{…}}. Replies carry the client's (negative) request number;
 * pushes ("on chat msg", "on join", "on leave", "on update") carry numbers >= 0.
 * Client commands: "auth" {token} (reply err "Invalid token" when the token is bad) and
 * "keep alive" {}. The socket belongs to a user, not a room.
 * Live chat (chat.livechat's LiveChatProtHandler): "live:call" {group_id, receiver} opens a call
 * (the receiver's devices get an FCM "lcc" push) and answers {call_id, result}; "live:reply",
 * "live:msg", "live:msg ack", "live:ping", "live:pong", "live:reconnect", "live:reconnect ack",
 * "live:trace" and "live:end" go on to the call's other party as "on live:…".
 */
package net.brabevel.stubserver;

import com.google.gson.JsonObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class ChatSocketServer {
    private final Store store;
    private SSLServerSocket server;
    private Thread acceptor;
    private volatile boolean running;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final AtomicInteger pushNo = new AtomicInteger();
    private final PushBox push;
    /** Live chat calls: call_id → {caller, receiver}. */
    private final Map<String, String[]> liveCalls = new LinkedHashMap<>();

    public ChatSocketServer(Store store, PushBox push) {
        this.store = store;
        this.push = push;
    }

    /** A live chat command from an authenticated account; fills the reply. */
    private synchronized void live(String accountId, String id, JsonObject val, JsonObject reply) {
        if (id.equals("live:call")) {
            String receiver = Json.str(val, "receiver");
            if (!isOnline(receiver) && store.fcmTokens(receiver).isEmpty()) {
                reply.addProperty("call_id", "");
                reply.addProperty("result", "no device");
                return;
            }
            String callId = Json.newId();
            liveCalls.put(callId, new String[]{accountId, receiver});
            push.toAccount(receiver, PushBox.data("type", "lcc", "group_id", Json.str(val, "group_id"),
                    "call_id", callId, "caller", accountId, "receiver", receiver));
            reply.addProperty("call_id", callId);
            reply.addProperty("result", "ok");
            return;
        }
        // The call named, else the latest call the account is in (acks and pings name none).
        String callId = Json.str(val, "call_id");
        String[] call = liveCalls.get(callId);
        if (call == null)
            for (Map.Entry<String, String[]> e : liveCalls.entrySet())
                if (Arrays.asList(e.getValue()).contains(accountId)) {
                    call = e.getValue();
                    callId = e.getKey();
                }
        if (call == null || !Arrays.asList(call).contains(accountId)) {
            reply.addProperty("err", "Not found call");
            return;
        }
        JsonObject out = val == null ? new JsonObject() : val.deepCopy();
        out.addProperty("call_id", callId);
        if (id.equals("live:reply") || id.equals("live:reconnect ack"))
            out.addProperty("receiver", accountId);
        if (id.equals("live:reconnect"))
            out.addProperty("caller", accountId);
        if (id.equals("live:msg")) {
            out.addProperty("account_id", accountId);
            out.addProperty("reg_dt", Json.now());
            out.addProperty("un_read", 1);
        }
        if (id.equals("live:end") || (id.equals("live:reply") && !"accept".equals(Json.str(val, "result"))))
            liveCalls.remove(callId);
        push(List.of(call[0].equals(accountId) ? call[1] : call[0]), "on " + id, out);
    }

    public void start(SSLContext ctx, int port) throws IOException {
        server = (SSLServerSocket) ctx.getServerSocketFactory()
                .createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        running = true;
        acceptor = new Thread(this::acceptLoop, "stubserver-chat-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Conn c : conns)
            c.close();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = server.accept();
                Conn c = new Conn(s);
                conns.add(c);
                Thread t = new Thread(c, "stubserver-chat-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running)
                    System.err.println("[stubserver] chat accept: " + e);
            }
        }
    }

    /** True when the account has at least one authenticated socket. */
    public boolean isOnline(String accountId) {
        for (Conn c : conns)
            if (accountId.equals(c.accountId))
                return true;
        return false;
    }

    /** Sends a push to every authenticated socket of the given accounts. */
    public void push(Collection<String> accountIds, String id, JsonObject val) {
        for (Conn c : conns)
            if (c.accountId != null && accountIds.contains(c.accountId))
                c.send(pushNo.getAndIncrement() & 0x7fffffff, id, val);
    }

    /** Closes every socket of an account (the app then reconnects and sends auth again). */
    public void disconnect(String accountId) {
        for (Conn c : new ArrayList<>(conns))
            if (accountId.equals(c.accountId))
                c.close();
    }

    private class Conn implements Runnable {
        final Socket socket;
        volatile String accountId;
        OutputStream out;

        Conn(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                while (running) {
                    int reqNo = in.readInt();
                    int length = in.readInt();
                    if (length < 0 || length > 64 * 1024 * 1024)
                        throw new IOException("bad length " + length);
                    byte[] body = new byte[length];
                    in.readFully(body);
                    handle(reqNo, new String(body, StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                // peer closed or stopped
            } finally {
                close();
            }
        }

        private void handle(int reqNo, String text) {
            JsonObject packet = Json.parseObject(text);
            String id = Json.str(packet, "id");
            JsonObject val = Json.obj(packet, "val");
            JsonObject reply = new JsonObject();
            if (id.equals("auth")) {
                try {
                    accountId = store.accountForToken(Json.str(val, "token"));
                } catch (ApiError e) {
                    accountId = null;
                    reply.addProperty("err", "Invalid token");
                }
            } else if (id.equals("keep alive")) {
                if (accountId == null)
                    reply.addProperty("err", "Not authenticated");
            } else if (id.startsWith("live:")) {
                if (accountId == null)
                    reply.addProperty("err", "Not authenticated");
                else
                    live(accountId, id, val, reply);
            } else {
                reply.addProperty("err", "Unknown command: " + id);
            }
            send(reqNo, id, reply);
        }

        synchronized void send(int reqNo, String id, JsonObject val) {
            JsonObject packet = new JsonObject();
            packet.addProperty("id", id);
            packet.add("val", val == null ? new JsonObject() : val);
            byte[] body = Json.GSON.toJson(packet).getBytes(StandardCharsets.UTF_8);
            ByteBuffer buf = ByteBuffer.allocate(8 + body.length);
            buf.putInt(reqNo).putInt(body.length).put(body);
            try {
                out.write(buf.array());
                out.flush();
            } catch (IOException | NullPointerException e) {
                close();
            }
        }

        void close() {
            conns.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
