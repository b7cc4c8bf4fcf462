package com.norvavo.pleasefix.activities;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.norvavo.pleasefix.views.View;

/**
 * Screen showing one layout. The view class is made once the layout is set; a menu, title or
 * icon given as 0 is left out.
 */
public class BaseActivity<V extends View> extends SherlockActivity {

	private final Class<V> _viewClass;
	private final int _layout;
	private final int _menu;
	private final int _title;
	private final int _icon;

	protected V view;

	protected BaseActivity(Class<V> viewClass, int layout, int menu, int title, int icon) {
		_viewClass = viewClass;
		_layout = layout;
		_menu = menu;
		_title = title;
		_icon = icon;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(_layout);
		if (_title != 0) {
			setTitle(_title);
		}
		if (_icon != 0) {
			getSupportActionBar().setIcon(_icon);
		}
		view = newView(_viewClass);
	}

	/**
	 * Makes the view class through its (Activity) constructor.
	 */
	private V newView(Class<V> viewClass) {
		try {
			return viewClass.getConstructor(android.app.Activity.class).newInstance(this);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot make " + viewClass.getName(), e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (_menu != 0) {
			getSupportMenuInflater().inflate(_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}
}
