/*
 * Four tests. One reaches the code screen from the settings bar. One does a full join by typed
 * code. Two check the join form opened directly. In the full join, the code goes into three
 * four-character boxes and the found group is confirmed. The department picker is then followed
 * from the form, and its result is handed back by hand. The form is restarted before the name is
 * typed and done is tapped. The stub store must then hold the membership with that department,
 * agreed and named.
 */
package net.brabevel.oitalk.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.CustomProgressDialog;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.group.qr.AddGeneralGroupInfoActivity;
import net.brabevel.oitalk.organization.InformationProvidedConsent;
import net.brabevel.oitalk.settings.SettingsActivity;
import net.brabevel.oitalk.settings.qrcode.CodeInputActivity;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.OrganizationHandler;
import net.brabevel.stubserver.Store;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 41: joining a group by its code, picking a department; the server then holds me in it. */
@RunWith(RobolectricTestRunner.class)
public class JoinByCodeJobTest {
    @BeforeClass
    public static void server() {
        AppHarness.server();
    }

    @Before
    public void noBoxLeft() {
        // Resets MessageBox through its static uninit before each test, since the tests here look
        // at the dialogs that show.
        MessageBox.uninit();
    }

    /** The code screen is also reached from the icon in the settings screen's bar. */
    @Test
    public void settingsIconOpensTheCodeInput() {
        GroupScreens.logIn(GroupScreens.account("groups.icon", "010-4703-0003", "아이콘회원"));

        ActivityController<SettingsActivity> settings = AppHarness.launch(SettingsActivity.class, new Intent(AppHarness.app(), SettingsActivity.class));
        // The code icon is in the action bar's custom view, not in the activity's layout.
        View icon = settings.get().getSupportActionBar().getCustomView().findViewById(R.id.btn_icon2);
        assertTrue("the code icon is not shown", icon.isShown());
        icon.performClick();
        assertEquals(CodeInputActivity.class, AppHarness.follow(settings, ChatScreens.WAIT).get().getClass());
    }

