package net.brabevel.oitalk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.webkit.WebView;

import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.MyHomeActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.account.SignIn;
import net.brabevel.oitalk.activity.NewsActivity;
import net.brabevel.oitalk.apt.AptActivity;
import net.brabevel.oitalk.activity.popup.PointSaveResultActivity;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.group.ad.AdActivity;
import net.brabevel.oitalk.group.ad.AdBizActivity;
import net.brabevel.oitalk.shop.shopwebview.ShopMainActivity;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.GroupHandler;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Jobs 75, 73, 74 and 70: the app's own web pages (my home, news, external links, ad and shop
 * pages, point shop, coupons, point guide, apartment pages) open on the app's server (its address
 * from the server setting) and that server serves them; the apartment page's bridge answers the
 * page's getToken message with the signed-in member's token.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class})
public class WebPagesTest {

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    /** Job 75: the news page from the main screen, a my-home page, and an external link. */
    @Test
    public void myHomeNewsAndExternalPages() {
        MainActivity main = signedIn("web.home@naver.com", "010-5201-0001");

        main.startNewsActivity(null);
        String news = loaded(opened(NewsActivity.class));
        assertServed(news, Config.getNewsUrl() + "?");

        Params params = new Params();
        params.url = "/myhome?tab=parking";
        String home = loaded(AppHarness.launch(MyHomeActivity.class,
                new Intent(AppHarness.app(), MyHomeActivity.class).putExtra("params", params)));
        assertServed(home, Config.getHybridRoot() + "/myhome?tab=parking&");

        Params link = new Params();
        link.url = Config.getHybridRoot() + "/notice";
        link.title = "공지";
        String external = loaded(AppHarness.launch(ExternalBrowserActivity.class,
                new Intent(AppHarness.app(), ExternalBrowserActivity.class).putExtra("params", link)));
        assertServed(external, link.url);
    }

    /** Job 73: a shop's ad page (from a push), its biz page and the shop's web page (from a chat). */
    @Test
    public void adAndShopPages() {
        MainActivity main = signedIn("web.shop@naver.com", "010-5202-0001");
        String groupId = group("web.shop.owner@naver.com", "010-5202-0009", "웹상점");

        Intent ad = new Intent(AppHarness.app(), AdActivity.class).putExtra("group_id", groupId).putExtra("chat_id", "");
        assertServed(loaded(AppHarness.launch(AdActivity.class, ad)), Consts.getAdUrl() + "?g=" + groupId);

        Bundle bundle = new Bundle();
        bundle.putString("group_id", groupId);
        bundle.putBoolean("popup_window", true);
        Intent biz = new Intent(AppHarness.app(), AdBizActivity.class).putExtra("data", bundle);
        assertServed(loaded(AppHarness.launch(AdBizActivity.class, biz)), Config.getAdBizUrl());

        Intent shop = new Intent(AppHarness.app(), ShopMainActivity.class).putExtra("group_id", groupId);
        String page = loaded(AppHarness.launch(ShopMainActivity.class, shop));
        assertServed(page, Consts.getShopMainUrl() + "?g=" + groupId + "&token=" + PreferenceUtil.getInstance().getToken());
    }

