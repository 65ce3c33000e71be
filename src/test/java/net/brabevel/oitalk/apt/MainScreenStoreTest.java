/*
 * Robolectric test of the store detail reached from the main screen. A resident and an office are
 * seeded on the stub server, with a group the resident has agreed to and one sos store under a
 * category. The resident then logs in through the UI. The test calls
 * MainActivity.startStoreActivity directly for that category and drains started intents until the
 * store detail popup appears. It then launches that intent itself and checks the label and content
 * against the seeded store.
 */
package net.brabevel.oitalk.apt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import java.time.Duration;

import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.SignIn;
import net.brabevel.oitalk.activity.popup.StoreDetailPopupActivity;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.AptHandler;
import net.brabevel.stubserver.GroupHandler;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Job 71 from the main screen: the apartment home page's store category ("sos") with one store
 * opens that store's detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class})
public class MainScreenStoreTest {

    // Runs once before any test, so the stub server is up first.
    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    @Test
    public void storeCategoryFromTheMainScreenOpensItsStore() {
        AccountHandler accounts = ChatScreens.handler(AccountHandler.class);
        Store.Account me = accounts.createAccount("apt.store.main@naver.com", "010-5300-7123", "정주민");
        Store.Account office = accounts.createAccount("apt.store.office@naver.com", "010-5300-7124", "관리소");
        GroupHandler groups = ChatScreens.handler(GroupHandler.class);
        Store.Group apt = groups.createGroup(office._id, "달빛 아파트");
        // The resident is marked agreed on the server record that addMember returns.
        groups.addMember(apt._id, me._id).agree = "yes";
        // One store in the category, holding the label and content the detail must show.
        ChatScreens.handler(AptHandler.class).addSos(apt._id, "병원", "달빛의원", "+821053007125", "야간 진료");
        MainActivity main = (MainActivity) SignIn.toMainScreen("010-5300-7123", "apt.store.main@naver.com").get();
        AppHarness.idleFor(Duration.ofSeconds(1));

        // Called directly instead of tapping the home page, with the group id and the category
        // name given to addSos.
        main.startStoreActivity(apt._id, "병원");
        Intent opened = null;
        // At most 10 intents, each waited for up to 3 seconds; intents for other screens are
        // skipped, and the loop stops at the first detail intent.
        for (int i = 0; i < 10 && !isDetail(opened); i++)
            opened = AppHarness.nextStartedActivity(Duration.ofSeconds(3));
        assertTrue("no store detail opened: " + opened, isDetail(opened));
        // Robolectric does not start the activity; launch builds it from the captured intent.
        ActivityController<? extends Activity> detail = AppHarness.launch(opened);
        AppHarness.idleFor(Duration.ofSeconds(1));
        // The label and the content must match the store seeded above.
        assertEquals("달빛의원", ((TextView) detail.get().findViewById(R.id.tv_label)).getText().toString());
        assertEquals("야간 진료", ((TextView) detail.get().findViewById(R.id.tv_content)).getText().toString());
    }

    // False for a missing intent and for an intent with no explicit component.
    private static boolean isDetail(Intent intent) {
        return intent != null && intent.getComponent() != null
                && StoreDetailPopupActivity.class.getName().equals(intent.getComponent().getClassName());
    }
}
