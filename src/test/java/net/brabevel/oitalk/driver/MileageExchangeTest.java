/*
 * Drives the driver mileage screens under Robolectric against the stub server. The main test walks
 * a cash-out from the mileage screen through the amount picker, bank spinner and account fields.
 * It reads the account back through StubCalls to check the balance and the stored bank account,
 * then hands the finished screen's result back so the mileage screen reloads. The other tests
 * first set up state (a posted exchange, a refreshed account, a locally saved exchange) and check
 * what the screens show. Each test signs in under its own account id.
 */
package net.brabevel.oitalk.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Exchange;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.database.DataRepository;
import net.brabevel.oitalk.settings.driver.MileageActivity;
import net.brabevel.oitalk.settings.driver.MileageExchangeActivity;
import net.brabevel.oitalk.settings.SettingsActivity;
import net.brabevel.oitalk.testing.AppHarness;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 65: a driver caller with 30,000 mileage on the server opens the mileage screen, goes to the
 * cash-out screen, picks 20,000, a bank, the account number and name, and sends it; the server
 * then has 10,000 left and the request with that bank account, which the mileage screen shows
 * in progress. The mileage still shows after the account was refreshed from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MileageExchangeTest {

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    /**
     * Takes either the EditText itself or a wrapper view that holds one under R.id.et, so both
     * field shapes work. A view that is neither gives null from findViewById, and setText then
     * throws.
     */
    private static void type(View container, String text) {
        EditText et = container instanceof EditText ? (EditText) container : container.findViewById(R.id.et);
        et.setText(text);
    }

    @Test
    public void cashOutLowersTheMileage() throws Exception {
        AppHarness.grantUserPermissions();
        String accountId = DriverTestSupport.signIn("driver-acc-2", "박마일", "+821012340002");
        DriverTestSupport.applyRecommender("01055556666");

        ActivityController<MileageActivity> mileage = AppHarness.launch(MileageActivity.class,
                new Intent(AppHarness.app(), MileageActivity.class));
        // The balance must read 30,000 before the cash-out, so the 10,000 checked later shows a
        // deduction.
        AppHarness.idleFor(Duration.ofSeconds(3));
        TextView mileageView = mileage.get().findViewById(R.id.tv_mileage);
        assertTrue("mileage shown: " + mileageView.getText(), mileageView.getText().toString().contains("30,000"));

        mileage.get().findViewById(R.id.btn_request).performClick();
        // Follows the intent the button started, waiting up to five seconds; it must be the
        // cash-out screen or the cast below fails.
        ActivityController<?> next = AppHarness.follow(mileage, Duration.ofSeconds(5));
        assertNotNull(next);
        MileageExchangeActivity exchange = (MileageExchangeActivity) next.get();
        AppHarness.idleFor(Duration.ofSeconds(2));

        exchange.findViewById(R.id.v_select_mileage).performClick();
        AppHarness.idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker np = picker.findViewById(R.id.np);
        // Index 2 selects 20,000; with 30,000 on the server this leaves 30,000 − 20,000 = 10,000,
        // the balance asserted after sending.
        np.setValue(2); // 0, 10,000, 20,000, 30,000
        picker.findViewById(R.id.btn_positive).performClick();
        AppHarness.idle();

        Spinner banks = exchange.findViewById(R.id.spinner);
        // Position 1 is the spinner's second entry; the bank, account number and name are all set
        // before the send button's enabled check.
        banks.setSelection(1);
        AppHarness.idle();
        type(exchange.findViewById(R.id.et_bank_num), "123456789012");
        type(exchange.findViewById(R.id.et_name), "박마일");
        AppHarness.idle();

        View ok = exchange.findViewById(R.id.btn_ok);
        assertTrue("send enabled", ok.isEnabled());
        ok.performClick();
        AppHarness.idleFor(Duration.ofSeconds(3));

        // Reads the account as the server holds it, so the check does not rest on what the app
        // cached.
        String info = StubCalls.get("/accounts/oidrivers/info", accountId);
        assertTrue(info, info.contains("\"mileage\":10000"));
        assertTrue(info, info.contains("\"num\":\"123456789012\""));

        // The done box closes the cash-out screen; the mileage screen then shows the request in progress.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        AppHarness.idle();
        assertTrue(exchange.isFinishing());
        // Robolectric delivers no activity results by itself, so the cash-out screen's result code
        // is passed to the mileage screen by hand with the intent that started it and no data.
        // Restarting and resuming then makes that screen show the request in progress.
        shadowOf(mileage.get()).receiveResult(AppHarness.lastStartedIntent(), shadowOf(exchange).getResultCode(), null);
        mileage.restart().resume();
        ChatScreens.waitForText(mileage.get(), "진행 중");
    }

    /** The driver tab's mileage screen titles its list of a cash-out with the period it covers. */
    @Test
    public void driverTabMileageShowsTheRecentHistoryLabel() throws Exception {
        AppHarness.grantUserPermissions();
        String accountId = DriverTestSupport.signIn("driver-acc-37", "최내역", "+821073370037");
        DriverTestSupport.applyRecommender("01055556666");
        // Puts a 10,000 exchange on the server before the screen opens, so the history section has
        // an entry and its label shows.
        StubCalls.post("/accounts/exchanges", "{\"value\":10000,\"name\":\"우리은행\",\"num\":\"1002\",\"account_name\":\"최내역\"}", accountId);

        // The fully qualified name selects the driver tab's MileageActivity in setting.driver,
        // because the imported MileageActivity is the one in settings.driver.
        ActivityController<net.brabevel.oitalk.setting.driver.MileageActivity> mileage = AppHarness.launch(
                net.brabevel.oitalk.setting.driver.MileageActivity.class,
                new Intent(AppHarness.app(), net.brabevel.oitalk.setting.driver.MileageActivity.class));
        AppHarness.idleFor(Duration.ofSeconds(3));
        TextView label = mileage.get().findViewById(R.id.tv_section1);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("최근 내역 (30)", label.getText().toString());
    }

    /**
     * The driver state stays with the account: once the settings screen has refreshed the account
     * from the server, the mileage still shows.
     */
    @Test
    public void accountRefreshKeepsTheDriverState() throws Exception {
        AppHarness.grantUserPermissions();
        DriverTestSupport.signIn("driver-acc-24", "정유지", "+821073240081");
        DriverTestSupport.applyRecommender("01055556666");

        ActivityController<SettingsActivity> settings = AppHarness.launch(SettingsActivity.class,
                new Intent(AppHarness.app(), SettingsActivity.class));
        // Gives the settings screen time to refresh the account from the server, then destroys it
        // before the mileage screen opens, so the check below sees the state that refresh left.
        AppHarness.idleFor(Duration.ofSeconds(3));
        settings.pause().stop().destroy();

        ActivityController<MileageActivity> mileage = AppHarness.launch(MileageActivity.class,
                new Intent(AppHarness.app(), MileageActivity.class));
        AppHarness.idleFor(Duration.ofSeconds(3));
        TextView mileageView = mileage.get().findViewById(R.id.tv_mileage);
        assertTrue("mileage shown: " + mileageView.getText(), mileageView.getText().toString().contains("30,000"));
    }

    /** A request kept without an amount (the server sent none) still shows on both mileage screens. */
    @Test
    public void exchangeWithoutValueShows() throws Exception {
        AppHarness.grantUserPermissions();
        DriverTestSupport.signIn("driver-acc-49", "한금액", "+821073240049");
        DriverTestSupport.applyRecommender("01055556666");
        // This exchange has only an id and the in-progress state, with no value, and is saved
        // straight to the local repository.
        Exchange ex = new Exchange();
        ex._id = "exchange-49";
        ex.state = Exchange.PROGRESS;
        DataRepository.getInstance().saveExchange(ex, null);
        AppHarness.idleFor(Duration.ofSeconds(1));

        ActivityController<MileageActivity> mileage = AppHarness.launch(MileageActivity.class,
                new Intent(AppHarness.app(), MileageActivity.class));
        // Both the settings and the driver-tab MileageActivity must render the valueless row, so
        // each screen is waited on for the in-progress text.
        ChatScreens.waitForText(mileage.get(), "진행 중");
        ActivityController<net.brabevel.oitalk.setting.driver.MileageActivity> driverTab = AppHarness.launch(
                net.brabevel.oitalk.setting.driver.MileageActivity.class,
                new Intent(AppHarness.app(), net.brabevel.oitalk.setting.driver.MileageActivity.class));
        ChatScreens.waitForText(driverTab.get(), "진행 중");
    }
}
