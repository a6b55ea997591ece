/*
 * Shows a grid of directories and their files from the shared multimedia data manager. A tap opens
 * a directory, and a long press on a file starts a multi-select mode; the chosen items are then
 * sent to a save/convert chooser. Click listeners call checkFile and checkDir, which keep
 * mSelectedCount in step with each PathString's select flag; the action bar menu and the chooser
 * built by generateAtomSaveChooser then read that count. generateConvertData copies the selection
 * into the manager before the fragment listener is asked to change state, and the resize sizes,
 * the tapped path and the multiple-choice flag stay in static fields read through the static
 * getters. mExplorerMode decides which menu is inflated and how clicks and back presses act, and
 * every mode change posts a message that rebuilds the options menu.
 */
package com.beltario.android.atom4u.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.beltario.android.app.BeltarioFragment;
import com.beltario.android.atom4u_LITE.R;
import com.beltario.android.atom4u_LITE.config.ConvertMode;
import com.beltario.android.atom4u_LITE.config.GlobalValue;
import com.beltario.android.atom4u_LITE.struct.Directory;
import com.beltario.android.atom4u_LITE.struct.PathString;
import com.beltario.android.multimedia.BeltarioMultimediaDataManager;
import com.beltario.image.ImageAdapter;
import com.beltario.image.ImageCacheManager;

import java.util.List;

public class Atom4uExplorerFragment extends BeltarioFragment {

	private AlertDialog mSelectAtomSaveChooser;
	private AlertDialog mAlertDialog;
	/**
	 * Sizes accepted by a resize dialog. They are static so the static getters can return them
	 * after this fragment hands off through changeState.
	 */
	public static int height_value;
	public static int width_value;
	/**
	 * Reset to false by every initFragment and read through retIsWdtChecked and retIsHgtChecked.
	 */
	public static boolean isWdtChecked = false;
	public static boolean isHgtChecked = false;
	/**
	 * One toast shared by the resize dialogs. It is created on the first error, and later errors
	 * only replace its text, so repeated errors update one toast instead of stacking new ones.
	 */
	private Toast toast;
	private AlertDialog popupMessageDialog;
	private Drawable mCheckBoxIcon;
	/**
	 * Set when the chooser is used: true for a resize with more than one selected item, false for
	 * a single-item resize or a direct save. Read through retIsMultipleChoice.
	 */
	private static boolean isMultipleChoice = false;
	/**
	 * Mirrors the "check" preference. When true, the notice built by external_dialog is skipped
	 * and the save chooser opens directly.
	 */
	private static boolean hideCheck = false;
	/**
	 * Absolute path of the last file tapped outside multi-select mode, returned by getFilePath.
	 */
	private static String selectedFile = "";
	private static final int MESSAGE_UPDATE_OPTIONMENU = 1;
	/**
	 * Chooser index of the resize entry. convertPopup adds that third entry only when some
	 * directory's first item has data type 0.
	 */
	private static int RESIZE_MODE = 2;

