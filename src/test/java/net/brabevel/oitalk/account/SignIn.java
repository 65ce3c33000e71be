package net.brabevel.oitalk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.thinkcall.ThinkCallPopupActivity;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * What a user does to get in (for the tests of the account and main-screen jobs): the phone's SIM,
 * the launcher icon, the server-placed call check, the e-mail log-in; and small helpers to type,
 * follow the next screen and read what a screen shows.
 */
public final class SignIn {
    public static final Duration WAIT = Duration.ofSeconds(30);

    private SignIn() {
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

    /**
     * The phone-check popup a screen opened for a result: it runs until the server reports the
     * call answered, and its answer goes back to the screen.
     */
    public static void answerThinkCall(ActivityController<? extends Activity> caller) {
        Intent started = startedScreen(ThinkCallPopupActivity.class);
        returnResult(caller, AppHarness.launch(ThinkCallPopupActivity.class, started).get());
    }

    /** Once the screen a caller opened for a result finishes, its result goes back to the caller. */
    public static void returnResult(ActivityController<? extends Activity> caller, Activity opened) {
        AppHarness.until(opened::isFinishing);
        shadowOf(caller.get()).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(),
                shadowOf(opened).getResultIntent());
        AppHarness.idle();
    }

    /** The box showing now (waiting for it up to WAIT), asserted to show the text. */
    public static Dialog box(String text) {
        for (int i = 0; i < 100; i++) {
            Dialog box = ShadowDialog.getLatestDialog();
            if (box != null && box.isShowing() && texts(box.getWindow().getDecorView()).contains(text)) {
                return box;
            }
            AppHarness.idleFor(Duration.ofMillis(300));
        }
        throw new AssertionError("no box \"" + text + "\"");
    }

    /** Taps the positive button of the box showing the text. */
    public static void confirm(String text) {
        box(text).findViewById(R.id.btn_positive).performClick();
        AppHarness.idle();
    }

    /** Taps the row of the list (R.id.rv_list, of a screen or a list box) that shows the label. */
    public static void tapRow(View root, String label) {
        RecyclerView list = root.findViewById(R.id.rv_list);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            AppHarness.idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && texts(holder.itemView).contains(label)) {
                View row = holder.itemView;
                long now = SystemClock.uptimeMillis();
                MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
                row.dispatchTouchEvent(down);
                MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0);
                row.dispatchTouchEvent(up);
                AppHarness.idle();
                return;
            }
        }
        throw new AssertionError("no row \"" + label + "\"");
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
