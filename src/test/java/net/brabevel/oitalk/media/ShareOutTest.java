/*
 * A Robolectric test that seeds a photo and a later text from the other member on the stub server,
 * then opens the room and shares the photo through its long-press menu. The photo's bytes are kept
 * as the reference. The test then checks three things: that a chooser was started, that the
 * chooser wraps a SEND intent, and that the stream URI in it reads back the same bytes.
 */
package net.brabevel.oitalk.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 35: the user long-presses a photo in the room and picks "공유" in its menu; the app hands the
 * share sheet a SEND of the photo through its FileProvider (net.brabevel.oitalk.provider), and the
 * app the user then picks reads the photo's bytes from that URI. A tall screen, as for job 28.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ShareOutTest {

    @Before
    public void phone() {
        AppHarness.server();
        MediaScreens.phone();
    }

    @Test
    public void photoInTheRoomIsSharedThroughTheAppsFileProvider() throws Exception {
        Store.Account me = ChatScreens.signedIn("media.a", "010-4600-0001", "한미디");
        Store.Account other = ChatScreens.handler(AccountHandler.class)
                .createAccount("media.e@naver.com", "010-4600-0005", "임나눔");
        Store.Chatroom room = ChatScreens.roomWith(me, other, "사진 하나 보낼게");
        // These bytes are the reference that the shared stream is compared with at the end.
        byte[] jpeg = Jpeg.make(100, 75);
        MediaScreens.photoFrom(other, room, "flower.jpg", jpeg);
        MediaScreens.textFrom(other, room, "이 사진 친구한테도 보내 줘");
        // The room is found by the text sent after the photo.
        ActivityController<? extends Activity> chat = MediaScreens.openRoom("이 사진 친구한테도 보내 줘");

        MediaScreens.awaitView(chat.get(), R.id.v_img_container).performLongClick();
        AppHarness.idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull("no menu after a long press", menu);
        // Index 3 takes the fourth label of the menu's string array, so the test depends on that
        // order in the resources.
        String share = chat.get().getResources().getStringArray(R.array.chat_menu_list_items)[3];
        View item = ChatScreens.find(menu.getWindow().getDecorView(), share);
        assertNotNull("no \"" + share + "\" in the menu", item);
        // The view found by its text may be a label inside a row, so the loop climbs to the first
        // parent that takes clicks.
        while (!item.hasOnClickListeners() && !item.isClickable()) {
            item = (View) item.getParent();
        }
        item.performClick();

        // The chooser carries the real SEND intent in its EXTRA_INTENT extra.
        Intent chooser = AppHarness.nextStartedActivity(Duration.ofSeconds(30));
        assertNotNull("no share sheet", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri photo = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("net.brabevel.oitalk.provider", photo.getAuthority());
        // Opening the URI through the app's ContentResolver reads the file the way the picked app
        // would.
        try (InputStream in = AppHarness.app().getContentResolver().openInputStream(photo)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // transferTo copies to the end of the stream, so the whole file is compared byte for
            // byte.
            in.transferTo(out);
            assertArrayEquals(jpeg, out.toByteArray());
        }
    }
}
