package net.brabevel.oitalk.chat;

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

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import com.google.gson.JsonObject;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.testing.Screens;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.account.SignIn;
import net.brabevel.oitalk.contact.PhoneBookProvider;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.ChatHandler;
import net.brabevel.stubserver.Handler;
import net.brabevel.stubserver.Json;
import net.brabevel.stubserver.Store;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the chat and group tests do as the user: log in through the app's own screens (phone
 * number checked by the server's call, then the e-mail id), wait for texts, find list rows.
 */
public final class ChatScreens {
    public static final Duration WAIT = Duration.ofSeconds(30);
    private static final String THINKCALL = "net.brabevel.oitalk.account.ThinkcallActivity";
    private static final String LOGIN = "net.brabevel.oitalk.account.LoginActivity";
    private static final String MAIN = "net.brabevel.oitalk.MainActivity";

    private ChatScreens() {
    }

    /** The phone the tests' user holds: its phone book, telephony, and the permissions granted at the prompts. */
    public static void phone() {
        PhoneBookProvider.install();
        shadowOf(AppHarness.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        AppHarness.grantUserPermissions();
    }

    /** A 1:1 room on the server with the other account, its messages sent by the other. */
    public static Store.Chatroom roomWith(Store.Account me, Store.Account other, String... texts) {
        Store store = AppHarness.server().store;
        synchronized (store) {
            Store.Chatroom room = new Store.Chatroom();
            room._id = Json.newId();
            room.creator_id = other._id;
            room.group_id = Store.MAIN_GROUP_ID;
            room.name = "";
            room.members.addAll(Arrays.asList(other._id, me._id));
            room.one2one_members = new ArrayList<>(room.members);
            room.reg_dt = room.update_dt = Json.now();
            store.rooms.put(room._id, room);
            for (String text : texts) {
                JsonObject msg = new JsonObject();
                msg.addProperty("txt", text);
                handler(ChatHandler.class).post(room, other._id, 0, msg);
            }
            return room;
        }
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
     * The user of this phone logs in with the e-mail id at naver.com; returns the intent of the
     * main screen the app then opens (MyAccount and the DB are as LoginActivity leaves them).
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

    /**
     * The account signed in on this phone: the app's singletons (MyAccount, its preferences and
     * DB) outlive a test in this JVM, so when an earlier test signed someone in through the screens
     * (the phone's device and push token stand with the account), that account is used; else an
     * account with these details logs in through the screens, as on a fresh install.
     */
    public static Store.Account signedIn(String emailId, String number, String name) {
        String id = MyAccount.getInstance().getId();
        Store.Account me;
        synchronized (AppHarness.server().store) {
            if (id != null && AppHarness.server().store.accounts.containsKey(id)
                    && !AppHarness.server().store.fcmTokens(id).isEmpty()) {
                return AppHarness.server().store.accounts.get(id);
            }
            me = AppHarness.server().store.accountByEmail(emailId + "@naver.com");
        }
        if (me == null) {
            me = handler(AccountHandler.class).createAccount(emailId + "@naver.com", number, name);
        }
        SignIn.freshInstall();
        logIn(emailId, number);
        return me;
    }

    /**
     * The chat tab's room list of the personal messenger, as ChatHomeFragment puts it on its pager
     * (the main screen's group-home tab does not open here yet), in a plain activity.
     */
    public static ActivityController<FragmentActivity> roomList() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ChatroomListFragment.newInstance("000000010000010001000000", ""))
                .commitNow();
        AppHarness.idle();
        return host;
    }

    /** Types into the screen's input (an EditText, or the one inside an input row). */
    public static void type(Activity screen, int id, String text) {
        View v = screen.findViewById(id);
        ((EditText) (v instanceof EditText ? v : v.findViewById(R.id.et))).setText(text);
    }

    /** Waits (looper and network running) until the screen shows the text. */
    public static void waitForText(Activity screen, String text) {
        assertTrue("\"" + text + "\" not on " + Screens.describe(screen),
                AppHarness.until(() -> Screens.texts(screen).contains(text)));
    }

    /** The list row showing the text, as the user sees it. */
    public static View row(Activity screen, String text) {
        View label = find(screen.getWindow().getDecorView(), text);
        assertNotNull("no row \"" + text + "\" on " + Screens.describe(screen), label);
        return row(label, text);
    }

    /** The list row under root showing the text. */
    public static View row(View root, String text) {
        View v = find(root, text);
        assertNotNull("no row \"" + text + "\"", v);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps OK on the box on screen. */
    public static void confirm() {
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue("no box on screen", box != null && box.isShowing());
        box.findViewById(R.id.btn_positive).performClick();
        AppHarness.idle();
    }

    public static View find(View view, String text) {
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
}
