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

import java.util.Arrays;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.group.board.schedule.ScheduleFragment;
import net.brabevel.oitalk.group.main.GroupMainActivity;
import net.brabevel.oitalk.invitation.GroupInvitationListActivity;
import net.brabevel.oitalk.organization.GroupUserAgreeUserProfileActivity;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.testing.Screens;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Job 42 to its end: the invitation accepted on the list, the member agrees on the profile form,
 * and the group's home opens (GroupMainActivity on that group, its page and tab bar showing).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class})
public class AgreeToGroupOpensItsHomeTest {
    @BeforeClass
    public static void server() {
        AppHarness.server();
    }

    @Test
    public void agreeingOnTheProfileFormOpensTheGroupsHome() {
        Store.Account me = GroupScreens.account("groups.agreehome", "010-4723-2301", "동의회원");
        Store.Account owner = GroupScreens.account("groups.owner23", "010-4723-2302", "독서모임장");
        Store.Group g = GroupScreens.groups().createGroup(owner._id, "독서 모임");
        GroupScreens.groups().invite(g._id, owner._id, me._id);
        GroupScreens.logIn(me);

        ActivityController<? extends Activity> list = AppHarness.launch(new Intent(AppHarness.app(), GroupInvitationListActivity.class));
        ChatScreens.waitForText(list.get(), "독서 모임");
        ChatScreens.row(list.get(), "독서 모임").findViewById(R.id.btn_agree).performClick();
        ActivityController<? extends Activity> form = ChatScreens.next(list, GroupUserAgreeUserProfileActivity.class.getName());
        form.get().findViewById(R.id.btn_ok).performClick();

        ActivityController<? extends Activity> home = ChatScreens.next(form, GroupMainActivity.class.getName());
        // Its tab bar, and in its pager its page: the group's calendar, loaded for today.
        assertEquals(Arrays.asList("공지", "일정", "타임라인", "채팅"), Screens.texts(home.get()));
        ViewPager pager = home.get().findViewById(R.id.pager);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertTrue(page instanceof ScheduleFragment);
        WebView calendar = (WebView) ((ScheduleFragment) page).getWebView().getView();
        assertTrue(calendar.isShown());
        assertTrue(pager.getHeight() > 0);
        assertEquals(pager.getHeight(), page.getView().getHeight());
        assertTrue(shadowOf(calendar).getLastLoadedUrl(), shadowOf(calendar).getLastLoadedUrl().contains("index.html?date="));
        assertEquals("yes", AppHarness.server().store.groupUser(g._id, me._id).agree);
    }
}
