/*
 * Shows the reports fetched from the server as map markers beside a navigation drawer. onCreate
 * adds the map fragment if none exists, builds the drawer and registers a receiver for two update
 * actions. Every redraw goes through showReports, which removes the markers it tracked and reads
 * the stored reports again through ListReportModel. The refresh menu item starts fetchReports,
 * which shows a dialog and hands the request to one of two controllers with this activity as
 * listener. handleResponse then closes that dialog and redraws. The receiver registered in
 * onCreate is released in onDestroy.
 */
package com.norvavo.pleasefix.ui.phone;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nordevia.java.sdk.api.Incident;
import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.controllers.FetchReportViaLocationController;
import com.norvavo.pleasefix.controllers.RefreshReportController;
import com.norvavo.pleasefix.controllers.base.RequestListener;
import com.norvavo.pleasefix.controllers.base.ResponsePayload;
import com.norvavo.pleasefix.entities.ReportEntity;
import com.norvavo.pleasefix.fragments.SherlockMapFragment;
import com.norvavo.pleasefix.models.ListReportModel;
import com.norvavo.pleasefix.ui.navdrawer.BaseNavDrawerItem;
import com.norvavo.pleasefix.ui.navdrawer.MapNavDrawerItem;
import com.norvavo.pleasefix.util.IntentFilterConstants;
import com.norvavo.pleasefix.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Map of the fetched reports, one marker each, with the navigation drawer. The markers are redrawn
 * on resume, after a refresh, and on the map_update_reports and map_update_current_address
 * broadcasts.
 */
public class ListMapActivity extends SherlockFragmentActivity implements RequestListener {

	private SherlockMapFragment mMapFragment;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	/**
	 * The drawer rows in display order; the adapter is backed by this same list, so a clicked
	 * row's position indexes it directly.
	 */
	private List<BaseNavDrawerItem> mNavDrawerItems = new ArrayList<BaseNavDrawerItem>();
	/**
	 * Every marker this screen added, kept so showReports can remove them before drawing again;
	 * without it each redraw would stack duplicate markers.
	 */
	private List<Marker> mMarkers = new ArrayList<Marker>();
	/**
	 * Created only by fetchReports, so it stays null until the first refresh; handleResponse or
	 * onDestroy dismisses it.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Acts only on broadcasts carrying this app's package name.
	 */
	private BroadcastReceiver mMapUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String pkgName = intent.getStringExtra("pkg_name");
			// The extra is trimmed and compared without case. A broadcast with no package name, or
			// with another package's name, is dropped.
			if (pkgName == null || !pkgName.trim().equalsIgnoreCase(Util.getPackageNameOfApplication(context))) {
				return;
			}
			// Both actions redraw the markers; only the address action also moves the camera.
			showReports();
			if (IntentFilterConstants.ACTION_MAP_UPDATE_ADDRESS.equals(intent.getAction())) {
				showMyAddress();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_map);
		FragmentManager fm = getSupportFragmentManager();
		mMapFragment = (SherlockMapFragment) fm.findFragmentById(R.id.map_container);
		// After recreation the fragment manager has already restored the fragment in
		// map_container, so a new one is added only when none is found. Adding one every time
		// would put a second map in the container.
		if (mMapFragment == null) {
			mMapFragment = new SherlockMapFragment();
			fm.beginTransaction().add(R.id.map_container, mMapFragment).commit();
		}
		setupNavDrawer();

		IntentFilter filter = new IntentFilter(IntentFilterConstants.ACTION_MAP_UPDATE_REPORTS);
		filter.addAction(IntentFilterConstants.ACTION_MAP_UPDATE_ADDRESS);
		// The receiver stays registered from here until onDestroy, so it also redraws while the
		// screen is paused.
		registerReceiver(mMapUpdateReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reads the stored reports again, so changes made while another screen was in front
		// appear.
		showReports();
	}

