/*
 * Covers editing a notice from its detail. The owner's own notice is put on the stub server and
 * opened from the group home, and the edit entry in the detail's option menu opens the editor
 * filled from the post. Changing only the body and saving must update the server's copy while the
 * title stays the same. The test reads that copy under the store's lock.
 */
package net.brabevel.oitalk.boards;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.board.base.BaseEditBoardActivity;
import net.brabevel.oitalk.board.detail.NoticeArticleDetailActivity;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.BoardHandler;
import net.brabevel.stubserver.Json;
import net.brabevel.stubserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 52: the admin edits a notice of theirs from its detail; the editor shows it, and the save keeps its title. */
@RunWith(RobolectricTestRunner.class)
public class EditNoticeTest {

    @Test
    public void editorOpensWithTheNoticeAndTheSaveKeepsItsTitle() {
        BoardScreens b = new BoardScreens("boardsE", "69", 23);
        JsonObject fields = new JsonObject();
        fields.addProperty("title", "회의 안내");
        JsonObject content = new JsonObject();
        content.addProperty("body", "내일 10시에 회의합니다.");
        fields.add("content", content);
        // The notice is written by the owner (b.me), not by the writer account, so the logged-in
        // user is its writer and the menu offers editing.
        Store.Post notice = ChatScreens.handler(BoardHandler.class).addPost("notice", b.group._id, null, b.me._id, fields, null);

        ActivityController<? extends Activity> main = b.groupHome();
        ChatScreens.waitForText(main.get(), "내일 10시에 회의합니다.");
        // postRow picks the row with a more button, which is the post's own row rather than a
        // pinned copy heading the list.
        BoardScreens.tap(BoardScreens.postRow(main.get().getWindow().getDecorView(), "내일 10시에 회의합니다."));
        ActivityController<? extends Activity> detail = ChatScreens.next(main, NoticeArticleDetailActivity.class.getName());
        ChatScreens.waitForText(detail.get(), "회의 안내");
        // The post as the server holds it (its writer is shown): the menu then offers editing to its writer.
        ChatScreens.waitForText(detail.get(), b.me.name);
        BoardScreens.tap(detail.get().findViewById(R.id.btn_option_menu));
        BoardScreens.choose("수정");

        ActivityController<? extends Activity> editor = ChatScreens.next(detail, BaseEditBoardActivity.class.getName());
        EditText title = editor.get().findViewById(R.id.et_title);
        EditText body = editor.get().findViewById(R.id.et_content);
        // The editor fills its fields after it opens, so the test waits for the title before
        // reading both fields.
        AppHarness.until(() -> "회의 안내".contentEquals(title.getText()));
        assertEquals("회의 안내", title.getText().toString());
        assertEquals("내일 10시에 회의합니다.", body.getText().toString());

        body.setText("회의가 11시로 바뀌었습니다.");
        editor.get().findViewById(R.id.btn_save).performClick();
        // This polls the server's store every 200 ms, for up to 100 tries, until the saved body
        // arrives there.
        b.until("the edit did not reach the server",
                () -> "회의가 11시로 바뀌었습니다.".equals(Json.str(Json.obj(notice.body, "content"), "body")));
        synchronized (b.server.store) {
            assertEquals("회의 안내", Json.str(notice.body, "title"));
        }
    }
}
