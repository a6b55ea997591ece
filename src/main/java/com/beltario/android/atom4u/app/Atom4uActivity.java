/*
 * The app's start. It starts the media scan and shows one BeltarioFragment at a time in its
 * container, one per Atom4uStates screen state. changeState(from, to) shows a fresh screen for
 * `to`, whose createView reads the data as it stands then, and calls its initFragment once its
 * view exists. Back goes to the current screen first.
 */
package com.beltario.android.atom4u.app;

import android.app.Activity;
import android.os.Bundle;

import com.beltario.android.app.BeltarioFragment;
import com.beltario.android.atom4u_LITE.R;
import com.beltario.android.multimedia.BeltarioMultimediaDataManager;
import com.beltario.listener.BeltarioFragmentListener;

public class Atom4uActivity extends Activity implements BeltarioFragmentListener {
	private BeltarioFragment mCurrentFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atom4u_activity);

		BeltarioMultimediaDataManager.getInstance().startScan(getContentResolver());
	}

	/** The intro is entered once start-up is complete, when a screen's view can be created. */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		changeState(Atom4uStates.ATOM4U_INTRO, Atom4uStates.ATOM4U_INTRO);
	}

	@Override
	public void changeState(int from, int to) {
		BeltarioFragment fragment;
		switch (to) {
		case Atom4uStates.ATOM4U_INTRO: fragment = new Atom4uIntroFragment(); break;
		case Atom4uStates.ATOM4U_EXPLORER: fragment = new Atom4uExplorerFragment(); break;
		case Atom4uStates.ATOM4U_RESULT: fragment = new Atom4uResultFragment(); break;
		case Atom4uStates.ATOM4U_HELP: fragment = new Atom4uHelpFragment(); break;
		case Atom4uStates.ATOM4U_CROP: fragment = new Atom4uCropFragment(); break;
		case Atom4uStates.ATOM4U_CROP_DONE: fragment = new Atom4uCropDoneFragment(); break;
		default: fragment = new Atom4uMenuFragment(); break;
		}

		mCurrentFragment = fragment;
		getFragmentManager().beginTransaction().replace(R.id.atom4u_container, fragment).commit();
		getFragmentManager().executePendingTransactions();
		fragment.initFragment();
	}

	@Override
	public void onBackPressed() {
		if (mCurrentFragment == null || !mCurrentFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		BeltarioMultimediaDataManager.getInstance().stopScan();
		super.onDestroy();
	}
}
