package net.brabevel.oitalk.contact;

import static net.brabevel.oitalk.chat.ChatScreens.confirm;
import static net.brabevel.oitalk.chat.ChatScreens.find;
import static net.brabevel.oitalk.chat.ChatScreens.handler;
import static net.brabevel.oitalk.chat.ChatScreens.logIn;
import static net.brabevel.oitalk.chat.ChatScreens.next;
import static net.brabevel.oitalk.chat.ChatScreens.row;
import static net.brabevel.oitalk.chat.ChatScreens.waitForText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.time.Duration;
import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.testing.Screens;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.FriendsHandler;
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
    // The screens, by name.
    private static final String PROFILE = "net.brabevel.oitalk.profile.ProfileActivity";
    private static final String REPORT = "net.brabevel.oitalk.settings.ReportActivity";
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @Before
    public void phone() {
        AppHarness.signOut();
        MessageBox.uninit();
        ChatScreens.phone();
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
    public void searchByCapitalisedLatinName() {
        AccountHandler accounts = handler(AccountHandler.class);
        accounts.createAccount("friends.search@naver.com", "010-4420-0001", "서유진");
        accounts.createAccount("friends.mina@naver.com", "010-4420-0002", "박미나");
        PhoneBookProvider.add("Mina Park", "010-4420-0002");

        ActivityController<? extends Activity> main = AppHarness.launch(logIn("friends.search", "010-4420-0001"));
        waitForText(main.get(), "Mina Park");

        // The search bar of the friend list, typed as the name is written.
        ChatScreens.type(main.get(), R.id.search_bar, "Mina");
        AppHarness.idle();
        waitForText(main.get(), "Mina Park");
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
        assertTrue("the server holds no block", AppHarness.until(() -> block(me._id, jia._id) != null));

        // ... and unblock again.
        AppHarness.until(() -> profile.get().findViewById(R.id.btn_unblock).getVisibility() == View.VISIBLE);
        profile.get().findViewById(R.id.btn_unblock).performClick();
        assertTrue("the block stays on the server", AppHarness.until(() -> block(me._id, jia._id) == null));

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
        assertTrue(AppHarness.until(() -> friends.accusations.stream().anyMatch(a -> me._id.equals(a.get("owner_id").getAsString())
                && jia._id.equals(a.get("account_id").getAsString()))));
        assertNotNull(block(me._id, jia._id));

        // The "reported" box closes the report screen.
        AppHarness.until(() -> Screens.dialogTexts().contains(report.get().getString(R.string.msg_report_success)));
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
        assertTrue("the server holds no block", AppHarness.until(() -> block(me._id, harin._id) != null));
        // "Delete cache" in the more settings clears the local tables; the list reads the block back.
        AppHarness.launch(new Intent().setClassName(AppHarness.app(), "net.brabevel.oitalk.setting.MoreSettingsActivity"))
                .get().findViewById(R.id.btn_cash_delete).performClick();
        String cleared = AppHarness.app().getString(R.string.msg_cache_clear_done);
        assertTrue(AppHarness.until(() -> Screens.dialogTexts().contains(cleared)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        AppHarness.idle();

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
        assertTrue("the block stays on the server", AppHarness.until(() -> block(me._id, harin._id) == null));
    }

    /** Job 20 from the friend list's menu: a block that never reached the server leaves the friend listed. */
    @Test
    public void blockFromTheListThatFailsKeepsTheFriend() {
        AccountHandler accounts = handler(AccountHandler.class);
        Store.Account me = accounts.createAccount("friends.offline@naver.com", "010-4430-0001", "강민서");
        Store.Account yuna = accounts.createAccount("friends.yuna@naver.com", "010-4430-0002", "최유나");
        PhoneBookProvider.add("유나", "010-4430-0002");
        ActivityController<? extends Activity> main = AppHarness.launch(logIn("friends.offline", "010-4430-0001"));
        waitForText(main.get(), "유나");

        row(main.get(), "유나").performLongClick();
        AppHarness.idle();
        row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AppHarness.app().getString(R.string.label_user_block))
                .performClick();
        AppHarness.idle();
        server.router.unreachable = true;
        try {
            confirm();
            AppHarness.idleFor(Duration.ofSeconds(3));
        } finally {
            server.router.unreachable = false;
        }
        assertNull(block(me._id, yuna._id));
        assertTrue("the friend left the list though the block failed", Screens.texts(main.get()).contains("유나"));
    }
}
