package com.norvavo.pleasefix.ui.tablet;

import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.ui.phone.ListMapActivity;

/**
 * The tablet's home: the list of others' reports beside the map of the same reports.
 */
public class DashboardActivity extends ListMapActivity {

	public DashboardActivity() {
		super(R.layout.dashboard);
	}
}
