package net.brabevel.oitalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import net.brabevel.common.util.CountryCodes;
import net.brabevel.oitalk.testing.AppHarness;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start hands its init work to OiTalkJobIntentService (App.startInitService), and that
 * work loads the country names the number screens pick from.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInitJobTest {

    /**
     * JobIntentService keeps the scheduler of the first app it saw in this JVM; it is dropped so
     * the start before the test enqueues to this test's app.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppHarness.server();
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    @Test
    public void appStartQueuesTheInitWorkThatLoadsTheCountries() {
        JobInfo job = AppHarness.app().getSystemService(JobScheduler.class).getPendingJob(OiTalkJobIntentService.JOB_ID);
        assertNotNull("the app's start queued no init work", job);
        assertEquals(OiTalkJobIntentService.class.getName(), job.getService().getClassName());

        CountryCodes codes = CountryCodes.getInstance();
        String korea = codes.getDisplayCountry("KR");
        // The start's own deferred load is let finish first, so only the job's work fills them again.
        for (int i = 0; i < 50 && codes.getRegionCode(korea) == null; i++)
            AppHarness.idleFor(Duration.ofMillis(100));
        codes.clear();
        assertNull(codes.getRegionCode(korea));

        Robolectric.buildService(OiTalkJobIntentService.class).create().get()
                .onHandleWork(new Intent("net.brabevel.oitalk.app_init"));
        assertEquals("KR", codes.getRegionCode(korea));
    }
}
