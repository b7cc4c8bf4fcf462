package com.norvavo.pleasefix.ui.navdrawer;

import android.content.Intent;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * An entry of the navigation drawer: its title and icon, an optional counter, and what selecting
 * it does (by default, starting the intent given, if any).
 */
public abstract class BaseNavDrawerItem {

	public static final int NO_ITEM_ID = -1;
	public static final int NO_COUNTER = -1;

	private final int mItemId;
	private final String mTitle;
	private final int mIconRes;
	private final int mCounter;
	private final Intent mIntent;

	protected SherlockFragmentActivity mActivity;

	public BaseNavDrawerItem(int itemId, String title, int iconRes, int counter, Intent intent,
			SherlockFragmentActivity activity) {
		mItemId = itemId;
		mTitle = title;
		mIconRes = iconRes;
		mCounter = counter;
		mIntent = intent;
		mActivity = activity;
	}

	public int getItemId() {
		return mItemId;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getIconRes() {
		return mIconRes;
	}

	public int getCounter() {
		return mCounter;
	}

	/**
	 * Whether the entry stands for the screen showing the drawer.
	 */
	public boolean isSelected() {
		return false;
	}

	public void onSelectItem() {
		if (mIntent != null) {
			mActivity.startActivity(mIntent);
		}
	}
}
