package net.brabevel.oitalk.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.time.Duration;
import java.util.Arrays;

import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.SignIn;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 41 by QR code: the scanner opened again from the join screen reads the group's QR code off
 * the camera's preview frame (zxing decodes it), and the join form sends the nickname typed there.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class})
public class JoinByQrCodeJobTest {
    @BeforeClass
    public static void server() {
        AppHarness.server();
    }

    @Test
    public void scannedCodeJoinsTheGroupUnderTheTypedNickname() throws WriterException {
        Store.Account me = GroupScreens.account("groups3.qr", "010-6601-0001", "큐알회원");
        Store.Account owner = GroupScreens.account("groups3.owner", "010-6601-0002", "모임장");
        Store.Group g = GroupScreens.groups().createGroup(owner._id, "큐알 모임");
        GroupScreens.orgs().setGroupCode(g._id, "G3QR41CODE01");
        // The phone's back camera, which the scanner opens.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ActivityController<? extends Activity> main = AppHarness.launch(GroupScreens.logIn(me));
        AppHarness.idleFor(Duration.ofSeconds(2));

        main.get().findViewById(R.id.btn_qr_code_scan).performClick();
        ActivityController<? extends Activity> scanner = AppHarness.follow(main, ChatScreens.WAIT);
        // To type the code instead: the join screen opens, and its QR button brings the scanner back.
        scanner.get().findViewById(R.id.bottom).performClick();
        backTo(main, scanner);
        ActivityController<? extends Activity> join = AppHarness.follow(main, ChatScreens.WAIT);
        join.get().findViewById(R.id.btn_qrcan).performClick();
        backTo(main, join);
        scanner = AppHarness.follow(main, ChatScreens.WAIT);
        showToCamera(scanner.get(), Config.getQRCodeUrl() + "G3QR41CODE01");
        backTo(main, scanner);

        ActivityController<? extends Activity> form = AppHarness.follow(main, ChatScreens.WAIT);
        ChatScreens.waitForText(form.get(), "큐알 모임");
        ChatScreens.type(form.get(), R.id.et_name, "큐알 별명");
        // The form takes no tap while it refreshes the group's departments in the background: as a
        // user would, tap again while nothing is under way.
        assertTrue("not a member after scanning", AppHarness.until(() -> {
            if (AppHarness.server().store.groupUser(g._id, me._id) != null)
                return true;
            if (!AppHarness.boxShowing())
                form.get().findViewById(R.id.btn_done).performClick();
            return false;
        }));
        Store.GroupUser joined = AppHarness.server().store.groupUser(g._id, me._id);
        assertEquals("큐알 별명", joined.name);
    }

    /** The opened screen has finished: its result goes back to the main screen, which comes to the front. */
    private static void backTo(ActivityController<? extends Activity> main, ActivityController<? extends Activity> opened) {
        SignIn.returnResult(main, opened.get());
        opened.pause().stop().destroy();
        main.restart().resume();
        AppHarness.idle();
    }

    /**
     * The scanner's preview gets its surface from the display once laid out, and the camera then
     * delivers a frame showing the QR code of the text.
     */
    private static void showToCamera(Activity scanner, String text) throws WriterException {
        BarcodeView preview = ((DecoratedBarcodeView) scanner.findViewById(R.id.zxing_barcode_scanner)).getBarcodeView();
        for (int i = 0; i < 100 && preview.getPreviewSize() == null; i++) {
            AppHarness.idleFor(Duration.ofMillis(100));
        }
        TextureView surface = (TextureView) preview.getChildAt(0);
        surface.setSurfaceTexture(new SurfaceTexture(false));
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(surface.getSurfaceTexture(), surface.getWidth(), surface.getHeight());
        AppHarness.idleFor(Duration.ofSeconds(1));
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(preview.getCameraInstance(), "cameraManager"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frameShowing(text, size.width, size.height));
    }

    /** A preview frame (NV21) of the camera: the QR code of the text in the middle of a white field. */
    private static byte[] frameShowing(String text, int width, int height) throws WriterException {
        int side = Math.min(width, height) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    frame[((height - side) / 2 + y) * width + (width - side) / 2 + x] = 0;
                }
            }
        }
        return frame;
    }
}
