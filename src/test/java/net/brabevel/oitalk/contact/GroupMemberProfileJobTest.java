/*
 * Checks that a group member's profile, opened the way the member list opens it, starts a chat
 * with that member. The stub server first gets two accounts, a group and one member. The group's
 * member list screen is opened so the members are copied into the local GroupUserDB. The profile
 * screen is then launched with the list's extras. Once the chat button shows, the test taps it and
 * checks the chat screen intent it fires.
 */
package net.brabevel.oitalk.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.time.Duration;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.GroupHandler;
import net.brabevel.stubserver.Store;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 21: a group member's profile, opened as the group's member list opens it, shows the member
 * and its chat button starts a chat with that member.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberProfileJobTest {
    /**
     * Screens are named by class-name strings and launched through Intent.setClassName, so the
     * test has no compile-time reference to these activity classes.
     */
    private static final String GU_PROFILE = "net.brabevel.oitalk.profile.GroupUserProfileActivity";
    private static final String LIST = "net.brabevel.oitalk.group.user.GroupUserListActivity";
    private static final String CHAT = "net.brabevel.oitalk.chat.ChatActivityV2";

    @BeforeClass
    public static void startServer() {
        // Starts the shared stub server once for the whole class; each test then adds its own
        // accounts to it.
        AppHarness.server();
    }

    @Before
    public void phone() {
        // Signs out and resets the phone before each test, so no account or screen from an earlier
        // test carries over.
        AppHarness.signOut();
        ChatScreens.phone();
    }

    @Test
    public void memberProfileOpensAChatWithTheMember() {
        AccountHandler accounts = ChatScreens.handler(AccountHandler.class);
        GroupHandler groups = ChatScreens.handler(GroupHandler.class);
        Store.Account me = accounts.createAccount("friends2.me@naver.com", "010-5400-0001", "서지우");
        Store.Account yuna = accounts.createAccount("friends2.yuna@naver.com", "010-5400-0002", "배유나");
        Store.Group group = groups.createGroup(me._id, "봄길산악회");
        Store.GroupUser member = groups.addMember(group._id, yuna._id);
        // The member's agree field is set on the stored member before sign-in, so every later
        // server answer carries it already set.
        member.agree = "yes";

        AppHarness.launch(ChatScreens.logIn("friends2.me", "010-5400-0001"));
        // The organisation chart opens the group's member list, which brings the members onto the phone.
        AppHarness.launch(new Intent().setClassName(AppHarness.app(), LIST).putExtra("group_id", group._id)
                .putExtra("group_name", group.name).putExtra("department_name", "").putExtra("total_member_count", 2));
        // Polls up to 60 times at 300 ms, about 18 s of idle time, and stops as soon as the
        // member's row is in GroupUserDB.
        for (int i = 0; i < 60 && GroupUserDB.getInstance().get(group._id, member._id) == null; i++) {
            AppHarness.idleFor(Duration.ofMillis(300));
        }
        assertNotNull("the group's members never reached the phone", GroupUserDB.getInstance().get(group._id, member._id));

        // GroupUserListFragment.openUserProfile: a tap on the member's row.
        Intent open = new Intent().setClassName(AppHarness.app(), GU_PROFILE)
                .putExtra("group_id", group._id).putExtra("group_user_id", member._id)
                .putExtra("account_id", yuna._id).putExtra("name", member.name)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Same flags as the list's row tap, so the profile is reused if it is already on top.
        ActivityController<? extends Activity> profile = AppHarness.launch(open);
        ChatScreens.waitForText(profile.get(), "배유나");

        // The chat button shows once the member is read back from the server.
        View chat = profile.get().findViewById(R.id.btn_chat);
        // The layout has two chat buttons, btn_chat and btn_chat1. This polls up to 50 × 300 ms
        // for either one to become visible, switching to btn_chat1 if that one shows.
        for (int i = 0; i < 50 && chat.getVisibility() != View.VISIBLE; i++) {
            AppHarness.idleFor(Duration.ofMillis(300));
            if (profile.get().findViewById(R.id.btn_chat1).getVisibility() == View.VISIBLE) {
                chat = profile.get().findViewById(R.id.btn_chat1);
            }
        }
        assertEquals("no chat button on the member's profile", View.VISIBLE, chat.getVisibility());
        // Clears the activities already recorded as started, such as the sign-in and list
        // launches, so the next started activity can only come from the click.
        shadowOf(AppHarness.app()).clearNextStartedActivities();
        chat.performClick();
        Intent started = AppHarness.nextStartedActivity(Duration.ofSeconds(10));
        assertNotNull("the chat button opened nothing", started);
        assertEquals(CHAT, started.getComponent().getClassName());
        assertEquals(group._id, started.getStringExtra("group_id"));
        // The chat's members list must hold the member's account id, not the group user id used to
        // open the profile.
        assertTrue(started.getStringArrayListExtra("members").contains(yuna._id));
        assertTrue("the profile stays open after handing off", profile.get().isFinishing());
    }
}
