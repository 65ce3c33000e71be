/*
 * Tests the jobs done before anyone is signed in: starting from the launcher through the splash,
 * the call check, sign-up, log-in, moving an account to a new phone with an e-mailed code, finding
 * one's e-mail, and the update prompts. The stub server is steered through system properties
 * (update type, store version) and the store's call delay, and these are reset in finally blocks
 * so later tests get the defaults. The after-hook signs out, so a phone used for sign-up does not
 * carry over to the next test. Helper methods chain the screens: each step taps, then follows or
 * launches the screen the app started.
 */
package net.brabevel.oitalk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.widget.TextView;

import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.imageviewer.CropImageViewerActivity;
import net.brabevel.oitalk.intro.SplashScreenActivity;
import net.brabevel.oitalk.settings.qrcode.CodeInputActivity;
import net.brabevel.oitalk.settings.qrcode.QRCodeScanActivity;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.thinkcall.ThinkCallPopupActivity;
import net.brabevel.oitalk.version.VersionInfoActivity;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.GroupHandler;
import net.brabevel.stubserver.StubServer;
import net.brabevel.stubserver.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 2, 4, 6, 7 and 8, before anyone is signed in: the forced update at the start, signing up
 * and choosing how to enter a group, re-binding an account to a new phone with an e-mail code,
 * and finding one's e-mail (by name or by one's group's code); and the rules they rest on (when an
 * update is only recommended, a wrong e-mail code, an e-mail already taken at sign-up).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class})
