package net.brabevel.oitalk.media;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.oitalk.api.filedownload.FileDownloader;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.oitalk.testing.Screens;
import net.brabevel.stubserver.ChatHandler;
import net.brabevel.stubserver.FileHandler;
import net.brabevel.stubserver.Json;
import net.brabevel.stubserver.Store;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the media tests do as the user and the other member: a phone with its permissions, a 1:1
 * room on the server, the room opened from the chat list, a picked item's result handed back to
 * the screen that asked for it (as the system does), and a file fetched by its URL.
 */
final class MediaScreens {
    private MediaScreens() {
    }

    static void phone() {
        // A new process: FileProvider's roots are read again for this test's folders.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // So is the downloader, on this process's main looper: App's init keeps the last test's.
        ReflectionHelpers.setStaticField(FileDownloader.class, "sm_instance", null);
        FileDownloader.init();
        // Shared storage holds the apps' own folders (Android/data/<package>), as on a phone.
        ShadowEnvironment.setExternalStorageDirectory(
                AppHarness.app().getExternalFilesDir(null).getParentFile().getParentFile().getParentFile().toPath());
        PhoneMediaStore.install();
        ChatScreens.phone();
    }

    /** A file the account uploaded, kept by the server, as a chat message's "file" carries it. */
    static JsonObject storedFile(Store.Account owner, String name, String type, byte[] bytes) {
        FileHandler files = AppHarness.server().files;
        Store.StoredFile f = files.save(name, type, bytes, owner._id);
        JsonObject o = new JsonObject();
        o.addProperty("_id", f._id);
        o.addProperty("name", f.name);
        o.addProperty("url", files.url(f));
        o.addProperty("thumb_url", files.url(f));
        o.addProperty("size", bytes.length);
        o.addProperty("md5", f.md5);
        o.addProperty("reg_dt", Json.now());
        return o;
    }

    /** The other member sends a text into the room. */
    static void textFrom(Store.Account other, Store.Chatroom room, String text) {
        synchronized (AppHarness.server().store) {
            JsonObject msg = new JsonObject();
            msg.addProperty("txt", text);
            ChatScreens.handler(ChatHandler.class).post(room, other._id, 0, msg);
        }
    }

    /** The other member sends a photo into the room. */
    static void photoFrom(Store.Account other, Store.Chatroom room, String name, byte[] jpeg) {
        synchronized (AppHarness.server().store) {
            JsonObject msg = new JsonObject();
            msg.addProperty("txt", "");
            msg.add("file", storedFile(other, name, "image/jpeg", jpeg));
            ChatScreens.handler(ChatHandler.class).post(room, other._id, 0, msg);
        }
    }

    /** The room opened from the chat list by its last message, showing it. */
    static ActivityController<? extends Activity> openRoom(String lastText) {
        ActivityController<? extends Activity> list = ChatScreens.roomList();
        ChatScreens.waitForText(list.get(), lastText);
        ChatScreens.row(list.get(), lastText).performClick();
        ActivityController<? extends Activity> chat = ChatScreens.next(list, "net.brabevel.oitalk.chat.ChatActivityV2");
        ChatScreens.waitForText(chat.get(), lastText);
        return chat;
    }

    /** Waits (looper and network running) until the screen shows a view with the id. */
    static View awaitView(Activity screen, int id) {
        AppHarness.until(() -> screen.findViewById(id) != null && screen.findViewById(id).isShown());
        View v = screen.findViewById(id);
        assertNotNull("no " + screen.getResources().getResourceEntryName(id) + " on " + Screens.describe(screen), v);
        return v;
    }

    /** The result the finished screen set goes back to the one that started it for a result. */
    static void returnResult(ActivityController<? extends Activity> from, ActivityController<? extends Activity> to,
                             Intent request) {
        assertNotNull(from.get().getClass().getSimpleName() + " did not finish", from.get().isFinishing() ? "" : null);
        shadowOf(to.get()).receiveResult(request, shadowOf(from.get()).getResultCode(),
                shadowOf(from.get()).getResultIntent());
        AppHarness.idle();
    }

    /** The room's chats on the server that carry the key in their message (file, files, map). */
    static List<Store.Chat> chatsWith(Store.Chatroom room, String key) {
        List<Store.Chat> out = new ArrayList<>();
        synchronized (AppHarness.server().store) {
            for (Store.Chat c : AppHarness.server().store.chats.values()) {
                if (room._id.equals(c.room_id) && c.msg.has(key)) {
                    out.add(c);
                }
            }
        }
        return out;
    }

    /** Waits (looper and network running) until the room has a chat carrying the key. */
    static List<Store.Chat> awaitChatsWith(Store.Chatroom room, String key) {
        AppHarness.until(() -> !chatsWith(room, key).isEmpty());
        return chatsWith(room, key);
    }

    /** Taps the item showing the label (the view holding it that takes the tap). */
    static void tapLabel(Activity screen, String label) {
        View v = ChatScreens.find(screen.getWindow().getDecorView(), label);
        assertNotNull("no \"" + label + "\" shown on " + Screens.describe(screen), v);
        while (!v.hasOnClickListeners() && !v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppHarness.idle();
    }

    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
