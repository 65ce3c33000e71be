package net.brabevel.oitalk.apt;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import java.time.Duration;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.SignIn;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.driver.DriverTestSupport;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.webview.Meta;
import net.brabevel.stubserver.GroupHandler;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Job 68: a shop member opens the parking SMS / ARS screen for a car (as the parking settings hand
 * it on), sees the ARS choice in its spinner, ticks the three agreements and registers; the server
 * then holds the car's SMS entry with ARS on.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingSmsSettingsTest {

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    @Test
    public void carIsRegisteredForSmsAndArs() throws Exception {
        // The spinner's outline blinks without end; frames then run only as the clock is moved on.
        ShadowChoreographer.setPaused(true);
        AppHarness.grantUserPermissions();
        SignIn.simWithNumber("01053000068");
        String owner = DriverTestSupport.signIn("apt-park-owner68", "주차가게", "+821053000168");
        String me = DriverTestSupport.signIn("apt-park-68", "한문자", "+821053000068");
        GroupHandler groups = ChatScreens.handler(GroupHandler.class);
        Store.Group shop = groups.createGroup(owner, "주차 가게 68");
        shop.type = "shop";
        groups.addMember(shop._id, me).agree = "yes";
        ApiClient.getInstance().getGroups("", "", (code, data) -> { });
        AppHarness.idleFor(Duration.ofSeconds(2));

        Meta meta = new Meta();
        meta.group_id = shop._id;
        meta.car_num = "56다7890";
        meta.mobi_e164 = "+821053000068";
        Intent intent = new Intent(AppHarness.app(), ParkingSmsSettingsActivity.class);
        intent.putExtra("meta", meta);
        ActivityController<ParkingSmsSettingsActivity> c = AppHarness.launch(ParkingSmsSettingsActivity.class, intent);
        AppHarness.idleFor(Duration.ofSeconds(3));
        ParkingSmsSettingsActivity screen = c.get();
        assertTrue(!SignIn.texts(screen.findViewById(R.id.spinner)).isEmpty());

        ((CheckBox) screen.findViewById(R.id.checkbox0)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.checkbox)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.checkbox1)).setChecked(true);
        screen.findViewById(R.id.btn).performClick();
        AppHarness.idleFor(Duration.ofSeconds(3));

        String sms = AptSupport.get("/groups/" + shop._id + "/parking-sms", me);
        assertTrue(sms, sms.contains("56다7890") && sms.contains("\"ars_yn\":\"Y\""));
    }

    /** The screen opened before the member's groups are synced (the shop is not stored yet) opens without a crash. */
    @Test
    public void opensForAShopNotYetStored() throws Exception {
        ShadowChoreographer.setPaused(true);
        AppHarness.grantUserPermissions();
        SignIn.simWithNumber("01053000069");
        String owner = DriverTestSupport.signIn("apt-park-owner69", "주차가게", "+821053000169");
        String me = DriverTestSupport.signIn("apt-park-69", "두문자", "+821053000069");
        GroupHandler groups = ChatScreens.handler(GroupHandler.class);
        Store.Group shop = groups.createGroup(owner, "주차 가게 69");
        shop.type = "shop";
        groups.addMember(shop._id, me).agree = "yes";

        Meta meta = new Meta();
        meta.group_id = shop._id;
        meta.car_num = "57다7890";
        meta.mobi_e164 = "+821053000069";
        Intent intent = new Intent(AppHarness.app(), ParkingSmsSettingsActivity.class);
        intent.putExtra("meta", meta);
        ActivityController<ParkingSmsSettingsActivity> c = AppHarness.launch(ParkingSmsSettingsActivity.class, intent);
        AppHarness.idleFor(Duration.ofSeconds(3));
        assertTrue(!c.get().isFinishing());
    }
}
