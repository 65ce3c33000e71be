package net.brabevel.oitalk.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import java.time.Duration;

import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.SignIn;
import net.brabevel.oitalk.setting.GuideActivity;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.webview.Params;
import net.brabevel.oitalk.webview.WebPagesTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Job 18, the in-app guides: a member without any group finds the new-group guide on the group
 * tab, a web page of the app's server (its address from the server setting); the guide screen
 * opened with a page path shows that page of the same server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class})
public class GuideTest {

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    @Test
    public void groupTabGuideAndGuideScreenShowTheServersPages() {
        MainScreens.member("main.guide@naver.com", "010-4300-1004", "유하늘");
        ActivityController<? extends Activity> controller = SignIn.toMainScreen("010-4300-1004", "main.guide@naver.com");
        MainActivity main = (MainActivity) controller.get();
        AppHarness.idleFor(Duration.ofSeconds(2));
        MainScreens.selectTab(main, 0);
        AppHarness.idleFor(Duration.ofSeconds(1));
        String server = System.getProperty("oitalk.server.url");
        String shown = loaded(main.findViewById(R.id.view_pager));
        assertTrue(shown, shown.startsWith(net.brabevel.oitalk.Config.getNewGroupGuideUrl() + "?"));
        assertTrue(shown, shown.startsWith(server + "/"));

        Params params = new Params();
        params.url = "/guide/oicall?group_id=g1";
        Intent intent = new Intent(AppHarness.app(), GuideActivity.class).putExtra("params", params);
        ActivityController<GuideActivity> guide = AppHarness.launch(GuideActivity.class, intent);
        AppHarness.idleFor(Duration.ofSeconds(1));
        String page = loaded(guide.get().getWindow().getDecorView());
        assertTrue(page, page.startsWith(server + "/web/guide/oicall?group_id=g1&"));
    }

    /** The address the (first shown) web view under the view loaded last. */
    private static String loaded(View view) {
        WebView web = WebPagesTest.find(view);
        assertNotNull("no web page shown", web);
        return String.valueOf(shadowOf(web).getLastLoadedUrl());
    }
}
