package com.beltario.android.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltario.listener.BeltarioFragmentListener;

/**
 * Base of the app's screens. The hosting activity is the fragment listener; it shows a screen,
 * lets its view be created through createView, then calls initFragment.
 */
public abstract class BeltarioFragment extends Fragment {
    protected ActionBar mActionBar = null;
    protected BeltarioFragmentListener mFragmentListener = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mFragmentListener = (BeltarioFragmentListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initFragment();

    /**
     * @return true when this screen handled the back key itself
     */
    public boolean onBackPressed() {
        return false;
    }

    protected void setActionbar() {
        mActionBar = getActivity().getActionBar();
    }
}
