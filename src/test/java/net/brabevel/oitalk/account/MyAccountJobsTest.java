/*
 * Drives a signed-in member's settings jobs from end to end under Robolectric, against the shared
 * stub server. Each test first creates its account through the server's account handler, signs in
 * through the call check and the e-mail log-in, and then walks the screens by tapping list rows
 * and following each activity the app starts. Robolectric only records the intents the app starts,
 * so a screen opened for a result is launched here and its result handed back to the caller. Each
 * check looks at both sides: the boxes and result codes the app shows, and the accounts and
 * contacts in the server's store. Every test uses its own phone numbers and e-mails.
 */
package net.brabevel.oitalk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.kmc.KMCAuthActivity;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.contact.PhoneBookProvider;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.settings.AdvancedSettingsActivity;
import net.brabevel.oitalk.settings.SettingsActivity;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.webview.JSInterface;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.StubServer;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Jobs 9, 10, 11 and 12 of a signed-in member, from the settings screen: editing the profile, the
 * real-name check page, leaving the service, and clearing the cache with a resync; and a check
 * made on another phone, logging out, and an e-mail another account holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class})
public class MyAccountJobsTest {
    // Tests read this server's store directly to see what the app sent, without asking the app.
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        // Fetched once, before any test of the class runs; every test reads this same instance.
        server = AppHarness.server();
    }

    // Resolved through the app's context, so expected texts match what the screens show in the
    // running locale.
    private static String text(int id) {
        return AppHarness.app().getString(id);
    }

    // The decor view is the root that every shown view hangs from, so row and text searches start
    // here.
    private static View window(ActivityController<? extends Activity> screen) {
        return screen.get().getWindow().getDecorView();
    }

    // The account must exist on the server before the log-in, or the call check would lead to
    // sign-up instead. The server's record is returned so a test can use its id.
    private static Store.Account signedIn(String phone, String email, String name) {
        Store.Account account = ChatScreens.handler(AccountHandler.class).createAccount(email, phone, name);
        SignIn.logInToMainScreen(phone, email);
        return account;
    }

    /** What the check page posts through the app's script bridge once the check is done. */
    private static void pageAnswers(ActivityController<? extends Activity> kmc, String checkedPhone) {
        // The bridge object registered under "jsinterface" is taken from the shadow and called as
        // the page's script would call it. The answer carries "Y" and the checked number as bare
        // digits, without dashes.
        WebView web = kmc.get().findViewById(R.id.web_view);
        ((JSInterface) shadowOf(web).getJavascriptInterface("jsinterface")).postMessage(
                "{\"method\":\"kmcisCallback\",\"params\":{\"result\":\"Y\",\"tel_no\":\"" + checkedPhone + "\"}}");
    }

    // The settings screen is launched straight from an explicit intent, skipping the main screen;
    // the member cached by the earlier sign-in is what it shows.
    private static ActivityController<SettingsActivity> settings() {
        return AppHarness.launch(SettingsActivity.class, new Intent(AppHarness.app(), SettingsActivity.class));
    }

    /** Settings → the profile row (showing one's name) → the account screen. */
    private static ActivityController<? extends Activity> toEditAccount(String phone, String email, String name) {
        signedIn(phone, email, name);
        ActivityController<SettingsActivity> settings = settings();
        // The profile row has no fixed label: it is found by the member's name, which is the text
        // it shows.
        SignIn.tapRow(window(settings), name);
        ActivityController<? extends Activity> account = SignIn.next(settings, EditAccountActivity.class);
        // The screen fetches the account behind its progress box and then redraws its rows; a tap waits for that.
        AppHarness.until(() -> !AppHarness.boxShowing());
        return account;
    }

    @Test
    public void newNicknameIsSavedOnTheServer() {
        ActivityController<? extends Activity> account = toEditAccount("010-4202-0001", "account.edit@naver.com", "옛이름");

        // The nickname row starts the edit screen for a result; the test launches that screen
        // itself from the recorded intent.
        SignIn.tapRow(window(account), text(R.string.label_nickname));
        Intent started = SignIn.startedScreen(EditActivity.class);
        ActivityController<EditActivity> field = AppHarness.launch(EditActivity.class, started);
        SignIn.type(field.get(), R.id.edittext, "새이름");
        field.get().findViewById(R.id.btn_text).performClick();
        // The typed name only reaches the account screen once the edit screen's result is handed
        // back to it.
        SignIn.returnResult(account, field.get());

        // The account screen's save button sends the change. The box confirms it, and the store's
        // record shows the new name.
        account.get().findViewById(R.id.btn_text).performClick();
        SignIn.box(text(R.string.msg_user_info_changed));
        assertEquals("새이름", server.store.accountByEmail("account.edit@naver.com").name);
    }

    @Test
    public void realNameCheckOpensTheServersPageAndTakesItsAnswer() throws Exception {
        ActivityController<? extends Activity> account = toEditAccount("010-4202-0002", "account.kmc@naver.com", "인증자");

        SignIn.tapRow(window(account), text(R.string.label_user_identification));
        ActivityController<? extends Activity> kmc = SignIn.next(account, KMCAuthActivity.class);
        WebView web = kmc.get().findViewById(R.id.web_view);
        String page = shadowOf(web).getLastLoadedUrl();
        // The page must come from the stub server's own address, under the path it serves for this
        // check.
        assertEquals(server.url() + "/web/kmc", page);
        // The page is fetched over real HTTP, which proves the server actually serves it (status
        // 200 and the check's title text), not just that a URL was loaded.
        HttpURLConnection http = (HttpURLConnection) new URL(page).openConnection();
        assertEquals(200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("본인 인증"));
        }

        // These digits are this account's number, 010-4202-0002, without dashes, so the check
        // matches and the screen finishes with RESULT_OK.
        pageAnswers(kmc, "01042020002");
        SignIn.confirm(text(R.string.msg_successful_identification));
        assertEquals(Activity.RESULT_OK, shadowOf(kmc.get()).getResultCode());
    }

    @Test
    public void leavingDeletesTheAccountAndReturnsToTheStart() {
        ActivityController<? extends Activity> account = toEditAccount("010-4202-0003", "account.leave@naver.com", "떠날이");

        SignIn.tapRow(window(account), text(R.string.label_unregister_from_oitalk));
        // The first confirm answers the warning shown before the leave screen opens; the second,
        // on that screen, answers the final warning.
        SignIn.confirm(text(R.string.msg_unregister_from_oitalk));
        ActivityController<? extends Activity> leave = SignIn.next(account, UnregisterActivity.class);
        leave.get().findViewById(R.id.btn_unregister).performClick();
        SignIn.confirm(text(R.string.msg_warning_oitalk_unregister_desc));

        // After leaving, the app goes back to the call-check screen, and the server no longer
        // finds the account by its e-mail.
        SignIn.startedScreen(ThinkcallActivity.class);
        assertNull(server.store.accountByEmail("account.leave@naver.com"));
    }

    @Test
    public void clearingTheCacheSyncsThePhoneBookAgain() {
        Store.Account me = signedIn("010-4202-0004", "account.cache@naver.com", "정리자");
        // The friend's account holds the number that the phone book stores under another name, so
        // the match below must come from the resync of the number.
        Store.Account friend = ChatScreens.handler(AccountHandler.class)
                .createAccount("account.cachefriend@naver.com", "010-4202-0005", "친구");
        // The provider is installed before the number is added, so the contacts query made after
        // the clearing reads this entry.
        PhoneBookProvider.install();
        PhoneBookProvider.add("내친구", "010-4202-0005");

        ActivityController<SettingsActivity> settings = settings();
        SignIn.tapRow(window(settings), text(R.string.label_advanced_settings));
        ActivityController<? extends Activity> advanced = SignIn.next(settings, AdvancedSettingsActivity.class);
        advanced.get().findViewById(R.id.btn_clear_cache).performClick();
        SignIn.confirm(text(R.string.msg_clear_cache_done));

        // The advanced settings screen closes itself once the clearing is confirmed.
        assertTrue(advanced.get().isFinishing());
        // The contact must point at the friend's very account record and keep the phone-book name,
        // not the friend's own name.
        assertTrue("the phone book went up again after the clearing",
                server.store.contacts.get(me._id).stream().anyMatch(c -> c.account == friend && "내친구".equals(c.name)));
        // The cleared group-membership table stands again for the app's next reads of it.
        assertTrue(DBManager.getInstance().getNotAgreeGroupIds(me._id).isEmpty());
    }

    @Test
    public void realNameCheckOfAnotherPhoneIsRefused() {
        ActivityController<? extends Activity> account = toEditAccount("010-4202-0006", "account.kmcother@naver.com", "남의폰");
        SignIn.tapRow(window(account), text(R.string.label_user_identification));
        ActivityController<? extends Activity> kmc = SignIn.next(account, KMCAuthActivity.class);

        // These digits differ from the account's 010-4202-0006, so the app shows the mismatch box
        // and the screen's result is not RESULT_OK.
        pageAnswers(kmc, "01099990000");
        SignIn.confirm(text(R.string.msg_err_mismatch_phoneno_of_cert));
        assertTrue(shadowOf(kmc.get()).getResultCode() != Activity.RESULT_OK);
    }

    @Test
    public void logOutReturnsToThePhoneCheck() {
        ActivityController<? extends Activity> account = toEditAccount("010-4202-0007", "account.logout@naver.com", "나갈이");
        SignIn.tapRow(window(account), text(R.string.label_logout));
        SignIn.confirm(text(R.string.msg_logout));

        SignIn.startedScreen(ThinkcallActivity.class);
        // Logging out leaves no account cached in MyAccount.
        assertTrue(MyAccount.getInstance().isEmpty());
    }

    @Test
    public void emailAnotherAccountHoldsIsRefused() {
        // The other account is created first and holds the e-mail this member then tries to take.
        ChatScreens.handler(AccountHandler.class).createAccount("account.held@naver.com", "010-7324-0012", "먼저가입");
        ActivityController<? extends Activity> account = toEditAccount("010-7324-0011", "account.mine@naver.com", "메일바꿈");

        SignIn.tapRow(window(account), text(R.string.label_id_email));
        Intent started = SignIn.startedScreen(EditActivity.class);
        ActivityController<EditActivity> field = AppHarness.launch(EditActivity.class, started);
        SignIn.type(field.get(), R.id.edittext, "account.held@naver.com");
        field.get().findViewById(R.id.btn_text).performClick();
        SignIn.returnResult(account, field.get());

        account.get().findViewById(R.id.btn_text).performClick();
        SignIn.box(text(R.string.msg_already_exists_email_in_use));
        // Both records are unchanged: this member is still found under the old e-mail, and the
        // holder still keeps the one that was asked for.
        assertEquals("메일바꿈", server.store.accountByEmail("account.mine@naver.com").name);
        assertEquals("먼저가입", server.store.accountByEmail("account.held@naver.com").name);
    }
}
