package net.brabevel.oitalk.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.imageviewer.chat.ChatImageDetailViewerActivity;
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
 * Job 28: the other member has sent a photo; in the room the user taps it, the chat
 * image viewer opens on it, and its save button puts the photo, fetched from its URL, into the
 * phone's gallery (Pictures/OiTalk). A tall screen: the room's message list gets the height the
 * generated room layout leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ViewSavePhotoTest {

    @Before
    public void phone() {
        AppHarness.server();
        MediaScreens.phone();
    }

    @Test
    public void photoFromTheOtherMemberOpensInTheViewerAndIsSavedToTheGallery() throws Exception {
        Store.Account me = ChatScreens.signedIn("media.a", "010-4600-0001", "한미디");
        Store.Account other = ChatScreens.handler(AccountHandler.class)
                .createAccount("media.d@naver.com", "010-4600-0004", "강보람");
        Store.Chatroom room = ChatScreens.roomWith(me, other, "사진 하나 보낼게");

        byte[] jpeg = Jpeg.make(120, 90);
        MediaScreens.photoFrom(other, room, "sea.jpg", jpeg);
        MediaScreens.textFrom(other, room, "바다 사진이야, 예쁘지?");
        ActivityController<? extends Activity> chat = MediaScreens.openRoom("바다 사진이야, 예쁘지?");
        View photo = MediaScreens.awaitView(chat.get(), R.id.v_img_container);
        photo.performClick();

        ActivityController<? extends Activity> viewer = ChatScreens.next(chat, ChatImageDetailViewerActivity.class.getName());
        viewer.get().findViewById(R.id.btn_download).performClick();
        AppHarness.until(() -> !PhoneMediaStore.savedImages("Pictures/OiTalk").isEmpty());
        List<File> saved = PhoneMediaStore.savedImages("Pictures/OiTalk");
        assertEquals("photos saved to the gallery", 1, saved.size());
        assertArrayEquals(jpeg, Files.readAllBytes(saved.get(0).toPath()));
    }
}