    @Test
    public void typedCodeJoinsTheGroupWithADepartment() {
        Store.Account me = GroupScreens.account("groups.code", "010-4703-0001", "코드회원");
        Store.Account owner = GroupScreens.account("groups.owner4", "010-4703-0002", "모임장");
        Store.Group g = GroupScreens.groups().createGroup(owner._id, "동네 모임");
        // This twelve-character code is typed below as GRPS, 41CO and DE01, one block per box.
        GroupScreens.orgs().setGroupCode(g._id, "GRPS41CODE01");
        OrganizationHandler.Department dept = GroupScreens.orgs().createDepartment(g._id, "총무부", "");
        GroupScreens.logIn(me);

        ActivityController<? extends Activity> screen = AppHarness.launch(new Intent(AppHarness.app(), CodeInputActivity.class));
        ChatScreens.type(screen.get(), R.id.et_input_0, "GRPS");
        ChatScreens.type(screen.get(), R.id.et_input_1, "41CO");
        ChatScreens.type(screen.get(), R.id.et_input_2, "DE01");
        // The group's name appears once the code has been looked up, so next is tapped only after
        // that answer.
        ChatScreens.waitForText(screen.get(), "동네 모임");
        screen.get().findViewById(R.id.btn_next).performClick();
        ActivityController<? extends Activity> form = AppHarness.follow(screen, ChatScreens.WAIT);
        ChatScreens.waitForText(form.get(), "부서 선택");
        // The department picker, and its answer back to the form.
        form.get().findViewById(R.id.tv_dept).performClick();
        ActivityController<? extends Activity> picker = AppHarness.follow(form, ChatScreens.WAIT);
        // The picker's starting intent is kept because receiveResult needs it to match the form's
        // request.
        Intent asked = AppHarness.lastStartedIntent();
        ChatScreens.waitForText(picker.get(), "총무부");
        ChatScreens.row(picker.get(), "총무부").performClick();
        picker.get().findViewById(R.id.btn_done).performClick();
        AppHarness.idle();
        // "총무부 부서가 맞으면 확인 버튼을 눌러 주세요."
        GroupScreens.answerDialog("확인");
        // Robolectric does not pass the picker's result back to the form by itself, so the
        // picker's result code and intent are delivered here by hand.
        shadowOf(form.get()).receiveResult(asked, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        // The form comes back to the front (its text watchers are attached again on resume).
        form.restart().resume();
        ChatScreens.waitForText(form.get(), "총무부");
        ChatScreens.type(form.get(), R.id.et_name, "새 회원");
        form.get().findViewById(R.id.btn_done).performClick();
        // until reports whether the membership appeared in time, so the reads below never see
        // null.
        assertTrue("not a member after joining", AppHarness.until(() -> AppHarness.server().store.groupUser(g._id, me._id) != null));
        Store.GroupUser joined = AppHarness.server().store.groupUser(g._id, me._id);
        // A singleton list makes the check exact: the one department picked and no other.
        assertEquals(java.util.Collections.singletonList(dept._id), joined.departments);
        assertEquals("yes", joined.agree);
        assertEquals("새 회원", joined.name);
    }

    /** The group's join form: done sends my group profile, and its progress ends with the answer box. */
    @Test
    public void doneOnTheGroupInfoFormEndsItsProgress() {
        Store.Account me = GroupScreens.account("groups.info", "010-4703-0004", "정보회원");
        Store.Account owner = GroupScreens.account("groups.info.owner", "010-4703-0005", "모임장");
        Store.Group g = GroupScreens.groups().createGroup(owner._id, "정보 모임");
        // The membership is added here without agree set.
        GroupScreens.groups().addMember(g._id, me._id);
        GroupScreens.logIn(me);

        Intent intent = new Intent(AppHarness.app(), AddGeneralGroupInfoActivity.class);
        intent.putExtra("group_id", g._id);
        ActivityController<? extends Activity> form = AppHarness.launch(intent);
        ChatScreens.waitForText(form.get(), "정보 모임");
        form.get().findViewById(R.id.btn_done).performClick();
        // The answer box is any showing dialog that is not the progress dialog. After it shows and
        // one more idle passes, no progress dialog may still be showing.
        assertTrue("no answer box", AppHarness.until(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && !(d instanceof CustomProgressDialog))));
        AppHarness.idle();
        assertFalse("the progress still shows", ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && d instanceof CustomProgressDialog));
    }

    /** On the group's join form the agree row ticks its box, and the terms row opens the consent screen for the group. */
    @Test
    public void groupInfoFormAgreeAndTermsRowsAnswer() {
        Store.Account me = GroupScreens.account("groups.terms", "010-4703-0006", "약관회원");
        Store.Account owner = GroupScreens.account("groups.terms.owner", "010-4703-0007", "모임장");
        Store.Group g = GroupScreens.groups().createGroup(owner._id, "약관 모임");
        Store.GroupUser mine = GroupScreens.groups().addMember(g._id, me._id);
        GroupScreens.logIn(me);

        Intent intent = new Intent(AppHarness.app(), AddGeneralGroupInfoActivity.class);
        intent.putExtra("group_id", g._id);
        ActivityController<? extends Activity> form = AppHarness.launch(intent);
        ChatScreens.waitForText(form.get(), "약관 모임");
        // An extra idle lets the form settle before its rows are tapped.
        AppHarness.idle();

        form.get().findViewById(R.id.v_agree_container).performClick();
        // The tap is on the container row, not the checkbox itself, so this checks that the row
        // ticks the box.
        assertTrue("the agree box is not ticked", ((CheckBox) form.get().findViewById(R.id.v_checkbox)).isChecked());

        form.get().findViewById(R.id.v_terms_view).performClick();
        Intent opened = AppHarness.nextStartedActivity(ChatScreens.WAIT);
        assertNotNull("no consent screen", opened);
        assertEquals(InformationProvidedConsent.class.getName(), opened.getComponent().getClassName());
        // The consent screen gets both the group's id and my membership's id.
        assertEquals(g._id, opened.getStringExtra("group_id"));
        assertEquals(mine._id, opened.getStringExtra("group_user_id"));
    }
}
