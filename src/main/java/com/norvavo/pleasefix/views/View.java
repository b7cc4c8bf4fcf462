package com.norvavo.pleasefix.views;

import android.app.Activity;

/**
 * The widgets of a screen, made by BaseActivity or BaseListActivity for their activity once its
 * layout is set. Not an android.view.View.
 */
public class View {

	public View(Activity activity) {
	}
}