public class StartJobsTest {
    // Read after each job to see what the app sent: accounts, e-mail codes, and numbers.
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        // Fetched once, before any test of the class runs; every test and helper uses this
        // instance.
        server = AppHarness.server();
    }

    /** A sign-up's phone is not the next test's: it would bring its welcome coin to their main screen. */
    @After
    public void leavePhone() {
        // Runs after every test, even one that fails.
        AppHarness.signOut();
    }

    // Resolved through the app's context, so expected box texts match what the app shows.
    private static String text(int id) {
        return AppHarness.app().getString(id);
    }

    @Test
    public void forcedUpdateSendsTheUserToTheStore() {
        SignIn.freshInstall();
        AppHarness.grantUserPermissions();
        // This value makes the splash show the must-update box below. The finally block clears it,
        // so later launches get the server's default.
        System.setProperty("stubserver.app.up_type", "2");
        try {
            ActivityController<? extends Activity> splash = AppHarness.launch(AppHarness.launcherIntent());
            assertEquals(SplashScreenActivity.class, splash.get().getClass());
            SignIn.confirm(text(R.string.msg_app_update_must));

            Intent store = AppHarness.nextStartedActivity(SignIn.WAIT);
            assertNotNull(store);
            // The store intent uses the market scheme with this app's own package name.
            assertEquals("market://details?id=" + AppHarness.app().getPackageName(), store.getDataString());
            // The splash finishes after the store is opened, so the user cannot go past the
            // update.
            assertTrue("no way past a forced update", splash.get().isFinishing());
        } finally {
            System.clearProperty("stubserver.app.up_type");
        }
    }

    /** From the launcher, through the call check of a number nobody has joined with, to sign-up. */
    private static ActivityController<? extends Activity> toJoinScreen(String simNumber) {
        // Starts from an empty MyAccount, so the call check decides the next screen for this
        // number alone.
        SignIn.freshInstall();
        SignIn.simWithNumber(simNumber);
        AppHarness.grantUserPermissions();
        ActivityController<? extends Activity> screen = AppHarness.launch(AppHarness.launcherIntent());
        screen = SignIn.next(screen, ThinkcallActivity.class);
        // For a number with no account, the call check leads to the sign-up screen rather than the
        // log-in screen.
        screen.get().findViewById(R.id.btn_auth).performClick();
        return SignIn.next(screen, JoinMemberActivity.class);
    }

    /** Step 1 (name; terms agreed as offered), step 2 (an e-mail typed in): the next screen's intent. */
    private static Intent signUp(ActivityController<? extends Activity> join, String name, String email) {
        // The group-type choice screen starting is the sign of a completed sign-up; its intent is
        // returned for the test to launch.
        fillIn(join, name, email);
        return SignIn.startedScreen(GroupTypeSelectionActivity.class);
    }

    private static void fillIn(ActivityController<? extends Activity> join, String name, String email) {
        Activity screen = join.get();
        SignIn.type(screen, R.id.et_name, name);
        // Moves from step 1 (the name) to step 2 (the e-mail) before the e-mail fields are used.
        screen.findViewById(R.id.btn_next).performClick();
        AppHarness.idle();
        screen.findViewById(R.id.v_email_cover).performClick();
        // The e-mail is split at '@' into the id and domain fields. An address without '@' would
        // fail at parts[1] with an index error.
        String[] parts = email.split("@");
        SignIn.type(screen, R.id.et_id, parts[0]);
        SignIn.type(screen, R.id.et_domain, parts[1]);
        screen.findViewById(R.id.btn_done).performClick();
    }

    /** A photo in the phone's album: picked on step 1, cropped, and shown as the profile. */
    private static void pickPhoto(ActivityController<? extends Activity> join) throws IOException {
        // A 120 by 120 blue JPEG is written into the app's external files directory, to serve as
        // the album's photo.
        File picture = new File(AppHarness.app().getExternalFilesDir(null), "account-me.jpg");
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The package manager reports a camera before the profile button opens its menu.
        shadowOf(AppHarness.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);

        join.get().findViewById(R.id.btn_profile).performClick();
        AppHarness.idle();
        // The second entry of the photo menu is the one that starts the album pick, as the
        // ACTION_PICK check below shows.
        SignIn.tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                AppHarness.app().getResources().getStringArray(R.array.photo_list_type0)[1]);
        Intent album = AppHarness.nextStartedActivity(SignIn.WAIT);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The album's answer is given by hand: RESULT_OK with the file's URI, as a picker would
        // return it.
        shadowOf(join.get()).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppHarness.idle();

        ActivityController<? extends Activity> crop = AppHarness.launch(SignIn.startedScreen(CropImageViewerActivity.class));
        // The crop screen gets a second to load the picture before OK is tapped.
        AppHarness.idleFor(Duration.ofSeconds(1));
        crop.get().findViewById(R.id.btn_ok).performClick();
        // The cropped photo reaches the sign-up screen only through the crop screen's returned
        // result.
        SignIn.returnResult(join, crop.get());
    }

    @Test
    public void signUpWithPhotoCreatesTheAccountAndSignsIn() throws IOException {
        ActivityController<? extends Activity> join = toJoinScreen("010-4201-0001");
        pickPhoto(join);
        signUp(join, "신가입", "account.join@naver.com");

        Store.Account account = server.store.accountByEmail("account.join@naver.com");
        assertNotNull("the server holds the new account", account);
        assertEquals("신가입", account.name);
        // The number 010-4201-0001 is stored as +821042010001: the leading 0 is dropped, and 82 is
        // added for the SIM's country "kr".
        assertEquals("+821042010001", account.mobi_e164);
        // Sign-up also signs in: the app caches the new account's server id.
        assertEquals(account._id, MyAccount.getInstance().getId());
        assertNotNull("the profile photo went up with the sign-up", account.photo);
    }

    @Test
    public void newMemberWhoOnlyChatsGoesToTheMainScreen() {
        Intent choice = signUp(toJoinScreen("010-4201-0002"), "채팅만", "account.chat@naver.com");
        ActivityController<? extends Activity> screen = AppHarness.launch(choice);

        // Choosing to only chat skips the group setup, and the main screen's intent carries
        // is_join set to true.
        screen.get().findViewById(R.id.btn_group_type2).performClick();
        Intent main = SignIn.startedScreen(MainActivity.class);
        assertTrue(main.getBooleanExtra("is_join", false));
    }

    @Test
    public void accountMovesToTheNewPhoneWithTheEmailedCode() {
        // The account exists on its old number, so that logging in from another phone triggers the
        // move.
        Store.Account account = ChatScreens.handler(AccountHandler.class)
                .createAccount("account.rebind@naver.com", "010-4201-0003", "한이동");

        // The new phone's number has no account: back from sign-up to the log-in screen.
        ActivityController<? extends Activity> join = toJoinScreen("010-4201-0004");
        // Going back from sign-up reaches the log-in screen, where the existing e-mail is typed.
        join.get().onBackPressed();
        ActivityController<? extends Activity> login = SignIn.next(join, LoginActivity.class);
        SignIn.logIn(login.get(), "account.rebind@naver.com");
        // This box offers to move the account to this phone; confirming sends the code by e-mail.
        SignIn.confirm(text(R.string.msg_cleansing_confirm_message));

        ActivityController<? extends Activity> code = SignIn.next(login, CleansingActivity.class);
        // The code is read straight from the server's store of sent codes, standing in for the
        // user's mailbox.
        SignIn.type(code.get(), R.id.et_auth_code, server.store.emailCodes.get("account.rebind@naver.com"));
        code.get().findViewById(R.id.btn_ok).performClick();
        SignIn.confirm(text(R.string.msg_auth_done));
        SignIn.returnResult(login, code.get());

        SignIn.startedScreen(MainActivity.class);
        // After the move, the same server record holds the new phone's number in E.164 form.
        assertEquals("+821042010004", account.mobi_e164);
        assertEquals(account._id, MyAccount.getInstance().getId());
    }

    @Test
    public void findMyEmailByNameAndCheckedPhone() {
        ChatScreens.handler(AccountHandler.class).createAccount("account.find@naver.com", "010-4201-0005", "최찾기");

        ActivityController<? extends Activity> login = SignIn.toLoginScreen("010-4201-0005");
        login.get().findViewById(R.id.tv_forget_id).performClick();
        AppHarness.idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        SignIn.tapRow(menu.getWindow().getDecorView(), text(R.string.label_find_join_info));

        ActivityController<? extends Activity> find = SignIn.next(login, FindEmailActivity.class);
        SignIn.type(find.get(), R.id.et_name, "최찾기");
        SignIn.type(find.get(), R.id.et_phone, "010-4201-0005");
        // This button starts the call-check popup for the typed number; answerThinkCall waits for
        // it and returns its answer to this screen.
        find.get().findViewById(R.id.btn_ars).performClick();
        SignIn.answerThinkCall(find);

        ActivityController<? extends Activity> result = AppHarness.launch(SignIn.startedScreen(FindEmailResultActivity.class));
        // Tapping the row selects the found e-mail, and OK returns it as the "email" extra.
        SignIn.tapRow(result.get().getWindow().getDecorView(), "account.find@naver.com");
        result.get().findViewById(R.id.btn_ok).performClick();
        assertEquals("account.find@naver.com", shadowOf(result.get()).getResultIntent().getStringExtra("email"));
    }

    /** Cancelling the call check while it rings closes the popup and gives the screen back. */
    @Test
    public void cancelledPhoneCheckClosesItsPopup() {
        ChatScreens.handler(AccountHandler.class).createAccount("account.cancel@naver.com", "010-4201-0010", "최취소");
        ActivityController<? extends Activity> login = SignIn.toLoginScreen("010-4201-0010");
        login.get().findViewById(R.id.tv_forget_id).performClick();
        AppHarness.idle();
        SignIn.tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text(R.string.label_find_join_info));
        ActivityController<? extends Activity> find = SignIn.next(login, FindEmailActivity.class);
        SignIn.type(find.get(), R.id.et_name, "최취소");
        SignIn.type(find.get(), R.id.et_phone, "010-4201-0010");
        // A 60-second delay keeps the call ringing, so the cancel lands mid-check. The finally
        // block restores zero, so later checks answer at once.
        server.store.thinkCallDelayMillis = 60_000;
        try {
            find.get().findViewById(R.id.btn_ars).performClick();
            Activity popup = AppHarness.launch(SignIn.startedScreen(ThinkCallPopupActivity.class)).get();
            // The cancel button belongs to the popup's dialog, not to the popup activity's own
            // layout.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
            assertTrue("the popup stays after cancel", popup.isFinishing());
        } finally {
            server.store.thinkCallDelayMillis = 0;
        }
    }

    @Test
    public void recommendedUpdateAsksOnlyWhenTheStoreHasANewerVersion() {
        System.setProperty("stubserver.app.up_type", "1");
        try {
            // No store version known (the store page can't be reached here): the app goes on.
            SignIn.freshInstall();
            AppHarness.grantUserPermissions();
            // With no store version known, no box is shown and the launch goes straight on to the
            // call check.
            SignIn.next(AppHarness.launch(AppHarness.launcherIntent()), ThinkcallActivity.class);

            // A newer version from an earlier store lookup: the user is asked, and "cancel" goes on.
            SignIn.freshInstall();
            // A stored version of 99.0.0 counts as newer than the installed app, so this launch
            // asks the user.
            PreferenceUtil.getInstance(AppHarness.app()).setAppNewVersion("99.0.0");
            ActivityController<? extends Activity> splash = AppHarness.launch(AppHarness.launcherIntent());
            // The negative button is "cancel", which lets the splash go on to the call check.
            SignIn.box(text(R.string.msg_app_update_recommand)).findViewById(R.id.btn_negative).performClick();
            SignIn.next(splash, ThinkcallActivity.class);
        } finally {
            System.clearProperty("stubserver.app.up_type");
        }
    }

    @Test
    public void wrongEmailCodeLeavesTheAccountOnItsPhone() {
        Store.Account account = ChatScreens.handler(AccountHandler.class)
                .createAccount("account.wrongcode@naver.com", "010-4201-0006", "오입력");
        ActivityController<? extends Activity> join = toJoinScreen("010-4201-0007");
        join.get().onBackPressed();
        ActivityController<? extends Activity> login = SignIn.next(join, LoginActivity.class);
        SignIn.logIn(login.get(), "account.wrongcode@naver.com");
        SignIn.confirm(text(R.string.msg_cleansing_confirm_message));
        ActivityController<? extends Activity> code = SignIn.next(login, CleansingActivity.class);

        String sent = server.store.emailCodes.get("account.wrongcode@naver.com");
        // Whichever of the two six-digit codes differs from the sent code is typed, so the code is
        // wrong whatever the server generated.
        SignIn.type(code.get(), R.id.et_auth_code, sent.equals("000000") ? "111111" : "000000");
        code.get().findViewById(R.id.btn_ok).performClick();
        SignIn.confirm(text(R.string.msg_cleansing_fail));

        // The failed code leaves the account on its old number, the screen open for another try,
        // and nobody signed in.
        assertEquals("+821042010006", account.mobi_e164);
        assertTrue("the code can be typed again", !code.get().isFinishing());
        assertTrue(MyAccount.getInstance().isEmpty());
    }

    @Test
    public void takenEmailAtSignUpOffersTheLogIn() {
        ChatScreens.handler(AccountHandler.class).createAccount("account.taken@naver.com", "010-4201-0008", "선점자");
        ActivityController<? extends Activity> join = toJoinScreen("010-4201-0009");
        fillIn(join, "늦은이", "account.taken@naver.com");

        // The negative button of the taken-e-mail box leads to the log-in screen, with that e-mail
        // passed in its intent.
        SignIn.box(text(R.string.msg_already_exists_email)).findViewById(R.id.btn_negative).performClick();
        Intent login = SignIn.startedScreen(LoginActivity.class);
        assertEquals("account.taken@naver.com", login.getStringExtra("email"));
        // No account was created for the new phone's number.
        assertNull(server.store.accountByPhone("010-4201-0009"));
    }

    /**
     * Finding one's e-mail by the code of one's group (the scanner's "type the code" instead of a
     * scan), before anyone is signed in: the code screen names the group, and the log-in screen then
     * holds the e-mail of the checked phone's account.
     */
    @Test
    public void findMyEmailByTheCodeOfMyGroup() {
        AccountHandler accounts = ChatScreens.handler(AccountHandler.class);
        Store.Account office = accounts.createAccount("account.codeoffice@naver.com", "010-7324-0022", "관리소");
        Store.Account me = accounts.createAccount("account.bycode@naver.com", "010-7324-0021", "코드찾기");
        GroupHandler groups = ChatScreens.handler(GroupHandler.class);
        // The group is created by another account. The member added here is the one whose e-mail
        // the code lookup finds.
        Store.Group group = groups.createGroup(office._id, "햇살 아파트");
        groups.addMember(group._id, me._id);

        ActivityController<? extends Activity> login = SignIn.toLoginScreen("010-7324-0021");
        typeGroupCode(login, group);

        // The log-in screen shows the e-mail's id and domain in separate texts, so each is checked
        // on its own. The test waits, because the lookup finishes later.
        assertTrue("the log-in screen does not hold the e-mail found",
                AppHarness.until(() -> SignIn.texts(login.get().getWindow().getDecorView()).contains("account.bycode")));
        assertTrue(SignIn.texts(login.get().getWindow().getDecorView()).contains("naver.com"));
    }

    /** The e-mail of a phone not in the group: the box names the group whose code was typed. */
    @Test
    public void findMyEmailByTheCodeOfAnotherGroupNamesIt() {
        AccountHandler accounts = ChatScreens.handler(AccountHandler.class);
        Store.Account office = accounts.createAccount("account.codeother@naver.com", "010-7324-0023", "관리소");
        // This account joins no group, so the lookup by the group's code finds no e-mail for it.
        accounts.createAccount("account.notin@naver.com", "010-7324-0024", "비회원");
        Store.Group group = ChatScreens.handler(GroupHandler.class).createGroup(office._id, "달빛 빌라");

        ActivityController<? extends Activity> login = SignIn.toLoginScreen("010-7324-0024");
        typeGroupCode(login, group);
        // The box text is the message format filled in with the name of the group whose code was
        // typed.
        SignIn.box(String.format(text(R.string.msg_not_found_email_by_qrcode), "달빛 빌라"));
    }

    /** Log-in → find e-mail → the scanner's "type the code": the group's code typed, the group named. */
    private static void typeGroupCode(ActivityController<? extends Activity> login, Store.Group group) {
        // A camera is registered with the shadow before the scanner screen opens.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        login.get().findViewById(R.id.tv_forget_id).performClick();
        AppHarness.idle();
        SignIn.tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text(R.string.label_find_apt_or_group_qr));
        ActivityController<? extends Activity> scanner = SignIn.next(login, QRCodeScanActivity.class);
        // The scanner's bottom view is the "type the code" way. The scanner finishes, its result
        // goes back to the log-in screen, and that screen then starts the code screen.
        scanner.get().findViewById(R.id.bottom).performClick();
        SignIn.returnResult(login, scanner.get());

        ActivityController<? extends Activity> code = SignIn.next(login, CodeInputActivity.class);
        // The code is typed in three parts: characters 0-3, 4-7, and the rest. A code shorter than
        // 8 characters would make substring throw.
        SignIn.type(code.get(), R.id.et_input_0, group.group_code.substring(0, 4));
        SignIn.type(code.get(), R.id.et_input_1, group.group_code.substring(4, 8));
        SignIn.type(code.get(), R.id.et_input_2, group.group_code.substring(8));
        // The code screen shows the group's name only after the server has resolved the typed
        // code, so the test waits for it before tapping next.
        ChatScreens.waitForText(code.get(), group.name);
        code.get().findViewById(R.id.btn_next).performClick();
        SignIn.returnResult(login, code.get());
    }

    /** The store's page lists a newer version: the next start asks to update, and "cancel" goes on. */
    @Test
    public void recommendedUpdateAsksOnceTheStoreListsANewerVersion() {
        System.setProperty("stubserver.app.up_type", "1");
        // The stub server's store page lists this version, which is newer than the installed app.
        System.setProperty("stubserver.market.version", "99.1.0");
        try {
            SignIn.freshInstall();
            // No store version from an earlier start (the app's settings outlive a test here).
            PreferenceUtil.getInstance(AppHarness.app()).setAppNewVersion("");
            AppHarness.grantUserPermissions();
            // The first start reads the store's page in the background.
            SignIn.next(AppHarness.launch(AppHarness.launcherIntent()), ThinkcallActivity.class);
            assertTrue("the store's version was not read",
                    AppHarness.until(() -> "99.1.0".equals(PreferenceUtil.getInstance(AppHarness.app()).getAppNewVersion())));

            // This second launch finds the stored newer version and shows the recommendation box.
            ActivityController<? extends Activity> splash = AppHarness.launch(AppHarness.launcherIntent());
            SignIn.box(text(R.string.msg_app_update_recommand)).findViewById(R.id.btn_negative).performClick();
            SignIn.next(splash, ThinkcallActivity.class);
        } finally {
            System.clearProperty("stubserver.app.up_type");
            System.clearProperty("stubserver.market.version");
            // Cleared again so that later tests start without a stored store version.
            PreferenceUtil.getInstance(AppHarness.app()).setAppNewVersion("");
        }
    }

    /** The store's page lists a newer version: the version screen shows it once its check is done. */
    @Test
    public void versionScreenShowsTheStoresNewerVersion() {
        System.setProperty("stubserver.market.version", "99.1.0");
        try {
            // Cleared first, so the version shown can only come from this screen's own check of
            // the store page.
            PreferenceUtil.getInstance(AppHarness.app()).setAppNewVersion("");
            Activity screen = AppHarness.launch(new Intent(AppHarness.app(), VersionInfoActivity.class)).get();
            assertTrue("the store's version is not shown", AppHarness.until(() ->
                    ((TextView) screen.findViewById(R.id.tv_new_ver)).getText().toString().contains("99.1.0")));
            // The state button is enabled once the newer version is known.
            assertTrue(screen.findViewById(R.id.btn_state).isEnabled());
        } finally {
            System.clearProperty("stubserver.market.version");
            PreferenceUtil.getInstance(AppHarness.app()).setAppNewVersion("");
        }
    }
}
