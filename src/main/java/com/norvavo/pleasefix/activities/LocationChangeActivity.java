/*
 * Lets the user choose the location whose community reports are fetched, by typing an address,
 * tapping a saved history row, picking a point on a map, or choosing all reports. Typed text is
 * matched in the background against location names of locally stored reports to fill the dropdown.
 * A choice is confirmed in a dialog, turned into coordinates by FetchLatLongService when none are
 * stored, and then passed to FetchCummunityReports. A successful fetch saves the choice to
 * Preferences and the location database, broadcasts the change, and finishes with RESULT_OK. The
 * fields _locationName, _latitude and _longitude carry the selection between these asynchronous
 * callbacks.
 */
package com.norvavo.pleasefix.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.adapters.ListLocationAdapter;
import com.norvavo.pleasefix.controllers.RefreshReportController;
import com.norvavo.pleasefix.controllers.base.RequestListener;
import com.norvavo.pleasefix.controllers.base.ResponsePayload;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.dialog.CustomMessageDialog;
import com.norvavo.pleasefix.entities.LocationEntity;
import com.norvavo.pleasefix.entities.ReportEntity;
import com.norvavo.pleasefix.location.FetchLatLongService;
import com.norvavo.pleasefix.location.IFetchLatLongListener;
import com.norvavo.pleasefix.models.ListReportModel;
import com.norvavo.pleasefix.tasks.FetchCummunityReports;
import com.norvavo.pleasefix.ui.phone.GoogleMapsActivity;
import com.norvavo.pleasefix.util.Logger;
import com.norvavo.pleasefix.util.Util;
import com.nordevia.java.sdk.api.Incidents;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives its own callbacks through the implemented interfaces: text changes drive suggestions,
 * the Done key and list taps start a selection, and the report fetch and refresh results come back
 * through updateForCommunityReport, onError and handleResponse.
 */
