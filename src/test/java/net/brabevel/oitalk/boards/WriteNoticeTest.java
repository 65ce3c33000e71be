/*
 * Writes a board post through the edit screen for each board type and checks what the stub server
 * stored. Each test goes through write, which creates a fresh account and group and stores the
 * account's token as the signed-in user's auth info. It then launches BaseEditBoardActivity as an
 * admin with a one-letter board_type and fills in the title and content. It can also attach a map
 * place before saving. Afterwards it polls the store for a post of the expected kind in that group
 * and checks that the editor closes.
 */
package net.brabevel.oitalk.boards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.time.Duration;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.SignIn;
import net.brabevel.oitalk.board.base.BaseEditBoardActivity;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.map.MapsActivity;
import net.brabevel.oitalk.media.ShareLocationTest;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.GroupHandler;
import net.brabevel.stubserver.Json;
import net.brabevel.stubserver.StubServer;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WriteNoticeTest {

    @BeforeClass
    public static void startServer() {
        // The server starts once for the class, and write fetches it again through the same call.
        AppHarness.server();
    }

    @Test
    public void writesNotice() {
        write("N", "notice", "회의 안내", false);
    }

    @Test
    public void writesSchedule() {
        write("S", "schedule", "워크숍", false);
    }

    @Test
    public void writesTimeline() {
        write("T", "timeline", "", false);
    }

    /** The place of the phone, picked on the map screen, goes with the new notice. */
    @Test
    public void writesNoticeWithAMap() {
        AppHarness.grantUserPermissions();
        ShareLocationTest.atCityHall();
        Store.Post saved = write("N", "notice", "모임 장소", true);
        // The address of the picked place is the first entry of the saved post's maps array.
        assertEquals(ShareLocationTest.ADDRESS, Json.str(saved.body.getAsJsonArray("maps").get(0).getAsJsonObject(), "address"));
    }

    private Store.Post write(String boardType, String kind, String title, boolean withMap) {
        StubServer server = AppHarness.server();
        // The nanoTime-based email and phone number keep each run's account apart from the
        // accounts earlier tests left in the shared store.
        Store.Account a = ChatScreens.handler(AccountHandler.class).createAccount("writer" + System.nanoTime() + "@test.example", "010" + (10000000 + (int) (System.nanoTime() % 80000000)), "작성자");
        Store.Group g = ChatScreens.handler(GroupHandler.class).createGroup(a._id, "게시판 그룹");
        String token = server.store.issueToken(a._id);
        // With this token in the preferences, the edit screen's requests are made as the new
        // account.
        PreferenceUtil.getInstance().putAuthInfo(a._id, token, "secret", "", "1.0", "ko");

        Intent intent = new Intent(AppHarness.app(), BaseEditBoardActivity.class);
        intent.putExtra("group_id", g._id);
        intent.putExtra("group_name", g.name);
        intent.putExtra("admin", true);
        intent.putExtra("board_type", boardType);
        ActivityController<BaseEditBoardActivity> c = AppHarness.launch(BaseEditBoardActivity.class, intent);
        Activity editor = c.get();
        ((EditText) editor.findViewById(R.id.et_title)).setText(title);
        ((EditText) editor.findViewById(R.id.et_content)).setText("내일 10시에 회의합니다.");
        if (withMap)
            addMap(c);
        editor.findViewById(R.id.btn_save).performClick();

        Store.Post saved = null;
        // This polls up to 100 × 100 ms = 10 s, matching on kind and this test's group, because
        // posts from other tests remain in the store.
        for (int i = 0; i < 100 && saved == null; i++) {
            AppHarness.idleFor(Duration.ofMillis(100));
            synchronized (server.store) {
                for (Store.Post p : server.store.posts.values())
                    if (p.kind.equals(kind) && g._id.equals(p.group_id)) saved = p;
            }
        }
        assertNotNull("no notice reached the server", saved);
        assertEquals(title, Json.str(saved.body, "title", ""));
        // content is a nested object, and its body field holds the text.
        assertEquals("내일 10시에 회의합니다.", Json.str(Json.obj(saved.body, "content"), "body"));
        // Once the server has the post, the editor gets up to 50 × 100 ms = 5 s to finish.
        for (int i = 0; i < 50 && !editor.isFinishing(); i++) AppHarness.idleFor(Duration.ofMillis(100));
        assertTrue("the editor stays open after the save", editor.isFinishing());
        return saved;
    }

    /** "지도": the location terms agreed to, the phone's place tapped on the map screen, shown in the editor. */
    private static void addMap(ActivityController<BaseEditBoardActivity> editor) {
        editor.get().findViewById(R.id.btn_map).performClick();
        AppHarness.idle();
        ShareLocationTest.agreeToLocationTerms();
        // The map screen is launched by hand from the intent the editor started, then its result
        // is handed back to the editor through SignIn.returnResult.
        ActivityController<? extends Activity> map = AppHarness.launch(SignIn.startedScreen(MapsActivity.class));
        ShareLocationTest.toMyLocation(map);
        ChatScreens.waitForText(map.get(), ShareLocationTest.ADDRESS);
        BoardScreens.tap(ChatScreens.find(map.get().getWindow().getDecorView(), ShareLocationTest.ADDRESS));
        SignIn.returnResult(editor, map.get());
        ChatScreens.waitForText(editor.get(), ShareLocationTest.ADDRESS);
    }
}
