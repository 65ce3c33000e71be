/*
 * Robolectric scenarios inside a chat room, plus static helpers that ChatJobsTest also uses.
 * openRoom and the group-chat test add every controller they create to the static opened list.
 * closeOpened, which runs after each test here and in ChatJobsTest, closes those controllers
 * newest first and empties the list. sent and roomOf poll the stub server's store under its lock
 * for a message. pick and the rename step drive a screen that returns a result, then pass that
 * result back to the asking screen through receiveResult before restarting it.
 */
package net.brabevel.oitalk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.contact.PhoneBookProvider;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.ChatHandler;
import net.brabevel.stubserver.StubServer;
import net.brabevel.stubserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Jobs 25 and 32 in the room the user reaches: a chat started from the chat tab's button with
 * friends picked from the list, a member added from the room's drawer; the room's rename, mute
 * and leave. Also the room helpers of this package's message tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomJobsTest {
    /**
     * ChatScreens.next matches started activities by these class names.
     */
    private static final String CONTACTS = "net.brabevel.oitalk.contact.ContactExpandableActivity";
    private static final String CHAT = "net.brabevel.oitalk.chat.ChatActivityV2";
    private static final String RENAME = "net.brabevel.oitalk.chat.ChatRoomRenameActivity";
    /**
     * The server is fetched once, when the class loads, and the static helpers share it.
     */
    private static final StubServer server = AppHarness.server();

    /** The screens a test opened; closed after it, as the chat socket serves one open room. */
    static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        closeOpened();
    }

    /** Closes the screens the test opened, last first. */
    static void closeOpened() {
        // Closing from the end closes each room before the list that opened it.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).close();
        }
        opened.clear();
        // Idling lets the destroyed screens' pending work run before the next test.
        AppHarness.idle();
    }

    @Before
    public void phone() {
        ChatScreens.phone();
    }

    /** The friends picked on the contact screen (rows tapped, then OK) go back to the screen that asked. */
    private static void pick(ActivityController<? extends Activity> asker, String... names) {
        ActivityController<? extends Activity> contacts = ChatScreens.next(asker, CONTACTS);
        // The intent that started the picker is kept so the result can be delivered against that
        // same request.
        Intent asked = AppHarness.lastStartedIntent();
        RecyclerView list = contacts.get().findViewById(R.id.rv_list);
        ChatScreens.waitForText(contacts.get(), names[0]);
        for (String name : names) {
            // The list scrolls by half its height, up to 10 times with 200 ms idles, until a row
            // for the name is bound.
            for (int i = 0; i < 10 && ChatScreens.find(list, name) == null; i++) {
                list.scrollBy(0, list.getHeight() / 2);
                AppHarness.idleFor(Duration.ofMillis(200));
            }
            ChatScreens.row(contacts.get(), name).performClick();
            AppHarness.idle();
        }
        // btn_text confirms the picks, and the picker finishes with its result intent.
        contacts.get().findViewById(R.id.btn_text).performClick();
        AppHarness.idle();
        assertTrue(contacts.get().isFinishing());
        Intent result = shadowOf(contacts.get()).getResultIntent();
        contacts.pause().stop().destroy();
        // The result is handed to the asker by hand, and the asker is then restarted and resumed
        // as if returned to.
        shadowOf(asker.get()).receiveResult(asked, Activity.RESULT_OK, result);
        asker.restart().resume();
        AppHarness.idle();
    }

    /** The message the account sent with this text, as the server holds it (waiting for it to come). */
    static Store.Chat sent(String accountId, String text) {
        // This polls up to 100 × 300 ms = 30 s. Messages without a txt field are passed over, and
        // the first match in the map's order is returned.
        for (int i = 0; i < 100; i++) {
            synchronized (server.store) {
                for (Store.Chat c : server.store.chats.values()) {
                    if (c.creator_id.equals(accountId) && c.msg.has("txt") && text.equals(c.msg.get("txt").getAsString())) {
                        return c;
                    }
                }
            }
            AppHarness.idleFor(Duration.ofMillis(300));
        }
        return null;
    }

    static Store.Chatroom roomOf(String accountId, String text) {
        Store.Chat c = sent(accountId, text);
        // Returns null when no such message arrived in time.
        return c == null ? null : server.store.rooms.get(c.room_id);
    }

    @Test
    public void groupChatStartedFromTheChatTabThenAMemberAdded() {
        // The user is signed out first so that ChatScreens.logIn signs this account in.
        AppHarness.signOut();
        AccountHandler accounts = ChatScreens.handler(AccountHandler.class);
        Store.Account me = accounts.createAccount("chat.dana@naver.com", "010-4510-1000", "한다나");
        Store.Account bora = accounts.createAccount("chat.bora@naver.com", "010-4510-2000", "최보라");
        Store.Account jin = accounts.createAccount("chat.jin@naver.com", "010-4510-3000", "오진");
        Store.Account ari = accounts.createAccount("chat.ari@naver.com", "010-4510-4000", "배아리");
        // Only the three friends go into the phone book, so the picker lists them and not the
        // user.
        PhoneBookProvider.add("최보라", "010-4510-2000");
        PhoneBookProvider.add("오진", "010-4510-3000");
        PhoneBookProvider.add("배아리", "010-4510-4000");

        ActivityController<? extends Activity> main = AppHarness.launch(ChatScreens.logIn("chat.dana", "010-4510-1000"));
        // Waiting for a friend's name on the main screen makes sure the friends list has loaded
        // before the floating button is used.
        ChatScreens.waitForText(main.get(), "배아리");
        View fab = main.get().findViewById(R.id.v_fab);
        fab.findViewById(R.id.btn_fab).performClick();
        AppHarness.idleFor(Duration.ofSeconds(1));
        // The mini button is clicked after a 1 s idle that follows opening the main floating
        // button.
        fab.findViewById(R.id.btn_mini_fab).performClick();
        // Two of the three friends are picked, and 최보라 is left for the add step below.
        pick(main, "배아리", "오진");

        ActivityController<? extends Activity> chat = ChatScreens.next(main, CHAT);
        opened.add(main);
        opened.add(chat);
        ChatScreens.type(chat.get(), R.id.et_reply, "주말에 등산 갈 사람?");
        AppHarness.idle();
        chat.get().findViewById(R.id.btn_send).performClick();
        Store.Chatroom room = roomOf(me._id, "주말에 등산 갈 사람?");
        assertNotNull("no room on the server holds the first message", room);
        // Comparing as sets ignores order: the room must hold exactly the user and the two picked
        // friends.
        assertEquals(new HashSet<>(Arrays.asList(me._id, ari._id, jin._id)), new HashSet<>(room.members));

        // The drawer's add button opens the contact picker again, from the room this time.
        chat.get().findViewById(R.id.v_navi).findViewById(R.id.btn_add).performClick();
        pick(chat, "최보라");
        AppHarness.until(() -> room.members.contains(bora._id));
        assertTrue("the added friend is not in the room", room.members.contains(bora._id));
    }

    /** The room opened from the chat tab's list by its last message. */
    static ActivityController<? extends Activity> openRoom(String lastText) {
        ActivityController<? extends Activity> list = ChatScreens.roomList();
        ChatScreens.waitForText(list.get(), lastText);
        ChatScreens.row(list.get(), lastText).performClick();
        ActivityController<? extends Activity> chat = ChatScreens.next(list, CHAT);
        opened.add(list);
        opened.add(chat);
        ChatScreens.waitForText(chat.get(), lastText);
        return chat;
    }

    /** The room's alert setting of the account, as the server lists its rooms. */
    private static String pushAlert(Store.Chatroom room, Store.Account account) {
        for (JsonElement r : ChatScreens.handler(ChatHandler.class).recentRooms(account._id, null, "")) {
            if (room._id.equals(r.getAsJsonObject().get("_id").getAsString())) {
                return r.getAsJsonObject().get("push_alert").getAsString();
            }
        }
        // Returns null when the account's room list does not include the room.
        return null;
    }

    @Test
    public void roomRenamedMutedAndLeft() {
        AccountHandler accounts = ChatScreens.handler(AccountHandler.class);
        Store.Account me = ChatScreens.signedIn("chat.eun", "010-4520-1000", "김은");
        Store.Account woo = accounts.createAccount("chat.woo@naver.com", "010-4530-2000", "남우");
        Store.Chatroom room = ChatScreens.roomWith(me, woo, "이번 달 회비 냈어요");
        ActivityController<? extends Activity> chat = openRoom("이번 달 회비 냈어요");
        View drawer = chat.get().findViewById(R.id.v_navi);

        // A personal room's name is the user's own: it is kept on the phone and shown as the title.
        drawer.findViewById(R.id.btn_rename).performClick();
        // The rename screen returns its result the way pick does: finish, destroy, receiveResult,
        // then restart the room.
        ActivityController<? extends Activity> rename = ChatScreens.next(chat, RENAME);
        Intent asked = AppHarness.lastStartedIntent();
        ChatScreens.type(rename.get(), R.id.et_name, "동호회 총무");
        rename.get().findViewById(R.id.btn_text).performClick();
        AppHarness.idle();
        assertTrue(rename.get().isFinishing());
        Intent result = shadowOf(rename.get()).getResultIntent();
        rename.pause().stop().destroy();
        shadowOf(chat.get()).receiveResult(asked, Activity.RESULT_OK, result);
        chat.restart().resume();
        ChatScreens.waitForText(chat.get(), "동호회 총무");

        // Alerts off for this room: the server sends it no more pushes.
        drawer.findViewById(R.id.sw_noti).performClick();
        // The switch's change reaches the server, and the room's push_alert for this account
        // becomes "off".
        AppHarness.until(() -> "off".equals(pushAlert(room, me)));
        assertEquals("off", pushAlert(room, me));

        drawer.findViewById(R.id.btn_leave).performClick();
        AppHarness.idle();
        // Leaving asks for confirmation before the request goes out.
        ChatScreens.confirm();
        AppHarness.until(() -> !room.members.contains(me._id));
        // After leaving, only the other member remains in the room.
        assertEquals(Arrays.asList(woo._id), room.members);
        // The room screen gets up to 20 × 300 ms = 6 s to finish after the leave.
        for (int i = 0; i < 20 && !chat.get().isFinishing(); i++) {
            AppHarness.idleFor(Duration.ofMillis(300));
        }
        assertTrue(chat.get().isFinishing());
    }

}
