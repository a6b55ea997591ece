/*
 * Makes two real ATOM conversions with AtomUtils and hands their paths, KB sizes and two time
 * lists to AtomInfoDialog through DialogData. It then checks the dialog's texts, its paging
 * buttons and its bar graphs. Bars are measured with bar() at fixed rows, in the two colours
 * declared below. Switching to time mode re-encodes the shown picture in the background, so the
 * test waits for the progress bar to hide before reading the results. Finally it checks that
 * closing the dialog lets that thread end.
 */
package com.beltario.android.atom4u_LITE.view;

import static com.beltario.android.atom4u.app.AppTestSupport.bar;
import static com.beltario.android.atom4u.app.AppTestSupport.idle;
import static com.beltario.android.atom4u.app.AppTestSupport.waitUntil;
import static com.beltario.android.atom4u.app.AppTestSupport.writePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.beltario.android.atom4u_LITE.R;
import com.beltario.android.atom4u_LITE.utils.DialogData;
import com.lorrovia.utils.AtomUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AtomInfoDialogTest {
    /**
     * These are the bar colours that bar() looks for: one for the JPEG bar and one for the ATOM
     * bar.
     */
    private static final int JPEG_COLOR = 0xFFCC3D3D;
    private static final int ATOM_COLOR = 0xFF008299;

    private static String text(AtomInfoDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEachConvertedPictureAndSwitchesBetweenSizeAndTime() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> atoms = new ArrayList<String>();
        List<String> jpegs = new ArrayList<String>();
        long jpegSum = 0, atomSum = 0;
        for (int i = 0; i < 2; i++) {
            // i = 0 gives 400x300, and i = 1 gives 320x240.
            File jpeg = writePicture("report/picture" + i + ".jpg", 400 - 80 * i, 300 - 60 * i, i);
            File atom = new File(jpeg.getParent(), "atom" + i + ".jpg");
            // A positive return is taken as a successful conversion.
            assertTrue(AtomUtils.convertJpegToAtomJPEG(jpeg.getPath(), atom.getPath(), new AtomUtils.AtomOptions()) > 0);
            jpegs.add(jpeg.getPath());
            atoms.add(atom.getPath());
            // Sizes are summed in whole KB, with each file's size rounded down before adding.
            jpegSum += jpeg.length() / 1024;
            atomSum += atom.length() / 1024;
        }
        // the ATOM conversions took far longer than a JPEG encoding can, and the given JPEG times
        // longer still
        DialogData data = new DialogData(2, 0, jpegSum, atomSum, 0, 0, 0, 0, 0, 2, 0, atoms, jpegs,
                Arrays.asList(100000L, 100000L), Arrays.asList(200000L, 200000L));
        AtomInfoDialog dialog = new AtomInfoDialog(activity, data);
        dialog.show();
        // Idling lets the dialog lay out, so the graph views have real widths.
        idle();

        assertEquals("1 / 2", text(dialog, R.id.dlg_atom_result_detail_imgcnt));
        assertEquals("atom0.jpg", text(dialog, R.id.dlg_atom_result_detail_nametext));
        assertEquals("Size", text(dialog, R.id.dlg_cur_type));
        assertFalse(dialog.findViewById(R.id.atom_dlg_previous).isEnabled());
        assertTrue(dialog.findViewById(R.id.atom_dlg_next).isEnabled());
        int width = dialog.findViewById(R.id.dlg_graph_size_total).getWidth();
        // A full bar is 50 px shorter than the graph view. The ATOM bar scales by atomSum /
        // jpegSum within 2 px; for example, a width of 500 with 60 and 100 KB gives 300.
        assertEquals(width - 50, bar(dialog.findViewById(R.id.dlg_graph_size_total), 30, JPEG_COLOR));
        assertEquals(width * atomSum / jpegSum, bar(dialog.findViewById(R.id.dlg_graph_size_total), 40, ATOM_COLOR), 2);

        dialog.findViewById(R.id.atom_dlg_next).performClick();
        assertEquals("2 / 2", text(dialog, R.id.dlg_atom_result_detail_imgcnt));
        assertEquals("atom1.jpg", text(dialog, R.id.dlg_atom_result_detail_nametext));
        assertTrue(dialog.findViewById(R.id.atom_dlg_previous).isEnabled());
        assertFalse(dialog.findViewById(R.id.atom_dlg_next).isEnabled());
        long atomSize = new File(atoms.get(1)).length() / 1024, jpegSize = new File(jpegs.get(1)).length() / 1024;
        // The per-picture bar uses picture 1's own KB sizes, not the totals.
        assertEquals(width * atomSize / jpegSize, bar(dialog.findViewById(R.id.dlg_graph_size_curr), 40, ATOM_COLOR), 2);

        // time mode: the given JPEG time shows first; the JPEG is encoded again in the background,
        // and then the slower ATOM bar is full
        dialog.findViewById(R.id.report_preview).performClick();
        assertEquals("Speed", text(dialog, R.id.dlg_cur_type));
        assertEquals(width - 50, bar(dialog.findViewById(R.id.dlg_graph_size_curr), 10, JPEG_COLOR));
        // Half width matches the 100000-to-200000 ratio between the two given time lists.
        assertEquals(width / 2, bar(dialog.findViewById(R.id.dlg_graph_size_curr), 40, ATOM_COLOR), 2);
        // The progress bar turns invisible once the background re-encoding is done.
        waitUntil(() -> dialog.progressBar.getVisibility() == View.INVISIBLE);
        // After re-encoding, the ATOM bar is full and the JPEG bar drops below a tenth of the
        // width; the name now shows the picture's dimensions.
        assertEquals(width - 50, bar(dialog.findViewById(R.id.dlg_graph_size_curr), 40, ATOM_COLOR));
        assertTrue(bar(dialog.findViewById(R.id.dlg_graph_size_curr), 10, JPEG_COLOR) < width / 10);
        assertEquals("atom1.jpg (320X240)", text(dialog, R.id.dlg_atom_result_detail_nametext));
        // Going back to picture 0 in time mode re-encodes that picture too, so the test waits
        // again.
        dialog.findViewById(R.id.atom_dlg_previous).performClick();
        waitUntil(() -> dialog.progressBar.getVisibility() == View.INVISIBLE);
        assertEquals("atom0.jpg (400X300)", text(dialog, R.id.dlg_atom_result_detail_nametext));
        assertTrue(bar(dialog.findViewById(R.id.dlg_graph_size_curr), 10, JPEG_COLOR) < width / 10);

        dialog.findViewById(R.id.report_preview).performClick();
        assertEquals("Size", text(dialog, R.id.dlg_cur_type));
        // The private convertThread is read through reflection before closing, so the test can
        // join it afterwards.
        Field field = AtomInfoDialog.class.getDeclaredField("convertThread");
        field.setAccessible(true);
        Thread convertThread = (Thread) field.get(dialog);
        dialog.findViewById(R.id.dlg_btn_close).performClick();
        assertFalse(dialog.isShowing());
        // The join waits up to 10 seconds, and the thread must have ended by then.
        convertThread.join(10000);
        assertFalse(convertThread.isAlive());
    }
}
