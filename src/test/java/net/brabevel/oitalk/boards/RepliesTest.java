package net.brabevel.oitalk.boards;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.board.base.ReplyActivity;
import net.brabevel.oitalk.board.detail.NoticeArticleDetailActivity;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.stubserver.BoardActionHandler;
import net.brabevel.stubserver.Json;
import net.brabevel.stubserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 53: on an opened notice the user replies, then writes a comment under the reply on the comment screen. */
@RunWith(RobolectricTestRunner.class)
public class RepliesTest {

    @Test
    public void replyThenComment() {
        BoardScreens b = new BoardScreens(3);
        Store.Post notice = b.post("notice", "야유회 안내", "토요일 야유회에 참석해 주세요.");

        ActivityController<? extends Activity> main = b.groupHome();
        ChatScreens.waitForText(main.get(), "토요일 야유회에 참석해 주세요.");
        BoardScreens.tap(ChatScreens.row(main.get(), "토요일 야유회에 참석해 주세요."));
        ActivityController<? extends Activity> detail = ChatScreens.next(main, NoticeArticleDetailActivity.class.getName());
        ChatScreens.waitForText(detail.get(), "야유회 안내");
        // The reply is typed a moment after the detail's first sync, as a reader does.
        net.brabevel.oitalk.testing.AppHarness.idleFor(java.time.Duration.ofSeconds(2));

        ((EditText) detail.get().findViewById(R.id.et_reply)).setText("참석하겠습니다.");
        BoardScreens.tap(detail.get().findViewById(R.id.btn_create_reply));
        List<JsonObject> replies = ChatScreens.handler(BoardActionHandler.class).repliesOf(notice);
        b.until("the reply did not reach the server", () -> replies.size() == 1);
        JsonObject reply = replies.get(0);
        assertEquals("참석하겠습니다.", Json.str(reply, "text"));
        assertEquals(b.me._id, Json.str(reply, "creator_id"));
        View row = BoardScreens.rowIn(detail.get().findViewById(R.id.rv_list), "참석하겠습니다.");
        View write = row.findViewById(R.id.tv_comment_write) != null ? row.findViewById(R.id.tv_comment_write) : row.findViewById(R.id.tv_reply_reply);
        BoardScreens.tap(write);
        ActivityController<? extends Activity> comments = ChatScreens.next(detail, ReplyActivity.class.getName());
        ((EditText) comments.get().findViewById(R.id.et_reply)).setText("저도 갑니다.");
        BoardScreens.tap(comments.get().findViewById(R.id.btn_create_comment));
        b.until("the comment did not reach the server", () -> Json.str(reply, "comments").contains("저도 갑니다."));
        BoardScreens.rowIn(comments.get().findViewById(R.id.rv_list), "저도 갑니다.");
    }
}
