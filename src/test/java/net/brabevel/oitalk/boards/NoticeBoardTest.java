package net.brabevel.oitalk.boards;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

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

/** Job 49: the group's notice board lists a member's notice; the admin likes it, pins it as important and opens it. */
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
}
