/*
 * Tests secret messages, those whose msg carries bomb true. say() posts as the other member only
 * once the user is online on the chat socket, so the open room receives the message live. The
 * first test waits for a received secret message to vanish while the ordinary one stays, then
 * turns the secret button on and checks the reply is stored with bomb true. The second checks that
 * a secret emoticon without text leaves the room open. The third checks that a group with
 * disable_boom_chat hides the button.
 */
package net.brabevel.oitalk.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

import java.time.Duration;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.group.GroupScreens;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.testing.Screens;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.ChatHandler;
import net.brabevel.stubserver.StubServer;
import net.brabevel.stubserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 31 in an open room: secret messages vanish after reading and are sent as secret.
 */
@RunWith(RobolectricTestRunner.class)
public class SecretMessageJobTest {
    /**
     * Fetched when the class loads, so say() can reach it from a static context.
     */
    private static final StubServer server = AppHarness.server();

    @Before
    public void phone() {
        ChatScreens.phone();
    }

    @After
    public void closeScreens() {
        ChatRoomJobsTest.closeOpened();
    }

    /** The other member sends this message once the open room is on the chat socket. */
    static void say(Store.Chatroom room, Store.Account from, Store.Account to, JsonObject msg) {
        // Blocks until the chat server lists the recipient as online. One more second of idle time
        // then passes before the message is posted.
        AppHarness.until(() -> server.chat.isOnline(to._id));
        AppHarness.idleFor(Duration.ofSeconds(1));
        synchronized (server.store) {
            ChatScreens.handler(ChatHandler.class).post(room, from._id, 0, msg);
        }
    }


    @Test
    public void secretMessagesVanishAfterReadingAndAreSentAsSecret() {
        AccountHandler accounts = ChatScreens.handler(AccountHandler.class);
        Store.Account me = ChatScreens.signedIn("chat.eun", "010-4520-1000", "김은");
        Store.Account ha = accounts.createAccount("chat.ha@naver.com", "010-4550-2000", "문하");
        // roomWith seeds the room with its first message, and openRoom opens the room by that same
        // text.
        Store.Chatroom room = ChatScreens.roomWith(me, ha, "비밀 얘기 하나 할게요");
        ActivityController<? extends Activity> chat = ChatRoomJobsTest.openRoom("비밀 얘기 하나 할게요");

        // The other's secret message, read in the open room, counts down and then is gone.
        JsonObject secret = new JsonObject();
        secret.addProperty("txt", "현관 비밀번호는 1234");
        secret.addProperty("bomb", true);
        say(room, ha, me, secret);
        ChatScreens.waitForText(chat.get(), "현관 비밀번호는 1234");
        // Polls at most 200 times at 300 ms each, about 60 seconds in all, and stops as soon as
        // the text is gone.
        for (int i = 0; i < 200 && Screens.texts(chat.get()).contains("현관 비밀번호는 1234"); i++) {
            AppHarness.idleFor(Duration.ofMillis(300));
        }
        assertFalse("the secret message is still shown", Screens.texts(chat.get()).contains("현관 비밀번호는 1234"));
        // The ordinary first message must still be there, so only the secret message vanished.
        assertTrue(Screens.texts(chat.get()).contains("비밀 얘기 하나 할게요"));

        // With the secret button on, what the user sends goes as a secret message.
        chat.get().findViewById(R.id.btn_bomb).performClick();
        ChatScreens.type(chat.get(), R.id.et_reply, "알겠어요, 지울게요");
        AppHarness.idle();
        chat.get().findViewById(R.id.btn_send).performClick();
        Store.Chat mine = ChatRoomJobsTest.sent(me._id, "알겠어요, 지울게요");
        assertNotNull(mine);
        // has() is checked first, so a reply stored without bomb fails the assertion instead of
        // throwing.
        assertTrue("sent as a plain message", mine.msg.has("bomb") && mine.msg.get("bomb").getAsBoolean());
    }

    @Test
    public void secretEmoticonWithoutTextShowsInTheRoom() {
        AccountHandler accounts = ChatScreens.handler(AccountHandler.class);
        Store.Account me = ChatScreens.signedIn("chat.eun", "010-4520-1000", "김은");
        Store.Account na = accounts.createAccount("chat.na@naver.com", "010-4550-3000", "윤나");
        Store.Chatroom room = ChatScreens.roomWith(me, na, "이모티콘 하나 보낼게요");
        ActivityController<? extends Activity> chat = ChatRoomJobsTest.openRoom("이모티콘 하나 보낼게요");

        // A secret message with only a big emoticon and no text is shown like any other.
        JsonObject secret = new JsonObject();
        secret.addProperty("emoticon", "(하트)");
        secret.addProperty("bomb", true);
        say(room, na, me, secret);
        // There is no text to wait for, so a fixed two seconds of idle time lets the message
        // arrive and be drawn.
        AppHarness.idleFor(Duration.ofSeconds(2));
        assertTrue(Screens.texts(chat.get()).contains("이모티콘 하나 보낼게요"));
        // isFinishing false means the emoticon-only secret message did not close the room.
        assertFalse(chat.get().isFinishing());
    }

    @Test
    public void groupThatTurnsSecretMessagesOffOffersNoSecretButton() {
        Store.Account me = GroupScreens.account("chat.secret31", "010-4593-3101", "비밀회원");
        Store.Account lead = GroupScreens.account("chat.lead31", "010-4593-3102", "총무님");
        Store.Group g = GroupScreens.groups().createGroup(lead._id, "산악회");
        GroupScreens.groups().addMember(g._id, me._id).agree = "yes";
        JsonObject ui = new JsonObject();
        // This group ui flag is the only thing that separates this room from the open rooms above.
        ui.addProperty("disable_boom_chat", true);
        synchronized (server.store) {
            g.ui = ui;
        }
        RoomMembersJobTest.room(g._id, "이번 산행 코스 공유해요", lead, me);
        GroupScreens.logIn(me);

        ActivityController<FragmentActivity> list = Robolectric.buildActivity(FragmentActivity.class).setup();
        ChatRoomJobsTest.opened.add(list);
        list.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ChatroomListFragment.newInstance(g._id, "")).commitNow();
        ChatScreens.waitForText(list.get(), "이번 산행 코스 공유해요");
        ChatScreens.row(list.get(), "이번 산행 코스 공유해요").performClick();
        ActivityController<? extends Activity> chat = ChatScreens.next(list, ChatActivityV2.class.getName());
        ChatRoomJobsTest.opened.add(chat);
        ChatScreens.waitForText(chat.get(), "이번 산행 코스 공유해요");

        // isShown is false if the button or any of its ancestors is not visible.
        assertFalse("the secret button is offered", chat.get().findViewById(R.id.btn_bomb).isShown());
    }
}
