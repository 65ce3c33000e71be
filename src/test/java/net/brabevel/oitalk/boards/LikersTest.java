/*
 * Gives a notice ten likes from ten new members on the stub server, then checks the detail's liker
 * strip and the full liker list it leads to. The accounts and the "good" entries are made before
 * the owner opens the group home, so the first fetch of the notice already carries all ten. The
 * test then taps the strip's last entry and counts the items of the list screen.
 */
package net.brabevel.oitalk.boards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.board.base.GoodListActivity;
import net.brabevel.oitalk.board.detail.NoticeArticleDetailActivity;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.GroupHandler;
import net.brabevel.stubserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 54: a notice liked by ten members shows nine likers and a "more" entry on its detail;
 * the "more" entry opens the list of all who liked it.
 */
@RunWith(RobolectricTestRunner.class)
public class LikersTest {

    @Test
    public void likerStripAndFullList() {
        BoardScreens b = new BoardScreens("boards2", "51", 1);
        Store.Post notice = b.post("notice", "체육대회", "다음 주 체육대회가 열립니다.");
        JsonArray good = new JsonArray();
        for (int i = 1; i <= 10; i++) {
            // Each liker gets its own e-mail and phone number, from 010-5101-0101 up to
            // 010-5101-0110 (100 + i padded to four digits), and joins the group.
            Store.Account a = ChatScreens.handler(AccountHandler.class)
                    .createAccount("boards2.like" + i + "@naver.com", String.format("010-5101-%04d", 100 + i), "회원" + i);
            ChatScreens.handler(GroupHandler.class).addMember(b.group._id, a._id);
            JsonObject g = new JsonObject();
            g.addProperty("id", a._id);
            g.addProperty("emoticon", "");
            good.add(g);
        }
        notice.body.add("good", good);
        // num_good is set to match the ten entries in good.
        notice.body.addProperty("num_good", 10);

        ActivityController<? extends Activity> main = b.groupHome();
        ChatScreens.waitForText(main.get(), "다음 주 체육대회가 열립니다.");
        BoardScreens.tap(ChatScreens.row(main.get(), "다음 주 체육대회가 열립니다."));
        ActivityController<? extends Activity> detail = ChatScreens.next(main, NoticeArticleDetailActivity.class.getName());
        ChatScreens.waitForText(detail.get(), "체육대회");

        RecyclerView strip = detail.get().findViewById(R.id.rv_good);
        // The strip's adapter fills after the detail loads, so this polls up to 50 times at 200 ms
        // each until it holds 10 items.
        for (int i = 0; i < 50 && (strip.getAdapter() == null || strip.getAdapter().getItemCount() < 10); i++)
            AppHarness.idleFor(Duration.ofMillis(200));
        assertEquals(10, strip.getAdapter().getItemCount());
        assertTrue("the liker strip shows no one", strip.isShown() && strip.getChildCount() > 0);
        // The last position may be off screen. Scrolling to it and then idling lays it out, so
        // findViewHolderForAdapterPosition(9) finds a holder to tap.
        strip.scrollToPosition(9);
        AppHarness.idle();
        // Position 9 is the strip's last entry, the "more" entry described in the class comment,
        // and it opens the full list.
        BoardScreens.tap(strip.findViewHolderForAdapterPosition(9).itemView);
        ActivityController<? extends Activity> list = ChatScreens.next(detail, GoodListActivity.class.getName());
        RecyclerView likers = list.get().findViewById(R.id.rv_list);
        for (int i = 0; i < 50 && likers.getChildCount() < 10; i++)
            AppHarness.idleFor(Duration.ofMillis(200));
        // The full list holds one item per liker, all ten of them.
        assertEquals(10, likers.getAdapter().getItemCount());
    }
}
