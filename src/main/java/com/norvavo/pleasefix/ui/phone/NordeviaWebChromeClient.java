package com.norvavo.pleasefix.ui.phone;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the load progress of the web view's page in the activity's progress bar.
 */
public class NordeviaWebChromeClient extends WebChromeClient {

	private final Activity mActivity;

	public NordeviaWebChromeClient(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// The window's progress runs from 0 to 10000.
		mActivity.setProgress(newProgress * 100);
	}
}
