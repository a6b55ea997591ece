/*
 * Stand-in for the native Qmage animation decoder, which cannot be had here. It reads no Qmage
 * file: parsing gives a 0 x 0 image and opening an animation fails, so a QmageAnimationView ends
 * its playback at once.
 */
package com.quram.qmageanilib;

import android.graphics.Bitmap;

public class QmageAniLib {
    public static int ParseImageJNI(int[] width, int[] height, String fileName) {
        width[0] = 0;
        height[0] = 0;
        return -1;
    }

    public static int isRGB565Type() {
        return 0;
    }

    public static int CreateAniInfoJNI(String fileName) {
        return -1;
    }

    public static int DecodeImageJNI(Bitmap bitmap, int index) {
        return -1;
    }

    public static void DestroyAniInfoJNI() {
    }
}
