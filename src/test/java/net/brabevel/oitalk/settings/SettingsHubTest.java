/*
 * Two Robolectric tests walk the app the way a member would. Each signs in, opens the settings hub
 * from the chat tab's menu button, and picks the per-group notification row. It then opens one
 * entry, turns its notice switch off and presses back. Finally it reads what the stub server's
 * settings handler holds. Accounts and groups are created on the stub server's shared store
 * through its handlers, so each test uses its own phone numbers and emails. The party test also
 * writes into the app's local party database and removes the entry afterwards.
 */
package net.brabevel.oitalk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Collections;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.SignIn;
import net.brabevel.oitalk.api.model.Party;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.database.PartyDB;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.GroupHandler;
import net.brabevel.stubserver.SettingsHandler;
import net.brabevel.stubserver.StubServer;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Jobs 76 and 77 (per group, and per party below): a member who has logged in opens the settings
 * from the menu button of the chat tab, sees the settings hub with the per-group notification row,
 * opens the group, turns its notice notifications off and goes back; the server then holds "do not
 * push notices" for this member in that group, schedules still pushed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class})
public class SettingsHubTest {
    private static StubServer server;

    // Runs before any test so the system properties that point the app at the stub server are set
    // before the App reads them.
    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @Test
    public void hubFromTheChatTabAndNoticePushOffForOneGroup() {
        Store.Account me = ChatScreens.handler(AccountHandler.class)
                .createAccount("main.hub@naver.com", "010-4300-1005", "김민수");
        Store.Account boss = ChatScreens.handler(AccountHandler.class)
                .createAccount("main.hubowner@naver.com", "010-4300-9005", "이사장");
        GroupHandler groups = ChatScreens.handler(GroupHandler.class);
        Store.Group office = groups.createGroup(boss._id, "푸른상사");
        // The membership record returned here is what the server keys the group push policy by, so
        // its id is used for the lookup below.
        Store.GroupUser mine = groups.addMember(office._id, me._id);
        // A group of the kind the app lists ("plus"), not an organisation.
        office.type = "plus";

        // Signs in as the member, selects the main screen's second tab and taps the menu button,
        // returning the settings hub's controller.
        ActivityController<? extends Activity> hub = SettingsScreens.hub("010-4300-1005", "main.hub@naver.com");
        Activity settings = hub.get();
        // The row's label is these two strings joined, and tapRow matches only a TextView whose
        // whole text equals it, so both parts must match the hub's row exactly.
        String perGroup = settings.getString(R.string.default_group)
                + settings.getString(R.string.label_notifications_by_group_or_party);
        SettingsScreens.tapRow(settings, perGroup);

        // Follows the activity the tap started; the list then gets a second of looper and network
        // time so its rows exist before tapRow scans them.
        ActivityController<? extends Activity> list = SignIn.next(hub, NotificationSettingsListActivity.class);
        AppHarness.idleFor(Duration.ofSeconds(1));
        // tapRow skips section headers and throws an AssertionError when no row shows the group's
        // name.
        SettingsScreens.tapRow(list.get(), "푸른상사");

        ActivityController<? extends Activity> groupSettings = SignIn.next(list, NotificationSettingsActivity.class);
        AppHarness.idleFor(Duration.ofSeconds(2));
        Activity screen = groupSettings.get();
        // Both rows contain a view with id v_switch, so each lookup starts from its own row
        // container; searching the whole activity would find only the first.
        SwitchCompat notice = screen.findViewById(R.id.v_notice).findViewById(R.id.v_switch);
        SwitchCompat schedule = screen.findViewById(R.id.v_schedule).findViewById(R.id.v_switch);
        assertTrue(notice.isChecked());
        assertTrue(schedule.isChecked());

        notice.performClick();
        assertFalse(notice.isChecked());
        screen.onBackPressed();
        // The server is read only after the back press and two seconds of idling, which leaves
        // time for the screen's request to arrive.
        AppHarness.idleFor(Duration.ofSeconds(2));

        // Returns null when the server received no policy for that membership, which the
        // assertNotNull message below reports.
        JsonObject held = ChatScreens.handler(SettingsHandler.class).groupPush(mine._id);
        assertNotNull("the server got no push policy", held);
        assertTrue(held.get("notice").getAsBoolean());
        assertFalse(held.get("schedule").getAsBoolean());
        // The back press must finish the settings screen, not just hide it.
        assertEquals(true, screen.isFinishing());
    }

    /**
     * Per party: the member's party (as the app keeps it after syncing its parties) is listed
     * under "my party"; turning its notice notifications off and going back sends the policy
     * for the member's party user.
     */
    @Test
    public void noticePushOffForOneParty() {
        Store.Account me = ChatScreens.handler(AccountHandler.class)
                .createAccount("party.hub@naver.com", "010-4300-1077", "박지훈");
        Store.Account boss = ChatScreens.handler(AccountHandler.class)
                .createAccount("partyowner.hub@naver.com", "010-4300-9077", "최회장");
        GroupHandler groups = ChatScreens.handler(GroupHandler.class);
        Store.Group office = groups.createGroup(boss._id, "초록상사");
        groups.addMember(office._id, me._id);
        office.type = "plus";

        ActivityController<? extends Activity> hub = SettingsScreens.hub("010-4300-1077", "party.hub@naver.com");
        // The party is written to the local database after sign-in and before the list opens, so
        // the list screen finds it when it loads.
        Party hiking = new Party();
        hiking._id = "party-hub-77";
        hiking.group_id = office._id;
        hiking.name = "주말등산모임";
        // This party-user id is the key the server's partyPush lookup uses further down.
        hiking.party_user._id = "partyuser-hub-77";
        hiking.party_user.party_id = hiking._id;
        PartyDB.getInstance().adds(Collections.singletonList(hiking), false);
        // The PartyDB singleton outlives the test, so the finally block deletes the party even
        // when an assertion fails, keeping it out of later tests.
        try {
            Activity settings = hub.get();
            SettingsScreens.tapRow(settings, settings.getString(R.string.default_group)
                    + settings.getString(R.string.label_notifications_by_group_or_party));
            ActivityController<? extends Activity> list = SignIn.next(hub, NotificationSettingsListActivity.class);
            AppHarness.idleFor(Duration.ofSeconds(1));
            SettingsScreens.tapRow(list.get(), "주말등산모임");

            // The same NotificationSettingsActivity class serves a party, opened from its row in
            // the list.
            ActivityController<? extends Activity> partySettings = SignIn.next(list, NotificationSettingsActivity.class);
            AppHarness.idleFor(Duration.ofSeconds(2));
            Activity screen = partySettings.get();
            SwitchCompat notice = screen.findViewById(R.id.v_notice).findViewById(R.id.v_switch);
            assertTrue(notice.isChecked());
            notice.performClick();
            screen.onBackPressed();
            AppHarness.idleFor(Duration.ofSeconds(2));

            JsonObject held = ChatScreens.handler(SettingsHandler.class).partyPush("partyuser-hub-77");
            assertNotNull("the server got no push policy for the party", held);
            assertTrue(held.get("notice").getAsBoolean());
            assertFalse(held.get("schedule").getAsBoolean());
        } finally {
            PartyDB.getInstance().delete(hiking._id);
        }
    }
}
