package net.brabevel.oitalk.boards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.time.Duration;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.board.detail.NoticeArticleDetailActivity;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.Json;
import net.brabevel.stubserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 49: the group's notice board lists a member's notice; the admin likes it, pins it as important
 * and opens it; a second like tap takes the like back; a link whose page can't be read.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeBoardTest {

    @Test
    public void listLikePinAndOpen() {
        BoardScreens b = new BoardScreens(1);
        Store.Post notice = b.post("notice", "회의 안내", "내일 10시에 회의합니다.");

        ActivityController<? extends Activity> main = b.groupHome();
        ChatScreens.waitForText(main.get(), "내일 10시에 회의합니다.");

        BoardScreens.tap(ChatScreens.row(main.get(), "내일 10시에 회의합니다.").findViewById(R.id.btn_good));
        b.until("the like did not reach the server", () -> Json.str(notice.body, "good").contains(b.me._id));

        BoardScreens.tap(ChatScreens.row(main.get(), "내일 10시에 회의합니다.").findViewById(R.id.btn_more));
        BoardScreens.choose("중요 공지로 등록");
        b.until("the notice was not pinned", () -> notice.body.has("important_dt"));

        AppHarness.idle();
        BoardScreens.tap(BoardScreens.postRow(main.get().getWindow().getDecorView(), "내일 10시에 회의합니다."));
        ActivityController<? extends Activity> detail = ChatScreens.next(main, NoticeArticleDetailActivity.class.getName());
        ChatScreens.waitForText(detail.get(), "회의 안내");
        assertEquals(notice._id, detail.get().getIntent().getStringExtra("board_id"));
    }

    /** A liked notice still shows liked once the list synced again after the like; a second tap takes the like back. */
    @Test
    public void secondLikeTapTakesTheLikeBack() {
        BoardScreens b = new BoardScreens("boards4", "73", 24);
        Store.Post notice = b.post("notice", "주차 안내", "지하 2층은 도색 중입니다.");
        ActivityController<? extends Activity> main = b.groupHome();
        ChatScreens.waitForText(main.get(), "지하 2층은 도색 중입니다.");

        BoardScreens.tap(ChatScreens.row(main.get(), "지하 2층은 도색 중입니다.").findViewById(R.id.btn_good));
        b.until("the like did not reach the server", () -> Json.str(notice.body, "good").contains(b.me._id));
        // The list syncs from the server after the like.
        AppHarness.idleFor(Duration.ofSeconds(3));
        assertTrue("the liked notice does not show liked after the sync",
                ChatScreens.row(main.get(), "지하 2층은 도색 중입니다.").findViewById(R.id.v_good_icon).isSelected());

        BoardScreens.tap(ChatScreens.row(main.get(), "지하 2층은 도색 중입니다.").findViewById(R.id.btn_good));
        b.until("the second tap did not take the like back", () -> !Json.str(notice.body, "good").contains(b.me._id));
        AppHarness.idleFor(Duration.ofSeconds(3));
        assertFalse(ChatScreens.row(main.get(), "지하 2층은 도색 중입니다.").findViewById(R.id.v_good_icon).isSelected());
    }

    /**
     * A notice's link whose page can't be read (a name that never resolves, the reserved .test
     * domain): the server's preview answer tells so, and the notice's preview box names the link.
     */
    @Test
    public void linkWhosePageCannotBeReadShowsItsAddress() {
        BoardScreens b = new BoardScreens("boards4", "73", 25);
        String link = "http://no-such-page.test/notice";
        b.post("notice", "안내문", "이 주소 열어 보세요 " + link);
        ActivityController<? extends Activity> main = b.groupHome();
        ChatScreens.waitForText(main.get(), "이 주소 열어 보세요 " + link);
        ChatScreens.waitForText(main.get(), link);
    }
}
