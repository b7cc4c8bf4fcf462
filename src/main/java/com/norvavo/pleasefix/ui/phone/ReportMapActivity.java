/*
 * Displays the report_map layout through BaseActivity, typed with the app's own View class;
 * onCreate adds nothing beyond the base setup.
 */
package com.norvavo.pleasefix.ui.phone;

import android.os.Bundle;

import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.activities.BaseActivity;
import com.norvavo.pleasefix.views.View;

public class ReportMapActivity extends BaseActivity<View> {

	public ReportMapActivity() {
		super(View.class, R.layout.report_map, 0, 0, 0);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

}
