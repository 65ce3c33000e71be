package net.brabevel.oitalk.group;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.BoardHandler;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 47: the group news, as the main screen opens it, lists a member's new notice with its writer. */
@RunWith(RobolectricTestRunner.class)
public class GroupNewsJobTest {
    @BeforeClass
    public static void server() {
        AppHarness.server();
    }

    @Test
    public void newsListsAMembersNotice() {
        Store.Account me = GroupScreens.account("groups2.news", "010-5547-0001", "소식회원");
        Store.Account writer = GroupScreens.account("groups2.writer", "010-5547-0002", "글쓴이");
        Store.Group g = GroupScreens.groups().createGroup(me._id, "동네 소식");
        GroupScreens.groups().addMember(g._id, writer._id).agree = "yes";
        JsonObject fields = new JsonObject();
        fields.addProperty("title", "바자회 안내");
        JsonObject content = new JsonObject();
        content.addProperty("body", "토요일에 바자회를 엽니다.");
        fields.add("content", content);
        // The fields object holds title and content.body; the wait below looks for that body text.
        ChatScreens.handler(BoardHandler.class).addPost("notice", g._id, null, writer._id, fields, null);
        GroupScreens.logIn(me);

        Intent intent = new Intent(AppHarness.app(), GroupNewsActivity.class);
        intent.putExtra("group_id", g._id);
        ActivityController<? extends Activity> news = AppHarness.launch(intent);
        ChatScreens.waitForText(news.get(), "토요일에 바자회를 엽니다.");
        ChatScreens.waitForText(news.get(), "글쓴이");
    }
}
