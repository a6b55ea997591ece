/*
 * ATOM4U_CROP_DONE: saves the crop box's picture as <name>_crop.jpg in the Atom4u folder, hands it
 * to the media scanner, names it in a toast and returns to the menu.
 */
package com.beltario.android.atom4u.app;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.beltario.android.app.BeltarioFragment;
import com.beltario.android.atom4u_LITE.config.GlobalValue;
import com.beltario.android.atom4u_LITE.view.BoxControlView;
import com.beltario.device.BeltarioMediaScannerManager;
import com.lorrovia.utils.AtomUtils;

import java.io.File;

/**
 * The view is empty because initFragment does all the work and leaves for the menu straight away,
 * so this screen is never left on display.
 */
public class Atom4uCropDoneFragment extends BeltarioFragment {
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(getActivity());
	}

	@Override
	public void initFragment() {
		// Only the file's name is kept; the saved copy always goes to the Atom4u folder, not next
		// to the original.
		String name = new File(Atom4uExplorerFragment.getFilePath()).getName();
		int dot = name.lastIndexOf('.');
		File dir = new File(Environment.getExternalStorageDirectory(), "Atom4u");
		dir.mkdirs();
		// The extension is cut only when the dot is past the first character, so "photo.png"
		// becomes "photo_crop.jpg" and "a.b.jpg" becomes "a.b_crop.jpg", while ".hidden" becomes
		// ".hidden_crop.jpg".
		String dstPath = new File(dir, (dot > 0 ? name.substring(0, dot) : name) + "_crop.jpg").getAbsolutePath();

		// A result above zero counts as a written file; only then is it scanned and named in a
		// toast.
		if (AtomUtils.compressToAtomJPEG(BoxControlView.getCropBitmap(), dstPath, new AtomUtils.AtomOptions()) > 0) {
			BeltarioMediaScannerManager.updateMediaScanner(getActivity(), dstPath, GlobalValue.BELTARIO_DATATYPE_IMAGE);
			Toast.makeText(getActivity(), dstPath, Toast.LENGTH_SHORT).show();
		}
		// The menu follows whether or not the save worked.
		mFragmentListener.changeState(Atom4uStates.ATOM4U_CROP_DONE, Atom4uStates.ATOM4U_MENU);
	}
}
