/*
 * Builds a group with show_chat_read_member turned on and a room in it holding the leader's
 * message, then logs the member in. The group's room list is hosted in a bare FragmentActivity.
 * Opening the room must clear the unread count on the leader's message. The user then replies,
 * waits for the reply's unread count to show, taps it and expects the read-confirm box to list the
 * leader. Each screen opened goes into ChatRoomJobsTest.opened so that closeScreens() closes it
 * after the test.
 */
package net.brabevel.oitalk.chat;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.group.GroupScreens;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.testing.Screens;
import net.brabevel.stubserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 30, who read a message: the message the user has read loses its unread count; in a group that
 * shows its readers, a tap on the unread count beside the user's own message lists the room's members
 * as the server holds their reading.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadStateJobTest {

    @Before
    public void phone() {
        ChatScreens.phone();
    }

    @After
    public void closeScreens() {
        ChatRoomJobsTest.closeOpened();
    }

    @Test
    public void unreadCountOfMyMessageOpensWhoReadIt() {
        Store.Account me = GroupScreens.account("chat.reader23", "010-4593-2321", "읽음회원");
        Store.Account lead = GroupScreens.account("chat.lead23", "010-4593-2322", "팀장님");
        Store.Group g = GroupScreens.groups().createGroup(lead._id, "영업팀");
        // addMember returns the member record, and its agree is set to "yes" on that returned
        // record.
        GroupScreens.groups().addMember(g._id, me._id).agree = "yes";
        JsonObject ui = new JsonObject();
        ui.addProperty("show_chat_read_member", true);
        // The group's ui object is replaced under the server store's lock.
        synchronized (AppHarness.server().store) {
            g.ui = ui;
        }
        // The leader is passed first, so he is the room's creator and the author of its message.
        RoomMembersJobTest.room(g._id, "회의실 예약했어요", lead, me);
        GroupScreens.logIn(me);

        ActivityController<FragmentActivity> list = Robolectric.buildActivity(FragmentActivity.class).setup();
        ChatRoomJobsTest.opened.add(list);
        // commitNow attaches the fragment at once, before the wait for its rows begins.
        list.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ChatroomListFragment.newInstance(g._id, "")).commitNow();
        ChatScreens.waitForText(list.get(), "회의실 예약했어요");
        ChatScreens.row(list.get(), "회의실 예약했어요").performClick();
        ActivityController<? extends Activity> chat = ChatScreens.next(list, ChatActivityV2.class.getName());
        ChatRoomJobsTest.opened.add(chat);
        ChatScreens.waitForText(chat.get(), "회의실 예약했어요");
        // An empty tv_unread text on the leader's message means its count went away once the user
        // read it. until returns whether that happened in time.
        assertTrue("the message read keeps its 1", AppHarness.until(() ->
                ((TextView) ChatScreens.row(chat.get(), "회의실 예약했어요").findViewById(R.id.tv_unread)).getText().length() == 0));

        ChatScreens.type(chat.get(), R.id.et_reply, "확인했어요");
        AppHarness.idle();
        chat.get().findViewById(R.id.btn_send).performClick();
        // Looks up the reply by sender and text in the server's chats.
        ChatRoomJobsTest.sent(me._id, "확인했어요");
        ChatScreens.waitForText(chat.get(), "확인했어요");
        // The count becomes visible because the leader has not read the reply.
        AppHarness.until(() -> ChatScreens.row(chat.get(), "확인했어요").findViewById(R.id.tv_unread).getVisibility() == View.VISIBLE);
        ChatScreens.row(chat.get(), "확인했어요").findViewById(R.id.tv_unread).performClick();

        String title = AppHarness.app().getString(R.string.label_read_confirm);
        // The dialog texts go into the failure message so a wrong box can be seen.
        assertTrue("no read state box: " + Screens.dialogTexts(),
                AppHarness.until(() -> Screens.dialogTexts().contains(title) && Screens.dialogTexts().contains("팀장님")));
    }
}
