/*
 * Navigation drawer entry for the map screen. It reports itself selected while the host activity
 * is the list-map activity. On selection it starts the dashboard activity on tablets and the
 * list-map activity on phones.
 */
package com.norvavo.pleasefix.ui.navdrawer;

import android.content.Intent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.norvavo.pleasefix.ui.phone.ListMapActivity;
import com.norvavo.pleasefix.ui.tablet.DashboardActivity;
import com.norvavo.pleasefix.util.Util;

public class MapNavDrawerItem extends BaseNavDrawerItem {
    
    public MapNavDrawerItem(String title, int iconRes, SherlockFragmentActivity activity) {
        // Only the title, icon and host activity are supplied; the id, counter and fifth argument
        // are given fixed or null values.
        super(NO_ITEM_ID, title, iconRes, NO_COUNTER, null, activity);
       
    }

    @Override
    public boolean isSelected() {
        return mActivity instanceof ListMapActivity;
    }
    private Intent mIntent;;
	

    @Override
	public void onSelectItem() {
		if(Util.isTablet(mActivity.getApplicationContext())){
			mIntent = new Intent(mActivity.getApplicationContext(),DashboardActivity.class);
		}else{
			mIntent = new Intent(mActivity.getApplicationContext(),ListMapActivity.class);
		}
		
		mActivity.startActivity(mIntent);
	}
}
