/*
 * Collects a street address with city and state, looks up its coordinates and returns both to the
 * caller as an activity result. Fields are first seeded from intent extras, then overwritten by
 * saved state or fixed city and state defaults; city and state are disabled and the zip field is
 * hidden. On save, required fields are checked and a comma-joined address is built in sbf. If the
 * device is connected, a FetchLatLongService runs behind a progress dialog, and each listener
 * callback, like having no connection, ends in setFinishedResult.
 */
package com.norvavo.pleasefix.ui.phone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.location.FetchLatLongService;
import com.norvavo.pleasefix.location.IFetchLatLongListener;
import com.norvavo.pleasefix.util.Util;

public class AddAddressActivity extends Activity{

	private EditText mAddressEditView;
	private EditText mCityEditView;
	private EditText mStateEditView;
	private EditText mZipCodeEditView;
	
	private Button mSaveButtonView;
	
	private FetchLatLongService _fetchLatLongService;
	/**
	 * Comma-joined address built by performSaveAction and read by setFinishedResult as the
	 * location extra, so it must be set before any result is produced.
	 */
	private StringBuffer sbf = null;
	/**
	 * Progress dialog for the running lookup; the listener callbacks dismiss it only while it is
	 * still showing.
	 */
	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_layout);
		initilizedLayoutViews(savedInstanceState);
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only non-blank, trimmed values are saved, so a blank field has no key and is later
		// refilled by the null defaults in initilizedLayoutViews.
		if(mAddressEditView.getText().toString().trim().length() > 0){
			outState.putString("mAddressEditView", mAddressEditView.getText().toString().trim());
		}
		
		if(mCityEditView.getText().toString().trim().length() > 0){
			outState.putString("mCityEditView", mCityEditView.getText().toString().trim());
		}
		
		if(mStateEditView.getText().toString().trim().length() > 0){
			outState.putString("mStateEditView", mStateEditView.getText().toString().trim());
		}
		
		if(mZipCodeEditView.getText().toString().trim().length() > 0){
			outState.putString("mZipCodeEditView", mZipCodeEditView.getText().toString().trim());
		}
		
		super.onSaveInstanceState(outState);
	}
	
	private void initilizedLayoutViews(Bundle savedInstanceState){
		mAddressEditView = (EditText)findViewById(R.id.address_edit_view);
		mCityEditView = (EditText)findViewById(R.id.city_edit_view);
		mStateEditView = (EditText)findViewById(R.id.state_edit_view);
		mZipCodeEditView = (EditText)findViewById(R.id.zipcode_edit_view);
		
		mSaveButtonView = (Button)findViewById(R.id.save_button_view);
		
		TextView zipcodeLabelView = (TextView)findViewById(R.id.zipcode_label_view);
		zipcodeLabelView.setVisibility(View.GONE);
		
		mSaveButtonView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				performSaveAction();
			}
		});
		
		// Extras only survive for address and zip on a fresh start; city and state are always
		// overwritten by the branch below.
		mAddressEditView.setText(getIntent().getStringExtra("address"));
		mCityEditView.setText(getIntent().getStringExtra("city"));
		mStateEditView.setText(getIntent().getStringExtra("state"));
		mStateEditView.setEnabled(false);
		mCityEditView.setEnabled(false);
		mZipCodeEditView.setText(getIntent().getStringExtra("zipcode"));
		mZipCodeEditView.setVisibility(View.GONE);
		// On recreation each saved value replaces its extra; a missing key gives an empty address
		// or zip, or "Delhi" for city and state.
		if(savedInstanceState != null){
			String address = savedInstanceState.getString("mAddressEditView");
			if (address == null) {
				address ="";
			}
			mAddressEditView.setText(address);
			String city = savedInstanceState.getString("mCityEditView");
			if (city == null) {
				city ="Delhi";
			}
			mCityEditView.setText(city);
			String state = savedInstanceState.getString("mStateEditView");
			if (state == null) {
				state ="Delhi";
			}
			mStateEditView.setText(state);
			String zipCode = savedInstanceState.getString("mZipCodeEditView");
			if (zipCode == null) {
				zipCode ="";
			}
			mZipCodeEditView.setText(zipCode);
		}else{
			mCityEditView.setText("Delhi");
			mStateEditView.setText("Delhi");
		}
	}
	
	private void performSaveAction(){
		// Checks run in the order address, city, state; the first blank field is cleared of
		// whitespace, focused and reported, and nothing else happens. The zip code is optional.
		if(mAddressEditView.getText().toString().trim().length() == 0){
			showToast("Address field is compulsory.");
			mAddressEditView.setText("");
			mAddressEditView.requestFocus();
		}else if(mCityEditView.getText().toString().trim().length() == 0){
			showToast("City field is compulsory.");
			mCityEditView.setText("");
			mCityEditView.requestFocus();
		}else if(mStateEditView.getText().toString().trim().length() == 0){
			showToast("State field is compulsory.");
			mStateEditView.setText("");
			mStateEditView.requestFocus();
		}else{
			InputMethodManager imm =
			        (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mZipCodeEditView.getWindowToken(), 0);
			
			// For example, address "12 Main St", city and state "Delhi" and a blank zip give "12
			// Main St, Delhi, Delhi"; a zip of "110001" adds ", 110001".
			sbf = new StringBuffer();
			sbf.append(mAddressEditView.getText().toString().trim()).append(", ")
			   .append(mCityEditView.getText().toString().trim()).append(", ")
			   .append(mStateEditView.getText().toString().trim());
			if (mZipCodeEditView.getText().toString().trim().length() >0) {
				sbf.append(", "+mZipCodeEditView.getText().toString().trim());
			}
			if(Util.isConnected(this)) {
				// A new lookup starts only when no service exists or the current one is not
				// executing, so taps during a running lookup are ignored.
				if (null==_fetchLatLongService || !_fetchLatLongService.isExecuting()) {
					_fetchLatLongService = new FetchLatLongService(this,new IFetchLatLongListener() {
						@Override
						public void updateLatLong(double latitude, double longitude) {
							if(dialog !=null && dialog.isShowing()){
								dialog.dismiss();
							}
							setFinishedResult(true,latitude,longitude);
						}
						@Override
						public void failedToFetchLatLong(int status,
								String anyMessage) {
							if(dialog !=null && dialog.isShowing()){
								dialog.dismiss();
							}
							setFinishedResult(false,0d,0d);
						}
					});
					// The dialog is shown before execute so it covers the whole lookup; being
					// non-cancelable, it stays until a callback dismisses it.
					initDialog();
					dialog.show();
					_fetchLatLongService.execute(sbf.toString());
				}
			}else{
				// Without a connection the activity still finishes, returning the address with
				// empty coordinates.
				setFinishedResult(false,0d,0d);
			}
		}
	}
	 /**
     * Set the final result for the activity
     * @param isCoordinateAvailable whether lat and lng hold fetched coordinates
     * @param lat latitude of the address
     * @param lng longitude of the address
     */
    private void setFinishedResult(boolean isCoordinateAvailable,double lat,double lng){
    	Intent intent = new Intent();
    	
    	intent.putExtra("address", mAddressEditView.getText().toString().trim());
    	intent.putExtra("city", mCityEditView.getText().toString().trim());
    	intent.putExtra("state", mStateEditView.getText().toString().trim());
    	intent.putExtra("zipcode", mZipCodeEditView.getText().toString().trim());
    	intent.putExtra("zipcode", mZipCodeEditView.getText().toString().trim());
    	intent.putExtra("location",sbf.toString());
    	// Coordinates are passed as strings; on failure both extras are present but empty, so a
    	// caller can test latitude for "" to detect failure.
    	if(isCoordinateAvailable){
    		intent.putExtra("latitude", String.valueOf(lat));
    		intent.putExtra("longitude", String.valueOf(lng));
    	}else{
    		intent.putExtra("latitude", "");
    		intent.putExtra("longitude","");
    	}
    	// RESULT_OK is returned whether or not coordinates were found; finish then closes the
    	// screen.
    	setResult(Activity.RESULT_OK, intent);
    	finish();
    }
    private void initDialog(){
		dialog = new ProgressDialog(this);		
		dialog.setMessage(getString(R.string.please_wait));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);		
	}
    
    /**
     * Catch back press.
     */
    @Override
    public void onBackPressed() {
        // Marks the result as cancelled before the default handling finishes the activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
	
	private void showToast(String message){
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}

}
