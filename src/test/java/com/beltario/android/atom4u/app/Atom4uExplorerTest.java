/*
 * Drives the picture and video explorer through its folder grid, file grid, select mode, dialogs
 * and hand-off to the result screen. Each test writes files under external storage, starts the app
 * at the menu and opens the explorer. The first tap on cell 0 opens a folder, and later taps or
 * long presses act on files. Several tests read the shared BeltarioMultimediaDataManager singleton
 * and the explorer's static getters to see what was handed on. The resize tests reach their dialog
 * through a notice, then a chooser, then the resize entry.
 */
package com.beltario.android.atom4u.app;

import static com.beltario.android.atom4u.app.AppTestSupport.cell;
import static com.beltario.android.atom4u.app.AppTestSupport.grid;
import static com.beltario.android.atom4u.app.AppTestSupport.longPress;
import static com.beltario.android.atom4u.app.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.android.atom4u_LITE.R;
import com.beltario.android.atom4u_LITE.struct.PathString;
import com.beltario.android.multimedia.BeltarioMultimediaDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Atom4uExplorerTest {
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Writes the given number of camera pictures plus one more in a second folder, so the folder
     * grid has two entries.
     */
    private static Atom4uActivity openPictures(int pictures) throws Exception {
        for (int i = 0; i < pictures; i++) {
            AppTestSupport.writePicture("DCIM/Camera/p" + i + ".jpg", 120, 90, i);
        }
        AppTestSupport.writePicture("Pictures/Trips/t.jpg", 90, 120, 9);
        Atom4uActivity activity = AppTestSupport.startToMenu();
        activity.findViewById(R.id.menu_image_button).performClick();
        AppTestSupport.idle();
        return activity;
    }

    private static Atom4uExplorerFragment explorer(Atom4uActivity activity) {
        return (Atom4uExplorerFragment) AppTestSupport.current(activity);
    }

    /**
     * A cell counts as checked when its check image has any drawable set.
     */
    private static boolean checked(Atom4uActivity activity, int position) {
        return ((ImageView) cell(activity, position).findViewById(R.id.quram_image_explorer_item_check)).getDrawable() != null;
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Waits for every cell's thumbnail, then checks that every cell has the thumbnail size's height. */
    private static void assertCellsShareTheThumbnailHeight(Atom4uActivity activity) throws Exception {
        // Waits for every thumbnail first, because heights are only checked once the pictures are
        // loaded.
        int size = activity.getResources().getDimensionPixelSize(R.dimen.quram_image_explorer_grid_thumbnail_size);
        for (int i = 0; i < grid(activity).getChildCount(); i++) {
            ImageView thumbnail = (ImageView) cell(activity, i).findViewById(R.id.quram_image_explorer_thumbnail);
            AppTestSupport.waitUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
        }
        for (int i = 0; i < grid(activity).getChildCount(); i++) {
            assertEquals(size, cell(activity, i).getHeight());
        }
    }

    @Test
    public void browsesFoldersAndTheirFilesWithThumbnails() throws Exception {
        Atom4uActivity activity = openPictures(2);
        // Two folders: Camera and the folder holding the extra picture.
        assertEquals(2, grid(activity).getAdapter().getCount());
        TextView name = (TextView) cell(activity, 0).findViewById(R.id.quram_image_explorer_item_name);
        assertEquals("Camera", name.getText().toString());
        // Index 0 of the compound drawables is the left one, so the folder name carries an icon
        // beside it.
        assertNotNull(name.getCompoundDrawables()[0]);
        ImageView folderThumbnail = (ImageView) cell(activity, 0).findViewById(R.id.quram_image_explorer_thumbnail);
        AppTestSupport.waitUntil(() -> folderThumbnail.getDrawable() instanceof BitmapDrawable);

        // Opening the folder swaps the grid to its two files, with p0.jpg first.
        tap(activity, 0);
        assertEquals(2, grid(activity).getAdapter().getCount());
        assertEquals("p0.jpg", ((PathString) grid(activity).getAdapter().getItem(0)).getName());
        assertCellsShareTheThumbnailHeight(activity);

        // The first back returns to the folder grid and the second back returns to the menu.
        AppTestSupport.back(activity);
        assertEquals("Camera", ((PathString) grid(activity).getAdapter().getItem(0)).getName());
        assertCellsShareTheThumbnailHeight(activity);
        AppTestSupport.back(activity);
        assertTrue(AppTestSupport.current(activity) instanceof Atom4uMenuFragment);
    }

    @Test
    public void browsesVideoFoldersWithoutThumbnails() throws Exception {
        AppTestSupport.writeBytes("Movies/clip.mp4", 4000);
        Atom4uActivity activity = AppTestSupport.startToMenu();
        activity.findViewById(R.id.menu_video_button).performClick();
        // Opens the Movies folder. Its one clip is listed with data type 1.
        tap(activity, 0);
        assertEquals("clip.mp4", ((PathString) grid(activity).getAdapter().getItem(0)).getName());
        assertEquals(1, ((PathString) grid(activity).getAdapter().getItem(0)).getDataType());
        AppTestSupport.back(activity);
        AppTestSupport.back(activity);
        assertTrue(AppTestSupport.current(activity) instanceof Atom4uMenuFragment);
    }

    @Test
    public void picksUpToFivePicturesAndLongPressOrBackClears() throws Exception {
        Atom4uActivity activity = openPictures(6);
        // The convert item exists only in select mode.
        assertNull(AppTestSupport.menuItem(activity, R.id.menu_item_action_provider_action_bar_select_image_convert));
        // The tap opens the folder and the long press then enters select mode with cell 0 picked.
        tap(activity, 0);
        longPress(activity, 0);
        ActionBar bar = activity.getActionBar();
        // The title is the count followed by the selected-image text, and up navigation is turned
        // off while selecting.
        assertEquals("1" + string(R.string.image_selected), bar.getTitle().toString());
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertTrue(checked(activity, 0));

        // Taps cells 1 to 5. The first four are picked, which makes five, and the fifth tap is
        // refused with a dialog.
        for (int i = 1; i < 6; i++) {
            tap(activity, i);
        }
        assertFalse(checked(activity, 5));
        assertEquals(string(R.string.popupmassage_image), message(latestDialog()));
        assertEquals("5" + string(R.string.image_selected), bar.getTitle().toString());
        latestDialog().dismiss();

        // Tapping a picked cell unpicks it, so the count drops to 4.
        tap(activity, 4);
        assertFalse(checked(activity, 4));
        assertEquals("4" + string(R.string.image_selected), bar.getTitle().toString());

        // A long press while selecting leaves select mode, bringing back the app name and the
        // choose item.
        longPress(activity, 2);
        assertEquals(string(R.string.app_name), bar.getTitle().toString());
        assertNotNull(AppTestSupport.menuItem(activity, R.id.menu_item_action_provider_action_bar_select_image_choose));

        // Choose enters select mode with nothing picked, so convert stays disabled until one tap
        // picks a file.
        AppTestSupport.pick(activity, AppTestSupport.menuItem(activity, R.id.menu_item_action_provider_action_bar_select_image_choose));
        assertFalse(AppTestSupport.menuItem(activity, R.id.menu_item_action_provider_action_bar_select_image_convert).isEnabled());
        tap(activity, 1);
        assertTrue(AppTestSupport.menuItem(activity, R.id.menu_item_action_provider_action_bar_select_image_convert).isEnabled());
        // Back leaves select mode and unpicks every file.
        AppTestSupport.back(activity);
        assertFalse(((PathString) grid(activity).getAdapter().getItem(1)).isSelected());
        assertEquals(string(R.string.app_name), bar.getTitle().toString());
    }

    @Test
    public void chooseEntersSelectModeOnlyWhileFilesAreInView() throws Exception {
        Atom4uActivity activity = openPictures(1);
        // In the folder grid, choose does not enter select mode.
        AppTestSupport.pick(activity, AppTestSupport.menuItem(activity, R.id.menu_item_action_provider_action_bar_select_image_choose));
        assertNull(AppTestSupport.menuItem(activity, R.id.menu_item_action_provider_action_bar_select_image_convert));
        tap(activity, 0);
        AppTestSupport.pick(activity, AppTestSupport.menuItem(activity, R.id.menu_item_action_provider_action_bar_select_image_choose));
        assertNotNull(AppTestSupport.menuItem(activity, R.id.menu_item_action_provider_action_bar_select_image_convert));
    }

    @Test
    public void videoModeCapsThePickAtOneVideo() throws Exception {
        AppTestSupport.writeBytes("Movies/a.mp4", 4000);
        AppTestSupport.writeBytes("Movies/b.mp4", 4000);
        Atom4uActivity activity = AppTestSupport.startToMenu();
        activity.findViewById(R.id.menu_video_button).performClick();
        tap(activity, 0);
        // In video mode the second pick is refused, and the first stays the only one.
        longPress(activity, 0);
        tap(activity, 1);
        assertTrue(checked(activity, 0));
        assertFalse(checked(activity, 1));
        assertEquals(string(R.string.popupmassage_image_video), message(latestDialog()));
    }

    @Test
    public void longPressOnAFolderOffersTheFullVersion() throws Exception {
        Atom4uActivity activity = openPictures(1);
        longPress(activity, 0);
        AlertDialog dialog = latestDialog();
        assertEquals(string(R.string.popupmassage_folder), message(dialog));
        // The positive button starts a view intent for the app's full version on the store.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.beltario.android.atom4u", store.getDataString());

        longPress(activity, 0);
        // The neutral button only closes the dialog and starts nothing.
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppTestSupport.idle();
        assertFalse(latestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void longPressOnAVideoFolderNamesVideos() throws Exception {
        AppTestSupport.writeBytes("Movies/a.mp4", 4000);
        Atom4uActivity activity = AppTestSupport.startToMenu();
        activity.findViewById(R.id.menu_video_button).performClick();
        longPress(activity, 0);
        assertEquals(string(R.string.popupmassage_folder_video), message(latestDialog()));
    }

    @Test
    public void noticeLeadsToTheChooserAndItsHiddenChoiceHoldsOnANewStart() throws Exception {
        Atom4uActivity activity = openPictures(1);
        // The second tap opens the tapped picture, and its full path becomes the explorer's file
        // path.
        tap(activity, 0);
        tap(activity, 0);
        assertEquals(AppTestSupport.external("DCIM/Camera/p0.jpg").getAbsolutePath(), Atom4uExplorerFragment.getFilePath());
        // The first dialog is the notice, recognised by its external_main view. Closing it with
        // true stores true under "check" in the "check" preferences.
        assertNotNull(latestDialog().findViewById(R.id.external_main));
        AppTestSupport.closeNotice(true);
        assertTrue(activity.getSharedPreferences("check", 0).getBoolean("check", false));
        AlertDialog chooser = latestDialog();
        assertTrue(chooser.isShowing());
        // The chooser has three entries, and the third opens the resize dialog.
        assertEquals(3, chooser.getListView().getAdapter().getCount());
        assertEquals(string(R.string.resize_dialog_title), chooser.getListView().getAdapter().getItem(2));
        chooser.cancel();
        AppTestSupport.idle();

        // A new start reads the stored choice, so the chooser comes up directly with no notice.
        Atom4uActivity again = AppTestSupport.startToMenu();
        again.findViewById(R.id.menu_image_button).performClick();
        tap(again, 0);
        tap(again, 0);
        assertEquals(3, latestDialog().getListView().getAdapter().getCount());
        assertNull(latestDialog().findViewById(R.id.external_main));
    }

    @Test
    public void videoChooserHasNoResizeAndOverwriteHandsOnTheVideo() throws Exception {
        AppTestSupport.writeBytes("Movies/a.mp4", 4000);
        Atom4uActivity activity = AppTestSupport.startToMenu();
        activity.findViewById(R.id.menu_video_button).performClick();
        tap(activity, 0);
        tap(activity, 0);
        AppTestSupport.closeNotice(false);
        assertEquals(2, latestDialog().getListView().getAdapter().getCount());
        // Entry 1 hands the video on with save type 1 and opens the result screen.
        AppTestSupport.choose(1);
        BeltarioMultimediaDataManager manager = BeltarioMultimediaDataManager.getInstance();
        assertEquals(1, manager.getSaveType());
        assertEquals("a.mp4", manager.getSelectedListAt(0).getName());
        assertTrue(AppTestSupport.current(activity) instanceof Atom4uResultFragment);
    }

    @Test
    public void savePicksHandTheSelectionToTheResultScreen() throws Exception {
        // The pick is made with the long press on p0 and the tap on p2.
        Atom4uActivity activity = openPictures(3);
        tap(activity, 0);
        longPress(activity, 0);
        tap(activity, 2);
        AppTestSupport.pick(activity, AppTestSupport.menuItem(activity, R.id.menu_item_action_provider_action_bar_select_image_convert));
        AppTestSupport.closeNotice(false);
        // Entry 0 saves with save type 0, and the list keeps the picked order, so it reads p0.jpg
        // then p2.jpg.
        AppTestSupport.choose(0);
        BeltarioMultimediaDataManager manager = BeltarioMultimediaDataManager.getInstance();
        assertEquals(0, manager.getSaveType());
        List<String> names = new ArrayList<String>();
        for (PathString path : manager.getSelectedList()) {
            names.add(path.getName());
        }
        assertEquals("[p0.jpg, p2.jpg]", names.toString());
        assertTrue(AppTestSupport.current(activity) instanceof Atom4uResultFragment);
    }

    /**
     * With one picture, tapping it leads straight to the notice. With more, they are picked in
     * select mode and convert leads there. Either way, chooser entry 2 opens the resize dialog.
     */
    private static AlertDialog openResize(Atom4uActivity activity, int pictures) throws Exception {
        tap(activity, 0);
        if (pictures == 1) {
            tap(activity, 0);
        } else {
            longPress(activity, 0);
            for (int i = 1; i < pictures; i++) {
                tap(activity, i);
            }
            AppTestSupport.pick(activity, AppTestSupport.menuItem(activity, R.id.menu_item_action_provider_action_bar_select_image_convert));
        }
        AppTestSupport.closeNotice(false);
        AppTestSupport.choose(2);
        return latestDialog();
    }

    /**
     * Fills width and height, presses OK and returns the latest toast. After a press that
     * succeeds, the toast may be an older one.
     */
    private static String tryResize(AlertDialog dialog, String width, String height) {
        ((EditText) dialog.findViewById(R.id.editText1)).setText(width);
        ((EditText) dialog.findViewById(R.id.editText2)).setText(height);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void resizingOnePictureKeepsTheSizeWithinTheOriginal() throws Exception {
        Atom4uActivity activity = openPictures(1);
        AlertDialog dialog = openResize(activity, 1);
        // The fields start filled with the picture's own 120 by 90 size.
        assertEquals("120", ((EditText) dialog.findViewById(R.id.editText1)).getText().toString());
        assertEquals("90", ((EditText) dialog.findViewById(R.id.editText2)).getText().toString());

        assertEquals(string(R.string.resize_dialog_than_to_zero), tryResize(dialog, "0", "90"));
        // 121 is one more than the original width, so it is refused as too large, while empty or
        // non-numeric text asks the user to try again.
        assertEquals(string(R.string.resize_dialog_larger), tryResize(dialog, "121", "90"));
        assertEquals(string(R.string.resize_dialog_try_again), tryResize(dialog, "", "90"));
        assertEquals(string(R.string.resize_dialog_try_again), tryResize(dialog, "abc", "90"));
        assertTrue(dialog.isShowing());

        // 60 by 45 is accepted. The dialog closes, save type 2 is set along with the size, and the
        // result screen opens.
        tryResize(dialog, "60", "45");
        assertFalse(dialog.isShowing());
        assertEquals(2, BeltarioMultimediaDataManager.getInstance().getSaveType());
        assertEquals(60, Atom4uExplorerFragment.getWidthValue());
        assertEquals(45, Atom4uExplorerFragment.getHeightValue());
        assertFalse(Atom4uExplorerFragment.retIsMultipleChoice());
        assertTrue(AppTestSupport.current(activity) instanceof Atom4uResultFragment);
    }

    @Test
    public void cancellingTheResizeClearsTheSelection() throws Exception {
        Atom4uActivity activity = openPictures(1);
        AlertDialog dialog = openResize(activity, 1);
        // The neutral button cancels the dialog, unpicks the file and leaves the explorer in
        // place.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppTestSupport.idle();
        assertFalse(dialog.isShowing());
        assertFalse(((PathString) grid(activity).getAdapter().getItem(0)).isSelected());
        assertTrue(AppTestSupport.current(activity) instanceof Atom4uExplorerFragment);
    }

    @Test
    public void resizingSeveralPicturesTakesAnySizeFromOne() throws Exception {
        Atom4uActivity activity = openPictures(2);
        AlertDialog dialog = openResize(activity, 2);
        // With several pictures the fields start at 1 by 1 instead of a picture's size.
        assertEquals("1", ((EditText) dialog.findViewById(R.id.editText1)).getText().toString());
        assertEquals("1", ((EditText) dialog.findViewById(R.id.editText2)).getText().toString());
        assertEquals(string(R.string.resize_dialog_try_again), tryResize(dialog, "", "5"));
        assertEquals(string(R.string.resize_dialog_than_to_zero), tryResize(dialog, "0", "5"));
        assertTrue(dialog.isShowing());

        // 500 passes even though both pictures are only 120 wide, so no upper limit applies to
        // several.
        tryResize(dialog, "500", "40");
        assertEquals(2, BeltarioMultimediaDataManager.getInstance().getSaveType());
        assertEquals(500, Atom4uExplorerFragment.getWidthValue());
        assertTrue(Atom4uExplorerFragment.retIsMultipleChoice());
        assertEquals(2, BeltarioMultimediaDataManager.getInstance().getSelectedList().size());
    }
}
