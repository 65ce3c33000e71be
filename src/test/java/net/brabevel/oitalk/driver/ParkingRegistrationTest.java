/*
 * Checks parking registration against the stub server. A shop group is given a group code, and the
 * registration screen receives the looked-up shop either as intent extras or from the code-input
 * screen. After the car number and receiving phone are typed, the stored parking phone and the
 * issued safe number are read back. SignIn helpers type into fields and follow each started
 * activity to the expected next screen.
 */
package net.brabevel.oitalk.driver;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.SignIn;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.settings.parking.ParkingRegistrationActivity;
import net.brabevel.oitalk.settings.parking.ParkingRegistrationCompleteActivity;
import net.brabevel.oitalk.settings.qrcode.CodeInputActivity;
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
 * Job 66: with a shop's code looked up (as the main screen hands a scanned code on), the user types a car
 * number and the number that takes the calls and taps next; the app joins the shop, registers the
 * car behind a safe number, and the complete screen shows the safe number the server issued.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingRegistrationTest {

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    @Test
    public void carIsRegisteredAndSafeNumberShown() throws Exception {
        AppHarness.grantUserPermissions();
        // The SIM number matches the driver's phone, which the lookup below also sends in E.164
        // form.
        SignIn.simWithNumber("01049000001");
        String accountId = DriverTestSupport.signIn("driver-park-1", "박주차", "+821049000001");
        String owner = DriverTestSupport.signIn("driver-park-owner", "주차가게", "+821049000002");
        // Signs the driver in again after the owner, using the id the first sign-in returned, so
        // the driver is the last account signed in.
        DriverTestSupport.signIn(accountId, "박주차", "+821049000001");
        Store.Group shop = ChatScreens.handler(GroupHandler.class).createGroup(owner, "주차 가게");
        shop.type = "shop";
        ChatScreens.handler(OrganizationHandler.class).setGroupCode(shop._id, "49P001AAA");

        // This is the lookup made for a scanned code. %2B encodes the plus of the E.164 number,
        // and the shop comes back under data.row, which becomes the ShopCode passed as the data
        // extra.
        String found = StubCalls.get("/groups/code?group_code=49P001AAA&mobi_e164=%2B821049000001&inviter=", accountId);
        ShopCode code = new Gson().fromJson(JsonParser.parseString(found).getAsJsonObject()
                .getAsJsonObject("data").get("row"), ShopCode.class);
        Intent intent = new Intent(AppHarness.app(), ParkingRegistrationActivity.class);
        intent.putExtra("data", code);
        intent.putExtra("code", "49P001AAA");
        ActivityController<ParkingRegistrationActivity> c = AppHarness.launch(ParkingRegistrationActivity.class, intent);
        ParkingRegistrationActivity screen = c.get();

        SignIn.type(screen, R.id.et_car_num, "12가3456");
        SignIn.type(screen, R.id.et_phone, "010-4900-0009");
        screen.findViewById(R.id.btn_next).performClick();

        ActivityController<? extends Activity> done = SignIn.next(c, ParkingRegistrationCompleteActivity.class);
        String safe = StubCalls.get("/accounts/groups/" + shop._id + "/parking_phone", accountId);
        // The server keeps the receiving number in E.164, so 010-4900-0009 is stored as
        // +821049000009.
        assertTrue(safe, safe.contains("12가3456") && safe.contains("+821049000009"));
        String issued = AppHarness.server().store.groupUser(shop._id, accountId).parking_phone
                .get("safe_phone_e164").getAsString();
        // The complete screen shows the issued number in national form. The check strips dashes
        // and replaces the three-character prefix with 0, so +821012345678 would be matched as
        // 01012345678.
        TextView desc = done.get().findViewById(R.id.tv_desc);
        assertTrue("safe number shown: " + desc.getText(),
                desc.getText().toString().replace("-", "").contains("0" + issued.substring(3)));
    }

    /** The code typed into the code-input screen's boxes reaches the registration in its parts; the shop is joined with the whole code. */
    @Test
    public void carIsRegisteredWithTheTypedCode() throws Exception {
        AppHarness.grantUserPermissions();
        SignIn.simWithNumber("01062660000");
        String owner = DriverTestSupport.signIn("parking3.shop66", "코드가게", "+821062660001");
        String me = DriverTestSupport.signIn("parking3.code66", "김코드", "+821062660000");
        Store.Group shop = ChatScreens.handler(GroupHandler.class).createGroup(owner, "코드 주차장");
        shop.type = "shop";
        ChatScreens.handler(OrganizationHandler.class).setGroupCode(shop._id, "PK66CODEIN01");

        ActivityController<? extends Activity> input = AppHarness.launch(new Intent(AppHarness.app(), CodeInputActivity.class));
        // The twelve-character code is typed as three four-character parts: PK66, CODE and IN01.
        SignIn.type(input.get(), R.id.et_input_0, "PK66");
        SignIn.type(input.get(), R.id.et_input_1, "CODE");
        SignIn.type(input.get(), R.id.et_input_2, "IN01");
        // The shop's name showing means the lookup has finished before next is tapped.
        ChatScreens.waitForText(input.get(), "코드 주차장");
        input.get().findViewById(R.id.btn_next).performClick();
        ActivityController<? extends Activity> form = SignIn.next(input, ParkingRegistrationActivity.class);
        SignIn.type(form.get(), R.id.et_car_num, "66나6601");
        SignIn.type(form.get(), R.id.et_phone, "010-6266-0009");
        form.get().findViewById(R.id.btn_next).performClick();

        SignIn.next(form, ParkingRegistrationCompleteActivity.class);
        String safe = StubCalls.get("/accounts/groups/" + shop._id + "/parking_phone", me);
        // The shop, joined with the whole code, must hold the car and the receiving number
        // 010-6266-0009 as +821062660009.
        assertTrue(safe, safe.contains("66나6601") && safe.contains("+821062660009"));
    }
}
