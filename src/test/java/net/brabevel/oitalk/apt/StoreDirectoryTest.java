/*
 * Drives the apartment screen's store directory from end to end against the stub server. An office
 * account creates the apartment group, the user joins it, and three stores are filed under two
 * categories. Asking the screen for one category opens the store list popup. A row there opens the
 * detail popup, and its call button starts a dialing intent. Each screen is taken from the one
 * before it.
 */
package net.brabevel.oitalk.apt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.SignIn;
import net.brabevel.oitalk.activity.popup.StoreDetailPopupActivity;
import net.brabevel.oitalk.activity.popup.StoreListPopupActivity;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.driver.DriverTestSupport;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.webview.Meta;
import net.brabevel.stubserver.AptHandler;
import net.brabevel.stubserver.GroupHandler;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 71: in the apartment screen the user opens a store category (the web page's "sos" call);
 * the app fetches that category's stores, lists them, a row opens the store's detail and its call
 * button dials the store.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreDirectoryTest {

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    @Test
    public void categoryStoresAreListedAndCalled() throws Exception {
        AppHarness.grantUserPermissions();
        String office = DriverTestSupport.signIn("apt-office71", "관리사무소", "+821053000171");
        String me = DriverTestSupport.signIn("apt-sos-71", "오주민", "+821053000071");
        GroupHandler groups = ChatScreens.handler(GroupHandler.class);
        Store.Group apt = groups.createGroup(office, "햇살 아파트");
        groups.addMember(apt._id, me).agree = "yes";
        AptHandler sos = ChatScreens.handler(AptHandler.class);
        // Two stores share the category asked for below and one is filed under another category,
        // so the row count checked later shows the category filter at work: 2, not 3.
        sos.addSos(apt._id, "세탁", "푸른세탁소", "010-5300-0711", "월요일 휴무");
        sos.addSos(apt._id, "세탁", "맑은세탁", "010-5300-0712", "");
        sos.addSos(apt._id, "병원", "햇살의원", "010-5300-0713", "");

        Intent intent = new Intent(AppHarness.app(), AptActivity.class);
        intent.putExtra("group_id", apt._id);
        ActivityController<AptActivity> c = AppHarness.launch(AptActivity.class, intent);
        Meta meta = new Meta();
        meta.group_id = apt._id;
        meta.category = "세탁";
        // The page's "sos" call is made directly on the launched screen, with the group and the
        // category carried in the meta object.
        c.get().onSwitchWindow("sos", meta);

        ActivityController<? extends Activity> list = SignIn.next(c, StoreListPopupActivity.class);
        AppHarness.idleFor(Duration.ofSeconds(1));
        RecyclerView rows = list.get().findViewById(R.id.rv_list);
        // The list binds children only once it is measured and laid out. With an exact width of
        // 1080 and a height of up to 1920, both rows fit and each gets a child view.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, 1920);
        assertEquals(2, rows.getChildCount());
        // Row 0 shows the second store added, so the tapped row 1 is the store whose closing-day
        // note is checked on the detail.
        assertEquals("맑은세탁", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_label)).getText().toString());
        rows.getChildAt(1).performClick();

        ActivityController<? extends Activity> detail = SignIn.next(list, StoreDetailPopupActivity.class);
        AppHarness.idleFor(Duration.ofSeconds(1));
        assertEquals("푸른세탁소", ((TextView) detail.get().findViewById(R.id.tv_label)).getText().toString());
        assertEquals("월요일 휴무", ((TextView) detail.get().findViewById(R.id.tv_content)).getText().toString());
        detail.get().findViewById(R.id.btn_call).performClick();
        Intent call = AppHarness.nextStartedActivity(Duration.ofSeconds(1));
        assertNotNull(call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number's dashes are dropped before the check, so tel: data of 010-5300-0711 gives
        // 01053000711, which ends in 53000711.
        assertTrue(call.getData().toString(), call.getData().getSchemeSpecificPart().replace("-", "").endsWith("53000711"));
    }
}
