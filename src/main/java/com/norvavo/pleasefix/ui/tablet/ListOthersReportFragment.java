/*
 * Shows nearby reports from other users in a list, with a text filter in the list header, a
 * category filter dialog, an address bar that opens location change, and an options menu for
 * refresh and other actions. A refresh goes through fetchReports, which picks a controller based
 * on Preferences.isSetMyAddress. The controller reports back to handleResponse under the
 * OTHER_USERS_FETCH_REQUEST code. On success, handleResponse posts fetchReportList or
 * fetchReportListByCategory, depending on _filterCategoryId, then broadcasts "map_update_reports".
 * The shared adapter, _filterCategoryId and _filterTitle are read by the Handler runnables, the
 * dialog callback and the broadcast receiver. onActivityCreated must run first, because it builds
 * the Handler, the list views and the adapter, and registers the receiver that onDestroy
 * unregisters.
 */
package com.norvavo.pleasefix.ui.tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.norvavo.pleasefix.MainApplication;
import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.Settings;
import com.norvavo.pleasefix.activities.LocationChangeActivity;
import com.norvavo.pleasefix.adapters.CategorySpinnerAdater;
import com.norvavo.pleasefix.adapters.ListFetchedReportAdapter;
import com.norvavo.pleasefix.controllers.FetchReportViaLocationController;
import com.norvavo.pleasefix.controllers.RefreshReportController;
import com.norvavo.pleasefix.controllers.base.RequestListener;
import com.norvavo.pleasefix.controllers.base.ResponsePayload;
import com.norvavo.pleasefix.entities.CategoryEntity;
import com.norvavo.pleasefix.imageutils.ImageCache;
import com.norvavo.pleasefix.imageutils.ImageResizer;
import com.norvavo.pleasefix.ui.phone.AddReportActivity;
import com.norvavo.pleasefix.ui.phone.ReportTabActivity;
import com.norvavo.pleasefix.ui.phone.ViewReportSlideActivity;
import com.norvavo.pleasefix.util.Constants;
import com.norvavo.pleasefix.util.Util;

/**
 * ListOthersReportFragment fragment show the list of fetched reports
 *
 */
public class ListOthersReportFragment extends SherlockListFragment implements RequestListener {
	private ListView _listView;
	private ProgressDialog _progressDialog;
	private CategorySpinnerAdater _spinnerArrayAdapter;
	/**
	 * Zero means no category filter. Any value above zero makes handleResponse reload by category
	 * and is passed as the "category" extra when a report is opened.
	 */
	private int _filterCategoryId = 0;
	/**
	 * Trimmed text from the header search field, applied by filterReportList.
	 */
	private String _filterTitle = "";
	private TextView _categoryLabel;
	private RelativeLayout _filterCategory;

	public String _totalReports;
	public String _radius;

	private Handler _Handler;
	/**
	 * True from fetchReports until handleResponse finishes; updateRefreshStatus turns it into a
	 * spinner on _menuRefresh.
	 */
	private boolean _refreshState = false;
	/**
	 * Set only when the refresh menu item is chosen; while it is null, fetchReports opens its own
	 * ProgressDialog instead.
	 */
	private MenuItem _menuRefresh;

