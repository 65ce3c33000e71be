package net.brabevel.oitalk.main;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.testing.Screens;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.GroupHandler;
import net.brabevel.stubserver.OrganizationHandler;
import net.brabevel.stubserver.StubServer;
import net.brabevel.stubserver.Store;

/**
 * For the main-screen tests: a member of groups an owner made (having agreed to each), tapping a
 * bottom tab or a list row by its text, and waiting (looper and network running) for a condition.
 */
final class MainScreens {
    private MainScreens() {
    }

    /** A new account, member of a new (plus) group of each name (made by an owner of its own), agreed to each. */
    static Store.Account member(String email, String phone, String name, String... groupNames) {
        // No group chosen, as on a fresh install: the app's preferences outlive a test in this JVM
        // and signing out keeps the last choice.
        PreferenceUtil.getInstance().setSelectedGroupId("");
        StubServer server = AppHarness.server();
        AccountHandler accounts = ChatScreens.handler(AccountHandler.class);
        Store.Account me = accounts.createAccount(email, phone, name);
        Store.Account owner = accounts.createAccount("owner." + email, phone.substring(0, 9) + "9" + phone.substring(10), "대표");
        GroupHandler groups = ChatScreens.handler(GroupHandler.class);
        for (String groupName : groupNames) {
            Store.Group group = groups.createGroup(owner._id, groupName);
            synchronized (server.store) {
                // A group of the kind the group list shows ("plus"), not an organisation.
                group.type = "plus";
                ChatScreens.handler(OrganizationHandler.class).markAgreed(groups.addMember(group._id, me._id));
            }
        }
        return me;
    }

    static Store.Group group(String name) {
        synchronized (AppHarness.server().store) {
            return AppHarness.server().store.groups.values().stream()
                    .filter(g -> g.name.equals(name)).reduce((a, b) -> b).orElse(null);
        }
    }

    static void selectTab(Activity main, int position) {
        TabLayout tabs = main.findViewById(R.id.v_bottom_tab_container);
        tabs.getTabAt(position).select();
        AppHarness.idleFor(Duration.ofSeconds(1));
    }

    /** Taps the list row showing the text: the nearest view around the text that takes taps. */
    static void tapRow(Activity screen, String text) {
        View row = ChatScreens.row(screen, text);
        View v = ChatScreens.find(row, text);
        while (v != row && !v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppHarness.idleFor(Duration.ofSeconds(1));
    }

    /** True when a row of the list (scrolled to each in turn) shows the text. */
    static boolean listShows(RecyclerView list, String text) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && ChatScreens.find(holder.itemView, text) != null) {
                return true;
            }
        }
        return false;
    }

    static void waitUntil(Activity screen, String what, BooleanSupplier condition) {
        assertTrue(what + " on " + Screens.describe(screen), AppHarness.until(condition));
    }
}
