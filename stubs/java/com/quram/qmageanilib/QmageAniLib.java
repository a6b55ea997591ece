/*
 * Stand-in for the native Qmage animation decoder, which cannot be had here. It reads no Qmage
 * file: it plays a picture file that BitmapFactory reads as a one-frame animation, in ARGB_8888.
 */
package com.quram.qmageanilib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

public class QmageAniLib {
    private static Bitmap sFrame;

    public static int ParseImageJNI(int[] width, int[] height, String fileName) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, bounds);
        width[0] = Math.max(bounds.outWidth, 0);
        height[0] = Math.max(bounds.outHeight, 0);
        return width[0] > 0 && height[0] > 0 ? 0 : -1;
    }

    public static int isRGB565Type() {
        return 0;
    }

    public static int CreateAniInfoJNI(String fileName) {
        DestroyAniInfoJNI();
        sFrame = BitmapFactory.decodeFile(fileName);
        return sFrame != null ? 0 : -1;
    }

    /** Draws the frame at index into the bitmap and answers 1; past the last frame it answers 0. */
    public static int DecodeImageJNI(Bitmap bitmap, int index) {
        if (sFrame == null || index != 0) {
            return 0;
        }
        new Canvas(bitmap).drawBitmap(sFrame, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
        return 1;
    }

    public static void DestroyAniInfoJNI() {
        if (sFrame != null) {
            sFrame.recycle();
            sFrame = null;
        }
    }
}
