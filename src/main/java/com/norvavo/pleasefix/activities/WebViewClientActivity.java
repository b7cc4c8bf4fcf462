package com.norvavo.pleasefix.activities;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;

/**
 * Screen made of one web view, which opens the links of its pages in place. The options menu is
 * the one given to the constructor.
 */
public class WebViewClientActivity extends SherlockActivity {

	private final int mMenu;

	protected WebView mWebView;

	public WebViewClientActivity(int menu) {
		mMenu = menu;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets a chrome client show the page's load progress.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		mWebView = new WebView(this);
		// With a client set, a followed link loads in this web view instead of another app.
		mWebView.setWebViewClient(new WebViewClient());
		setContentView(mWebView);
	}

	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(mMenu, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
