package net.brabevel.oitalk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;
import com.google.gson.JsonObject;

import java.time.Duration;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.SignIn;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.group.GroupSelectionActivity;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.testing.Screens;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Job 15, choosing the current group: on the group tab's list a group whose licence and
 * membership have ended is marked expired and a tap on it does not enter it; a tap on another
 * group opens that group's home. Tapping the group tab again opens the group selection screen,
 * and the group picked there becomes the current one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class})
public class GroupSelectionTest {
    private static final String PAST = "2020-01-01T00:00:00.000Z";

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    @Test
    public void expiredGroupIsBlockedOthersAreEntered() {
        Store.Account me = MainScreens.member("main.select@naver.com", "010-4300-1002", "문가람",
                "새솔유통", "한결물산", "다온식품");
        Store.Group expired = MainScreens.group("다온식품");
        synchronized (AppHarness.server().store) {
            expired.license = new JsonObject();
            expired.license.addProperty("key", "basic");
            expired.license.addProperty("expire_dt", PAST);
            AppHarness.server().store.groupUser(expired._id, me._id).expire_dt = PAST;
        }
        ActivityController<? extends Activity> controller = SignIn.toMainScreen("010-4300-1002", "main.select@naver.com");
        MainActivity main = (MainActivity) controller.get();
        AppHarness.idleFor(Duration.ofSeconds(2));
        MainScreens.selectTab(main, 0);

        // The expired group is marked so, and a tap on it enters nothing.
        View expiredRow = ChatScreens.row(main, "다온식품");
        assertNotNull(ChatScreens.find(expiredRow, main.getString(R.string.label_expired)));
        touch(expiredRow.findViewById(R.id.v_item_container));
        assertEquals("", PreferenceUtil.getInstance().getSelectedGroupId());

        touch(ChatScreens.row(main, "새솔유통").findViewById(R.id.v_item_container));
        MainScreens.waitUntil(main, "새솔유통's home", () -> Screens.texts(main).contains("새솔유통"));

        // The group tab again: the selection screen; the group picked there becomes current.
        MainScreens.selectTab(main, 0);
        ActivityController<? extends Activity> selection = SignIn.next(controller, GroupSelectionActivity.class);
        Intent asked = AppHarness.lastStartedIntent();
        AppHarness.idleFor(Duration.ofSeconds(1));
        touch(ChatScreens.row(selection.get(), "한결물산").findViewById(R.id.v_item_container));
        AppHarness.idle();
        shadowOf(main).receiveResult(asked, shadowOf(selection.get()).getResultCode(),
                shadowOf(selection.get()).getResultIntent());
        MainScreens.waitUntil(main, "한결물산's home", () -> Screens.texts(main).contains("한결물산"));
        assertEquals(MainScreens.group("한결물산")._id, PreferenceUtil.getInstance().getSelectedGroupId());
    }

    /** A finger down and up on the view, as a user taps it (a disabled view takes no tap). */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
        view.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0);
        view.dispatchTouchEvent(up);
        AppHarness.idleFor(Duration.ofSeconds(1));
    }
}
