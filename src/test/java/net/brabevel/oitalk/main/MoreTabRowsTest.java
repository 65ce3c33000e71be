/*
 * Signs a member of one group into the main screen, opens the more tab and taps several of its
 * rows in turn, checking which screen each tap starts. Rows that open the app's own screens are
 * checked by the started intent's class. Rows that open web pages are checked by assertPage, which
 * expects MyHomeActivity with a Params url beginning with the configured address. Each tap
 * consumes the next started intent, so the taps must run one after another in this order.
 */
package net.brabevel.oitalk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import java.time.Duration;

import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.MyHomeActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.SignIn;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.fragment.MoreFragment;
import net.brabevel.oitalk.invitation.InviteMembersActivity;
import net.brabevel.oitalk.setting.driver.DriverSettingsActivity;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.webview.Params;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Jobs 14, 22, 62-67, 74 from the main screen's more tab: its rows open what the settings screen's
 * rows open (the invitation of people without the app, the point shop, the parking and driver rows).
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class})
public class MoreTabRowsTest {

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    @Test
    public void inviteRowPointsAndServicesOpenTheirScreens() {
        MainScreens.member("main.more@naver.com", "010-4300-1011", "한더보기", "더보기상사");
        ActivityController<? extends Activity> controller = SignIn.toMainScreen("010-4300-1011", "main.more@naver.com");
        MainActivity main = (MainActivity) controller.get();
        AppHarness.idleFor(Duration.ofSeconds(2));
        MainScreens.selectTab(main, 2);
        RecyclerView settings = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MoreFragment).findFirst().get().getView().findViewById(R.id.rv_list);
        // The row text sought is the two labels joined by a single space.
        String invite = main.getString(R.string.label_unintaller) + " " + main.getString(R.string.label_invite);
        // listShows scrolls through every row, so this waits until the invite row has been bound
        // and not just until the list has items.
        MainScreens.waitUntil(main, "the settings list", () -> MainScreens.listShows(settings, invite));
        // Drains any intent started before this point, so the first tap below reads the invite
        // row's intent and not a leftover one.
        AppHarness.nextStartedActivity(Duration.ofMillis(100));

        // Each tap returns a non-null intent or fails inside tap, so getComponent is only reached
        // for a real start.
        assertEquals(InviteMembersActivity.class.getName(), tap(main, settings, invite).getComponent().getClassName());
        // A prefix check, because the app may append a query to the configured shop address.
        assertPage(tap(main, settings, main.getString(R.string.label_point_shop)), Config.getPointShopUrl());
        assertPage(tap(main, settings, main.getString(R.string.label_parking_settings)), Config.getParkingPhoneUrl());
        // Driving is not set up yet: its settings open first.
        assertEquals(DriverSettingsActivity.class.getName(),
                tap(main, settings, main.getString(R.string.label_driver)).getComponent().getClassName());
    }

    /**
     * Scrolls the list to the row (not a section header) showing the text, taps it and returns the
     * screen it started.
     */
    private static Intent tap(Activity main, RecyclerView list, String text) {
        View row = null;
        // The loop ends at the first matching row, because a non-null row stops it.
        for (int position = 0; row == null && position < list.getAdapter().getItemCount(); position++) {
            // Section headers are skipped, so a header whose text matches the label is never
            // tapped in place of its row.
            if (((SectionedRecyclerViewAdapter) list.getAdapter()).isSectioned(position))
                continue;
            // Scrolling alone binds nothing under Robolectric; the forced measure and layout at
            // 1080x1920 make the holder for this position exist.
            list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && ChatScreens.find(holder.itemView, text) != null)
                row = holder.itemView;
        }
        // Reached with a null row only when no position matched the text.
        assertNotNull("no row \"" + text + "\"", row);
        row.performClick();
        Intent started = AppHarness.nextStartedActivity(Duration.ofSeconds(2));
        assertNotNull("\"" + text + "\" opened nothing", started);
        return started;
    }

    // The web-page rows open MyHomeActivity, and the page address travels in its serializable
    // "params" extra.
    private static void assertPage(Intent started, String url) {
        assertEquals(MyHomeActivity.class.getName(), started.getComponent().getClassName());
        Params params = (Params) started.getSerializableExtra("params");
        assertTrue(params.url, params.url.startsWith(url));
    }
}
