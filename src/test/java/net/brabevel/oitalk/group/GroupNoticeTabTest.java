package net.brabevel.oitalk.group;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.BoardHandler;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 40: the home of a group picked on the main screen's group list shows on its notice tab the notice the server holds. */
@RunWith(RobolectricTestRunner.class)
public class GroupNoticeTabTest {
    @BeforeClass
    public static void server() {
        AppHarness.server();
    }

    @Test
    public void pickedGroupShowsItsNotice() {
        Store.Account me = GroupScreens.account("groups2.notice", "010-5540-0001", "공지회원");
        Store.Account owner = GroupScreens.account("groups2.owner0", "010-5540-0002", "모임장");
        Store.Group g = GroupScreens.groups().createGroup(owner._id, "테니스 모임");
        GroupScreens.groups().addMember(g._id, me._id).agree = "yes";
        JsonObject fields = new JsonObject();
        fields.addProperty("title", "정기 모임");
        JsonObject content = new JsonObject();
        content.addProperty("body", "이번 주 일요일 코트 예약했습니다.");
        fields.add("content", content);
        // The notice is posted by the owner, not by me, the account that views it.
        ChatScreens.handler(BoardHandler.class).addPost("notice", g._id, null, owner._id, fields, null);
        // logIn returns the main screen's intent; the tab_tag extra group_home opens it on the
        // group tab, where the group's row is listed.
        Intent main = GroupScreens.logIn(me).putExtra("tab_tag", "group_home");
        ActivityController<? extends Activity> home = AppHarness.launch(main);
        ChatScreens.waitForText(home.get(), "테니스 모임");
        // v_item_container is the row's clickable part; the group home opens within this same
        // activity.
        ChatScreens.row(home.get(), "테니스 모임").findViewById(R.id.v_item_container).performClick();
        ChatScreens.waitForText(home.get(), "이번 주 일요일 코트 예약했습니다.");
    }
}
