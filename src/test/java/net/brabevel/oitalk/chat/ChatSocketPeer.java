/*
 * Opens a TLS socket to the stub's chat port and starts a daemon thread that turns each incoming
 * frame into a JSON object on a queue. It then sends an auth packet carrying the token and waits
 * up to 10 seconds for the "auth" reply. Construction fails when that reply is missing or its val
 * has "err". Callers then send packets and take replies by id with next. Closing the socket makes
 * the reader's blocking read throw, which ends the thread.
 */
package net.brabevel.oitalk.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The other member's phone, as far as the chat socket goes: a TLS connection to the stub's chat
 * port, authenticated with that member's token, keeping every packet the server sends it
 * (8-byte header: request number, body length; JSON body {"id", "val"}).
 */
final class ChatSocketPeer implements AutoCloseable {
    private final SSLSocket socket;
    private final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();

    ChatSocketPeer(String host, int port, String token) throws Exception {
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        socket = (SSLSocket) ctx.getSocketFactory().createSocket(host, port);
        // The reader must run before next is called, since next only polls the queue this thread
        // fills.
        Thread reader = new Thread(this::read, "chat-peer");
        reader.setDaemon(true);
        reader.start();
        JsonObject val = new JsonObject();
        val.addProperty("token", token);
        send(-1, "auth", val);
        JsonObject reply = next("auth", 10);
        if (reply == null || reply.getAsJsonObject("val").has("err")) {
            throw new IllegalStateException("chat socket auth failed: " + reply);
        }
    }

    private void read() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                // The request number in the header is read and dropped; replies are matched only
                // by their "id".
                in.readInt();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                received.add(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            }
        } catch (IOException e) {
            // closed
        }
    }

    /**
     * Synchronized so that packets sent from two threads cannot interleave their header and body
     * bytes on the stream.
     */
    synchronized void send(int reqNo, String id, JsonObject val) throws IOException {
        JsonObject packet = new JsonObject();
        packet.addProperty("id", id);
        packet.add("val", val);
        byte[] body = packet.toString().getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        // Example: a 20-byte body goes out as one 28-byte frame made of the request number, the
        // int 20, and then the body.
        out.write(ByteBuffer.allocate(8 + body.length).putInt(reqNo).putInt(body.length).put(body).array());
        out.flush();
    }

    /** The next packet with this id, waiting up to seconds; null when none came. */
    JsonObject next(String id, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        do {
            // Any packet taken here whose id differs is discarded, so later calls to next never
            // see it.
            JsonObject p = received.poll(seconds == 0 ? 0 : 200, TimeUnit.MILLISECONDS);
            if (p != null && id.equals(p.get("id").getAsString())) {
                return p;
            }
        } while (System.currentTimeMillis() < end || !received.isEmpty());
        return null;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
