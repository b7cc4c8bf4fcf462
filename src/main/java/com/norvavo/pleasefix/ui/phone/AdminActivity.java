/*
 * Web view screen that shows the admin page of the configured domain. The admin menu resource is
 * handed to the superclass, and onCreate sets the title, enables JavaScript and DOM storage, then
 * loads Preferences.domain plus "/admin". The menu reloads the page or opens the current page in
 * an external viewer; any other item goes to the superclass.
 */
package com.norvavo.pleasefix.ui.phone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.activities.WebViewClientActivity;

/**
 * For administrative stuff
 */
@SuppressLint("SetJavaScriptEnabled")
public class AdminActivity extends WebViewClientActivity {

    public AdminActivity() {
        super(R.menu.admin);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle( getResources().getText(R.string.admin) );

        // The client and settings are applied before loadAdmin, so the first load already has
        // JavaScript and DOM storage enabled.
        mWebView.setWebChromeClient(new NordeviaWebChromeClient(this));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        loadAdmin();
    }

    public void loadAdmin() {
        String dashboardUrl = Preferences.domain + "/admin";
        loadUrl(dashboardUrl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a web view no item is handled.
        if(mWebView == null){
            return false;
        }
        int itemID = item.getItemId();
        if (itemID == R.id.menu_page_refresh) {
            mWebView.reload();
        }else if (itemID == R.id.menu_browser) {
            // Uses the page currently shown, not the start URL; with no current URL nothing is
            // launched, yet the item still counts as handled.
            String url = mWebView.getUrl();
            if (url != null) {
                Uri pageUri = Uri.parse(url);
                if (pageUri != null) {
                    Intent in = new Intent(Intent.ACTION_VIEW);
                    in.setData(pageUri);
                    startActivity(in);
                }
            }
        } else {
        	return super.onOptionsItemSelected( item );
        }
        // Both refresh and browser items report the selection as consumed.
        return true;
    }
    

}
