package net.brabevel.oitalk.testing;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start, run the way Android would run it, with Robolectric as the host: the stub
 * server on this machine, the app's server settings pointed at it, the real App (created by
 * Robolectric from the manifest), the permissions a user grants at the prompt, the launcher intent,
 * and the main looper running. Each screen that opens is printed (activity class and its texts) and
 * drawn to target/screens/NN_Name.png. It does the host's part only: it taps nothing in the app.
 *
 * Not a *Test, so `mvn test` leaves it out; run it with
 * {@code mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /** Screens followed at most; the start path needs the app's own taps after a few. */
    private static final int MAX_SCREENS = 6;
    /** How long a screen may take (network included) before it opens the next one. */
    private static final Duration WAIT_NEXT = Duration.ofSeconds(15);
    /** Time a screen gets to settle (animations, first answers) before it is printed. */
    private static final Duration SETTLE = Duration.ofSeconds(1);

    private static PrintWriter log;

    @BeforeClass
    public static void startHost() throws IOException {
        // Before the App exists: the stub server and the settings the app reads.
        AppHarness.server();
        Screens.DIR.mkdirs();
        log = new PrintWriter(new FileWriter(new File(Screens.DIR, "screens.txt")), true);
        print("stub server " + System.getProperty("oitalk.server.url")
                + ", chat " + System.getProperty("oitalk.chat.host") + ":" + System.getProperty("oitalk.chat.port"));
    }

    @AfterClass
    public static void closeLog() {
        if (log != null) {
            log.close();
        }
    }

    private static void print(String line) {
        System.out.println("[start] " + line);
        if (log != null) {
            log.println(line);
        }
    }

    @Test
    public void start() throws IOException {
        print("application " + AppHarness.app().getClass().getName());

        AppHarness.grantUserPermissions();

        Intent launcher = AppHarness.launcherIntent();
        print("launcher intent " + launcher);

        ActivityController<? extends Activity> current = AppHarness.launch(launcher);
        for (int n = 1; current != null; n++) {
            AppHarness.idleFor(SETTLE);
            show(n, current.get());

            if (n >= MAX_SCREENS) {
                break;
            }
            ActivityController<? extends Activity> next = AppHarness.follow(current, WAIT_NEXT);
            if (next == null) {
                Intent left = AppHarness.lastStartedIntent();
                print(left != null ? "-> leaves the app: " + left : "-> no further screen opens by itself");
            }
            current = next;
        }
    }

    private static void show(int n, Activity activity) throws IOException {
        String name = String.format("%02d_%s", n, activity.getClass().getSimpleName());
        File png = Screens.snapshot(activity, name);
        print("screen " + n + ": " + Screens.describe(activity));
        print("    png: " + (png != null ? png.getPath() : "(window has no size)"));
    }
}
