/*
 * Robolectric scenarios for the chat tab: the room list, sending and receiving in an open room,
 * and a button on a shop's message. Rooms and messages are seeded straight into the stub server's
 * store through its handlers. Screens open through ChatScreens or the ChatRoomJobsTest helpers.
 * One test connects a ChatSocketPeer to the server's chat socket with the other member's token and
 * reads what that member is sent. After each test, ChatRoomJobsTest.closeOpened closes the screens
 * recorded in its opened list.
 */
package net.brabevel.oitalk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Arrays;

import net.brabevel.oitalk.MyHomeActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.webview.Params;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.ChatHandler;
import net.brabevel.stubserver.GroupHandler;
import net.brabevel.stubserver.Json;
import net.brabevel.stubserver.StubServer;
import net.brabevel.stubserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Jobs 24 and 26 from the chat tab's room list (hosted as ChatHomeFragment hosts it): the room list shows a room with its last
 * message; the room opens from the list, a text typed and sent there reaches the other member's
 * chat socket as "on chat msg", and the other member's answer shows in the open room; back on the
 * list, the room's row shows the reply the user sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * ChatScreens.next matches a started activity by this class name.
     */
    private static final String CHAT = "net.brabevel.oitalk.chat.ChatActivityV2";
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @Before
    public void phone() {
        ChatScreens.phone();
    }

    @After
    public void closeScreens() {
        // Only screens added to ChatRoomJobsTest.opened are closed here. The ones opened below
        // through roomList directly are not in that list.
        ChatRoomJobsTest.closeOpened();
    }

    @Test
    public void roomListShowsTheRoomWithItsLastMessage() {
        AccountHandler accounts = ChatScreens.handler(AccountHandler.class);
        Store.Account me = ChatScreens.signedIn("minji", "010-2210-1210", "윤민지");
        Store.Account jun = accounts.createAccount("jun@naver.com", "010-3210-2210", "서준");
        // The seeded message becomes the room's last message, which the list row is expected to
        // show.
        ChatScreens.roomWith(me, jun, "내일 회의 몇 시예요?");

        ActivityController<? extends Activity> main = ChatScreens.roomList();
        ChatScreens.waitForText(main.get(), "내일 회의 몇 시예요?");
    }

    @Test
    public void textSentInTheRoomReachesTheOtherMembersSocket() throws Exception {
        AccountHandler accounts = ChatScreens.handler(AccountHandler.class);
        Store.Account me = ChatScreens.signedIn("yunakang", "010-2310-1310", "강유나");
        Store.Account ho = accounts.createAccount("ho@naver.com", "010-3310-2310", "문호");
        Store.Chatroom room = ChatScreens.roomWith(me, ho, "점심 먹었어요?");

        // try-with-resources closes the peer's socket even when an assertion fails inside.
        try (ChatSocketPeer peer = new ChatSocketPeer(server.chatHost(), server.chatPort(),
                server.store.issueToken(ho._id))) {
            ActivityController<? extends Activity> main = ChatScreens.roomList();
            ChatScreens.waitForText(main.get(), "점심 먹었어요?");
            ChatScreens.row(main.get(), "점심 먹었어요?").performClick();
            ActivityController<? extends Activity> chat = ChatScreens.next(main, CHAT);
            ChatScreens.waitForText(chat.get(), "점심 먹었어요?");

            EditText input = chat.get().findViewById(R.id.et_reply);
            input.setText("네, 방금 먹었어요");
            AppHarness.idle();
            chat.get().findViewById(R.id.btn_send).performClick();

            JsonObject got = null;
            // This polls up to 60 × 300 ms = 18 s and ignores "on chat msg" packets whose txt
            // differs from the sent text.
            for (int i = 0; i < 60 && got == null; i++) {
                AppHarness.idleFor(Duration.ofMillis(300));
                JsonObject p = peer.next("on chat msg", 0);
                if (p != null && "네, 방금 먹었어요".equals(p.getAsJsonObject("val").getAsJsonObject("msg").get("txt").getAsString())) {
                    got = p;
                }
            }
            assertNotNull("the other member's socket got no \"on chat msg\"", got);
            // The packet must name the seeded room and credit the signed-in user as its creator.
            assertEquals(room._id, got.getAsJsonObject("val").get("room_id").getAsString());
            assertEquals(me._id, got.getAsJsonObject("val").get("creator_id").getAsString());

            // The answer from the other member comes in over the app's own socket.
            JsonObject answer = new JsonObject();
            answer.addProperty("txt", "맛있게 드셨어요");
            // The answer is posted as ho under the store's lock, and the open room must then show
            // it.
            synchronized (server.store) {
                ChatScreens.handler(ChatHandler.class).post(room, ho._id, 0, answer);
            }
            ChatScreens.waitForText(chat.get(), "맛있게 드셨어요");
            assertTrue(chat.get().findViewById(R.id.rv_list).isShown());
        }
    }

    @Test
    public void replySentInTheRoomShowsInTheListRow() {
        Store.Account me = ChatScreens.signedIn("chat.sora", "010-2410-1410", "정소라");
        Store.Account min = ChatScreens.handler(AccountHandler.class).createAccount("chat.min@naver.com", "010-3410-2410", "이민");
        ChatScreens.roomWith(me, min, "자료 보내 주실래요?");
        // openRoom adds the list and then the room to opened. Because closeOpened empties opened
        // after each test, index 0 is the list.
        ActivityController<? extends Activity> chat = ChatRoomJobsTest.openRoom("자료 보내 주실래요?");
        ActivityController<? extends Activity> list = ChatRoomJobsTest.opened.get(0);

        ChatScreens.type(chat.get(), R.id.et_reply, "지금 보낼게요");
        AppHarness.idle();
        chat.get().findViewById(R.id.btn_send).performClick();
        // sent polls the store for up to 30 s until the server holds the typed text.
        assertNotNull("the server holds no reply", ChatRoomJobsTest.sent(me._id, "지금 보낼게요"));
        chat.get().onBackPressed();
        // The list is restarted and resumed as if returned to, so it reloads and shows the sent
        // text as the room's last message.
        list.restart().resume();
        ChatScreens.waitForText(list.get(), "지금 보낼게요");
    }

    /** A shop's notice in the chat list with its parking-phone button: the tap opens the parking-phone page of that shop. */
    @Test
    public void parkingPhoneButtonOpensThePageOfTheShop() {
        Store.Account me = ChatScreens.signedIn("chat.hana55", "010-2555-1555", "오하나");
        Store.Account office = ChatScreens.handler(AccountHandler.class).createAccount("chat.office55@naver.com", "010-3555-2555", "주차관리");
        GroupHandler groups = ChatScreens.handler(GroupHandler.class);
        Store.Group shop = groups.createGroup(office._id, "주차 가게 55");
        // Setting the type to "shop" marks the group as a shop, and agree "yes" makes the user an
        // accepted member.
        shop.type = "shop";
        groups.addMember(shop._id, me._id).agree = "yes";
        synchronized (server.store) {
            // The room is built by hand: created by the shop's group id, filed under the main
            // group, with the shop and the user as members.
            Store.Chatroom room = new Store.Chatroom();
            room._id = Json.newId();
            room.creator_id = shop._id;
            room.group_id = Store.MAIN_GROUP_ID;
            room.name = "";
            room.category = "msg";
            room.members.addAll(Arrays.asList(shop._id, me._id));
            room.reg_dt = room.update_dt = Json.now();
            server.store.rooms.put(room._id, room);
            JsonObject msg = new JsonObject();
            msg.addProperty("txt", "주차폰 번호를 등록해 주세요");
            // A single button of type prk_phone_set with the label the test taps later.
            JsonObject button = new JsonObject();
            button.addProperty("type", "prk_phone_set");
            button.addProperty("name", "주차폰 등록");
            JsonArray buttons = new JsonArray();
            buttons.add(button);
            msg.add("buttons", buttons);
            ChatScreens.handler(ChatHandler.class).post(room, shop._id, 0, msg);
        }
        ActivityController<? extends Activity> chat = ChatRoomJobsTest.openRoom("주차폰 번호를 등록해 주세요");
        ChatScreens.waitForText(chat.get(), "주차폰 등록");
        ChatScreens.find(chat.get().getWindow().getDecorView(), "주차폰 등록").performClick();

        // This waits up to ChatScreens.WAIT for the activity the tap starts.
        Intent page = AppHarness.nextStartedActivity(ChatScreens.WAIT);
        assertNotNull("no page after the button", page);
        assertEquals(MyHomeActivity.class.getName(), page.getComponent().getClassName());
        // The page's URL carries the shop's group id, so it opens that shop's parking-phone page.
        assertEquals("/views/parking-phone.html?group_id=" + shop._id, ((Params) page.getSerializableExtra("params")).url);
    }
}
