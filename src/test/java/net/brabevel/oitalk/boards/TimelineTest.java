package net.brabevel.oitalk.boards;

import android.app.Activity;

import com.google.gson.JsonObject;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.group.TimelineListActivity;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.BoardActionHandler;
import net.brabevel.stubserver.Json;
import net.brabevel.stubserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 51: from the group home's timeline tab the admin opens a board's timeline, likes a member's
 * post there, pins it as important and deletes it (the app offers an admin delete on others' posts).
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    @Test
    public void boardTimelineLikePinAndDelete() {
        BoardScreens b = new BoardScreens(5);
        JsonObject board = ChatScreens.handler(BoardActionHandler.class).addBoard(b.group._id, "자유게시판");
        Store.Post post = b.post("timeline", "", "주말 등산 사진 올립니다.");
        post.body.addProperty("board_id", Json.str(board, "_id"));

        ActivityController<? extends Activity> main = b.groupHome();
        BoardScreens.tap(ChatScreens.find(main.get().getWindow().getDecorView(), "타임라인"));
        // The whole timeline loads first; its tabs take taps once it has.
        ChatScreens.waitForText(main.get(), "주말 등산 사진 올립니다.");
        BoardScreens.tap(ChatScreens.find(main.get().getWindow().getDecorView(), "게시판 목록"));
        ChatScreens.waitForText(main.get(), "자유게시판");
        BoardScreens.tap(ChatScreens.find(main.get().findViewById(R.id.rv_board_list), "자유게시판"));
        ActivityController<? extends Activity> list = ChatScreens.next(main, TimelineListActivity.class.getName());
        ChatScreens.waitForText(list.get(), "주말 등산 사진 올립니다.");

        BoardScreens.tap(ChatScreens.row(list.get(), "주말 등산 사진 올립니다.").findViewById(R.id.btn_good));
        b.until("the like did not reach the server", () -> Json.str(post.body, "good").contains(b.me._id));

        BoardScreens.tap(ChatScreens.row(list.get(), "주말 등산 사진 올립니다.").findViewById(R.id.btn_more));
        BoardScreens.choose("중요 타임라인으로 등록");
        b.until("the post was not pinned", () -> post.body.has("important_dt"));

        // Pinned, the post also heads the list in the important section, a row without the more button.
        AppHarness.idle();
        BoardScreens.tap(BoardScreens.postRow(list.get().getWindow().getDecorView(), "주말 등산 사진 올립니다.")
                .findViewById(R.id.btn_more));
        BoardScreens.choose("삭제");
        BoardScreens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        b.until("the admin's delete did not reach the server", () -> post.deleted);
    }
}
