/*
 * Drives sending a document from the room's attach panel end to end, against the stub server. Each
 * test writes a text file into the phone's public Downloads folder, opens the room, and taps
 * attach and then the file label. It catches the picker intent the app starts and hands the file
 * straight back as that picker's result. The first test then checks that the server stored one
 * file message, named after the file, whose URL returns the exact bytes. The second reads the
 * message's expire_dt and waits for the room to show it as a keeping-end label.
 */
package net.brabevel.oitalk.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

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

/**
 * Job 27 (files): in the room the user taps attach and "파일", picks a document in the file picker
 * the app opens (GET_CONTENT), and the document is uploaded and sent as a file message whose URL
 * serves its bytes; the file's message shows how long the server keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SendFileTest {

    /**
     * Starts the stub server and prepares the phone before each test, ahead of the sign-in that
     * each test does first.
     */
    @Before
    public void phone() {
        AppHarness.server();
        MediaScreens.phone();
    }

    @Test
    public void documentPickedInTheFilePickerIsSentInTheRoom() throws Exception {
        Store.Account me = ChatScreens.signedIn("media.a", "010-4600-0001", "한미디");
        Store.Account other = ChatScreens.handler(AccountHandler.class)
                .createAccount("media.g@naver.com", "010-4600-0007", "하자료");
        Store.Chatroom room = ChatScreens.roomWith(me, other, "견적서 파일로 보내 주세요");
        File doc = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "quote.txt");
        doc.getParentFile().mkdirs();
        byte[] bytes = "견적 합계 1,200,000원\n".getBytes(StandardCharsets.UTF_8);
        Files.write(doc.toPath(), bytes);

        ActivityController<? extends Activity> chat = MediaScreens.openRoom("견적서 파일로 보내 주세요");
        chat.get().findViewById(R.id.btn_attach_file).performClick();
        AppHarness.idle();
        MediaScreens.tapLabel(chat.get(), chat.get().getString(R.string.label_file));
        // Waits up to five seconds for the next activity the app starts; null means no picker was
        // opened, and the assertion turns that into a readable failure.
        Intent pick = AppHarness.nextStartedActivity(Duration.ofSeconds(5));
        assertNotNull("no file picker", pick);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the picker request as if a document had been chosen; the result carries a file
        // URI to the Downloads copy, not a content URI.
        shadowOf(chat.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));

        List<Store.Chat> sent = MediaScreens.awaitChatsWith(room, "file");
        assertEquals("file messages in the room", 1, sent.size());
        assertEquals("quote.txt", sent.get(0).msg.getAsJsonObject("file").get("name").getAsString());
        // Downloading the message's URL must give back exactly the UTF-8 bytes written above, so
        // the upload neither altered nor trimmed the document.
        assertArrayEquals(bytes, MediaScreens.fetch(sent.get(0).msg.getAsJsonObject("file").get("url").getAsString()));
    }

    /** The file sent shows the end of the server's keeping of it ("만료일: ~M.d"), as the server stored it. */
    @Test
    public void sentFileShowsTheEndOfItsKeeping() throws Exception {
        Store.Account me = ChatScreens.signedIn("media.a", "010-4600-0001", "한미디");
        Store.Account other = ChatScreens.handler(AccountHandler.class)
                .createAccount("media24.keep@naver.com", "010-7324-0071", "보관자");
        Store.Chatroom room = ChatScreens.roomWith(me, other, "계약서 보내 주세요");
        File doc = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "contract24.txt");
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), "계약 기간 1년\n".getBytes(StandardCharsets.UTF_8));

        ActivityController<? extends Activity> chat = MediaScreens.openRoom("계약서 보내 주세요");
        chat.get().findViewById(R.id.btn_attach_file).performClick();
        AppHarness.idle();
        MediaScreens.tapLabel(chat.get(), chat.get().getString(R.string.label_file));
        Intent pick = AppHarness.nextStartedActivity(Duration.ofSeconds(5));
        assertNotNull("no file picker", pick);
        shadowOf(chat.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));

        List<Store.Chat> sent = MediaScreens.awaitChatsWith(room, "file");
        // The server's expire_dt is an ISO-8601 instant, turned into a calendar day in the
        // device's default zone; an end close to midnight UTC can therefore fall on the previous
        // or next local day, as the screen would show it.
        LocalDate end = Instant.parse(sent.get(0).msg.getAsJsonObject("file").get("expire_dt").getAsString())
                .atZone(ZoneId.systemDefault()).toLocalDate();
        // An end within the current year is written as month.day without leading zeros; any other
        // year gets the four-digit year in front.
        String date = end.format(DateTimeFormatter.ofPattern(end.getYear() == LocalDate.now().getYear() ? "M.d" : "yyyy.M.d"));
        ChatScreens.waitForText(chat.get(), chat.get().getString(R.string.label_expire_date) + ": ~" + date);
    }
}
