package net.brabevel.oitalk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.Handler;
import net.brabevel.stubserver.StubServer;

import org.robolectric.android.controller.ActivityController;

/**
 * What a user does to get in (for the tests of the account and main-screen jobs): the phone's SIM,
 * the launcher icon, the server-placed call check, the e-mail log-in; and small helpers to type,
 * follow the next screen and read what a screen shows.
 */
public final class SignIn {
    public static final Duration WAIT = Duration.ofSeconds(30);

    private SignIn() {
    }

    public static <T extends Handler> T handler(StubServer server, Class<T> type) {
        for (Handler h : server.handlers) {
            if (type.isInstance(h)) {
                return type.cast(h);
            }
        }
        throw new IllegalStateException("no " + type.getSimpleName());
    }

    /**
     * Robolectric keeps static state between tests in one sandbox, while each test starts with
     * empty preferences and database: the account cached in MyAccount is read again from them, as
     * a new process on a fresh install would.
     */
    public static void freshInstall() {
        AppHarness.signOut();
        MyAccount.getInstance().refresh();
    }

    /** The SIM of this phone: its number and country, as the telephony service reports them. */
    public static void simWithNumber(String number) {
        TelephonyManager tm = AppHarness.app().getSystemService(TelephonyManager.class);
        shadowOf(tm).setLine1Number(number);
        shadowOf(tm).setSimCountryIso("kr");
        shadowOf(tm).setNetworkCountryIso("kr");
    }

    public static ActivityController<? extends Activity> next(ActivityController<? extends Activity> current,
                                                             Class<? extends Activity> expected) {
        ActivityController<? extends Activity> next = AppHarness.follow(current, WAIT);
        assertNotNull("no screen after " + current.get().getClass().getSimpleName()
                + ": " + AppHarness.lastStartedIntent(), next);
        assertEquals(expected, next.get().getClass());
        return next;
    }

    /** Types into the field: an EditText, or the input box of an EditTextView container. */
    public static void type(Activity screen, int id, String text) {
        View field = screen.findViewById(id);
        if (!(field instanceof EditText)) {
            field = field.findViewById(R.id.et);
        }
        ((EditText) field).setText(text);
        AppHarness.idleFor(Duration.ofMillis(500));
    }

    /** From the launcher icon to the log-in screen, through the call check of the SIM's number. */
    public static ActivityController<? extends Activity> toLoginScreen(String simNumber) {
        freshInstall();
        simWithNumber(simNumber);
        AppHarness.grantUserPermissions();

        ActivityController<? extends Activity> screen = AppHarness.launch(AppHarness.launcherIntent());
        screen = next(screen, ThinkcallActivity.class);
        // "인증하기": the server places the call to this number and answers the state poll.
        screen.get().findViewById(R.id.btn_auth).performClick();
        return next(screen, LoginActivity.class);
    }

    /** Types the e-mail (id and domain) on the log-in screen and taps "로그인". */
    public static void logIn(Activity login, String email) {
        String[] parts = email.split("@");
        type(login, R.id.et_id, parts[0]);
        type(login, R.id.et_domain, parts[1]);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Logs in the account of the SIM's number with its e-mail; returns the main screen's intent. */
    public static Intent logInToMainScreen(String simNumber, String email) {
        ActivityController<? extends Activity> screen = toLoginScreen(simNumber);
        logIn(screen.get(), email);
        return startedScreen(MainActivity.class);
    }

    /** The intent of the next screen the app starts, which must be the expected one. */
    public static Intent startedScreen(Class<? extends Activity> expected) {
        Intent started = AppHarness.nextStartedActivity(WAIT);
        assertNotNull("no screen started", started);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Logs in the account of the SIM's number with its e-mail and opens the main screen. */
    public static ActivityController<? extends Activity> toMainScreen(String simNumber, String email) {
        return AppHarness.launch(logInToMainScreen(simNumber, email));
    }

    /** Every text shown (visible) under the view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
