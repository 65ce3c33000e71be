/*
 * Two Robolectric scenarios on a notice's replies, each built on a BoardScreens fixture that seeds
 * posts into the stub server's store and opens the group home. The first test drives everything
 * through the screens. The notice opens from the home list into its detail screen, and a reply
 * typed there is polled for in the list that BoardActionHandler.repliesOf returns. Tapping that
 * reply's row then opens the comment screen, and the comment sent there is looked for in the same
 * reply object. The second test puts a reply carrying one picture straight into the store and
 * checks where the comment screen places the picture.
 */
package net.brabevel.oitalk.boards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.board.base.ReplyActivity;
import net.brabevel.oitalk.board.detail.NoticeArticleDetailActivity;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.testing.AppHarness;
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
        // The home list row is found later by this body text and the detail screen by the title,
        // so both strings must stay in step with the waits below.
        Store.Post notice = b.post("notice", "야유회 안내", "토요일 야유회에 참석해 주세요.");

        ActivityController<? extends Activity> main = b.groupHome();
        ChatScreens.waitForText(main.get(), "토요일 야유회에 참석해 주세요.");
        BoardScreens.tap(ChatScreens.row(main.get(), "토요일 야유회에 참석해 주세요."));
        // next matches the activity that main started by its class name and returns a controller
        // for it, so the tap on the row must open NoticeArticleDetailActivity.
        ActivityController<? extends Activity> detail = ChatScreens.next(main, NoticeArticleDetailActivity.class.getName());
        ChatScreens.waitForText(detail.get(), "야유회 안내");
        // The reply is typed a moment after the detail's first sync, as a reader does.
        net.brabevel.oitalk.testing.AppHarness.idleFor(java.time.Duration.ofSeconds(2));

        ((EditText) detail.get().findViewById(R.id.et_reply)).setText("참석하겠습니다.");
        BoardScreens.tap(detail.get().findViewById(R.id.btn_create_reply));
        // until runs the lambda again on this same list object, so the check below can only pass
        // if repliesOf hands back the list the server adds replies to.
        List<JsonObject> replies = ChatScreens.handler(BoardActionHandler.class).repliesOf(notice);
        b.until("the reply did not reach the server", () -> replies.size() == 1);
        JsonObject reply = replies.get(0);
        assertEquals("참석하겠습니다.", Json.str(reply, "text"));
        // The reply must be credited to the signed-in fixture account b.me, not to the notice's
        // writer.
        assertEquals(b.me._id, Json.str(reply, "creator_id"));
        View row = BoardScreens.rowIn(detail.get().findViewById(R.id.rv_list), "참석하겠습니다.");
        // A reply row holds one of two link views, and the first non-null one is tapped, with
        // tv_comment_write tried before tv_reply_reply.
        View write = row.findViewById(R.id.tv_comment_write) != null ? row.findViewById(R.id.tv_comment_write) : row.findViewById(R.id.tv_reply_reply);
        BoardScreens.tap(write);
        ActivityController<? extends Activity> comments = ChatScreens.next(detail, ReplyActivity.class.getName());
        ((EditText) comments.get().findViewById(R.id.et_reply)).setText("저도 갑니다.");
        BoardScreens.tap(comments.get().findViewById(R.id.btn_create_comment));
        b.until("the comment did not reach the server", () -> Json.str(reply, "comments").contains("저도 갑니다."));
        BoardScreens.rowIn(comments.get().findViewById(R.id.rv_list), "저도 갑니다.");
    }

    @Test
    public void replyPictureCentredOnCommentScreen() {
        BoardScreens b = new BoardScreens(76);
        Store.Post notice = b.post("notice", "행사 사진", "행사 사진을 올립니다.");
        // The picture object goes into a one-element array, the shape the reply's files field
        // holds.
        JsonObject file = b.picture("party.png");
        JsonArray files = new JsonArray();
        files.add(file);
        // The writer's reply with a picture, as the server keeps it.
        JsonObject reply = new JsonObject();
        reply.addProperty("_id", Json.newId());
        reply.addProperty("text", "사진 올립니다.");
        reply.addProperty("emoticon", "");
        reply.addProperty("group_id", b.group._id);
        reply.addProperty("creator_id", b.writer._id);
        reply.addProperty("creator_name", b.writer.name);
        reply.addProperty("deleted", false);
        reply.addProperty("reg_dt", Json.now());
        reply.addProperty("update_dt", Json.now());
        reply.add("files", files);
        reply.addProperty("notice_id", notice._id);
        reply.add("comments", new JsonArray());
        // The reply list and the notice's num_reply of 1 change under the store's lock, the lock
        // this document's other store reads and writes also take, so they change together.
        synchronized (b.server.store) {
            ChatScreens.handler(BoardActionHandler.class).repliesOf(notice).add(reply);
            notice.body.addProperty("num_reply", 1);
        }

        ActivityController<? extends Activity> main = b.groupHome();
        ChatScreens.waitForText(main.get(), "행사 사진을 올립니다.");
        BoardScreens.tap(ChatScreens.row(main.get(), "행사 사진을 올립니다."));
        ActivityController<? extends Activity> detail = ChatScreens.next(main, NoticeArticleDetailActivity.class.getName());
        View row = BoardScreens.rowIn(detail.get().findViewById(R.id.rv_list), "사진 올립니다.");
        View write = row.findViewById(R.id.tv_comment_write) != null ? row.findViewById(R.id.tv_comment_write) : row.findViewById(R.id.tv_reply_reply);
        BoardScreens.tap(write);
        ActivityController<? extends Activity> comments = ChatScreens.next(detail, ReplyActivity.class.getName());
        ViewGroup pictures = comments.get().findViewById(R.id.v_reply_img_container);
        // This waits up to 50 × 200 ms = 10 s for the comment screen to add the picture view.
        for (int i = 0; i < 50 && pictures.getChildCount() == 0; i++)
            AppHarness.idleFor(Duration.ofMillis(200));
        assertEquals(1, pictures.getChildCount());
        // The picture is laid out at half the column's width, centred as the image list lays it.
        View picture = pictures.getChildAt(0);
        assertTrue(picture.getWidth() > 0 && picture.getWidth() < pictures.getWidth());
        // getLeft and getRight are relative to the container, so the picture's midpoint must sit
        // within 1 px of the container's half width. For a container 1080 wide, a picture spanning
        // 270 to 810 has a midpoint of 540 = 1080 / 2.
        assertEquals(pictures.getWidth() / 2, (picture.getLeft() + picture.getRight()) / 2, 1);
    }
}
