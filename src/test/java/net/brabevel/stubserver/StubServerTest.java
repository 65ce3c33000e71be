/*
 * Drives the stub server over real HTTP and over the TLS chat socket, with a fresh server started
 * before each test and stopped after it. The test signs up and signs in two accounts through
 * signUpAndIn, runs start-up syncs and token checks for the first, then has it create a room and
 * post one message that the second receives as a push. call and multipart send requests, and read
 * parses each reply as a JSON envelope, from which data or errCode takes the data or err part.
 * Socket frames chat requests with a descending request number and matches each reply to it.
 */
package net.brabevel.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The stub backend driven the way the app's protocol does: the start path (version check, phone-check call,
 * sign-up, sign-in, start-up syncs) for two accounts, then one chat message from one to the other through
 * HTTP and the TLS chat socket (trusted through the build's trust store, as the app's TcpClient would).
 */
public class StubServerTest {
    /**
     * setUp replaces this for every test, so tests share no server or store state.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startPathThenChatMessageFromOneAccountToAnother() throws Exception {
        // The server's address must match the oitalk.server.url system property, which other tests
        // read to reach it.
        assertEquals(server.url(), System.getProperty("oitalk.server.url"));
        // The first account sends its device as a JSON object and the second as a map-like string,
        // so /auth2 is exercised with both forms.
        String[] a = signUpAndIn("a@example.com", "010-1111-2222", "가나", true);
        String[] b = signUpAndIn("b@example.com", "010-3333-4444", "다라", false);
        String aId = a[0], aToken = a[1], bId = b[0], bToken = b[1];

        // login syncs (S3/S4)
        JsonObject contacts = new JsonObject();
        contacts.addProperty("010-3333-4444", "친구");
        JsonObject sync = obj("ver", "v2", "sync_dt", "");
        sync.add("contacts", contacts);
        // Account a lists b's phone number as a contact, so the first returned contact must carry
        // b's account id.
        JsonArray friends = data(call("POST", "/accounts/" + aId + "/contacts/multi", aToken, sync))
                .getAsJsonArray("account_contacts");
        assertEquals(bId, friends.get(0).getAsJsonObject().getAsJsonObject("account").get("_id").getAsString());
        assertEquals(0, data(call("GET", "/account_blocks?offset=0&limit=0&sync_dt=", aToken, null)).getAsJsonArray("rows").size());
        assertEquals(0, data(call("GET", "/groups?group_sync_dt=&invitation_sync_dt=", aToken, null)).getAsJsonArray("groups").size());
        assertTrue(data(call("PUT", "/accounts/" + aId + "/badges/init", aToken, null)) != null);
        assertTrue(data(call("GET", "/holiday-tables?holiday_table_sync_dt=", aToken, null)).getAsJsonArray("rows").size() > 0);

        // tokens: -6 without, -7 with a bad one, refresh gives a working one
        assertEquals(-6, errCode(call("GET", "/groups", "", null)));
        assertEquals(-7, errCode(call("GET", "/groups", "bad", null)));
        // Expiring a's tokens in the store makes the sign-in token fail with -7. A refresh with
        // the client secret from sign-in (a[2]) then issues a token that works again.
        server.store.expireTokens(aId);
        assertEquals(-7, errCode(call("GET", "/accounts/" + aId, aToken, null)));
        JsonObject refresh = obj("account_id", aId, "client_secret", a[2], "device", "{model=x, id=fcm-a}");
        aToken = data(call("POST", "/auth/refresh", "", refresh)).get("token").getAsString();
        assertEquals(aId, data(call("GET", "/accounts/" + aId, aToken, null)).get("_id").getAsString());

        // both open the chat socket (TLS, 8-byte header) and authenticate
        Socket sa = new Socket(aToken);
        Socket sb = new Socket(bToken);
        assertEquals("Invalid token", new Socket("nope").authError);

        // A opens a 1:1 room with B (none yet), creates it on the first send
        String members = aId + "," + bId;
        // members is the comma-joined pair of ids, and the empty result shows that no room exists
        // for the pair before the create call.
        assertEquals(0, call("GET", "/chatrooms/find?group_id=" + Store.MAIN_GROUP_ID + "&type=nor&ver=0&party=false&members="
                + members, aToken, null).getAsJsonArray("data").size());
        JsonObject create = obj("type", "nor");
        create.add("members", Json.array(List.of(aId, bId)));
        String roomId = data(call("POST", "/chatrooms", aToken, create)).get("_id").getAsString();
        JsonObject send = obj("msg", "안녕하세요");
        send.addProperty("req_no", 1234L);
        // The client's req_no comes back in the reply. Posting the same body again returns the
        // same chat id, so the repeat with req_no 1234 does not create a second message.
        JsonObject sent = data(call("POST", "/chatrooms/" + roomId + "/chat", aToken, send));
        assertEquals(1234L, sent.get("req_no").getAsLong());
        assertEquals(sent.get("id"), data(call("POST", "/chatrooms/" + roomId + "/chat", aToken, send)).get("id"));

        // B gets it on the socket, as ChatProtHandler reads it
        Packet p = sb.next("on chat msg");
        // Pushes carry a non-negative number, while this class's own requests use negative ones,
        // so a push cannot be taken for a reply.
        assertTrue(p.reqNo >= 0);
        assertEquals(roomId, p.val.get("room_id").getAsString());
        assertEquals(sent.get("id").getAsString(), p.val.get("chat_id").getAsString());
        assertEquals(aId, p.val.get("creator_id").getAsString());
        assertEquals("안녕하세요", p.val.getAsJsonObject("msg").get("txt").getAsString());
        assertEquals(1, p.val.get("un_read").getAsInt());

        // B's room list and sync, then read-all: A and B's own socket hear "on update"
        JsonObject room = data(call("GET", "/chatrooms/recent?group_id=" + Store.MAIN_GROUP_ID + "&ver=0&sync_dt=", bToken, null))
                .getAsJsonArray("chat_rooms").get(0).getAsJsonObject();
        assertEquals(1, room.get("unread").getAsInt());
        JsonObject chats = data(call("GET", "/chatrooms/" + roomId + "/chat?last_id=&sync_dt=", bToken, null));
        assertEquals("안녕하세요", chats.getAsJsonArray("add").get(0).getAsJsonObject().getAsJsonObject("msg").get("txt").getAsString());
        // B's read-all pushes "on update" for the room to both sockets. Each next call skips
        // earlier packets on its socket, such as A's echo of its own message.
        call("PUT", "/chatrooms/" + roomId + "/readall", bToken, null);
        assertEquals(roomId, sa.next("on update").val.get("room_id").getAsString());
        assertEquals(roomId, sb.next("on update").val.get("room_id").getAsString());
        // A keep-alive after the pushes checks that B's socket still answers requests with
        // matching numbers.
        sb.keepAlive();
        sa.close();
        sb.close();
        // The server must have recorded nothing in unhandled() across every call this test made.
        assertTrue(server.unhandled().isEmpty());
    }

    /** S1–S3 for a new account: returns {accountId, token, clientSecret}. */
    private String[] signUpAndIn(String email, String phone, String name, boolean deviceAsObject) throws Exception {
        // The version check for app version 1.0.0 must report up_type 0 before the phone-check
        // steps run.
        JsonObject verify = data(call("POST", "/verify", "", obj("app_ver", "1.0.0", "os_type", "android")));
        assertEquals(0, verify.get("up_type").getAsInt());
        String e164 = Json.e164(phone);
        // The tranId from the phone-check request is used both to poll its state and, later, as
        // auth_call_tran_id in the sign-in body.
        String tranId = data(call("POST", "/auth/thinkcall-request", "", obj("ver", "v1", "mobi_e164", e164, "lan", "ko")))
                .get("tranId").getAsString();
        assertEquals("complete", data(call("GET", "/auth/thinkcall-state?tranId=" + tranId, "", null)).get("state").getAsString());
        // The account state reports joined as false here and, after the multipart sign-up, as
        // true.
        assertFalse(data(call("POST", "/accounts/state", "", obj("mobi_e164", e164))).get("joined").getAsBoolean());

        JsonObject join = obj("ver", "v3", "email", email, "mobi_phone", phone, "name", name, "lan", "ko", "nation", "KR");
        byte[] photo = ("photo of " + name).getBytes(StandardCharsets.UTF_8);
        JsonObject account = data(multipart("/accounts", join, photo)).getAsJsonObject("account");
        // The photo URL from the sign-up reply is fetched back and compared by MD5 with the
        // uploaded bytes, so the server must serve the same file it received.
        byte[] served = get(account.getAsJsonObject("photo").get("url").getAsString());
        assertEquals(FileHandler.md5(photo), FileHandler.md5(served));
        assertTrue(data(call("POST", "/accounts/state", "", obj("mobi_e164", e164))).get("joined").getAsBoolean());

        JsonObject auth = obj("ver", "3", "email", email, "mobi_phone", phone, "nation", "KR", "auth_call_tran_id", tranId);
        if (deviceAsObject)
            auth.add("device", obj("id", "fcm-" + name, "app_ver", "1.0.0"));
        else
            auth.addProperty("device", "{app_ver=1.0.0, id=fcm-" + name + "}");
        JsonObject d = data(call("POST", "/auth2", "", auth));
        assertEquals(account.get("_id"), d.getAsJsonObject("account").get("_id"));
        // A second /auth2 carrying only email and phone must fail with error code -33.
        assertEquals(-33, errCode(call("POST", "/auth2", "", obj("email", email, "mobi_phone", phone))));
        // The order is fixed for callers: index 0 is the account id, 1 the token and 2 the client
        // secret, which the token-refresh step reads as a[2].
        return new String[]{account.get("_id").getAsString(), d.get("token").getAsString(), d.get("client_secret").getAsString()};
    }