    /** Job 73: on the shop's page the member opens the photo picker and backs out of the album; the page's file input is answered. */
    @Test
    public void shopPhotoPickCancelledAnswersThePage() {
        signedIn("web.pick@naver.com", "010-5207-0001");
        String groupId = group("web.pick.owner@naver.com", "010-5207-0009", "웹사진");
        ActivityController<ShopMainActivity> shop = AppHarness.launch(ShopMainActivity.class,
                new Intent(AppHarness.app(), ShopMainActivity.class).putExtra("group_id", groupId));
        WebView web = find(shop.get().getWindow().getDecorView());
        boolean[] answered = {false};
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, files -> answered[0] = true, null);
        AppHarness.idle();
        ((ListView) ListDlg.instance().findViewById(R.id.listview)).performItemClick(null, 1, 1);
        AppHarness.idle();
        Intent album = shadowOf(shop.get()).getNextStartedActivityForResult().intent;
        shadowOf(shop.get()).receiveResult(album, Activity.RESULT_CANCELED, null);
        assertTrue(answered[0]);
    }

    /** Job 74: point shop (its page saves an event's points) and coupons from the main screen; the saved-points popup's guide. */
    @Test
    public void pointShopCouponsAndPointGuide() {
        MainActivity main = signedIn("web.point@naver.com", "010-5203-0001");

        main.startPointShopActivity();
        ActivityController<MyHomeActivity> shop = opened(MyHomeActivity.class);
        assertServed(loaded(shop), Config.getPointShopUrl() + "?debug=false&");
        // The page's save-point message brings the coin; the user, who has seen the point guide, taps
        // it and the event's points are saved at the server, once. The coin's button loops until it
        // is tapped, so frames run only as the clock moves on.
        PreferenceUtil.getInstance().setPointSaveTutorial(true);
        ShadowChoreographer.setPaused(true);
        WebView web = find(shop.get().getWindow().getDecorView());
        for (int i = 0; i < 2; i++) {
            ((WebViewInterface) shadowOf(web).getJavascriptInterface("jsinterface")).postMessage(
                    "{\"method\":\"showSavePointButton\",\"params\":{\"tag\":\"news\",\"ref_id\":\"n1\"}}");
            AppHarness.idleFor(Duration.ofSeconds(2));
            View coin = shop.get().findViewById(R.id.v_button_container);
            assertEquals(i == 0, coin.isShown());
            if (i == 0) {
                coin.performClick();
                AppHarness.idleFor(Duration.ofSeconds(2));
            }
        }
        assertEquals(10, AppHarness.server().store.account(MyAccount.getInstance().getId()).point);
        assertEquals(10, MyAccount.getInstance().getPoint());
        String answer = String.valueOf(shadowOf(web).getLastLoadedUrl());
        assertTrue(answer, answer.startsWith("javascript:n2js_onSavePoint("));
        main.startCouponActivity();
        assertServed(loaded(opened(MyHomeActivity.class)), Config.getCouponUrl() + "?debug=false&");

        main.startPointSaveResultActivity("chat", "", 10, 0, true);
        ActivityController<? extends Activity> saved = opened(PointSaveResultActivity.class);
        saved.get().findViewById(R.id.btn_guide).performClick();
        Intent result = shadowOf(saved.get()).getResultIntent();
        assertNotNull(result);
        assertServed(result.getStringExtra("url"), Config.getGuideUrl() + "?name=point&button=false");
    }

    /**
     * Job 70: the apartment menu page from the main screen; its login message renews the token at
     * the server and hands the new one back to the page's callback.
     */
    @Test
    public void apartmentPageLoginMessage() {
        MainActivity main = signedIn("web.apt@naver.com", "010-5204-0001");
        String groupId = group("web.apt.owner@naver.com", "010-5204-0009", "웹아파트");

        main.startAptMoreActivity(groupId);
        ActivityController<AptActivity> apt = opened(AptActivity.class);
        assertServed(loaded(apt), Config.getAptMenuUrl() + "?debug=false&group_id=" + groupId);

        String before = PreferenceUtil.getInstance().getToken();
        WebView web = find(apt.get().getWindow().getDecorView());
        ((WebViewInterface) shadowOf(web).getJavascriptInterface("jsinterface"))
                .postMessage("{\"seqno\":7,\"method\":\"login\",\"callback\":\"n2js_login\"}");
        AppHarness.idleFor(Duration.ofSeconds(2));
        String token = PreferenceUtil.getInstance().getToken();
        assertTrue(token, !token.equals(before));
        assertEquals(MyAccount.getInstance().getId(), AppHarness.server().store.accountForToken(token));
        String answer = String.valueOf(shadowOf(web).getLastLoadedUrl());
        assertTrue(answer, answer.startsWith("javascript:n2js_login(7, {") && answer.contains(token));
    }

    private static MainActivity signedIn(String email, String phone) {
        ChatScreens.handler(AccountHandler.class).createAccount(email, phone, "웹사용자");
        ActivityController<? extends Activity> controller = SignIn.toMainScreen(phone, email);
        AppHarness.idleFor(Duration.ofSeconds(1));
        return (MainActivity) controller.get();
    }

    private static String group(String ownerEmail, String ownerPhone, String name) {
        Store.Account owner = ChatScreens.handler(AccountHandler.class).createAccount(ownerEmail, ownerPhone, "대표");
        return ChatScreens.handler(GroupHandler.class).createGroup(owner._id, name)._id;
    }

    /** The screen of that class the app started next (earlier ones from the sign-in are passed over). */
    private static <T extends Activity> ActivityController<T> opened(Class<T> type) {
        for (int i = 0; i < 10; i++) {
            Intent next = AppHarness.nextStartedActivity(Duration.ofSeconds(3));
            assertNotNull("nothing started: " + type.getSimpleName(), next);
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return AppHarness.launch(type, next);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** The page opened on the app's server at the given address, and the server serves it. */
    private static void assertServed(String url, String expected) {
        assertTrue(url, url.startsWith(expected));
        assertTrue(url, url.startsWith(System.getProperty("oitalk.server.url") + "/web/"));
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(url, 200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<html>"));
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(url, e);
        }
    }

    /** The address the web view shown on the screen loaded last. */
    static String loaded(ActivityController<? extends Activity> screen) {
        AppHarness.idleFor(Duration.ofSeconds(1));
        WebView web = find(screen.get().getWindow().getDecorView());
        assertNotNull("no web page shown", web);
        return String.valueOf(shadowOf(web).getLastLoadedUrl());
    }

    public static WebView find(View view) {
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Job 74: the point shop page's getMyPoint is answered with the points the server holds for the member. */
    @Test
    public void pointShopPageGetsTheMembersPoints() {
        MainActivity main = signedIn("web.mypoint@naver.com", "010-5205-0001");
        synchronized (AppHarness.server().store) {
            AppHarness.server().store.account(MyAccount.getInstance().getId()).point = 1230;
        }

        main.startPointShopActivity();
        ActivityController<MyHomeActivity> shop = opened(MyHomeActivity.class);
        loaded(shop);
        WebView web = find(shop.get().getWindow().getDecorView());
        ((WebViewInterface) shadowOf(web).getJavascriptInterface("jsinterface"))
                .postMessage("{\"seqno\":3,\"method\":\"getMyPoint\",\"callback\":\"n2js_myPoint\"}");
        AppHarness.idleFor(Duration.ofSeconds(2));
        String answer = String.valueOf(shadowOf(web).getLastLoadedUrl());
        assertTrue(answer, answer.startsWith("javascript:n2js_myPoint(3, {") && answer.contains("\"point\":1230"));
    }

    /** Job 74: a page message that names no method is passed over; the screen stays and nothing is answered. */
    @Test
    public void pageMessageWithoutMethodIsPassedOver() {
        MainActivity main = signedIn("web.nomethod@naver.com", "010-5206-0001");
        main.startPointShopActivity();
        ActivityController<MyHomeActivity> shop = opened(MyHomeActivity.class);
        String page = loaded(shop);
        WebView web = find(shop.get().getWindow().getDecorView());
        ((WebViewInterface) shadowOf(web).getJavascriptInterface("jsinterface")).postMessage("{\"seqno\":4,\"callback\":\"n2js_cb\"}");
        AppHarness.idleFor(Duration.ofSeconds(2));
        assertEquals(page, String.valueOf(shadowOf(web).getLastLoadedUrl()));
    }
}
