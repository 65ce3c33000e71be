/*
 * Walks from the settings screen to the customer centre, then opens the privacy policy and the
 * service terms in turn. Each time it compares what the terms screen loaded into its WebView with
 * the asset file of the same name. openTerms launches the started terms activity by hand, reads
 * the last loadData call through the WebView shadow and destroys the activity, so the centre is
 * where the second tap lands.
 */
package net.brabevel.oitalk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.terms.TermsDetailViewActivity;
import net.brabevel.oitalk.testing.AppHarness;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 80, customer centre and terms: from the settings screen the user opens "고객센터/도움말", taps
 * the privacy policy and the service terms, and each terms screen shows the text the app ships.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerCenterTest {
    /**
     * Upper bound for waiting on each started screen.
     */
    private static final Duration WAIT = Duration.ofSeconds(5);

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    @Test
    public void customerCentreOpensTheTermsTheAppShips() throws Exception {
        AppHarness.grantUserPermissions();

        ActivityController<SettingsActivity> settings = AppHarness.launch(SettingsActivity.class,
                new Intent(AppHarness.app(), SettingsActivity.class));
        SettingsScreens.tapRow(settings.get(), settings.get().getString(R.string.label_customer_center_info_and_help));
        // The screen the tap started is checked for null and for its type before it is used.
        ActivityController<? extends Activity> centre = AppHarness.follow(settings, WAIT);
        assertNotNull(centre);
        assertEquals(CustomerCenterActivity.class, centre.get().getClass());

        // Each comparison passes only if the terms screen loads the whole asset text, with line
        // breaks removed on both sides.
        assertEquals(asset("terms/term_privacy.html"), openTerms(centre, R.string.label_privacy_info_policy));
        assertEquals(asset("terms/term_service.html"), openTerms(centre, R.string.label_service_terms));
    }

    private static String openTerms(ActivityController<? extends Activity> centre, int labelRes) {
        SettingsScreens.tapRow(centre.get(), centre.get().getString(labelRes));
        // The intent the centre started is launched as TermsDetailViewActivity by the test itself.
        Intent started = AppHarness.nextStartedActivity(WAIT);
        assertNotNull(started);
        ActivityController<TermsDetailViewActivity> terms = AppHarness.launch(TermsDetailViewActivity.class, started);
        // Gives the terms screen a second to read its asset and load it.
        AppHarness.idleFor(Duration.ofSeconds(1));
        WebView web = terms.get().findViewById(R.id.web_view);
        String shown = shadowOf(web).getLastLoadData().data;
        // Tears the terms screen down so the second call starts from the centre again.
        terms.pause().stop().destroy();
        return shown;
    }

    private static String asset(String path) throws Exception {
        try (InputStream in = AppHarness.app().getAssets().open(path)) {
            // The terms screen reads the asset line by line with the line breaks dropped.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\r", "").replace("\n", "");
        }
    }
}
