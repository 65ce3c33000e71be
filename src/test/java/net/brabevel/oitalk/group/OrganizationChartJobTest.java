package net.brabevel.oitalk.group;

import android.app.Activity;
import android.content.Intent;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.organization.organizationchart.OrganizationChartActivity;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.OrganizationHandler;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 44: the organisation chart, opened from the group home on the main screen, shows its departments and members. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationChartJobTest {
    @BeforeClass
    public static void server() {
        AppHarness.server();
    }

    @Test
    public void chartShowsDepartmentsAndMembers() {
        Store.Account me = GroupScreens.account("groups2.chart", "010-5544-0001", "조직회원");
        Store.Account mate = GroupScreens.account("groups2.mate", "010-5544-0002", "영업동료");
        Store.Group g = GroupScreens.groups().createGroup(me._id, "브라벨 상사");
        OrganizationHandler.Department sales = GroupScreens.orgs().createDepartment(g._id, "영업부", "");
        Store.GroupUser gu = GroupScreens.groups().addMember(g._id, mate._id);
        gu.agree = "yes";
        gu.departments.add(sales._id);
        Intent main = GroupScreens.logIn(me).putExtra("tab_tag", "group_home");
        ActivityController<? extends Activity> home = AppHarness.launch(main);
        ChatScreens.waitForText(home.get(), "브라벨 상사");
        ChatScreens.row(home.get(), "브라벨 상사").findViewById(R.id.v_item_container).performClick();
        ChatScreens.waitForText(home.get(), "공지");
        // The member tab reads the members the group home has synced, so the chart is opened after they are stored.
        AppHarness.until(() -> DBManager.getInstance().isExistGroupUserAccount(g._id, mate._id));
        home.get().findViewById(R.id.btn_chart).performClick();
        ActivityController<? extends Activity> chart = ChatScreens.next(home, OrganizationChartActivity.class.getName());
        ChatScreens.waitForText(chart.get(), "영업부");
        ChatScreens.waitForText(chart.get(), "영업동료");
    }
}
