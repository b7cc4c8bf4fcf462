/*
 * Map fragment that links its lifecycle to analytics and passes native options-menu callbacks on
 * to ActionBarSherlock's menu types. onAttach accepts only a SherlockFragmentActivity and keeps it
 * in mActivity until onDetach clears it. The native menu callbacks are final: each wraps the
 * native menu or item and calls the matching Sherlock overload, which subclasses override.
 * onActivityCreated gives AnalyticsUtils the activity context, and onStart and onStop report start
 * and stop only after the superclass call.
 */
package com.norvavo.pleasefix.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Watson;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.norvavo.pleasefix.ui.CustomSupportMapFragment;
import com.norvavo.pleasefix.util.AnalyticsUtils;

public class SherlockMapFragment extends CustomSupportMapFragment implements Watson.OnCreateOptionsMenuListener,
        Watson.OnPrepareOptionsMenuListener, Watson.OnOptionsItemSelectedListener {

    private SherlockFragmentActivity mActivity;

    public SherlockFragmentActivity getSherlockActivity() {
        return mActivity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsUtils.setContext(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        // The host is checked before super.onAttach, so a wrong host fails before the fragment is
        // attached. Every later call to getSupportMenuInflater depends on this cast holding.
        if (!(activity instanceof SherlockFragmentActivity)) {
            throw new IllegalStateException(getClass().getSimpleName()
                    + " must be attached to a SherlockFragmentActivity.");
        }

        mActivity = (SherlockFragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsUtils.activityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsUtils.activityStop(getActivity());
    }

    @Override
    public void onDetach() {
        // The activity is cleared before super.onDetach, so getSherlockActivity returns null until
        // the next onAttach.
        mActivity = null;
        super.onDetach();
    }

    /*
     * Hooks ActionBarSherlock's support action bar into native.
     */

    @Override
    public final void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
        // The Sherlock inflater comes from mActivity, so this call needs the fragment to be
        // attached.
        onCreateOptionsMenu(new MenuWrapper(menu), mActivity.getSupportMenuInflater());
    }

    @Override
    public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu,
                                    com.actionbarsherlock.view.MenuInflater menuInflater) {
        /* no-op */
    }

    @Override
    public final void onPrepareOptionsMenu(android.view.Menu menu) {
        onPrepareOptionsMenu(new MenuWrapper(menu));
    }

    @Override
    public void onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        /* no-op */
    }

    @Override
    public final boolean onOptionsItemSelected(android.view.MenuItem item) {
        return onOptionsItemSelected(new MenuItemWrapper(item));
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        // By default the item is reported as unhandled, so the final native overload also returns
        // false.
        return false;
    }

}
