/*
 * Signs the user in and builds a 1:1 room with a second account, then opens that room. The other
 * member then sends a message of at least 1100 characters, and the user sends a short reply. The
 * reply is copied through its long-press menu and checked against the clipboard. It is then
 * withdrawn through the menu and the confirm box, which is checked by polling the server store's
 * deleted flag. Last, the long message's detail button opens a screen that must show the whole
 * text.
 */
package net.brabevel.oitalk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.time.Duration;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.testing.Screens;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.StubServer;
import net.brabevel.stubserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 30 in an open room: a long message shows its beginning and opens in full; the user's own
 * message is copied and withdrawn from its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActionsJobTest {
    private static final String DETAIL = "net.brabevel.oitalk.chat.ChatMessageDetailViewActivity";
    private static final StubServer server = AppHarness.server();

    @Before
    public void phone() {
        ChatScreens.phone();
    }

    @After
    public void closeScreens() {
        // Runs after every test, even a failing one, so that screens opened through
        // ChatRoomJobsTest.openRoom don't carry over into the next test.
        ChatRoomJobsTest.closeOpened();
    }

    /** Long-press on the bubble of the message, then the menu item. */
    private static void menu(Activity chat, String text, String item) {
        View row = ChatScreens.row(chat, text);
        row.findViewById(R.id.v_content_container).performLongClick();
        AppHarness.idle();
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue("no menu for \"" + text + "\"", box != null && box.isShowing());
        RecyclerView items = box.findViewById(R.id.rv_list);
        // Scrolls by half the list height, at least 1 px so that a zero height still moves, up to
        // 10 times. Menu rows outside the visible area have no views to find until they are
        // scrolled in.
        for (int i = 0; i < 10 && ChatScreens.find(items, item) == null; i++) {
            items.scrollBy(0, Math.max(1, items.getHeight() / 2));
            AppHarness.idle();
        }
        View label = ChatScreens.find(items, item);
        assertNotNull("no \"" + item + "\" in " + Screens.dialogTexts(), label);
        View v = label;
        // Climbs from the label to the view whose parent is the RecyclerView, so that the click
        // lands on the whole menu row.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppHarness.idle();
    }


    @Test
    public void messageActionsFullTextCopyAndWithdraw() {
        AccountHandler accounts = ChatScreens.handler(AccountHandler.class);
        Store.Account me = ChatScreens.signedIn("chat.eun", "010-4520-1000", "김은");
        Store.Account sol = accounts.createAccount("chat.sol@naver.com", "010-4520-2000", "정솔");
        StringBuilder minutes = new StringBuilder("회의록: ");
        // Each append adds the same fixed sentence, so the text stops at the first length of 1100
        // or more.
        while (minutes.length() < 1100) {
            minutes.append("다음 주 월요일까지 견적서를 정리해 주세요. ");
        }
        Store.Chatroom room = ChatScreens.roomWith(me, sol, "회의록 보낼게요");
        ActivityController<? extends Activity> chat = ChatRoomJobsTest.openRoom("회의록 보낼게요");

        // A long message shows its beginning (its "more" opens the whole text, below).
        JsonObject longMsg = new JsonObject();
        longMsg.addProperty("txt", minutes.toString());
        SecretMessageJobTest.say(room, sol, me, longMsg);
        // Only the beginning is sought. It is trimmed so that a cut falling just after a space
        // does not leave a trailing space in the searched text.
        ChatScreens.waitForText(chat.get(), minutes.substring(0, 100).trim());

        ChatScreens.type(chat.get(), R.id.et_reply, "확인했어요");
        AppHarness.idle();
        chat.get().findViewById(R.id.btn_send).performClick();
        assertNotNull(ChatRoomJobsTest.roomOf(me._id, "확인했어요"));
        ChatScreens.waitForText(chat.get(), "확인했어요");

        menu(chat.get(), "확인했어요", "복사");
        ClipboardManager clipboard = AppHarness.app().getSystemService(ClipboardManager.class);
        assertEquals("확인했어요", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        menu(chat.get(), "확인했어요", "회수");
        ChatScreens.confirm();
        Store.Chat sent = null;
        synchronized (server.store) {
            // Only the reply matches this room with the user as creator, because the other two
            // messages were sent by sol. So exactly one chat is found.
            for (Store.Chat c : server.store.chats.values()) {
                if (c.room_id.equals(room._id) && c.creator_id.equals(me._id)) {
                    sent = c;
                }
            }
        }
        // Polls up to 100 times at 300 ms each, which gives about 30 seconds of running looper for
        // the withdrawal to reach the server.
        for (int i = 0; i < 100 && !sent.deleted; i++) {
            AppHarness.idleFor(Duration.ofMillis(300));
        }
        assertTrue("the withdrawn message is still on the server", sent.deleted);

        ChatScreens.waitForText(chat.get(), minutes.substring(0, 100).trim());
        // Here the untrimmed 100-character beginning is needed, because row matches a TextView
        // whose whole text equals it.
        ChatScreens.row(chat.get(), minutes.substring(0, 100)).findViewById(R.id.btn_detail).performClick();
        ActivityController<? extends Activity> detail = ChatScreens.next(chat, DETAIL);
        ChatScreens.waitForText(detail.get(), minutes.toString().trim());
        detail.close();
    }
}
