package net.brabevel.oitalk.oiphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.popup.OicallListPopupActivity;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.oiphone.oicall.OicallSendingNumberSettingsActivity;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.testing.Screens;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.CallHandler;
import net.brabevel.stubserver.GroupHandler;
import net.brabevel.stubserver.Store;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 60 and 57: a member opens OiCall from the main screen's "더보기" tab, picks the group,
 * chooses the number the group's calls go out from, then dials a member on the keypad; the call
 * goes through the group number (the server logs it and the phone dials the connection number).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCallTest {
    private static final Duration WAIT = Duration.ofSeconds(10);

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    @Before
    public void phone() {
        AppHarness.signOut();
        AppHarness.grantUserPermissions();
    }

    /** A shop group ("call" type) with two numbers of its own, where the user of this phone works. */
    private static Store.GroupUser member(String emailId, String phone, String bossPhone) {
        Store.Account me = ChatScreens.handler(AccountHandler.class).createAccount(emailId + "@naver.com", phone, "윤서준");
        Store.Account boss = ChatScreens.handler(AccountHandler.class).createAccount(emailId + ".boss@naver.com",
                bossPhone, "강민지");
        Store.Group group = ChatScreens.handler(GroupHandler.class).createGroup(boss._id, "새봄상회");
        group.type = "call";
        ChatScreens.handler(CallHandler.class).setGroupNumber(group._id, "02-555-4400");
        ChatScreens.handler(CallHandler.class).setGroupNumber(group._id, "02-555-4401");
        return ChatScreens.handler(GroupHandler.class).addMember(group._id, me._id);
    }

    /**
     * Logs in, taps OiCall on the "더보기" tab, picks the group in the list, goes from the guide to
     * the sending-number settings and picks the group's second number; returns the keypad screen the main screen
     * then opens.
     */
    private static ActivityController<? extends Activity> toKeypad(String emailId, String phone) {
        ActivityController<? extends Activity> main = AppHarness.launch(ChatScreens.logIn(emailId, phone));
        bottomTabs(main.get().getWindow().getDecorView()).getTabAt(2).select();
        AppHarness.idle();
        shown(main.get().getWindow().getDecorView(), R.id.btn_oicall).performClick();

        ActivityController<? extends Activity> list = next(main);
        assertEquals(OicallListPopupActivity.class, list.get().getClass());
        Intent listIntent = AppHarness.lastStartedIntent();
        ChatScreens.row(list.get(), "새봄상회").performClick();
        for (int i = 0; i < 50 && !list.get().isFinishing(); i++) {
            AppHarness.idleFor(Duration.ofMillis(200));
        }
        returnResult(main, listIntent, list.get());

        ActivityController<? extends Activity> guide = next(main);
        Intent guideIntent = AppHarness.lastStartedIntent();
        guide.get().findViewById(R.id.btn_settings).performClick();
        ActivityController<? extends Activity> settings = next(guide);
        assertEquals(OicallSendingNumberSettingsActivity.class, settings.get().getClass());
        ChatScreens.waitForText(settings.get(), "02-555-4401");
        // The screen first syncs the numbers behind a progress and then checks them anew; a pick made
        // before would be undone, so the user picks once the progress is gone.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
            AppHarness.idleFor(Duration.ofMillis(200));
        }
        assertFalse("the numbers are still syncing", ShadowDialog.getLatestDialog().isShowing());
        // The group's first number is checked at first; the user picks the second.
        assertTrue(((CheckBox) ChatScreens.row(settings.get(), "02-555-4400").findViewById(R.id.checkbox)).isChecked());
        ChatScreens.row(settings.get(), "02-555-4401").performClick();
        AppHarness.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        for (int i = 0; i < 50 && !settings.get().isFinishing(); i++) {
            AppHarness.idleFor(Duration.ofMillis(200));
        }
        // The guide handed its caller's request on to the settings screen.
        returnResult(main, guideIntent, settings.get());
        ActivityController<? extends Activity> keypad = next(main);
        assertEquals(OitalkPhoneActivity.class, keypad.get().getClass());
        return keypad;
    }

    @Test
    public void sendingNumberIsChosenOnTheWayToTheKeypad() {
        Store.GroupUser me = member("friends.sender", "010-4400-1001", "010-4400-1999");

        ActivityController<? extends Activity> keypad = toKeypad("friends.sender", "010-4400-1001");

        JsonObject sender = ChatScreens.handler(CallHandler.class).oicallOf(me._id).getAsJsonObject("sender");
        assertNotNull("the server holds no sending number", sender);
        assertEquals("prereg", sender.get("type").getAsString());
        assertEquals("+8225554401", sender.get("pre_reg_phone_e164").getAsString());
        // The keypad shows the group and the user's call time (600 s).
        ChatScreens.waitForText(keypad.get(), "10분");
        assertTrue(Screens.texts(keypad.get()).contains("새봄상회"));
    }

    @Test
    public void callAMemberThroughTheGroupNumber() {
        Store.GroupUser me = member("friends.call", "010-4400-2001", "010-4400-9999");

        ActivityController<? extends Activity> keypad = toKeypad("friends.call", "010-4400-2001");
        ChatScreens.waitForText(keypad.get(), "10분");
        type(keypad.get(), "01044009999");

        // The phone dials the connection number the server handed out for the call.
        Intent dial = dialed(keypad.get());
        assertEquals("tel", dial.getData().getScheme());

        List<CallHandler.CallLog> logs = ChatScreens.handler(CallHandler.class).logs();
        CallHandler.CallLog call = logs.stream().filter(l -> me._id.equals(l.group_user_id)).findFirst().orElse(null);
        assertNotNull("the server holds no call", call);
        assertEquals("+821044009999", call.receiver.get("phone_e164").getAsString());
        // It goes out from the number the user picked.
        assertEquals("+8225554401", call.delegator.get("phone_e164").getAsString());
        // The call time starts once the phone has dialed.
        for (int i = 0; i < 50 && !"begin".equals(call.state); i++) {
            AppHarness.idleFor(Duration.ofMillis(200));
        }
        assertEquals("begin", call.state);
    }

    /**
     * Job 61: once the call is over (the phone goes back to idle with the keypad in front), the app asks the
     * server for the call's log and the end screen names the member called as the log has it.
     */
    @Test
    public void endScreenNamesTheMemberFromTheServersLog() {
        member("calls4.end", "010-6700-1001", "010-6700-1999");

        ActivityController<? extends Activity> keypad = toKeypad("calls4.end", "010-6700-1001");
        ChatScreens.waitForText(keypad.get(), "10분");
        type(keypad.get(), "01067001999");
        dialed(keypad.get());

        // The call is over and the keypad is in front again.
        callEnds(keypad.get());

        ActivityController<? extends Activity> end = next(keypad);
        assertEquals(OicallEndActivity.class, end.get().getClass());
        assertEquals("강민지", ((TextView) end.get().findViewById(R.id.tv_receiver_name)).getText().toString());
    }

    @Test
    public void noCallWithoutCallTimeLeft() {
        Store.GroupUser me = member("friends.quota", "010-4400-3001", "010-4400-3999");
        ChatScreens.handler(CallHandler.class).userCall(me._id).remaining_sec = 0;

        ActivityController<? extends Activity> keypad = toKeypad("friends.quota", "010-4400-3001");
        ChatScreens.waitForText(keypad.get(), "새봄상회");
        type(keypad.get(), "01044003999");
        keypad.get().findViewById(R.id.btn_call).performClick();
        AppHarness.idleFor(Duration.ofSeconds(2));

        assertTrue(Screens.dialogTexts().contains(keypad.get().getString(R.string.label_oicall_call_time_lack_title)));
        assertTrue(ChatScreens.handler(CallHandler.class).logs().stream().noneMatch(l -> me._id.equals(l.group_user_id)));
    }

    @Test
    public void noCallToOnesOwnNumber() {
        Store.GroupUser me = member("calls3.own", "010-6300-2001", "010-6300-2999");

        ActivityController<? extends Activity> keypad = toKeypad("calls3.own", "010-6300-2001");
        ChatScreens.waitForText(keypad.get(), "10분");
        type(keypad.get(), "01063002001");
        keypad.get().findViewById(R.id.btn_call).performClick();
        AppHarness.idleFor(Duration.ofSeconds(2));

        assertEquals(keypad.get().getString(R.string.label_do_not_called_user_number), ShadowToast.getTextOfLatestToast());
        assertTrue(ChatScreens.handler(CallHandler.class).logs().stream().noneMatch(l -> me._id.equals(l.group_user_id)));
    }

    @Test
    public void digitsTypedInsideTheNumberStayWhereTheyWereTyped() {
        member("calls3.keys", "010-6300-1001", "010-6300-1999");

        ActivityController<? extends Activity> keypad = toKeypad("calls3.keys", "010-6300-1001");
        ChatScreens.waitForText(keypad.get(), "10분");
        EditText number = keypad.get().findViewById(R.id.et_select_num);
        type(keypad.get(), "010440099");
        // The user puts the cursor after "010440" and types 5 and 6 there; the number gets its
        // dashes on the 5 ("010-440-5099"), and the 6 still goes after the 5.
        number.setSelection(6);
        keypad.get().findViewById(R.id.btn_five).performClick();
        keypad.get().findViewById(R.id.btn_six).performClick();

        assertEquals("010-4405-6099", number.getText().toString());
    }

    /** The keypad shows the call time left, an hour and five seconds here. */
    @Test
    public void keypadShowsAnHourAndSecondsLeft() {
        Store.GroupUser me = member("friends.hour", "010-4400-5001", "010-4400-5999");
        ChatScreens.handler(CallHandler.class).userCall(me._id).remaining_sec = 3605;

        ActivityController<? extends Activity> keypad = toKeypad("friends.hour", "010-4400-5001");
        ChatScreens.waitForText(keypad.get(), keypad.get().getString(R.string.label_call_time_4, "1", "0", "5"));
    }

    /**
     * The app still holds the id of an earlier call as unfinished (the server has closed that call):
     * the next call ends that id, and its own call time starts.
     */
    @Test
    public void nextCallEndsTheStoredUnfinishedCallNotItself() {
        Store.GroupUser me = member("calls39.stale", "010-7339-0001", "010-7339-0009");

        ActivityController<? extends Activity> keypad = toKeypad("calls39.stale", "010-7339-0001");
        ChatScreens.waitForText(keypad.get(), "10분");
        type(keypad.get(), "01073390009");
        dialed(keypad.get());
        CallHandler.CallLog first = ChatScreens.handler(CallHandler.class).logs().stream()
                .filter(l -> me._id.equals(l.group_user_id)).findFirst().orElse(null);
        assertNotNull("the server holds no call", first);
        for (int i = 0; i < 50 && !"begin".equals(first.state); i++) {
            AppHarness.idleFor(Duration.ofMillis(200));
        }
        ChatScreens.handler(CallHandler.class).end(first.group_id, first.account_id, first.tran_id);
        DBManager.getInstance().saveTranId(first.group_id, first.tran_id, false);

        ((EditText) keypad.get().findViewById(R.id.et_select_num)).setText("");
        type(keypad.get(), "01073390009");
        dialed(keypad.get());
        CallHandler.CallLog second = ChatScreens.handler(CallHandler.class).logs().stream()
                .filter(l -> me._id.equals(l.group_user_id) && l != first).findFirst().orElse(null);
        assertNotNull("the server holds no second call", second);
        for (int i = 0; i < 50 && "request".equals(second.state); i++) {
            AppHarness.idleFor(Duration.ofMillis(200));
        }
        assertEquals("begin", second.state);
    }

    /** Taps the call key: the dial it leads to (past other screens the app starts first). */
    private static Intent dialed(Activity keypad) {
        keypad.findViewById(R.id.btn_call).performClick();
        Intent dial = null;
        for (int i = 0; i < 5 && (dial == null || !Intent.ACTION_CALL.equals(dial.getAction())); i++) {
            dial = AppHarness.nextStartedActivity(WAIT);
        }
        assertNotNull("the phone did not dial", dial);
        return dial;
    }

    /** Taps the digits on the keypad's keys. */
    private static void type(Activity keypad, String digits) {
        int[] keys = {R.id.btn_zero, R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four, R.id.btn_five,
                R.id.btn_six, R.id.btn_seven, R.id.btn_eight, R.id.btn_nine};
        for (char c : digits.toCharArray()) {
            keypad.findViewById(keys[c - '0']).performClick();
        }
    }

    private static void returnResult(ActivityController<? extends Activity> caller, Intent startedWith, Activity finished) {
        shadowOf(caller.get()).receiveResult(startedWith, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        AppHarness.idle();
    }

    /** The next screen of the app, past what the app hands to the system (e.g. battery settings). */
    private static ActivityController<? extends Activity> next(ActivityController<? extends Activity> current) {
        for (int i = 0; i < 5; i++) {
            ActivityController<? extends Activity> c = AppHarness.follow(current, WAIT);
            if (c != null) {
                return c;
            }
            if (AppHarness.lastStartedIntent() == null) {
                break;
            }
        }
        throw new AssertionError("no screen after " + current.get().getClass().getSimpleName());
    }

    /** The main screen's bottom tab bar (그룹, 채팅, 더보기). */
    private static TabLayout bottomTabs(View v) {
        if (v instanceof TabLayout && ((TabLayout) v).getTabCount() == 3) {
            return (TabLayout) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TabLayout t = bottomTabs(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The view with the id that is on screen (the tabs' pages each have their own). */
    private static View shown(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Job 61: the call's result comes with its log only once the call has ended (the app ends it
     * when the phone is idle again): the end screen shows the length the server measured and the
     * call time left after it.
     */
    @Test
    public void endScreenShowsTheLengthOfTheEndedCall() {
        Store.GroupUser me = member("calls24.len", "010-7324-0051", "010-7324-0059");

        ActivityController<? extends Activity> keypad = toKeypad("calls24.len", "010-7324-0051");
        ChatScreens.waitForText(keypad.get(), "10분");
        type(keypad.get(), "01073240059");
        dialed(keypad.get());
        CallHandler.CallLog call = ChatScreens.handler(CallHandler.class).logs().stream()
                .filter(l -> me._id.equals(l.group_user_id)).findFirst().orElse(null);
        assertNotNull("the server holds no call", call);
        for (int i = 0; i < 50 && !"begin".equals(call.state); i++) {
            AppHarness.idleFor(Duration.ofMillis(200));
        }
        // The call goes on for a while, then it is over and the keypad is in front again.
        AppHarness.idleFor(Duration.ofSeconds(3));
        callEnds(keypad.get());

        ActivityController<? extends Activity> end = next(keypad);
        assertEquals(OicallEndActivity.class, end.get().getClass());
        assertEquals("end", call.state);
        assertTrue("the call has no length", call.view_time_sec > 0);
        String length = end.get().getString(R.string.label_call_time_1, String.valueOf(call.view_time_sec));
        assertEquals(end.get().getString(R.string.label_oicall_total_call_time, length),
                ((TextView) end.get().findViewById(R.id.total_call_time)).getText().toString());
        int left = 600 - call.view_time_sec;
        String leftText = end.get().getString(R.string.label_call_time_3, String.valueOf(left / 60), String.valueOf(left % 60));
        assertEquals(end.get().getString(R.string.label_oicall_available_time, leftText),
                ((TextView) end.get().findViewById(R.id.tv_available_time)).getText().toString());
    }

    /** The phone's call goes off hook and back to idle while the keypad is the task's top screen. */
    private static void callEnds(Activity keypad) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = keypad.getComponentName();
        shadowOf(keypad.getSystemService(ActivityManager.class)).setTasks(List.of(task));
        TelephonyManager tm = keypad.getSystemService(TelephonyManager.class);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
    }
}
