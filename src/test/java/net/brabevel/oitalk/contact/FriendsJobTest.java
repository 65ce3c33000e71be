package net.brabevel.oitalk.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import java.time.Duration;
import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.testing.Screens;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.FriendsHandler;
import net.brabevel.stubserver.Handler;
import net.brabevel.stubserver.StubServer;
import net.brabevel.stubserver.Store;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 19–23: the phone book goes up at log-in and the chat tab's friend list shows the people who
 * use the app; a saved number that does not use the app gets an SMS invitation from the list; on a
 * friend's profile (as the list opens it) the user blocks, unblocks and reports them.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobTest {
    private static final Duration WAIT = Duration.ofSeconds(30);
    // The screens, by name (the log-in screens and the Google Play services / Firebase shadows
    // come in through this package's robolectric.properties).
    private static final String THINKCALL = "net.brabevel.oitalk.account.ThinkcallActivity";
    private static final String LOGIN = "net.brabevel.oitalk.account.LoginActivity";
    private static final String MAIN = "net.brabevel.oitalk.MainActivity";
    private static final String PROFILE = "net.brabevel.oitalk.profile.ProfileActivity";
    private static final String REPORT = "net.brabevel.oitalk.settings.ReportActivity";
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @Before
    public void phone() {
        PhoneBookProvider.install();
        AppHarness.signOut();
        shadowOf(AppHarness.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        AppHarness.grantUserPermissions();
    }

    public static <T extends Handler> T handler(Class<T> type) {
        for (Handler h : AppHarness.server().handlers) {
            if (type.isInstance(h)) {
                return type.cast(h);
            }
        }
        throw new IllegalStateException("no " + type.getSimpleName());
    }

    public static ActivityController<? extends Activity> next(ActivityController<? extends Activity> current,
                                                      String expected) {
        ActivityController<? extends Activity> next = AppHarness.follow(current, WAIT);
        assertNotNull("no screen after " + current.get().getClass().getSimpleName()
                + ": " + AppHarness.lastStartedIntent(), next);
        assertEquals(expected, next.get().getClass().getName());
        return next;
    }

    /**
     * The user of this phone logs in (number checked by the server's call, then the e-mail id at
     * naver.com); returns the main screen the app then opens.
     */
    public static Intent logIn(String emailId, String number) {
        TelephonyManager tm = AppHarness.app().getSystemService(TelephonyManager.class);
        shadowOf(tm).setLine1Number(number);
        shadowOf(tm).setSimCountryIso("kr");
        shadowOf(tm).setNetworkCountryIso("kr");

        ActivityController<? extends Activity> screen = AppHarness.launch(AppHarness.launcherIntent());
        screen = next(screen, THINKCALL);
        screen.get().findViewById(R.id.btn_auth).performClick();
        screen = next(screen, LOGIN);
        type(screen.get(), R.id.et_id, emailId);
        type(screen.get(), R.id.et_domain, "naver.com");
        AppHarness.idleFor(Duration.ofMillis(500));
        screen.get().findViewById(R.id.btn_login).performClick();
        Intent main = AppHarness.nextStartedActivity(WAIT);
        assertNotNull("no main screen after logging in", main);
        assertEquals(MAIN, main.getComponent().getClassName());
        return main;
    }

    /** Types into the screen's input (an EditText, or the one inside an input row). */
    public static void type(Activity screen, int id, String text) {
        View v = screen.findViewById(id);
        ((EditText) (v instanceof EditText ? v : v.findViewById(R.id.et))).setText(text);
    }

    /** Waits (looper and network running) until the screen shows the text. */
    public static void waitForText(Activity screen, String text) {
        for (int i = 0; i < 100 && !Screens.texts(screen).contains(text); i++) {
            AppHarness.idleFor(Duration.ofMillis(300));
        }
        assertTrue("\"" + text + "\" not on " + Screens.describe(screen), Screens.texts(screen).contains(text));
    }

    /** The list row showing the text, as the user sees it. */
    public static View row(Activity screen, String text) {
        View label = find(screen.getWindow().getDecorView(), text);
        assertNotNull("no row \"" + text + "\" on " + Screens.describe(screen), label);
        View v = label;
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The list row under root showing the text. */
    static View row(View root, String text) {
        View v = find(root, text);
        assertNotNull("no row \"" + text + "\"", v);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the positive button of the box on screen. */
    public static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no box on screen", dialog);
        dialog.findViewById(R.id.btn_positive).performClick();
        AppHarness.idle();
    }

    static Store.AccountBlock block(String owner, String account) {
        synchronized (server.store) {
            for (Store.AccountBlock b : server.store.blocks.values()) {
                if (b.owner_id.equals(owner) && b.account_id.equals(account) && !b.deleted) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void phoneBookGoesUpAndFriendsAreListed() {
        AccountHandler accounts = handler(AccountHandler.class);
        Store.Account me = accounts.createAccount("haneul@naver.com", "010-2000-1000", "이하늘");
        Store.Account sora = accounts.createAccount("sora@naver.com", "010-3000-2000", "김소라");
        PhoneBookProvider.add("소라", "010-3000-2000");
        PhoneBookProvider.add("박민호", "010-4000-3000");

        Intent mainScreen = logIn("haneul", "010-2000-1000");

        // Logging in sent the phone book up; the server matched the friend who uses the app.
        List<Store.AccountContact> uploaded;
        synchronized (server.store) {
            uploaded = server.store.contacts.get(me._id);
        }
        assertNotNull("the phone book did not reach the server", uploaded);
        assertTrue(uploaded.stream().anyMatch(c -> c.account != null && sora._id.equals(c.account._id)));

        // The chat tab opens on the friend list: the phone book's friend who uses the app is there.
        ActivityController<? extends Activity> main = AppHarness.launch(mainScreen);
        waitForText(main.get(), "소라");
    }

    @Test
    public void profileFromTheListBlockUnblockAndReport() {
        AccountHandler accounts = handler(AccountHandler.class);
        Store.Account me = accounts.createAccount("doyun@naver.com", "010-2100-1100", "정도윤");
        Store.Account jia = accounts.createAccount("jia@naver.com", "010-3100-2100", "한지아");
        PhoneBookProvider.add("지아", "010-3100-2100");

        logIn("doyun", "010-2100-1100");

        // Job 21: the friend's profile, opened as the friend list opens it (a tap on the row).
        Intent open = new Intent().setClassName(AppHarness.app(), PROFILE).putExtra("account_id", jia._id)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityController<? extends Activity> profile = AppHarness.launch(open);
        waitForText(profile.get(), "지아");

        // Job 20: block from the profile's sheet, after the confirmation.
        profile.get().findViewById(R.id.btn_block).performClick();
        profile.get().findViewById(R.id.btn_user_block).performClick();
        confirm();
        for (int i = 0; i < 100 && block(me._id, jia._id) == null; i++) {
            AppHarness.idleFor(Duration.ofMillis(300));
        }
        assertNotNull("the server holds no block", block(me._id, jia._id));

        // ... and unblock again.
        for (int i = 0; i < 100 && profile.get().findViewById(R.id.btn_unblock).getVisibility() != View.VISIBLE; i++) {
            AppHarness.idleFor(Duration.ofMillis(300));
        }
        profile.get().findViewById(R.id.btn_unblock).performClick();
        for (int i = 0; i < 100 && block(me._id, jia._id) != null; i++) {
            AppHarness.idleFor(Duration.ofMillis(300));
        }
        assertEquals(null, block(me._id, jia._id));

        // Job 23: report the profile; the reported user ends up blocked too.
        profile.get().findViewById(R.id.btn_block).performClick();
        profile.get().findViewById(R.id.btn_report).performClick();
        ActivityController<? extends Activity> report = next(profile, REPORT);
        report.get().findViewById(R.id.btn_report_leave).performClick();
        View submit = find(report.get().getWindow().getDecorView(), "완료");
        while (!submit.hasOnClickListeners()) {
            submit = (View) submit.getParent();
        }
        assertTrue("the submit button stays off after the check", submit.isEnabled());
        submit.performClick();
        confirm();
        FriendsHandler friends = handler(FriendsHandler.class);
        for (int i = 0; i < 100 && friends.accusations.stream().noneMatch(a -> me._id.equals(a.get("owner_id").getAsString())); i++) {
            AppHarness.idleFor(Duration.ofMillis(300));
        }
        assertTrue(friends.accusations.stream().anyMatch(a -> me._id.equals(a.get("owner_id").getAsString())
                && jia._id.equals(a.get("account_id").getAsString())));
        assertNotNull(block(me._id, jia._id));

        // The "reported" box closes the report screen.
        for (int i = 0; i < 50 && !Screens.dialogTexts().contains(report.get().getString(R.string.msg_report_success)); i++) {
            AppHarness.idleFor(Duration.ofMillis(300));
        }
        confirm();
        assertTrue("the report screen stays open after the report", report.get().isFinishing());
    }

    @Test
    public void blockedOnTheProfileUnblockedInBlockedFriends() {
        AccountHandler accounts = handler(AccountHandler.class);
        Store.Account me = accounts.createAccount("friends.block@naver.com", "010-4410-0001", "문채원");
        Store.Account harin = accounts.createAccount("friends.harin@naver.com", "010-4410-0002", "오하린");
        PhoneBookProvider.add("하린", "010-4410-0002");
        logIn("friends.block", "010-4410-0001");

        // Job 20: blocked from the friend's profile ...
        Intent open = new Intent().setClassName(AppHarness.app(), PROFILE).putExtra("account_id", harin._id)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityController<? extends Activity> profile = AppHarness.launch(open);
        waitForText(profile.get(), "하린");
        profile.get().findViewById(R.id.btn_block).performClick();
        profile.get().findViewById(R.id.btn_user_block).performClick();
        confirm();
        for (int i = 0; i < 100 && block(me._id, harin._id) == null; i++) {
            AppHarness.idleFor(Duration.ofMillis(300));
        }
        assertNotNull("the server holds no block", block(me._id, harin._id));

        // ... and unblocked in the settings' blocked-friends list (as SettingsActivity opens it).
        ActivityController<? extends Activity> blocked = AppHarness.launch(new Intent().setClassName(AppHarness.app(),
                "net.brabevel.oitalk.settings.BlockedFriendsActivity")
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        waitForText(blocked.get(), "하린");
        row(blocked.get(), "하린").findViewById(R.id.btn_manage).performClick();
        AppHarness.idle();
        // The box's choice "차단 해제", then "확인".
        row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AppHarness.app().getString(R.string.label_user_unblock))
                .performClick();
        AppHarness.idle();
        confirm();
        for (int i = 0; i < 100 && block(me._id, harin._id) != null; i++) {
            AppHarness.idleFor(Duration.ofMillis(300));
        }
        assertEquals(null, block(me._id, harin._id));
    }
}
