/*
 * Static facade over QuramBitmapFactory for JPEG decoding. Methods taking android
 * BitmapFactory.Options first convert them with translateBitmapFactoryOptions, while those taking
 * QuramBitmapFactory.Options pass them through. Full, partial, thumbnail and region decodes all
 * return a Bitmap straight from the delegate. Only the region path adds its own null handling.
 */
package com.obrovio.qrb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import java.io.FileDescriptor;

public final class QuramJpegCodec {
    /**
     * Loads the native library on request; a failure caught here is logged rather than thrown.
     */
    public static void setLibName() {
        // Load library
        try {
            System.loadLibrary(QuramValue.QRV_LIBRARY_NAME);
        } catch (Exception | UnsatisfiedLinkError e2) {
            Log.e("ERROR", "Load fail : " + e2.toString());
        }
    }

    public static Bitmap partialDecodeJPEG(
            String filename, BitmapFactory.Options options,
            int start_x, int right_x,
            int start_y, int right_y) {
        // The edge arguments are passed on in the order received: start_x, right_x, start_y,
        // right_y.
        return QuramBitmapFactory.partialDecodeFile(filename,
                QuramBitmapFactory.translateBitmapFactoryOptions(options), start_x, right_x, start_y, right_y);
    }

    public static Bitmap decodeJPEG_Full(FileDescriptor fd) {
        return QuramBitmapFactory.decodeFileDescriptor(fd);
    }

    public static Bitmap decodeJPEG_Full(byte[] array, int offset, int length,
            BitmapFactory.Options options) {
        return QuramBitmapFactory.decodeByteArray(array, offset, length,
                QuramBitmapFactory.translateBitmapFactoryOptions(options));
    }

    public static Bitmap decodeJPEG_Full(String filename, QuramBitmapFactory.Options options) {
        return QuramBitmapFactory.decodeFile(filename, options);
    }

    public static Bitmap decodeJPEG_Full(String filename, BitmapFactory.Options options) {
        return QuramBitmapFactory.decodeFile(filename,
                QuramBitmapFactory.translateBitmapFactoryOptions(options));
    }

    public static Bitmap decodeJPEG_Region(QuramBitmapRegionDecoderInternal qrbDec, BitmapFactory.Options options,
            int start_x, int right_x, int start_y, int right_y) {
        // Edges map as left start_x, top start_y, right right_x and bottom right_y, so right_y is
        // the bottom edge, not an x value.
        Rect regionRect = new Rect();
        regionRect.left = start_x;
        regionRect.top = start_y;
        regionRect.right = right_x;
        regionRect.bottom = right_y;

        Bitmap bmRegion = qrbDec.decodeRegion(regionRect, options);

        // A failed region decode is logged and turned into null for the caller.
        if(bmRegion == null){
            Log.e("QuramJpegCodec", "Error : region decoding fail");
            return null;
        }else{
            return bmRegion;
        }

    }

    public static Bitmap decodeJPEG_Thumbnail(String filename, QuramBitmapFactory.Options options,
            int thumb_width, int thumb_height, int algiType) {
        // algiType is forwarded unchanged along with the requested thumbnail width and height.
        return QuramBitmapFactory.decodeFileFromThumbnail(filename, options, thumb_width, thumb_height,
                algiType);
    }

    public static Bitmap decodeJPEG_Thumbnail(String filename, BitmapFactory.Options options,
            int thumb_width, int thumb_height, int algiType) {
        return QuramBitmapFactory.decodeFileFromThumbnail(filename,
                QuramBitmapFactory.translateBitmapFactoryOptions(options),
                thumb_width, thumb_height, algiType);
    }
}
