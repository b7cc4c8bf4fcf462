/*
 * Collects credentials, passes them to LoginController, and waits for handleResponse, which tells
 * login replies from forgot-password replies by the request code. A non-cancelable progress dialog
 * is shown before each request and dismissed when any response arrives. A successful login starts
 * EndpointService and finishes; a successful account creation from CreateAccountActivity also
 * finishes, but without starting the service here.
 */
package com.norvavo.pleasefix.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.norvavo.pleasefix.MainApplication;
import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.controllers.ForgetPasswordController;
import com.norvavo.pleasefix.controllers.LoginController;
import com.norvavo.pleasefix.controllers.base.RequestListener;
import com.norvavo.pleasefix.controllers.base.ResponsePayload;
import com.norvavo.pleasefix.dialog.CustomMessageDialog;
import com.norvavo.pleasefix.dialog.ForgotPasswordDialog;
import com.norvavo.pleasefix.services.EndpointService;
import com.norvavo.pleasefix.ui.phone.CreateAccountActivity;
import com.norvavo.pleasefix.util.Constants;
import com.norvavo.pleasefix.util.Logger;

/**
 * Sign-in screen: email or user name and password, forgot password and create account. It always
 * ends with RESULT_OK and the boolean extra "exit": false once the user is logged in, true when the
 * user leaves with back.
 */
public class LoginActivity extends SherlockFragmentActivity implements RequestListener,
		View.OnClickListener {

	private EditText _emailView;
	private EditText _passwordView;
	/**
	 * showProgress replaces this on every request, so dismissProgress only closes the most recent
	 * dialog.
	 */
	private ProgressDialog _progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		setTitle(R.string.login_screen_title);
		_emailView = (EditText) findViewById(R.id.login_email);
		_passwordView = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_button).setOnClickListener(this);
		findViewById(R.id.login_forgot_password).setOnClickListener(this);
		findViewById(R.id.login_create_account).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_button) {
			attemptLogin();
		} else if (v.getId() == R.id.login_forgot_password) {
			// dialogAction reports whether the user cancelled. A reset is requested, for the
			// entered id, only when the user did not cancel.
			new ForgotPasswordDialog(this, new ForgotPasswordDialog.ForgotDialogListener() {
				@Override
				public void dialogAction(boolean isCancelledByUser, String emailId) {
					if (!isCancelledByUser) {
						// The dialog stays up until handleResponse dismisses it.
						showProgress();
						new ForgetPasswordController(LoginActivity.this, LoginActivity.this)
								.requestResetPassword(emailId);
					}
				}
			}).show();
		} else if (v.getId() == R.id.login_create_account) {
			// The result comes back in onActivityResult.
			startActivityForResult(new Intent(this, CreateAccountActivity.class),
					Constants.REQUEST_CREATE_ACCOUNT_ACTIVITY);
		}
	}

	/**
	 * Both fields are required; the field may hold an email or a user name, so its format is not
	 * checked.
	 */
	private void attemptLogin() {
		// Errors from the previous attempt are cleared, so only the current problems show.
		_emailView.setError(null);
		_passwordView.setError(null);
		String email = _emailView.getText().toString().trim();
		// The password is not trimmed, so surrounding spaces stay part of it.
		String password = _passwordView.getText().toString();

		// Password is checked before email. When both are empty, both fields show an error, but
		// focus goes to the email field, which is assigned last.
		View focusView = null;
		if (TextUtils.isEmpty(password)) {
			_passwordView.setError(getString(R.string.error_field_required));
			focusView = _passwordView;
		}
		if (TextUtils.isEmpty(email)) {
			_emailView.setError(getString(R.string.error_field_required));
			focusView = _emailView;
		}
		if (focusView != null) {
			focusView.requestFocus();
			return;
		}
		// The progress dialog is non-cancelable, so the user waits for handleResponse.
		showProgress();
		new LoginController(this, this).login(email, password);
	}

	private void showProgress() {
		_progressDialog = new ProgressDialog(this);
		_progressDialog.setMessage(getString(R.string.login_progress_signing_in));
		_progressDialog.setIndeterminate(true);
		_progressDialog.setCancelable(false);
		_progressDialog.show();
	}

	private void dismissProgress() {
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
	}

	@Override
	public void handleResponse(ResponsePayload response, int requestMethod) {
		// The dialog is dismissed before the null check, so a null response still clears it but
		// shows nothing.
		dismissProgress();
		if (response == null) {
			return;
		}
		// These request codes are what the controllers pass back with their response.
		if (requestMethod == LOGIN_REQUEST) {
			// Status 0 means success; any other status shows the server's message.
			if (response.getStatus() == 0) {
				Logger.writeInfo(this, "LoginActivity: logged in as " + Preferences.loginEmail);
				// Same as after a registration: the device endpoint is sent for the new user.
				MainApplication.getApp().getApplicationContext().startService(
						new Intent(MainApplication.getApp().getApplicationContext(), EndpointService.class));
				finishWithResult(false);
			} else {
				showMessage(response.getMessage());
			}
		} else if (requestMethod == FORGOT_PASSWORD_REQUEST) {
			// A success with no message shows the local "reset sent" text. Otherwise the server's
			// text is shown, and a blank one shows nothing.
			if (response.getStatus() == 0 && TextUtils.isEmpty(response.getMessage())) {
				showMessage(getString(R.string.login_screen_reset_sent));
			} else {
				showMessage(response.getMessage());
			}
		}
	}

	/**
	 * A null message, or one made only of spaces, shows no dialog.
	 */
	private void showMessage(String message) {
		if (message != null && message.trim().length() > 0) {
			new CustomMessageDialog(this, message).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK from account creation leaves this screen open.
		super.onActivityResult(requestCode, resultCode, data);
		// CreateAccountActivity answers RESULT_OK once the account exists and its user is stored.
		if (requestCode == Constants.REQUEST_CREATE_ACCOUNT_ACTIVITY && resultCode == Activity.RESULT_OK) {
			finishWithResult(false);
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called; finishing goes through finishWithResult so the caller always gets
		// the exit extra.
		finishWithResult(true);
	}

	/**
	 * Both paths use RESULT_OK, so the caller must read the exit extra to tell them apart.
	 */
	private void finishWithResult(boolean exit) {
		Intent result = new Intent();
		result.putExtra("exit", exit);
		setResult(Activity.RESULT_OK, result);
		finish();
	}
}
