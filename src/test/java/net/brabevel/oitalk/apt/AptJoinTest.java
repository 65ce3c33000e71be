package net.brabevel.oitalk.apt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.SignIn;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.settings.dept.DepartmentSelectionPopupActivity;
import net.brabevel.oitalk.driver.DriverTestSupport;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.GroupHandler;
import net.brabevel.stubserver.OrganizationHandler;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 72: a user added to an apartment community opens its agreement screen (as the main screen
 * does for a not-yet-agreed apartment), picks the dong/ho in the department popup, ticks the
 * agreement and agrees; the server then holds the member as agreed, in that department.
 */
@RunWith(RobolectricTestRunner.class)
public class AptJoinTest {

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    @Test
    public void memberAgreesWithDongHo() throws Exception {
        AppHarness.grantUserPermissions();
        SignIn.simWithNumber("01053000072");
        String office = DriverTestSupport.signIn("apt-office72", "관리사무소", "+821053000172");
        String me = DriverTestSupport.signIn("apt-join-72", "윤입주", "+821053000072");
        GroupHandler groups = ChatScreens.handler(GroupHandler.class);
        Store.Group apt = groups.createGroup(office, "푸른 아파트");
        apt.type = "shop";
        apt.category = "apartment";
        OrganizationHandler org = ChatScreens.handler(OrganizationHandler.class);
        OrganizationHandler.Department dong = org.createDepartment(apt._id, "101동", "");
        OrganizationHandler.Department ho = org.createDepartment(apt._id, "1203호", dong._id);
        Store.GroupUser gu = groups.addMember(apt._id, me);
        ApiClient.getInstance().getGroups("", "", (code, data) -> { });
        AppHarness.idleFor(Duration.ofSeconds(2));

        Intent intent = new Intent(AppHarness.app(), AptAgreeActivity.class);
        intent.putExtra("group_id", apt._id);
        intent.putExtra("is_ignore", true);
        ActivityController<AptAgreeActivity> c = AppHarness.launch(AptAgreeActivity.class, intent);
        AppHarness.idleFor(Duration.ofSeconds(3));
        AptAgreeActivity screen = c.get();

        screen.findViewById(R.id.tv_dept).performClick();
        ActivityController<? extends Activity> popup = SignIn.next(c, DepartmentSelectionPopupActivity.class);
        AppHarness.idleFor(Duration.ofSeconds(2));
        ((DepartmentSelectionPopupActivity) popup.get()).setResult(new ArrayList<>(Collections.singletonList(ho._id)));
        AppHarness.idleFor(Duration.ofSeconds(1));
        shadowOf(screen).receiveResult(AppHarness.lastStartedIntent(), shadowOf(popup.get()).getResultCode(),
                shadowOf(popup.get()).getResultIntent());
        c.resume();
        AppHarness.idle();

        ((CheckBox) screen.findViewById(R.id.checkbox)).setChecked(true);
        screen.findViewById(R.id.btn_agree).performClick();
        AppHarness.idleFor(Duration.ofSeconds(3));

        assertEquals("yes", org.agreeOf(gu._id));
        assertTrue(gu.departments.toString(), gu.departments.contains(ho._id));
    }
}
