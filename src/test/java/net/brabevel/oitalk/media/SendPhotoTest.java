/*
 * Exercises the photo and video paths of the room's attach panel against the stub server and the
 * test media store. Photos are written to the phone's camera folder and registered with the media
 * store. The shared helper at the end then walks attach, the picture label, the album list, the
 * camera album and its grid, selects photos and sends, answering the collage question when asked.
 * It passes each screen's result back to the screen that opened it. The tests check the stored
 * messages: one file per photo, a reduced width for a large photo, a single files array for a
 * collage, a camera shot sent through the viewer, and the source of the video album's thumbnail.
 */
package net.brabevel.oitalk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import net.brabevel.oitalk.LocalImageViewActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.testing.Screens;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Job 27: in an open room the user taps attach, "사진", picks the camera album and a photo there and
 * taps send; the photo is uploaded, the server keeps it and the room's new message carries its URL.
 * Five photos sent with "yes" to the collage question go as one message holding all five. A shot
 * taken with the camera goes from the viewer's attach button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SendPhotoTest {

    @Before
    public void phone() {
        AppHarness.server();
        MediaScreens.phone();
    }

    @Test
    public void photoPickedFromTheAlbumIsUploadedAndSentInTheRoom() throws Exception {
        Store.Account me = ChatScreens.signedIn("media.a", "010-4600-0001", "한미디");
        Store.Account other = ChatScreens.handler(AccountHandler.class)
                .createAccount("media.b@naver.com", "010-4600-0002", "오사진");
        Store.Chatroom room = ChatScreens.roomWith(me, other, "사진 좀 보내 줘");
        // One 64×48 JPEG in the camera folder gives the camera album exactly one photo, matching
        // the count of 1 the helper asserts.
        PhoneMediaStore.cameraPhoto("IMG_0001.jpg", Jpeg.make(64, 48));

        ActivityController<? extends Activity> chat = MediaScreens.openRoom("사진 좀 보내 줘");
        sendFromCameraAlbum(chat, 1, false);

        List<Store.Chat> sent = MediaScreens.awaitChatsWith(room, "file");
        assertEquals("file messages in the room", 1, sent.size());
        assertEquals(me._id, sent.get(0).creator_id);
        String url = sent.get(0).msg.getAsJsonObject("file").get("url").getAsString();
        // The photo must be served from the stub server's own files path, which shows it was
        // uploaded rather than sent as a phone URI.
        assertTrue(url, url.startsWith(AppHarness.server().url() + "/files/"));
        byte[] got = MediaScreens.fetch(url);
        assertTrue("uploaded photo is empty", got.length > 0);
    }

    @Test
    public void largePhotoIsSentReducedToTheChatSize() throws Exception {
        Store.Account me = ChatScreens.signedIn("media.a", "010-4600-0001", "한미디");
        Store.Account other = ChatScreens.handler(AccountHandler.class)
                .createAccount("media.r@naver.com", "010-4600-0018", "류큰사");
        Store.Chatroom room = ChatScreens.roomWith(me, other, "큰 사진으로 보내 줘");
        // The photo is 2400 pixels wide, larger than the 1920 that the check below expects the
        // sent copy to be cut to.
        PhoneMediaStore.cameraPhoto("IMG_0002.jpg", Jpeg.make(2400, 1800));

        ActivityController<? extends Activity> chat = MediaScreens.openRoom("큰 사진으로 보내 줘");
        sendFromCameraAlbum(chat, 1, false);

        List<Store.Chat> sent = MediaScreens.awaitChatsWith(room, "file");
        assertEquals("file messages in the room", 1, sent.size());
        byte[] got = MediaScreens.fetch(sent.get(0).msg.getAsJsonObject("file").get("url").getAsString());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(got, 0, got.length, size);
        assertEquals("width of the photo sent", 1920, size.outWidth);
    }

    @Test
    public void fivePhotosSentAsACollageMakeOneMessageWithAllFive() throws Exception {
        Store.Account me = ChatScreens.signedIn("media.a", "010-4600-0001", "한미디");
        Store.Account other = ChatScreens.handler(AccountHandler.class)
                .createAccount("media.h@naver.com", "010-4600-0008", "모아람");
        Store.Chatroom room = ChatScreens.roomWith(me, other, "여행 사진 모아서 보내 줘");
        for (int i = 0; i < 5; i++) {
            // Names run from IMG_0300 to IMG_0304 and widths from 40 to 44, so the five files
            // differ in both name and content.
            PhoneMediaStore.cameraPhoto("IMG_030" + i + ".jpg", Jpeg.make(40 + i, 30));
        }

        ActivityController<? extends Activity> chat = MediaScreens.openRoom("여행 사진 모아서 보내 줘");
        sendFromCameraAlbum(chat, 5, true);

        // A collage arrives as one message with a files array rather than a file object; the next
        // lines check that the array holds five entries and that no single-file message was also
        // stored.
        List<Store.Chat> sent = MediaScreens.awaitChatsWith(room, "files");
        assertEquals("collage messages in the room", 1, sent.size());
        assertEquals(5, sent.get(0).msg.getAsJsonArray("files").size());
        assertEquals("no single-photo messages", 0, MediaScreens.chatsWith(room, "file").size());
    }

    /** A shot taken with the camera in a 1:1 room is sent from the viewer's attach button. */
    @Test
    public void cameraShotIsSentFromTheViewer() throws Exception {
        Store.Account me = ChatScreens.signedIn("media.a", "010-4600-0001", "한미디");
        Store.Account other = ChatScreens.handler(AccountHandler.class)
                .createAccount("media.k@naver.com", "010-4600-0011", "차카메");
        Store.Chatroom room = ChatScreens.roomWith(me, other, "지금 찍어서 보내 줘");
        ShadowPackageManager pm = shadowOf(AppHarness.app().getPackageManager());
        // Robolectric's package manager resolves nothing by default, so the camera feature and a
        // capture activity are registered here; without them, resolving ACTION_IMAGE_CAPTURE finds
        // no activity.
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.phone.camera";
        camera.activityInfo.name = "com.phone.camera.Capture";
        pm.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        ActivityController<? extends Activity> chat = MediaScreens.openRoom("지금 찍어서 보내 줘");
        chat.get().findViewById(R.id.btn_attach_file).performClick();
        AppHarness.idleFor(Duration.ofMillis(500));
        MediaScreens.tapLabel(chat.get(), chat.get().getString(R.string.label_camera));
        Intent capture = AppHarness.nextStartedActivity(Duration.ofSeconds(5));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Writes a 64×48 JPEG through the content resolver to the output URI the app put in the
        // capture intent, as the camera app would before returning.
        try (OutputStream out = AppHarness.app().getContentResolver()
                .openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Jpeg.make(64, 48));
        }
        // The capture result carries no data intent, so the shot can only be found at the output
        // URI written above.
        shadowOf(chat.get()).receiveResult(capture, Activity.RESULT_OK, null);

        ActivityController<? extends Activity> viewer = ChatScreens.next(chat, LocalImageViewActivity.class.getName());
        Intent viewRequest = AppHarness.lastStartedIntent();
        View attach = MediaScreens.awaitView(viewer.get(), R.id.btn_attach);
        // isShown requires the button and every one of its ancestors to be visible, so a button
        // that is laid out but hidden fails here.
        assertTrue("no attach button in sight on " + Screens.describe(viewer.get()), attach.isShown());
        attach.performClick();
        MediaScreens.returnResult(viewer, chat, viewRequest);

        assertEquals("file messages in the room", 1, MediaScreens.awaitChatsWith(room, "file").size());
    }

    /**
     * The video album's "all" row shows the newest video, found by its id, when the phone has
     * cleared that video's thumbnail from its cache.
     */
    @Test
    public void allVideosRowShowsTheNewestVideoWhoseThumbnailWasCleared() throws Exception {
        Store.Account me = ChatScreens.signedIn("media.a", "010-4600-0001", "한미디");
        Store.Account other = ChatScreens.handler(AccountHandler.class)
                .createAccount("media.v@naver.com", "010-4600-0022", "배영상");
        ChatScreens.roomWith(me, other, "영상 좀 보내 줘");
        long now = System.currentTimeMillis();
        // Two videos are saved a minute apart; the second, dated now, is the newest and is the one
        // the all-videos entry should show.
        PhoneMediaStore.cameraVideo("VID_0001.mp4", new byte[64], now - 60_000);
        Uri newest = PhoneMediaStore.cameraVideo("VID_0002.mp4", new byte[64], now);
        // Points the newest video's thumbnail row at a cache file that is never written, so that
        // thumbnail path leads to nothing.
        PhoneMediaStore.videoThumbnail(newest, new File(AppHarness.app().getCacheDir(), "cleared_thumb.jpg"));

        ActivityController<? extends Activity> chat = MediaScreens.openRoom("영상 좀 보내 줘");
        chat.get().findViewById(R.id.btn_attach_file).performClick();
        AppHarness.idleFor(Duration.ofMillis(500));
        MediaScreens.tapLabel(chat.get(), chat.get().getString(R.string.label_movie));

        ActivityController<? extends Activity> albums = ChatScreens.next(chat, AlbumListActivity.class.getName());
        AbsListView list = albums.get().findViewById(R.id.listview);
        // Waits until the adapter holds two rows and two row views exist, since getChildAt below
        // needs the first row to be laid out.
        AppHarness.until(() -> list.getCount() == 2 && list.getChildCount() == 2);
        AppHarness.idleFor(Duration.ofMillis(500));
        ImageView all = list.getChildAt(0).findViewById(R.id.iv_thumbnail);
        // Reads, as text, the value stored under the view's Glide target tag; it must mention the
        // newest video's file name, which shows the row loaded that video rather than the missing
        // thumbnail.
        String shown = String.valueOf(all.getTag(R.id.glide_custom_view_target_tag));
        assertTrue("the all row loads " + shown, shown.contains("VID_0002.mp4"));
    }

    /**
     * Attach, "사진", the camera album, the first count photos there, send (answering the collage
     * question "yes" when it comes), and the picked photos go back to the room.
     */
    private static void sendFromCameraAlbum(ActivityController<? extends Activity> chat, int count, boolean collage) {
        chat.get().findViewById(R.id.btn_attach_file).performClick();
        AppHarness.idleFor(Duration.ofMillis(500));
        MediaScreens.tapLabel(chat.get(), chat.get().getString(R.string.label_picture));

        ActivityController<? extends Activity> albums = ChatScreens.next(chat, AlbumListActivity.class.getName());
        Intent albumRequest = AppHarness.lastStartedIntent();
        AbsListView list = albums.get().findViewById(R.id.listview);
        // Polls up to 50 times at 200 ms each, about ten seconds in all, until the album list has
        // loaded rows.
        for (int i = 0; i < 50 && list.getCount() == 0; i++) {
            AppHarness.idleFor(Duration.ofMillis(200));
        }
        // Expects two rows, the all-photos entry and the camera album, since every photo made here
        // lives in DCIM/Camera.
        assertEquals("all photos and the camera album", 2, list.getCount());
        AppHarness.idleFor(Duration.ofMillis(200));
        View camera = ChatScreens.find(list, albums.get().getString(R.string.default_camera));
        assertNotNull("no camera album in " + Screens.texts(albums.get()), camera);
        // The match may be a text view inside a row; climbing up to the list's direct child gives
        // the row view that performItemClick and getPositionForView expect.
        while (camera.getParent() != list) {
            camera = (View) camera.getParent();
        }
        list.performItemClick(camera, list.getPositionForView(camera), 0);

        ActivityController<? extends Activity> grid = ChatScreens.next(albums, AlbumGridActivity.class.getName());
        Intent gridRequest = AppHarness.lastStartedIntent();
        AbsListView cells = grid.get().findViewById(R.id.gridview);
        for (int i = 0; i < 50 && cells.getCount() == 0; i++) {
            AppHarness.idleFor(Duration.ofMillis(200));
        }
        // The grid must hold exactly the photos the test created, so count also checks that
        // nothing else is in the camera album.
        assertEquals(count, cells.getCount());
        for (int i = 0; i < count; i++) {
            // Child index i is used as adapter position i, which holds while the grid is scrolled
            // to its top.
            cells.performItemClick(cells.getChildAt(i), i, 0);
        }
        MediaScreens.tapLabel(grid.get(), grid.get().getString(R.string.action_send));
        if (collage) {
            // The latest dialog must carry the collage question before its positive button is
            // pressed; idling afterwards lets the answer take effect before results are returned.
            Dialog question = ShadowDialog.getLatestDialog();
            assertTrue(Screens.dialogTexts().contains(grid.get().getString(R.string.msg_collage_photos)));
            question.findViewById(R.id.btn_positive).performClick();
            AppHarness.idle();
        }

        // Results go back innermost first: the grid answers the album list's request, then the
        // album list answers the room's, each with the intent that started it.
        MediaScreens.returnResult(grid, albums, gridRequest);
        MediaScreens.returnResult(albums, chat, albumRequest);
    }
}
