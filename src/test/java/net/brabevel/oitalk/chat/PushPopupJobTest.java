/*
 * Seeds a room with one message from the other member, chooses the popup in the settings and
 * reports the screen as off. It then hands a chat push to the app's FCM service the way Firebase
 * delivers one. The test checks that the next started activity is the push popup and that it shows
 * the message. Finally it fires the notification's "읽음으로 표시" action and waits until the stored
 * chat no longer lists the user as unread.
 */
package net.brabevel.oitalk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Map;

import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.ChatHandler;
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
import org.robolectric.android.controller.ActivityController;

/**
 * Job 36, what the notification adds to the alert: with the screen off (and the popup chosen in
 * the settings) a chat push opens the popup with the message; "mark as read" on the notification
 * marks the room read on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushPopupJobTest {
    /**
     * The service class is loaded by name with Class.forName and built through Robolectric below.
     */
    private static final String FCM_SERVICE = "net.brabevel.common.fcm.FCMService";
    private static final String POPUP = "net.brabevel.oitalk.noti.PushPopupActivity";
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @Before
    public void phone() {
        ChatScreens.phone();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void screenOffPushOpensThePopupAndMarkAsReadReadsTheRoom() throws Exception {
        AccountHandler accounts = ChatScreens.handler(AccountHandler.class);
        Store.Account me = ChatScreens.signedIn("chat.eun", "010-4520-1000", "김은");
        Store.Account ga = accounts.createAccount("chat.ga@naver.com", "010-4560-2000", "노가을");
        // The room object is created outside the lock, but every field and the store put happen
        // inside it. chat is kept for its _id and its unread list.
        Store.Chatroom room = new Store.Chatroom();
        Store.Chat chat;
        synchronized (server.store) {
            room._id = Json.newId();
            room.creator_id = ga._id;
            room.group_id = Store.MAIN_GROUP_ID;
            room.name = "";
            room.members.addAll(Arrays.asList(ga._id, me._id));
            room.reg_dt = room.update_dt = Json.now();
            server.store.rooms.put(room._id, room);
            JsonObject msg = new JsonObject();
            msg.addProperty("txt", "택배 경비실에 맡겼어요");
            chat = ChatScreens.handler(ChatHandler.class).post(room, ga._id, 0, msg);
        }
        // The popup is chosen in the notification settings (position other than the top).
        PreferenceUtil.getInstance().setNotificationPopupPosition(1);
        // The shadowed PowerManager reports non-interactive, that is, the screen is off, which is
        // the state in which the popup is expected. It is set back at the end of the test.
        shadowOf(AppHarness.app().getSystemService(PowerManager.class)).setIsInteractive(false);

        // Built from alternating key/value pairs with the same keys RoomMembersJobTest uses for
        // its message push.
        Map<String, String> data = PushBox.data("type", "cm", "group_id", room.group_id, "room_id", room._id,
                "chat_id", chat._id, "creator_id", ga._id, "msg", "택배 경비실에 맡겼어요", "repl", "true", "bomb", "false");
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : data.entrySet()) {
            // Entries whose value is null are left out of the bundle.
            if (e.getValue() != null) {
                bundle.putString(e.getKey(), e.getValue());
            }
        }
        // create() runs the service's onCreate, and the cast to Class<Service> is the unchecked
        // one the annotation silences.
        Service service = Robolectric.buildService((Class<Service>) Class.forName(FCM_SERVICE)).create().get();
        ((FirebaseMessagingService) service).onMessageReceived(new RemoteMessage(bundle));

        // Waits up to ChatScreens.WAIT for an activity start and gives null if there is none,
        // hence the assertNotNull.
        Intent shown = AppHarness.nextStartedActivity(ChatScreens.WAIT);
        assertNotNull("no popup for the push", shown);
        assertEquals(POPUP, shown.getComponent().getClassName());
        // The captured intent is launched so that the popup really runs with the push's extras.
        ActivityController<? extends Activity> popup = AppHarness.launch(shown);
        ChatScreens.waitForText(popup.get(), "택배 경비실에 맡겼어요");
        popup.close();

        Notification.Action markRead = null;
        NotificationManager nm = AppHarness.app().getSystemService(NotificationManager.class);
        // Scans every posted notification. If several actions carry the title, the last one found
        // is used.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (n.actions != null) {
                for (Notification.Action a : n.actions) {
                    // contentEquals is used because an action title is a CharSequence, not
                    // necessarily a String.
                    if ("읽음으로 표시".contentEquals(a.title)) {
                        markRead = a;
                    }
                }
            }
        }
        assertNotNull("no mark-as-read on the notification", markRead);
        // Sending the PendingIntent stands for a tap on the action.
        markRead.actionIntent.send();
        // chat is the server's own stored object, so its un_read_members list is polled directly.
        AppHarness.until(() -> !chat.un_read_members.contains(me._id));
        assertFalse("the room is still unread on the server", chat.un_read_members.contains(me._id));
        // The screen is turned back on for the tests that follow.
        shadowOf(AppHarness.app().getSystemService(PowerManager.class)).setIsInteractive(true);
    }
}
