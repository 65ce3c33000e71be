/*
 * Two tests. The first hosts the group list fragment on a bare activity and waits for my member
 * group and for the banner sentence about the open group. It checks that the open group's name is
 * not a text of its own, then taps my group's row and expects the group main screen with that
 * group's id. The second stores two photos for my account and opens the banner's agree screen
 * directly. It taps OK and reads the join request the stub organization handler recorded, checking
 * the two widths sent.
 */
package net.brabevel.oitalk.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.group.list.GroupListFragment;
import net.brabevel.oitalk.group.main.GroupMainActivity;
import net.brabevel.oitalk.organization.BannerGroupAgreeActivity;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.testing.Screens;
import net.brabevel.stubserver.FileHandler;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 39: the group list shows my groups and, as a banner, an open group taking join requests. */
@RunWith(RobolectricTestRunner.class)
public class GroupListJobTest {
    @BeforeClass
    public static void server() {
        AppHarness.server();
    }

    @Test
    public void listShowsMyGroupsAndBannerAndOpensAGroup() {
        Store.Account me = GroupScreens.account("groups.list", "010-4701-0001", "그룹목록");
        Store.Account owner = GroupScreens.account("groups.owner1", "010-4701-0002", "그룹장");
        Store.Group mine = GroupScreens.groups().createGroup(owner._id, "우리 동호회");
        GroupScreens.groups().addMember(mine._id, me._id).agree = "yes";
        Store.Group open = GroupScreens.groups().createGroup(owner._id, "열린 모임");
        // Only the second group takes join requests, so the banner is about it while the first
        // appears as a list row.
        GroupScreens.orgs().enableRequestJoin(open._id, true, false, "함께해요");
        GroupScreens.logIn(me);

        ActivityController<AppCompatActivity> host = GroupScreens.host(new GroupListFragment());
        Activity screen = host.get();
        ChatScreens.waitForText(screen, "우리 동호회");
        ChatScreens.waitForText(screen, "열린 모임 그룹이 가입 신청을 받고 있습니다.");
        // The banner sentence contains the name, but this looks for the name as a separate text,
        // which a list row for the open group would add.
        assertTrue(Screens.texts(screen).toString(), !Screens.texts(screen).contains("열린 모임"));

        // ll_main_layout is the row's clickable part; the click starts the next screen rather than
        // changing this one.
        ChatScreens.row(screen, "우리 동호회").findViewById(net.brabevel.oitalk.R.id.ll_main_layout).performClick();
        Intent opened = AppHarness.nextStartedActivity(ChatScreens.WAIT);
        assertNotNull(opened);
        assertEquals(GroupMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(mine._id, opened.getStringExtra("group_id"));
    }

    /** A square photo of the side, stored on the server as the account's. */
    private static String photo(Store.Account owner, int side) {
        // Encodes a blank side-by-side ARGB bitmap as JPEG at quality 90. It saves the bytes under
        // a name built from the side (200 gives me200.jpg), owned by the account, and returns the
        // handler's URL for the file. Two different sides therefore give two separate files.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        FileHandler files = AppHarness.server().files;
        return files.url(files.save("me" + side + ".jpg", "image/jpeg", out.toByteArray(), owner._id));
    }

    /** The banner's join form sends my profile photo as it is, the original and its thumbnail each at its own size. */
    @Test
    public void bannerJoinSendsMyPhotoAndItsThumbnail() {
        Store.Account me = GroupScreens.account("groups.banner", "010-4701-0003", "배너회원");
        Store.Account owner = GroupScreens.account("groups.banner.owner", "010-4701-0004", "그룹장");
        // The original is 200 wide and the thumbnail 50, so the request's two widths can be told
        // apart.
        me.photo = new JsonObject();
        me.photo.addProperty("url", photo(me, 200));
        me.photo.addProperty("width", 200);
        me.photo.addProperty("height", 200);
        me.photo.addProperty("thumb_url", photo(me, 50));
        me.photo.addProperty("thumb_width", 50);
        me.photo.addProperty("thumb_height", 50);
        Store.Group open = GroupScreens.groups().createGroup(owner._id, "사진 모임");
        GroupScreens.orgs().enableRequestJoin(open._id, true, false, "함께해요");
        GroupScreens.logIn(me);

        // SignOpenGroupActivity.openAgreeScreen: the group's sign button, under its banner.
        ActivityController<? extends Activity> form = AppHarness.launch(new Intent(AppHarness.app(), BannerGroupAgreeActivity.class)
                .putExtra("group_name", open.name).putExtra("group_id", open._id));
        // Three seconds of idle let the form load before OK is tapped.
        AppHarness.idleFor(Duration.ofSeconds(3));
        form.get().findViewById(R.id.btn_ok).performClick();
        // until reports whether the request showed up in time, so a missing request fails here
        // rather than as a null below.
        assertTrue("no join request", AppHarness.until(() -> GroupScreens.orgs().joinRequestOf(open._id, me._id) != null));
        JsonObject sent = GroupScreens.orgs().joinRequestOf(open._id, me._id);
        // 200 and 50 are the sizes set above. A request that sent one size for both, or resized
        // either, fails one of these.
        assertEquals(sent.toString(), 200, sent.get("width").getAsInt());
        assertEquals(sent.toString(), 50, sent.get("thumb_width").getAsInt());
    }
}
