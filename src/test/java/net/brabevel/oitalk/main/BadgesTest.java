/*
 * Checks end to end that unread group notices are counted. A member of one group signs in, opens
 * that group from the first tab, then switches to the second tab. The owner's two notices are then
 * added straight to the stub server's board handler, so no app request is involved. Cycling the
 * main activity through pause, stop, restart and resume makes it show the counts again. The test
 * then waits for the group tab's badge and scans the app's broadcasts for the launcher badge
 * count.
 */
package net.brabevel.oitalk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.ShadowFirebaseMessaging;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;

import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.SignIn;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.testing.Screens;
import net.brabevel.stubserver.BoardHandler;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Job 16, unread counts: while the member is in the group, its owner posts two notices; when the
 * member comes back to the main screen, the group tab shows 2 and the launcher icon is told 2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class})
public class BadgesTest {

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    @Test
    public void newNoticesShowOnTheGroupTabAndTheLauncherIcon() {
        MainScreens.member("main.badge@naver.com", "010-4300-1003", "서다은", "초록상회");
        Store.Group group = MainScreens.group("초록상회");
        ActivityController<? extends Activity> controller = SignIn.toMainScreen("010-4300-1003", "main.badge@naver.com");
        MainActivity main = (MainActivity) controller.get();
        // Gives the main screen two seconds to load the member's groups before tab 0 is chosen and
        // the group's row is tapped.
        AppHarness.idleFor(Duration.ofSeconds(2));
        MainScreens.selectTab(main, 0);
        MainScreens.tapRow(main, "초록상회");
        MainScreens.waitUntil(main, "초록상회's home", () -> Screens.texts(main).contains("초록상회"));
        MainScreens.selectTab(main, 1);

        BoardHandler boards = ChatScreens.handler(BoardHandler.class);
        for (String title : new String[]{"휴무 안내", "회식 공지"}) {
            JsonObject fields = new JsonObject();
            fields.addProperty("title", title);
            // Each notice has only a title and is posted by the group's owner, so both count as
            // unread for this member.
            boards.addPost("notice", group._id, null, group.owner_id, fields, null);
        }

        // The member leaves the app and comes back to the main screen.
        controller.pause().stop();
        controller.restart().resume();
        // The badge is the custom view of tab 0, the group tab; it is looked up once and read on
        // each check of the wait.
        TextView badge = ((TabLayout) main.findViewById(R.id.v_bottom_tab_container)).getTabAt(0)
                .getCustomView().findViewById(R.id.tv_badge);
        // Both the visibility and the text must hold: a hidden badge or a number other than 2
        // keeps the wait going.
        MainScreens.waitUntil(main, "the group tab's badge",
                () -> badge.getVisibility() == View.VISIBLE && "2".contentEquals(badge.getText()));

        List<Intent> sent = shadowOf(AppHarness.app()).getBroadcastIntents();
        // Only the last badge update counts, because earlier broadcasts may carry the counts from
        // before the notices. For example, a 0 followed by a 2 leaves `last` holding 2.
        Intent last = null;
        for (Intent intent : sent) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())) {
                last = intent;
            }
        }
        assertTrue("the launcher icon was told nothing", last != null);
        // The default of -1 makes a broadcast without a badge_count extra fail the check instead
        // of passing as some other number.
        assertEquals(2, last.getIntExtra("badge_count", -1));
    }
}
