package com.norvavo.pleasefix.ui.tablet;

import com.norvavo.pleasefix.ui.phone.ListMapActivity;

/**
 * The tablet's map screen: the map of the fetched reports.
 */
public class DashboardActivity extends ListMapActivity {
}
