/*
 * Robolectric tests that walk a member through joining an apartment community, against the stub
 * server that AppHarness starts in-process. Each test seeds accounts, an apartment group, its
 * dong/ho departments and the membership straight into the server's handlers. It then clicks
 * through the app's screens and asserts on those same server records, such as the agree value, the
 * departments and the name. Screens are chained by hand: SignIn.next captures the activity a click
 * starts, and each child's result goes back through shadowOf(...).receiveResult with the intent
 * that started it, after which the parent is resumed so it reacts. The last two tests call
 * ImageDownloadWorker directly, without any screen.
 */
package net.brabevel.oitalk.apt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;

import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.SignIn;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ImageDownloadWorker;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.settings.dept.DepartmentSelectionPopupActivity;
import net.brabevel.oitalk.driver.DriverTestSupport;
import net.brabevel.oitalk.fragment.AptHomeFragment;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.webview.WebPagesTest;
import net.brabevel.oitalk.webview.WebViewInterface;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.FileHandler;
import net.brabevel.stubserver.GroupHandler;
import net.brabevel.stubserver.OrganizationHandler;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 72: a user added to an apartment community opens its agreement screen (as the main screen
 * does for a not-yet-agreed apartment), which asks for the dong/ho, picks it in the department
 * popup, ticks the agreement and agrees; the server then holds the member as agreed, in that department.
 */
@RunWith(RobolectricTestRunner.class)
public class AptJoinTest {

    /**
     * Runs once before any test in the class, so the stub server is up before the first account
     * signs in.
     */
    @BeforeClass
    public static void startServer() {
        // Called only for its side effect; the returned server is not kept here.
        AppHarness.server();
    }

    @Test
    public void memberAgreesWithDongHo() throws Exception {
        // Done before any screen is launched, so screens started later find the permissions
        // already granted.
        AppHarness.grantUserPermissions();
        // The same number as the member's below, written in local form rather than with the +82
        // prefix.
        SignIn.simWithNumber("01053000072");
        // The returned strings are account ids: the office owns the apartment, and the member is
        // added to it below.
        String office = DriverTestSupport.signIn("apt-office72", "관리사무소", "+821053000172");
        String me = DriverTestSupport.signIn("apt-join-72", "윤입주", "+821053000072");
        // A handle on the stub server's group handler; the member is added through it directly
        // rather than through the app.
        GroupHandler groups = ChatScreens.handler(GroupHandler.class);
        Store.Group apt = apartment(office, "푸른 아파트");
        OrganizationHandler org = ChatScreens.handler(OrganizationHandler.class);
        // An empty parent makes this dong a top-level department.
        OrganizationHandler.Department dong = org.createDepartment(apt._id, "101동", "");
        // Passing the dong's id as the parent makes the ho its child, so the tree is dong → ho.
        OrganizationHandler.Department ho = org.createDepartment(apt._id, "1203호", dong._id);
        // This is the server's own record for the membership, and the assertions at the end read
        // its fields directly.
        Store.GroupUser gu = groups.addMember(apt._id, me);
        // The agreement screen is launched the way the main screen launches it, with the groups
        // already synced.
        ActivityController<AptAgreeActivity> c = openAgreement(apt);
        AptAgreeActivity screen = c.get();
        // The apartment's answers ask for the dong/ho: the screen shows the department field as required.
        ChatScreens.waitForText(screen, "부서(필수 선택)");

        // The click starts the department popup, and SignIn.next turns that started intent into a
        // controller.
        screen.findViewById(R.id.tv_dept).performClick();
        // The popup controller is kept so its result code and result intent can be read once the
        // ho is picked.
        ActivityController<? extends Activity> popup = SignIn.next(c, DepartmentSelectionPopupActivity.class);
        // Gives the popup time to load the department tree from the server before a result is set.
        AppHarness.idleFor(Duration.ofSeconds(2));
        ((DepartmentSelectionPopupActivity) popup.get()).setResult(new ArrayList<>(Collections.singletonList(ho._id)));
        // Lets the popup process the result before it is read back.
        AppHarness.idleFor(Duration.ofSeconds(1));
        // Robolectric does not pass results between activities; at this point lastStartedIntent is
        // the popup's intent, which is the request the screen matches.
        shadowOf(screen).receiveResult(AppHarness.lastStartedIntent(), shadowOf(popup.get()).getResultCode(),
                shadowOf(popup.get()).getResultIntent());
        // The screen is resumed after the result so it shows the chosen department before
        // agreeing.
        c.resume();
        AppHarness.idle();

        ((CheckBox) screen.findViewById(R.id.checkbox)).setChecked(true);
        // Clicking agree sends the agreement; the idle that follows lets the request reach the
        // stub server.
        screen.findViewById(R.id.btn_agree).performClick();
        AppHarness.idleFor(Duration.ofSeconds(3));

        // "yes" is the value the server stores for an agreed member.
        assertEquals("yes", org.agreeOf(gu._id));
        // The list itself is the failure message, so a wrong department shows what was stored.
        assertTrue(gu.departments.toString(), gu.departments.contains(ho._id));
    }

