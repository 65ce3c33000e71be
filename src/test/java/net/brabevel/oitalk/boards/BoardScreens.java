package net.brabevel.oitalk.boards;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.SignIn;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.BoardHandler;
import net.brabevel.stubserver.GroupHandler;
import net.brabevel.stubserver.StubServer;
import net.brabevel.stubserver.Store;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The boards tests' users: the phone's owner (admin of a group) and a member who writes posts;
 * the owner logs in and opens the main screen's group tab: the home of the group picked before
 * (kept in the app's settings), whose tabs hold the notice, schedule and timeline boards.
 */
final class BoardScreens {
    static final Duration WAIT = Duration.ofSeconds(30);

    final StubServer server = AppHarness.server();
    final Store.Account me;
    final Store.Account writer;
    final Store.Group group;

    /** n: this test's number, so the accounts stay its own (010-48xx-xxxx, boards.*). */
    BoardScreens(int n) {
        this("boards", "48", n);
    }

    /** part and prefix: the e-mails' start and the phone numbers' second block (010-<prefix>nn-xxxx). */
    BoardScreens(String part, String prefix, int n) {
        AccountHandler accounts = ChatScreens.handler(AccountHandler.class);
        me = accounts.createAccount(part + ".me" + n + "@naver.com", String.format("010-%s%02d-0001", prefix, n), "김보드");
        writer = accounts.createAccount(part + ".wr" + n + "@naver.com", String.format("010-%s%02d-0002", prefix, n), "이작성");
        group = ChatScreens.handler(GroupHandler.class).createGroup(me._id, "게시판 그룹" + n);
        ChatScreens.handler(GroupHandler.class).addMember(group._id, writer._id);
    }

    /** A 40x30 picture the writer uploaded, as a post's or reply's "files" entry carries it. */
    JsonObject picture(String name) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Store.StoredFile stored = server.files.save(name, "image/png", png.toByteArray(), writer._id);
        JsonObject file = new JsonObject();
        file.addProperty("_id", stored._id);
        file.addProperty("name", stored.name);
        file.addProperty("url", server.files.url(stored));
        file.addProperty("thumb_url", server.files.url(stored));
        file.addProperty("size", png.size());
        file.addProperty("md5", stored.md5);
        file.addProperty("width", 40);
        file.addProperty("height", 30);
        file.addProperty("thumb_width", 40);
        file.addProperty("thumb_height", 30);
        file.addProperty("deleted", false);
        return file;
    }

    /** A post of the writer in the group, as the editor sends it. */
    Store.Post post(String kind, String title, String body) {
        JsonObject fields = new JsonObject();
        fields.addProperty("title", title);
        JsonObject content = new JsonObject();
        content.addProperty("body", body);
        fields.add("content", content);
        return ChatScreens.handler(BoardHandler.class).addPost(kind, group._id, null, writer._id, fields, null);
    }

    /** The owner logs in and taps the group tab of the main screen: the group home. */
    ActivityController<? extends Activity> groupHome() {
        Intent main = SignIn.logInToMainScreen(me.mobi_phone, me.email);
        PreferenceUtil.getInstance().setSelectedGroupId(group._id);
        ActivityController<? extends Activity> screen = AppHarness.launch(main);
        // The main screen may open on the group tab (the tab last shown); tapping it again would
        // open the group picker instead.
        View tab = ChatScreens.find(screen.get().getWindow().getDecorView(), "그룹");
        while (!tab.isClickable())
            tab = (View) tab.getParent();
        if (!tab.isSelected())
            tap(tab);
        return screen;
    }

    static void tap(View v) {
        while (!v.isClickable())
            v = (View) v.getParent();
        v.performClick();
        AppHarness.idle();
    }

    /**
     * The row of the list showing the text, waiting (looper and network running) until it does; the
     * list is scrolled to its end as a user does to see a new reply under a long post.
     */
    static View rowIn(View list, String text) {
        View label = null;
        for (int i = 0; i < 100 && (label = ChatScreens.find(list, text)) == null; i++) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) list).getAdapter();
            if (adapter != null && adapter.getItemCount() > 0)
                ((RecyclerView) list).scrollToPosition(adapter.getItemCount() - 1);
            AppHarness.idleFor(Duration.ofMillis(300));
        }
        assertNotNull("no row \"" + text + "\"", label);
        while (label.getParent() != list)
            label = (View) label.getParent();
        return label;
    }

    /** Taps the line with the text in the list box on screen. */
    static void choose(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no list box", dialog);
        View line = ChatScreens.find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in the list box", line);
        tap(line);
    }

    /** Waits (looper and network running) until the server holds what is asked. */
    void until(String what, BooleanSupplier done) {
        for (int i = 0; i < 100; i++) {
            synchronized (server.store) {
                if (done.getAsBoolean())
                    return;
            }
            AppHarness.idleFor(Duration.ofMillis(200));
        }
        synchronized (server.store) {
            assertTrue(what, done.getAsBoolean());
        }
    }

    /**
     * The post's own list row showing the text (waiting for it): the one with a more button (a pinned
     * post also heads the list, in a row without one).
     */
    static View postRow(View root, String text) {
        AppHarness.until(() -> ownRow(root, text) != null);
        View row = ownRow(root, text);
        assertNotNull("no post row \"" + text + "\"", row);
        return row;
    }

    private static View ownRow(View view, String text) {
        if (view.getParent() instanceof RecyclerView && view.findViewById(R.id.btn_more) != null
                && ChatScreens.find(view, text) != null) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View row = ownRow(((ViewGroup) view).getChildAt(i), text);
            if (row != null) {
                return row;
            }
        }
        return null;
    }
}
