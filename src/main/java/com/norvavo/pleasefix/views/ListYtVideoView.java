package com.norvavo.pleasefix.views;

import android.app.Activity;

/**
 * The widgets of the recorded videos screen; its rows are made by YtVideoAdapter.
 */
public class ListYtVideoView extends View {

	public ListYtVideoView(Activity activity) {
		super(activity);
	}
}
