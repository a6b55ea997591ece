/*
 * ATOM4U_HELP: shows the guide; back returns to the menu.
 */
package com.beltario.android.atom4u.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltario.android.app.BeltarioFragment;
import com.beltario.android.atom4u_LITE.R;

public class Atom4uHelpFragment extends BeltarioFragment {
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The guide is a fixed layout with nothing to fill in.
		return inflater.inflate(R.layout.atom4u_fragment_help, container, false);
	}

	/**
	 * Nothing needs to be loaded once the view exists.
	 */
	@Override
	public void initFragment() {
	}

	@Override
	public boolean onBackPressed() {
		// Returning true below keeps the activity's default back from closing the app on the help
		// screen.
		mFragmentListener.changeState(Atom4uStates.ATOM4U_HELP, Atom4uStates.ATOM4U_MENU);
		return true;
	}
}
