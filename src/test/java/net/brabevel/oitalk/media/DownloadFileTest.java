/*
 * Each test stores a file on the stub server as sent by another account, posts it into a 1:1 room,
 * opens the room, taps the file and confirms the download dialog. The test then compares the bytes
 * saved in the app's download folder with the sent bytes. The first test taps the file a second
 * time and reads the opened URI through the content resolver. The second test first writes an
 * older, shorter file of the same name, then requires the saved file to hold exactly the server's
 * bytes. phone() runs before each test to reset per-process state that would otherwise carry over.
 */
package net.brabevel.oitalk.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.ChatHandler;
import net.brabevel.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 28 (files) and 85: the other member has sent a document; in the room the user taps it and
 * confirms the download; the app's download manager fetches it from its URL into the phone's
 * Download folder (its MD5 checked against the server's), and a second tap opens it in a viewer
 * app through the app's FileProvider. A tall screen, as for job 28.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DownloadFileTest {

    /**
     * Runs before each test, so FileProvider roots and the downloader are rebuilt for that test's
     * folders.
     */
    @Before
    public void phone() {
        AppHarness.server();
        MediaScreens.phone();
    }

    @Test
    public void documentIsDownloadedToDownloadsAndOpened() throws Exception {
        Store.Account me = ChatScreens.signedIn("media.a", "010-4600-0001", "한미디");
        Store.Account other = ChatScreens.handler(AccountHandler.class)
                .createAccount("media.f@naver.com", "010-4600-0006", "서문서");
        Store.Chatroom room = ChatScreens.roomWith(me, other, "회의록 보낼게요");
        byte[] doc = "3분기 회의록\n- 출시 일정 확정\n".getBytes(StandardCharsets.UTF_8);
        // The store is shared with the server's request handlers, so the file message is posted
        // under its lock.
        synchronized (AppHarness.server().store) {
            JsonObject msg = new JsonObject();
            // The empty text makes this a file-only message.
            msg.addProperty("txt", "");
            msg.add("file", MediaScreens.storedFile(other, "minutes.txt", "text/plain", doc));
            ChatScreens.handler(ChatHandler.class).post(room, other._id, 0, msg);
        }
        // A text posted after the file, so openRoom can find the room in the chat list by this
        // last message.
        MediaScreens.textFrom(other, room, "회의록 확인 부탁해요");
        ActivityController<? extends Activity> chat = MediaScreens.openRoom("회의록 확인 부탁해요");

        ChatScreens.row(chat.get(), "minutes.txt").findViewById(R.id.v_bg_container).performClick();
        Dialog confirm = null;
        // Polls up to 30 times, 200 ms of looper time each, until the latest dialog has a positive
        // button; a dialog without one is passed over.
        for (int i = 0; i < 30 && (confirm == null || confirm.findViewById(R.id.btn_positive) == null); i++) {
            AppHarness.idleFor(Duration.ofMillis(200));
            confirm = ShadowDialog.getLatestDialog();
        }
        assertNotNull("no download question", confirm);
        confirm.findViewById(R.id.btn_positive).performClick();

        File saved = new File(Consts.getDownloadDir(), "minutes.txt");
        // The result of until is not asserted; a timeout shows up as a failed byte comparison
        // below.
        AppHarness.until(saved::exists);
        // The file can exist before all its bytes are written, so the looper runs a little longer
        // first.
        AppHarness.idleFor(Duration.ofSeconds(1));
        assertArrayEquals(doc, Files.readAllBytes(saved.toPath()));

        // With the file already downloaded, the same tap opens it instead of asking again.
        ChatScreens.row(chat.get(), "minutes.txt").findViewById(R.id.v_bg_container).performClick();
        Intent view = AppHarness.nextStartedActivity(Duration.ofSeconds(10));
        assertNotNull("the document did not open", view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Reading through the intent's URI checks that the content URI handed to the viewer serves
        // the downloaded bytes.
        try (InputStream in = AppHarness.app().getContentResolver().openInputStream(view.getData())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            assertArrayEquals(doc, out.toByteArray());
        }
    }

    /** A video lands where an older, other file of its name lies: the download is the server's file alone. */
    @Test
    public void videoOverAnOlderFileOfTheSameNameIsTheServersFile() throws Exception {
        Store.Account me = ChatScreens.signedIn("media.a", "010-4600-0001", "한미디");
        Store.Account other = ChatScreens.handler(AccountHandler.class)
                .createAccount("media.vd@naver.com", "010-4600-0554", "변영상");
        Store.Chatroom room = ChatScreens.roomWith(me, other, "영상 보낼게요");
        File saved = new File(Consts.getDownloadDir(), "trip.mp4");
        // The folder may not exist yet in a fresh test, so it is created before the older file is
        // written.
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), "older".getBytes(StandardCharsets.UTF_8));
        byte[] video = "제주 여행 영상의 바이트들".getBytes(StandardCharsets.UTF_8);
        synchronized (AppHarness.server().store) {
            JsonObject msg = new JsonObject();
            msg.addProperty("txt", "");
            msg.add("file", MediaScreens.storedFile(other, "trip.mp4", "video/mp4", video));
            ChatScreens.handler(ChatHandler.class).post(room, other._id, 0, msg);
        }
        MediaScreens.textFrom(other, room, "여행 영상이야");
        ActivityController<? extends Activity> chat = MediaScreens.openRoom("여행 영상이야");

        // A video message shows in the image container, so this waits for that view instead of a
        // row.
        MediaScreens.awaitView(chat.get(), R.id.v_img_container).performClick();
        Dialog confirm = null;
        for (int i = 0; i < 30 && (confirm == null || confirm.findViewById(R.id.btn_positive) == null); i++) {
            AppHarness.idleFor(Duration.ofMillis(200));
            confirm = ShadowDialog.getLatestDialog();
        }
        assertNotNull("no download question", confirm);
        confirm.findViewById(R.id.btn_positive).performClick();

        // The file already exists, so the wait is on length: the 5-byte older content is shorter
        // than the video. The exact comparison below then fails if any old bytes remain after the
        // new content.
        AppHarness.until(() -> saved.length() >= video.length);
        AppHarness.idleFor(Duration.ofSeconds(1));
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
    }
}
