package net.brabevel.oitalk.noti;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.testing.AppHarness;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 82, the party-expiry notice: the popup shows the notice the app ships
 * (parties_expire_notice.txt); ticking "다시 보지 않기" is kept at once, and closing the box closes
 * the popup screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PartyExpireNoticeTest {

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    /** The notice may show again, as on a fresh install, for the other tests. */
    @After
    public void showNoticeAgain() {
        PreferenceUtil.getInstance(AppHarness.app()).setPartyExpireNotiDoNotDisplay(false);
    }

    @Test
    public void noticeShowsAndDoNotShowAgainIsKept() {
        AppHarness.grantUserPermissions();
        PreferenceUtil.getInstance(AppHarness.app()).setPartyExpireNotiDoNotDisplay(false);
        // A new process: a box an earlier test left showing does not hold the app's one message box.
        MessageBox.uninit();

        ActivityController<NotificationActivity> popup = AppHarness.launch(NotificationActivity.class,
                new Intent(AppHarness.app(), NotificationActivity.class));
        Dialog box = ShadowDialog.getLatestDialog();
        assertNotNull(box);
        assertTrue(box.isShowing());
        String shown = ((TextView) box.findViewById(R.id.tv_msg)).getText().toString();
        assertTrue(shown, shown.startsWith("이용 기간이 끝난 단체가 있습니다."));

        box.findViewById(R.id.checkbox).performClick();
        AppHarness.idle();
        assertTrue(PreferenceUtil.getInstance(AppHarness.app()).isPartyExpireNotiDoNotDisplay());
        assertTrue(box.isShowing());

        box.findViewById(R.id.btn_positive).performClick();
        AppHarness.idle();
        assertFalse(box.isShowing());
        assertTrue(popup.get().isFinishing());
    }
}
