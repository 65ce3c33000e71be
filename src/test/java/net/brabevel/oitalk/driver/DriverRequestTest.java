package net.brabevel.oitalk.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.SignIn;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.map.MapsActivity;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 62: on the driver screen the user taps call with no start yet, picks "from the map", and the
 * map screen answers with the place chosen (the map itself, Google's, can't draw here); the screen
 * shows that start, and a second call tap asks to confirm, sends the request from it and dials the
 * driver line. The same from the chat tab's driver button, from where the phone is.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverRequestTest {

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    @Test
    public void driverIsRequestedFromTheChosenStart() throws Exception {
        AppHarness.grantUserPermissions();
        SignIn.simWithNumber("01049000062");
        String accountId = DriverTestSupport.signIn("driver-call-62", "최호출", "+821049000062");
        DriverTestSupport.applyRecommender("01055556666");

        ActivityController<DriverActivity> c = AppHarness.launch(DriverActivity.class,
                new Intent(AppHarness.app(), DriverActivity.class));
        DriverActivity screen = c.get();
        screen.findViewById(R.id.btn_call).performClick();
        AppHarness.idle();
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
        choices.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        choices.layout(0, 0, 1080, 1920);
        choices.getChildAt(choices.getChildCount() - 1).performClick();
        AppHarness.idle();

        Intent toMap = AppHarness.nextStartedActivity(Duration.ofSeconds(2));
        assertNotNull(toMap);
        assertEquals(MapsActivity.class.getName(), toMap.getComponent().getClassName());
        Intent picked = new Intent();
        picked.putExtra("center", "37.5663,126.9779");
        picked.putExtra("address", "서울 중구 세종대로 110");
        shadowOf(screen).receiveResult(toMap, Activity.RESULT_OK, picked);
        AppHarness.idle();
        TextView address = screen.findViewById(R.id.tv_address);
        assertEquals("서울 중구 세종대로 110", address.getText().toString());

        screen.findViewById(R.id.btn_call).performClick();
        AppHarness.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_positive).performClick();
        AppHarness.idleFor(Duration.ofSeconds(3));

        String logs = StubCalls.get("/oidriver-call-logs/caller?offset=0&limit=20", accountId);
        assertTrue(logs, logs.contains("서울 중구 세종대로 110") && logs.contains("37.5663,126.9779"));
        Intent call = AppHarness.nextStartedActivity(Duration.ofSeconds(1));
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("01055556666", call.getData().getSchemeSpecificPart().replace("-", ""));
    }

    /**
     * From the chat tab of the main screen: the driver button takes the start from where the phone
     * is (Play services' location settings, then a fix of the device's location), and the request
     * goes out from that place once confirmed.
     */
    @Test
    public void chatTabDriverButtonRequestsFromWhereThePhoneIs() throws Exception {
        Store.Account me = ChatScreens.handler(AccountHandler.class)
                .createAccount("driver24.chat@naver.com", "010-7324-0091", "한운전");
        Intent main = SignIn.logInToMainScreen("010-7324-0091", "driver24.chat@naver.com");
        DriverTestSupport.applyRecommender("01055556666");
        // The phone is at Seoul Station.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.554648);
        here.setLongitude(126.970702);
        here.setTime(System.currentTimeMillis());
        shadowOf(AppHarness.app().getSystemService(LocationManager.class)).simulateLocation(here);

        ActivityController<? extends Activity> screen = AppHarness.launch(main);
        AppHarness.idleFor(Duration.ofSeconds(2));
        ((TabLayout) screen.get().findViewById(R.id.v_bottom_tab_container)).getTabAt(1).select();
        AppHarness.idleFor(Duration.ofSeconds(1));
        shown(screen.get().getWindow().getDecorView(), R.id.btn_drive).performClick();
        SignIn.confirm(screen.get().getString(R.string.msg_driver_call, "010-5555-6666"));
        AppHarness.idleFor(Duration.ofSeconds(2));

        String logs = StubCalls.get("/oidriver-call-logs/caller?offset=0&limit=20", me._id);
        assertTrue(logs, logs.contains("서울역"));
        Intent call = AppHarness.nextStartedActivity(Duration.ofSeconds(5));
        assertNotNull("the driver line was not dialled", call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("01055556666", call.getData().getSchemeSpecificPart().replace("-", ""));
    }

    /** The view with the id that is on screen (each tab's page has its own). */
    private static View shown(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
