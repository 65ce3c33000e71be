package net.brabevel.oitalk.boards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.brabevel.oitalk.board.detail.ScheduleArticleDetailActivity;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.webview.WebViewInterface;
import net.brabevel.stubserver.Json;
import net.brabevel.stubserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Job 50: the group home's schedule tab syncs a member's schedule and hands it to its calendar
 * page when the page asks for the month; the page's showDetail message (sent on a tap) opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Test
    public void calendarShowsAndOpensSchedule() {
        // Frames run only as the clock moves on: on the schedule tab the group home collapses its
        // app bar from the bar's offset listener while the bar has no scroll range (as here), which
        // asks for a new layout after each one, and an unpaused frame clock never goes idle.
        ShadowChoreographer.setPaused(true);
        BoardScreens b = new BoardScreens("boards3", "61", 1);
        Store.Post schedule = b.post("schedule", "봄 워크숍", "워크숍 장소는 본사 대회의실입니다.");
        long now = System.currentTimeMillis();
        schedule.body.addProperty("start_dt", Json.date(now));
        schedule.body.addProperty("end_dt", Json.date(now + 3600_000L));

        ActivityController<? extends Activity> main = b.groupHome();
        ChatScreens.waitForText(main.get(), "일정");
        BoardScreens.tap(ChatScreens.find(main.get().getWindow().getDecorView(), "일정"));
        WebView calendar = webView(main.get().getWindow().getDecorView());
        assertNotNull("no calendar page", calendar);
        WebViewInterface page = (WebViewInterface) shadowOf(calendar).getJavascriptInterface("jsinterface");

        // The page finishes loading (no page runs here): the tab syncs, then tells the page to
        // redraw, and the page asks for the month's rows.
        WebViewClient client = shadowOf(calendar).getWebViewClient();
        client.onPageStarted(calendar, shadowOf(calendar).getLastLoadedUrl(), null);
        client.onPageFinished(calendar, shadowOf(calendar).getLastLoadedUrl());
        AppHarness.until(() -> "javascript:n2js_refresh()".equals(shadowOf(calendar).getLastLoadedUrl()));
        page.postMessage("{\"seqno\":3,\"method\":\"query\",\"callback\":\"n2js_rows\",\"params\":{\"start\":\""
                + Json.date(now - 86400_000L) + "\",\"end\":\"" + Json.date(now + 86400_000L) + "\"}}");
        AppHarness.until(() -> String.valueOf(shadowOf(calendar).getLastLoadedUrl()).startsWith("javascript:n2js_rows(3, "));
        String rows = String.valueOf(shadowOf(calendar).getLastLoadedUrl());
        assertTrue(rows, rows.contains(schedule._id) && rows.contains("워크숍 장소는 본사 대회의실입니다."));

        // Screens the main screen asked for before (the battery settings) are passed over.
        while (shadowOf(AppHarness.app()).getNextStartedActivity() != null) ;
        page.postMessage("{\"method\":\"showDetail\",\"params\":{\"id\":\"" + schedule._id + "\"}}");
        ActivityController<? extends Activity> detail = ChatScreens.next(main, ScheduleArticleDetailActivity.class.getName());
        ChatScreens.waitForText(detail.get(), "봄 워크숍");
        assertEquals(schedule._id, detail.get().getIntent().getStringExtra("board_id"));
    }

    private static WebView webView(View v) {
        if (v instanceof WebView && v.isShown())
            return (WebView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null)
                    return w;
            }
        return null;
    }
}
