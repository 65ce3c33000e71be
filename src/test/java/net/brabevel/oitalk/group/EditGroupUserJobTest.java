/*
 * Makes me an agreed member of another account's group and logs me in. It then opens the
 * group-profile edit screen for that group id, replaces the name and taps OK. The save reaches the
 * server after the click, so the stored name is read in a bounded poll, not once.
 */
package net.brabevel.oitalk.group;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.time.Duration;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.group.user.EditGroupUserActivity;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 45: my profile in a group, as the group menu opens it; the name I save reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class EditGroupUserJobTest {
    @BeforeClass
    public static void server() {
        AppHarness.server();
    }

    @Test
    public void savedNameReachesTheServer() {
        Store.Account me = GroupScreens.account("groups2.edit", "010-5545-0001", "수정회원");
        Store.Account owner = GroupScreens.account("groups2.owner5", "010-5545-0002", "모임장");
        Store.Group g = GroupScreens.groups().createGroup(owner._id, "배드민턴 모임");
        Store.GroupUser gu = GroupScreens.groups().addMember(g._id, me._id);
        gu.agree = "yes";
        GroupScreens.logIn(me);

        Intent intent = new Intent(AppHarness.app(), EditGroupUserActivity.class);
        intent.putExtra("group_id", g._id);
        ActivityController<? extends Activity> edit = AppHarness.launch(intent);
        // Waiting for my current name means the profile has loaded, so the edit below goes into
        // the loaded field.
        ChatScreens.waitForText(edit.get(), "수정회원");
        // The name row is a compound view; the editable field is its inner et child.
        EditText name = edit.get().findViewById(R.id.et_name).findViewById(R.id.et);
        name.setText("새이름");
        edit.get().findViewById(R.id.btn_ok).performClick();
        // At most 50 rounds of 300 ms (about 15 seconds), stopping as soon as the stored name
        // matches. If it never does, the assert after the loop reports it.
        for (int i = 0; i < 50 && !"새이름".equals(AppHarness.server().store.groupUser(g._id, me._id).name); i++)
            AppHarness.idleFor(Duration.ofMillis(300));
        assertEquals("새이름", AppHarness.server().store.groupUser(g._id, me._id).name);
    }
}
