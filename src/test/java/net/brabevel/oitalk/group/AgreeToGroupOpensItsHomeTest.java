package net.brabevel.oitalk.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.group.board.schedule.HolidayTables;
import net.brabevel.oitalk.group.board.schedule.ScheduleFragment;
import net.brabevel.oitalk.group.board.timeline.TimelineFragment;
import net.brabevel.oitalk.group.main.GroupMainActivity;
import net.brabevel.oitalk.group.news.GroupNewsActivity;
import net.brabevel.oitalk.invitation.GroupInvitationListActivity;
import net.brabevel.oitalk.organization.GroupUserAgreeUserProfileActivity;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.testing.Screens;
import net.brabevel.stubserver.BoardActionHandler;
import net.brabevel.stubserver.BoardHandler;
import net.brabevel.stubserver.Json;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 42 to its end: the invitation accepted on the list, the member agrees on the profile form,
 * and the group's home opens (GroupMainActivity on that group, its page and tab bar showing); each
 * of its tabs opens its own page, and its timeline's search finds the free board's posts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class})
public class AgreeToGroupOpensItsHomeTest {
    @BeforeClass
    public static void server() {
        AppHarness.server();
    }

    /** The member accepts the owner's invitation on the list and agrees on the profile form: the group's home. */
    private static ActivityController<? extends Activity> agreeAndOpenHome(Store.Account me, Store.Account owner, Store.Group g) {
        GroupScreens.groups().invite(g._id, owner._id, me._id);
        GroupScreens.logIn(me);
        ActivityController<? extends Activity> list = AppHarness.launch(new Intent(AppHarness.app(), GroupInvitationListActivity.class));
        ChatScreens.waitForText(list.get(), g.name);
        ChatScreens.row(list.get(), g.name).findViewById(R.id.btn_agree).performClick();
        ActivityController<? extends Activity> form = ChatScreens.next(list, GroupUserAgreeUserProfileActivity.class.getName());
        form.get().findViewById(R.id.btn_ok).performClick();
        return ChatScreens.next(form, GroupMainActivity.class.getName());
    }

    /** The page the home's pager shows now. */
    private static Fragment shownPage(Activity home) {
        ViewPager pager = home.findViewById(R.id.pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    @Test
    public void agreeingOnTheProfileFormOpensTheGroupsHome() {
        Store.Account me = GroupScreens.account("groups.agreehome", "010-4723-2301", "동의회원");
        Store.Account owner = GroupScreens.account("groups.owner23", "010-4723-2302", "독서모임장");
        Store.Group g = GroupScreens.groups().createGroup(owner._id, "독서 모임");
        ActivityController<? extends Activity> home = agreeAndOpenHome(me, owner, g);
        // Its tab bar (the tabs that have a page), and in its pager its first page: the group's
        // calendar, loaded for today.
        List<String> texts = Screens.texts(home.get());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("일정", "타임라인")) && !texts.contains("공지") && !texts.contains("채팅"));
        ViewPager pager = home.get().findViewById(R.id.pager);
        Fragment page = shownPage(home.get());
        assertTrue(page instanceof ScheduleFragment);
        WebView calendar = (WebView) ((ScheduleFragment) page).getWebView().getView();
        assertTrue(calendar.isShown());
        assertTrue(pager.getHeight() > 0);
        assertEquals(pager.getHeight(), page.getView().getHeight());
        assertTrue(shadowOf(calendar).getLastLoadedUrl(), shadowOf(calendar).getLastLoadedUrl().contains("index.html?date="));
        assertEquals("yes", AppHarness.server().store.groupUser(g._id, me._id).agree);
    }

    /** Its pages carry the app bar: the group's name, and its news menu (10003) opens the group's news. */
    @Test
    public void theHomesAppBarShowsTheGroupAndOpensItsNews() {
        Store.Account me = GroupScreens.account("groups.homebar", "010-4723-2305", "앱바회원");
        Store.Account owner = GroupScreens.account("groups.owner26", "010-4723-2306", "꽃꽂이회장");
        Store.Group g = GroupScreens.groups().createGroup(owner._id, "꽃꽂이 모임");
        ActivityController<? extends Activity> home = agreeAndOpenHome(me, owner, g);
        ChatScreens.waitForText(home.get(), "꽃꽂이 모임");
        shownPage(home.get()).getView().findViewById(R.id.btn_menu_4).performClick();
        ChatScreens.next(home, GroupNewsActivity.class.getName());
    }

    /** A timeline post of the writer on the board (an empty id: the free board, 자유게시판). */
    private static void timelinePost(Store.Group g, Store.Account writer, String boardId, String body) {
        JsonObject fields = new JsonObject();
        fields.addProperty("board_id", boardId);
        JsonObject content = new JsonObject();
        content.addProperty("body", body);
        fields.add("content", content);
        ChatScreens.handler(BoardHandler.class).addPost("timeline", g._id, null, writer._id, fields, null);
    }

    /** Waits until the screen shows the texts and not the others. */
    private static void shows(Activity screen, List<String> shown, List<String> gone) {
        boolean seen = AppHarness.until(() -> Screens.texts(screen).containsAll(shown) && Collections.disjoint(Screens.texts(screen), gone));
        assertTrue(Screens.describe(screen), seen);
    }