    /** The dong/ho is required: agreeing without picking it is refused, and the server holds no agreement. */
    @Test
    public void agreeWithoutDongHoIsRefused() throws Exception {
        // Unlike the first test, no SIM number is set here.
        AppHarness.grantUserPermissions();
        // The office id owns the apartment created below, and the member id is added to it as a
        // plain member.
        String office = DriverTestSupport.signIn("apt-office74", "관리사무소", "+821053000174");
        String me = DriverTestSupport.signIn("apt-join-74", "서입주", "+821053000074");
        Store.Group apt = apartment(office, "맑은 아파트");
        OrganizationHandler org = ChatScreens.handler(OrganizationHandler.class);
        // A dong exists for the member to pick, but the test never opens the popup.
        org.createDepartment(apt._id, "301동", "");
        Store.GroupUser gu = ChatScreens.handler(GroupHandler.class).addMember(apt._id, me);
        // The agreement is ticked and sent with no department ever chosen.
        AptAgreeActivity screen = openAgreement(apt).get();
        ((CheckBox) screen.findViewById(R.id.checkbox)).setChecked(true);
        screen.findViewById(R.id.btn_agree).performClick();
        // Gives the refusal time to appear and any request time to land.
        AppHarness.idleFor(Duration.ofSeconds(2));

        // The refusal must be a dialog that is still showing and holds the required-field text.
        Dialog box = ShadowDialog.getLatestDialog();
        // A null dialog or one already dismissed fails the test with the same message.
        assertTrue("no refusal", box != null && box.isShowing()
                && ChatScreens.find(box.getWindow().getDecorView(), "부서(필수 선택)") != null);
        // A null agree value means no agreement reached the server.
        assertNull(org.agreeOf(gu._id));
        // The departments list on the server record stays empty because nothing was picked.
        assertTrue(gu.departments.toString(), gu.departments.isEmpty());
    }

