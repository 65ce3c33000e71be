/*
 * Covers rooms whose members the phone has not loaded. room() writes a room straight into the stub
 * server's store, outside the app, with a first message from the first member. One test checks
 * that both the personal room list and a group's room list name such rooms after their members
 * instead of showing EMPTY. The other opens ChatActivityV2 from a push payload alone and waits
 * until the sender's name has replaced "알 수 없음" and the block bar shows. room() is shared with
 * ReadStateJobTest and SecretMessageJobTest.
 */
package net.brabevel.oitalk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.group.GroupScreens;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.testing.Screens;
import net.brabevel.stubserver.ChatHandler;
import net.brabevel.stubserver.Json;
import net.brabevel.stubserver.PushBox;
import net.brabevel.stubserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Jobs 23, 24, 34 and 36 with rooms whose members the phone has not loaded yet: a group's room and
 * an apartment's notice room are listed under their members' names, and a room opened from a
 * stranger's message push shows who wrote and offers to block or report them.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomMembersJobTest {
    /**
     * The text the list would show for a room with no named members. Both list checks assert that
     * it is absent.
     */
    private static final String EMPTY = "(대화 상대 없음)";

    @Before
    public void phone() {
        ChatScreens.phone();
    }

    @After
    public void closeScreens() {
        ChatRoomJobsTest.closeOpened();
    }

    /** A room on the server of the group with these members, the first one's message in it. */
    static Store.Chatroom room(String groupId, String text, Store.Account... members) {
        Store store = AppHarness.server().store;
        synchronized (store) {
            Store.Chatroom room = new Store.Chatroom();
            room._id = Json.newId();
            room.creator_id = members[0]._id;
            room.group_id = groupId;
            room.name = "";
            for (Store.Account m : members)
                room.members.add(m._id);
            // one2one_members gets a copy of members as they stand here.
            room.one2one_members = new ArrayList<>(room.members);
            room.reg_dt = room.update_dt = Json.now();
            store.rooms.put(room._id, room);
            JsonObject msg = new JsonObject();
            msg.addProperty("txt", text);
            // The message is posted while the lock is still held, so the room is never stored
            // without it.
            ChatScreens.handler(ChatHandler.class).post(room, members[0]._id, 0, msg);
            return room;
        }
    }

    @Test
    public void groupAndNoticeRoomsAreListedUnderTheirMembersNames() {
        Store.Account me = GroupScreens.account("chat.rooms23", "010-4593-2301", "목록회원");
        Store.Account cook = GroupScreens.account("chat.cook23", "010-4593-2302", "요리반장");
        Store.Account apt = GroupScreens.account("chat.apt23", "010-4593-2303", "푸른아파트");
        Store.Group g = GroupScreens.groups().createGroup(cook._id, "요리 동호회");
        GroupScreens.groups().addMember(g._id, me._id).agree = "yes";
        room(g._id, "이번 주 메뉴 정해요", cook, me);
        // The notice room lives in MAIN_GROUP_ID, with the apartment account as creator and
        // author.
        room(Store.MAIN_GROUP_ID, "내일 단수 예정입니다", apt, me);
        GroupScreens.logIn(me);

        ActivityController<FragmentActivity> personal = ChatScreens.roomList();
        ChatRoomJobsTest.opened.add(personal);
        // The wait is for the apartment's name, not the message, because the point is that the
        // room is listed under a member's name.
        ChatScreens.waitForText(personal.get(), "푸른아파트");
        // The placeholder check runs only after the name is drawn, so rows that are still loading
        // cannot pass it.
        assertFalse(Screens.texts(personal.get()).contains(EMPTY));

        // The group's list gets its own host activity, since ChatroomListFragment takes the group
        // id when it is created.
        ActivityController<FragmentActivity> group = Robolectric.buildActivity(FragmentActivity.class).setup();
        ChatRoomJobsTest.opened.add(group);
        group.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ChatroomListFragment.newInstance(g._id, "")).commitNow();
        ChatScreens.waitForText(group.get(), "요리반장");
        assertFalse(Screens.texts(group.get()).contains(EMPTY));
    }

    @Test
    public void roomOpenedFromAStrangersPushShowsWhoWroteAndTheBlockBar() {
        Store.Account me = GroupScreens.account("chat.push23", "010-4593-2311", "푸시회원");
        Store.Account stranger = GroupScreens.account("chat.stranger23", "010-4593-2312", "낯선이웃");
        Store.Chatroom room = room(Store.MAIN_GROUP_ID, "택배 잘못 왔어요", stranger, me);
        GroupScreens.logIn(me);

        // What the message push's notification opens: the room, from the push's data alone.
        Map<String, String> data = PushBox.data("type", "cm", "group_id", room.group_id, "room_id", room._id,
                "chat_id", ChatRoomJobsTest.sent(stranger._id, "택배 잘못 왔어요")._id, "creator_id", stranger._id, "msg", "택배 잘못 왔어요", "repl", "true", "bomb", "false");
        Bundle payload = new Bundle();
        // Entries whose value is null are left out of the payload bundle.
        for (Map.Entry<String, String> e : data.entrySet())
            if (e.getValue() != null)
                payload.putString(e.getKey(), e.getValue());
        // The whole push arrives as the Bundle extra "payload", and the intent carries nothing
        // about the room besides it.
        ActivityController<? extends Activity> chat = AppHarness.launch(
                new Intent(AppHarness.app(), ChatActivityV2.class).putExtra("payload", payload));
        ChatRoomJobsTest.opened.add(chat);
        ChatScreens.waitForText(chat.get(), "낯선이웃");
        // The views that name the sender are redrawn one by one once he is loaded: wait for the last.
        AppHarness.until(() -> !Screens.texts(chat.get()).contains("알 수 없음"));
        assertFalse(Screens.texts(chat.get()).contains("알 수 없음"));
        // The block menu bar must be visible for a room with a stranger.
        assertEquals(View.VISIBLE, chat.get().findViewById(R.id.v_chat_block_menu).getVisibility());
    }
}