public class LocationChangeActivity extends Activity implements TextWatcher,
		TextView.OnEditorActionListener, AdapterView.OnItemClickListener,
		FetchCummunityReports.IFetchCummunityReportsListener, RequestListener {

	/** The service for async. task for retrieviing lat/ long */
	private FetchLatLongService _fetchLatLongService;

	/** The Location suggestion adapter */
	private ListLocationAdapter _adapter;

	/** The auto complete view for address. */
	private AutoCompleteTextView _searchView;

	/** The listview of search history */
	private ListView _history;

	/**
	 * The location name which is selected from search or from history or any
	 * other module.
	 */
	private String _locationName;

	/**
	 * Coordinates of the current selection. fetchCommunityReports uses them only when both are
	 * non-zero, so latitude 51.5 with longitude 0 falls back to a lookup by name.
	 */
	private double _latitude, _longitude;

	/** The message dialog shown to user */
	private CustomMessageDialog _messageDialog;

	/**
	 * Is used to prevent corner case of if user is clicking the list too many
	 * times in a short span. After the response of location, it will be
	 * resetted/
	 */
	private boolean isBusy;

	/**
	 * The report model from where the report's location names are loaded for
	 * the address suggestions
	 */
	private ListReportModel reportModel = null;

	/**
	 * Distinct report location names. It stays null when no reports load, and onTextChanged then
	 * builds no suggestions.
	 */
	private List<String> locationList = null;
	/**
	 * The matches for the latest keystroke. It is replaced as a whole list, never edited in place,
	 * so the UI thread can keep reading the previous one.
	 */
	private List<String> showList = new ArrayList<String>();
	/**
	 * Positions in locationList of the entries in showList, in the same order.
	 */
	private List<Integer> indexList = new ArrayList<Integer>();

	/** The dialog shown to user during background process */
	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.location_change_layout);
		_searchView = (AutoCompleteTextView) findViewById(R.id.search_location);
		_history = (ListView) findViewById(R.id.history);
		// Passing null leaves the history list with no placeholder view when it has no rows.
		_history.setEmptyView(null);
		_adapter = new ListLocationAdapter(this);
		_adapter.refresh();
		_history.setAdapter(_adapter);
		_history.setOnItemClickListener(this);
		// Makes the keyboard action arrive in onEditorAction as IME_ACTION_DONE.
		_searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		_searchView.setSingleLine();
		_searchView.addTextChangedListener(this);
		_searchView.setOnEditorActionListener(this);
		// Runs on the UI thread during creation, so locationList is filled before the first
		// keystroke can be matched.
		populateReportLocationFromLocalDB();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Populate the distinct locations of the user's and the fetched reports
	 * from local DB.
	 */
	private void populateReportLocationFromLocalDB() {
		// One model serves both loads, so getReports is read right after each load, before the
		// next load runs.
		reportModel = new ListReportModel();
		try {
			List<ReportEntity> reports = new ArrayList<ReportEntity>();
			List<ReportEntity> mUserReports = new ArrayList<ReportEntity>();
			List<ReportEntity> mFetchReports = new ArrayList<ReportEntity>();

			if (this.reportModel.loadUserReports()) {
				mUserReports = this.reportModel.getReports();
			}
			if (this.reportModel.load()) {
				mFetchReports = this.reportModel.getReports();
			}

			// With 2 user reports and 3 fetched ones, reports ends with 5 entries. With no user
			// reports it starts from the empty list made above.
			if (mUserReports != null && mUserReports.size() > 0) {
				reports = mUserReports;
			}
			if (mFetchReports != null && mFetchReports.size() > 0) {
				reports.addAll(mFetchReports);
			}
			if (reports != null && reports.size() > 0) {
				locationList = new ArrayList<String>();
				for (ReportEntity reportEntity : reports) {
					String locationName = reportEntity.getIncident().getLocationName();
					// The contains check drops duplicate names and keeps the first occurrence
					// order, at linear cost per report.
					if (!locationList.contains(locationName))
						locationList.add(locationName);
				}
			}
		} catch (Exception e) {
			// Any failure leaves locationList null or only partly filled, and the screen still
			// opens.
			e.printStackTrace();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// Each keystroke starts a fresh task, so several matches may run at once, and the last one
		// to finish sets showList.
		AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... params) {
				// The condition reduces to non-null and non-empty.
				if (locationList != null
						&& (locationList == null || locationList.size() != 0)) {
					List<String> shown = new ArrayList<String>();
					List<Integer> indexes = new ArrayList<Integer>();
					for (int i = 0; i < locationList.size(); i++) {
						String location = locationList.get(i);
						// A case-sensitive substring test: typing "Park" matches "Central Park"
						// but not "central park".
						if (location.indexOf(params[0]) != -1) {
							shown.add(location);
							indexes.add(i);
						}
					}
					// Published only once filled: the UI thread may still be reading the last ones.
					showList = shown;
					indexList = indexes;
					// The dropdown must be updated on the UI thread, so this only posts the work
					// there.
					populateWithSuggestedAddresses();
				}
				return null;
			}
		};
		task.execute(String.valueOf(s));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Done action is handled. Returning false lets the default handling go on.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			if (!Util.isConnected(this)) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.internet_connection),
						Toast.LENGTH_LONG).show();
			} else if (!isBusy) {
				final String address = _searchView.getText().toString();
				// Length is counted after trimming, so " ab " becomes "ab" with length 2 and gets
				// the warning.
				if (address.trim().length() < 3) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.change_location_warning),
							Toast.LENGTH_LONG).show();
				} else{
					// Prevents a second confirmation dialog from stacking over one already on
					// screen.
					if(_messageDialog== null || !_messageDialog.isShowing()){
					_messageDialog = new CustomMessageDialog(this,String.format(getString(R.string.surity_for_fetching_report),address), "Information",getString(R.string.yes), getString(R.string.no),true,  new CustomMessageDialog.CustomDialogListener() {
						public void dialogResponse(boolean dialogPictiveButtonPressed, String otherMessage) {
							if (dialogPictiveButtonPressed) {
								handleFetchLatLongForAddressSelected(address);
							} else
								isBusy = false;
						}
					});
					_messageDialog.show();
				}
				}
			}
		}
		return false;
	}
	
	private void initDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.please_wait));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
	}

	/**
	 * Handling the search address to find the lat/ long. If service returns the
	 * lat/ long, the report's list is fetched for it. On failure it logs a
	 * warning along-with showing the message to user.
	 * 
	 * @param address
	 *            for which lat/ long is to be fetched.
	 */
	private void handleFetchLatLongForAddressSelected(final String address) {
		// While a lookup is still running, a new request is ignored and no progress dialog
		// appears.
		if (_fetchLatLongService == null || !_fetchLatLongService.isExecuting()) {
			_fetchLatLongService = new FetchLatLongService(this, new IFetchLatLongListener() {						
				@Override
				public void updateLatLong(double latitude, double longitude) {
					// The progress dialog stays up here. It is dismissed later by the report
					// callbacks.
					isBusy = false;
					_locationName =  address;
					_latitude = latitude;
					_longitude = longitude;
					fetchCommunityReports();					
				}

				@Override
				public void failedToFetchLatLong(int status, String anyMessage) {
					// On failure the progress dialog is dismissed and the service's message is
					// shown as given.
					Logger.writeWarning(getApplicationContext(), "failedToFetchLatLong for address: "+ address+", details: "+anyMessage);
					isBusy = false;
					if(dialog!= null && dialog.isShowing())
						dialog.dismiss();
					Toast.makeText(LocationChangeActivity.this.getApplicationContext(), anyMessage, Toast.LENGTH_LONG).show();
				}
			});
			// The dialog cannot be cancelled, so it stays until a callback dismisses it.
			initDialog();
			dialog.show();
			_fetchLatLongService.execute(address);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		hideSoftKeyboard();
		// isBusy is set before any check, and each path that ends without a fetch clears it again.
		if (!isBusy) {
			isBusy = true;
			// onItemClick already runs on the UI thread, so this runnable runs at once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!Util.isConnected(LocationChangeActivity.this)) {
						isBusy = false;
						Toast.makeText(getApplicationContext(),
								getString(R.string.internet_connection),
								Toast.LENGTH_LONG).show();
					} else {
						// The first two rows are fixed: 0 opens the map and 1 loads all reports.
						// Rows from 2 on are saved LocationEntity items.
						if (position == 0) {
							handleCurrentLocationSelection();
						} else if (position == 1) {
							fetchAllReports();
						} else {
							final LocationEntity entity = (LocationEntity) _adapter.getItem(position);
							if (entity != null) {
								if(_messageDialog== null || !_messageDialog.isShowing()){
								_messageDialog = new CustomMessageDialog(LocationChangeActivity.this,String.format(getString(R.string.surity_for_fetching_report),entity.getLocationName()), "Information",getString(R.string.yes), getString(R.string.no),true,  new CustomMessageDialog.CustomDialogListener() {
									public void dialogResponse(boolean dialogPictiveButtonPressed, String otherMessage) {
										if (dialogPictiveButtonPressed) {
											// Stored coordinates skip the geocoding step. An empty
											// latitude sends the name through the lookup instead.
											if(entity.getLatitude()!= null && entity.getLatitude().length() > 0){
												isBusy = false;
												_locationName = entity.getLocationName();
												// parseDouble throws NumberFormatException if the
												// stored text is not a number.
												_latitude = Double.parseDouble(entity.getLatitude());
												_longitude = Double.parseDouble( entity.getLongitude());
												initDialog();
												dialog.show();
												fetchCommunityReports();
											}else
												handleFetchLatLongForAddressSelected(entity.getLocationName());
										} else
											isBusy = false;
									}
								});
								_messageDialog.show();
							}
							} else
								isBusy = false;
						}
					}
				
				}
			});
		}
	}

	/**
	 * Hides the virtual keyboard.
	 */
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this._searchView.getWindowToken(), 0);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	private void populateWithSuggestedAddresses() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final List<String> myList = showList;
				// An empty match list leaves the previous adapter in place, so older suggestions
				// can still drop down.
				if (myList != null && myList.size() > 0) {
					int index = 0;
					String[] items = new String[myList.size()];
					for (String str : myList) {
						items[index] = str;
						index++;
					}
					_searchView.setAdapter(new ArrayAdapter<String>(
							LocationChangeActivity.this,
							android.R.layout.simple_dropdown_item_1line, items));
				}
			}
		});

	}

	/**
	 * Launches the Google map for location selection by user
	 */
	private void handleCurrentLocationSelection() {
		// isBusy stays set while the map is open and is cleared in onActivityResult.
		isBusy = true;
		Intent intent = new Intent(this, GoogleMapsActivity.class);
		intent.putExtra("address", "");
		// Request code 12 is the value checked in onActivityResult.
		startActivityForResult(intent, 12);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 12
				&& resultCode == Activity.RESULT_OK && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				boolean isLocationAvailable = bundle
						.getBoolean("isLocationAvailable");
				if (isLocationAvailable) {
					String locationName = bundle.getString("address");
					if (locationName != null
							&& !TextUtils.isEmpty(locationName)) {
						_locationName = locationName;						
						_latitude =  bundle.getDouble("latitude");
						_longitude = bundle.getDouble("longitude");
						// The picked place also becomes the last known location, and the broadcast
						// lets other screens show it.
						Preferences.myLastKnownLocation = locationName;						
						Preferences.saveSettings(this.getApplicationContext());
						Intent intent = new Intent("update_current_address");
						intent.putExtra("pkg_name", Util.getPackageNameOfApplication(this));
						sendBroadcast(intent);
						initDialog();
						dialog.show();
						fetchCommunityReports();
					}
				}
			}
		}
		// Cleared for every result, including a cancelled map and other request codes.
		isBusy = false;
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fetches the community reports for the selected lat/ long, or for the
	 * location name if no lat/ long is set.
	 */
	private void fetchCommunityReports(){
		FetchCummunityReports task = new FetchCummunityReports(this, this);
		// Both coordinates must be non-zero to search by position. Otherwise the search uses the
		// name.
		if (_latitude != 0 && _longitude != 0) {
			task.fetchReportsForLatLng(_latitude, _longitude);
		}else{
			task.fetchReportsForLocationName(_locationName);
		}
	}
	
	/**
	 * Fetch callbacks may not be on the UI thread, so the toast is posted there.
	 */
	private void showToast(final String message ){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(LocationChangeActivity.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
				
			}
		});
	}

	 @Override
	public void updateForCommunityReport(boolean success, int caseId,
				List<Incidents> records) {
			if (success) {
				try {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
				
					Preferences.isSetMyAddress = true;
					Preferences.myPreferenceAddress = _locationName;
					// With caseId 2 the coordinates are zeroed before saving, so the preferences
					// store 0/0 for this address.
					if(caseId == 2){
					_latitude = 0;
					_longitude= 0;
					}
					Preferences.myPrefLatitude = (float) _latitude;
					Preferences.myPrefLongitude = (float) _longitude;
					Preferences.saveSettings(this.getApplicationContext());
					Intent intentMap = new Intent("map_update_current_address");
					intentMap.putExtra("pkg_name", Util.getPackageNameOfApplication(this));
					Intent intentCom = new Intent("community_update_current_address");
					intentCom.putExtra("pkg_name", Util.getPackageNameOfApplication(this));
					sendBroadcast(intentMap);
					sendBroadcast(intentCom);
					try {
						LocationEntity model = new LocationEntity();
						model.setLocationName(_locationName);
						model.setLatitude(String.valueOf(_latitude));
						model.setLongitude(String.valueOf(_longitude));
						// A failure to store the history entry is swallowed, so the result is
						// still set and the activity finishes.
						Database.mLocationDao.addLocation(model);
					} catch (Exception e) {
						e.printStackTrace();
					}
					setResult(RESULT_OK );
					finish();
				} catch (Exception e) {
					// If anything earlier throws, the activity stays open and no result is set.
					e.printStackTrace();
				}
			} else {
				// A failed caseId 1 fetch is retried by location name, and the progress dialog is
				// reopened if it had closed. Any other failure ends with a toast.
				if(caseId == 1){
					if (dialog == null || !dialog.isShowing()){
						initDialog();
						dialog.show();
					}	
					FetchCummunityReports task = new FetchCummunityReports(this, this);
					task.fetchReportsForLocationName(_locationName);
				}else{
					if(dialog!= null && dialog.isShowing()){
						dialog.dismiss();
					}
					showToast("Reports Not Available.");
				}
				
			}
		}

		@Override
		public void onError(Exception e) {
			// Dismisses the progress dialog so the user is not stuck behind it after a server
			// error.
			if(dialog!= null && dialog.isShowing()){
				dialog.dismiss();
			}
			e.printStackTrace();
			showToast("Some error on Server. Please try later.");			
		}

		/**
		 * Fetch all the reports for all the locations.
		 */
		public void fetchAllReports() {
			// Clears the address flag and zeroes the stored coordinates, while keeping whatever
			// name was last selected.
			Preferences.isSetMyAddress = false;
			Preferences.myPreferenceAddress = _locationName;
			_latitude = 0;
			_longitude = 0;
			Preferences.myPrefLatitude = (float) _latitude;
			Preferences.myPrefLongitude = (float) _longitude;
			Preferences.saveSettings(this.getApplicationContext());
			initDialog();
			dialog.show();
			RefreshReportController refreshReportController = new RefreshReportController(
					this, this);
			// The refresh result comes back through handleResponse, with this activity as the
			// listener.
			refreshReportController.refresh();
		}

		@Override
		public void handleResponse(ResponsePayload responseObject, int requestCode) {
			switch (requestCode) {
			// Only OTHER_USERS_FETCH_REQUEST is handled. The activity finishes even when the response
			// is null.
			case OTHER_USERS_FETCH_REQUEST:
				if(dialog!= null && dialog.isShowing())
					dialog.dismiss();
				// Other screens are told to update only when a response arrived.
				if(responseObject!= null ){
					Intent comUpdateAdapter = new Intent("community_update_current_address");
					comUpdateAdapter.putExtra("pkg_name",
							Util.getPackageNameOfApplication(this));
					Intent intentMap = new Intent("map_update_current_address");
					intentMap.putExtra("pkg_name", Util.getPackageNameOfApplication(this));
					sendBroadcast(intentMap);
					sendBroadcast(comUpdateAdapter);
					
				}
				finish();
				break;
			}
		}
	}
