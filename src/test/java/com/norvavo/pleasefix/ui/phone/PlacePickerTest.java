package com.norvavo.pleasefix.ui.phone;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.norvavo.pleasefix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** GoogleMapsActivity and AddAddressActivity: a place picked by a tap on the map or by a typed address. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacePickerTest.Places.class)
public class PlacePickerTest {

    /** The geocoder (Robolectric's answers only an instance the test holds; the code makes its own). */
    @Implements(Geocoder.class)
    public static class Places {
        public static final List<Address> KNOWN = new java.util.ArrayList<>();

        public static void add(String line, double lat, double lng) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, line);
            a.setLatitude(lat);
            a.setLongitude(lng);
            KNOWN.add(a);
        }

        private static List<Address> find(Predicate<Address> match) {
            return KNOWN.stream().filter(match).collect(Collectors.toList());
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return find(a -> a.getAddressLine(0).equals(name));
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return find(a -> Math.abs(a.getLatitude() - lat) + Math.abs(a.getLongitude() - lng) < 0.005);
        }
    }

    @Before
    public void setUp() {
        Places.KNOWN.clear();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void tap(GoogleMap map, double lat, double lng) {
        map.performMapClick(new LatLng(lat, lng));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mapTapOutsideNdmcIsRefusedAndOneInsideSetsThePlaceAndReturnsIt() throws Exception {
        Places.add("Khan Market, New Delhi", 28.6003, 77.2270);
        GoogleMapsActivity activity = Robolectric.buildActivity(GoogleMapsActivity.class,
                new Intent().putExtra("address", "")).setup().get();
        GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        TextView address = (TextView) activity.findViewById(R.id.address);
        tap(map, 28.7041, 77.1025);
        assertEquals("Please select location inside NDMC area.", ShadowToast.getTextOfLatestToast());
        assertNull(activity._selectedMarker);
        // Palika Kendra, inside the area, is named without a lookup.
        tap(map, 28.6284, 77.2153);
        assertEquals("NDMC Palika Kendra, Delhi", address.getText().toString());

        tap(map, 28.6001, 77.2268);
        waitFor(() -> address.getText().toString().equals("Khan Market, New Delhi"));
        assertEquals(28.6001, activity._selectedMarker.getPosition().latitude, 1e-9);
        activity.findViewById(R.id.fixed_location).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(result.getBooleanExtra("isLocationAvailable", false));
        assertEquals("Khan Market, New Delhi", result.getStringExtra("address"));
        assertEquals(77.2268, result.getDoubleExtra("longitude", 0), 1e-9);
    }

    private static AddAddressActivity typeAddress(String address) {
        AddAddressActivity activity = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.address_edit_view)).setText(address);
        activity.findViewById(R.id.save_button_view).performClick();
        return activity;
    }

    @Test
    public void addAddressRefusesAnEmptyAddressAndReturnsAGeocodedOne() throws Exception {
        AddAddressActivity empty = typeAddress("   ");
        assertEquals("Address field is compulsory.", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());

        Places.add("12 Janpath, Delhi, Delhi", 28.6219, 77.2190);
        AddAddressActivity activity = typeAddress("12 Janpath");
        waitFor(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("12 Janpath, Delhi, Delhi", result.getStringExtra("location"));
        assertEquals("28.6219", result.getStringExtra("latitude"));
    }
}
