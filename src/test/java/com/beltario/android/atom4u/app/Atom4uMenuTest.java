/*
 * Checks that each menu button does what the screen offers, starting every test from
 * AppTestSupport.startToMenu. Image and Video open the explorer on their folders, and Storage
 * draws a pie chart read back by reflection. Settings opens swipeable pages that back closes one
 * level at a time. Help shows the guide, and back on the menu ends the activity.
 */
package com.beltario.android.atom4u.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.beltario.android.atom4u_LITE.R;
import com.beltario.android.atom4u_LITE.struct.PathString;
import com.beltario.android.atom4u_LITE.utils.FileSystemUtils;
import com.beltario.android.atom4u_LITE.utils.MainGuideView;
import com.beltario.android.atom4u_LITE.view.CircleGraphView;
import com.beltario.android.atom4u_LITE.view.SettingsAboutAtom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Atom4uMenuTest {
    @Test
    public void startPlaysTheIntroThenShowsTheMenu() throws Exception {
        Atom4uActivity activity = AppTestSupport.startToMenu();
        assertTrue(AppTestSupport.current(activity) instanceof Atom4uMenuFragment);
        List<String> texts = new ArrayList<String>();
        // Collects the texts of the shown views, and the list expects them in layout order.
        AppTestSupport.shownTexts(activity.findViewById(android.R.id.content), texts);
        assertEquals("[Atom4u LITE, Image, Video, Storage, Settings, Help, Crop]", texts.toString());
    }

    @Test
    public void imageAndVideoOpenTheExplorerOnTheirFolders() throws Exception {
        AppTestSupport.writePicture("DCIM/Camera/a.jpg", 64, 48, 1);
        AppTestSupport.writePicture("Pictures/b.jpg", 64, 48, 2);
        AppTestSupport.writeBytes("Movies/clip.mp4", 5000);
        Atom4uActivity activity = AppTestSupport.startToMenu();

        activity.findViewById(R.id.menu_image_button).performClick();
        // The picture folders are listed by name, here Camera and Pictures.
        assertEquals("[Camera, Pictures]", shownFolders(activity));

        AppTestSupport.back(activity);
        assertTrue(AppTestSupport.current(activity) instanceof Atom4uMenuFragment);
        activity.findViewById(R.id.menu_video_button).performClick();
        assertEquals("[Movies]", shownFolders(activity));
    }

    /**
     * Also asserts that the explorer is the current screen before reading the grid's item names.
     */
    private static String shownFolders(Atom4uActivity activity) {
        assertTrue(AppTestSupport.current(activity) instanceof Atom4uExplorerFragment);
        GridView grid = (GridView) activity.findViewById(R.id.atom4u_explorer_grid_view);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((PathString) grid.getAdapter().getItem(i)).getName());
        }
        return names.toString();
    }

    @Test
    public void storageShowsTheChartOfFreeOtherJpegAndVideoThenCloses() throws Exception {
        File jpeg = AppTestSupport.writePicture("DCIM/a.jpg", 200, 100, 1);
        File video = AppTestSupport.writeBytes("Movies/clip.mp4", 70000);
        Atom4uActivity activity = AppTestSupport.startToMenu();

        activity.findViewById(R.id.menu_storage_button).performClick();
        View storage = activity.findViewById(R.id.menu_storage_info_view);
        assertTrue(storage.isShown());

        // The chart keeps its slices in the private list arrAttributes, read here in place.
        Field attributes = CircleGraphView.class.getDeclaredField("arrAttributes");
        attributes.setAccessible(true);
        List<?> slices = (List<?>) attributes.get(activity.findViewById(R.id.storage_info_circlegraphview));
        // Sizes are in gigabytes of 1024 cubed bytes. For example, the 70000-byte video is about
        // 0.0000652 of one.
        float gigabyte = 1024 * 1024 * 1024;
        float free = FileSystemUtils.getAvailableExternalMemorySize() / gigabyte;
        float total = FileSystemUtils.getTotalExternalMemorySize() / gigabyte;
        // ETC is whatever is used that is neither the JPEG nor the video: total minus free minus
        // both file sizes.
        float[] expected = { free, total - free - jpeg.length() / gigabyte - video.length() / gigabyte,
                jpeg.length() / gigabyte, video.length() / gigabyte };
        String[] names = { "FREE", "ETC", "JPEG", "VIDEO" };
        for (int i = 0; i < 4; i++) {
            CircleGraphView.GraphAttribute slice = (CircleGraphView.GraphAttribute) slices.get(i);
            assertEquals(names[i], slice.getName());
            // The tolerance is relative, one part in ten thousand of each expected size.
            assertEquals(expected[i], slice.getSize(), expected[i] * 1e-4f);
        }

        activity.findViewById(R.id.storage_view_close).performClick();
        assertFalse(storage.isShown());
    }

    @Test
    public void settingsOpenTheirPagesAndBackClosesPageThenSettings() throws Exception {
        Atom4uActivity activity = AppTestSupport.startToMenu();
        activity.findViewById(R.id.menu_settings_button).performClick();
        View settings = activity.findViewById(R.id.menu_settings_list_view);
        View about = activity.findViewById(R.id.settingsAboutAtom);
        assertTrue(settings.isShown());

        activity.findViewById(R.id.aboutBt).performClick();
        assertTrue(about.isShown());
        // A swipe 500 pixels to the left flips both flippers from child 0 to child 1.
        long now = SystemClock.uptimeMillis();
        about.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 300, 0));
        about.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.viewFlipper)).getDisplayedChild());
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.viewTopFlipper)).getDisplayedChild());
        // a page built with the one-argument constructor has no flippers and still takes a swipe
        View bare = new SettingsAboutAtom(activity);
        bare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 300, 0));
        bare.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 300, 0));

        // Back closes the open page first and leaves the settings list showing.
        AppTestSupport.back(activity);
        assertFalse(about.isShown());
        assertTrue(settings.isShown());
        activity.findViewById(R.id.freindBt).performClick();
        assertTrue(activity.findViewById(R.id.settingsToFriends).isShown());
        AppTestSupport.back(activity);
        assertFalse(activity.findViewById(R.id.settingsToFriends).isShown());
        // The last back closes settings but does not finish the activity.
        AppTestSupport.back(activity);
        assertFalse(settings.isShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void helpShowsTheGuideAndBackReturnsToTheMenu() throws Exception {
        Atom4uActivity activity = AppTestSupport.startToMenu();
        activity.findViewById(R.id.menu_help_button).performClick();
        assertTrue(AppTestSupport.current(activity) instanceof Atom4uHelpFragment);
        // The help fragment's root view is the guide itself.
        assertTrue(AppTestSupport.current(activity).getView() instanceof MainGuideView);

        AppTestSupport.back(activity);
        assertTrue(AppTestSupport.current(activity) instanceof Atom4uMenuFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOnTheMenuFinishes() throws Exception {
        Atom4uActivity activity = AppTestSupport.startToMenu();
        AppTestSupport.back(activity);
        assertTrue(activity.isFinishing());
    }
}