    /**
     * Job 51 on the home's 타임라인: a member of a group with a board searches a word; the 자유게시판 post
     * and the board's post holding it show, the other post doesn't, and 지우기 brings every post back
     * (on a tall screen, where the three posts show at once).
     */
    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void theTimelineSearchFindsFreeBoardPostsAndClearBringsAllBack() {
        Store.Account me = GroupScreens.account("groups.homesearch", "010-4723-2307", "검색회원");
        Store.Account owner = GroupScreens.account("groups.owner27", "010-4723-2308", "등산회장");
        Store.Group g = GroupScreens.groups().createGroup(owner._id, "등산 모임");
        JsonObject board = ChatScreens.handler(BoardActionHandler.class).addBoard(g._id, "사진게시판");
        timelinePost(g, owner, "", "토요일 북한산 산행 후기입니다.");
        timelinePost(g, owner, "", "일요일 관악산 모임 공지입니다.");
        timelinePost(g, owner, Json.str(board, "_id"), "북한산 단풍 사진 모음");
        List<String> all = Arrays.asList("토요일 북한산 산행 후기입니다.", "일요일 관악산 모임 공지입니다.", "북한산 단풍 사진 모음");
        ActivityController<? extends Activity> home = agreeAndOpenHome(me, owner, g);
        home.get().findViewById(R.id.tab_timeline).performClick();
        shows(home.get(), all, Arrays.asList());

        View page = shownPage(home.get()).getView();
        ((EditText) page.findViewById(R.id.et_search)).setText("북한산");
        shows(home.get(), Arrays.asList("토요일 북한산 산행 후기입니다.", "북한산 단풍 사진 모음"), Arrays.asList("일요일 관악산 모임 공지입니다."));

        View clear = page.findViewById(R.id.btn_search_delete);
        assertNotNull(ChatScreens.find(clear, "지우기"));
        clear.performClick();
        shows(home.get(), all, Arrays.asList());
        assertEquals("", ((EditText) page.findViewById(R.id.et_search)).getText().toString());
    }

    /** Job 51: with the home's board list shown and the token run out, the boards are asked again after the refresh. */
    @Test
    public void theBoardListComesAfterAnExpiredToken() {
        Store.Account me = GroupScreens.account("groups.homeboards", "010-4723-2309", "게시판회원");
        Store.Account owner = GroupScreens.account("groups.owner28", "010-4723-2310", "낚시회장");
        Store.Group g = GroupScreens.groups().createGroup(owner._id, "낚시 모임");
        ChatScreens.handler(BoardActionHandler.class).addBoard(g._id, "민물낚시");
        timelinePost(g, owner, "", "이번 주 조황 공유합니다.");
        ActivityController<? extends Activity> home = agreeAndOpenHome(me, owner, g);
        home.get().findViewById(R.id.tab_timeline).performClick();
        ChatScreens.waitForText(home.get(), "이번 주 조황 공유합니다.");
        View boardTab = ChatScreens.find(shownPage(home.get()).getView(), "게시판 목록");
        while (!boardTab.isClickable())
            boardTab = (View) boardTab.getParent();
        boardTab.performClick();

        ChatScreens.handler(BoardActionHandler.class).addBoard(g._id, "바다낚시");
        AppHarness.server().store.expireTokens(me._id);
        home.pause().resume();
        ChatScreens.waitForText(home.get(), "바다낚시");
    }

    @Test
    public void eachTabOfTheHomeOpensItsOwnPage() {
        Store.Account me = GroupScreens.account("groups.hometabs", "010-4723-2303", "탭회원");
        Store.Account owner = GroupScreens.account("groups.owner25", "010-4723-2304", "산악회장");
        Store.Group g = GroupScreens.groups().createGroup(owner._id, "산악회");
        JsonObject fields = new JsonObject();
        JsonObject content = new JsonObject();
        content.addProperty("body", "토요일 북한산 산행 사진입니다.");
        fields.add("content", content);
        ChatScreens.handler(BoardHandler.class).addPost("timeline", g._id, null, owner._id, fields, null);
        ActivityController<? extends Activity> home = agreeAndOpenHome(me, owner, g);

        home.get().findViewById(R.id.tab_timeline).performClick();
        ChatScreens.waitForText(home.get(), "토요일 북한산 산행 사진입니다.");
        assertTrue(shownPage(home.get()) instanceof TimelineFragment);
        assertTrue(home.get().findViewById(R.id.tab_timeline).isSelected());
        home.get().findViewById(R.id.tab_schedule).performClick();
        assertTrue(home.get().findViewById(R.id.tab_schedule).isSelected());
        assertTrue(((ScheduleFragment) shownPage(home.get())).getWebView().getView().isShown());
        // The calendar's holiday sync ends here: HolidayTables is one per process, and later tests refresh it.
        assertTrue(AppHarness.until(() -> ReflectionHelpers.<Boolean>callInstanceMethod(HolidayTables.getInstance(), "isReady")));
    }
}