	private ListFetchedReportAdapter fetchedReportAdapter;
	/**
	 * Static, so these views are shared by every instance and are reassigned each time
	 * onActivityCreated runs.
	 */
	public static RelativeLayout mChangeLocationView;
	public static TextView mAddressView;
	private ResetCommunityAddressBarReceiver communityReceiver;
	private TextView mNoItemAvailable;
	private ImageResizer mImageResizer;
	private int mImageThumbSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_totalReports = Preferences.totalReports;
		_radius = Preferences.radiusOfCoordinate;
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), "thumbs");
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
		// Thumbnails are decoded at the image_thumbnail_size dimension, show image_loader while
		// loading, and go into the "thumbs" cache, which is attached through the activity's
		// fragment manager.
		mImageResizer = new ImageResizer(getActivity(), mImageThumbSize);
		mImageResizer.setLoadingImage(R.drawable.image_loader);
		mImageResizer.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		_Handler = new Handler();
		// getView is non-null here because onCreateView has already inflated list_report.
		_listView = (ListView) getView().findViewById(android.R.id.list);
		_filterCategory = (RelativeLayout) getView().findViewById(R.id.filter_by_layout);
		_categoryLabel = (TextView) getView().findViewById(R.id.footer_text);
		mNoItemAvailable = (TextView) getView().findViewById(R.id.no_item_available);

		// The header takes list position 0 ahead of the reports, which is why onListItemClick
		// subtracts one.
		_listView.addHeaderView(headerView());

		_filterCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDropDownNav();

			}
		});
		_filterCategory.setVisibility(View.GONE);
		// With no empty view set, the visibility of mNoItemAvailable is toggled by hand after each
		// adapter refresh.
		_listView.setEmptyView(null);
		fetchedReportAdapter = new ListFetchedReportAdapter(getActivity(), mImageResizer);
		fetchedReportAdapter.refresh();
		if (fetchedReportAdapter.isEmpty()) {
			mNoItemAvailable.setVisibility(View.VISIBLE);
		}
		_listView.setAdapter(fetchedReportAdapter);

		mChangeLocationView = (RelativeLayout) getView().findViewById(R.id.header_address_layout_list);
		mChangeLocationView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 111 is not handled in onActivityResult, which only reacts to code
				// 10; address changes reach this fragment through the
				// community_update_current_address broadcast.
				startActivityForResult(new Intent(getActivity(), LocationChangeActivity.class),
						111);
			}
		});
		mChangeLocationView.setClickable(true);
		mChangeLocationView.setFocusable(true);
		mAddressView = (TextView) getView().findViewById(R.id.address_text_list);
		setUserPreferenceAddress();

		registerBroadcastReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_report, container, false);
	}

	protected View headerView() {
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Passing the list as parent with attachToRoot false gives the header the list's layout
		// params without attaching it.
		ViewGroup headerView = (ViewGroup) inflater.inflate(R.layout.list_report_header, getListView(), false);

		TextView filterText = (TextView) headerView.findViewById(R.id.filter_report);
		filterText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Every change posts a filter; clearing the field filters by "" and shows the whole
				// list again.
				_filterTitle = s.toString().trim();
				_Handler.post(filterReportList);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		return headerView;
	}

	/**
	 * Shows the saved preference address only when the flag is set and the address is non-blank
	 * after trimming; otherwise it shows the default address string. The update runs on the UI
	 * thread.
	 */
	private void setUserPreferenceAddress() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (Preferences.isSetMyAddress && Preferences.myPreferenceAddress.trim().length() > 0) {

					mAddressView.setText(Preferences.myPreferenceAddress);

				} else {
					mAddressView.setText(getString(R.string.address));
				}
			}
		});
	}

	/**
	 * ---fetch the reports when new criteria location changed--
	 */
	private void refreshReports() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// A new adapter is built and refreshed rather than reusing the old one. Unlike
				// onActivityCreated, this path also hides the no-item label when reports exist.
				fetchedReportAdapter = new ListFetchedReportAdapter(getActivity(), mImageResizer);
				fetchedReportAdapter.refresh();
				if (fetchedReportAdapter.isEmpty()) {
					mNoItemAvailable.setVisibility(View.VISIBLE);
				} else {
					mNoItemAvailable.setVisibility(View.GONE);
				}
				_listView.setAdapter(fetchedReportAdapter);

			}
		});

	}

	/**
	 * ---refresh the Adapter of report List--
	 */
	private void notifyRefreshAdapter() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				fetchedReportAdapter.notifyDataSetChanged();

			}
		});
	}

	public void showDropDownNav() {

		showCategories();
		// showCategories has just built a fresh adapter, so an empty category list only logs, and
		// no dialog opens.
		if (_spinnerArrayAdapter != null && _spinnerArrayAdapter.getSize() == 0) {
			Log.i("OthersReportFragment", "===== " + getString(R.string.no_categories));
		} else {
			new AlertDialog.Builder(getActivity())
					.setTitle(getActivity().getString(R.string.prompt_mesg))
					.setAdapter(_spinnerArrayAdapter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// which indexes the category adapter's tags. _filterCategoryId takes
							// the id of whatever entity is chosen, including the all-categories
							// entry, and later refreshes test that id against zero.
							_filterCategoryId = ((CategoryEntity) _spinnerArrayAdapter.getTag(which)).getCategoryId();
							String categoryTitle = ((CategoryEntity) _spinnerArrayAdapter.getTag(which)).getCategoryTitle();
							_categoryLabel.setText(categoryTitle);
							// A non-empty title other than the all_categories string loads that
							// category only; otherwise the full list is reloaded.
							if (categoryTitle != null && !TextUtils.isEmpty(categoryTitle)
									&& !categoryTitle.equals(getActivity().getString(R.string.all_categories))) {
								_Handler.post(fetchReportListByCategory);
							} else {
								_Handler.post(fetchReportList);
							}
							dialog.dismiss();

						}
					}).create().show();
		}
	}

	/**
	 * Adapter to view the categories list
	 */
	public void showCategories() {
		_spinnerArrayAdapter = new CategorySpinnerAdater(getActivity());
		_spinnerArrayAdapter.refresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (fetchedReportAdapter != null) {
			fetchedReportAdapter = null;
		}
		// Pairs with registerBroadcastReceiver in onActivityCreated, so the receiver lives as long
		// as the fragment.
		unregisterBroadcastReceiver();
	}

	/**
	 * Reloads every report into the current adapter, reattaches it, and rebuilds the category
	 * list. Any exception is swallowed, leaving the list as it was.
	 */
	final Runnable fetchReportList = new Runnable() {
		public void run() {
			try {
				fetchedReportAdapter.refresh();
				resetAdapterAfterRefreshAction();
				showCategories();
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Same as fetchReportList but limited to _filterCategoryId, and it does not rebuild the
	 * categories.
	 */
	final Runnable fetchReportListByCategory = new Runnable() {
		public void run() {
			try {

				fetchedReportAdapter.refresh(_filterCategoryId);
				resetAdapterAfterRefreshAction();
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Filters the rows of the current adapter by title through its Android Filter, which publishes
	 * results back to the adapter.
	 */
	final Runnable filterReportList = new Runnable() {
		public void run() {
			try {
				fetchedReportAdapter.getFilter().filter(_filterTitle);
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Refresh the adapter list after refresh list
	 */
	private void resetAdapterAfterRefreshAction() {
		// Rebuilds the adapter only when onDestroy has nulled it; that new adapter is not
		// refreshed, so it shows whatever its constructor loads. Calling setAdapter again rebinds
		// the list to the current data.
		try {
			if (fetchedReportAdapter == null) {
				fetchedReportAdapter = new ListFetchedReportAdapter(getActivity(), mImageResizer);
			}
			if (fetchedReportAdapter.isEmpty()) {
				mNoItemAvailable.setVisibility(View.VISIBLE);
			} else {
				mNoItemAvailable.setVisibility(View.GONE);
			}

			_listView.setAdapter(fetchedReportAdapter);
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.list_others_report, menu);
		// An empty deployment_url string hides the about and settings items.
		if (TextUtils.isEmpty(getString(R.string.deployment_url))) {
			MenuItem about = menu.findItem(R.id.menu_about);
			about.setVisible(false);
			MenuItem settings = menu.findItem(R.id.menu_settings);
			settings.setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menu_refresh) {
			// Without a connection the refresh item does nothing, yet the method still returns
			// true as handled.
			if (Util.isConnected(getActivity())) {
				_menuRefresh = item;
				// Because _menuRefresh is set just above, fetchReports skips its own
				// ProgressDialog, and only the busy dialog is shown.
				showBusyDialog();
				fetchReports();
			}
		} else if (item.getItemId() == R.id.menu_add_report) {
			launchAddReport();
		} else if (item.getItemId() == R.id.filter_by) {
			showDropDownNav();

		} else if (item.getItemId() == R.id.menu_about) {
			Util.showAbout(getSherlockActivity());

		} else if (item.getItemId() == R.id.menu_settings) {
			startActivity(new Intent(getActivity(), Settings.class));
			getActivity().overridePendingTransition(R.anim.home_enter, R.anim.home_exit);
		} else if (item.getItemId() == R.id.menu_feedback) {
			startActivity(Intent.createChooser(Util.getMailIntent(getActivity(), getString(R.string.feedback_message_body_here)), ""));

		} else if (item.getItemId() == R.id.menu_share_app) {
			shareText(getString(R.string.share_app_text), getString(R.string.share_subject));
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Launches the activity to add a new Report.
	 */
	private void launchAddReport() {
		Intent intent = new Intent(getActivity(), AddReportActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Id 0 with isSavedReport false opens a blank new report. Request code 10 is what
		// onActivityResult checks.
		intent.putExtra("id", 0);
		intent.putExtra("isSavedReport", false); // false indicates
													// that report is
													// not saved.
		intent.putExtra("isLandingPage", true);
		startActivityForResult(intent, 10);

		getActivity().overridePendingTransition(R.anim.home_enter, R.anim.home_exit);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 10 belongs to launchAddReport. Only a RESULT_OK return calls showMyReportTab on the
		// hosting activity.
		if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			ReportTabActivity ac = (ReportTabActivity) getActivity();
			if (ac != null) {
				ac.showMyReportTab();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Swaps the refresh item's view for an indeterminate progress layout while a fetch runs, and
	 * restores the icon by clearing the action view.
	 */
	private void updateRefreshStatus() {
		if (_menuRefresh != null) {
			if (_refreshState) {
				_menuRefresh.setActionView(R.layout.indeterminate_progress_action);
			} else {
				_menuRefresh.setActionView(null);
			}
		}
	}

	/**
	 * Both controllers receive this fragment as listener, so either path ends in handleResponse.
	 */
	protected void fetchReports() {
		_refreshState = true;
		updateRefreshStatus();
		if (_menuRefresh == null) {
			_progressDialog = new ProgressDialog(getActivity());
			_progressDialog.setTitle(getResources().getString(R.string.loading));
			_progressDialog.setMessage(getResources().getString(R.string.load_wait));
			_progressDialog.setCancelable(false);
			_progressDialog.show();
		}
		if (Preferences.isSetMyAddress) {
			new FetchReportViaLocationController(getActivity(), this).refresh();
		} else {
			new RefreshReportController(getActivity(), this).refresh();
		}
	}

	@Override
	public void handleResponse(ResponsePayload responseObject, int requestCode) {
		switch (requestCode) {

		case OTHER_USERS_FETCH_REQUEST:

			// Closes the dialog through the UI-thread runnable and also dismisses and clears it
			// directly, so the next showBusyDialog starts from null.
			dismissDialog();
			if (this._progressDialog != null) {
				_progressDialog.dismiss();
				_progressDialog = null;
			}
			if (null != responseObject) {
				// Statuses 4, 110 and 100 show a toast and skip the reload. Any other status is
				// treated as success, for example status 0 reloads the list and notifies the map.
				int status = responseObject.getStatus();
				if (status == 4)
					Toast.makeText(getActivity(), getString(R.string.internet_connection), Toast.LENGTH_LONG)
							.show();
				else if (status == 110)
					Toast.makeText(getActivity(), getString(R.string.connection_timeout), Toast.LENGTH_LONG)
							.show();
				else if (status == 100)
					Toast.makeText(getActivity(), getString(R.string.could_not_fetch_reports), Toast.LENGTH_LONG)
							.show();
				else {
					try {
						if (_filterCategoryId > 0) {
							_Handler.post(fetchReportListByCategory);
						} else {
							_Handler.post(fetchReportList);
						}
						showCategories();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// refresh map by invoking broadcast receiver
					Intent mapUpdateIntent = new Intent("map_update_reports");
					mapUpdateIntent.putExtra("pkg_name", Util.getPackageNameOfApplication(MainApplication
							.getApp().getApplicationContext()));
					MainApplication.getApp().getApplicationContext().sendBroadcast(mapUpdateIntent);
				}
			}
			// Runs even for a null response or an error status, so the spinner always stops once a
			// response arrives.
			_refreshState = false;
			updateRefreshStatus();
			break;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		l.setItemChecked(position, true);
		// Subtracting the header gives the adapter index; tapping the first report at position 1
		// sends id 0.
		launchViewReport((position - 1), Constants.REPORT_TYPE_FETCHED);
	}

	private void launchViewReport(int id, int reportType) {
		Intent intent = new Intent(getActivity(), ViewReportSlideActivity.class);
		intent.putExtra("id", id);
		if (_filterCategoryId > 0)
			intent.putExtra("category", _filterCategoryId);
		else
			intent.putExtra("category", 0);
		intent.putExtra("reportType", reportType);
		startActivityForResult(intent, 1);
		getActivity().overridePendingTransition(R.anim.home_enter, R.anim.home_exit);
	}

	/**
	 * ---Broadcast receiver for update adapter and change address of report
	 * according to change criteria---
	 * 
	 */
	class ResetCommunityAddressBarReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Accepts only intents whose trimmed pkg_name matches this application's package name,
			// ignoring case. An address change updates the bar and rebuilds the adapter, and an
			// image update only redraws the rows.
			if (intent != null && intent.getStringExtra("pkg_name") != null
					&& intent.getStringExtra("pkg_name").trim()
							.equalsIgnoreCase(Util.getPackageNameOfApplication(context))) {
				String action = intent.getAction();
				if (action != null && action.equalsIgnoreCase("community_update_current_address")) {

					setUserPreferenceAddress();
					refreshReports();
				} else if (action != null && action.equalsIgnoreCase("community_update_adapter_image")) {
					notifyRefreshAdapter();
				}
			}
		}
	}

	private void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter("community_update_current_address");
		filter.addAction("community_update_adapter_image");
		communityReceiver = new ResetCommunityAddressBarReceiver();
		getActivity().registerReceiver(communityReceiver, filter);
	}

	private void unregisterBroadcastReceiver() {
		getActivity().unregisterReceiver(communityReceiver);
	}

	protected void shareText(String shareItem, String subject) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, shareItem);
		// A null subject leaves EXTRA_SUBJECT out, so only the text is shared.
		if (subject != null)
			share.putExtra(Intent.EXTRA_SUBJECT, subject);
		startActivity(Intent.createChooser(share, getText(R.string.title_share)));
	}

	/**
	 * Show the busyDialog.
	 */
	private void showBusyDialog() {
		// A new dialog is created only when none is showing; setup and show run on the UI thread.
		if (_progressDialog == null || !_progressDialog.isShowing()) {
			_progressDialog = new ProgressDialog(getActivity());
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_progressDialog.setMessage(getString(R.string.please_wait));
					_progressDialog.setCancelable(false);
					_progressDialog.show();
				}
			});
		}
	}

	/**
	 * Dismiss the busyDialog.
	 */
	private void dismissDialog() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The showing check happens when the runnable runs, so a dialog that was already
				// closed is left alone.
				if (_progressDialog != null && _progressDialog.isShowing()) {
					_progressDialog.dismiss();
				}

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
