package com.norvavo.pleasefix.activities;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.norvavo.pleasefix.views.View;

/**
 * Screen showing one layout, with the given options menu (0 for none). The view class, title and
 * icon a screen names are not used: no screen reads a view, and each gives 0 as title and icon.
 */
public class BaseActivity<V extends View> extends SherlockActivity {

	private final int _layout;
	private final int _menu;

	protected BaseActivity(Class<V> viewClass, int layout, int menu, int title, int icon) {
		_layout = layout;
		_menu = menu;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(_layout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (_menu != 0) {
			getSupportMenuInflater().inflate(_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}
}
