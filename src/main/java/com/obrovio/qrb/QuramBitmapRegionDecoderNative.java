/*
 * Holds the JNI entry points of the region decoder and loads the native library when the class is
 * first used. nativeDecodeRegion is the Java-side step between QuramBitmapRegionDecoderInternal
 * and the native decode. It turns full-resolution coordinates into sampled ones, allocates the
 * output bitmap and has the native code fill it. It rescales the result when it had to lower the
 * sample size.
 */
package com.obrovio.qrb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public class QuramBitmapRegionDecoderNative {

    private static final String TAG = "QuramBitmapRegionDecoderNative";

    static {
        try {
            // A load failure caught here is logged.
            System.loadLibrary(QuramValue.QRV_LIBRARY_NAME);
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.e(TAG, "Library load fail : " + e.toString());
        }
    }

    public static Bitmap nativeDecodeRegion(int mHandle, int startX, int startY, int width,
            int height, BitmapFactory.Options options) {

        Bitmap retBmp = null;
        // Keeps the caller's sample size from before clamping, so a lowered value can be detected
        // and restored later.
        final int origin_sample_size = options != null ? options.inSampleSize : 0;

        do {
            // Any of these cases ends the outer block with retBmp still null.
            if (mHandle == 0
                    || options == null
                    || options.inSampleSize <= 0) {
                break;
            }

            // Sample sizes above 8 are lowered to 8 in the caller's own options object until the
            // end; the rescaling below makes up the size difference.
            if (options.inSampleSize > 8) {
                options.inSampleSize = 8;
            }

            // Coordinates and size shrink by the sample size: x 100 and width 1000 at sample size
            // 4 become 25 and 250.
            startX = startX / options.inSampleSize;
            startY = startY / options.inSampleSize;
            width = width / options.inSampleSize;
            height = height / options.inSampleSize;

            if (width <= 0 || height <= 0) {
                break;
            }

            // Format code handed to the native decoder: 0 for ARGB_8888 and 1 for RGB_565. Any
            // other config is replaced by ARGB_8888 in the options.
            int nFormat = 0;
            if (options.inPreferredConfig == Bitmap.Config.ARGB_8888) {
                nFormat = 0;
            } else if (options.inPreferredConfig == Bitmap.Config.RGB_565) {
                nFormat = 1;
            } else {
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                nFormat = 0;
            }

            do {
                retBmp = null;

                if (retBmp == null) {
                	retBmp = Bitmap.createBitmap(width, height, options.inPreferredConfig);
                }

                // a failed decode gives no bitmap
                if (nativeDoDecodeRegion(retBmp, mHandle, startX, startY, width, height,
                        nFormat, options.inSampleSize) < 0) {
                    retBmp.recycle();
                    retBmp = null;
                }
            } while (false);

            if (retBmp == null) {
                break;
            }

            // The sample size was clamped; scale the result down to the requested size.
            if (options.inSampleSize < origin_sample_size) {
                // Example: a width of 1000 requested at sample size 16 is clamped to 8, decoded at
                // 125, then scaled to 8 * 125 / 16 = 62. A zero target dimension yields null.
                if ((options.inSampleSize) * width / origin_sample_size <= 0
                        || (options.inSampleSize) * height / origin_sample_size <= 0) {
                    retBmp.recycle();
                    retBmp = null;
                    break;
                }
                Bitmap temp = Bitmap.createScaledBitmap(retBmp, (options.inSampleSize) * width / origin_sample_size,
                        (options.inSampleSize) * height / origin_sample_size, false);
                // The unscaled bitmap is recycled once the scaled copy exists, and the caller's
                // inSampleSize is set back to its requested value.
                retBmp.recycle();
                retBmp = temp;
                options.inSampleSize = origin_sample_size;
            }

        } while (false);

        // the caller's options keep the sample size it asked for, whatever the result
        if (options != null) {
            options.inSampleSize = origin_sample_size;
        }
        return retBmp;
    }

    // ================================ native functions ================================
    public static native QuramBitmapRegionDecoderInternal nativeNewInstance(String fileName,
            boolean share, QuramBitmapFactory.Options options);

    public static native QuramBitmapRegionDecoderInternal nativeNewInstanceWithDec(String fileName,
            Bitmap mDecodedBitmap, int settedSampleSize, boolean share,
            QuramBitmapFactory.Options options);

    public static native QuramBitmapRegionDecoderInternal nativeNewInstanceWithOpt(
    		QuramBitmapFactory.Options options, int sHandle);

    public static native int nativeDoDecodeRegion(Bitmap outputBitmap, int srcMethodID, int startX,
            int startY, int width, int height, int memory, int samplesize);

    public static native int nativeGetWidth(int hQjpgLib);
    public static native int nativeGetHeight(int hQjpgLib);
    public static native void nativeClean(int hQjpgLib);
}
