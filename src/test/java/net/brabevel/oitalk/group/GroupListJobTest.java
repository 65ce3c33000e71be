package net.brabevel.oitalk.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.group.list.GroupListFragment;
import net.brabevel.oitalk.group.main.GroupMainActivity;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.testing.Screens;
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
        GroupScreens.orgs().enableRequestJoin(open._id, true, false, "함께해요");
        GroupScreens.logIn(me);

        ActivityController<AppCompatActivity> host = GroupScreens.host(new GroupListFragment());
        Activity screen = host.get();
        ChatScreens.waitForText(screen, "우리 동호회");
        ChatScreens.waitForText(screen, "열린 모임 그룹이 가입 신청을 받고 있습니다.");
        assertTrue(Screens.texts(screen).toString(), !Screens.texts(screen).contains("열린 모임"));

        ChatScreens.row(screen, "우리 동호회").findViewById(net.brabevel.oitalk.R.id.ll_main_layout).performClick();
        Intent opened = AppHarness.nextStartedActivity(ChatScreens.WAIT);
        assertNotNull(opened);
        assertEquals(GroupMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(mine._id, opened.getStringExtra("group_id"));
    }
}
