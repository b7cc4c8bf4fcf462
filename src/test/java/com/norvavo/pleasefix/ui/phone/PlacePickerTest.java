/*
 * Exercises the place pickers under Robolectric, mainly GoogleMapsActivity and, in one test,
 * AddAddressActivity. picker calls FetchLocationController.saveLocPoi, builds the map screen with
 * an "address" extra and returns only once the map holds markers. The tests then tap the map or a
 * marker and check the address text view and the activity's _selectedMarker. Names found by a
 * lookup arrive later through the main looper, so those steps poll with waitFor, while a tap whose
 * handler runs at once needs only the single idle inside tap.
 */
package com.norvavo.pleasefix.ui.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.controllers.FetchLocationController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** GoogleMapsActivity and AddAddressActivity: a place picked by a tap on the map or by a typed address. */
@RunWith(RobolectricTestRunner.class)
public class PlacePickerTest {

    /**
     * Polls at most 250 times with a 20 ms sleep, about five seconds in all, and idles the main
     * looper each round so results posted from other threads get delivered. The condition is
     * checked before the first sleep, so one that already holds returns at once; the final assert
     * fails the test if it never held.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Drains the main looper after the click so handlers that run on the main thread have finished
     * before the caller asserts; a name that comes from a background lookup still needs waitFor.
     */
    private static void tap(GoogleMap map, double lat, double lng) {
        map.performMapClick(new LatLng(lat, lng));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mapTapOutsideNdmcIsRefusedAndOneInsideOrOnAMarkerSetsThePlaceAndReturnsIt() throws Exception {
        GoogleMapsActivity activity = picker("");
        GoogleMap map = map(activity);
        TextView address = (TextView) activity.findViewById(R.id.address);
        // This point is refused, so the test expects the area toast and no selected marker.
        tap(map, 28.7041, 77.1025);
        assertEquals("Please select location inside NDMC area.", ShadowToast.getTextOfLatestToast());
        assertNull(activity._selectedMarker);
        // Palika Kendra, inside the area, is named without a lookup.
        tap(map, 28.6284, 77.2153);
        assertEquals("NDMC Palika Kendra, Delhi", address.getText().toString());

        // Khan Market has no fixed name here, so the text changes only after the lookup result
        // reaches the main thread.
        tap(map, 28.6001, 77.2268);
        waitFor(() -> address.getText().toString().equals("Khan Market, New Delhi"));
        assertEquals(28.6001, activity._selectedMarker.getPosition().latitude, 1e-9);
        // get() throws if no marker carries the title "India Gate", which fails the test before
        // the click.
        Marker indiaGate = map.getMarkers().stream().filter(m -> "India Gate".equals(m.getTitle())).findFirst().get();
        map.performMarkerClick(indiaGate);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("India Gate, India Gate, Rajpath, New Delhi", address.getText().toString());
        // Confirming returns RESULT_OK with isLocationAvailable, the marker's address and its
        // longitude, 77.2295.
        activity.findViewById(R.id.fixed_location).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(result.getBooleanExtra("isLocationAvailable", false));
        assertEquals("India Gate, India Gate, Rajpath, New Delhi", result.getStringExtra("address"));
        assertEquals(77.2295, result.getDoubleExtra("longitude", 0), 1e-9);
    }

    private static GoogleMap map(GoogleMapsActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private static GoogleMapsActivity picker(String address) throws InterruptedException {
        // Runs before the activity is built, and the marker wait below depends on it.
        new FetchLocationController(RuntimeEnvironment.getApplication(), null).saveLocPoi();
        GoogleMapsActivity activity = Robolectric.buildActivity(GoogleMapsActivity.class,
                new Intent().putExtra("address", address)).setup().get();
        // Taps only go to a map that has finished placing its markers.
        waitFor(() -> !map(activity).getMarkers().isEmpty());
        return activity;
    }

    @Test
    public void anAddressWithoutCoordinatesIsShownAsText() throws Exception {
        // The extra holds only text, which the address view shows unchanged.
        GoogleMapsActivity activity = picker("Lodhi Road");
        assertEquals("Lodhi Road", ((TextView) activity.findViewById(R.id.address)).getText().toString());
    }

    @Test
    public void aLaterDeviceFixDoesNotMoveATappedPlace() throws Exception {
        GoogleMapsActivity activity = picker("");
        TextView address = (TextView) activity.findViewById(R.id.address);
        tap(map(activity), 28.6001, 77.2268);
        waitFor(() -> address.getText().toString().equals("Khan Market, New Delhi"));
        // A fresh, accurate GPS fix at 28.6129 arrives after the tap; the marker must stay at the
        // tapped 28.6001.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.6129);
        fix.setLongitude(77.2290);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(28.6001, activity._selectedMarker.getPosition().latitude, 1e-9);
    }

    @Test
    public void aSecondTapDuringALookupShowsTheSecondPlace() throws Exception {
        GoogleMapsActivity activity = picker("");
        GoogleMap map = map(activity);
        TextView address = (TextView) activity.findViewById(R.id.address);
        // The two clicks run with no idle between them, so the first lookup is still pending when
        // the second starts. Only the second place's name may end up shown.
        map.performMapClick(new LatLng(28.6001, 77.2268));
        map.performMapClick(new LatLng(28.6129, 77.2290));
        waitFor(() -> address.getText().toString().equals("Rajpath, New Delhi"));
    }

    @Test
    public void aTapOnTheTappedPlaceMarkerKeepsItAndItsAddress() throws Exception {
        GoogleMapsActivity activity = picker("");
        GoogleMap map = map(activity);
        TextView address = (TextView) activity.findViewById(R.id.address);
        tap(map, 28.6001, 77.2268);
        waitFor(() -> address.getText().toString().equals("Khan Market, New Delhi"));
        // Clicking the marker placed by the tap must leave both the marker and its text in place.
        map.performMarkerClick(activity._selectedMarker);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Khan Market, New Delhi", address.getText().toString());
        assertTrue(map.getMarkers().contains(activity._selectedMarker));
    }

    /**
     * Builds the screen, types the text and presses save, then returns without waiting. Callers
     * poll for whatever finishes later.
     */
    private static AddAddressActivity typeAddress(String address) {
        AddAddressActivity activity = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.address_edit_view)).setText(address);
        activity.findViewById(R.id.save_button_view).performClick();
        return activity;
    }

    @Test
    public void addAddressRefusesAnEmptyAddressAndReturnsAGeocodedOne() throws Exception {
        // Whitespace alone counts as empty: a toast appears and the screen stays open.
        AddAddressActivity empty = typeAddress("   ");
        assertEquals("Address field is compulsory.", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());

        AddAddressActivity activity = typeAddress("Lodhi Road");
        // The screen finishes only after the geocode. The result carries the formatted address,
        // and the latitude as a String.
        waitFor(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Lodhi Road, Delhi, Delhi", result.getStringExtra("location"));
        assertEquals("28.5933", result.getStringExtra("latitude"));
    }
}
