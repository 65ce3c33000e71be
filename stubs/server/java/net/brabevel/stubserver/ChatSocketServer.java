/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * The chat socket as the app's TcpClient / ChatClient / ChatProtHandler read it: TLS over TCP,
 * each packet an 8-byte header (int32 BE request number, int32 BE body length) and a UTF-8 JSON
 * body {"id":"<command>","val":{…}}. Replies carry the client's (negative) request number;
 * pushes ("on chat msg", "on join", "on leave", "on update") carry numbers >= 0.
 * Client commands: "auth" {token} (reply err "Invalid token" when the token is bad) and
 * "keep alive" {}. The socket belongs to a user, not a room.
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
import java.util.Collection;
import java.util.List;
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

    public ChatSocketServer(Store store) {
        this.store = store;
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
            } else if (id.equals("live:call")) {
                reply.addProperty("call_id", "");
                reply.addProperty("result", "not support");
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
