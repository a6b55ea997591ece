package com.beltario.android.atom4u.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltario.android.app.BeltarioFragment;
import com.beltario.android.atom4u_LITE.R;
import com.beltario.android.multimedia.BeltarioMultimediaDataManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.media.MediaStoreProvider;

/** Starts the app as the device would, on media files that a test writes, and drives its looper. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static File external(String relativePath) {
        return new File(Environment.getExternalStorageDirectory(), relativePath);
    }

    /** Writes a detailed picture as a high-quality JPEG (or PNG by its name). */
    public static File writePicture(String relativePath, int width, int height, int seed) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int noise = (int) Math.floorMod((x * 7919L + y * 104729L + seed * 31L) * 2654435761L, 64L);
                pixels[y * width + x] = Color.rgb((x * 255 / width + noise) & 0xff, (y * 255 / height + seed * 40) & 0xff, (noise * 4 + seed * 70) & 0xff);
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return save(bitmap, relativePath);
    }

    /** Top left, top right, bottom left and bottom right colours of {@link #quadrants}. */
    public static final int[] QUADRANTS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    /** A picture of four solid quadrants. */
    public static Bitmap quadrants(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(QUADRANTS[i]);
            canvas.drawRect((i % 2) * width / 2, (i / 2) * height / 2, (i % 2 + 1) * width / 2, (i / 2 + 1) * height / 2, paint);
        }
        return bitmap;
    }

    /** Saves the bitmap to external storage, as a high-quality JPEG (or PNG by its name). */
    public static File save(Bitmap bitmap, String relativePath) throws IOException {
        File file = external(relativePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(relativePath.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 98, out);
        }
        return file;
    }

    /** The length of a StickGraphView's bar of that colour from x 50 on the row at y: rows step down 30 px. */
    public static int bar(View graph, int y, int color) {
        Bitmap bitmap = Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(bitmap));
        int length = 0;
        while (50 + length < bitmap.getWidth() && bitmap.getPixel(50 + length, y) == color) {
            length++;
        }
        return length;
    }

    /** Each channel within the loss of a JPEG. */
    public static void assertColor(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff)) > 16) {
                throw new AssertionError(String.format("expected #%08x, was #%08x", expected, actual));
            }
        }
    }

    static File writeBytes(String relativePath, int size) throws IOException {
        File file = external(relativePath);
        file.getParentFile().mkdirs();
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 31);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /**
     * Mounts the external storage and registers the media store, as on a device, then starts
     * Atom4uActivity and plays the intro until the menu shows.
     */
    static Atom4uActivity startToMenu() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ActivityController<Atom4uActivity> controller = Robolectric.buildActivity(Atom4uActivity.class).setup();
        Atom4uActivity activity = controller.get();
        waitForScan();
        for (int i = 0; i < 50 && !(current(activity) instanceof Atom4uMenuFragment); i++) {
            drawWindow(activity);
            idle();
        }
        return activity;
    }

    static void waitForScan() throws Exception {
        Field scanner = BeltarioMultimediaDataManager.class.getDeclaredField("mMultimediaScanner");
        scanner.setAccessible(true);
        ((Thread) scanner.get(BeltarioMultimediaDataManager.getInstance())).join(10000);
    }

    static BeltarioFragment current(Activity activity) {
        return (BeltarioFragment) activity.getFragmentManager().findFragmentById(R.id.atom4u_container);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, letting background tasks finish meanwhile. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    static void back(Activity activity) {
        activity.onBackPressed();
        idle();
    }

    static GridView grid(Activity activity) {
        return (GridView) activity.findViewById(R.id.atom4u_explorer_grid_view);
    }

    /** The grid's cell at the position, laid out. */
    static View cell(Activity activity, int position) {
        idle();
        GridView grid = grid(activity);
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    static void tap(Activity activity, int position) {
        grid(activity).performItemClick(cell(activity, position), position, position);
        idle();
    }

    static void longPress(Activity activity, int position) {
        GridView grid = grid(activity);
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell(activity, position), position, position);
        idle();
    }

    /** The action bar's item as the screen built it, or null when the screen shows none. */
    static MenuItem menuItem(Activity activity, int id) {
        idle();
        Menu menu = shadowOf(activity).getOptionsMenu();
        return menu == null ? null : menu.findItem(id);
    }

    static void pick(Activity activity, MenuItem item) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        idle();
    }

    /** Closes the notice that comes before the save chooser, ticking "don't show again" or not. */
    static void closeNotice(boolean hideNextTime) {
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((CheckBox) notice.findViewById(R.id.external_hideCheckBox)).setChecked(hideNextTime);
        notice.findViewById(R.id.btnExternalGuideClose).performClick();
        idle();
    }

    /** Picks the entry of the save chooser: 0 Atom4u folder, 1 overwrite, 2 resize. */
    static void choose(int entry) {
        ListView list = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getChildAt(entry), entry, entry);
        idle();
    }

    /** Draws the whole window into a bitmap, as the display would. */
    static Bitmap drawWindow(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The texts of the shown TextViews (buttons included) under the view, in layout order. */
    static void shownTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
