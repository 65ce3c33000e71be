/*
 * Drives the app end to end against a stub server. The test creates two accounts and a group with
 * a group number, then logs this phone's member in through the real sign-in screens. It has the
 * other member post a call request to the server over HTTP, then fakes ringing broadcasts and
 * looks at which services the app starts. The login must finish before the request and the rings,
 * and the started-service queue is drained before each ring so only what that ring started is
 * examined.
 */
package net.brabevel.oitalk.oiphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.LoginActivity;
import net.brabevel.oitalk.account.ThinkcallActivity;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.oiphone.inbound.InboundCallingService;
import net.brabevel.oitalk.account.SignIn;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.CallHandler;
import net.brabevel.stubserver.GroupHandler;
import net.brabevel.stubserver.StubServer;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

/**
 * Job 59: a member of a group asks for a call to this phone through the group number; when the
 * phone rings from that number, the app shows over the ringing screen who asked for the call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class})
public class InboundCallRequestTest {
    // Held from startServer so requestCall can build its URL and issue tokens from the server's
    // store.
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        // The harness supplies the stub server that the app under test talks to during login and
        // call handling.
        server = AppHarness.server();
    }

    /** This phone's member logs in the way a user does: number check by call, then the e-mail. */
    private static void logIn(String emailId, String phone) {
        // The shadowed TelephonyManager reports this phone's number and a Korean SIM and network,
        // so the number check sees the account's phone.
        TelephonyManager tm = AppHarness.app().getSystemService(TelephonyManager.class);
        shadowOf(tm).setLine1Number(phone);
        shadowOf(tm).setSimCountryIso("kr");
        shadowOf(tm).setNetworkCountryIso("kr");
        // Granted before launching, since a screen of the app sends the user to the permission
        // guide while essential permissions are missing.
        AppHarness.grantUserPermissions();

        // Each SignIn.next step expects the named activity to be the next one started and returns
        // its controller, so the chain is launcher, number check, e-mail login, main screen.
        ActivityController<? extends Activity> screen = AppHarness.launch(AppHarness.launcherIntent());
        screen = SignIn.next(screen, ThinkcallActivity.class);
        screen.get().findViewById(R.id.btn_auth).performClick();
        screen = SignIn.next(screen, LoginActivity.class);
        SignIn.logIn(screen.get(), emailId + "@naver.com");
        SignIn.next(screen, MainActivity.class);
    }

    /** The other member's phone asks the server for a call to receiverPhone through the group number. */
    private static JsonObject requestCall(String accountId, String groupId, String groupNumber, String receiverPhone)
            throws Exception {
        // The body names the receiver by E.164 number and the group number as delegator, with
        // oicall_mode sent as 0.
        JsonObject receiver = new JsonObject();
        receiver.addProperty("phone_e164", receiverPhone);
        JsonObject body = new JsonObject();
        body.addProperty("oicall_mode", 0);
        body.addProperty("delegator_phone_e164", groupNumber);
        body.add("receiver", receiver);
        // The token is issued for accountId, so the server sees the request as coming from the
        // asker rather than from this phone's logged-in member.
        HttpRequest request = HttpRequest.newBuilder(URI.create(server.url() + "/groups/" + groupId + "/oicall-request"))
                .header("x-access-token", server.store.issueToken(accountId))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                .build();
        // The call blocks until the answer arrives, and parsing it as an object throws here if the
        // body is not a JSON object.
        String answer = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        return JsonParser.parseString(answer).getAsJsonObject();
    }

    /** The popup service the app started since the last look, or null (other services skipped). */
    private static Intent startedPopup() {
        Intent started;
        // getNextStartedService pops started services in order, so each call consumes the queue up
        // to and including the first InboundCallingService; services before it are dropped, and
        // with none found the queue ends empty.
        while ((started = shadowOf(AppHarness.app()).getNextStartedService()) != null) {
            // Intents without an explicit component are skipped rather than dereferenced.
            if (started.getComponent() != null
                    && InboundCallingService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    private static void ring(String number) {
        // Builds the phone-state broadcast of an incoming call, carrying the ringing state and the
        // caller's number.
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        AppHarness.app().sendBroadcast(intent);
        // Idling three seconds lets the app's handling of the broadcast run before the caller
        // looks for a started popup.
        AppHarness.idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void ringFromTheGroupNumberShowsWhoAskedForTheCall() throws Exception {
        // Signing out first makes logIn start from a signed-out state, so its screen chain holds.
        AppHarness.signOut();
        Store.Account me = ChatScreens.handler(AccountHandler.class).createAccount("jiho@naver.com", "010-4567-8901", "최지호");
        Store.Account asker = ChatScreens.handler(AccountHandler.class).createAccount("cheolsu@naver.com", "010-5678-9012", "김철수");
        Store.Group group = ChatScreens.handler(GroupHandler.class).createGroup(asker._id, "한빛상사");
        ChatScreens.handler(GroupHandler.class).addMember(group._id, me._id);
        // The number is stored in dashed local form, while the request sends +8225551234 and the
        // ring comes from 02-555-1234, so the test relies on these forms being matched.
        ChatScreens.handler(CallHandler.class).setGroupNumber(group._id, "02-555-1234");

        logIn("jiho", "010-4567-8901");
        // The popup is drawn over the ringing screen, so the overlay permission is turned on.
        ShadowSettings.setCanDrawOverlays(true);

        // +821045678901 is this phone's 010-4567-8901 in E.164 form.
        JsonObject answer = requestCall(asker._id, group._id, "+8225551234", "+821045678901");
        // An answer without data means the server did not take the request.
        assertNotNull("the call request was taken: " + answer, answer.get("data"));

        // Drains what was started so far, such as during login, so the next look only sees what
        // the ring starts.
        startedPopup();
        ring("02-555-1234");
        Intent popup = startedPopup();
        assertNotNull("no caller popup over the ringing screen", popup);
        // The popup carries the asker's display name, not the group's.
        assertEquals("김철수", popup.getStringExtra(InboundCallingService.EXTRA_NAME));

        // A ring from a number nobody asked a call through shows nothing.
        ring("02-777-0000");
        // The previous startedPopup call emptied the queue, so any popup found here came from the
        // second ring.
        assertNull(startedPopup());
    }
}