	@Override
	protected void onDestroy() {
		// This call must pair with the registration in onCreate. Dismissing the open dialog keeps
		// it from outliving the activity's window.
		unregisterReceiver(mMapUpdateReceiver);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	private void setupNavDrawer() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.nav_drawer_list);
		mNavDrawerItems.add(new MapNavDrawerItem(getString(R.string.nav_map), R.drawable.mark, this));
		mDrawerList.setAdapter(new ArrayAdapter<BaseNavDrawerItem>(this, android.R.layout.simple_list_item_activated_1,
				mNavDrawerItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The root of simple_list_item_activated_1 is a TextView, so the cast holds. The
				// title replaces ArrayAdapter's toString text, and the icon is drawn on the row's
				// left side.
				TextView row = (TextView) super.getView(position, convertView, parent);
				BaseNavDrawerItem item = getItem(position);
				row.setText(item.getTitle());
				row.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);
				return row;
			}
		});
		for (int i = 0; i < mNavDrawerItems.size(); i++) {
			mDrawerList.setItemChecked(i, mNavDrawerItems.get(i).isSelected());
		}
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDrawerLayout.closeDrawer(mDrawerList);
				BaseNavDrawerItem item = mNavDrawerItems.get(position);
				// The entry of this screen only closes the drawer.
				if (!item.isSelected()) {
					item.onSelectItem();
				}
			}
		});
		// Turns the home button into the drawer toggle handled in onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.list_map, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}
			return true;
		} else if (item.getItemId() == R.id.menu_map_refresh) {
			fetchReports();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fetches the reports again, around the chosen address if there is one.
	 */
	private void fetchReports() {
		// When offline, a toast is shown and no dialog opens, so no response is awaited.
		if (!Util.isConnected(this)) {
			Toast.makeText(this, getString(R.string.internet_connection), Toast.LENGTH_LONG).show();
			return;
		}
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.please_wait));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		// With a chosen address, the fetch is made around that location; otherwise a general
		// refresh runs. Both controllers report to handleResponse.
		if (Preferences.isSetMyAddress) {
			new FetchReportViaLocationController(this, this).refresh();
		} else {
			new RefreshReportController(this, this).refresh();
		}
	}

	@Override
	public void handleResponse(ResponsePayload responseObject, int requestCode) {
		// Responses to other request codes are ignored here.
		if (requestCode != OTHER_USERS_FETCH_REQUEST) {
			return;
		}
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// A missing payload and any non-zero status both count as a failure.
		if (responseObject == null || responseObject.getStatus() != 0) {
			Toast.makeText(this, getString(R.string.could_not_fetch_reports), Toast.LENGTH_LONG).show();
		}
		// The fetch clears the stored reports first, so the map is redrawn either way.
		showReports();
	}

	/**
	 * Replaces the markers with one per fetched report.
	 */
	private void showReports() {
		GoogleMap map = mMapFragment.getMap();
		// With no map, the old markers and mMarkers are left as they are.
		if (map == null) {
			return;
		}
		for (Marker marker : mMarkers) {
			marker.remove();
		}
		mMarkers.clear();
		ListReportModel model = new ListReportModel();
		// load replaces the model's list and has already called size() on it, so the loop below
		// gets a non-null list.
		model.load();
		for (ReportEntity report : model.getReports()) {
			Incident incident = report.getIncident();
			mMarkers.add(map.addMarker(new MarkerOptions()
					.position(new LatLng(incident.getLatitude(), incident.getLongitude()))
					.title(incident.getTitle()).snippet(incident.getLocationName())));
		}
	}

	/**
	 * Moves the camera to the address chosen on the location screen, when it has coordinates.
	 */
	private void showMyAddress() {
		GoogleMap map = mMapFragment.getMap();
		// A coordinate of exactly 0 counts as unset. For example, latitude 0 with longitude 77
		// leaves the camera in place. animateCamera keeps the current zoom.
		if (map != null && Preferences.isSetMyAddress && Preferences.myPrefLatitude != 0 && Preferences.myPrefLongitude != 0) {
			map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(Preferences.myPrefLatitude,
					Preferences.myPrefLongitude)));
		}
	}

}
