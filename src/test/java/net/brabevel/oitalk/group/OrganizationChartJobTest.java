package net.brabevel.oitalk.group;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.organization.organizationchart.OrganiChartExpandableActivity;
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
        // A policy other than 1 and 2 shows the whole chart (its department tree and member tabs).
        JsonObject wholeChart = new JsonObject();
        wholeChart.addProperty("shown_org", 3);
        AppHarness.server().store.groupUser(g._id, me._id).policy = wholeChart;
        ActivityController<? extends Activity> home = openGroupHome(me, g, mate);
        home.get().findViewById(R.id.btn_chart).performClick();
        ActivityController<? extends Activity> chart = ChatScreens.next(home, OrganizationChartActivity.class.getName());
        ChatScreens.waitForText(chart.get(), "영업부");
        ChatScreens.waitForText(chart.get(), "영업동료");
    }

    /** By default a member of a group with departments sees 조직도, which opens the chart of its departments. */
    @Test
    public void memberOfGroupWithDepartmentsSeesChart() {
        Store.Account me = GroupScreens.account("groups2.chart3", "010-5544-0003", "부서회원");
        Store.Account mate = GroupScreens.account("groups2.mate4", "010-5544-0004", "개발동료");
        Store.Group g = GroupScreens.groups().createGroup(me._id, "브라벨 연구소");
        OrganizationHandler.Department dev = GroupScreens.orgs().createDepartment(g._id, "개발부", "");
        AppHarness.server().store.groupUser(g._id, me._id).departments.add(dev._id);
        Store.GroupUser gu = GroupScreens.groups().addMember(g._id, mate._id);
        gu.agree = "yes";
        gu.departments.add(dev._id);
        ActivityController<? extends Activity> home = openGroupHome(me, g, mate);
        ChatScreens.waitForText(home.get(), "조직도");
        home.get().findViewById(R.id.btn_chart).performClick();
        ActivityController<? extends Activity> chart = ChatScreens.next(home, OrganiChartExpandableActivity.class.getName());
        ChatScreens.waitForText(chart.get(), "개발부");
        ChatScreens.waitForText(chart.get(), "개발동료");
    }

    /** Two departments of one name, under two branches, both keep their members in the chart. */
    @Test
    public void departmentsOfOneNameKeepTheirMembers() {
        Store.Account me = GroupScreens.account("groups2.chart5", "010-5544-0005", "지사회원");
        Store.Account seoul = GroupScreens.account("groups2.mate6", "010-5544-0006", "서울동료");
        Store.Account busan = GroupScreens.account("groups2.mate7", "010-5544-0007", "부산동료");
        Store.Group g = GroupScreens.groups().createGroup(me._id, "브라벨 지사");
        OrganizationHandler.Department seoulSales = GroupScreens.orgs().createDepartment(g._id, "영업팀",
                GroupScreens.orgs().createDepartment(g._id, "서울지사", "")._id);
        OrganizationHandler.Department busanSales = GroupScreens.orgs().createDepartment(g._id, "영업팀",
                GroupScreens.orgs().createDepartment(g._id, "부산지사", "")._id);
        AppHarness.server().store.groupUser(g._id, me._id).departments.add(seoulSales._id);
        AppHarness.server().store.groupUser(g._id, me._id).departments.add(busanSales._id);
        Store.GroupUser s = GroupScreens.groups().addMember(g._id, seoul._id);
        s.agree = "yes";
        s.departments.add(seoulSales._id);
        Store.GroupUser b = GroupScreens.groups().addMember(g._id, busan._id);
        b.agree = "yes";
        b.departments.add(busanSales._id);
        ActivityController<? extends Activity> home = openGroupHome(me, g, busan);
        home.get().findViewById(R.id.btn_chart).performClick();
        ActivityController<? extends Activity> chart = ChatScreens.next(home, OrganiChartExpandableActivity.class.getName());
        ChatScreens.waitForText(chart.get(), "서울동료");
        ChatScreens.waitForText(chart.get(), "부산동료");
    }

    /** The member logs in and opens the group's home from the group list, once its members are stored. */
    private static ActivityController<? extends Activity> openGroupHome(Store.Account me, Store.Group g, Store.Account mate) {
        Intent main = GroupScreens.logIn(me).putExtra("tab_tag", "group_home");
        ActivityController<? extends Activity> home = AppHarness.launch(main);
        ChatScreens.waitForText(home.get(), g.name);
        ChatScreens.row(home.get(), g.name).findViewById(R.id.v_item_container).performClick();
        ChatScreens.waitForText(home.get(), "공지");
        // The chart reads the members the group home syncs: it is opened once they are stored and that sync has
        // ended (its wait box closed, as nothing under the box can be tapped).
        AppHarness.until(() -> DBManager.getInstance().isExistGroupUserAccount(g._id, mate._id)
                && !TextUtils.isEmpty(DBManager.getInstance().getGroupUserSyncDt(g._id)) && !AppHarness.boxShowing());
        return home;
    }
}
