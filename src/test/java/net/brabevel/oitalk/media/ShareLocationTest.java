package net.brabevel.oitalk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.map.MapDetailsActivity;
import net.brabevel.oitalk.map.MapsActivity;
import net.brabevel.oitalk.map.MapsFragment;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 29: in the room the user taps attach and "지도", agrees to the location terms, and the map
 * screen opens on the phone's location; its address is shown, the user taps it, and the location is
 * sent as a map message the room shows; opening the message shows the place on the map screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ShareLocationTest {

    @Before
    public void phone() {
        AppHarness.server();
        MediaScreens.phone();
    }

    @Test
    public void locationIsSentInTheRoom() throws Exception {
        Store.Account me = ChatScreens.signedIn("maps.a", "010-6400-0001", "지도민");
        Store.Account other = ChatScreens.handler(AccountHandler.class)
                .createAccount("maps.b@naver.com", "010-6400-0002", "위치현");
        Store.Chatroom room = MediaScreens.roomWith(me, other, "어디서 만날까요");

        // The phone is at Seoul City Hall.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5663);
        here.setLongitude(126.9779);
        here.setTime(System.currentTimeMillis());
        shadowOf(AppHarness.app().getSystemService(LocationManager.class)).simulateLocation(here);
        Address address = new Address(Locale.KOREA);
        address.setAddressLine(0, "대한민국 서울특별시 중구 세종대로 110");
        address.setLatitude(37.5663);
        address.setLongitude(126.9779);

        ActivityController<? extends Activity> chat = MediaScreens.openRoom("어디서 만날까요");
        chat.get().findViewById(R.id.btn_attach_file).performClick();
        AppHarness.idle();
        // The attach grid shows one row at a time: the user scrolls it to the map icon.
        GridView icons = chat.get().findViewById(R.id.attach_pager).findViewById(R.id.gridview);
        icons.setSelection(icons.getCount() - 1);
        AppHarness.idleFor(Duration.ofMillis(300));
        MediaScreens.tapLabel(chat.get(), chat.get().getString(R.string.label_map));
        // The location terms are asked until agreed to once: the user agrees.
        Dialog terms = ShadowDialog.getLatestDialog();
        if (terms instanceof AlertDialog && terms.isShowing()) {
            ((AlertDialog) terms).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHarness.idle();
        }
        Intent toMap = AppHarness.nextStartedActivity(Duration.ofSeconds(5));
        assertNotNull("no map screen", toMap);
        assertEquals(MapsActivity.class.getName(), toMap.getComponent().getClassName());
        ActivityController<? extends Activity> map = AppHarness.launch(toMap);
        Fragment maps = ((FragmentActivity) map.get()).getSupportFragmentManager().findFragmentByTag("maps");
        // The phone's geocoder (Robolectric's) knows the place; the map screen makes it once its map is ready.
        Geocoder geocoder = ReflectionHelpers.getField(maps, "geocoder");
        assertNotNull("the map never got ready", geocoder);
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        // The user taps "my location": the map moves there and names the place.
        map.get().findViewById(R.id.btn_axis).performClick();
        ChatScreens.waitForText(map.get(), "서울특별시 중구 세종대로 110");
        MediaScreens.tapLabel(map.get(), "서울특별시 중구 세종대로 110");
        MediaScreens.returnResult(map, chat, toMap);

        List<Store.Chat> sent = MediaScreens.awaitChatsWith(room, "map");
        assertEquals("location messages in the room", 1, sent.size());
        JsonObject where = sent.get(0).msg.getAsJsonObject("map");
        assertEquals("37.5663,126.9779", where.get("center").getAsString());
        assertEquals("서울특별시 중구 세종대로 110", where.get("address").getAsString());
        ChatScreens.waitForText(chat.get(), "서울특별시 중구 세종대로 110");

        // Opening the message shows the place on the map screen.
        MediaScreens.tapLabel(chat.get(), "서울특별시 중구 세종대로 110");
        Intent toDetails = AppHarness.nextStartedActivity(Duration.ofSeconds(5));
        assertNotNull("no map details", toDetails);
        assertEquals(MapDetailsActivity.class.getName(), toDetails.getComponent().getClassName());
        ActivityController<? extends Activity> details = AppHarness.launch(toDetails);
        ChatScreens.waitForText(details.get(), "서울특별시 중구 세종대로 110");
        MapsFragment shown = (MapsFragment) ((FragmentActivity) details.get()).getSupportFragmentManager()
                .findFragmentByTag("maps");
        assertEquals(37.5663, shown.getCameraPosition().target.latitude, 1e-9);
        assertEquals(126.9779, shown.getCameraPosition().target.longitude, 1e-9);
    }
}
