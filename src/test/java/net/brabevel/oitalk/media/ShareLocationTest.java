package net.brabevel.oitalk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.POI;
import net.brabevel.oitalk.chat.ChatScreens;
import net.brabevel.oitalk.map.MapDetailsActivity;
import net.brabevel.oitalk.map.MapsActivity;
import net.brabevel.oitalk.map.MapsFragment;
import net.brabevel.oitalk.testing.AppHarness;
import net.brabevel.stubserver.AccountHandler;
import net.brabevel.stubserver.GeoHandler;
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
    private static final double LAT = 37.5663;
    private static final double LNG = 126.9779;
    public static final String ADDRESS = "서울특별시 중구 세종대로 110";

    @Before
    public void phone() {
        AppHarness.server();
        MediaScreens.phone();
        atCityHall();
    }

    /** The phone is at Seoul City Hall. */
    public static void atCityHall() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LNG);
        here.setTime(System.currentTimeMillis());
        shadowOf(AppHarness.app().getSystemService(LocationManager.class)).simulateLocation(here);
    }

    /** The location terms are asked until agreed to once: the user agrees. */
    public static void agreeToLocationTerms() {
        Dialog terms = ShadowDialog.getLatestDialog();
        if (terms instanceof AlertDialog && terms.isShowing()) {
            ((AlertDialog) terms).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHarness.idle();
        }
    }

    /**
     * Once the map is ready, the phone's geocoder (Robolectric's, made by the map screen) knows the
     * place, and the user taps "my location": the map moves there and names it.
     */
    public static void toMyLocation(ActivityController<? extends Activity> map) {
        Fragment maps = ((FragmentActivity) map.get()).getSupportFragmentManager().findFragmentByTag("maps");
        Geocoder geocoder = ReflectionHelpers.getField(maps, "geocoder");
        assertNotNull("the map never got ready", geocoder);
        Address address = new Address(Locale.KOREA);
        address.setAddressLine(0, "대한민국 " + ADDRESS);
        address.setLatitude(LAT);
        address.setLongitude(LNG);
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        map.get().findViewById(R.id.btn_axis).performClick();
        AppHarness.idle();
    }

    @Test
    public void locationIsSentInTheRoom() throws Exception {
        Store.Account me = ChatScreens.signedIn("maps.a", "010-6400-0001", "지도민");
        Store.Account other = ChatScreens.handler(AccountHandler.class)
                .createAccount("maps.b@naver.com", "010-6400-0002", "위치현");
        Store.Chatroom room = ChatScreens.roomWith(me, other, "어디서 만날까요");

        ActivityController<? extends Activity> chat = MediaScreens.openRoom("어디서 만날까요");
        chat.get().findViewById(R.id.btn_attach_file).performClick();
        AppHarness.idle();
        // The attach grid shows one row at a time: the user scrolls it to the map icon.
        GridView icons = chat.get().findViewById(R.id.attach_pager).findViewById(R.id.gridview);
        icons.setSelection(icons.getCount() - 1);
        AppHarness.idleFor(Duration.ofMillis(300));
        MediaScreens.tapLabel(chat.get(), chat.get().getString(R.string.label_map));
        agreeToLocationTerms();
        Intent toMap = AppHarness.nextStartedActivity(Duration.ofSeconds(5));
        assertNotNull("no map screen", toMap);
        assertEquals(MapsActivity.class.getName(), toMap.getComponent().getClassName());
        ActivityController<? extends Activity> map = AppHarness.launch(toMap);
        toMyLocation(map);
        ChatScreens.waitForText(map.get(), ADDRESS);
        MediaScreens.tapLabel(map.get(), ADDRESS);
        MediaScreens.returnResult(map, chat, toMap);

        List<Store.Chat> sent = MediaScreens.awaitChatsWith(room, "map");
        assertEquals("location messages in the room", 1, sent.size());
        JsonObject where = sent.get(0).msg.getAsJsonObject("map");
        assertEquals(LAT + "," + LNG, where.get("center").getAsString());
        assertEquals(ADDRESS, where.get("address").getAsString());
        ChatScreens.waitForText(chat.get(), ADDRESS);

        // Opening the message shows the place on the map screen.
        MediaScreens.tapLabel(chat.get(), ADDRESS);
        Intent toDetails = AppHarness.nextStartedActivity(Duration.ofSeconds(5));
        assertNotNull("no map details", toDetails);
        assertEquals(MapDetailsActivity.class.getName(), toDetails.getComponent().getClassName());
        ActivityController<? extends Activity> details = AppHarness.launch(toDetails);
        ChatScreens.waitForText(details.get(), ADDRESS);
        MapsFragment shown = (MapsFragment) ((FragmentActivity) details.get()).getSupportFragmentManager()
                .findFragmentByTag("maps");
        assertEquals(LAT, shown.getCameraPosition().target.latitude, 1e-9);
        assertEquals(LNG, shown.getCameraPosition().target.longitude, 1e-9);
    }

    /**
     * The driver's start picker (the map in driver mode) names the place by the location search
     * (GetLocationWorker at the oitalk.geo.url setting), and the picked start carries that place.
     */
    @Test
    public void driverMapNamesThePlaceByTheLocationSearch() {
        Bundle data = new Bundle();
        data.putInt("mode", MapsFragment.MODE_ATTACH_DRIVER_MAP);
        data.putString("label", AppHarness.app().getString(R.string.label_send_location));
        ActivityController<? extends Activity> map = AppHarness.launch(
                new Intent(AppHarness.app(), MapsActivity.class).putExtra("data", data));
        toMyLocation(map);
        ChatScreens.waitForText(map.get(), "서울특별시청");
        MediaScreens.tapLabel(map.get(), "서울특별시청");

        Intent picked = shadowOf(map.get()).getResultIntent();
        assertEquals(LAT + "," + LNG, picked.getStringExtra("center"));
        assertEquals(ADDRESS, picked.getStringExtra("address"));
        assertEquals("서울특별시청", ((POI) picked.getSerializableExtra("poi")).poi);
    }

    /**
     * The location search knows a place where the driver stands but has no name for it: the
     * start picker shows the phone's address of it instead.
     */
    @Test
    public void driverMapShowsTheAddressOfAnUnnamedPlace() {
        ChatScreens.handler(GeoHandler.class).addPlace("경상북도", "울릉군", "도동리", "", 37.4845, 130.9057);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.4845);
        here.setLongitude(130.9057);
        here.setTime(System.currentTimeMillis());
        shadowOf(AppHarness.app().getSystemService(LocationManager.class)).simulateLocation(here);
        Bundle data = new Bundle();
        data.putInt("mode", MapsFragment.MODE_ATTACH_DRIVER_MAP);
        ActivityController<? extends Activity> map = AppHarness.launch(
                new Intent(AppHarness.app(), MapsActivity.class).putExtra("data", data));
        // The search made on opening (before the geocoder knows the address) answers first.
        Fragment maps = ((FragmentActivity) map.get()).getSupportFragmentManager().findFragmentByTag("maps");
        assertTrue("no search answer", AppHarness.until(
                () -> !((Map<?, ?>) ReflectionHelpers.getField(maps, "poiCache")).isEmpty()));
        toMyLocation(map);
        ChatScreens.waitForText(map.get(), ADDRESS);
    }

    /** A map message that carries no place opens the map screen on the phone's location. */
    @Test
    public void mapDetailsWithoutAPlaceOpenOnThePhone() {
        Bundle data = new Bundle();
        data.putInt("mode", MapsFragment.MODE_DETAIL_MAP);
        ActivityController<? extends Activity> details = AppHarness.launch(
                new Intent(AppHarness.app(), MapDetailsActivity.class).putExtra("data", data));
        AppHarness.idleFor(Duration.ofMillis(500));
        MapsFragment shown = (MapsFragment) ((FragmentActivity) details.get()).getSupportFragmentManager()
                .findFragmentByTag("maps");
        assertNotNull("the map never got ready", shown.getCameraPosition());
        assertEquals(LAT, shown.getCameraPosition().target.latitude, 1e-9);
        assertEquals(LNG, shown.getCameraPosition().target.longitude, 1e-9);
    }

    /** The user leaves the driver's start picker before the location search has answered. */
    @Test
    public void driverMapLeftBeforeTheLocationSearchAnswers() {
        Bundle data = new Bundle();
        data.putInt("mode", MapsFragment.MODE_ATTACH_DRIVER_MAP);
        ActivityController<? extends Activity> map = AppHarness.launch(
                new Intent(AppHarness.app(), MapsActivity.class).putExtra("data", data));
        toMyLocation(map);
        map.pause().stop().destroy();
        AppHarness.idleFor(Duration.ofSeconds(2));
        assertEquals(true, map.get().isDestroyed());
    }
}
