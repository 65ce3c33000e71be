package net.brabevel.oitalk.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;
import com.google.gson.JsonObject;

import java.util.Arrays;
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
import net.brabevel.stubserver.BoardHandler;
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
 * of its tabs opens its own page.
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
