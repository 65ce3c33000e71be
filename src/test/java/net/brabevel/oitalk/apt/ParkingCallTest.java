/*
 * Robolectric tests of the call button on a parking noti-talk. parkingTalk seeds, for a suffix n,
 * a caller, a car owner and a shop office. The owner's membership gets parking_phone data, and a
 * parking room holds one message whose prk_phone_call button carries the car number. The helper
 * then opens NotiTalkActivity on the shop and waits for the button. Each test clicks the button
 * and reads the ACTION_CALL intent the app starts. In the second test the caller has not agreed,
 * so GroupUserAgreeActivity comes first and its result is handed back by hand. Distinct suffixes
 * keep each test's accounts, car and safe number apart on the shared server.
 */
package net.brabevel.oitalk.apt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.SignIn;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.chat.NotiTalkActivity;
import net.brabevel.oitalk.group.user.GroupUserAgreeActivity;
import net.brabevel.oitalk.driver.DriverTestSupport;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.ChatHandler;
import net.brabevel.stubserver.GroupHandler;
import net.brabevel.stubserver.Json;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 69: a parking noti-talk tells the user of a car (by its number) with a call button; tapping it
 * asks the server for a call to that car's owner, and the phone dials the owner's safe number.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingCallTest {

    /**
     * Runs once before any test, so the stub server is up first.
     */
    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    @Test
    public void carOwnerIsCalledThroughTheSafeNumber() throws Exception {
        // With n = 1 the caller is already agreed, and the owner's safe number is "+82508123406" +
        // "1", that is "+825081234061".
        ActivityController<NotiTalkActivity> c = parkingTalk("1", "yes");
        // The button is found by its label in the activity's window.
        ChatScreens.find(c.get().getWindow().getDecorView(), "차주에게 전화").performClick();

        // Waits up to 10 seconds, leaving time for the request to the server.
        Intent call = AppHarness.nextStartedActivity(Duration.ofSeconds(10));
        assertNotNull(call);
        // ACTION_CALL dials at once, unlike a dial intent that only opens the dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The part of the data URI after its scheme must be the safe number, not the owner's own
        // number stored as recv_phone_e164.
        assertEquals("+825081234061", call.getData().getSchemeSpecificPart());
    }

    /** A member who has not agreed to the shop yet agrees first; the tap then goes on to the call. */
    @Test
    public void memberAgreesFirstThenTheCallGoesOn() throws Exception {
        // With n = 2 the caller's agree value is null.
        ActivityController<NotiTalkActivity> c = parkingTalk("2", null);
        ChatScreens.find(c.get().getWindow().getDecorView(), "차주에게 전화").performClick();
        // For a member who has not agreed, the tap opens the agreement screen first instead of
        // dialing.
        ActivityController<? extends Activity> agree = SignIn.next(c, GroupUserAgreeActivity.class);
        // Saved so the agreement's result can be sent back to the noti-talk matched to its
        // request.
        Intent asked = AppHarness.lastStartedIntent();
        agree.get().findViewById(R.id.btn_ok).performClick();
        // Gives the agreement time to reach the server.
        AppHarness.idleFor(Duration.ofSeconds(2));
        // Robolectric does not deliver the result itself; receiving it lets the noti-talk go on
        // with the call.
        shadowOf(c.get()).receiveResult(asked, shadowOf(agree.get()).getResultCode(), shadowOf(agree.get()).getResultIntent());

        Intent call = AppHarness.nextStartedActivity(Duration.ofSeconds(10));
        assertNotNull(call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // n = 2 gives the safe number "+825081234062".
        assertEquals("+825081234062", call.getData().getSchemeSpecificPart());
    }

    /** A shop's parking noti-talk to me (agreed as given) about a car behind a safe number, open on its button. */
    private static ActivityController<NotiTalkActivity> parkingTalk(String n, String agreed) {
        // Permissions are granted before NotiTalkActivity is launched.
        AppHarness.grantUserPermissions();
        // Every phone number is built from n, so the two tests never reuse a number.
        String office = DriverTestSupport.signIn("parking3.office" + n, "주차관리", "+82106269" + n + "001");
        String owner = DriverTestSupport.signIn("parking3.owner" + n, "차주인", "+82106269" + n + "002");
        String me = DriverTestSupport.signIn("parking3.caller" + n, "임호출", "+82106269" + n + "000");
        GroupHandler groups = ChatScreens.handler(GroupHandler.class);
        Store.Group shop = groups.createGroup(office, "주차 가게 69");
        shop.type = "shop";
        // The caller's agree value is whatever the test passes, including null.
        groups.addMember(shop._id, me).agree = agreed;
        // The owner is another member of the shop, and the call targets this membership.
        Store.GroupUser car = groups.addMember(shop._id, owner);
        car.agree = "yes";
        // The owner's parking data: the car number, the owner's own number and the safe number.
        car.parking_phone = new JsonObject();
        car.parking_phone.addProperty("enabled", true);
        // The car number is the same text the message and the button's value use below.
        car.parking_phone.addProperty("car_num", "78라123" + n);
        // The same number the owner signed in with.
        car.parking_phone.addProperty("recv_phone_e164", "+82106269" + n + "002");
        car.parking_phone.addProperty("safe_phone_e164", "+82508123406" + n);
        // The room and its message are added while holding the lock on the server's store object.
        synchronized (AppHarness.server().store) {
            Store.Chatroom room = new Store.Chatroom();
            room._id = Json.newId();
            // The shop is the room's creator, and the room sits under the main group.
            room.creator_id = shop._id;
            room.group_id = Store.MAIN_GROUP_ID;
            room.name = "";
            room.category = "parking";
            // The caller and the shop are the room's members.
            room.members.add(me);
            room.members.add(shop._id);
            room.reg_dt = room.update_dt = Json.now();
            // The room is put into the store directly, with no request to the server.
            AppHarness.server().store.rooms.put(room._id, room);
            JsonObject msg = new JsonObject();
            msg.addProperty("txt", "78라123" + n + " 차량이 출차를 막고 있어요");
            JsonArray buttons = new JsonArray();
            JsonObject button = new JsonObject();
            // The button's type marks it as a parking call, and its value is the car number that
            // matches the owner's car_num.
            button.addProperty("type", "prk_phone_call");
            button.addProperty("name", "차주에게 전화");
            button.addProperty("value", "78라123" + n);
            buttons.add(button);
            msg.add("buttons", buttons);
            // The message is posted as the shop, and its type is set to parking on the returned
            // record.
            ChatScreens.handler(ChatHandler.class).post(room, shop._id, 0, msg).type = "parking";
        }

        Intent intent = new Intent(AppHarness.app(), NotiTalkActivity.class);
        intent.putExtra("group_id", shop._id);
        // The shop's group id and the parking type pick the talk to open.
        intent.putExtra("type", "parking");
        ActivityController<NotiTalkActivity> c = AppHarness.launch(NotiTalkActivity.class, intent);
        // Returns only once the message's button text is on screen, so callers can click it at
        // once.
        ChatScreens.waitForText(c.get(), "차주에게 전화");
        return c;
    }
}
