/*
 * Checks that a picture attached to a notice reaches the notice's detail and opens the image
 * viewer. The picture is stored on the stub server and put into the post's "files" list before the
 * owner opens the group home. The test then walks from the list row to the detail and on to the
 * viewer, handing each next activity on from the one before.
 */
package net.brabevel.oitalk.boards;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.board.detail.NoticeArticleDetailActivity;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.imageviewer.ImageDetailViewerActivity;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 55: a notice's attached picture shows on its detail; tapping it opens the picture viewer on that file. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {

    @Test
    public void tapPictureOpensViewer() {
        BoardScreens b = new BoardScreens("boards2", "51", 4);
        Store.Post notice = b.post("notice", "현장 사진", "공사 현장 사진입니다.");
        JsonObject file = b.picture("site.png");
        JsonArray files = new JsonArray();
        files.add(file);
        // The file is added to the stored post before the app first loads the board, so the list
        // and the detail fetch the post with the file already on it.
        notice.body.add("files", files);

        ActivityController<? extends Activity> main = b.groupHome();
        ChatScreens.waitForText(main.get(), "공사 현장 사진입니다.");
        BoardScreens.tap(ChatScreens.row(main.get(), "공사 현장 사진입니다."));
        ActivityController<? extends Activity> detail = ChatScreens.next(main, NoticeArticleDetailActivity.class.getName());
        ChatScreens.waitForText(detail.get(), "현장 사진");
        ViewGroup pictures = detail.get().findViewById(R.id.ll_image_contents);
        // The picture row is added after the detail loads, so this polls up to 50 times at 200 ms
        // each, about 10 seconds.
        for (int i = 0; i < 50 && pictures.getChildCount() == 0; i++)
            AppHarness.idleFor(Duration.ofMillis(200));
        assertEquals(1, pictures.getChildCount());
        BoardScreens.tap(pictures.getChildAt(0).findViewById(R.id.imageView));
        ActivityController<? extends Activity> viewer = ChatScreens.next(detail, ImageDetailViewerActivity.class.getName());
        // The viewer is given the stored file's id, which ties it to exactly the file saved above.
        assertEquals(file.get("_id").getAsString(), viewer.get().getIntent().getStringExtra("file_id"));
    }
}
