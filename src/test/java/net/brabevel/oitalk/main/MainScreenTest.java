package net.brabevel.oitalk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import java.time.Duration;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.SignIn;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.contact.ContactExpandableActivity;
import net.brabevel.oitalk.fragment.MoreFragment;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.testing.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Job 14, the main screen: a member of two groups logs in and opens the chat tab; the chat
 * button's menu opens the contact picker for a new chat; the group tab lists the groups, and a
 * tap opens that group's home; the group switcher popup (a tap on the group's name) lists both
 * groups and switches to the other one; the more tab shows the settings list and its QR button
 * opens the scanner. With one group the switcher does not open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class})
public class MainScreenTest {

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    @Test
    public void tabsFabMenuAndGroupSwitcher() {
        MainScreens.member("main.tabs@naver.com", "010-4300-1001", "정한결", "한빛상사", "푸른농원");
        ActivityController<? extends Activity> controller = SignIn.toMainScreen("010-4300-1001", "main.tabs@naver.com");
        MainActivity main = (MainActivity) controller.get();
        AppHarness.idleFor(Duration.ofSeconds(2));
        MainScreens.selectTab(main, 1);
        assertTrue(main.isCurrentChatHomeFragment());

        // The chat button, then "채팅" in its menu: the contact picker opens for the new chat.
        main.findViewById(R.id.v_fab).findViewById(R.id.btn_fab).performClick();
        AppHarness.idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.v_fab).findViewById(R.id.btn_mini_fab).performClick();
        Intent picker = AppHarness.nextStartedActivity(Duration.ofSeconds(2));
        assertNotNull(picker);
        assertEquals(ContactExpandableActivity.class.getName(), picker.getComponent().getClassName());

        MainScreens.selectTab(main, 0);
        MainScreens.tapRow(main, "한빛상사");
        MainScreens.waitUntil(main, "한빛상사's home", () -> Screens.texts(main).contains("한빛상사"));
        assertEquals(MainScreens.group("한빛상사")._id, PreferenceUtil.getInstance().getSelectedGroupId());


        // The group's name in the app bar opens the switcher: both groups, and a tap switches.
        ChatScreens.find(main.getWindow().getDecorView(), "한빛상사").performClick();
        AppHarness.idleFor(Duration.ofSeconds(2));
        assertTrue(main.isGroupListPopupOpened());
        View popup = main.findViewById(R.id.popup_root);
        assertNotNull(ChatScreens.find(popup, "한빛상사"));
        MainScreens.tapRow(main, "푸른농원");
        AppHarness.idleFor(Duration.ofSeconds(2));
        assertEquals(MainScreens.group("푸른농원")._id, PreferenceUtil.getInstance().getSelectedGroupId());
        MainScreens.waitUntil(main, "푸른농원's home", () -> Screens.texts(main).contains("푸른농원"));

        // The more tab lists the settings.
        MainScreens.selectTab(main, 2);
        RecyclerView settings = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MoreFragment).findFirst().get().getView().findViewById(R.id.rv_list);
        MainScreens.waitUntil(main, "the settings list",
                () -> MainScreens.listShows(settings, main.getString(R.string.label_notifications)));
        // Its QR button is the main screen's: the scanner opens.
        AppHarness.nextStartedActivity(Duration.ofMillis(100));
        ((View) settings.getParent()).findViewById(R.id.btn_qr_code_scan).performClick();
        Intent scanner = AppHarness.nextStartedActivity(Duration.ofSeconds(2));
        assertNotNull(scanner);
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
    }

    /** With only one group the group's name opens no switcher: there is nothing to switch to. */
    @Test
    public void oneGroupOpensNoSwitcher() {
        MainScreens.member("main.single@naver.com", "010-4300-1006", "노을빛", "단비상회");
        ActivityController<? extends Activity> controller = SignIn.toMainScreen("010-4300-1006", "main.single@naver.com");
        MainActivity main = (MainActivity) controller.get();
        AppHarness.idleFor(Duration.ofSeconds(2));
        MainScreens.selectTab(main, 0);
        MainScreens.tapRow(main, "단비상회");
        MainScreens.waitUntil(main, "단비상회's home", () -> Screens.texts(main).contains("단비상회"));

        ChatScreens.find(main.getWindow().getDecorView(), "단비상회").performClick();
        AppHarness.idleFor(Duration.ofSeconds(2));
        assertFalse(main.isGroupListPopupOpened());
    }
}
