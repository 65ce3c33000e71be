/*
 * Follows a one-to-one organisation message from push to screen. A message post is stored on the
 * stub server, and the pushes the server queued for the owner's FCM tokens are fed to the app's
 * FCM service. The notification the service posts is then found and its intent launched. After the
 * message is marked deleted on the server, launching the same intent again must show a dialog
 * saying so.
 */
package net.brabevel.oitalk.boards;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.util.Map;

import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.organization.OrgMessageDetailActivity;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.testing.Screens;
import net.brabevel.stubserver.BoardHandler;
import net.brabevel.stubserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 56: a 1:1 organisation message to the user comes as a push; its notification opens the message,
 * and once its writer has deleted it, tells so.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgMessageTest {

    @Test
    @SuppressWarnings("unchecked")
    public void pushOpensTheMessage() throws Exception {
        // A new process: a box an earlier test left showing does not hold the app's one message box.
        MessageBox.uninit();
        BoardScreens b = new BoardScreens("boards2", "51", 3);
        b.groupHome();
        JsonObject fields = new JsonObject();
        fields.addProperty("body", "김보드님, 이번 달 근무표를 확인해 주세요.");
        // Unlike the notices, this post is given the owner's id as its last argument.
        Store.Post posted = ChatScreens.handler(BoardHandler.class).addPost("message", b.group._id, null, b.writer._id, fields, b.me._id);

        // The app's FCM service is built from its class name and cast, so it can take messages
        // through FirebaseMessagingService's onMessageReceived.
        Service fcm = Robolectric.buildService((Class<Service>) Class.forName("net.brabevel.common.fcm.FCMService")).create().get();
        for (String token : b.server.store.fcmTokens(b.me._id))
            for (Map<String, String> data : b.server.push.take(token)) {
                // Each queued push is a map of strings, copied key by key into a Bundle, the form
                // a RemoteMessage is built from.
                Bundle bundle = new Bundle();
                for (Map.Entry<String, String> e : data.entrySet())
                    bundle.putString(e.getKey(), e.getValue());
                ((FirebaseMessagingService) fcm).onMessageReceived(new RemoteMessage(bundle));
            }
        AppHarness.idle();
        Notification shown = null;
        // Of all posted notifications, the one whose content intent targets the message detail
        // screen is kept; if several do, the last one wins.
        for (Notification n : shadowOf(AppHarness.app().getSystemService(NotificationManager.class)).getAllNotifications())
            if (n.contentIntent != null && OrgMessageDetailActivity.class.getName().equals(
                    shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName()))
                shown = n;
        assertNotNull("no notification opening the message", shown);
        ActivityController<? extends Activity> message = AppHarness.launch(shadowOf(shown.contentIntent).getSavedIntent());
        ChatScreens.waitForText(message.get(), "김보드님, 이번 달 근무표를 확인해 주세요.");

        // The writer withdraws it; the notification opens it again and tells the message is gone.
        synchronized (b.server.store) {
            // The flag is set under the store's lock, the same lock the tests hold when reading
            // the server's store.
            posted.deleted = true;
        }
        message.close();
        // The same saved intent is launched again after the first screen is closed, as a second
        // tap on the notification would do.
        AppHarness.launch(shadowOf(shown.contentIntent).getSavedIntent());
        // until keeps the looper running until the dialog text appears, and the failure message
        // lists the dialog texts that were found.
        assertTrue(Screens.dialogTexts().toString(), AppHarness.until(() -> Screens.dialogTexts().contains("삭제된 공지입니다.")));
    }
}
