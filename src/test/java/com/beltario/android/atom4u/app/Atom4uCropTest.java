/*
 * Tests the crop screen end to end by writing a four-colour picture, selecting it in the explorer
 * and then opening the crop screen from the menu. Each test drags the crop box by sending touch
 * events to the current fragment's root view. It then reads the box edges from BoxControlView's
 * static fields by reflection. The saved crop is checked for its size and for the colour at each
 * corner.
 */
package com.beltario.android.atom4u.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.beltario.android.atom4u_LITE.R;
import com.beltario.android.atom4u_LITE.view.BoxControlView;
import com.beltario.android.atom4u_LITE.view.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class Atom4uCropTest {
    /**
     * Indexed as row times two plus column, so 0 is top left, 1 top right, 2 bottom left and 3
     * bottom right.
     */
    private static final int[] QUARTERS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };

    /** A picture in four coloured quarters: red, green / blue, yellow. */
    private static void writeQuarters(String path, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The first term picks the top or bottom row (0 or 2) and the second adds 1 on the
                // right half. In a 600 by 800 picture, pixel (400, 100) gets index 0 + 1, which is
                // green.
                pixels[y * width + x] = QUARTERS[(y < height / 2 ? 0 : 2) + (x < width / 2 ? 0 : 1)];
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        File file = AppTestSupport.external(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file is JPEG, so colours come back slightly off, which is why the colour checks
            // below allow a tolerance.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /**
     * Reads the static int field CROP_BOX_ plus the edge name. Passing null to getInt only works
     * because the field is static, and a wrong edge name throws NoSuchFieldException.
     */
    private static int box(String edge) throws Exception {
        Field field = BoxControlView.class.getDeclaredField("CROP_BOX_" + edge);
        field.setAccessible(true);
        return field.getInt(null);
    }

    /**
     * Sends a single move between down and up, so the view sees one jump straight from the start
     * point to the end point, then lets the main looper run.
     */
    private static void drag(Atom4uActivity activity, float fromX, float fromY, float toX, float toY) {
        ViewGroup screen = (ViewGroup) AppTestSupport.current(activity).getView();
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, toY, 0));
        AppTestSupport.idle();
    }

    /** Taps the picture in the explorer, returns to the menu and opens the crop screen on it. */
    private static Atom4uActivity openCrop(int width, int height) throws Exception {
        // The picture must exist on disk before the explorer lists the folder.
        writeQuarters("DCIM/Camera/a.jpg", width, height);
        Atom4uActivity activity = AppTestSupport.startToMenu();
        activity.findViewById(R.id.menu_image_button).performClick();
        // The first tap opens the folder at position 0 and the second taps the picture inside it.
        AppTestSupport.tap(activity, 0);
        AppTestSupport.tap(activity, 0);
        AppTestSupport.closeNotice(false);
        // Cancels the action chooser that the tap brought up, so no action runs and the screen
        // goes back to the list.
        ShadowAlertDialog.getLatestDialog().cancel();
        // Two backs leave the file list and then the folder list, which lands on the menu.
        AppTestSupport.back(activity);
        AppTestSupport.back(activity);
        activity.findViewById(R.id.menu_crop_button).performClick();
        // Waits on the static flag until the crop view reports its drawable, then draws the window
        // so the RET_ sizes below have values.
        AppTestSupport.waitUntil(() -> TouchImageView.getDrawableCheckFlag);
        AppTestSupport.drawWindow(activity);
        return activity;
    }

    @Test
    public void cropsTheBoxOutOfTheTappedPictureAndSavesIt() throws Exception {
        Atom4uActivity activity = openCrop(600, 800);
        assertTrue(AppTestSupport.current(activity) instanceof Atom4uCropFragment);
        // Screen pixels per source pixel, since the picture is 600 pixels wide at source.
        float scale = TouchImageView.RET_ORI_WIDTH() / 600;
        // Left and top offsets of the shown picture inside the view, used to map screen points
        // back to the source.
        float left = TouchImageView.RET_REDUNDANT_X_SPACE();
        float top = TouchImageView.RET_REDUNDANT_Y_SPACE();

        // Starts inside the box and moves 50 left and 50 up, so the whole box shifts to left 250,
        // top 550.
        drag(activity, 550, 800, 500, 750);
        assertEquals(250, box("LEFT"));
        assertEquals(550, box("TOP"));
        AppTestSupport.drawWindow(activity);
        // With the 500 by 400 box that the next test shows, the box now spans 250..750 by
        // 550..950. This drag starts 10 pixels past the lower right corner and moves 100 right and
        // 50 down, so right becomes 850 and bottom 1000.
        drag(activity, 760, 960, 860, 1010);
        assertEquals(850, box("RIGHT"));
        assertEquals(1000, box("BOTTOM"));

        AppTestSupport.pick(activity, AppTestSupport.menuItem(activity, R.id.menu_item_action_bar_crop_done));
        assertTrue(AppTestSupport.current(activity) instanceof Atom4uMenuFragment);
        File out = AppTestSupport.external("Atom4u/a_crop.jpg");
        assertEquals(out.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        Bitmap crop = BitmapFactory.decodeFile(out.getPath());
        // The saved crop has the box's screen size: 850 - 250 = 600 wide and 1000 - 550 = 450
        // high.
        assertEquals(600, crop.getWidth());
        assertEquals(450, crop.getHeight());
        // Points 5 pixels in from each corner, away from JPEG blur at the edges.
        int[][] corners = { { 5, 5 }, { 594, 5 }, { 5, 444 }, { 594, 444 } };
        for (int[] corner : corners) {
            // Maps the crop pixel to a screen point, removes the picture's offset and divides by
            // the scale to reach source pixels.
            float sourceX = (250 + corner[0] - left) / scale;
            float sourceY = (550 + corner[1] - top) / scale;
            // The source is 600 by 800, so 300 and 400 are the column and row splits used by
            // writeQuarters.
            int expected = QUARTERS[(sourceY < 400 ? 0 : 2) + (sourceX < 300 ? 0 : 1)];
            int actual = crop.getPixel(corner[0], corner[1]);
            // Each channel may differ by under 40 to absorb JPEG loss.
            assertTrue(Math.abs(Color.red(actual) - Color.red(expected)) < 40
                    && Math.abs(Color.green(actual) - Color.green(expected)) < 40
                    && Math.abs(Color.blue(actual) - Color.blue(expected)) < 40);
        }
    }

    @Test
    public void theBoxStaysInsideThePictureAndAtLeast200PixelsWideAndHigh() throws Exception {
        Atom4uActivity activity = openCrop(600, 800);
        int imageRight = (int) (TouchImageView.RET_REDUNDANT_X_SPACE() + TouchImageView.RET_ORI_WIDTH());
        int imageTop = (int) TouchImageView.RET_REDUNDANT_Y_SPACE();

        // Drags far past the upper right. The assertions expect the box to be moved, with right
        // and top stopping at the picture's edges and the size kept.
        drag(activity, 550, 800, 1500, 0);
        assertEquals(imageRight, box("RIGHT"));
        assertEquals(imageTop, box("TOP"));
        assertEquals(500, box("RIGHT") - box("LEFT"));
        assertEquals(400, box("BOTTOM") - box("TOP"));

        AppTestSupport.drawWindow(activity);
        // Pulls the lower left corner inward, asking for a box only 100 wide and 150 high. The
        // assertions expect the size to stay at 500 by 400.
        drag(activity, box("LEFT") - 20, box("BOTTOM") + 20, box("RIGHT") - 100, box("TOP") + 150);
        assertEquals(500, box("RIGHT") - box("LEFT"));
        assertEquals(400, box("BOTTOM") - box("TOP"));
    }

    @Test
    public void anUnmovedBoxIsFittedIntoAWidePicture() throws Exception {
        Atom4uActivity activity = openCrop(1000, 200);
        // On this wide, short picture the unmoved box begins above the picture's top.
        assertTrue(TouchImageView.RET_REDUNDANT_Y_SPACE() > box("TOP"));
        AppTestSupport.pick(activity, AppTestSupport.menuItem(activity, R.id.menu_item_action_bar_crop_done));
        Bitmap crop = BitmapFactory.decodeFile(AppTestSupport.external("Atom4u/a_crop.jpg").getPath());
        assertEquals(500, crop.getWidth());
        // Even so, the crop comes out 500 wide and only as high as the height reported by
        // RET_ORI_HEIGHT, so it is fitted to the picture.
        assertEquals((int) TouchImageView.RET_ORI_HEIGHT(), crop.getHeight());
    }

    @Test
    public void cropWithNoPictureTappedOnlyTellsSo() throws Exception {
        // selectedFile is static, so a pick from an earlier test in the same JVM would otherwise
        // carry over. Setting it by reflection makes this test start with no pick.
        Field tapped = Atom4uExplorerFragment.class.getDeclaredField("selectedFile");
        tapped.setAccessible(true);
        tapped.set(null, "");
        Atom4uActivity activity = AppTestSupport.startToMenu();
        activity.findViewById(R.id.menu_crop_button).performClick();
        assertEquals(activity.getString(R.string.no_file_selected), ShadowToast.getTextOfLatestToast());
        assertTrue(AppTestSupport.current(activity) instanceof Atom4uMenuFragment);
    }
}
