package net.brabevel.oitalk.group;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import java.time.Duration;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.invitation.GroupInvitationListActivity;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 42: a group invitation shows on the invitation list; accepting it makes me a member. */
@RunWith(RobolectricTestRunner.class)
public class GroupInvitationJobTest {
    @BeforeClass
    public static void server() {
        AppHarness.server();
    }

    @Test
    public void acceptingAnInvitationJoinsTheGroup() {
        Store.Account me = GroupScreens.account("groups.invited", "010-4742-0001", "초대회원");
        Store.Account owner = GroupScreens.account("groups.owner8", "010-4742-0002", "모임장");
        Store.Group g = GroupScreens.groups().createGroup(owner._id, "요리 모임");
        // Only an invitation is recorded here; the null check in the poll below waits for a
        // membership to appear for me.
        GroupScreens.groups().invite(g._id, owner._id, me._id);
        GroupScreens.logIn(me);

        ActivityController<? extends Activity> list = AppHarness.launch(new Intent(AppHarness.app(), GroupInvitationListActivity.class));
        ChatScreens.waitForText(list.get(), "요리 모임");
        ChatScreens.row(list.get(), "요리 모임").findViewById(R.id.btn_agree).performClick();
        AppHarness.idleFor(Duration.ofSeconds(1));
        // After the first second, up to 50 more rounds of 300 ms pass before a still-missing
        // membership fails the assert.
        for (int i = 0; i < 50 && AppHarness.server().store.groupUser(g._id, me._id) == null; i++)
            AppHarness.idleFor(Duration.ofMillis(300));
        assertNotNull("not a member after accepting", AppHarness.server().store.groupUser(g._id, me._id));
    }
}
