/*
 * ATOM4U_INTRO: plays the intro frames, then moves once to the menu.
 */
package com.beltario.android.atom4u.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltario.android.app.BeltarioFragment;
import com.beltario.android.atom4u_LITE.R;
import com.beltario.android.atom4u_LITE.view.SKIAAnimationView;
import com.beltario.listener.AnimationFinishListener;

public class Atom4uIntroFragment extends BeltarioFragment {
	private static final int INTRO_FRAME_COUNT = 3;
	private SKIAAnimationView mAnimationView;
	private boolean mFinished = false;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mAnimationView = new SKIAAnimationView(getActivity());
		mAnimationView.setResId(R.drawable.intro_frame_0, INTRO_FRAME_COUNT);
		// The view calls its listener on every redraw once it has finished, and the listener runs
		// inside a draw pass, so the screen change is posted and made only once.
		mAnimationView.setOnAnimFinishListener(new AnimationFinishListener() {
			@Override
			public void OnFinishAnim() {
				if (!mFinished) {
					mFinished = true;
					mAnimationView.post(new Runnable() {
						@Override
						public void run() {
							mFragmentListener.changeState(Atom4uStates.ATOM4U_INTRO, Atom4uStates.ATOM4U_MENU);
						}
					});
				}
			}
		});
		return mAnimationView;
	}

	@Override
	public void initFragment() {
		mAnimationView.start();
	}
}
