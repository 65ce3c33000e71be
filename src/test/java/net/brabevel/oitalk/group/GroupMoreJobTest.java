/*
 * Opens the group menu screen for a group id and checks three paths. A member who confirms leaving
 * has the membership removed from the stub store. The owner doing the same gets a refusal message
 * and keeps the membership. The owner's code row opens the QR view, which shows the group code
 * split into blocks of four characters.
 */
package net.brabevel.oitalk.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.time.Duration;

import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.group.more.GroupMoreActivity;
import net.brabevel.oitalk.settings.qrcode.QRCodeViewActivity;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.testing.Screens;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Job 46: the group menu as the main screen opens it; leaving the group there (not for its owner);
 * the group's code (QR) for its admin. A tall screen: the admin's menu (with the code's row) is
 * long.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class GroupMoreJobTest {
    @BeforeClass
    public static void server() {
        AppHarness.server();
    }

    /**
     * The leave row's text marks the menu as loaded; each test taps from that point.
     */
    private static ActivityController<? extends Activity> groupMenu(String groupId) {
        Intent intent = new Intent(AppHarness.app(), GroupMoreActivity.class);
        intent.putExtra("group_id", groupId);
        ActivityController<? extends Activity> menu = AppHarness.launch(intent);
        ChatScreens.waitForText(menu.get(), "그룹 탈퇴");
        return menu;
    }

    @Test
    public void memberLeavesTheGroup() {
        Store.Account me = GroupScreens.account("groups.leave", "010-4706-0001", "탈퇴회원");
        Store.Account owner = GroupScreens.account("groups.owner6", "010-4706-0002", "모임장");
        Store.Group g = GroupScreens.groups().createGroup(owner._id, "독서 모임");
        GroupScreens.groups().addMember(g._id, me._id).agree = "yes";
        GroupScreens.logIn(me);

        ActivityController<? extends Activity> menu = groupMenu(g._id);
        ChatScreens.row(menu.get(), "그룹 탈퇴").performClick();
        AppHarness.idle();
        // answerDialog taps the latest dialog, so the confirm must already be showing here.
        assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().contains("그룹에서 탈퇴하시겠습니까?"));
        GroupScreens.answerDialog("탈퇴");
        // Up to 50 rounds of 300 ms until my membership is gone; a membership that stays fails the
        // assert after.
        for (int i = 0; i < 50 && AppHarness.server().store.groupUser(g._id, me._id) != null; i++)
            AppHarness.idleFor(Duration.ofMillis(300));
        assertNull(AppHarness.server().store.groupUser(g._id, me._id));
    }

    @Test
    public void ownerCannotLeave() {
        Store.Account owner = GroupScreens.account("groups.owner7", "010-4706-0003", "모임장");
        Store.Group g = GroupScreens.groups().createGroup(owner._id, "사진 모임");
        GroupScreens.logIn(owner);

        ActivityController<? extends Activity> menu = groupMenu(g._id);
        ChatScreens.row(menu.get(), "그룹 탈퇴").performClick();
        AppHarness.idle();
        // The owner gets past the same confirm, and the refusal shows later as a dialog, so the
        // loop below waits for its text.
        GroupScreens.answerDialog("탈퇴");
        for (int i = 0; i < 50 && !Screens.dialogTexts().contains("그룹 소유자는 탈퇴할 수 없습니다."); i++)
            AppHarness.idleFor(Duration.ofMillis(300));
        assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().contains("그룹 소유자는 탈퇴할 수 없습니다."));
        // The owner's membership is still stored, so nothing was left.
        assertNotNull(AppHarness.server().store.groupUser(g._id, owner._id));
    }

    /** The group's admin finds its code in the menu, and the code's screen shows it (in blocks of four). */
    @Test
    public void adminSeesTheGroupsCode() {
        Store.Account owner = GroupScreens.account("groups.owner24", "010-7324-0031", "모임장");
        Store.Group g = GroupScreens.groups().createGroup(owner._id, "산책 모임");
        GroupScreens.logIn(owner);

        ActivityController<? extends Activity> menu = groupMenu(g._id);
        ChatScreens.row(menu.get(), "그룹 코드(QR)").performClick();
        ActivityController<? extends Activity> code = AppHarness.follow(menu, ChatScreens.WAIT);
        assertEquals(QRCodeViewActivity.class, code.get().getClass());
        // A twelve-character code such as GRPS41CODE01 gives GRPS 41CO DE01. substring(8) takes
        // the rest, so a longer code keeps its tail in the last block.
        String blocks = g.group_code.substring(0, 4) + " " + g.group_code.substring(4, 8) + " " + g.group_code.substring(8);
        ChatScreens.waitForText(code.get(), blocks);
    }
}
