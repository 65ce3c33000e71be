package net.brabevel.oitalk.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.brabevel.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the host (Android) for tests under Robolectric: the stub server started once for the test
 * JVM with the app's server settings pointed at it, the permissions a user grants at the prompt,
 * the launcher intent, launching an activity the way the system does (create, start, resume,
 * visible), running the main looper while real network answers come in, and following the next
 * activity the app starts.
 */
public final class AppHarness {

    /** Runtime permissions the app asks the user for (Manifest, "dangerous" level). */
    public static final String[] USER_PERMISSIONS = {
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.POST_NOTIFICATIONS,
    };

    /** Main-looper step while waiting: the clock moves on by this much each time. */
    private static final Duration STEP = Duration.ofMillis(100);

    private static StubServer server;
    private static Intent lastStarted;

    private AppHarness() {
    }

    /**
     * Starts the stub server the first time and (every time) points the app's settings at it:
     * oitalk.server.url, oitalk.chat.host, oitalk.chat.port, oitalk.market.url (the app store's
     * page, which the stub serves). Call it before the App reads them, e.g.
     * from a static block or @BeforeClass.
     */
    public static synchronized StubServer server() {
        // The VM name Android reports: Retrofit (and OkHttp) pick their Android platform by it, which
        // hands answers to the main thread as on a phone.
        System.setProperty("java.vm.name", "Dalvik");
        if (server == null) {
            try {
                server = StubServer.start();
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        System.setProperty("oitalk.server.url", server.url());
        System.setProperty("oitalk.chat.host", server.chatHost());
        System.setProperty("oitalk.chat.port", String.valueOf(server.chatPort()));
        System.setProperty("oitalk.market.url", server.marketUrl());
        return server;
    }

    /**
     * The app's own sign-out (App.uninit: tables, preferences and the stored account): the app's
     * singletons outlive a test, so a test that starts with nobody logged in calls this first. The
     * selected group is blanked too, as the app's log-out does (EditAccountModel.clearLocalData):
     * the preferences singleton keeps the last test's selection otherwise. So is the mark that this
     * phone signed up (it brings the welcome coin to the main screen), which a test's sign-up leaves.
     */
    public static void signOut() {
        net.brabevel.oitalk.App.uninit();
        net.brabevel.common.util.PreferenceUtil.getInstance().setSelectedGroupId("");
        net.brabevel.common.util.PreferenceUtil.getInstance().setJoin(false);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What the user answers "allow" to at the permission prompts. */
    public static void grantUserPermissions() {
        shadowOf(app()).grantPermissions(USER_PERMISSIONS);
    }

    /** The intent the home screen sends when the app's icon is tapped. */
    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(app().getPackageName());

        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        intent.setComponent(new ComponentName(app().getPackageName(), found.get(0).activityInfo.name));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    /** Creates, starts, resumes and shows the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> launch(Intent intent) {
        try {
            Class<? extends Activity> activityClass =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(activityClass, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity class " + intent.getComponent(), e);
        }
    }

    public static <T extends Activity> ActivityController<T> launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        controller.setup();
        idle();
        return controller;
    }

    /** Runs what is due on the main looper now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (delayed posts run) and in real time for the network. */
    public static void idleFor(Duration duration) {
        long steps = Math.max(1, duration.toMillis() / STEP.toMillis());
        for (long i = 0; i < steps; i++) {
            step();
        }
    }

    /**
     * Lets time pass (as idleFor, in 300 ms steps for up to 30 s) until the condition holds;
     * whether it holds then.
     */
    public static boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idleFor(Duration.ofMillis(300));
        }
        return condition.getAsBoolean();
    }

    /** Whether a box (a progress or a message box) shows now. */
    public static boolean boxShowing() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing);
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(STEP);
        try {
            Thread.sleep(STEP.toMillis() / 2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        idle();
    }

    /**
     * The next activity intent the app started, waiting (looper and network running) up to
     * timeout; null when none came.
     */
    public static Intent nextStartedActivity(Duration timeout) {
        lastStarted = null;
        long steps = Math.max(1, timeout.toMillis() / STEP.toMillis());
        for (long i = 0; i <= steps; i++) {
            Intent intent = shadowOf(app()).getNextStartedActivity();
            if (intent != null) {
                lastStarted = intent;
                return intent;
            }
            step();
        }
        return null;
    }

    /** The intent the last nextStartedActivity/follow took, or null when none came. */
    public static Intent lastStartedIntent() {
        return lastStarted;
    }

    /** True when the intent names an activity of this app (and not, say, the system settings). */
    public static boolean isOwnActivity(Intent intent) {
        if (intent == null || intent.getComponent() == null) {
            return false;
        }
        String className = intent.getComponent().getClassName();
        try {
            return Activity.class.isAssignableFrom(Class.forName(className))
                    && className.startsWith("net.brabevel.");
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the activity the current one started, as the system would: the new one comes to the
     * front, the old one is paused and stopped (and destroyed when it finished itself). Returns
     * null when nothing was started within the timeout or the intent leaves the app.
     */
    public static ActivityController<? extends Activity> follow(ActivityController<? extends Activity> current,
                                                                Duration timeout) {
        Intent next = nextStartedActivity(timeout);
        if (!isOwnActivity(next)) {
            return null;
        }

        ActivityController<? extends Activity> nextController = Robolectric.buildActivity(activityClass(next), next);
        if (current != null) {
            current.pause();
        }
        nextController.setup();
        if (current != null) {
            current.stop();
            if (current.get().isFinishing()) {
                current.destroy();
            }
        }
        idle();
        return nextController;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
