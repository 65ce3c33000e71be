package net.brabevel.oitalk.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.SignIn;
import net.brabevel.oitalk.customview.CustomEditTextView;
import net.brabevel.oitalk.settings.driver.DriverSettingsActivity;
import net.brabevel.oitalk.testing.AppHarness;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 63: the user types a recommender number on the driver settings screen, confirms it (the
 * server names the recommender), and applies; the server then holds the user as a driver caller
 * with that recommender, and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverSettingsTest {

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    @Test
    public void recommenderIsLookedUpAndApplied() throws Exception {
        AppHarness.grantUserPermissions();
        // A Korean SIM: the typed number goes to the server in its E.164 form.
        SignIn.simWithNumber("01012340001");
        String accountId = DriverTestSupport.signIn("driver-acc-1", "김운전", "+821012340001");

        Intent intent = new Intent(AppHarness.app(), DriverSettingsActivity.class);
        ActivityController<DriverSettingsActivity> c = AppHarness.launch(DriverSettingsActivity.class, intent);
        AppHarness.idleFor(Duration.ofSeconds(2));
        DriverSettingsActivity screen = c.get();

        CustomEditTextView recommended = screen.findViewById(R.id.et_recommended);
        recommended.getEditText().setText("01055556666");
        AppHarness.idle();
        View ok = screen.findViewById(R.id.btn_ok);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        AppHarness.idleFor(Duration.ofSeconds(3));

        TextView name = screen.findViewById(R.id.tv_recommended_person_name);
        assertTrue("recommender name shown: " + name.getText(), name.getText().toString().contains("+821055556666"));

        screen.findViewById(R.id.btn_apply).performClick();
        AppHarness.idleFor(Duration.ofSeconds(3));

        String answer = StubCalls.get("/accounts/oidrivers", accountId);
        assertTrue(answer, answer.contains("\"deleted\":false"));
        assertTrue(answer, answer.contains("+821055556666"));
    }
}
