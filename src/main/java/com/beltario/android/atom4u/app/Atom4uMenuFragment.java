/*
 * ATOM4U_MENU: the app's main menu. Image and Video open the explorer in that data mode, Storage
 * and Settings show their views over the menu, Help and Crop change screens. Back closes an open
 * settings page, then the settings, and on the plain menu is left to the activity.
 */
package com.beltario.android.atom4u.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.beltario.android.app.BeltarioFragment;
import com.beltario.android.atom4u_LITE.R;
import com.beltario.android.atom4u_LITE.utils.SettingsListView;
import com.beltario.android.atom4u_LITE.utils.StorageInfoView;
import com.beltario.android.multimedia.BeltarioMultimediaDataManager;

public class Atom4uMenuFragment extends BeltarioFragment implements View.OnClickListener {
	private StorageInfoView mStorageInfoView;
	private SettingsListView mSettingsListView;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.atom4u_fragment_menu, container, false);
		mStorageInfoView = (StorageInfoView) view.findViewById(R.id.menu_storage_info_view);
		mSettingsListView = (SettingsListView) view.findViewById(R.id.menu_settings_list_view);
		// Every one of these six ids must exist in this layout, or setOnClickListener has no view
		// to call; each click lands in onClick.
		for (int id : new int[] { R.id.menu_image_button, R.id.menu_video_button, R.id.menu_storage_button,
				R.id.menu_settings_button, R.id.menu_help_button, R.id.menu_crop_button }) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void initFragment() {
		setActionbar();
		// getActivity().getActionBar() can be null, for example under a theme without one, so the
		// title step is skipped then.
		if (mActionBar != null) {
			mActionBar.setTitle(R.string.app_name);
			// The menu is the top screen, so the up and home affordances are turned off.
			mActionBar.setDisplayHomeAsUpEnabled(false);
			mActionBar.setHomeButtonEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_image_button:
			openExplorer(Atom4uStates.ATOM4U_EXPLORER_IMAGE);
			break;
		case R.id.menu_video_button:
			openExplorer(Atom4uStates.ATOM4U_EXPLORER_MOVIE);
			break;
		case R.id.menu_storage_button:
			// The figures are refreshed on each tap, so the view shows the space as it stands now.
			mStorageInfoView.setData();
			mStorageInfoView.setVisibility(View.VISIBLE);
			break;
		case R.id.menu_settings_button:
			mSettingsListView.setVisibility(View.VISIBLE);
			break;
		case R.id.menu_help_button:
			mFragmentListener.changeState(Atom4uStates.ATOM4U_MENU, Atom4uStates.ATOM4U_HELP);
			break;
		case R.id.menu_crop_button:
			// With no file chosen in the explorer a toast is shown and the screen stays.
			if (Atom4uExplorerFragment.getFilePath().length() == 0) {
				Toast.makeText(getActivity(), R.string.no_file_selected, Toast.LENGTH_SHORT).show();
			} else {
				mFragmentListener.changeState(Atom4uStates.ATOM4U_MENU, Atom4uStates.ATOM4U_CROP);
			}
			break;
		}
	}

	private void openExplorer(int dataMode) {
		// The mode must be set before the state change, because the explorer's createView reads
		// the data as soon as the screen is built.
		BeltarioMultimediaDataManager.getInstance().setDataMode(dataMode);
		mFragmentListener.changeState(Atom4uStates.ATOM4U_MENU, Atom4uStates.ATOM4U_EXPLORER);
	}

	@Override
	public boolean onBackPressed() {
		// isShown is true only while the list and all of its parents are visible.
		if (mSettingsListView.isShown()) {
			// A result of 0 hides the whole list; any other result leaves it shown. Back is taken
			// either way.
			if (mSettingsListView.onBackPressed() == 0) {
				mSettingsListView.setVisibility(View.GONE);
			}
			return true;
		}
		// With the settings closed, back goes to the activity; an open storage view does not stop
		// this.
		return false;
	}
}