	/**
	 * Menu rebuilds are posted here, so invalidateOptionsMenu runs after the current click or
	 * dialog callback returns, not inside it.
	 */
	private final Handler mActionBarHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			case MESSAGE_UPDATE_OPTIONMENU:
				getActivity().invalidateOptionsMenu();
				break;
			}
			return true;
		}
	});

	/**
	 * Pixel size of the selected image, measured when the single-item resize dialog opens. It
	 * seeds the input fields and is the upper bound for them.
	 */
	private int orgWidth = 0;
	private int orgHeight = 0;
	/**
	 * Set to true whenever the single-item resize input is rejected. The click handler dismisses
	 * the dialog afterwards only while this is still false.
	 */
	private boolean resizeInputRejected = false;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.atom4u_fragment_explorer,
				container, false);

		mMDManager = BeltarioMultimediaDataManager.getInstance();

		mGridView = (GridView) ret
				.findViewById(R.id.atom4u_explorer_grid_view);

		mImageCacheManager = new ImageCacheManager(getActivity());

		// The adapter starts on the root directory list; enterToDir and goToRootDir later swap its
		// data.
		mImageAdapter = new ImageAdapter(getActivity(),
				mMDManager.getDirList());
		mImageAdapter.setImageCacheManager(mImageCacheManager);
		mImageAdapter.setContentResolver(getActivity().getContentResolver());

		mGridView.setAdapter(mImageAdapter);

		mGridView.setOnItemClickListener(mGridItemClickListener);
		mGridView.setOnItemLongClickListener(mGridItemLongClickListener);
		mGridView.setScrollingCacheEnabled(true);

		setHasOptionsMenu(true);

		// The chooser is built once here, and rebuilt wherever a flow is cancelled or Up is
		// pressed, because its entry list is fixed when it is built.
		mSelectAtomSaveChooser = generateAtomSaveChooser(getActivity());
		// external_dialog already calls show() while building, so the dialog is dismissed at once
		// and shown later only on demand.
		mAlertDialog = external_dialog();
		mAlertDialog.dismiss();
		// The popup's wording is chosen from the directory list as it stands when the view is
		// created.
		popupMessageDialog = popupMessageFolder();
		popupMessageDialog.dismiss();
		mCheckBoxIcon = getActivity().getResources().getDrawable(
				R.drawable.atom4u_check);
		// Restores the "don't show again" choice that the notice's close button saved.
		SharedPreferences pref = getActivity().getSharedPreferences("check",
				Activity.MODE_PRIVATE);
		hideCheck = pref.getBoolean("check", false);

		return ret;
	}

	@Override
	public void initFragment() {
		setActionbar();
		mExplorerMode = ConvertMode.NONE;

		mImageAdapter.notifyDataSetChanged();
		maxFileCountFlag = false;

		isWdtChecked = false;
		isHgtChecked = false;
	}

	/**
	 * In browse mode, a long press on a directory shows a dialog whose positive button opens the
	 * store listing, and a long press on a file enters OPTIMIZE_MULTIPLE_IMAGES with that file
	 * checked. In multi-select mode, a long press on any item clears the whole selection and
	 * returns to NONE.
	 */
	private AdapterView.OnItemLongClickListener mGridItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterview, View view,
				int itempos, long rowid) {
			boolean ret = false;
			boolean isMovieType = false;
			// Only the first sub-item of each directory is checked; one directory whose first
			// entry has data type 1 is enough to pick the video wording.
			for (Directory directory : mMDManager.getDirList()) {
				List<PathString> subItemList = directory
						.getSubItemList();
				if (subItemList != null && !subItemList.isEmpty()) {
					if (subItemList.get(0).getDataType() == GlobalValue.BELTARIO_DATATYPE_MOVIE) {
						isMovieType = true;
					}
				}
			}
			if (mExplorerMode != ConvertMode.OPTIMIZE_MULTIPLE_IMAGES) {
				PathString path = mImageAdapter.getItem(itempos);
				if (path.isDirectory()) {
					if (isMovieType) {
						new AlertDialog.Builder(getActivity())
								.setTitle(
										getResources().getString(
												R.string.app_name))
								.setIcon(R.drawable.dialog_icon)
								.setMessage(
										getResources()
												.getString(
														R.string.popupmassage_folder_video))
								.setNeutralButton(
										getResources()
												.getString(
														R.string.btn_optimaize_image_cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										})
								.setPositiveButton(
										getResources()
												.getString(
														R.string.btn_optimaize_image_buy),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												Intent myIntent = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse("https://play.google.com/store/apps/details?id=com.beltario.android.atom4u"));
												myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(myIntent);
											}
										}).show();
					} else {
						new AlertDialog.Builder(getActivity())
								.setTitle(
										getResources().getString(
												R.string.app_name))
								.setIcon(R.drawable.dialog_icon)
								.setMessage(
										getResources().getString(
												R.string.popupmassage_folder))
								.setNeutralButton(
										getResources()
												.getString(
														R.string.btn_optimaize_image_cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										})
								.setPositiveButton(
										getResources()
												.getString(
														R.string.btn_optimaize_image_buy),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												Intent myIntent = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse("https://play.google.com/store/apps/details?id=com.beltario.android.atom4u"));
												myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(myIntent);
											}
										}).show();
					}
					// Returning true consumes the long press, so no regular click follows it.
					return true;
				} else if (path.isFile()) {
					// Marks that files are selectable, which the choose menu item requires.
					maxFileCountFlag = true;
					mExplorerMode = ConvertMode.OPTIMIZE_MULTIPLE_IMAGES;
					changeGridViewStatus(true);
					// checkFile always returns true, so the long press on a file is consumed.
					ret = checkFile(view, itempos);
				}
			} else {
				resetSelectedData();
				mExplorerMode = ConvertMode.NONE;
				changeGridViewStatus(false);
				ret = true;
			}

			// Posted after every long press so the title count and the convert item's enabled
			// state follow the new selection.
			mActionBarHandler
					.sendEmptyMessage(MESSAGE_UPDATE_OPTIONMENU);

			return ret;
		}
	};

	/**
	 * A tap on a directory opens it in browse mode and toggles it in multi-select mode. A tap on a
	 * file toggles it in multi-select mode; otherwise that file becomes the selected file and the
	 * save flow starts.
	 */
	private AdapterView.OnItemClickListener mGridItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterview, View view,
				int itempos, long rowid) {
			PathString path = mImageAdapter.getItem(itempos);
			if (path != null) {
				if (path.isDirectory()) {
					maxFileCountFlag = false;
					if (mExplorerMode != ConvertMode.OPTIMIZE_MULTIPLE_IMAGES)
						enterToDir(itempos);
					else
						checkDir(view, itempos);
				}
				else if (path.isFile()) {
					maxFileCountFlag = true;
					if (mExplorerMode == ConvertMode.OPTIMIZE_MULTIPLE_IMAGES)
						checkFile(view, itempos);
					else {
						// Outside multi-select mode the file is selected directly, without
						// checkFile's cap, and its path is kept for getFilePath.
						selectedFile = path.getAbsolutePath();
						path.setSelect(true);
						mSelectedCount++;
						// If the notice is not hidden, it is shown and its close button later
						// opens the chooser. If it is hidden, the chooser opens only when the
						// count has just reached 1, so it is not reopened for a count above 1.
						if (!hideCheck)
							mAlertDialog.show();
						else if (mSelectedCount == 1) {
							mSelectAtomSaveChooser.show();
						}
					}
				}
			}

			mActionBarHandler
					.sendEmptyMessage(MESSAGE_UPDATE_OPTIONMENU);
		}
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// In multi-select mode the title is the count followed by the image_selected string (3
		// selected gives "3" then that text), Up is disabled, and convert is disabled while the
		// count is 0. Browse mode shows the app name with Up enabled.
		switch (mExplorerMode) {
		case OPTIMIZE_MULTIPLE_IMAGES:
			inflater.inflate(R.menu.atom_action_bar_select_image, menu);
			if (mActionBar != null) {
				mActionBar.setTitle(new StringBuilder(String
						.valueOf(mSelectedCount)).append(getResources()
						.getString(R.string.image_selected)).toString());
				mActionBar.setDisplayHomeAsUpEnabled(false);
				mActionBar.setHomeButtonEnabled(false);
			}
			if (mSelectedCount == 0)
				menu.findItem(
						R.id.menu_item_action_provider_action_bar_select_image_convert)
						.setEnabled(false);
			break;

		case NONE:
			inflater.inflate(R.menu.atom_action_bar_explorer_image, menu);
			if (mActionBar != null) {
				mActionBar.setTitle(R.string.app_name);
				mActionBar.setDisplayHomeAsUpEnabled(true);
				mActionBar.setHomeButtonEnabled(true);
			}
			break;

		default:
			break;
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			// The chooser is rebuilt before stepping back so its entries match the directories
			// present now.
			mSelectAtomSaveChooser = generateAtomSaveChooser(getActivity());
			prevStep();
			break;
		}
		case R.id.menu_item_action_provider_action_bar_select_image_choose:
			// Entering multi-select from the menu is allowed only while files are in view or
			// selectable.
			if (maxFileCountFlag) {
				mExplorerMode = ConvertMode.OPTIMIZE_MULTIPLE_IMAGES;
				changeGridViewStatus(true);
				mActionBarHandler
						.sendEmptyMessage(MESSAGE_UPDATE_OPTIONMENU);
			}
			break;

		case R.id.menu_item_action_provider_action_bar_select_image_convert: {
			// Convert follows the same path as a file tap: the notice first unless it is hidden,
			// otherwise the chooser.
			if (!hideCheck) {
				mAlertDialog.show();
				break;
			} else {
				mSelectAtomSaveChooser.show();
			}
		}
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onBackPressed() {
		return prevStep();
	}

	/**
	 * Back steps out one level at a time: it first clears multi-select, then returns from a
	 * subdirectory to the root list, and at the root asks the fragment listener to change state.
	 * It always returns true, so onBackPressed reports the press as handled in every mode.
	 */
	private boolean prevStep() {
		if (mExplorerMode == ConvertMode.OPTIMIZE_MULTIPLE_IMAGES) {
			resetSelectedData();
			changeGridViewStatus(false);
			mExplorerMode = ConvertMode.NONE;
			mActionBarHandler
					.sendEmptyMessage(MESSAGE_UPDATE_OPTIONMENU);
		} else if (mExplorerMode == ConvertMode.NONE) {
			if (mIsRootDir) {
				mFragmentListener.changeState(Atom4uStates.ATOM4U_EXPLORER, Atom4uStates.ATOM4U_MENU);
			} else {
				goToRootDir();
			}
		}
		return true;
	}

	/**
	 * Empties the manager's selected list, zeroes the count, and clears both the directory-level
	 * and the item-level select flags on every directory.
	 */
	private void resetSelectedData() {
		mMDManager.getSelectedList().clear();
		mSelectedCount = 0;

		for (Directory dir : mMDManager.getDirList()) {
			dir.setDirSelect(false);
		}
		for (Directory dir : mMDManager.getDirList()) {
			dir.setSelect(false);
		}
	}

	/**
	 * Copies every selected sub-item of every directory into the manager's selected list, clearing
	 * its select and convert flags and its progress. It then stores convType, the chooser index
	 * (0, 1 or RESIZE_MODE 2), as the save type. With a count of 0 the save type and the manager's
	 * list are left unchanged.
	 */
	public void generateConvertData(int convType) {
		if (mSelectedCount > 0) {
			mMDManager.getSelectedList().clear();
			for (Directory dir : mMDManager.getDirList()) {
				List<PathString> list = dir.getSubItemList();
				for (PathString path : list) {
					if (path.isSelected()) {
						mMDManager.addSelectedList(path);
						path.setSelect(false);
						path.setConvert(false);

						path.setConvertProgress(0);
					}
				}
				dir.setSelect(false);
			}
			for (Directory dir : mMDManager.getDirList()) {
				List<PathString> list = dir.getSubItemList();
				for (PathString path : list) {
					if (path.isSelected()) {
						mMDManager.addSelectedList(path);
						path.setSelect(false);
						path.setConvert(false);
					}
				}
				dir.setSelect(false);
			}
			mMDManager.setSaveType(convType);
		}

		// Zeroed in every case, because the selection now lives in the manager's list.
		mSelectedCount = 0;
	}

	private void enterToDir(int itempos) {
		// Saves the root scroll position for goToRootDir. itempos is then used as an index into
		// getDirList, so the adapter must be showing that list.
		mGridViewRootPosition = mGridView.getFirstVisiblePosition();
		mGridView.smoothScrollToPositionFromTop(0, 0);
		mImageAdapter.setData((mMDManager.getDirList().get(itempos)).getSubItemList());
		mImageAdapter.notifyDataSetChanged();
		mIsRootDir = false;
		maxFileCountFlag = true;
	}

	/**
	 * Scrolls back to the position saved by enterToDir and shows the directory list again. With no
	 * files in view, the choose menu item is disabled.
	 */
	private void goToRootDir() {
		mGridView.smoothScrollToPositionFromTop(mGridViewRootPosition, 0);
		mImageAdapter.setData((mMDManager.getDirList()));
		mImageAdapter.notifyDataSetChanged();
		mIsRootDir = true;
		maxFileCountFlag = false;

	}

	/**
	 * Toggles one file and its check overlay: a checked item shows the icon on a transparent
	 * background, and an unchecked one has no icon and a translucent white background (alpha 64).
	 * Selecting is capped at one item when any directory's first entry has data type 1, and at
	 * mSelectedCountMAX otherwise. For example, with 5 images already selected, a sixth tap leaves
	 * the file unchecked, keeps the count at 5 and shows the limit popup. The method always
	 * returns true.
	 */
	private boolean checkFile(View itemview, int itempos) {
		PathString path = mImageAdapter.getItem(itempos);
		boolean isMovieType = false;
		ImageView imageViewCheckView = (ImageView) itemview
				.findViewById(R.id.quram_image_explorer_item_check);

		if (!path.isSelected()) {
			for (Directory directory : mMDManager.getDirList()) {
				List<PathString> subItemList = directory
						.getSubItemList();
				if (subItemList != null && !subItemList.isEmpty()) {
					if (subItemList.get(0).getDataType() == GlobalValue.BELTARIO_DATATYPE_MOVIE) {
						isMovieType = true;
					}
				}
			}
			if (isMovieType) {
				if (mSelectedCount < 1) {
					path.setSelect(true);
					imageViewCheckView.setImageDrawable(mCheckBoxIcon);
					imageViewCheckView.setBackgroundColor(Color.argb(
							0, 255, 255, 255));
					mSelectedCount++;
					return true;
				} else {
					path.setSelect(false);
					imageViewCheckView.setImageDrawable(null);
					imageViewCheckView.setBackgroundColor(Color.argb(
							64, 255, 255, 255));
					popupMessageDialog.show();
					return true;
				}
			} else {

				if (mSelectedCount < mSelectedCountMAX) {
					path.setSelect(true);
					imageViewCheckView.setImageDrawable(mCheckBoxIcon);
					imageViewCheckView.setBackgroundColor(Color.argb(
							0, 255, 255, 255));
					mSelectedCount++;
					return true;
				} else {
					path.setSelect(false);
					imageViewCheckView.setImageDrawable(null);
					imageViewCheckView.setBackgroundColor(Color.argb(
							64, 255, 255, 255));
					popupMessageDialog.show();
					return true;
				}
			}
		} else {
			path.setSelect(false);
			imageViewCheckView.setImageDrawable(null);
			imageViewCheckView.setBackgroundColor(Color.argb(64, 255,
					255, 255));
			// Deselecting has no cap to check and lowers the count by one.
			mSelectedCount--;
			return true;
		}
	}

	/**
	 * Toggles a whole directory in multi-select mode, so it is called only for directory items,
	 * which are cast to Directory. A fully selected directory is deselected, and any other one
	 * is selected. The count moves by whatever int setDirSelect returns, and no cap is applied
	 * here.
	 */
	private boolean checkDir(View itemview, int itempos) {
		PathString path = mImageAdapter.getItem(itempos);
		ImageView imageViewCheckView = (ImageView) itemview
				.findViewById(R.id.quram_image_explorer_item_check);

		if (((Directory) path).getSelectState() == Directory.SELECTED_ALL) {
			path.setSelect(false);
			imageViewCheckView.setImageDrawable(null);
			imageViewCheckView.setBackgroundColor(Color.argb(64, 255,
					255, 255));
			mSelectedCount -= ((Directory) path)
					.setDirSelect(false);

		} else {
			path.setSelect(true);
			imageViewCheckView.setImageDrawable(mCheckBoxIcon);
			imageViewCheckView.setBackgroundColor(Color.argb(0, 255, 255,
					255));
			mSelectedCount += ((Directory) path)
					.setDirSelect(true);
		}

		return true;
	}

	/**
	 * Cap on selected files when no directory starts with a data type 1 entry; only checkFile
	 * applies it.
	 */
	private int mSelectedCountMAX = 5;

	/**
	 * notifyDataSetChanged makes the visible cells redraw with or without their check overlays.
	 */
	private void changeGridViewStatus(boolean isExecuteConvert) {
		if (isExecuteConvert) {
			mImageAdapter.showCheckBox();
			mImageAdapter.notifyDataSetChanged();
		} else {
			mImageAdapter.hideCheckBox();
			mImageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Chooser entries, whose indices become convType: save to folder (0), overwrite the original
	 * (1), and resize (2) only when some directory's first item has data type 0.
	 */
	private CharSequence[] convertPopup() {
		boolean isImageType = false;

		for (Directory directory : mMDManager.getDirList()) {
			List<PathString> subItemList = directory
					.getSubItemList();
			if (subItemList != null && !subItemList.isEmpty()) {
				if (subItemList.get(0).getDataType() == GlobalValue.BELTARIO_DATATYPE_IMAGE) {
					isImageType = true;
				}
			}
		}

		CharSequence[] convertMenus;
		// RESIZE_MODE : 2
		if (isImageType) {
			convertMenus = new CharSequence[] {
					getResources().getString(R.string.save_to_atom4u_folder),
					getResources().getString(R.string.overwrite_original),
					getResources().getString(R.string.resize_dialog_title) };
		} else {
			convertMenus = new CharSequence[] {
					getResources().getString(R.string.save_to_atom4u_folder),
					getResources().getString(R.string.overwrite_original) };
		}

		return convertMenus;
	}

	/**
	 * Builds the single-choice save dialog. The resize entry opens a size dialog, a single-item
	 * one when the count is 1 and a multi-item one when it is greater. Any other entry converts
	 * immediately. The chooser dismisses itself after every choice.
	 */
	private AlertDialog generateAtomSaveChooser(Context context) {

		AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
		alt_bld.setTitle(getResources().getString(R.string.save_as));
		alt_bld.setSingleChoiceItems(convertPopup(), -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							final int item) {

						// A single-item resize decodes the selected file to read its original
						// size, which seeds the inputs and limits them.
						if (item == RESIZE_MODE && mSelectedCount == 1) { // Single

							isMultipleChoice = false;

							for (Directory dir : mMDManager
									.getDirList()) {
								List<PathString> list = dir
										.getSubItemList();
								for (PathString path : list) {
									if (path.isSelected()) {
										Bitmap b = BitmapFactory
												.decodeFile(path
														.toString());
										orgWidth = b.getWidth();
										orgHeight = b.getHeight();
										// With a count of 1 there is one selected file, so the
										// break ends the scan of its directory after it is
										// decoded.
										break;
									}
								}
							}

							final AlertDialog.Builder ad = new AlertDialog.Builder(
									getActivity());
							ad.setTitle(getResources()
									.getString(R.string.resize_dialog_title));

							LayoutInflater inflater = (LayoutInflater) getActivity()
									.getSystemService(
											Context.LAYOUT_INFLATER_SERVICE);
							View layout = inflater
									.inflate(
											R.layout.resize_edittext,
											(ViewGroup) getActivity()
													.findViewById(
															R.id.resize_edittext));

							ad.setView(layout);
							final EditText tv_width = (EditText) layout
									.findViewById(R.id.editText1);
							final EditText tv_height = (EditText) layout
									.findViewById(R.id.editText2);

							CheckBox rb_w = (CheckBox) layout
									.findViewById(R.id.checkBox1);
							CheckBox rb_h = (CheckBox) layout
									.findViewById(R.id.checkBox2);

							// Both resize dialogs hide the layout's check boxes and use only the
							// two number fields.
							rb_w.setVisibility(View.GONE);
							rb_h.setVisibility(View.GONE);

							tv_width.setText(Integer.toString(orgWidth));
							tv_height.setText(Integer.toString(orgHeight));

							// Cancelling the size dialog, by the back key or the cancel button,
							// resets everything: a new chooser, a cleared selection, browse mode
							// and a rebuilt menu.
							ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									mSelectAtomSaveChooser = generateAtomSaveChooser(getActivity());

									resetSelectedData();

									changeGridViewStatus(false);
									mExplorerMode = ConvertMode.NONE;
									mActionBarHandler
											.sendEmptyMessage(MESSAGE_UPDATE_OPTIONMENU);
								}
							});

							ad.setNeutralButton(
									getResources()
											.getString(
													R.string.btn_optimaize_image_cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											mSelectAtomSaveChooser = generateAtomSaveChooser(getActivity());
											resetSelectedData();

											changeGridViewStatus(false);
											mExplorerMode = ConvertMode.NONE;
											mActionBarHandler
													.sendEmptyMessage(MESSAGE_UPDATE_OPTIONMENU);
											dialog.cancel();
										}
									});

							// The positive button gets an empty listener here, and its real
							// handler is attached after show(). AlertDialog creates its buttons
							// only once the dialog is shown, and replacing the listener keeps the
							// dialog open when input is rejected.
							ad.setPositiveButton(
									getResources().getString(
											R.string.btn_optimaize_image_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});

							final AlertDialog alertDialog = ad.create();
							alertDialog.show();

							alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
									.setOnClickListener(
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													try {

														// Both fields must parse and lie between 1 and the
														// original size. For a 1920x1080 image, 800x600 is
														// accepted, 2000x600 gets the too-large toast, 0x600
														// the greater-than-zero toast, and empty or
														// non-numeric text the try-again toast through
														// NumberFormatException.
														width_value = Integer
																.parseInt(tv_width
																		.getText()
																		.toString());
														height_value = Integer
																.parseInt(tv_height
																		.getText()
																		.toString());

														if (width_value <= 0
																|| height_value <= 0) {

															if (toast == null) {
																toast = Toast
																		.makeText(
																				getActivity()
																						.getApplicationContext(),
																				getResources()
																						.getString(
																								R.string.resize_dialog_than_to_zero),
																				Toast.LENGTH_SHORT);
															} else {
																toast.setText(getResources()
																		.getString(
																				R.string.resize_dialog_than_to_zero));
															}
															toast.show();
															resizeInputRejected = true;

														} else if (width_value > orgWidth
																|| height_value > orgHeight) {

															if (toast == null) {
																toast = Toast
																		.makeText(
																				getActivity()
																						.getApplicationContext(),
																				getResources()
																						.getString(
																								R.string.resize_dialog_larger),
																				Toast.LENGTH_SHORT);
															} else {
																toast.setText(getResources()
																		.getString(
																				R.string.resize_dialog_larger));
															}
															toast.show();
															resizeInputRejected = true;

														} else {
															alertDialog
																	.dismiss();

															// item equals RESIZE_MODE here, so the stored save
															// type is 2.
															generateConvertData(item);

															mFragmentListener
																	.changeState(Atom4uStates.ATOM4U_EXPLORER, Atom4uStates.ATOM4U_RESULT);
														}
													} catch (NumberFormatException e) {
														Log.i("quram",
																"NumberFormatException");
														if (toast == null) {
															toast = Toast
																	.makeText(
																			getActivity()
																					.getApplicationContext(),
																			getResources()
																					.getString(
																							R.string.resize_dialog_try_again),
																			Toast.LENGTH_SHORT);
														} else {
															toast.setText(getResources()
																	.getString(
																			R.string.resize_dialog_try_again));
														}
														toast.show();
														resizeInputRejected = true;
													}
													if (!resizeInputRejected)
														alertDialog.dismiss();
												}
											});

						} else if (item == RESIZE_MODE && mSelectedCount > 1) { // MultipleChoice

							isMultipleChoice = true;

							final AlertDialog.Builder ad = new AlertDialog.Builder(
									getActivity());
							ad.setTitle(getResources().getString(
									R.string.resize_dialog_title));

							LayoutInflater inflater = (LayoutInflater) getActivity()
									.getSystemService(
											Context.LAYOUT_INFLATER_SERVICE);
							View layout = inflater
									.inflate(
											R.layout.resize_edittext,
											(ViewGroup) getActivity()
													.findViewById(
															R.id.resize_edittext));

							ad.setView(layout);
							final EditText et_width = (EditText) layout
									.findViewById(R.id.editText1);
							final EditText et_height = (EditText) layout
									.findViewById(R.id.editText2);
							et_width.setText("1");
							et_height.setText("1");

							CheckBox rb_w = (CheckBox) layout
									.findViewById(R.id.checkBox1);
							CheckBox rb_h = (CheckBox) layout
									.findViewById(R.id.checkBox2);

							rb_w.setVisibility(View.GONE);
							rb_h.setVisibility(View.GONE);

							ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									mSelectAtomSaveChooser = generateAtomSaveChooser(getActivity());
									resetSelectedData();

									changeGridViewStatus(false);
									mExplorerMode = ConvertMode.NONE;
									mActionBarHandler
											.sendEmptyMessage(MESSAGE_UPDATE_OPTIONMENU);
								}
							});

							ad.setNeutralButton(
									getResources()
											.getString(
													R.string.btn_optimaize_image_cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											mSelectAtomSaveChooser = generateAtomSaveChooser(getActivity());
											resetSelectedData();

											changeGridViewStatus(false);
											mExplorerMode = ConvertMode.NONE;
											mActionBarHandler
													.sendEmptyMessage(MESSAGE_UPDATE_OPTIONMENU);
											dialog.cancel();
										}
									});

							ad.setPositiveButton(
									getResources().getString(
											R.string.btn_optimaize_image_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});

							final AlertDialog alertDialog = ad.create();
							alertDialog.show();

							alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
									.setOnClickListener(
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													String sw = et_width
															.getText()
															.toString();
													String sh = et_height
															.getText()
															.toString();
													// An empty field or a number too long for an int shows
													// the try-again toast; a value below 1 shows the
													// greater-than-zero toast.
													if (sw.getBytes().length <= 0
															|| sh.getBytes().length <= 0) {
														if (toast == null) {
															toast = Toast
																	.makeText(
																			getActivity()
																					.getApplicationContext(),
																			getResources()
																					.getString(
																							R.string.resize_dialog_try_again),
																			Toast.LENGTH_SHORT);
														} else {
															toast.setText(getResources()
																	.getString(
																			R.string.resize_dialog_try_again));
														}
														toast.show();
													} else {

														try {
															width_value = Integer
																	.parseInt(sw
																			.toString());
															height_value = Integer
																	.parseInt(sh
																			.toString());
														} catch (NumberFormatException e) {
															if (toast == null) {
																toast = Toast.makeText(getActivity().getApplicationContext(),
																		getResources().getString(R.string.resize_dialog_try_again),
																		Toast.LENGTH_SHORT);
															} else {
																toast.setText(getResources().getString(R.string.resize_dialog_try_again));
															}
															toast.show();
															return;
														}

														if (width_value < 1
																|| height_value < 1) {

															if (toast == null) {
																toast = Toast
																		.makeText(
																				getActivity()
																						.getApplicationContext(),
																				getResources()
																						.getString(
																								R.string.resize_dialog_than_to_zero),
																				Toast.LENGTH_SHORT);
															} else {
																toast.setText(getResources()
																		.getString(
																				R.string.resize_dialog_than_to_zero));
															}
															toast.show();
														} else {
															alertDialog
																	.dismiss();

															generateConvertData(item);

															mFragmentListener
																	.changeState(Atom4uStates.ATOM4U_EXPLORER, Atom4uStates.ATOM4U_RESULT);
														}
													}
												}
											});
						} else if (item != RESIZE_MODE) {
							isMultipleChoice = false;
							generateConvertData(item);

							mFragmentListener.changeState(Atom4uStates.ATOM4U_EXPLORER, Atom4uStates.ATOM4U_RESULT);
						}

						// Closes the chooser after any choice; a resize choice continues in its
						// size dialog.
						mSelectAtomSaveChooser.dismiss();
					}
				});

		alt_bld.setCancelable(true);

		AlertDialog alt_dlg = alt_bld.create();
		alt_dlg.setCanceledOnTouchOutside(true);
		// Cancelling the chooser in browse mode clears the selection made by the file tap. In
		// multi-select mode the checks stay, so the user can choose again.
		alt_dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mExplorerMode != ConvertMode.OPTIMIZE_MULTIPLE_IMAGES) {
					resetSelectedData();
				}
			}
		});

		return alt_dlg;
	}

	/**
	 * Static accessors that let other screens read the choices made here after changeState.
	 * Because the fields are static, the values outlive any one fragment instance.
	 */
	public static String getFilePath() {
		return selectedFile;
	}

	public static int getWidthValue() {
		return width_value;
	}

	public static int getHeightValue() {
		return height_value;
	}

	public static boolean retIsMultipleChoice() {
		return isMultipleChoice;
	}

	public static boolean retIsWdtChecked() {
		return isWdtChecked;
	}

	public static boolean retIsHgtChecked() {
		return isHgtChecked;
	}

	/**
	 * Builds and shows the notice dialog. Its close button saves the "don't show again" box into
	 * the "check" preference, updates hideCheck, and opens the chooser, so the notice stands in
	 * front of the chooser until it is hidden.
	 */
	private AlertDialog external_dialog() {

		final AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
		ad.setTitle(getResources().getString(R.string.resize_dialog_sdcard_title));

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.external_dont_show_again,
				(ViewGroup) getActivity().findViewById(R.id.external_main));

		ad.setView(layout);

		final CheckBox cb = (CheckBox) layout
				.findViewById(R.id.external_hideCheckBox);

		Button closeBtn = (Button) layout.findViewById(R.id.btnExternalGuideClose);

		// The dialog cannot be cancelled, so the close button is the only way out and the chooser
		// always follows it.
		ad.setCancelable(false);

		final AlertDialog dialog = ad.create();
		dialog.show();

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences pref = getActivity().getSharedPreferences("check",
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();

				hideCheck = cb.isChecked();
				editor.putBoolean("check", hideCheck);
				editor.commit();
				dialog.dismiss();
				mSelectAtomSaveChooser.show();
			}
		});

		return dialog;
	}

	/**
	 * Builds, without showing, the limit popup that checkFile shows. The video wording is used
	 * when any directory's first item has data type 1. Cancel closes the popup, and the positive
	 * button opens the store listing in a new task.
	 */
	private AlertDialog popupMessageFolder() {
		boolean isMovieType = false;
		for (Directory directory : mMDManager.getDirList()) {
			List<PathString> subItemList = directory
					.getSubItemList();
			if (subItemList != null && !subItemList.isEmpty()) {
				if (subItemList.get(0).getDataType() == GlobalValue.BELTARIO_DATATYPE_MOVIE) {
					isMovieType = true;
				}
			}
		}

		AlertDialog b;
		if (isMovieType) {
			final AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
			ad.setTitle(getResources().getString(R.string.app_name));
			ad.setIcon(R.drawable.dialog_icon);
			ad.setMessage(getResources().getString(
					R.string.popupmassage_image_video));
			ad.setNeutralButton(getResources().getString(R.string.btn_optimaize_image_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			ad.setPositiveButton(getResources().getString(R.string.btn_optimaize_image_buy),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent myIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("https://play.google.com/store/apps/details?id=com.beltario.android.atom4u"));
							myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(myIntent);
						}
					});

			b = ad.create();
		} else {
			final AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
			ad.setTitle(getResources().getString(R.string.app_name));
			ad.setIcon(R.drawable.dialog_icon);
			ad.setMessage(getResources().getString(R.string.popupmassage_image));
			ad.setNeutralButton(getResources().getString(R.string.btn_optimaize_image_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			ad.setPositiveButton(getResources().getString(R.string.btn_optimaize_image_buy),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent myIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("https://play.google.com/store/apps/details?id=com.beltario.android.atom4u"));
							myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(myIntent);
						}
					});

			b = ad.create();
		}
		return b;
	}

	/**
	 * True while files are in view or selectable; it gates the choose menu item and is reset on
	 * each initFragment.
	 */
	private boolean maxFileCountFlag = false;
	/**
	 * True while the adapter shows the directory list; prevStep uses it to choose between
	 * goToRootDir and leaving the screen.
	 */
	private boolean mIsRootDir = true;

	private ConvertMode mExplorerMode = ConvertMode.NONE;

	/**
	 * First visible root position, saved by enterToDir and restored by goToRootDir.
	 */
	private int mGridViewRootPosition = 0;

	/**
	 * Running count kept by checkFile, checkDir and file taps. It drives the title, the convert
	 * item's enabled state and the choice between single and multiple resize.
	 */
	private int mSelectedCount = 0;

	protected GridView mGridView = null;
	protected ImageCacheManager mImageCacheManager = null;

	protected ImageAdapter mImageAdapter = null;

	protected BeltarioMultimediaDataManager mMDManager = null;
}
