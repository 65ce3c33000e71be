/*
 * Follows one photo shared from another app into a chat room. The test resolves the app's own
 * share target for SEND image/jpeg with a media-store URI, launches it, and waits for the splash
 * to open the shared list. It picks the room on the room tab and taps OK. It then checks that the
 * room screen opens and that the server holds one file message from the signed-in user, with a
 * non-empty download.
 */
package net.brabevel.oitalk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.chat.share.SharedListActivity;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Job 34: the gallery app shares a photo (SEND, image/jpeg, a media-store URI); the share sheet
 * opens the app's share target, the user picks a chat room on its room tab and taps OK; the room
 * opens and the photo is uploaded there as a file message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ShareInTest {

    @Before
    public void phone() {
        AppHarness.server();
        MediaScreens.phone();
    }

    @Test
    public void photoSharedFromTheGalleryIsSentToThePickedRoom() throws Exception {
        Store.Account me = ChatScreens.signedIn("media.a", "010-4600-0001", "한미디");
        Store.Account other = ChatScreens.handler(AccountHandler.class)
                .createAccount("media.c@naver.com", "010-4600-0003", "공유진");
        Store.Chatroom room = ChatScreens.roomWith(me, other, "그 사진 공유해 줄래?");
        Uri photo = PhoneMediaStore.cameraPhoto("IMG_0002.jpg", Jpeg.make(80, 60));
        // The chat tab brings the room onto the phone, as it does before any share.
        ChatScreens.waitForText(ChatScreens.roomList().get(), "그 사진 공유해 줄래?");

        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo);
        // Resolving through the package manager finds the activity the app declares for this
        // share, as the share sheet would; the assertion fails if none is declared.
        ResolveInfo target = AppHarness.app().getPackageManager().resolveActivity(send, 0);
        assertNotNull("no share target for image/jpeg", target);
        // Making the intent explicit lets launch start exactly the resolved activity.
        send.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        ActivityController<? extends Activity> splash = AppHarness.launch(send);
        ActivityController<? extends Activity> shared = ChatScreens.next(splash, SharedListActivity.class.getName());

        MediaScreens.tapLabel(shared.get(), shared.get().getString(R.string.label_shared_chat));
        ChatScreens.waitForText(shared.get(), "그 사진 공유해 줄래?");
        // The room's label is found anywhere in the window and then climbed up to the ListView's
        // direct child, which is the row that performItemClick and getPositionForView need.
        View label = ChatScreens.find(shared.get().getWindow().getDecorView(), "그 사진 공유해 줄래?");
        View row = label;
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView rooms = (ListView) row.getParent();
        rooms.performItemClick(row, rooms.getPositionForView(row), 0);
        AppHarness.idle();
        MediaScreens.tapLabel(shared.get(), shared.get().getString(R.string.label_ok));

        // The room screen named here must open after OK, before the upload is awaited.
        ChatScreens.next(shared, "net.brabevel.oitalk.chat.ChatActivityV2");
        List<Store.Chat> sent = MediaScreens.awaitChatsWith(room, "file");
        assertEquals("file messages in the room", 1, sent.size());
        assertEquals(me._id, sent.get(0).creator_id);
        // Downloading the URL from the server must yield bytes, which shows the photo itself
        // reached the server and not only a message entry.
        byte[] got = MediaScreens.fetch(sent.get(0).msg.getAsJsonObject("file").get("url").getAsString());
        assertTrue("uploaded photo is empty", got.length > 0);
    }
}
