/*
 * Checks the caller's request history screen against the stub server. A request is posted through
 * StubCalls, and the screen's list is laid out by hand to find its row. The row's cancel button
 * and the confirm dialog are used, and the server's call log is read back for the cancelled
 * status.
 */
package net.brabevel.oitalk.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.settings.driver.OidriverCallLogsActivity;
import net.brabevel.oitalk.testing.AppHarness;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 64: a driver request that is still taken in shows in the request history with its state and a
 * cancel button; cancelling (and confirming) makes the server cancel it and the row shows the
 * cancelled state.
 */
@RunWith(RobolectricTestRunner.class)
public class OidriverCallLogsTest {

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    @Test
    public void requestIsListedAndCancelled() throws Exception {
        AppHarness.grantUserPermissions();
        String accountId = DriverTestSupport.signIn("driver-acc-3", "이취소", "+821012340003");
        DriverTestSupport.applyRecommender("01055556666");
        // The request as the driver screen sends it (job 62).
        String made = StubCalls.post("/accounts/oidriver-request",
                "{\"area\":\"area-01055556666\",\"start\":{\"address\":\"서울 중구 세종대로 110\",\"center\":\"37.5663,126.9779\"}}",
                accountId);
        // The server must take the request in as 접수, the same text the row's status view must show
        // below.
        assertTrue(made, made.contains("\"status\":\"접수\""));

        ActivityController<OidriverCallLogsActivity> c = AppHarness.launch(OidriverCallLogsActivity.class,
                new Intent(AppHarness.app(), OidriverCallLogsActivity.class));
        AppHarness.idleFor(Duration.ofSeconds(3));
        OidriverCallLogsActivity screen = c.get();

        RecyclerView list = screen.findViewById(R.id.rv_list);
        // The RecyclerView binds no rows until it is measured and laid out, so it gets a fixed
        // 1080 by 1920 size. The loop then stops at the first child that holds a cancel button.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            View child = list.getChildAt(i);
            if (child.findViewById(R.id.btn_cancel) != null) row = child;
        }
        assertNotNull("a request row in the history", row);
        assertEquals("접수", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());

        View cancel = row.findViewById(R.id.btn_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        AppHarness.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_positive).performClick();
        // Gives the cancel call time to reach the server before the log is read.
        AppHarness.idleFor(Duration.ofSeconds(3));

        // Reads the first page of the caller's logs (offset 0, up to 20 rows), which must now hold
        // the request as 취소.
        String logs = StubCalls.get("/oidriver-call-logs/caller?offset=0&limit=20", accountId);
        assertTrue(logs, logs.contains("\"status\":\"취소\""));
    }
}
