/*
 * Tests a notification reply typed while the server cannot be reached. The reply is sent through
 * the receiver while the router is marked unreachable, and the test checks that the server has no
 * such chat. It then broadcasts connected to the same receiver and polls the server's store until
 * the queued reply appears in the room.
 */
package net.brabevel.oitalk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.RemoteInput;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import java.time.Duration;

import net.brabevel.oitalk.OiTalkReceiver;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.StubServer;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 84, a reply typed on a message's notification while the phone is offline: it waits in the
 * app's queue and reaches the room once the network is back.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineQuickReplyTest {
    /**
     * The stub server is shared by the class and read only while holding its store lock.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    /**
     * Finds a chat in the room by the account whose txt equals the text. Chats without txt are
     * skipped, and null means no such chat is on the server yet.
     */
    private static Store.Chat reply(Store.Chatroom room, String accountId, String text) {
        synchronized (server.store) {
            for (Store.Chat c : server.store.chats.values())
                if (c.room_id.equals(room._id) && c.creator_id.equals(accountId) && c.msg.has("txt")
                        && text.equals(c.msg.get("txt").getAsString()))
                    return c;
        }
        return null;
    }

    private static void broadcast(Intent intent) {
        // Sets an explicit component so the broadcast reaches OiTalkReceiver, then lets two
        // seconds pass for its work.
        intent.setComponent(new ComponentName(AppHarness.app(), OiTalkReceiver.class));
        AppHarness.app().sendBroadcast(intent);
        AppHarness.idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void replyTypedOfflineIsSentWhenTheNetworkIsBack() {
        ChatScreens.phone();
        Store.Account me = ChatScreens.signedIn("api.reply", "010-4106-0001", "답장회원");
        Store.Account friend = ChatScreens.handler(AccountHandler.class)
                .createAccount("api.replyfriend@naver.com", "010-4106-0002", "친구");
        Store.Chatroom room = ChatScreens.roomWith(me, friend, "어디쯤이야?");

        // The room's group and room ids tell the receiver which room the reply belongs to.
        Intent typed = new Intent("net.brabevel.oitalk.chat_reply")
                .putExtra("group_id", room.group_id).putExtra("room_id", room._id);
        Bundle text = new Bundle();
        text.putCharSequence("key_chat_reply", "곧 도착해");
        // Puts the typed text under key_chat_reply as reply results, in the same place a
        // notification's reply action would put them.
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("key_chat_reply").build()}, typed, text);

        // The network is cut only while the reply is handed over, and finally restores it even if
        // the broadcast throws.
        server.router.unreachable = true;
        try {
            broadcast(typed);
        } finally {
            server.router.unreachable = false;
        }
        // Nothing with this text may reach the server while it is unreachable.
        assertNull("sent while offline", reply(room, me._id, "곧 도착해"));

        // A connected broadcast to the same receiver is what should make the queued reply go out.
        broadcast(new Intent("connected"));
        // Polls at most 30 times, 300 ms apart, which is about 9 seconds, and stops as soon as the
        // reply is found.
        for (int i = 0; i < 30 && reply(room, me._id, "곧 도착해") == null; i++)
            AppHarness.idleFor(Duration.ofMillis(300));
        Store.Chat sent = reply(room, me._id, "곧 도착해");
        assertNotNull("the reply typed offline never reached the room", sent);
        assertEquals(room._id, sent.room_id);
    }
}