    // ----- HTTP the way the app's stacks send it -----

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        // Arguments are taken as key/value pairs. An odd trailing key is dropped because the loop
        // stops once i + 1 reaches the length, so obj("a", "1", "b") gives {"a":"1"}.
        for (int i = 0; i + 1 < kv.length; i += 2)
            o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static JsonObject data(JsonObject envelope) {
        // Any envelope with an err member fails the test here, so callers of data never see an
        // error reply. Expected errors go through errCode instead.
        assertFalse("error: " + envelope, envelope.has("err"));
        return envelope.getAsJsonObject("data");
    }

    private static int errCode(JsonObject envelope) {
        return envelope.getAsJsonObject("err").get("code").getAsInt();
    }

    private JsonObject call(String method, String path, String token, JsonObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("x-access-token", token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return read(c, method);
    }

    private JsonObject multipart(String path, JsonObject data, byte[] file) throws Exception {
        // nanoTime makes the boundary differ from call to call.
        String boundary = "----stubserver" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"data\"\r\n"
                + "Content-Type: application/json; charset=UTF-8\r\n\r\n" + data + "\r\n").getBytes(StandardCharsets.UTF_8));
        // The same bytes are sent in both the orgfile and thumbfile parts, each named p.jpg.
        for (String part : new String[]{"orgfile", "thumbfile"}) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part + "\"; filename=\"p.jpg\"\r\n"
                    + "Content-Type: multipart/form-data\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(file);
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The boundary followed by "--" closes the multipart body.
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("x-access-token", "");
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toByteArray());
        }
        return read(c, "POST");
    }

    private static JsonObject read(HttpURLConnection c, String method) throws Exception {
        int status = c.getResponseCode();
        // Statuses of 400 and above are read from the error stream, because HttpURLConnection's
        // getInputStream throws for them. Either way, the body is parsed as a JSON envelope.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        if (method.equals("GET"))
            assertEquals("no-store", c.getHeaderField("Cache-Control"));
        return Json.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    // ----- the chat socket the way TcpClient / ChatClient speak it -----

    private static class Packet {
        int reqNo;
        String id;
        JsonObject val;
    }

    private static class Socket {
        /**
         * One counter is shared by every Socket and is decremented before each request, so
         * requests are numbered -1, -2, -3 and so on. The counter is static, so a second test in
         * the same run would continue from where the first stopped.
         */
        private static int reqNo;
        final SSLSocket s;
        final DataInputStream in;
        final DataOutputStream out;
        String authError;

        Socket(String token) throws Exception {
            s = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
            s.connect(new InetSocketAddress(System.getProperty("oitalk.chat.host"),
                    Integer.parseInt(System.getProperty("oitalk.chat.port"))), 30000);
            s.setSoTimeout(10000);
            in = new DataInputStream(s.getInputStream());
            out = new DataOutputStream(s.getOutputStream());
            // Authentication is the first request on every socket, and the constructor returns
            // only after its reply.
            Packet reply = request("auth", "{\"token\":\"" + token + "\"}");
            authError = reply.val.has("err") ? reply.val.get("err").getAsString() : null;
        }

        Packet request(String id, String body) throws Exception {
            int no = --reqNo;
            byte[] bytes = ("{\"id\":\"" + id + "\",\"val\":" + body + "}").getBytes(StandardCharsets.UTF_8);
            out.writeInt(no);
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
            Packet p = read();
            // The next packet must carry this request's number, so a push arriving before the
            // reply fails the request. Pushes are therefore read only through next.
            assertEquals(no, p.reqNo);
            return p;
        }

        void keepAlive() throws Exception {
            assertFalse(request("keep alive", "{}").val.has("err"));
        }

        Packet read() throws Exception {
            Packet p = new Packet();
            p.reqNo = in.readInt();
            // The 4-byte length is read first and sizes the buffer, which readFully then fills
            // completely before parsing.
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            JsonObject o = Json.parseObject(new String(body, StandardCharsets.UTF_8));
            p.id = o.get("id").getAsString();
            p.val = o.getAsJsonObject("val");
            return p;
        }

        /** The next push with this id (others, e.g. the echo of one's own message, are passed over). */
        Packet next(String id) throws Exception {
            // The loop has no exit other than a matching id. If none arrives, the 10-second read
            // timeout set in the constructor ends the wait with an exception.
            while (true) {
                Packet p = read();
                if (p.id.equals(id))
                    return p;
            }
        }

        void close() throws Exception {
            s.close();
        }
    }
}
