/*
 * Tests the invitation list screen against the stub server. Each test stores party invitations
 * with `GroupScreens.groups().invite`, signs the member in and opens the list directly with an
 * empty payload bundle. It waits until the party names are shown, then presses the activity's
 * first menu item to send the answers. Results are judged only from the server's store: an
 * answered invitation is removed from its invitations map, and a membership row exists for a group
 * only when its invitation was accepted.
 */
package net.brabevel.oitalk.group;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import net.brabevel.oitalk.R;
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

/**
 * Job 43: a party invitation shows on the invitation list (as the push screen opens it); "확인" accepts it,
 * or declines it when its row's "거절" is chosen.
 */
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
        // The type and party fields are set on the invitation object that `invite` returns, and
        // the list then finds it by party name. The party id comes from the invitation id, so an
        // id of 7 gives "party-7".
        inv.type = "imgp";
        inv.party_id = "party-" + inv._id;
        inv.party_name = "주말 산행팀";
        GroupScreens.logIn(me);

        Intent intent = new Intent(AppHarness.app(), InvitationListActivity.class);
        intent.putExtra("payload", new Bundle());
        ActivityController<? extends Activity> list = AppHarness.launch(intent);
        ChatScreens.waitForText(list.get(), "주말 산행팀");
        // Menu item 0 sends the answers for every listed invitation; with no row changed, this one
        // is accepted.
        Shadows.shadowOf(list.get()).clickMenuItem(0);
        // Polls at most 50 times with 300 ms of idle time each, about 15 seconds in all, and stops
        // as soon as the server has removed the invitation.
        for (int i = 0; i < 50 && AppHarness.server().store.invitations.containsKey(inv._id); i++)
            AppHarness.idleFor(Duration.ofMillis(300));
        // Checked again after the loop, so running out of tries fails with this message instead of
        // a vaguer membership error.
        assertFalse("the answer did not reach the server", AppHarness.server().store.invitations.containsKey(inv._id));
        assertNotNull("not a member after accepting", AppHarness.server().store.groupUser(g._id, me._id));
    }

    @Test
    public void decliningAPartyInvitationKeepsMeOut() {
        Store.Account me = GroupScreens.account("groups2.party2", "010-5543-0003", "파티회원");
        Store.Account owner = GroupScreens.account("groups2.owner6", "010-5543-0004", "모임장");
        Store.Group kept = GroupScreens.groups().createGroup(owner._id, "낚시 동호회");
        Store.Group declined = GroupScreens.groups().createGroup(owner._id, "바둑 동호회");
        Store.Invitation yes = partyInvitation(kept, owner, me, "갯바위팀");
        Store.Invitation no = partyInvitation(declined, owner, me, "기원팀");
        GroupScreens.logIn(me);

        Intent intent = new Intent(AppHarness.app(), InvitationListActivity.class);
        intent.putExtra("payload", new Bundle());
        ActivityController<? extends Activity> list = AppHarness.launch(intent);
        ChatScreens.waitForText(list.get(), "갯바위팀");
        ChatScreens.waitForText(list.get(), "기원팀");
        // Climbs from the text view holding "기원팀" to the ListView's direct child, which is that
        // invitation's row, so the reject button found next belongs to it and not to the "갯바위팀"
        // row.
        View row = ChatScreens.find(list.get().getWindow().getDecorView(), "기원팀");
        while (!(row.getParent() instanceof ListView))
            row = (View) row.getParent();
        row.findViewById(R.id.rb_reject).performClick();
        // Sends both answers at once: the untouched row accepts and the rejected row declines.
        Shadows.shadowOf(list.get()).clickMenuItem(0);
        Store store = AppHarness.server().store;
        // Waits for both invitations to be removed, because the server may handle the two answers
        // one at a time.
        AppHarness.until(() -> !store.invitations.containsKey(yes._id) && !store.invitations.containsKey(no._id));
        assertFalse("the answers did not reach the server",
                store.invitations.containsKey(yes._id) || store.invitations.containsKey(no._id));
        assertNotNull("not a member after accepting", store.groupUser(kept._id, me._id));
        // A declined answer removes the invitation, but the group gains no member row.
        assertNull("a member after declining", store.groupUser(declined._id, me._id));
    }

    private static Store.Invitation partyInvitation(Store.Group g, Store.Account from, Store.Account to, String party) {
        Store.Invitation inv = GroupScreens.groups().invite(g._id, from._id, to._id);
        inv.type = "imgp";
        inv.party_id = "party-" + inv._id;
        inv.party_name = party;
        return inv;
    }
}
