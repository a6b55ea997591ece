/*
 * Robolectric tests of AtomUtils' JPEG encoders, each of which checks its result by decoding the
 * output again with BitmapFactory. Sources are either the gradient picture that write compresses
 * into the temporary folder, or the quadrants picture, whose four colours assertQuadrants samples
 * at the centre of each quarter. The two decode helpers turn a byte or int buffer, plus the byte
 * count a call returned, into a bitmap. The TemporaryFolder rule gives each test a fresh folder
 * and removes it afterwards.
 */
package com.lorrovia.utils;

import static com.beltario.android.atom4u.app.AppTestSupport.QUADRANTS;
import static com.beltario.android.atom4u.app.AppTestSupport.assertColor;
import static com.beltario.android.atom4u.app.AppTestSupport.quadrants;
import static com.beltario.android.atom4u.app.AppTestSupport.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AtomUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Red follows x (0 to 159), green follows 2y (0 to 238) and blue follows x*y mod 256, so no
     * area is flat. newFile fails if the name already exists in the folder.
     */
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
        // A buffer as long as the source file takes the result, and the returned size is then the
        // exact fit. A buffer one byte shorter must therefore give a negative answer instead of a
        // truncated JPEG.
        byte[] roomy = new byte[(int) source.length()];
        int size = AtomUtils.convertJpegToAtomJPEG(source.getPath(), roomy, new AtomUtils.AtomOptions());
        assertNotNull(BitmapFactory.decodeByteArray(roomy, 0, size));
        byte[] tooSmall = new byte[size - 1];
        assertTrue(AtomUtils.convertJpegToAtomJPEG(source.getPath(), tooSmall, new AtomUtils.AtomOptions()) < 0);
    }

    @Test
    public void aPngSourceIsEncodedThroughItsBitmap() throws Exception {
        File source = write("picture.png", Bitmap.CompressFormat.PNG, 100);
        // This PNG is accepted too. Its output must start with 0xFF 0xD8, the JPEG start-of-image
        // marker, keep the 160 x 120 size, and the path overload must write a file of the same
        // width.
        assertEquals("image/png", AtomUtils.getMimeType(source.getPath()));
        byte[] out = new byte[(int) source.length()];
        int size = AtomUtils.convertJpegToAtomJPEG(source.getPath(), out, new AtomUtils.AtomOptions());
        assertTrue(size > 0);
        assertEquals((byte) 0xFF, out[0]);
        assertEquals((byte) 0xD8, out[1]);
        Bitmap decoded = BitmapFactory.decodeByteArray(out, 0, size);
        assertEquals("160x120", decoded.getWidth() + "x" + decoded.getHeight());
        File converted = new File(folder.getRoot(), "converted.jpg");
        assertTrue(AtomUtils.convertJpegToAtomJPEG(source.getPath(), converted.getPath(), new AtomUtils.AtomOptions()) > 0);
        assertEquals(160, BitmapFactory.decodeFile(converted.getPath()).getWidth());
    }

    /** The quadrants picture, at the given size. */
    private static void assertQuadrants(int width, int height, Bitmap decoded) {
        assertEquals(width + "x" + height, decoded.getWidth() + "x" + decoded.getHeight());
        for (int i = 0; i < 4; i++) {
            // Quarter i is sampled at its centre. For 128 x 64, i = 0 gives (32, 16), 1 gives (96,
            // 16), 2 gives (32, 48) and 3 gives (96, 48), so QUADRANTS runs left to right, then
            // top to bottom.
            assertColor(QUADRANTS[i], decoded.getPixel((i % 2) * width / 2 + width / 4, (i / 2) * height / 2 + height / 4));
        }
    }

    private static Bitmap decode(byte[] jpeg, int size) {
        assertTrue(size > 0);
        return BitmapFactory.decodeByteArray(jpeg, 0, size);
    }

    private static Bitmap decode(int[] jpeg, int size) {
        // The ints are laid out in native byte order, as they sit in memory. Size counts bytes, so
        // only the first size bytes are decoded.
        ByteBuffer bytes = ByteBuffer.allocate(jpeg.length * 4).order(ByteOrder.nativeOrder());
        bytes.asIntBuffer().put(jpeg);
        return decode(bytes.array(), size);
    }

    @Test
    public void compressesBitmapsBytesAndIntsToFilesAndBuffers() throws Exception {
        Bitmap picture = quadrants(128, 64);
        int[] argb = new int[128 * 64];
        picture.getPixels(argb, 0, 128, 0, 0, 128, 64);
        ByteBuffer rgba = ByteBuffer.allocate(argb.length * 4);
        for (int color : argb) {
            // Rotating left by 8 bits turns ARGB into RGBA, and the big-endian ByteBuffer stores
            // it as R, G, B, A. For example, 0xFF112233 becomes 0x112233FF, stored as 11 22 33 FF.
            rgba.putInt(color << 8 | color >>> 24);
        }
        // One 64 KiB buffer is reused by every call. Each check decodes only the byte count its
        // own call returned, so bytes left past that by earlier calls do no harm.
        byte[] out = new byte[64 * 1024];
        String file = folder.getRoot() + "/out.jpg";

        AtomUtils.AtomOptions half = new AtomUtils.AtomOptions();
        half.width = 64;
        half.height = 32;
        assertTrue(AtomUtils.compressToAtomJPEG(picture, file, half) > 0);
        assertQuadrants(64, 32, BitmapFactory.decodeFile(file));
        assertQuadrants(128, 64, decode(out, AtomUtils.compressToAtomJPEG(picture, out, null)));

        assertTrue(AtomUtils.compressToAtomJPEG(rgba.array(), 128, 64, AtomUtils.RGBA8888, file, null) > 0);
        assertQuadrants(128, 64, BitmapFactory.decodeFile(file));
        assertQuadrants(128, 64, decode(out, AtomUtils.compressToAtomJPEG(rgba.array(), 128, 64, AtomUtils.RGBA8888, out, null)));
        assertQuadrants(128, 64, decode(out, AtomUtils.compressToJPEG(rgba.array(), 128, 64, out, AtomUtils.COMPRESS_NORMAL, 0, 1)));

        // an int holds one pixel as the bytes B, G, R, A in memory
        assertTrue(AtomUtils.compressToAtomJPEG(argb, 128, 64, AtomUtils.BGRA8888, file, null) > 0);
        assertQuadrants(128, 64, BitmapFactory.decodeFile(file));
        assertQuadrants(128, 64, decode(out, AtomUtils.compressToAtomJPEG(argb, 128, 64, AtomUtils.BGRA8888, out, null)));
    }

    @Test
    public void encodesIntoAnIntBufferOfAtLeast16KInts() throws Exception {
        String source = save(quadrants(128, 64), "atom/quadrants.jpg").getPath();
        // 16 * 1024 ints is 64 KiB, and an array one int shorter must make the call answer -1.
        int[] buffer = new int[16 * 1024];
        assertQuadrants(64, 32, decode(buffer, AtomUtils.encodeAtomJPEG(source, buffer, 64, 32)));
        assertQuadrants(128, 64, decode(buffer, AtomUtils.encodeAtomJPEG(quadrants(128, 64), buffer, 0, 0)));
        assertEquals(-1, AtomUtils.encodeAtomJPEG(quadrants(128, 64), new int[16 * 1024 - 1], 0, 0));
    }

    @Test
    public void theFastConversionResizesAndKeepsTheExif() throws Exception {
        File source = save(quadrants(128, 64), "atom/camera.jpg");
        // saveAttributes rewrites the file with the new Make tag, so the size compared below is
        // the size after that rewrite. The tag must then survive the fast conversion into the 64 x
        // 32 output.
        ExifInterface exif = new ExifInterface(source.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Lens Maker");
        exif.saveAttributes();
        assertEquals("image/jpeg", AtomUtils.getMimeType(source.getPath()));
        assertEquals(source.length(), AtomUtils.getJPEGFileSize(source.getPath()));

        String converted = folder.getRoot() + "/fast.jpg";
        assertTrue(AtomUtils.convertJpegToAtomFast(source.getPath(), converted, 64, 32, AtomUtils.COMPRESS_HIGH) > 0);
        assertQuadrants(64, 32, BitmapFactory.decodeFile(converted));
        assertEquals("Lens Maker", new ExifInterface(converted).getAttribute(ExifInterface.TAG_MAKE));
    }

    @Test
    public void theBatchEncoderFinishesWhenEveryAddedFrameIsDoneAndStopsItsThreads() throws Exception {
        String source = save(quadrants(128, 64), "atom/frame.jpg").getPath();
        // 4 x 2 planar YUV 4:2:0 in mid grey
        byte[] yuv = new byte[4 * 2 + 2 * 2];
        java.util.Arrays.fill(yuv, (byte) 128);
        AtomUtils batch = new AtomUtils();
        // one frame more than is added
        batch.setFrameCount(3);
        batch.init();
        // The private pool field is read by reflection after init, so the executor checked at the
        // end is the one in place once the batch has started.
        Field pool = AtomUtils.class.getDeclaredField("mQsisTPE");
        pool.setAccessible(true);
        ExecutorService executor = (ExecutorService) pool.get(batch);
        batch.addImage(source, folder.getRoot() + "/frame0.jpg", 64, 32);
        batch.addImage(yuv, folder.getRoot() + "/frame1.jpg", 4, 2);
        // finish runs on its own daemon thread through a FutureTask. If it waits on the third,
        // never-added frame, the test fails with a TimeoutException after 10 seconds instead of
        // hanging, and the stuck thread cannot keep the JVM alive.
        FutureTask<Integer> finishing = new FutureTask<Integer>(batch::finish);
        Thread thread = new Thread(finishing);
        thread.setDaemon(true);
        thread.start();
        assertEquals(1, (int) finishing.get(10, TimeUnit.SECONDS));
        assertTrue(executor.isShutdown());
        assertQuadrants(64, 32, BitmapFactory.decodeFile(folder.getRoot() + "/frame0.jpg"));
        assertColor(Color.rgb(128, 128, 128), BitmapFactory.decodeFile(folder.getRoot() + "/frame1.jpg").getPixel(1, 1));
    }
}
