package com.norvavo.pleasefix.ui.navdrawer;

import android.content.Intent;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * An entry of the navigation drawer: its title and icon, and what selecting it does. The item id,
 * counter and intent an entry names are not used: the one entry gives none of them.
 */
public abstract class BaseNavDrawerItem {

	public static final int NO_ITEM_ID = -1;
	public static final int NO_COUNTER = -1;

	private final String mTitle;
	private final int mIconRes;

	protected SherlockFragmentActivity mActivity;

	public BaseNavDrawerItem(int itemId, String title, int iconRes, int counter, Intent intent,
			SherlockFragmentActivity activity) {
		mTitle = title;
		mIconRes = iconRes;
		mActivity = activity;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getIconRes() {
		return mIconRes;
	}

	/**
	 * Whether the entry stands for the screen showing the drawer.
	 */
	public abstract boolean isSelected();

	public abstract void onSelectItem();
}
