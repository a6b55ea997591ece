/*
 * Tests of QuramImageUtils on pictures of a few pixels, small enough that every output byte can be
 * predicted. The rgba helper builds both the sources and the expected arrays.
 */
package com.obrovio.qrb;

import static com.beltario.android.atom4u.app.AppTestSupport.QUADRANTS;
import static com.beltario.android.atom4u.app.AppTestSupport.quadrants;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class QuramImageUtilsTest {
    /**
     * Each colour takes four bytes in the order R, G, B, A, and outputs are compared against this
     * layout byte for byte.
     */
    private static byte[] rgba(int... colors) {
        byte[] bytes = new byte[colors.length * 4];
        for (int i = 0; i < colors.length; i++) {
            bytes[i * 4] = (byte) Color.red(colors[i]);
            bytes[i * 4 + 1] = (byte) Color.green(colors[i]);
            bytes[i * 4 + 2] = (byte) Color.blue(colors[i]);
            bytes[i * 4 + 3] = (byte) Color.alpha(colors[i]);
        }
        return bytes;
    }

    @Test
    public void resizesAndCropsRgbaPixels() {
        // 4 x 2: a black and a white 2 x 2 block
        int k = Color.BLACK, w = Color.WHITE;
        byte[] source = rgba(k, w, w, w, w, k, w, w);
        byte[] resized = new byte[2 * 4];
        QuramImageUtils.resizeImage(source, resized, new QuramRect(0, 0, 4, 2), new QuramRect(0, 0, 2, 1));
        // The rows are black, white, white, white and white, black, white, white. Shrinking to 2 x
        // 1 averages the left 2 x 2 block (two black, two white) to 127.5, expected as 128, while
        // the right block stays white.
        assertArrayEquals(rgba(Color.rgb(128, 128, 128), w), resized);

        byte[] cropped = new byte[2 * 4];
        // Read as x, y, width, height, the rectangle (1, 1, 2, 1) picks pixels 1 and 2 of row 1,
        // which are black and white.
        QuramImageUtils.cropImage(source, cropped, new QuramRect(0, 0, 4, 2), new QuramRect(1, 1, 2, 1));
        assertArrayEquals(rgba(k, w), cropped);
    }

    @Test
    public void movesPixelsBetweenBitmapsAndBuffers() {
        Bitmap picture = quadrants(4, 2);
        byte[] cropped = new byte[2 * 4];
        QuramImageUtils.cropImage(picture, cropped, new QuramRect(0, 0, 4, 2), new QuramRect(1, 1, 2, 1));
        assertArrayEquals(rgba(QUADRANTS[2], QUADRANTS[3]), cropped);

        ByteBuffer buffer = ByteBuffer.allocateDirect(4 * 2 * 4);
        QuramImageUtils.getBufferFromBitmap(picture, buffer);
        byte[] all = new byte[4 * 2 * 4];
        // get reads from the buffer's current position, so the test expects the copy to leave that
        // position at the start. Each quadrant covers two pixels of its row.
        buffer.get(all);
        assertArrayEquals(rgba(QUADRANTS[0], QUADRANTS[0], QUADRANTS[1], QUADRANTS[1],
                QUADRANTS[2], QUADRANTS[2], QUADRANTS[3], QUADRANTS[3]), all);

        // 2 x 2 planar YUV 4:2:0: four Y values, one U, one V (grey, no colour)
        Bitmap converted = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        QuramImageUtils.convertYUV420ToBitmap(converted, ByteBuffer.wrap(new byte[] {0, 64, (byte) 128, (byte) 255, (byte) 128, (byte) 128}), 2, 2);
        assertEquals(Color.rgb(0, 0, 0), converted.getPixel(0, 0));
        assertEquals(Color.rgb(64, 64, 64), converted.getPixel(1, 0));
        // Each expected grey equals its Y value, with 0 staying 0 and 255 reaching 255, so luma
        // must map to RGB over the full range.
        assertEquals(Color.rgb(255, 255, 255), converted.getPixel(1, 1));
    }
}
