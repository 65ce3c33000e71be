package net.brabevel.oitalk.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Duration;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.SignIn;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.testing.Screens;
import net.brabevel.stubserver.Json;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 40: the group picked on the main screen's home tab opens its home, with its name and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class GroupHomeJobTest {
    @BeforeClass
    public static void server() {
        AppHarness.server();
    }

    /** The main screen opened on its group tab (as the app's own switches to it ask: "tab_tag"). */
    private static Intent onGroupTab(Intent main) {
        return main.putExtra("tab_tag", "group_home");
    }

    @Test
    public void pickedGroupOpensItsHome() {
        Store.Account me = GroupScreens.account("groups.home", "010-4702-0001", "홈회원");
        Store.Account owner = GroupScreens.account("groups.owner2", "010-4702-0002", "모임장");
        Store.Group g = GroupScreens.groups().createGroup(owner._id, "산악회");
        GroupScreens.groups().addMember(g._id, me._id).agree = "yes";
        ActivityController<? extends Activity> main = AppHarness.launch(onGroupTab(GroupScreens.logIn(me)));
        ChatScreens.waitForText(main.get(), "산악회");
        ChatScreens.row(main.get(), "산악회").findViewById(R.id.v_item_container).performClick();
        // The group's home: its name in the title and its tabs.
        for (String tab : new String[]{"공지", "일정", "타임라인", "채팅"})
            ChatScreens.waitForText(main.get(), tab);
        assertEquals("산악회", ((TextView) main.get().findViewById(R.id.tv_title)).getText().toString());

        // A group without departments allows chat: the 채팅 tab's round button opens its menu, whose 채팅 picks members.
        View chatTab = ChatScreens.find(main.get().findViewById(R.id.tab_layout), "채팅");
        while (!chatTab.isClickable())
            chatTab = (View) chatTab.getParent();
        chatTab.performClick();
        AppHarness.idleFor(Duration.ofSeconds(1));
        View menu = main.get().findViewById(R.id.v_floating_menu);
        menu.findViewById(R.id.btn_fab).performClick();
        AppHarness.idleFor(Duration.ofSeconds(1));
        assertFalse(Screens.dialogTexts().toString(), Screens.dialogTexts().contains("그룹 정책에 따라 이용할 수 없습니다."));
        assertEquals("번개톡", ((TextView) menu.findViewById(R.id.tv_mini_fab1_label)).getText().toString());
        menu.findViewById(R.id.btn_mini_fab).performClick();
        Intent members = AppHarness.nextStartedActivity(Duration.ofSeconds(2));
        assertEquals("net.brabevel.oitalk.organization.OrgChatInvitationActivity", members.getComponent().getClassName());
    }

    /** A group whose licence and my use of it have run out is marked expired and can't be entered. */
    @Test
    public void expiredGroupCannotBeEntered() {
        Store.Account me = GroupScreens.account("groups.expired", "010-4702-0003", "만료회원");
        Store.Account owner = GroupScreens.account("groups.owner3", "010-4702-0004", "모임장");
        Store.Group g = GroupScreens.groups().createGroup(owner._id, "지난 모임");
        Store.GroupUser gu = GroupScreens.groups().addMember(g._id, me._id);
        gu.agree = "yes";
        gu.expire_dt = Json.date(System.currentTimeMillis() - 86400000L);
        g.license = new JsonObject();
        g.license.addProperty("expire_dt", gu.expire_dt);
        ActivityController<? extends Activity> main = AppHarness.launch(onGroupTab(GroupScreens.logIn(me)));
        ChatScreens.waitForText(main.get(), "지난 모임");
        View row = ChatScreens.row(main.get(), "지난 모임");
        assertTrue(SignIn.texts(row).contains("만료"));

        row.findViewById(R.id.v_item_container).performClick();
        AppHarness.idleFor(Duration.ofSeconds(2));
        assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().contains("이용 기간이 만료된 그룹입니다."));
        assertFalse(Screens.texts(main.get()).contains("타임라인"));
    }
}
