/*
 * Covers two ways of sending an SMS invitation to a phone-book contact who has no account. In both
 * tests the phone book holds entries added through PhoneBookProvider, while the stub server holds
 * the accounts. The first test goes through the invite-members screen and checks that a number
 * already tied to an account is not offered. The second picks a non-member from the main screen's
 * friend list. Each test ends by reading the next started activity and checking it is an
 * ACTION_SENDTO intent to the contact's number.
 */
package net.brabevel.oitalk.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.testing.Screens;
import net.brabevel.stubserver.AccountHandler;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 22: from the settings' "invite" item the user picks a phone-book contact who does not use
 * the app and sends the invitation, which goes out through the phone's SMS app.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteJobTest {
    /**
     * Launched by class-name string, as the settings screen would start it.
     */
    private static final String INVITE = "net.brabevel.oitalk.invitation.InviteMembersActivity";

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    @Before
    public void phone() {
        AppHarness.signOut();
        ChatScreens.phone();
    }

    @Test
    public void phoneBookContactGetsAnSmsInvitation() {
        AccountHandler accounts = ChatScreens.handler(AccountHandler.class);
        // 010-5410-0002 is both an account and a phone-book entry (다인), so it must be filtered
        // out; 민재's number has no account, so only 민재 should be offered.
        accounts.createAccount("friends2.inviter@naver.com", "010-5410-0001", "남궁현");
        accounts.createAccount("friends2.user@naver.com", "010-5410-0002", "류다인");
        PhoneBookProvider.add("다인", "010-5410-0002");
        PhoneBookProvider.add("민재", "010-5410-0003");
        ChatScreens.logIn("friends2.inviter", "010-5410-0001");

        // SettingsActivity.startInviteMembersActivity.
        ActivityController<? extends Activity> invite = AppHarness.launch(new Intent().setClassName(AppHarness.app(), INVITE)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        // Waiting for 민재 first ensures the list has loaded, so the absence check on 다인 below is
        // meaningful rather than passing on an empty screen.
        ChatScreens.waitForText(invite.get(), "민재");
        // The friend who already uses the app is not offered.
        assertFalse(Screens.texts(invite.get()).contains("다인"));

        // Tapping the row checks the contact for invitation before the send action.
        ChatScreens.row(invite.get(), "민재").performClick();
        AppHarness.idle();
        shadowOf(AppHarness.app()).clearNextStartedActivities();
        // "보내기" in the action bar.
        sendButton(invite.get().getWindow().getDecorView()).performClick();
        AppHarness.idle();
        Intent sms = AppHarness.nextStartedActivity(Duration.ofSeconds(10));
        assertNotNull("the invitation opened nothing", sms);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The phone-book entry is stored as 010-5410-0003, so the intent's smsto: data carries the
        // number with its hyphens removed.
        assertEquals("smsto:01054100003", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").length() > 0);
    }

    /** Job 19: the friend list also lists the phone book's non-members; checked ones get the SMS. */
    @Test
    public void friendListInvitesANonMember() {
        AccountHandler accounts = ChatScreens.handler(AccountHandler.class);
        accounts.createAccount("friends2.list@naver.com", "010-5420-0001", "추예린");
        PhoneBookProvider.add("소윤", "010-5420-0003");
        ActivityController<? extends Activity> main = AppHarness.launch(ChatScreens.logIn("friends2.list", "010-5420-0001"));
        ChatScreens.waitForText(main.get(), "소윤");

        ChatScreens.row(main.get(), "소윤").performClick();
        AppHarness.idle();
        shadowOf(AppHarness.app()).clearNextStartedActivities();
        main.get().findViewById(R.id.btn_invite).performClick();
        Intent sms = AppHarness.nextStartedActivity(Duration.ofSeconds(10));
        assertNotNull("the invitation opened nothing", sms);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Hyphens are stripped and only the ending is compared, so a hyphenated or prefixed number
        // in the smsto: data still passes.
        assertTrue(sms.getDataString(), sms.getDataString().replace("-", "").endsWith("01054200003"));
    }

    /**
     * Searches the view tree depth-first, parent before children, for the first btn_text view that
     * has a click listener, and returns null if there is none. The listener check skips any
     * btn_text view that has no click handler.
     */
    private static View sendButton(View v) {
        if (v.getId() == R.id.btn_text && v.hasOnClickListeners()) {
            return v;
        }
        // The instanceof test sits in the loop condition, so leaf views end the loop at once
        // without a cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = sendButton(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
