/*
 * Collects a name, email, phone number and password, checks them locally, and sends them to a
 * registration controller. A successful registration either shows a confirm-email dialog that
 * closes the screen, or stores the credentials in Preferences and logs in at once through a login
 * controller. The login reply comes back to this activity's own handleResponse, which on success
 * returns RESULT_OK, starts EndpointService and finishes. A status view with a progress message
 * takes the form's place while either request is pending.
 */
package com.norvavo.pleasefix.ui.phone;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.norvavo.pleasefix.MainApplication;
import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.controllers.LoginController;
import com.norvavo.pleasefix.controllers.UserRegisterController;
import com.norvavo.pleasefix.controllers.base.RequestListener;
import com.norvavo.pleasefix.controllers.base.ResponsePayload;
import com.norvavo.pleasefix.dialog.CustomMessageDialog;
import com.norvavo.pleasefix.services.EndpointService;

@SuppressWarnings("deprecation")
public class CreateAccountActivity extends SherlockFragmentActivity implements RequestListener {
    
    /**
     * Keys under which the field values are placed in the registration request bundle.
     */
    private static final String NAME = "name";
    private static final String EMAIL = "email";
	private static final String PHONE_NO = "phoneNo";
	private static final String PASSWORD = "pwd";
	private static final String CONFIRM_PASSWORD = "pwd_again";
	
