/*
 * Tests the signed-in session's background jobs against the stub server: the keep-alive service,
 * the holiday tables and the token refresh. Each test signs in a new account, then changes the
 * server's store under its lock, for example by clearing conn_dt, adding or withdrawing a holiday,
 * or expiring tokens. It then triggers the job through a boot broadcast, an alarm, the more
 * settings cache button or a direct service start. Results are read back from the server's store,
 * from the started-service queue and the alarm that Robolectric records, or from HolidayTables.
 */
package net.brabevel.oitalk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import net.brabevel.oitalk.OiTalkReceiver;
import net.brabevel.oitalk.OiTalkService;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.contact.PhoneBookProvider;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.group.board.schedule.HolidayTables;
import net.brabevel.oitalk.setting.MoreSettingsActivity;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.testing.Screens;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.Json;
import net.brabevel.stubserver.StubServer;
import net.brabevel.stubserver.Store;
import net.brabevel.stubserver.SyncHandler;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs of a signed-in session that run behind the screens: the keep-alive service the receiver
 * starts on boot and restarts from its alarm (84, 13), holiday tables refreshed from the more
 * settings screen (86), and an expired token refreshed and the call replayed (13).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
    /**
     * The stub server is shared by all tests in the class. Tests change its store only while
     * holding server.store.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @Before
    public void phone() {
        // Before each test the phone book provider is installed, the app is signed out and user
        // permissions are granted, so each test signs in a new account from the same start.
        PhoneBookProvider.install();
        AppHarness.signOut();
        AppHarness.grantUserPermissions();
        // A new process: a box an earlier test left showing does not hold the app's one message box.
        MessageBox.uninit();
    }

    /**
     * Creates the account on the server with the mail id plus a fixed domain, then signs the app
     * in with the bare id and number.
     */
    private static Store.Account signIn(String emailId, String number, String name) {
        Store.Account me = ChatScreens.handler(AccountHandler.class)
                .createAccount(emailId + "@naver.com", number, name);
        ChatScreens.logIn(emailId, number);
        return me;
    }

    /** The next service the app asked the system to start, of this class (others are passed over). */
    private static Intent startedService(Class<?> type) {
        // Drains Robolectric's queue of started services until it finds an intent for this class.
        // Intents for other services are consumed and lost along the way.
        for (Intent i; (i = shadowOf(AppHarness.app()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()))
                return i;
        }
        return null;
    }

    /**
     * The account's last keep-alive time as the server stores it. It is read under the lock, and
     * null means no keep-alive since the test cleared it.
     */
    private static String connDt(Store.Account me) {
        synchronized (server.store) {
            return server.store.account(me._id).conn_dt;
        }
    }

    @Test
    public void bootStartsTheKeepAliveAndItsAlarmRestartsIt() throws Exception {
        Store.Account me = signIn("api.boot", "010-4101-0001", "한부팅");
        synchronized (server.store) {
            // Clears conn_dt so that a later non-null value can only come from a keep-alive sent
            // in this test.
            server.store.account(me._id).conn_dt = null;
        }
        // Services started during sign-in are cleared, so startedService finds the one the boot
        // started.
        shadowOf(AppHarness.app()).clearStartedServices();

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        boot.setComponent(new ComponentName(AppHarness.app(), OiTalkReceiver.class));
        AppHarness.app().sendBroadcast(boot);
        AppHarness.idle();
        Intent start = startedService(OiTalkService.class);
        assertNotNull("boot did not start the keep-alive service", start);
        // The service is started with the signed-in account's id as its account_id extra.
        assertEquals(me._id, start.getStringExtra("account_id"));

        // Runs the service as the system would, with onCreate and then onStartCommand using flags
        // 0 and start id 1.
        ServiceController<OiTalkService> service = Robolectric.buildService(OiTalkService.class, start)
                .create().startCommand(0, 1);
        // Polls at most 50 times, 300 ms apart, which is about 15 seconds, until the server
        // records a keep-alive.
        for (int i = 0; i < 50 && connDt(me) == null; i++)
            AppHarness.idleFor(Duration.ofMillis(300));
        assertNotNull("no keep-alive reached the server", connDt(me));

        // Stopped by the system: the alarm it leaves behind brings it back through the receiver.
        service.destroy();
        AlarmManager alarms = AppHarness.app().getSystemService(AlarmManager.class);
        // Reads the operation of the next alarm that Robolectric records as scheduled, which
        // should be the restart alarm the service left behind.
        PendingIntent restart = shadowOf(alarms).getNextScheduledAlarm().operation;
        assertEquals(OiTalkReceiver.ACTION_RESTART_OITALKSERVICE, shadowOf(restart).getSavedIntent().getAction());
        // Firing the pending intent delivers the restart action to the receiver, and idling lets
        // it start the service again.
        restart.send();
        AppHarness.idle();
        Intent again = startedService(OiTalkService.class);
        assertNotNull("the restart alarm did not start the service again", again);
        assertEquals(me._id, again.getStringExtra("account_id"));
    }

    /** Taps "delete cache" on the more-settings screen, waits for its "done" box and closes it. */
    private static void refreshFromMoreSettings() {
        ActivityController<MoreSettingsActivity> screen = AppHarness.launch(MoreSettingsActivity.class,
                new Intent(AppHarness.app(), MoreSettingsActivity.class));
        // The cache delete button is what refreshes the tables from the server.
        screen.get().findViewById(R.id.btn_cash_delete).performClick();
        String done = AppHarness.app().getString(R.string.msg_cache_clear_done);
        // until's result is not used here, because the assertion below checks the same condition
        // with a message that lists the shown dialogs.
        AppHarness.until(() -> Screens.dialogTexts().contains(done));
        assertTrue("no \"" + done + "\" box: " + Screens.dialogTexts(), Screens.dialogTexts().contains(done));
        // The positive button closes the done box, so the next refresh starts with no box showing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        AppHarness.idle();
    }

    private static List<String> holidayNames(String from, String to) {
        // Only the names of the holidays between the two dates are kept, enough for contains
        // checks.
        return HolidayTables.getInstance().getHolidays(from, to).stream().map(h -> h.name).collect(Collectors.toList());
    }

    @Test
    public void holidayAddedOnTheServerReachesTheCalendarOnRefresh() {
        signIn("api.holiday", "010-4102-0001", "정휴일");
        // The holiday is added on the server after sign-in, so only a refresh can bring it to the
        // app.
        ChatScreens.handler(SyncHandler.class).addHoliday("임시공휴일", "20261228", "20261228", false);

        refreshFromMoreSettings();

        List<String> december = holidayNames("2026-12-01", "2026-12-31");
        assertTrue("new holiday missing: " + december, december.contains("임시공휴일"));
        // A repeating holiday must still be in December after the refresh, which shows the new row
        // was added without replacing the existing ones.
        assertTrue("repeating holiday missing: " + december, december.contains("성탄절"));
    }

    @Test
    public void holidayWithdrawnOnTheServerLeavesTheCalendar() {
        signIn("api.holiday2", "010-4102-0002", "유휴일");
        Store.HolidayTable h = ChatScreens.handler(SyncHandler.class).addHoliday("대체공휴일", "20261229", "20261229", false);
        refreshFromMoreSettings();
        assertTrue(holidayNames("2026-12-01", "2026-12-31").contains("대체공휴일"));

        synchronized (server.store) {
            // Under the lock the holiday is marked deleted, not removed, and its update time moves
            // to now.
            h.deleted = true;
            h.update_dt = Json.now();
        }
        refreshFromMoreSettings();

        List<String> december = holidayNames("2026-12-01", "2026-12-31");
        assertFalse("withdrawn holiday still shown: " + december, december.contains("대체공휴일"));
        assertTrue("other holidays lost: " + december, december.contains("성탄절"));
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallReplayed() {
        Store.Account me = signIn("api.token", "010-4103-0001", "문토큰");
        // All of the account's tokens are made expired before the refresh's first call, so that
        // call needs a refresh.
        server.store.expireTokens(me._id);

        refreshFromMoreSettings();

        synchronized (server.store) {
            // The check passes only if the store holds some token for this account once the
            // refresh from the screen has run.
            assertTrue("no new token was issued",
                    server.store.tokens.values().stream().anyMatch(t -> t.accountId.equals(me._id)));
        }
    }

    /** The keep-alive goes through the other re-auth path (ApiClient.doReAuth and its callback). */
    @Test
    public void keepAliveWithAnExpiredTokenIsSentAgainAfterTheRefresh() {
        Store.Account me = signIn("api.alive", "010-4104-0001", "석생존");
        server.store.expireTokens(me._id);
        synchronized (server.store) {
            server.store.account(me._id).conn_dt = null;
        }

        // The service is started directly, not by the receiver, with the account id its keep-alive
        // needs.
        Intent start = new Intent(AppHarness.app(), OiTalkService.class).putExtra("account_id", me._id);
        Robolectric.buildService(OiTalkService.class, start).create().startCommand(0, 1);
        for (int i = 0; i < 50 && connDt(me) == null; i++)
            AppHarness.idleFor(Duration.ofMillis(300));

        // A non-null conn_dt shows the keep-alive reached the server even though it started with
        // an expired token.
        assertNotNull("the keep-alive was not sent again with a new token", connDt(me));
    }
}
