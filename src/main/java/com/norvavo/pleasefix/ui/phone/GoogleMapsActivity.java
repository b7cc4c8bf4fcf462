/*
 * Lets the user pick one place on a Google map, limited to the polygon in
 * LocationConstants.ndmcAreaPolygonOptions, and returns it with its address to the caller through
 * setResult. A place can come from the address, latitude and longitude extras of the starting
 * intent, from the device's last known fixes, from live location updates, from a tap on the map,
 * or from a tap on one of the point-of-interest markers loaded from the database. These paths
 * share currrentLocation and locationAddress. locationChanged moves the tap marker and camera, and
 * either a ReverseGeocoderTask or the updateLocation runnable fills the address view. Once
 * isLocationChosen is set, live fixes no longer move the place.
 */
package com.norvavo.pleasefix.ui.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.entities.LocPoiEntity;
import com.norvavo.pleasefix.location.LocationConstants;
import com.norvavo.pleasefix.location.LocationUtils;
import com.norvavo.pleasefix.tasks.GeocoderTask;
import com.norvavo.pleasefix.util.Util;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Date;
import java.util.List;

/**
 * Google Maps Activity which displays Google Map and location information.
 * 
 */
public class GoogleMapsActivity extends SherlockFragmentActivity implements
		GoogleMap.OnMarkerClickListener {
	/**
	 * Text copied into the address view each time updateLocation runs; written by lookup results,
	 * POI taps, intent extras and fixed strings.
	 */
	private String locationAddress = null;
	/**
	 * Set in onCreate and set back to null by stopLocating; registerLocationListener fetches it
	 * again when null, so a resume after a pause gets a fresh manager.
	 */
	private LocationManager locationManager;
	/**
	 * Threshold tolerance in milliseconds
	 */
	protected static final int FIVE_MINUTES = 1000 * 60 * 5;
	/**
	 * Threshold tolerance in metres
	 */
	protected static final int ACCURACY_THRESHOLD = 30;
	/**
	 * Age in milliseconds after which the current location is considered
	 * stale
	 */
	protected static final int ONE_MINUTE = 1000 * 60;
	/**
	 * Visible only when the intent gives an address but no usable latitude; the first map tap
	 * hides it again.
	 */
	private TextView cordinateNAView;

	/**
	 * Location listener for receiving location updates periodically
	 */
	LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			Log.i("GoogleMapsActivity", "onLocationChanged event fire");
			if (location != null) {
				Log.i("GoogleMapsActivity",
						"onLocationChanged Accuracy (in metres): "
								+ location.hasAccuracy());
				// Fixes without an accuracy, or with a radius of 30 m or more, are ignored, and so
				// is every fix once a place has been tapped or given. The first fix that passes
				// ends all updates through stopLocating.
				if (!isLocationChosen && location.hasAccuracy()
						&& location.getAccuracy() < ACCURACY_THRESHOLD) {
					// The fix object itself becomes the chosen place, so later taps and marker
					// clicks overwrite its coordinates in place.
					currrentLocation = location;
					locationChanged(location.getLatitude(),
							location.getLongitude(), true);
					stopLocating();
				}
			}
		}

		// Provider changes are ignored here; providers are only checked again by
		// registerLocationListener on the next resume.
		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	/**
	 * Disabled while a reverse lookup runs; enabled again when a lookup finishes with a result or
	 * with text already in the address view, or when a building point cancels the lookup.
	 */
	private Button mAddressFixedBtn;
	/**
	 * The single tap marker titled Issue Location; locationChanged replaces it, and a POI tap
	 * removes it.
	 */
	public Marker _selectedMarker;
	private GoogleMap map;
	/**
	 * The latest lookup, kept so that a newer point or a building point can cancel it.
	 */
	private ReverseGeocoderTask reverseGeocoderTask;
	/**
	 * The chosen place, null until some source supplies one; its coordinates are overwritten in
	 * place, and setResultForActivity reads them.
	 */
	private Location currrentLocation;
	private TextView addressView;
	/**
	 * Set by the options menu; after that, setResultForActivity does nothing.
	 */
	private boolean isOptedManualEntry;
	/**
	 * Once true, onLocationChanged ignores every fix; nothing sets it back to false.
	 */
	private boolean isLocationChosen;
	private Handler mHandler;
	/**
	 * The POI marker tapped last, drawn with the red icon until a different one is tapped.
	 */
	public Marker _lastPoiMarker;

	/**
	 * Sets up the views and the map, then chooses the starting place from the intent extras;
	 * listening for location starts later, in onResume.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.google_map_layout);
		// getMap can return null when the map is not available, and then all of the map setup
		// below is skipped.
		map = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		addressView = (TextView) findViewById(R.id.address);
		mAddressFixedBtn = (Button) findViewById(R.id.fixed_location);
		cordinateNAView = (TextView) findViewById(R.id.cordinate_not_available);
		cordinateNAView.setVisibility(View.GONE);
		// Created on the main thread, so runnables posted to it, such as updateLocation, run on
		// the UI thread.
		mHandler = new Handler();
		mAddressFixedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fixedLocation();
			}
		});

		if (map != null) {
			map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				public void onMapClick(final LatLng point) {
					runOnUiThread(new Runnable() {
						public void run() {
							// A tap can come before any fix, so an empty-provider Location is made
							// for locationChanged to write the coordinates into.
							if (currrentLocation == null) {
								currrentLocation = new Location("");
							}
							cordinateNAView.setVisibility(View.GONE);

							// A tap outside the area polygon only shows a toast and leaves the
							// place unchanged.
							boolean isInsideNdmcArea = LocationUtils
									.isPointInPolygon(
											point,
											LocationConstants.ndmcAreaPolygonOptions
													.getPoints());
							if (isInsideNdmcArea) {
								isLocationChosen = true;
								boolean isNDMCBuilding = LocationUtils
										.isPointInPolygon(
												point,
												LocationConstants.ndmcPalikakendraBuilding
														.getPoints());
								// Points inside the building polygon skip geocoding, because
								// locationChanged gives them a fixed name instead.
								if (isNDMCBuilding) {
									locationChanged(point.latitude,
											point.longitude, false);
								} else {
									locationChanged(point.latitude,
											point.longitude, true);
								}

							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(
												getApplicationContext(),
												"Please select location inside NDMC area.",
												Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					});
				}
			});
			map.setOnMarkerClickListener(this);
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			// Draws the allowed area, then starts the camera on ndmcCenter at zoom 12.
			map.addPolygon(LocationConstants.ndmcAreaPolygonOptions);
			CameraUpdate zoom = CameraUpdateFactory.zoomTo(12);
			map.moveCamera(CameraUpdateFactory
					.newLatLng(LocationConstants.ndmcCenter));
			map.animateCamera(zoom);
			// The database read runs off the UI thread, and populateNDMCpoi adds the markers back
			// on it; the thread starts only when the map exists.
			loadPoiThread.start();
		}
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The caller may pass back its earlier address. Text containing the caller's hint string
		// is replaced by the tap prompt, which is not empty, so it takes the address branch below.
		String address = getIntent().getStringExtra("address");
		if (address != null
				&& address
						.contains(getResources().getString(
								R.string.hint_click_to_enter_location))) {
			address = getResources().getString(R.string.tapSelectLocation);
		}
		String latitude = getIntent().getStringExtra("latitude");
		String longitude = getIntent().getStringExtra("longitude");
		// A coordinate of 0.0 counts as missing. For example, an address with latitude "0.0" takes
		// the branch that shows the not-available notice.
		if (latitude != null) {
			if (latitude.trim().equalsIgnoreCase("0.0")) {
				latitude = "";
			}
		}
		if (longitude != null) {
			if (longitude.trim().equalsIgnoreCase("0.0")) {
				longitude = "";
			}
		}
		// No address asks the device for its last fixes. An address without a latitude shows that
		// address and the notice over the default view. An address with a latitude becomes the
		// chosen place, which live fixes then leave alone.
		if (address == null || address.trim().length() == 0) {
			setDeviceLocation();
		} else {
			if (latitude == null || latitude.trim().length() == 0) {
				this.locationAddress = address;
				mHandler.post(updateLocation);
				cordinateNAView.setVisibility(View.VISIBLE);
				if (map != null) {
					CameraUpdate zoom = CameraUpdateFactory.zoomTo(12);
					map.moveCamera(CameraUpdateFactory
							.newLatLng(LocationConstants.ndmcCenter));
					map.animateCamera(zoom);
				}
			} else {
				isLocationChosen = true;
				// Any last known fix serves only as a holder, and its coordinates are replaced
				// with the ones that were passed in.
				currrentLocation = LocationUtils
						.getLastKnownLocation(locationManager);
				if (currrentLocation != null) {
					currrentLocation.setLatitude(Double.parseDouble(latitude));
					currrentLocation
							.setLongitude(Double.parseDouble(longitude));
					this.locationAddress = address;
				} else {
					currrentLocation = new Location(LocationManager.GPS_PROVIDER);
					currrentLocation.setLatitude(Double.parseDouble(latitude));
					currrentLocation
							.setLongitude(Double.parseDouble(longitude));
					this.locationAddress = address;
				}
			}
		}
	}

	/**
	 * Called by the fixed-location button.
	 */
	public void fixedLocation() {
		setResultForActivity();
	}

	/**
	 * Does nothing once manual entry was chosen. With no place, it finishes with RESULT_OK and
	 * isLocationAvailable false. A place outside the area only shows a toast and keeps the screen
	 * open. Otherwise it broadcasts locationFixed with the package name and returns the address
	 * and coordinates.
	 */
	private void setResultForActivity() {
		if (!isOptedManualEntry) {
			Intent result = new Intent();
			if (currrentLocation == null) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.current_location_is_blanked),
						Toast.LENGTH_LONG).show();
				result.putExtra("isLocationAvailable", false);
			} else {
				boolean isInsideNdmcArea = LocationUtils.isPointInPolygon(
						new LatLng(currrentLocation.getLatitude(),
								currrentLocation.getLongitude()),
						LocationConstants.ndmcAreaPolygonOptions.getPoints());
				if (!isInsideNdmcArea) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									getApplicationContext(),
									"Please select location inside NDMC area.",
									Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				Intent locationFixedIntent = new Intent("locationFixed");
				locationFixedIntent.putExtra("pkg_name",
						Util.getPackageNameOfApplication(this));
				sendBroadcast(locationFixedIntent);
				result.putExtra("isLocationAvailable", true);
				// The address is read from the view rather than from locationAddress, so the
				// result carries the text on screen.
				result.putExtra("address", addressView.getText().toString());
				result.putExtra("latitude", currrentLocation.getLatitude());
				result.putExtra("longitude", currrentLocation.getLongitude());
			}
			setResult(Activity.RESULT_OK, result);
			finish();
		}
	}

	/**
	 * Back always cancels with isLocationAvailable false, even when a place was chosen.
	 */
	@Override
	public void onBackPressed() {
		Intent result = new Intent();
		result.putExtra("isLocationAvailable", false);
		setResult(Activity.RESULT_CANCELED, result);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerLocationListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopLocating();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocating();
	}

	/**
	 * Requests updates every 1000 ms or 2 m from the best enabled provider meeting fine,
	 * high-power criteria. When there is no place yet, or it is older than ONE_MINUTE, it also
	 * requests them from each enabled network, GPS and passive provider, all through the same
	 * listener.
	 */
	private void registerLocationListener() {

		if (locationManager == null) {
			locationManager = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
		}

		Criteria myCriteria = new Criteria();
		myCriteria.setAccuracy(Criteria.ACCURACY_FINE);
		myCriteria.setPowerRequirement(Criteria.POWER_HIGH);
		// let Android select the right location provider for you
		String myProvider = locationManager.getBestProvider(myCriteria, true);

		// fire the query to get the location updates periodically
		locationManager.requestLocationUpdates(myProvider, 1000, 2,
				locationListener);
		boolean netAvailable = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean gpsAvailable = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean passProviderAvailable = locationManager
				.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
		// A fix timed 90 s ago gives 90,000 > 60,000, so the extra providers are registered. A
		// Location made with new Location keeps time 0 and so always counts as stale.
		if (currrentLocation == null
				|| (ONE_MINUTE < (new Date().getTime() - currrentLocation
						.getTime()))) {
			if (netAvailable) {
				Log.i("GoogleMapsActivity", "Registered Network Location Listener");
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 1000, 2,
						locationListener);
			}
			if (gpsAvailable) {
				Log.i("GoogleMapsActivity", "Registered GPS Location Listener");
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 1000, 2, locationListener);
			}
			if (passProviderAvailable) {
				Log.i("GoogleMapsActivity", "Registered Passive Location Listener");
				locationManager.requestLocationUpdates(
						LocationManager.PASSIVE_PROVIDER, 1000, 2,
						locationListener);
			}
		}
	}

	/**
	 * With both network and GPS off, it offers the location settings screen. It then reads the
	 * last fix of each enabled provider and lets setBestLocation choose. If no fix is found,
	 * nothing is chosen and live updates must supply one.
	 */
	protected void setDeviceLocation() {
		Location currentNetworkLocation = null;
		Location currentGpsLocation = null;
		boolean netAvailable = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean gpsAvailable = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!netAvailable && !gpsAvailable) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.location_disabled))
					.setMessage(getString(R.string.location_reenable))
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									startActivity(new Intent(
											android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}).create().show();
		}
		if (netAvailable) {
			currentNetworkLocation = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (gpsAvailable) {
			currentGpsLocation = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		setBestLocation(currentNetworkLocation, currentGpsLocation);
	}

	/**
	 * Stops / Removes the location listeners
	 */
	public void stopLocating() {
		Log.i("GoogleMapsActivity", "UnRegistered Location Listeners");
		// Removes the updates and drops the manager. A second call finds it null and does nothing
		// until registerLocationListener fetches the manager again.
		if (locationManager != null) {
			try {
				locationManager.removeUpdates(locationListener);
			} catch (Exception ex) {
				Log.e(this.getClass().getSimpleName(), "stopLocating", ex);
			}
			locationManager = null;
		}
	}

	/**
	 * Writes the coordinates into currrentLocation only if it exists and never creates one. In
	 * both branches, a point inside the area then gets the tap marker and a zoom-18 camera on the
	 * UI thread, and a point outside resets to the centre view with the tap prompt.
	 */
	private void locationChanged(final double latitude, final double longitude,
			boolean geocodingRequired) {
		if (currrentLocation != null) {
			currrentLocation.setLatitude(latitude);
			currrentLocation.setLongitude(longitude);
		}
		// False comes from building taps and from populateNDMCpoi re-applying the current place.
		// For a point outside the building, the existing locationAddress is simply shown again.
		if (!geocodingRequired) {
			runOnUiThread(new Runnable() {
				public void run() {
					boolean isNDMCBuilding = LocationUtils.isPointInPolygon(
							new LatLng(latitude, longitude),
							LocationConstants.ndmcPalikakendraBuilding
									.getPoints());
					if (isNDMCBuilding) {
						locationAddress = "NDMC Palika Kendra, Delhi";
						// A lookup still running for an earlier point would overwrite this name.
						if (reverseGeocoderTask != null
								&& reverseGeocoderTask.isExecuting()) {
							reverseGeocoderTask.cancel(true);
							mAddressFixedBtn.setEnabled(true);
						}
					}
					mHandler.post(updateLocation);
				}
			});
		} else {
			// Stays disabled until the lookup's onPostExecute enables it.
			mAddressFixedBtn.setEnabled(false);
			// Only one reverse lookup runs at a time. One still executing is cancelled, so only
			// the lookup for the newest point shows its address.
			if (reverseGeocoderTask != null
					&& reverseGeocoderTask.isExecuting()) {
				reverseGeocoderTask.cancel(true);
			}
			reverseGeocoderTask = new ReverseGeocoderTask(
					GoogleMapsActivity.this);
			reverseGeocoderTask.execute(latitude, longitude);
		}
		runOnUiThread(new Runnable() {
			public void run() {
				boolean isInsideNdmcArea = LocationUtils
						.isPointInPolygon(
								new LatLng(latitude, longitude),
								LocationConstants.ndmcAreaPolygonOptions
										.getPoints());
				if (isInsideNdmcArea) {
					if (_selectedMarker != null) {
						_selectedMarker.remove();
					}
					_selectedMarker = map
							.addMarker(new MarkerOptions()
									.position(new LatLng(latitude, longitude))
									.title("Issue Location"));
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(
							new LatLng(latitude, longitude), 18.0f));
				} else {
					CameraUpdate zoom = CameraUpdateFactory.zoomTo(12);
					map.moveCamera(CameraUpdateFactory
							.newLatLng(LocationConstants.ndmcCenter));
					map.animateCamera(zoom);
					// Outside the area, the prompt replaces the address, but the coordinates
					// already written to currrentLocation stay; setResultForActivity then refuses
					// them.
					locationAddress = getResources().getString(
							R.string.tapSelectLocation);
					mHandler.post(updateLocation);
				}
			}
		});

	}

	/**
	 * When both fixes exist, network wins if it is more than FIVE_MINUTES newer or has a strictly
	 * smaller accuracy radius; otherwise GPS wins under the same tests. For example, network at 40
	 * m and GPS at 10 m, two minutes apart: neither is newer by five minutes, and GPS is more
	 * accurate, so GPS is chosen. Equal accuracy within five minutes picks neither.
	 */
	private void setBestLocation(Location currentNetworkLocation,
			Location currentGpsLocation) {

		if (currentNetworkLocation != null && currentGpsLocation != null) {
			boolean isNetworkLocationNewer;
			if (currentNetworkLocation.getTime() - currentGpsLocation.getTime() > FIVE_MINUTES) {
				isNetworkLocationNewer = true;
			} else {
				isNetworkLocationNewer = false;
			}
			boolean isGpsLocationNewer;
			if (currentGpsLocation.getTime() - currentNetworkLocation.getTime() > FIVE_MINUTES) {
				isGpsLocationNewer = true;
			} else {
				isGpsLocationNewer = false;
			}

			boolean isNetworkLocationMoreAccurate;
			if (currentNetworkLocation.getAccuracy() < currentGpsLocation
					.getAccuracy()) {
				isNetworkLocationMoreAccurate = true;
			} else {
				isNetworkLocationMoreAccurate = false;
			}
			boolean isGpsLocationMoreAccurate;
			if (currentGpsLocation.getAccuracy() < currentNetworkLocation
					.getAccuracy()) {
				isGpsLocationMoreAccurate = true;
			} else {
				isGpsLocationMoreAccurate = false;
			}
			if (isNetworkLocationNewer || isNetworkLocationMoreAccurate) {
				currrentLocation = currentNetworkLocation;
				locationChanged(currentNetworkLocation.getLatitude(),
						currentNetworkLocation.getLongitude(), true);
			} else if (isGpsLocationNewer || isGpsLocationMoreAccurate) {
				currrentLocation = currentGpsLocation;
				locationChanged(currentGpsLocation.getLatitude(),
						currentGpsLocation.getLongitude(), true);
			}
		} else if (currentNetworkLocation != null) {
			currrentLocation = currentNetworkLocation;
			locationChanged(currentNetworkLocation.getLatitude(),
					currentNetworkLocation.getLongitude(), true);
		} else if (currentGpsLocation != null) {
			currrentLocation = currentGpsLocation;
			locationChanged(currentGpsLocation.getLatitude(),
					currentGpsLocation.getLongitude(), true);
		}

	}

	/**
	 * Copies locationAddress into the address view; it is posted to mHandler so that it runs on
	 * the UI thread.
	 */
	final Runnable updateLocation = new Runnable() {
		public void run() {
			addressView.setText(locationAddress);
		}
	};

	/**
	 * A GeocoderTask that writes the looked-up address into the activity's shared fields and
	 * button state.
	 */
	private class ReverseGeocoderTask extends GeocoderTask {

		public ReverseGeocoderTask(Context context) {
			super(context);
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty result still overwrites locationAddress but is not shown, so the view keeps
			// its earlier text.
			locationAddress = result;
			// The service-down toast appears only when the lookup gave nothing and the view is
			// empty as well; in that case the fixed-location button stays disabled.
			if (TextUtils.isEmpty(locationAddress)
					&& TextUtils.isEmpty(addressView.getText().toString())) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.google_service_down),
								Toast.LENGTH_LONG).show();
					}
				});
			} else {
				mAddressFixedBtn.setEnabled(true);
			}
			Log.i(getClass().getSimpleName(),
					String.format("onPostExecute %s", locationAddress));
			if (!TextUtils.isEmpty(locationAddress)) {
				mHandler.post(updateLocation);
			}
			// Clears the inherited executing flag so that locationChanged no longer treats this
			// task as running.
			if (this.isExecuting()) {
				this.executing = false;
			}
		}
	}

	/**
	 * Inflates the menu whose items offer manual entry.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.google_map_layout_menu, menu);
		return true;
	}

	/**
	 * Any menu item switches to manual entry: it broadcasts launchManualAddLocation with the
	 * package name, then finishes with RESULT_CANCELED and no data.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		isOptedManualEntry = true;
		Intent launchManualAddLocationIntent = new Intent(
				"launchManualAddLocation");
		launchManualAddLocationIntent.putExtra("pkg_name",
				Util.getPackageNameOfApplication(this));
		sendBroadcast(launchManualAddLocationIntent);
		setResult(Activity.RESULT_CANCELED);
		finish();
		return true;
	}

	/**
	 * Started once from onCreate, and only when the map exists.
	 */
	Thread loadPoiThread = new Thread(new Runnable() {
		public void run() {
			populateNDMCpoi();
		}
	});

	/**
	 * Runs on loadPoiThread. It adds each POI as a flat marker with the mark icon, the name as
	 * title and the location name as snippet, then re-applies any place already chosen so its tap
	 * marker and address show over the POIs.
	 */
	private void populateNDMCpoi() {
		final List<LocPoiEntity> list = Database.mLocPoiDao.fetchAllLocPoi();
		runOnUiThread(new Runnable() {
			public void run() {
				for (LocPoiEntity loc : list) {
					map.addMarker(new MarkerOptions()
							.position(
									new LatLng(Double.parseDouble(loc
											.getLatitude()), Double
											.parseDouble(loc.getLongitude())))
							.title(loc.getName())
							.snippet(loc.getLocationName())
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.mark)).flat(true));
				}
				if (currrentLocation != null) {
					locationChanged(currrentLocation.getLatitude(),
							currrentLocation.getLongitude(), false);
				}
			}
		});
	}

	/**
	 * Returning true in every path stops the map's default marker handling. Tapping a POI makes it
	 * the chosen place: the camera zooms to 18, the icon turns red, the tap marker is removed, and
	 * the coordinates go into currrentLocation, which is created if it is null.
	 */
	@Override
	public boolean onMarkerClick(final com.google.android.gms.maps.model.Marker marker) {
		// The tap marker is not a POI: tapping it keeps the place and its address.
		if (marker.equals(_selectedMarker)) {
			return true;
		}
		// Any error while updating the markers is printed and swallowed, and the click still
		// counts as handled.
		try{
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
				marker.getPosition().latitude, marker.getPosition().longitude),
				18.0f));
		marker.setIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.markred));
		marker.setFlat(true);
		if (_selectedMarker != null) {
			_selectedMarker.remove();
		}
		// For title Park and snippet Main Road, the address becomes "Park, Main Road".
		locationAddress = marker.getTitle() + ", " + marker.getSnippet();
		if (currrentLocation != null) {
			currrentLocation.setLatitude(marker.getPosition().latitude);
			currrentLocation.setLongitude(marker.getPosition().longitude);
		} else {
			currrentLocation = new Location(LocationManager.GPS_PROVIDER);
			currrentLocation.setLatitude(marker.getPosition().latitude);
			currrentLocation.setLongitude(marker.getPosition().longitude);
		}
		// Stops live fixes from replacing the tapped POI.
		isLocationChosen = true;
		mHandler.post(updateLocation);
		// The previous POI goes back to the plain icon unless its snippet matches this one,
		// ignoring case, so two POIs with the same snippet both stay red.
		if ((_lastPoiMarker != null)) {
			if (!_lastPoiMarker.getSnippet().equalsIgnoreCase(
					marker.getSnippet())) {
				_lastPoiMarker.setIcon(BitmapDescriptorFactory
						.fromResource(R.drawable.mark));
				_lastPoiMarker.setFlat(true);
			}
		}
		_lastPoiMarker = marker;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}
}