	private EditText mEmailView;
	private EditText mPasswordView,mPhoneNoView,mUserNameView;
	private EditText mConfirmPasswordView;
	private String mUserName;//For saving the user name in preferences;

	
	private String mEmail;
	private String mPassword;
	private String mConfirmPassword;
	private String mPhoneNo;
	private View mRegisterFormView;
	private View mCreateAccountStatusView;
	private TextView mCreateAccounStatusMessageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_account);
		mEmailView = (EditText) findViewById(R.id.create_account_email);
		mPasswordView = (EditText) findViewById(R.id.password);
		mPhoneNoView = (EditText) findViewById(R.id.phoneNo);
		mUserNameView = (EditText) findViewById(R.id.username);
		mConfirmPasswordView = (EditText) findViewById(R.id.confirm_password);
		mRegisterFormView = findViewById(R.id.register_form);
		mCreateAccountStatusView = findViewById(R.id.create_account_status);
		mCreateAccounStatusMessageView = (TextView) findViewById(R.id.create_account_status_message);
		
		findViewById(R.id.register_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						attemptRegister();
					}
				});

	}

	/**
	 * Clears old errors, then checks the fields in this order: confirmation, password, user name,
	 * phone, email. Every failing field is marked, but each failure overwrites focusView, so focus
	 * goes to the last failure in that order. A short password together with an email without @
	 * leaves focus on the email field. The request is sent only when no check failed.
	 */
	public void attemptRegister() {
		mEmailView.setError(null);
		mPasswordView.setError(null);
		mConfirmPasswordView.setError(null);
		mUserNameView.setError(null);
		mPhoneNoView.setError(null);
		
		mEmail = mEmailView.getText().toString();
		mUserName = mUserNameView.getText().toString();
		mPassword = mPasswordView.getText().toString();
		mConfirmPassword = mConfirmPasswordView.getText().toString();
		mPhoneNo = mPhoneNoView.getText().toString();
		
		boolean cancel = false;
		View focusView = null;
		
		// The confirmation is required, and a password shorter than 4 is reported here before any
		// mismatch, so abc typed in both fields gets the invalid-password error on the
		// confirmation field as well.
		if (!TextUtils.isEmpty(mConfirmPassword)) {
			if (mPassword.length()<4) {
				mConfirmPasswordView.setError(getString(R.string.error_invalid_password));
				focusView = mConfirmPasswordView;
				cancel = true;
			} else if (!mConfirmPassword.equals(mPassword)) {
				mConfirmPasswordView.setError(getString(R.string.error_password_mismatch));
				focusView = mConfirmPasswordView;
				cancel = true;
			}
		}else {
			mConfirmPasswordView.setError(getString(R.string.error_field_required));
			focusView = mConfirmPasswordView;
			cancel = true;
		}

		if (!TextUtils.isEmpty(mPassword)) {
			if (mPassword.length()<4) {
				mPasswordView.setError(getString(R.string.error_invalid_password));
				focusView = mPasswordView;
				cancel = true;
			}
		} else {
			mPasswordView.setError(getString(R.string.error_field_required));
			focusView = mPasswordView;
			cancel = true;
		}
		
		// User names need at least 4 characters; the length is taken without trimming.
		if (!TextUtils.isEmpty(mUserName)) {
			if (mUserName.length()<4) {
				mUserNameView.setError(getString(R.string.error_invalid_username));
				focusView = mUserNameView;
				cancel = true;
			}
		} else {
			mUserNameView.setError(getString(R.string.error_field_required));
			focusView = mUserNameView;
			cancel = true;
		}
		
		// The phone number is trimmed only for these checks, so "  12345  " has length 5 and
		// fails; the untrimmed text is what gets sent and saved.
		if (!TextUtils.isEmpty(mPhoneNo.trim())) {
			if (mPhoneNo.trim().length()<10) {//Added condition for check minimum number (10-digits).
				mPhoneNoView.setError(getString(R.string.error_invalid_phoneNo));
				focusView = mPhoneNoView;
				cancel = true;
			} 
		} else {
			mPhoneNoView.setError(getString(R.string.error_field_required));
			focusView = mPhoneNoView;
			cancel = true;
		}


		// The only format check on the email is that it contains @.
		if (!TextUtils.isEmpty(mEmail)) {
			if ( !mEmail.contains("@")) {
				mEmailView.setError(getString(R.string.error_invalid_email));
				focusView = mEmailView;
				cancel = true;
			}
		} else {
			mEmailView.setError(getString(R.string.error_field_required));
			focusView = mEmailView;
			cancel = true;
		}
		
		if (cancel) {
			// There was an error; don't attempt registration and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			mCreateAccounStatusMessageView.setText(R.string.login_progress_registering);
			showProgress(true);
			Preferences.loadSettings(CreateAccountActivity.this);
			// Registration replies go to this anonymous listener rather than to the activity's
			// handleResponse, which handles only LOGIN_REQUEST. Status 0 is success, 1 a duplicate
			// email and anything else a failure; a null payload only hides the progress view.
			UserRegisterController ctrl = new UserRegisterController(this, new RequestListener() {

                @Override
                public void handleResponse(ResponsePayload responseObject, int requestCode) {
                    showProgress(false);
                    if (responseObject != null) {
                        if (responseObject.getStatus() == 0) {

                            Toast.makeText(CreateAccountActivity.this,
                                    getString(R.string.account_created_successfully), Toast.LENGTH_LONG)
                                    .show();

                            // A server message equal to the confirm-email string, ignoring case,
                            // means the account must be confirmed first, so no login is tried and
                            // dismissing the dialog closes the screen.
                            if(getResources().getString(R.string.confirm_email_id).equalsIgnoreCase(responseObject.getMessage())){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CustomMessageDialog mDialog = new CustomMessageDialog(CreateAccountActivity.this, getResources().getString(R.string.confirm_email_message), false, new CustomMessageDialog.CustomDialogListener() {
                                            @Override
                                            public void dialogResponse(boolean isPositive, String otherMessage) {
                                                finish();
                                            }
                                        });
                                        mDialog.show();
                                    }
                                });
                            }else{
                                // Otherwise the account is ready: mark the user authenticated,
                                // store name, email, password and phone, save the settings, then
                                // log in with the same email and password.
                                Intent result = new Intent();
                                setResult(Activity.RESULT_OK, result);

                                Preferences.isAuthenticated = true;
                                Preferences.name = mUserNameView.getText().toString();
                                Preferences.loginEmail=mEmail;
                                Preferences.saveLoginPassword(CreateAccountActivity.this, mPassword);
                                Preferences.phonenumber=mPhoneNo;
                                Preferences.saveSettings(CreateAccountActivity.this);
                                doLogin(mEmail, mPassword);
                            }

						} else if(responseObject.getStatus() == 1) { 
							Toast.makeText(CreateAccountActivity.this,
									getString(R.string.account_creation_duplicate_email_id), Toast.LENGTH_LONG)
									.show();
						} else {
							Toast.makeText(CreateAccountActivity.this,
									getString(R.string.account_created_unsuccessfull), Toast.LENGTH_LONG)
									.show();
						}
					}
				}

			});
			// The bundle carries the raw field texts, including the confirmation and the untrimmed
			// phone number.
			Bundle bundle = new Bundle();
			bundle.putString(EMAIL, mEmail);
			bundle.putString(NAME, mUserName);
			bundle.putString(PASSWORD, mPassword);
			bundle.putString(CONFIRM_PASSWORD, mConfirmPassword);
			bundle.putString(PHONE_NO, mPhoneNo);
			ctrl.userRegistrationRequest(bundle);

		}
	}

	/**
	 * Crossfades the form and the status view over the platform's short animation time. Both are
	 * made visible first so the fade can be seen, and each end listener hides the view that faded
	 * out. Below API 13 the views are swapped without animation.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(
					android.R.integer.config_shortAnimTime);

			mCreateAccountStatusView.setVisibility(View.VISIBLE);
			mCreateAccountStatusView.animate().setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mCreateAccountStatusView.setVisibility(show ? View.VISIBLE
									: View.GONE);
						}
					});

			mRegisterFormView.setVisibility(View.VISIBLE);
			mRegisterFormView.animate().setDuration(shortAnimTime)
					.alpha(show ? 0 : 1)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mRegisterFormView.setVisibility(show ? View.GONE
									: View.VISIBLE);
						}
					});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mCreateAccountStatusView.setVisibility(show ? View.VISIBLE
					: View.GONE);
			mRegisterFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}
	/**
	 * Reuses the status view with a signing-in message. The activity itself is the listener, so
	 * the reply arrives in handleResponse under LOGIN_REQUEST.
	 */
	private void doLogin(String email, String pword) {
		mCreateAccounStatusMessageView.setText(R.string.login_progress_signing_in);
		showProgress(true);
		Preferences.loadSettings(CreateAccountActivity.this);
		LoginController ctrl = new LoginController(this, this);
		ctrl.login(email, pword);
	}

    @Override
    public void handleResponse(ResponsePayload responseObject, int requestCode) {
        switch (requestCode) {
            // LOGIN_REQUEST is a constant inherited from RequestListener; any other request code
            // is ignored.
            case LOGIN_REQUEST: {
                showProgress(false);
                if (null != responseObject) {
                	
                	
                    // Status 0 means the login worked: report RESULT_OK to the caller, start
                    // EndpointService from the application context, and close this screen.
                    if (responseObject.getStatus() == 0){
                    	
                    	

						Intent result=new Intent();
						setResult(Activity.RESULT_OK, result);
						
						Intent endpointIntent = new Intent(MainApplication
						                    .getApp().getApplicationContext(),
						                    EndpointService.class);
						                MainApplication.getApp().getApplicationContext()
						                    .startService(endpointIntent);
						finish();
                    	
                        
                    } else {
                        
                    	// there was some problem login will fail
                        String message = responseObject.getMessage();
                        // On failure a dialog is shown only when the server message has visible
                        // text; a null or blank message shows nothing.
                        if (null != message && message.trim().length() > 0) {
                            CustomMessageDialog errorU = new CustomMessageDialog(
                                    CreateAccountActivity.this,
                                    message);
                            errorU.show();
                        }
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
