/*
 * Seeds a two-member message-channel room holding one message and a poll. It then drives the app
 * from the room list into the chat, from the chat's bar into the poll detail screen, and picks the
 * second item and votes. Success is read back through voted(), which goes through the room listing
 * the server gives the account rather than reading the store's poll directly. server is fetched
 * once for the class, while phone() resets the device before each test.
 */
package net.brabevel.oitalk.chat;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.ChatHandler;
import net.brabevel.stubserver.Json;
import net.brabevel.stubserver.PollHandler;
import net.brabevel.stubserver.StubServer;
import net.brabevel.stubserver.Store;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 33: a poll made (on the web) in a message-channel room shows on the room's bar; from there
 * the user opens it, picks an item and votes, and the server counts the vote.
 */
@RunWith(RobolectricTestRunner.class)
public class PollJobTest {
    /**
     * Activity class names, matched by ChatScreens.next against the activity started next.
     */
    private static final String CHAT = "net.brabevel.oitalk.chat.ChatActivityV2";
    private static final String DETAIL = "net.brabevel.oitalk.chat.poll.PollDetailActivity";
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @Before
    public void phone() {
        ChatScreens.phone();
    }

    /** True when the account's vote in the room's poll is for the item, as the server lists the room. */
    private static boolean voted(Store.Chatroom room, Store.Account account, String item) {
        // Walks the account's recent-room listing and matches the room by _id; a room not listed
        // gives false.
        for (JsonElement r : ChatScreens.handler(ChatHandler.class).recentRooms(account._id, null, "")) {
            if (room._id.equals(r.getAsJsonObject().get("_id").getAsString())) {
                // Only the room's first poll is read, which is enough because the test adds
                // exactly one.
                for (JsonElement i : r.getAsJsonObject().getAsJsonArray("polls").get(0).getAsJsonObject().getAsJsonArray("items")) {
                    JsonObject o = i.getAsJsonObject();
                    if (item.equals(o.get("value").getAsString())) {
                        // Both checks must hold. After one vote for "중식당" that item reads
                        // i_selected true and poll_count 1, so the result is true. A second count
                        // or someone else's vote gives false.
                        return o.get("i_selected").getAsBoolean() && o.get("poll_count").getAsInt() == 1;
                    }
                }
            }
        }
        return false;
    }

    @Test
    public void pollOnTheRoomBarIsVotedOn() {
        AccountHandler accounts = ChatScreens.handler(AccountHandler.class);
        Store.Account me = ChatScreens.signedIn("chat.eun", "010-4520-1000", "김은");
        Store.Account yul = accounts.createAccount("chat.yul@naver.com", "010-4540-2000", "하율");
        Store.Chatroom room;
        synchronized (server.store) {
            room = new Store.Chatroom();
            room._id = Json.newId();
            room.creator_id = yul._id;
            room.group_id = Store.MAIN_GROUP_ID;
            room.name = "";
            // category "msg" makes this the message-channel kind of room the job is about.
            room.category = "msg";
            room.members.addAll(Arrays.asList(yul._id, me._id));
            room.reg_dt = room.update_dt = Json.now();
            server.store.rooms.put(room._id, room);
            JsonObject msg = new JsonObject();
            msg.addProperty("txt", "회식 장소 투표 올렸어요");
            ChatScreens.handler(ChatHandler.class).post(room, yul._id, 0, msg);
            // With the message: the app never syncs the room without its poll.
            ChatScreens.handler(PollHandler.class).addPoll(room._id, yul._id, "회식 장소",
                    Arrays.asList("한식당", "중식당"), 1, false);
        }

        // The room is opened through its list row, so ChatActivityV2 gets the intent the list
        // itself builds.
        ActivityController<? extends Activity> list = ChatScreens.roomList();
        ChatScreens.waitForText(list.get(), "회식 장소 투표 올렸어요");
        ChatScreens.row(list.get(), "회식 장소 투표 올렸어요").performClick();
        ActivityController<? extends Activity> chat = ChatScreens.next(list, CHAT);
        // The poll title showing means the bar is loaded, which is why the tap on v_chat_noti
        // comes after it.
        ChatScreens.waitForText(chat.get(), "회식 장소");

        chat.get().findViewById(R.id.v_chat_noti).performClick();
        ActivityController<? extends Activity> poll = ChatScreens.next(chat, DETAIL);
        ChatScreens.waitForText(poll.get(), "중식당");
        // The click goes to the row's v_item_container, the view that takes the pick, not to the
        // row itself.
        ChatScreens.row(poll.get(), "중식당").findViewById(R.id.v_item_container).performClick();
        // Idling lets the pick settle before voting, and the next idle lets the confirmation
        // dialog appear.
        AppHarness.idle();
        poll.get().findViewById(R.id.btn_voting).performClick();
        AppHarness.idle();
        // A poll that takes one vote asks before it is cast.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // until only polls for the vote to appear. The assert repeats the check so that a timeout
        // fails with a message.
        AppHarness.until(() -> voted(room, me, "중식당"));
        assertTrue("the server holds no vote for the picked item", voted(room, me, "중식당"));
    }
}
