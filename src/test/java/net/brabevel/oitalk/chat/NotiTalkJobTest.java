/*
 * Seeds a room on the stub server whose creator is an apartment account, posts one message in it
 * and retypes that message as "noti". It then opens NotiTalkActivity with the extras the main
 * screen passes and waits for the notice's text to appear. All seeding happens before the launch,
 * so the screen's first load can already find the notice. The store edits run inside
 * synchronized(server.store), the same lock the other chat tests take around store changes.
 */
package net.brabevel.oitalk.chat;


import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import java.util.Arrays;

import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.ChatHandler;
import net.brabevel.stubserver.Json;
import net.brabevel.stubserver.StubServer;
import net.brabevel.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 37: the apartment's noti-talk room, opened as the main screen opens it (group_id = the
 * apartment's account id, type "noti"), shows the notice the server holds with its text.
 */
@RunWith(RobolectricTestRunner.class)
public class NotiTalkJobTest {
    @Before
    public void phone() {
        ChatScreens.phone();
    }

    @Test
    public void noticeOnTheServerShowsWithItsText() {
        StubServer server = AppHarness.server();
        Store.Account me = ChatScreens.signedIn("notitalk.na", "010-4500-1000", "한나래");
        Store.Account apt = ChatScreens.handler(AccountHandler.class)
                .createAccount("notitalk.apt@naver.com", "010-4500-2000", "햇살아파트");
        synchronized (server.store) {
            Store.Chatroom room = new Store.Chatroom();
            room._id = Json.newId();
            room.creator_id = apt._id;
            // The room itself stays in MAIN_GROUP_ID; only the intent below carries the
            // apartment's account id as group_id.
            room.group_id = Store.MAIN_GROUP_ID;
            room.name = "";
            room.members.addAll(Arrays.asList(apt._id, me._id));
            room.reg_dt = room.update_dt = Json.now();
            server.store.rooms.put(room._id, room);
            JsonObject msg = new JsonObject();
            msg.addProperty("txt", "내일 오전 10시 단수 예정입니다");
            // post returns the stored chat, and its type is switched to "noti" while the lock is
            // still held, before the app can read it.
            ChatScreens.handler(ChatHandler.class).post(room, apt._id, 0, msg).type = "noti";
        }
        Intent intent = new Intent(AppHarness.app(), NotiTalkActivity.class);
        // group_id is the apartment account's _id, not the room's group_id.
        intent.putExtra("group_id", apt._id);
        intent.putExtra("type", "noti");
        ActivityController<? extends Activity> screen = AppHarness.launch(intent);
        // Passes once the notice text is drawn anywhere on the screen; no particular view is
        // checked.
        ChatScreens.waitForText(screen.get(), "내일 오전 10시 단수 예정입니다");
    }
}
