/*
 * Decodes JPEG files, buffers and regions into Bitmaps through android.graphics.BitmapFactory and
 * BitmapRegionDecoder, taking its own Options, whose int config 7 asks for ARGB_8888.
 */
package com.obrovio.qrb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.FileDescriptor;
import java.io.IOException;

public final class QuramBitmapFactory {
    /**
     * These ints stand for the two pixel formats; any value but 4 decodes as ARGB_8888.
     */
    private static final int CONFIG_ARGB_8888 = 7;
    private static final int CONFIG_RGB_565 = 4;

    public static class Options {
        public int inPreferredConfig = CONFIG_ARGB_8888;
        public int inSampleSize = 1;
        /**
         * Checked only by decodeFile, and only before decoding starts.
         */
        public boolean inCancelingRequested = false;
        private int mHandle = 0;

        public int getHandle() {
            return mHandle;
        }

        BitmapFactory.Options toBitmapFactoryOptions() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only 4 selects RGB_565; every other value falls back to ARGB_8888.
            options.inPreferredConfig = inPreferredConfig == CONFIG_RGB_565 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
            // Sample sizes of 0 or below are raised to 1, meaning full size.
            options.inSampleSize = Math.max(1, inSampleSize);
            return options;
        }
    }

    public static Options translateBitmapFactoryOptions(BitmapFactory.Options options) {
        Options ret = new Options();
        if (options != null) {
            // Any config other than RGB_565, null included, maps back to 7; null options give the
            // defaults.
            ret.inPreferredConfig = options.inPreferredConfig == Bitmap.Config.RGB_565 ? CONFIG_RGB_565 : CONFIG_ARGB_8888;
            ret.inSampleSize = options.inSampleSize;
        }
        return ret;
    }

    public static Bitmap decodeFile(String pathName, Options options) {
        if (options != null && options.inCancelingRequested) {
            return null;
        }
        // Null options decode at full size in ARGB_8888.
        return BitmapFactory.decodeFile(pathName, (options == null ? new Options() : options).toBitmapFactoryOptions());
    }

    public static Bitmap decodeFileDescriptor(FileDescriptor fd) {
        return BitmapFactory.decodeFileDescriptor(fd);
    }

    public static Bitmap decodeByteArray(byte[] data, int offset, int length, Options options) {
        // Unlike decodeFile, options must not be null here.
        return BitmapFactory.decodeByteArray(data, offset, length, options.toBitmapFactoryOptions());
    }

    /** Decodes the part of the file between the given left, right, top and bottom edges. */
    public static Bitmap partialDecodeFile(String pathName, Options options, int startX, int rightX, int startY, int rightY) {
        try {
            // A new region decoder is opened for each call and recycled in the finally block, even
            // when decoding throws.
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(pathName, false);
            try {
                // Rect takes left, top, right, bottom, so rightY serves as the bottom edge.
                return decoder.decodeRegion(new Rect(startX, startY, rightX, rightY), options.toBitmapFactoryOptions());
            } finally {
                decoder.recycle();
            }
        } catch (IOException e) {
            // An unreadable file gives null instead of an exception.
            return null;
        }
    }

    /** Decodes the file scaled to fit within thumbWidth x thumbHeight, keeping its proportions. */
    public static Bitmap decodeFileFromThumbnail(String pathName, Options options, int thumbWidth, int thumbHeight, int algiType) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This pass reads only the picture's size and loads no pixels.
        BitmapFactory.decodeFile(pathName, bounds);
        // Null for a file that cannot be read or for a target size of zero or less.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0 || thumbWidth <= 0 || thumbHeight <= 0) {
            return null;
        }
        BitmapFactory.Options decodeOptions = options.toBitmapFactoryOptions();
        // The sample size doubles while the next halving still meets the target on both axes:
        // 4000x3000 into 1000x750 goes 2, then 4 (1000x750), and stops before 8.
        while (bounds.outWidth / (decodeOptions.inSampleSize * 2) >= thumbWidth
                && bounds.outHeight / (decodeOptions.inSampleSize * 2) >= thumbHeight) {
            decodeOptions.inSampleSize *= 2;
        }
        Bitmap sampled = BitmapFactory.decodeFile(pathName, decodeOptions);
        if (sampled == null) {
            return null;
        }
        // For 4000x3000 into 800x800 the sample is 2, giving 2000x1500; the scale is min(0.4,
        // 0.53) = 0.4, so the result is 800x600.
        float scale = Math.min((float) thumbWidth / sampled.getWidth(), (float) thumbHeight / sampled.getHeight());
        // Pictures already inside the box are returned as decoded and never enlarged.
        if (scale >= 1f) {
            return sampled;
        }
        // Each side is kept at least one pixel, so rounding cannot give an empty bitmap.
        return Bitmap.createScaledBitmap(sampled, Math.max(1, Math.round(sampled.getWidth() * scale)),
                Math.max(1, Math.round(sampled.getHeight() * scale)), true);
    }

    /** Decoding here is synchronous, so there is no running decode to cancel. */
    public static void DecodeCancel(int handle) {
    }
}
