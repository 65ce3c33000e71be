/*
 * Sends three SEND_MULTIPLE shares straight to the splash share target and checks that each one is
 * refused. The helper launches the intent, then requires the matching notice as the latest toast,
 * the splash to be finishing, and no next activity to start within one second.
 */
package net.brabevel.oitalk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.chat.share.SharedSplashActivity;
import net.brabevel.oitalk.testing.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 34's limits on what several shared items may be: the share target refuses, with its notice
 * and without opening the room picker, a multiple share of any type (*&#47;*), more than 30 photos,
 * and photos with a non-image among them.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareInRulesTest {

    @Before
    public void phone() {
        AppHarness.server();
        MediaScreens.phone();
    }

    @Test
    public void multipleShareIsRefusedForAnyTypeOver30PhotosOrANonImage() throws Exception {
        ArrayList<Uri> two = new ArrayList<>();
        two.add(PhoneMediaStore.cameraPhoto("IMG_0100.jpg", Jpeg.make(8, 8)));
        two.add(PhoneMediaStore.cameraPhoto("IMG_0101.jpg", Jpeg.make(8, 8)));
        // Two photos declared as any type are refused with the multiple-image notice.
        assertRefused("*/*", two, R.string.msg_do_not_shared_milti_image);

        ArrayList<Uri> many = new ArrayList<>();
        // Thirty-one photos, one more than the limit of 30, named from IMG_020 up to IMG_0230.
        for (int i = 0; i < 31; i++) {
            many.add(PhoneMediaStore.cameraPhoto("IMG_02" + i + ".jpg", Jpeg.make(8, 8)));
        }
        assertRefused("image/jpeg", many, R.string.msg_can_only_sharee_up_30_photos);

        ArrayList<Uri> mixed = new ArrayList<>(two);
        File clip = new File(AppHarness.app().getExternalFilesDir(null), "clip.mp4");
        // createNewFile returns false when the file already exists, so the check accepts either
        // case and only needs the file to be there.
        assertTrue(clip.createNewFile() || clip.exists());
        mixed.add(Uri.fromFile(clip));
        assertRefused("image/*", mixed, R.string.msg_do_not_shared_milti_image);
    }

    private static void assertRefused(String type, ArrayList<Uri> items, int notice) {
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType(type)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, items)
                .setClassName(AppHarness.app(), SharedSplashActivity.class.getName());
        ActivityController<? extends Activity> splash = AppHarness.launch(send);
        // The share type is used as the failure message, so a failing assertion names the case.
        assertEquals(type, AppHarness.app().getString(notice), ShadowToast.getTextOfLatestToast());
        assertTrue(type, splash.get().isFinishing());
        assertNull(type, AppHarness.nextStartedActivity(Duration.ofSeconds(1)));
    }
}
