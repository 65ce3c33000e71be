package net.brabevel.oitalk.group;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.time.Duration;

import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.invitation.InvitationListActivity;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Job 43: a party invitation shows on the invitation list (as the push screen opens it); "확인" accepts it. */
@RunWith(RobolectricTestRunner.class)
public class PartyInvitationJobTest {
    @BeforeClass
    public static void server() {
        AppHarness.server();
    }

    @Test
    public void acceptingAPartyInvitation() {
        Store.Account me = GroupScreens.account("groups2.party", "010-5543-0001", "파티회원");
        Store.Account owner = GroupScreens.account("groups2.owner3", "010-5543-0002", "모임장");
        Store.Group g = GroupScreens.groups().createGroup(owner._id, "등산 동호회");
        Store.Invitation inv = GroupScreens.groups().invite(g._id, owner._id, me._id);
        inv.type = "imgp";
        inv.party_id = "party-" + inv._id;
        inv.party_name = "주말 산행팀";
        GroupScreens.logIn(me);

        Intent intent = new Intent(AppHarness.app(), InvitationListActivity.class);
        intent.putExtra("payload", new Bundle());
        ActivityController<? extends Activity> list = AppHarness.launch(intent);
        ChatScreens.waitForText(list.get(), "주말 산행팀");
        Shadows.shadowOf(list.get()).clickMenuItem(0);
        for (int i = 0; i < 50 && AppHarness.server().store.invitations.containsKey(inv._id); i++)
            AppHarness.idleFor(Duration.ofMillis(300));
        assertFalse("the answer did not reach the server", AppHarness.server().store.invitations.containsKey(inv._id));
        assertNotNull("not a member after accepting", AppHarness.server().store.groupUser(g._id, me._id));
    }
}
