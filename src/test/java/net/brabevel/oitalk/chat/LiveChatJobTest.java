package net.brabevel.oitalk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Map;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.StubServer;
import net.brabevel.stubserver.Store;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 38: a friend calls the user to a live chat (live:call over the chat socket); the call comes
 * to the phone as a push and opens the live chat screen, the user accepts, and messages go both
 * ways over the socket.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveChatJobTest {
    private static final String FCM_SERVICE = "net.brabevel.common.fcm.FCMService";
    private static final String LIVE_CHAT = "net.brabevel.oitalk.chat.livechat.LiveChatActivity";
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @Before
    public void phone() {
        ChatScreens.phone();
    }

    /** The live chat push the server sent to the user's phone, as FCM hands it to the app. */
    @SuppressWarnings("unchecked")
    private static void deliverCallPush(Store.Account me) throws Exception {
        Map<String, String> call = null;
        for (String token : server.store.fcmTokens(me._id)) {
            for (Map<String, String> data : server.push.take(token)) {
                if ("lcc".equals(data.get("type"))) {
                    call = data;
                }
            }
        }
        assertNotNull("no live chat push to the phone", call);
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : call.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
        Service service = Robolectric.buildService((Class<Service>) Class.forName(FCM_SERVICE)).create().get();
        ((FirebaseMessagingService) service).onMessageReceived(new RemoteMessage(bundle));
    }

    /** The next packet of this type the caller's socket gets, waiting (looper running) as AppHarness.until does. */
    private static JsonObject awaitPacket(ChatSocketPeer peer, String type) {
        JsonObject[] got = new JsonObject[1];
        AppHarness.until(() -> {
            try {
                return got[0] != null || (got[0] = peer.next(type, 0)) != null;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return got[0];
    }

    @Test
    public void liveChatCallAcceptedAndMessagesGoBothWays() throws Exception {
        AccountHandler accounts = ChatScreens.handler(AccountHandler.class);
        Store.Account me = ChatScreens.signedIn("chat.eun", "010-4520-1000", "김은");
        Store.Account ju = accounts.createAccount("chat.ju@naver.com", "010-4580-2000", "안주");

        try (ChatSocketPeer peer = new ChatSocketPeer(server.chatHost(), server.chatPort(),
                server.store.issueToken(ju._id))) {
            JsonObject call = new JsonObject();
            call.addProperty("group_id", Store.MAIN_GROUP_ID);
            call.addProperty("receiver", me._id);
            peer.send(-2, "live:call", call);
            JsonObject placed = peer.next("live:call", 10).getAsJsonObject("val");
            assertEquals("ok", placed.get("result").getAsString());
            String callId = placed.get("call_id").getAsString();

            deliverCallPush(me);
            Intent started = AppHarness.nextStartedActivity(ChatScreens.WAIT);
            assertNotNull("the call opened no screen", started);
            assertEquals(LIVE_CHAT, started.getComponent().getClassName());
            ActivityController<? extends Activity> live = AppHarness.launch(started);
            // The call rings a while before the user answers: the screen's own live chat socket,
            // opened in onResume, has connected and logged in by then (an answer sent before that
            // is dropped as "Not connected to server").
            AppHarness.idleFor(Duration.ofSeconds(3));
            live.get().findViewById(R.id.btn_reply).performClick();
            JsonObject reply = awaitPacket(peer, "on live:reply");
            assertNotNull("the caller got no answer", reply);
            assertEquals("accept", reply.getAsJsonObject("val").get("result").getAsString());

            JsonObject msg = new JsonObject();
            msg.addProperty("call_id", callId);
            msg.addProperty("seqno", "1");
            msg.addProperty("msg", "지금 상담 가능하세요?");
            peer.send(-3, "live:msg", msg);
            JsonObject ack = awaitPacket(peer, "on live:msg ack");
            assertNotNull("the phone did not take the message", ack);
            ChatScreens.waitForText(live.get(), "지금 상담 가능하세요?");

            ChatScreens.type(live.get(), R.id.et_reply, "네, 말씀하세요");
            AppHarness.idle();
            live.get().findViewById(R.id.btn_send).performClick();
            JsonObject got = awaitPacket(peer, "on live:msg");
            assertNotNull("the caller got no message", got);
            assertEquals("네, 말씀하세요", got.getAsJsonObject("val").get("msg").getAsString());
            live.close();
        }
    }
}
