/*
 * Drives Atom4uActivity under Robolectric from its menu through picking pictures or a video,
 * choosing how to save them, and the result screen, then checks the written files, the result
 * list, the notification and the media scan. Each test first writes its inputs to external storage
 * with AppTestSupport. pick and convert then replay the same taps: they open a media button,
 * select items, press the convert action and close the notice. convert also chooses a save entry.
 * The tests use 0 for copies in the Atom4u folder, 1 for overwriting the originals and 2 for a
 * typed resize. waitForResult polls until the header reads "Total Result", and every result check
 * comes after it.
 */
package com.beltario.android.atom4u.app;

import static com.beltario.android.atom4u.app.AppTestSupport.longPress;
import static com.beltario.android.atom4u.app.AppTestSupport.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltario.android.atom4u_LITE.R;
import com.beltario.android.atom4u_LITE.Resultview.AtomResultListView;
import com.beltario.android.atom4u_LITE.Resultview.AtomResultListViewItem;
import com.beltario.android.multimedia.BeltarioMultimediaDataManager;
import com.beltario.utils.string.BeltarioSizeString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Atom4uResultTest {
    /** A bare EXIF segment: APP1 "Exif", a big-endian TIFF header and an empty IFD. */
    private static final byte[] EXIF = { (byte) 0xFF, (byte) 0xE1, 0, 22, 'E', 'x', 'i', 'f', 0, 0,
            'M', 'M', 0, 42, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0 };

    /** Writes the picture with an EXIF segment after its start marker. */
    private static File writeWithExif(String path, int width, int height, int seed) throws Exception {
        File file = AppTestSupport.writePicture(path, width, height, seed);
        byte[] jpeg = Files.readAllBytes(file.toPath());
        // The first two bytes stay in place, EXIF goes right after them and the rest of the JPEG
        // follows, so the file grows by exactly EXIF.length bytes.
        byte[] withExif = new byte[jpeg.length + EXIF.length];
        System.arraycopy(jpeg, 0, withExif, 0, 2);
        System.arraycopy(EXIF, 0, withExif, 2, EXIF.length);
        System.arraycopy(jpeg, 2, withExif, 2 + EXIF.length, jpeg.length - 2);
        Files.write(file.toPath(), withExif);
        return file;
    }

    /** From the app's start: picks the first `count` files of the first folder and saves them. */
    private static Atom4uActivity convert(int dataButton, int count, int saveEntry) throws Exception {
        // Nothing is saved until the entry is chosen, so pick alone leaves the run waiting at the
        // save chooser.
        Atom4uActivity activity = pick(dataButton, count);
        AppTestSupport.choose(saveEntry);
        return activity;
    }

    /** From the app's start: picks the first `count` files of the first folder, up to the save chooser. */
    private static Atom4uActivity pick(int dataButton, int count) throws Exception {
        Atom4uActivity activity = AppTestSupport.startToMenu();
        activity.findViewById(dataButton).performClick();
        // Item 0 is tapped and then long-pressed before the others are tapped; with count 1 the
        // loop runs zero times and only item 0 is picked.
        tap(activity, 0);
        longPress(activity, 0);
        for (int i = 1; i < count; i++) {
            tap(activity, i);
        }
        AppTestSupport.pick(activity, AppTestSupport.menuItem(activity, R.id.menu_item_action_provider_action_bar_select_image_convert));
        AppTestSupport.closeNotice(false);
        return activity;
    }

    private static AtomResultListView list(Atom4uActivity activity) {
        return (AtomResultListView) activity.findViewById(R.id.atom4u_result_fragment_result_list_view);
    }

    private static String text(Atom4uActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitForResult(Atom4uActivity activity) throws InterruptedException {
        AppTestSupport.waitUntil(() -> "Total Result".equals(text(activity, R.id.result_header_title)));
    }

    private static AtomResultListViewItem row(Atom4uActivity activity, int position) {
        // Idling first lets the list lay out its rows before a child is read.
        AppTestSupport.idle();
        ListView rows = (ListView) activity.findViewById(R.id.resultlist);
        // Children are indexed from the first visible row, not from the adapter's start, so the
        // position must be on screen or this returns null.
        return (AtomResultListViewItem) rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    private static void tapRow(Atom4uActivity activity, int position) {
        ListView rows = (ListView) activity.findViewById(R.id.resultlist);
        // The row view, its position and an id equal to that position are passed, so the list's
        // item-click listener gets the same call that a real tap makes.
        rows.performItemClick(row(activity, position), position, position);
        AppTestSupport.idle();
    }

    private static BitmapFactory.Options bounds(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the width and height are read; no pixels are decoded, so the return value of
        // decodeFile is ignored.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options;
    }

    private static boolean startsWithExif(File file) throws Exception {
        // Arrays.copyOf pads with zeros when the file is shorter than 2 + EXIF.length, so a short
        // file fails the comparison instead of throwing; the slice after the two-byte start marker
        // is compared with EXIF.
        byte[] head = Arrays.copyOf(Files.readAllBytes(file.toPath()), 2 + EXIF.length);
        return Arrays.equals(EXIF, Arrays.copyOfRange(head, 2, head.length));
    }

    @Test
    public void savesSmallerJpegsToTheAtom4uFolderAndReportsThem() throws Exception {
        // The two pictures differ in orientation (400x300 and 300x400), and both carry the EXIF
        // segment.
        File first = writeWithExif("DCIM/Camera/a.jpg", 400, 300, 1);
        File second = writeWithExif("DCIM/Camera/b.jpg", 300, 400, 2);
        long firstSize = first.length();
        // Save entry 0 writes copies under the original names into the Atom4u folder and leaves
        // the sources in place.
        Atom4uActivity activity = convert(R.id.menu_image_button, 2, 0);
        waitForResult(activity);

        File out = AppTestSupport.external("Atom4u/a.jpg");
        // The copy must be non-empty and smaller than its source, keep the 400x300 size and still
        // begin with the EXIF segment, while the source keeps its length.
        assertTrue(out.length() > 0 && out.length() < firstSize);
        assertEquals(400, bounds(out).outWidth);
        assertEquals(300, bounds(out).outHeight);
        assertTrue(startsWithExif(out));
        assertEquals(firstSize, first.length());
        assertTrue(AppTestSupport.external("Atom4u/b.jpg").length() < second.length());

        assertEquals("2 / 2", text(activity, R.id.result_pregress_text));
        assertTrue(activity.findViewById(R.id.result_detail_info).isShown());
        AtomResultListViewItem row = row(activity, 0);
        assertEquals("a.jpg", ((TextView) row.findViewById(R.id.resultlist_title)).getText().toString());
        // Both sizes are shown in MB with two decimals; pictures this small stay below 1 MB, so
        // each value starts with "0.".
        assertTrue(((TextView) row.findViewById(R.id.resultlist_size_info)).getText().toString().matches("0\\.\\d\\d MB / 0\\.\\d\\d MB"));
        assertTrue(((TextView) row.findViewById(R.id.resultlist_size_ratio)).getText().toString().endsWith(" x"));
        ImageView thumbnail = (ImageView) row.findViewById(R.id.resultlist_image);
        // The thumbnail arrives after the row is shown, so the test polls until a bitmap is set.
        AppTestSupport.waitUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable);

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The completion notice has id 1, and its text counts the converted files.
        Notification done = shadowOf(notifications).getNotification(1);
        assertEquals("2 files Convert Complete", shadowOf(done).getContentText().toString());
        // The media scanner must have been told about the new copy's path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getAbsolutePath()));
    }

    @Test
    public void overwritesTheOriginalAndKeepsOneThatWouldGrow() throws Exception {
        File picture = AppTestSupport.writePicture("DCIM/Camera/a.jpg", 400, 300, 1);
        long size = picture.length();
        // b.jpg is re-encoded at JPEG quality 30, so converting it would not make it smaller. The
        // app must leave it byte for byte and report a ratio of "1.00 x".
        File lowQuality = AppTestSupport.writePicture("DCIM/Camera/b.jpg", 400, 300, 2);
        Bitmap bitmap = BitmapFactory.decodeFile(lowQuality.getPath());
        try (FileOutputStream out = new FileOutputStream(lowQuality)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
        }
        byte[] lowQualityBytes = Files.readAllBytes(lowQuality.toPath());
        // Save entry 1 overwrites the originals: a.jpg shrinks in place and keeps its width.
        Atom4uActivity activity = convert(R.id.menu_image_button, 2, 1);
        waitForResult(activity);
        assertTrue(picture.length() < size);
        assertEquals(400, bounds(picture).outWidth);
        assertArrayEquals(lowQualityBytes, Files.readAllBytes(lowQuality.toPath()));
        assertEquals("1.00 x", ((TextView) row(activity, 1).findViewById(R.id.resultlist_size_ratio)).getText().toString());
        // Overwriting never creates the Atom4u folder.
        assertFalse(AppTestSupport.external("Atom4u").exists());
    }

    @Test
    public void resizesToTheTypedSize() throws Exception {
        AppTestSupport.writePicture("DCIM/Camera/a.jpg", 400, 300, 1);
        AppTestSupport.writePicture("DCIM/Camera/b.jpg", 300, 400, 2);
        Atom4uActivity activity = convert(R.id.menu_image_button, 2, 2);
        // Save entry 2 opens the size dialog, which is the latest dialog.
        AlertDialog sizes = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((TextView) sizes.findViewById(R.id.editText1)).setText("99999999999");
        // 99999999999 is larger than Integer.MAX_VALUE (2147483647). The test expects the
        // try-again toast and the dialog to stay open, not a crash.
        sizes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.resize_dialog_try_again), ShadowToast.getTextOfLatestToast());
        assertTrue(sizes.isShowing());
        ((TextView) sizes.findViewById(R.id.editText1)).setText("120");
        ((TextView) sizes.findViewById(R.id.editText2)).setText("80");
        // Once 120 by 80 is accepted, the dialog hands off to the conversion.
        sizes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForResult(activity);
        // Both outputs get a "_resize" suffix and exactly 120x80, although b.jpg is portrait, so
        // the typed size is applied as given.
        for (String name : new String[] { "a_resize.jpg", "b_resize.jpg" }) {
            BitmapFactory.Options out = bounds(AppTestSupport.external("Atom4u/" + name));
            assertEquals(120, out.outWidth);
            assertEquals(80, out.outHeight);
        }
    }

    @Test
    public void aPictureThatFailsToConvertIsKeptAndNotCounted() throws Exception {
        // a.jpg holds 300000 bytes from writeBytes, which the test expects not to convert.
        File broken = AppTestSupport.writeBytes("DCIM/Camera/a.jpg", 300000);
        byte[] brokenBytes = Files.readAllBytes(broken.toPath());
        long size = AppTestSupport.writePicture("DCIM/Camera/b.jpg", 400, 300, 2).length();
        Atom4uActivity activity = convert(R.id.menu_image_button, 2, 1);
        waitForResult(activity);
        // Even under save entry 1, which overwrites, the failed file keeps every byte.
        assertArrayEquals(brokenBytes, Files.readAllBytes(broken.toPath()));
        assertFalse(row(activity, 0).getInfo().isConverted());
        assertTrue(row(activity, 1).getInfo().isConverted());
        // The header's JPEG total equals only b.jpg's size, formatted in MB with two decimals, so
        // a failed file adds nothing to the totals.
        assertEquals(BeltarioSizeString.sizeofValueBytes(size, true, BeltarioSizeString.BeltarioByteUNIT.MEGABYTES, 2),
                text(activity, R.id.result_header_jpeg_size_text));
        // A file that failed is not sent to the media scanner.
        assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(broken.getAbsolutePath()));
    }

    /** Converting blocks on a named pipe at the first output until the test reads it. */
    private static Thread blockFirstOutput(String name) throws Exception {
        // The pipe sits at the path of the first output. Opening it for writing blocks until a
        // reader opens it, so the app stalls on that file.
        File pipe = AppTestSupport.external("Atom4u/" + name);
        pipe.getParentFile().mkdirs();
        // Needs the mkfifo command on the host; a non-zero exit fails the test here.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        // The thread is returned unstarted. Callers start it only after their action, so the first
        // output is still being written when that action happens.
        return new Thread(() -> {
            try (InputStream in = new FileInputStream(pipe)) {
                // Reading to the end lets the writer finish and close the pipe, so the conversion
                // can move on.
                in.readAllBytes();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void stoppingAsksThenStopsAfterTheCurrentFileAndReturnsToTheMenu() throws Exception {
        for (int i = 0; i < 3; i++) {
            AppTestSupport.writePicture("DCIM/Camera/p" + i + ".jpg", 200, 150, i);
        }
        Thread reader = blockFirstOutput("p0.jpg");
        Atom4uActivity activity = convert(R.id.menu_image_button, 3, 0);
        // p0's output is blocked, so the list is still encoding when this is checked.
        assertTrue(list(activity).isEncoding());

        // During encoding, the convert action asks whether to cancel instead of converting.
        AppTestSupport.pick(activity, AppTestSupport.menuItem(activity, R.id.menu_item_action_provider_action_bar_convert));
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.popupmassage_convert_cancel), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        // The reader starts only after the stop is confirmed, so the stop lands while p0 is still
        // being written.
        reader.start();
        // The run ends after p0 and goes back to the menu fragment; the reader thread ends once p0
        // is fully read.
        AppTestSupport.waitUntil(() -> AppTestSupport.current(activity) instanceof Atom4uMenuFragment);
        reader.join();

        // The files after the current one are never written.
        assertFalse(AppTestSupport.external("Atom4u/p1.jpg").exists());
        assertFalse(AppTestSupport.external("Atom4u/p2.jpg").exists());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // A stopped run posts no completion notification.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void backWhileConvertingAsksAndCancelLetsItFinish() throws Exception {
        AppTestSupport.writePicture("DCIM/Camera/p0.jpg", 200, 150, 0);
        AppTestSupport.writePicture("DCIM/Camera/p1.jpg", 200, 150, 1);
        Thread reader = blockFirstOutput("p0.jpg");
        Atom4uActivity activity = convert(R.id.menu_image_button, 2, 0);

        AppTestSupport.back(activity);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.popupmassage_convert_cancel), shadowOf(ask).getMessage().toString());
        // The negative button dismisses the question and lets the run go on.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle();
        reader.start();
        waitForResult(activity);
        reader.join();
        // The second file is written, and the screen stays on the result fragment rather than
        // going back.
        assertTrue(AppTestSupport.external("Atom4u/p1.jpg").length() > 0);
        assertTrue(AppTestSupport.current(activity) instanceof Atom4uResultFragment);
    }

    @Test
    public void previewPagesThroughTheConvertedPicturesAndSharesTheShownOne() throws Exception {
        AppTestSupport.writePicture("DCIM/Camera/a.jpg", 200, 150, 1);
        AppTestSupport.writePicture("DCIM/Camera/b.jpg", 200, 150, 2);
        Atom4uActivity activity = convert(R.id.menu_image_button, 2, 0);
        waitForResult(activity);

        // Tapping the second row opens the preview at page index 1, and the counter reads "2/2".
        tapRow(activity, 1);
        View preview = activity.findViewById(R.id.atom4u_result_fragment_resultpreview);
        assertTrue(preview.isShown());
        assertEquals("2/2", text(activity, R.id.atom_result_preview_count_text));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.myViewPager);
        assertEquals(1, pager.getCurrentItem());

        pager.beginFakeDrag();
        // Dragging right by 80% of the width moves to the previous page. The counter updates after
        // the drag settles, so the test polls for "1/2".
        pager.fakeDragBy(pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        AppTestSupport.waitUntil(() -> "1/2".equals(text(activity, R.id.atom_result_preview_count_text)));
        assertEquals(0, pager.getCurrentItem());

        AppTestSupport.pick(activity, AppTestSupport.menuItem(activity, R.id.menu_item_action_provider_action_bar_result_preview_share));
        // Share sends the shown page as an image/jpeg stream.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI is looked up through the content resolver, and its DATA column must be
        // the path of Atom4u/a.jpg, the page now shown.
        try (android.database.Cursor row = activity.getContentResolver().query(stream,
                new String[] { android.provider.MediaStore.MediaColumns.DATA }, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(AppTestSupport.external("Atom4u/a.jpg").getAbsolutePath(), row.getString(0));
        }
        // The test expects a second share tap right after the first to start nothing.
        AppTestSupport.pick(activity, AppTestSupport.menuItem(activity, R.id.menu_item_action_provider_action_bar_result_preview_share));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The first back only closes the preview; a second back returns to the menu.
        AppTestSupport.back(activity);
        assertFalse(preview.isShown());
        assertTrue(AppTestSupport.current(activity) instanceof Atom4uResultFragment);
        AppTestSupport.back(activity);
        assertTrue(AppTestSupport.current(activity) instanceof Atom4uMenuFragment);
    }

    @Test
    public void convertsAPickedVideoAndOpensTheResult() throws Exception {
        // The clip is 300000 bytes from writeBytes, picked through the video button.
        File video = AppTestSupport.writeBytes("Movies/clip.mp4", 300000);
        Atom4uActivity activity = convert(R.id.menu_video_button, 1, 0);
        waitForResult(activity);
        File out = AppTestSupport.external("Atom4u/clip.mp4");
        // The output in the Atom4u folder must be a byte-for-byte copy of the clip.
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(out.toPath()));
        // The shared selection list records the output's length as atomFileSize of entry 0.
        assertEquals(out.length(), BeltarioMultimediaDataManager.getInstance().getSelectedListAt(0).atomFileSize);

        // Tapping a video row opens it in a viewer via ACTION_VIEW on the output's file URI.
        tapRow(activity, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(out), view.getData());
    }

    @Test
    public void aVideoGoneBeforeConvertingEndsTheRunUnconverted() throws Exception {
        File video = AppTestSupport.writeBytes("Movies/clip.mp4", 300000);
        // pick stops at the save chooser, so the video can be deleted before the save entry is
        // chosen.
        Atom4uActivity activity = pick(R.id.menu_video_button, 1);
        assertTrue(video.delete());
        AppTestSupport.choose(0);
        waitForResult(activity);
        // The row is marked unconverted and no output file appears.
        assertFalse(row(activity, 0).getInfo().isConverted());
        assertFalse(AppTestSupport.external("Atom4u/clip.mp4").exists());
    }
}
