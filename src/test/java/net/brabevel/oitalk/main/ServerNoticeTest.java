package net.brabevel.oitalk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import net.brabevel.common.util.DeviceUtil;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.dialog.ServerNoticeActivity;
import net.brabevel.oitalk.settings.SettingsActivity;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.testing.Screens;
import net.brabevel.stubserver.MainHandler;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 17, the server notice: while a screen of the app is open, the operator posts a notice; at
 * the app's next hourly look at the server the notice pops up over the screen with its title and
 * text. A maintenance state ("offline") is not popped up.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerNoticeTest {

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    /** The notice is withdrawn: the stub server is shared by the other tests. */
    @After
    public void withdrawNotice() {
        ChatScreens.handler(MainHandler.class).clearServerNotice(DeviceUtil.getLan(AppHarness.app()));
    }

    @Test
    public void postedNoticePopsUpOverAnOpenScreen() {
        AppHarness.grantUserPermissions();
        ActivityController<SettingsActivity> settings = AppHarness.launch(SettingsActivity.class,
                new Intent(AppHarness.app(), SettingsActivity.class));
        AppHarness.idleFor(Duration.ofSeconds(2));
        AppHarness.nextStartedActivity(Duration.ofMillis(100));

        ChatScreens.handler(MainHandler.class).setServerNotice(DeviceUtil.getLan(AppHarness.app()),
                "서버 점검 안내", "오늘 밤 2시부터 30분간 점검합니다.", "online");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));

        Intent popup = AppHarness.nextStartedActivity(Duration.ofSeconds(10));
        assertNotNull("no notice popped up", popup);
        assertEquals(ServerNoticeActivity.class.getName(), popup.getComponent().getClassName());
        ActivityController<ServerNoticeActivity> notice = AppHarness.launch(ServerNoticeActivity.class, popup);
        AppHarness.idleFor(Duration.ofSeconds(1));
        String shown = Screens.dialogTexts().toString() + Screens.texts(notice.get());
        assertTrue(shown, shown.contains("서버 점검 안내"));
        assertTrue(shown, shown.contains("오늘 밤 2시부터 30분간 점검합니다."));
    }

    /** A maintenance notice ("offline") is not popped up over the screen; only a notice that is online is. */
    @Test
    public void maintenanceStateIsNotPoppedUp() {
        AppHarness.grantUserPermissions();
        AppHarness.launch(SettingsActivity.class, new Intent(AppHarness.app(), SettingsActivity.class));
        AppHarness.idleFor(Duration.ofSeconds(2));
        AppHarness.nextStartedActivity(Duration.ofMillis(100));

        ChatScreens.handler(MainHandler.class).setServerNotice(DeviceUtil.getLan(AppHarness.app()),
                "서버 점검 중", "점검이 끝나면 다시 이용해 주세요.", "offline");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));

        assertNull(AppHarness.nextStartedActivity(Duration.ofSeconds(5)));
    }
}