    /**
     * The apartment home on the main screen: a member logs in, taps the apartment (not yet agreed)
     * in the group list, picks the dong/ho and agrees on the agreement screen the main screen opens;
     * back on the main screen, the apartment's home shows with the apartment's name in its app bar.
     */
    @Test
    @Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class})
    public void aptHomeOpensOnTheMainScreenAfterAgreeing() throws Exception {
        // Clears any session left in the process, so the main screen goes through a real login.
        AppHarness.signOut();
        AppHarness.grantUserPermissions();
        // Accounts are created on the server directly, without DriverTestSupport, because this
        // test logs in through the UI.
        AccountHandler accounts = ChatScreens.handler(AccountHandler.class);
        // The office account owns the apartment created below.
        Store.Account office = accounts.createAccount("apt.office73@naver.com", "010-5300-0173", "관리사무소");
        Store.Account me = accounts.createAccount("apt.home73@naver.com", "010-5300-0073", "한입주");
        GroupHandler groups = ChatScreens.handler(GroupHandler.class);
        Store.Group apt = apartment(office._id, "햇살 아파트");
        OrganizationHandler org = ChatScreens.handler(OrganizationHandler.class);
        OrganizationHandler.Department dong = org.createDepartment(apt._id, "102동", "");
        OrganizationHandler.Department ho = org.createDepartment(apt._id, "501호", dong._id);
        // The member is left without an agree value, so the main screen treats the apartment as
        // not yet agreed.
        Store.GroupUser gu = groups.addMember(apt._id, me._id);

        // The member logs in with the phone number and e-mail given to createAccount above.
        ActivityController<? extends Activity> main = SignIn.toMainScreen("010-5300-0073", "apt.home73@naver.com");
        // The apartment appears in the main screen's group list once login finishes.
        ChatScreens.waitForText(main.get(), "햇살 아파트");
        // What the main screen hands to the system on start (the battery prompt) is not a screen of the app.
        AppHarness.nextStartedActivity(Duration.ofSeconds(1));
        // Tapping the row of the not-yet-agreed apartment makes the main screen start the
        // agreement screen.
        ChatScreens.row(main.get(), "햇살 아파트").findViewById(R.id.v_item_container).performClick();

        ActivityController<? extends Activity> agree = SignIn.next(main, AptAgreeActivity.class);
        // Saved now because lastStartedIntent will soon be the popup's, and this intent is needed
        // to return the agreement's result to the main screen.
        Intent agreeIntent = AppHarness.lastStartedIntent();
        // Gives the agreement screen time to load the apartment's answers before the department
        // field is tapped.
        AppHarness.idleFor(Duration.ofSeconds(3));
        Activity screen = agree.get();
        screen.findViewById(R.id.tv_dept).performClick();
        // Same department pick as in the first test, but here the agreement screen comes from the
        // main screen.
        ActivityController<? extends Activity> popup = SignIn.next(agree, DepartmentSelectionPopupActivity.class);
        AppHarness.idleFor(Duration.ofSeconds(2));
        ((DepartmentSelectionPopupActivity) popup.get()).setResult(new ArrayList<>(Collections.singletonList(ho._id)));
        AppHarness.idleFor(Duration.ofSeconds(1));
        // lastStartedIntent is the popup's intent here.
        shadowOf(screen).receiveResult(AppHarness.lastStartedIntent(), shadowOf(popup.get()).getResultCode(),
                shadowOf(popup.get()).getResultIntent());
        // The agreement screen goes through restart and resume, not only resume as in the first
        // test.
        agree.restart().resume();
        AppHarness.idle();
        ((CheckBox) screen.findViewById(R.id.checkbox)).setChecked(true);
        screen.findViewById(R.id.btn_agree).performClick();
        // until polls until the screen is finishing, which happens only after the agreement
        // succeeds.
        assertTrue("the agreement screen did not close", AppHarness.until(screen::isFinishing));
        // The agreement is on the server before the main screen is told of it.
        assertEquals("yes", org.agreeOf(gu._id));

        // The agreement's own result code and intent are handed back to the main screen with the
        // intent that started it.
        shadowOf(main.get()).receiveResult(agreeIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // After the restart the main screen reacts to that result by selecting the apartment home.
        main.restart().resume();
        // Waits for four things: the home selection flag, a found fragment, its view, and that
        // view actually shown.
        assertTrue("no apartment home on the main screen",
                AppHarness.until(() -> ((MainActivity) main.get()).isAptHomeFragmentSelected() && aptHome(main.get()) != null
                        && aptHome(main.get()).getView() != null && aptHome(main.get()).getView().isShown()));
        View home = aptHome(main.get()).getView();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The title sits inside the toolbar's custom view, not on the Toolbar itself.
        TextView title = toolbar.findViewById(R.id.toolbar_custom_view).findViewById(R.id.tv_title);
        assertTrue(title.isShown());
        // The app bar shows the apartment's name as given to createGroup.
        assertEquals("햇살 아파트", title.getText().toString());
    }

    /**
     * Job 45: a member of an apartment logs in and selects it; the apartment home page's
     * "my-profile-settings" opens the profile editor with the member's name and dong/ho, and a
     * new name typed there and saved is held on the server.
     */
    @Test
    @Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class})
    public void profileEditorFromTheAptHomeSavesANewName() throws Exception {
        // Clears any session left in the process, so the login below goes through the UI.
        AppHarness.signOut();
        AppHarness.grantUserPermissions();
        AccountHandler accounts = ChatScreens.handler(AccountHandler.class);
        Store.Account office = accounts.createAccount("apt.office45@naver.com", "010-5300-0145", "관리사무소");
        Store.Account me = accounts.createAccount("apt.profile45@naver.com", "010-5300-0045", "문입주");
        // The office account owns the apartment the member is then added to.
        Store.Group apt = apartment(office._id, "별빛 아파트");
        OrganizationHandler org = ChatScreens.handler(OrganizationHandler.class);
        OrganizationHandler.Department dong = org.createDepartment(apt._id, "103동", "");
        OrganizationHandler.Department ho = org.createDepartment(apt._id, "702호", dong._id);
        // The member's record is changed in place on the server below.
        Store.GroupUser gu = ChatScreens.handler(GroupHandler.class).addMember(apt._id, me._id);
        // Seeded as already agreed, so tapping the row should lead to the apartment home rather
        // than to the agreement screen opened in the test above.
        gu.agree = "yes";
        // The ho is already the member's department, so the editor has a dong/ho to show.
        gu.departments.add(ho._id);

        // The member logs in through the UI with the phone number and e-mail created above.
        ActivityController<? extends Activity> main = SignIn.toMainScreen("010-5300-0045", "apt.profile45@naver.com");
        ChatScreens.waitForText(main.get(), "별빛 아파트");
        // Removes the next started intent, as in the test above, before the row is tapped.
        AppHarness.nextStartedActivity(Duration.ofSeconds(1));
        // Tapping the agreed apartment's row leads to its home fragment.
        ChatScreens.row(main.get(), "별빛 아파트").findViewById(R.id.v_item_container).performClick();
        // Waits until the home fragment's view holds a WebView, which the page message is then
        // sent through.
        assertTrue("no apartment home on the main screen",
                AppHarness.until(() -> aptHome(main.get()) != null && aptHome(main.get()).getView() != null
                        && WebPagesTest.find(aptHome(main.get()).getView()) != null));
        // The home page's message for its "my profile" button.
        WebView page = WebPagesTest.find(aptHome(main.get()).getView());
        ((WebViewInterface) shadowOf(page).getJavascriptInterface("jsinterface")).postMessage(
                "{\"method\":\"switchWindow\",\"params\":{\"name\":\"my-profile-settings\",\"meta\":{\"user_id\":\""
                        + gu._id + "\"}}}");

        // The message names the member's own GroupUser id, and the started screen must be the
        // profile editor.
        ActivityController<? extends Activity> editor = SignIn.next(main, EditAptProfileManageActivity.class);
        Activity screen = editor.get();
        // The editor loads the member's name from the server.
        ChatScreens.waitForText(screen, "문입주");
        // The department field shows the ho's name, not the dong's.
        assertEquals("702호", ((TextView) screen.findViewById(R.id.tv_dept)).getText().toString());
        // The new name is typed into the name field before saving.
        SignIn.type(screen, R.id.et_name, "문새이름");
        screen.findViewById(R.id.btn_done).performClick();
        // ChatScreens.confirm runs between the save click and the check that the editor finished.
        ChatScreens.confirm();
        // The editor finishes only after the save.
        assertTrue("the editor did not close", AppHarness.until(screen::isFinishing));
        // The server record itself carries the new name.
        assertEquals("문새이름", gu.name);
    }

    /** Job 45: the apartment profile keeps showing the member's dong/ho when the department list fails to load. */
    @Test
    public void profileKeepsItsDongHoWhenTheDepartmentsFailToLoad() throws Exception {
        // Permissions are granted before the profile screen is launched.
        AppHarness.grantUserPermissions();
        String office = DriverTestSupport.signIn("apt-office75", "관리사무소", "+821053000175");
        String me = DriverTestSupport.signIn("apt-profile-75", "정입주", "+821053000075");
        Store.Group apt = apartment(office, "은빛 아파트");
        // This ho has an empty parent, so it is a top-level department with no dong above it.
        OrganizationHandler.Department ho = ChatScreens.handler(OrganizationHandler.class).createDepartment(apt._id, "905호", "");
        // The membership is created on the server and then marked agreed in the ho.
        Store.GroupUser gu = ChatScreens.handler(GroupHandler.class).addMember(apt._id, me);
        gu.agree = "yes";
        gu.departments.add(ho._id);
        // These three calls run while the server still answers normally; their callbacks do
        // nothing, and the idle below lets the responses come in.
        ApiClient.getInstance().getGroups("", "", (code, data) -> { });
        ApiClient.getInstance().getGroupUser(gu._id, false, true, (code, data) -> { });
        ApiClient.getInstance().getDepartments(apt._id, "", (code, data) -> { });
        AppHarness.idleFor(Duration.ofSeconds(2));
        // From here on, the departments route throws on every request, so the profile screen's own
        // department fetch fails.
        AppHarness.server().router.add("GET", "/groups/" + apt._id + "/departments", req -> { throw new IllegalStateException("down"); });

        // The profile screen is launched directly with the group and membership ids it reads.
        Intent intent = new Intent(AppHarness.app(), AptProfileManageActivity.class);
        intent.putExtra("group_id", apt._id);
        intent.putExtra("group_user_id", gu._id);
        Activity screen = AppHarness.launch(AptProfileManageActivity.class, intent).get();
        AppHarness.idleFor(Duration.ofSeconds(3));
        // Even with the failed fetch, the field still shows the ho's name.
        assertEquals("905호", ((TextView) screen.findViewById(R.id.tv_dept)).getText().toString());
    }

    /**
     * Agreeing without a profile photo hands the image worker an empty url, as the agreement does:
     * the failure is reported once, and the image queued behind it still gets its answer.
     */
    @Test
    public void failedProfileImageIsReportedOnceAndTheNextStillRuns() {
        // One counter per item, so a callback that runs twice or never shows up as 2 or 0 for its
        // own item.
        int[] answers = {0, 0};
        // Empty url, zero for both numeric arguments, and a callback that only counts.
        ImageDownloadWorker.getInstance().gets(new ImageDownloadWorker.Item("", 0, 0, (ok, code, path) -> answers[0]++));
        // Queued right behind the first item, so it runs only if the first one's failure does not
        // stall the worker.
        ImageDownloadWorker.getInstance().gets(new ImageDownloadWorker.Item("", 0, 0, (ok, code, path) -> answers[1]++));
        // Both items get this long to answer.
        AppHarness.idleFor(Duration.ofSeconds(3));
        // Exactly one answer each: a failure that is reported twice fails here just as a missing
        // answer does.
        assertEquals(1, answers[0]);
        assertEquals(1, answers[1]);
    }

    /**
     * The profile's thumbnail and photo are fetched one after the other, as the agreement fetches
     * them: each answer names a file holding its own image, even when both finish within a second.
     */
    @Test
    public void profileThumbnailAndPhotoEachKeepTheirOwnFile() throws Exception {
        // The stub server's file handler stores the bytes and serves them back at a url.
        FileHandler files = AppHarness.server().files;
        // Different sizes and different fill bytes, so neither file can pass for the other.
        byte[] thumb = new byte[300];
        byte[] photo = new byte[700];
        Arrays.fill(thumb, (byte) 1);
        Arrays.fill(photo, (byte) 2);
        // Each callback writes its own slot, so the two answers can be checked separately.
        String[] paths = new String[2];
        // files.save stores the bytes on the server and files.url turns the result into the
        // address the worker downloads.
        ImageDownloadWorker.getInstance().gets(new ImageDownloadWorker.Item(
                files.url(files.save("thumb_76.jpg", "image/jpeg", thumb, "")), 0, 0, (ok, code, path) -> paths[0] = path));
        ImageDownloadWorker.getInstance().gets(new ImageDownloadWorker.Item(
                files.url(files.save("photo_76.jpg", "image/jpeg", photo, "")), 0, 0, (ok, code, path) -> paths[1] = path));
        // Waits for both callbacks, in whichever order they arrive.
        assertTrue("no answer for both images", AppHarness.until(() -> paths[0] != null && paths[1] != null));
        // Each path's bytes must match the image it was asked for, which fails if both answers
        // point at the same file.
        assertArrayEquals("the thumbnail's file", thumb, Files.readAllBytes(new File(paths[0]).toPath()));
        assertArrayEquals("the photo's file", photo, Files.readAllBytes(new File(paths[1]).toPath()));
    }

    /** An apartment community the office's account owns. */
    private static Store.Group apartment(String office, String name) {
        // createGroup returns the server's record, so the fields set below change what the server
        // serves for this group.
        Store.Group apt = ChatScreens.handler(GroupHandler.class).createGroup(office, name);
        // Both the type and the category are set on the record after it is created.
        apt.type = "shop";
        apt.category = "apartment";
        return apt;
    }

    /** The member's groups synced, then the apartment's agreement screen, opened as the main screen opens it. */
    private static ActivityController<AptAgreeActivity> openAgreement(Store.Group apt) {
        // Syncs the member's groups so the app already holds the apartment when the screen starts;
        // the callback does nothing.
        ApiClient.getInstance().getGroups("", "", (code, data) -> { });
        AppHarness.idleFor(Duration.ofSeconds(2));
        Intent intent = new Intent(AppHarness.app(), AptAgreeActivity.class);
        intent.putExtra("group_id", apt._id);
        // The same extras as the main screen's launch: the group id and is_ignore set to true.
        intent.putExtra("is_ignore", true);
        ActivityController<AptAgreeActivity> c = AppHarness.launch(AptAgreeActivity.class, intent);
        // Gives the screen time to load before the caller drives it.
        AppHarness.idleFor(Duration.ofSeconds(3));
        return c;
    }

    /** The apartment home fragment the main screen shows, searched through its nested fragments. */
    private static Fragment aptHome(Activity main) {
        // Searches from the activity's top-level fragments down.
        return find(((FragmentActivity) main).getSupportFragmentManager().getFragments());
    }

    /**
     * Depth-first search that returns the first AptHomeFragment found, checking a fragment before
     * its children.
     */
    private static Fragment find(java.util.List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof AptHomeFragment) {
                return f;
            }
            // Only added fragments are searched, since getChildFragmentManager throws on a
            // fragment that is not attached.
            Fragment inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments()) : null;
            if (inner != null) {
                return inner;
            }
        }
        // Null when no fragment at any depth is an AptHomeFragment.
        return null;
    }
}
