package com.lorrovia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AtomUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(String name, Bitmap.CompressFormat format, int quality) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 160; x++) {
                bitmap.setPixel(x, y, Color.rgb(x, y * 2, (x * y) % 256));
            }
        }
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, quality, out);
        }
        return file;
    }

    @Test
    public void estimatesTheQualityAJpegWasWrittenAt() throws Exception {
        assertEquals(90, AtomUtils.getQualityOfJPEG(write("q90.jpg", Bitmap.CompressFormat.JPEG, 90).getPath()), 1.0);
        assertEquals(40, AtomUtils.getQualityOfJPEG(write("q40.jpg", Bitmap.CompressFormat.JPEG, 40).getPath()), 1.0);
    }

    @Test
    public void aJpegThatDoesNotFitTheBufferGivesANegativeResult() throws Exception {
        File source = write("picture.jpg", Bitmap.CompressFormat.JPEG, 95);
        byte[] roomy = new byte[(int) source.length()];
        int size = AtomUtils.convertJpegToAtomJPEG(source.getPath(), roomy, new AtomUtils.AtomOptions());
        assertNotNull(BitmapFactory.decodeByteArray(roomy, 0, size));
        byte[] tooSmall = new byte[size - 1];
        assertTrue(AtomUtils.convertJpegToAtomJPEG(source.getPath(), tooSmall, new AtomUtils.AtomOptions()) < 0);
    }

    @Test
    public void aPngSourceIsEncodedThroughItsBitmap() throws Exception {
        File source = write("picture.png", Bitmap.CompressFormat.PNG, 100);
        assertEquals("image/png", AtomUtils.getMimeType(source.getPath()));
        byte[] out = new byte[(int) source.length()];
        int size = AtomUtils.convertJpegToAtomJPEG(source.getPath(), out, new AtomUtils.AtomOptions());
        assertTrue(size > 0);
        assertEquals((byte) 0xFF, out[0]);
        assertEquals((byte) 0xD8, out[1]);
        Bitmap decoded = BitmapFactory.decodeByteArray(out, 0, size);
        assertEquals(160 * decoded.getHeight(), 120 * decoded.getWidth());
    }
}
