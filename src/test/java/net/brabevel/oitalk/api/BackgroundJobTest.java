/*
 * Tests how the signed-in app handles server pushes and notification replies, using a stub server
 * whose store holds the accounts, rooms, chats and queued pushes. Each test creates accounts on
 * the server, signs in, and writes rooms and chats straight into the store while holding its lock.
 * It then either hands data pushes to the push service, which is loaded by class name, or
 * broadcasts a reply intent to the receiver. After letting time pass, it checks the shown
 * notifications, the recorded broadcasts, the app's chat_msg table or the server's chats.
 * deliverPushes reads the pushes by the account's FCM tokens, so it only has something to deliver
 * after the account has signed in.
 */
package net.brabevel.oitalk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Map;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.contact.PhoneBookProvider;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.GroupHandler;
import net.brabevel.stubserver.Json;
import net.brabevel.stubserver.PushBox;
import net.brabevel.stubserver.StubServer;
import net.brabevel.stubserver.Store;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 83 and 84 with a signed-in app: a friend's chat message arrives as the data push the server
 * sends, and the push service shows it and asks the screens to sync; the user answers from the
 * notification, and the receiver marks the room read and sends the answer; a group invitation and
 * a shop's noti-talk arrive as the server's pushes, with their text and where a tap leads.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobTest {
    /**
     * The push service is named as a string and loaded by reflection, so the test refers to it
     * only through its Service and FirebaseMessagingService types.
     */
    private static final String FCM_SERVICE = "net.brabevel.common.fcm.FCMService";
    /**
     * The receiver's class name, used for an explicit component so the reply broadcast goes to
     * that receiver alone.
     */
    private static final String RECEIVER = "net.brabevel.oitalk.OiTalkReceiver";
    /**
     * One stub server is shared by every test in the class, and its store is read and written
     * under synchronized (server.store).
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        // Taken from AppHarness once before any test runs, so all tests talk to the same server.
        server = AppHarness.server();
    }

    @Before
    public void phone() {
        // Before each test the phone book provider is installed, any earlier account is signed out
        // and user permissions are granted, so every test signs in from the same starting state.
        PhoneBookProvider.install();
        AppHarness.signOut();
        AppHarness.grantUserPermissions();
    }

    /** A 1:1 room of the two accounts, as the server keeps it. */
    private static Store.Chatroom room(Store.Account a, Store.Account b) {
        // The room is built the way the server keeps it: b is the creator, the room is in the main
        // group, both accounts are members, and its creation and update times are the same
        // instant.
        Store.Chatroom room = new Store.Chatroom();
        room._id = Json.newId();
        room.creator_id = b._id;
        room.group_id = Store.MAIN_GROUP_ID;
        room.members.add(a._id);
        room.members.add(b._id);
        room.reg_dt = room.update_dt = Json.now();
        // The store is shared with the server's handlers, so the new room is put in while holding
        // its lock.
        synchronized (server.store) {
            server.store.rooms.put(room._id, room);
        }
        return room;
    }

    private static Store.Chat say(Store.Chatroom room, Store.Account from, String text) {
        // A chat body holding only a txt property, the shape that the other tests read back with
        // msg.get("txt").
        JsonObject msg = new JsonObject();
        msg.addProperty("txt", text);
        synchronized (server.store) {
            // The chat is posted through the server's chat handler with the current time, so the
            // server's own bookkeeping for the post runs. That bookkeeping includes the unread
            // members that answerFromTheNotificationIsSent later checks.
            return server.chats.post(room, from._id, System.currentTimeMillis(), msg);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chatPushIsShownAndSynced() throws Exception {
        // The account handler creates accounts directly on the stub server, and logIn then signs
        // the app in as the first account.
        AccountHandler accounts = ChatScreens.handler(AccountHandler.class);
        Store.Account me = accounts.createAccount("yuna@naver.com", "010-2200-1200", "서유나");
        Store.Account minjun = accounts.createAccount("minjun@naver.com", "010-3200-2200", "오민준");
        ChatScreens.logIn("yuna", "010-2200-1200");

        Store.Chatroom room = room(me, minjun);
        // Minjun's message goes through the server, and its chat id goes into the push below so
        // the app can match the push to the stored chat.
        Store.Chat chat = say(room, minjun, "내일 회의 3시에 해요");

        // The data push FCM carries for this chat (as the server's push box builds it).
        Map<String, String> data = PushBox.data("type", "cm", "group_id", room.group_id, "room_id", room._id,
                "chat_id", chat._id, "creator_id", minjun._id, "msg", "내일 회의 3시에 해요", "bomb", "false");
        // FCM hands the service a RemoteMessage built from a Bundle of string extras, so the push
        // map is copied into one.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : data.entrySet()) {
            // Entries with a null value are left out, so their key is simply absent from the
            // bundle.
            if (e.getValue() != null) {
                bundle.putString(e.getKey(), e.getValue());
            }
        }
        // create() runs the service's onCreate before the push is handed over, just as the system
        // would do before delivery.
        Service service = Robolectric.buildService((Class<Service>) Class.forName(FCM_SERVICE)).create().get();
        ((FirebaseMessagingService) service).onMessageReceived(new RemoteMessage(bundle));
        // Lets two seconds pass so that work started by the push can post its notification and its
        // broadcast before the checks run.
        AppHarness.idleFor(Duration.ofSeconds(2));

        NotificationManager nm = AppHarness.app().getSystemService(NotificationManager.class);
        boolean shown = false;
        // Every notification is scanned, and |= keeps shown true once any notification's text
        // contains the message.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            shown |= text != null && text.toString().contains("내일 회의 3시에 해요");
        }
        assertTrue("no notification with the message", shown);
        // Robolectric records each broadcast the app sends, and the sync request is recognised by
        // its action name.
        assertTrue("no chat room sync asked of the screens", shadowOf(AppHarness.app()).getBroadcastIntents().stream()
                .anyMatch(i -> "net.brabevel.oitalk.sync_chat_room".equals(i.getAction())));
    }

    /**
     * Two chat pushes of a personal-messenger room whose messages the server sends with an empty
     * group id: each push syncs the room from its start, and the first message is kept once.
     */
    @Test
    public void messageSyncedByTwoPushesIsKeptOnce() throws Exception {
        AccountHandler accounts = ChatScreens.handler(AccountHandler.class);
        Store.Account me = accounts.createAccount("dahye@naver.com", "010-2250-1250", "한다혜");
        Store.Account gyuri = accounts.createAccount("gyuri@naver.com", "010-3250-2250", "오규리");
        ChatScreens.logIn("dahye", "010-2250-1250");

        Store.Chatroom room = room(me, gyuri);
        synchronized (server.store) {
            // An empty group id is written under the lock, giving a personal-messenger room as the
            // server would send it.
            room.group_id = "";
        }
        // Each message is followed by its own delivery, so the app gets the two pushes one after
        // the other.
        Store.Chat first = say(room, gyuri, "주차 자리 있어요?");
        deliverPushes(me);
        Store.Chat second = say(room, gyuri, "지하 2층이요");
        deliverPushes(me);

        // Waits until the second message has a row. Only then is the count of the first message
        // final.
        assertTrue("the second push was not synced", AppHarness.until(() -> rows(second._id) > 0));
        // Both pushes sync the room from its start, so the first message is fetched twice. Exactly
        // one row proves the second fetch did not insert it again.
        assertEquals("rows of the first message", 1, rows(first._id));
    }

    /** How many rows the app's database holds for the message. */
    private static int rows(String chatId) {
        // Counts rows with a bound parameter. try-with-resources closes the cursor even if reading
        // it fails.
        try (Cursor c = DBManager.getInstance().select("select count(*) from chat_msg where chat_id = ?", new String[]{chatId})) {
            // If the query returns no first row, the count is taken as zero.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    @Test
    public void answerFromTheNotificationIsSent() {
        AccountHandler accounts = ChatScreens.handler(AccountHandler.class);
        Store.Account me = accounts.createAccount("seojun@naver.com", "010-2300-1300", "윤서준");
        Store.Account hana = accounts.createAccount("hana@naver.com", "010-3300-2300", "장하나");
        ChatScreens.logIn("seojun", "010-2300-1300");

        Store.Chatroom room = room(me, hana);
        Store.Chat question = say(room, hana, "점심 같이 먹을래요?");

        // The notification's reply action, with what the user typed in it.
        Intent reply = new Intent("net.brabevel.oitalk.chat_reply");
        // An explicit component delivers the reply to the receiver even though the action is an
        // app-specific string.
        reply.setComponent(new ComponentName(AppHarness.app(), RECEIVER));
        reply.putExtra("group_id", room.group_id);
        reply.putExtra("room_id", room._id);
        Bundle typed = new Bundle();
        // The typed text has a trailing space. The assertion on the sent answer expects it without
        // that space.
        typed.putCharSequence("key_chat_reply", "좋아요 ");
        // Adds the typed text to the intent as reply results under key_chat_reply, where a
        // notification's reply action puts them.
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("key_chat_reply").build()}, reply, typed);
        AppHarness.app().sendBroadcast(reply);

        Store.Chat answer = null;
        // Polls at most 100 times, 300 ms apart, which is about 30 seconds. It stops as soon as
        // some chat in the room by this account appears on the server.
        for (int i = 0; i < 100 && answer == null; i++) {
            AppHarness.idleFor(Duration.ofMillis(300));
            synchronized (server.store) {
                for (Store.Chat c : server.store.chats.values()) {
                    if (room._id.equals(c.room_id) && me._id.equals(c.creator_id)) {
                        answer = c;
                    }
                }
            }
        }
        assertNotNull("the answer did not reach the server", answer);
        assertEquals("좋아요", answer.msg.get("txt").getAsString());
        synchronized (server.store) {
            // The question was posted with this account among its unread members. The account's
            // absence now shows the room was marked read when the reply was handled.
            assertTrue("the room was not read before answering", !question.un_read_members.contains(me._id));
        }
    }

    /** The pushes the server sent to the account's phone, handed to the app's push service as FCM does. */
    @SuppressWarnings("unchecked")
    private static void deliverPushes(Store.Account me) throws Exception {
        // A fresh push service instance is built for each delivery.
        Service service = Robolectric.buildService((Class<Service>) Class.forName(FCM_SERVICE)).create().get();
        // Pushes are looked up through every FCM token the store holds for the account, so nothing
        // is delivered unless the app has registered a token.
        for (String token : server.store.fcmTokens(me._id)) {
            // Each data map the server's push box returns for the token becomes one RemoteMessage,
            // handed over in the order the push box returns them.
            for (Map<String, String> data : server.push.take(token)) {
                Bundle bundle = new Bundle();
                for (Map.Entry<String, String> e : data.entrySet()) {
                    bundle.putString(e.getKey(), e.getValue());
                }
                ((FirebaseMessagingService) service).onMessageReceived(new RemoteMessage(bundle));
            }
        }
        // One pause after all the pushes, so work they started can finish before the caller
        // checks.
        AppHarness.idleFor(Duration.ofSeconds(2));
    }

    /** The notification showing the text, or null. */
    private static Notification notificationWith(String text) {
        // Returns the first notification whose text contains the string, or null once every
        // notification has been checked.
        for (Notification n : shadowOf(AppHarness.app().getSystemService(NotificationManager.class)).getAllNotifications()) {
            CharSequence shown = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (shown != null && shown.toString().contains(text)) {
                return n;
            }
        }
        return null;
    }

    /** An invitation to a group arrives as the server's push: its notification tells who invited to which group. */
    @Test
    public void groupInvitationPushShowsItsText() throws Exception {
        AccountHandler accounts = ChatScreens.handler(AccountHandler.class);
        Store.Account me = accounts.createAccount("invited24@naver.com", "010-7324-0061", "초대받음");
        Store.Account owner = accounts.createAccount("inviter24@naver.com", "010-7324-0062", "김모임");
        ChatScreens.logIn("invited24", "010-7324-0061");
        // The group is owned by the other account, so the invitation comes from someone other than
        // the signed-in user.
        Store.Group group = ChatScreens.handler(GroupHandler.class).createGroup(owner._id, "등산 모임");

        // The invite is made through the group handler, which queues the push that deliverPushes
        // then hands to the app.
        ChatScreens.handler(GroupHandler.class).invite(group._id, owner._id, me._id);
        deliverPushes(me);
        // The expected text joins the inviter's name and the group name into one sentence.
        assertNotNull("no notification of the invitation", notificationWith("김모임님이 등산 모임 그룹에 초대했습니다."));
    }

    /** A shop's parking noti-talk arrives as the server's push: a tap on its notification opens the shop's noti-talk. */
    @Test
    public void notiTalkPushOpensTheNotiTalk() throws Exception {
        AccountHandler accounts = ChatScreens.handler(AccountHandler.class);
        Store.Account me = accounts.createAccount("notitalk24@naver.com", "010-7324-0063", "주민");
        Store.Account office = accounts.createAccount("office24@naver.com", "010-7324-0064", "관리실");
        GroupHandler groups = ChatScreens.handler(GroupHandler.class);
        Store.Group shop = groups.createGroup(office._id, "주차 관리 24");
        // The type is changed on the store object after creation to make the group a shop.
        shop.type = "shop";
        // The membership returned by addMember is marked agreed, so the signed-in account is a
        // full member of the shop.
        groups.addMember(shop._id, me._id).agree = "yes";
        ChatScreens.logIn("notitalk24", "010-7324-0063");

        // The noti-talk room is built by hand under the store lock. The shop's id is its creator
        // and a member, and its category is parking.
        synchronized (server.store) {
            Store.Chatroom room = new Store.Chatroom();
            room._id = Json.newId();
            room.creator_id = shop._id;
            room.group_id = Store.MAIN_GROUP_ID;
            room.name = "";
            room.category = "parking";
            room.members.add(me._id);
            room.members.add(shop._id);
            room.reg_dt = room.update_dt = Json.now();
            server.store.rooms.put(room._id, room);
            JsonObject msg = new JsonObject();
            msg.addProperty("txt", "12가3456 차량을 이동해 주세요");
            // The message is posted with time 0 and then given the type parking. That type is what
            // the tap intent is expected to carry.
            server.chats.post(room, shop._id, 0, msg).type = "parking";
        }
        deliverPushes(me);

        Notification shown = notificationWith("12가3456 차량을 이동해 주세요");
        assertNotNull("no notification of the noti-talk", shown);
        // The notification's content intent is unwrapped through its shadow to read the intent a
        // tap would fire.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("net.brabevel.oitalk.chat.NotiTalkActivity", tap.getComponent().getClassName());
        // The tap carries the shop's id as group_id, not the room's main group id.
        assertEquals(shop._id, tap.getStringExtra("group_id"));
        assertEquals("parking", tap.getStringExtra("type"));
    }

    /**
     * An apartment's noti-talk arrives as the server's push while the phone is offline: its talks
     * cannot be fetched, so no screen is told to add a new talk.
     */
    @Test
    public void notiTalkPushWhileOfflineAddsNoTalk() throws Exception {
        AccountHandler accounts = ChatScreens.handler(AccountHandler.class);
        Store.Account me = accounts.createAccount("offline24@naver.com", "010-7324-0065", "김입주");
        Store.Account office = accounts.createAccount("aptoffice24@naver.com", "010-7324-0066", "관리소");
        GroupHandler groups = ChatScreens.handler(GroupHandler.class);
        Store.Group apt = groups.createGroup(office._id, "햇살 아파트 24");
        // With type shop and category apartment, this group is the apartment's noti-talk source.
        apt.type = "shop";
        apt.category = "apartment";
        groups.addMember(apt._id, me._id).agree = "yes";
        ChatScreens.logIn("offline24", "010-7324-0065");
        // The apartment is made the app's selected group before the push arrives.
        PreferenceUtil.getInstance().setSelectedGroupId(apt._id);

        synchronized (server.store) {
            Store.Chatroom room = new Store.Chatroom();
            room._id = Json.newId();
            room.creator_id = apt._id;
            room.group_id = Store.MAIN_GROUP_ID;
            room.name = "";
            // The noti category and the noti chat type below make this push an apartment
            // noti-talk.
            room.category = "noti";
            room.members.add(me._id);
            room.members.add(apt._id);
            room.reg_dt = room.update_dt = Json.now();
            server.store.rooms.put(room._id, room);
            JsonObject msg = new JsonObject();
            msg.addProperty("txt", "내일 오전 엘리베이터 점검");
            server.chats.post(room, apt._id, 0, msg).type = "noti";
        }
        // Server calls fail while the pushes are handled. The pushes themselves are read from the
        // store directly, so they still reach the app.
        server.router.unreachable = true;
        try {
            deliverPushes(me);
        } finally {
            // Reset in finally, so a failing delivery cannot leave the shared server unreachable
            // for later tests.
            server.router.unreachable = false;
        }

        // The talks could not be fetched, so no add_noti_talk broadcast may have been recorded.
        assertFalse("the screens were told to add a talk that was not fetched",
                shadowOf(AppHarness.app()).getBroadcastIntents().stream()
                        .anyMatch(i -> "net.brabevel.oitalk.add_noti_talk".equals(i.getAction())));
    }
}
