/*
 * Tests of QuramJpegCodec's whole, partial, thumbnail and region decoders on a 64 x 48 quadrants
 * JPEG. Each result is checked by its size and by the colour of a point inside the expected
 * quarter. The region decoder must be created before its regions are read, and any use after
 * recycle must throw IllegalStateException.
 */
package com.obrovio.qrb;

import static com.beltario.android.atom4u.app.AppTestSupport.QUADRANTS;
import static com.beltario.android.atom4u.app.AppTestSupport.assertColor;
import static com.beltario.android.atom4u.app.AppTestSupport.quadrants;
import static com.beltario.android.atom4u.app.AppTestSupport.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class QuramJpegCodecTest {
    private String path;

    @Before
    public void writeJpeg() throws Exception {
        // Runs before every test, so each test finds the file on disk.
        path = save(quadrants(64, 48), "codec/quadrants.jpg").getPath();
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void decodesTheWholePictureAPartOfItAndAThumbnail() throws Exception {
        Bitmap full = QuramJpegCodec.decodeJPEG_Full(path, new QuramBitmapFactory.Options());
        assertSize(64, 48, full);
        assertColor(QUADRANTS[3], full.getPixel(50, 40));
        BitmapFactory.Options half = new BitmapFactory.Options();
        half.inSampleSize = 2;
        // inSampleSize 2 halves each side, taking 64 x 48 to 32 x 24. The byte and descriptor
        // overloads are then checked at (50, 5) in the top right quarter and at (5, 40) in the
        // bottom left.
        assertSize(32, 24, QuramJpegCodec.decodeJPEG_Full(path, half));
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        assertColor(QUADRANTS[1], QuramJpegCodec.decodeJPEG_Full(bytes, 0, bytes.length, new BitmapFactory.Options()).getPixel(50, 5));
        try (FileInputStream in = new FileInputStream(path)) {
            assertColor(QUADRANTS[2], QuramJpegCodec.decodeJPEG_Full(in.getFD()).getPixel(5, 40));
        }

        // The four numbers read as left 32, right 64, top 0, bottom 24, which is the 32 x 24 top
        // right quarter.
        Bitmap topRight = QuramJpegCodec.partialDecodeJPEG(path, new BitmapFactory.Options(), 32, 64, 0, 24);
        assertSize(32, 24, topRight);
        assertColor(QUADRANTS[1], topRight.getPixel(16, 12));

        // A 16 x 16 bound on the 4:3 picture gives 16 x 12: the width limit scales by 4 and the
        // height follows. Point (3, 9) falls in the bottom left quarter.
        Bitmap thumbnail = QuramJpegCodec.decodeJPEG_Thumbnail(path, new BitmapFactory.Options(), 16, 16, 0);
        assertSize(16, 12, thumbnail);
        assertColor(QUADRANTS[2], thumbnail.getPixel(3, 9));
    }

    @Test
    public void theRegionDecoderReadsRegionsInsideThePictureUntilRecycled() throws Exception {
        QuramBitmapRegionDecoderInternal decoder = QuramBitmapRegionDecoderInternal.newInstance(path, false, new QuramBitmapFactory.Options());
        assertEquals(64, decoder.getWidth());
        assertEquals(48, decoder.getHeight());
        BitmapFactory.Options half = new BitmapFactory.Options();
        half.inSampleSize = 2;
        // x 32 to 64 and y 24 to 48 is the 32 x 24 bottom right quarter, which the sample size
        // halves to 16 x 12.
        Bitmap bottomRight = QuramJpegCodec.decodeJPEG_Region(decoder, half, 32, 64, 24, 48);
        assertSize(16, 12, bottomRight);
        assertColor(QUADRANTS[3], bottomRight.getPixel(8, 6));
        try {
            // A right edge of 65 passes the width of 64 and must throw IllegalArgumentException;
            // reaching the empty catch means the check passed.
            QuramJpegCodec.decodeJPEG_Region(decoder, half, 32, 65, 24, 48);
            fail("a region past the right edge is refused");
        } catch (IllegalArgumentException expected) {
        }

        decoder.recycle();
        try {
            decoder.getWidth();
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            QuramJpegCodec.decodeJPEG_Region(decoder, half, 0, 32, 0, 24);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void aSampleSizeAbove8IsDecodedAt8AndScaledDown() throws Exception {
        QuramBitmapRegionDecoderInternal decoder = QuramBitmapRegionDecoderInternal.newInstance(path, false, new QuramBitmapFactory.Options());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 16;
        // 64 / 16 = 4 and 48 / 16 = 3. Afterwards the caller's options must still read 16, so no
        // other sample size used inside the call may be written back.
        Bitmap region = QuramJpegCodec.decodeJPEG_Region(decoder, options, 0, 64, 0, 48);
        assertSize(4, 3, region);
        assertEquals(16, options.inSampleSize);
        assertColor(QUADRANTS[0], region.getPixel(0, 0));
        decoder.recycle();
    }
}
