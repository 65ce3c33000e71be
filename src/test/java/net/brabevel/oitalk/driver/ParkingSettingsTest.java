/*
 * Checks changing a registered car's receiving number on the parking settings screen against the
 * stub server. The car is seeded with a PUT on the member's parking phone, the group list is
 * synced through ApiClient, and the screen opens on the group id. The receiving-number row leads
 * to EditPhoneNumberActivity, whose result is handed back by hand before apply. The server's
 * stored cars are then read back.
 */
package net.brabevel.oitalk.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.EditPhoneNumberActivity;
import net.brabevel.oitalk.account.SignIn;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.settings.parking.ParkingSettingsActivity;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.GroupHandler;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 67: a member whose car is registered opens the parking settings of the shop, sees the car
 * and the receiving number, changes the receiving number on the phone-number screen and applies;
 * the server then sends the car's calls to the new number.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingSettingsTest {

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    @Test
    public void receivingNumberIsChanged() throws Exception {
        AppHarness.grantUserPermissions();
        SignIn.simWithNumber("01049000067");
        String owner = DriverTestSupport.signIn("driver-park-owner67", "주차가게", "+821049000068");
        String accountId = DriverTestSupport.signIn("driver-park-67", "정주차", "+821049000067");
        GroupHandler groups = ChatScreens.handler(GroupHandler.class);
        Store.Group shop = groups.createGroup(owner, "주차 가게 67");
        shop.type = "shop";
        // The member's GroupUser id, not the account id, keys the parking-phone PUT below.
        Store.GroupUser me = groups.addMember(shop._id, accountId);
        // The car as the registration screens left it (job 66).
        StubCalls.put("/groups/users/" + me._id + "/parking-phone",
                "{\"enabled\":true,\"force\":true,\"cars\":[{\"state\":\"ok\",\"car_num\":\"34나5678\",\"recv_phone_e164\":\"+821049000067\"}]}",
                accountId);

        // The group list as the main screen syncs it.
        ApiClient.getInstance().getGroups("", "", (code, data) -> { });
        AppHarness.idleFor(Duration.ofSeconds(2));

        Intent intent = new Intent(AppHarness.app(), ParkingSettingsActivity.class);
        intent.putExtra("group_id", shop._id);
        ActivityController<ParkingSettingsActivity> c = AppHarness.launch(ParkingSettingsActivity.class, intent);
        AppHarness.idleFor(Duration.ofSeconds(3));
        ParkingSettingsActivity screen = c.get();
        RecyclerView list = screen.findViewById(R.id.rv_list);
        // AT_MOST with a 4000-pixel limit lets rows take their own height, so all rows are laid
        // out and searchable, not only the first screenful.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        assertTrue(SignIn.texts(list).contains("34나5678"));
        View recvRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first car's row: with rows at their own height the other cars' rows are laid out too.
            if (recvRow == null && SignIn.texts(list.getChildAt(i)).contains("수신번호")) recvRow = list.getChildAt(i);
        }
        assertNotNull("receiving number row", recvRow);
        // Tapping the row's container starts the phone-number screen, which SignIn.next follows.
        recvRow.findViewById(R.id.v_item_container).performClick();

        ActivityController<? extends Activity> edit = SignIn.next(c, EditPhoneNumberActivity.class);
        SignIn.type(edit.get(), R.id.et_phone, "010-4900-0077");
        edit.get().findViewById(R.id.btn_text).performClick();
        AppHarness.idle();
        assertTrue(edit.get().isFinishing());
        // Robolectric passes no results between activities, so the edit screen's result code and
        // intent are delivered by hand. The settings screen is then resumed to take the new
        // number.
        shadowOf(screen).receiveResult(AppHarness.lastStartedIntent(), shadowOf(edit.get()).getResultCode(),
                shadowOf(edit.get()).getResultIntent());
        c.resume();
        AppHarness.idle();

        View apply = screen.findViewById(R.id.btn_ok);
        // Apply must be visible once the number has changed.
        assertEquals(View.VISIBLE, apply.getVisibility());
        apply.performClick();
        AppHarness.idleFor(Duration.ofSeconds(3));
        String cars = StubCalls.get("/accounts/groups/" + shop._id + "/parking_phone", accountId);
        // The car must now carry 010-4900-0077, stored as +821049000077.
        assertTrue(cars, cars.contains("34나5678") && cars.contains("+821049000077"));
    }
}
