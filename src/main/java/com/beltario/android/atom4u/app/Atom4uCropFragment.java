/*
 * ATOM4U_CROP: shows the file last tapped in the explorer under the crop box. Done crops the box
 * out of the shown picture and moves on to ATOM4U_CROP_DONE, which saves it; back returns to the
 * menu without saving.
 */
package com.beltario.android.atom4u.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.beltario.android.app.BeltarioFragment;
import com.beltario.android.atom4u_LITE.R;
import com.beltario.android.atom4u_LITE.view.BoxControlView;
import com.beltario.android.atom4u_LITE.view.TouchImageView;
import com.beltario.image.CropLoadImage;

public class Atom4uCropFragment extends BeltarioFragment {
	/** The picture CropLoadImage loaded, which BoxControlView crops. */
	private static Bitmap mLoadedBitmap = null;

	private TouchImageView mImageView;
	private BoxControlView mBoxControlView;

	/**
	 * Static, so the picture outlives this screen; it is null until the first load completes.
	 */
	public static Bitmap retBitmap() {
		return mLoadedBitmap;
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.atom4u_fragment_crop, container, false);
		mImageView = (TouchImageView) view.findViewById(R.id.crop_image_view);
		mBoxControlView = (BoxControlView) view.findViewById(R.id.crop_box_view);
		// Without this the action bar never asks onCreateOptionsMenu for the Done item.
		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void initFragment() {
		setActionbar();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The longer side of the display is passed, so 1080 by 1920 gives 1920 whatever the
		// orientation.
		new CropLoadImage(mImageView, mBoxControlView, Math.max(metrics.widthPixels, metrics.heightPixels)) {
			@Override
			protected void onPostExecute(Bitmap result) {
				// Stored before the loader's own handling runs; until this point Done is ignored.
				mLoadedBitmap = result;
				super.onPostExecute(result);
			}
		}.execute(null, Atom4uExplorerFragment.getFilePath());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.atom_action_bar_crop, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A Done tap before the picture has loaded falls through and does nothing.
		if (item.getItemId() == R.id.menu_item_action_bar_crop_done && mLoadedBitmap != null) {
			// The crop must be made first: the next screen's initFragment reads
			// BoxControlView.getCropBitmap within this very changeState call.
			BoxControlView.cropBitmap();
			mFragmentListener.changeState(Atom4uStates.ATOM4U_CROP, Atom4uStates.ATOM4U_CROP_DONE);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onBackPressed() {
		// Nothing is cropped or saved; returning true keeps the activity from running its default
		// back.
		mFragmentListener.changeState(Atom4uStates.ATOM4U_CROP, Atom4uStates.ATOM4U_MENU);
		return true;
	}
}
