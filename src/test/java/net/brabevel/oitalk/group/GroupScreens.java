package net.brabevel.oitalk.group;

import androidx.fragment.app.Fragment;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.time.Duration;

import net.brabevel.oitalk.account.SignIn;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.GroupHandler;
import net.brabevel.stubserver.OrganizationHandler;
import net.brabevel.stubserver.Store;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the group tests do as the user: a fresh phone logs in an account of this part's own
 * (010-47xx-xxxx, groups.*@naver.com) through the app's screens, with the groups the server
 * holds for it then; a fragment of the app put on a plain activity as its host tab would.
 */
public final class GroupScreens {
    private GroupScreens() {
    }

    public static GroupHandler groups() {
        return ChatScreens.handler(GroupHandler.class);
    }

    public static OrganizationHandler orgs() {
        return ChatScreens.handler(OrganizationHandler.class);
    }

    public static Store.Account account(String emailId, String number, String name) {
        return ChatScreens.handler(AccountHandler.class).createAccount(emailId + "@naver.com", number, name);
    }

    /** A fresh install logs the account in (the app syncs its groups at log-in); the main screen's intent. */
    public static Intent logIn(Store.Account me) {
        SignIn.freshInstall();
        AppHarness.grantUserPermissions();
        return ChatScreens.logIn(me.email.split("@")[0], me.mobi_phone);
    }

    public static ActivityController<AppCompatActivity> host(Fragment fragment) {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        AppHarness.idle();
        return host;
    }

    /** Taps the button of the dialog showing now. */
    public static void answerDialog(String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View b = ChatScreens.find(dialog.getWindow().getDecorView(), button);
        assertNotNull("no \"" + button + "\" on the dialog", b);
        b.performClick();
        AppHarness.idleFor(Duration.ofSeconds(1));
    }
}
