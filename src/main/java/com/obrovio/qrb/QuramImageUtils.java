/*
 * Thin static wrappers that unpack QuramRect objects into their int arrays of x, y, width and
 * height. They pass these, with the pixel buffers, to native resize, crop and conversion routines.
 */
package com.obrovio.qrb;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class QuramImageUtils {

  static {
      try {
          System.loadLibrary(QuramValue.QRV_LIBRARY_NAME);
      } catch( Exception | UnsatisfiedLinkError e) {

      }
  }

  public static int resizeImage(byte[] src, byte[] dst, QuramRect srect, QuramRect drect) {
    int result = 0;
    // getRect returns the rectangle's own array, so the native call sees the live values of srect
    // and drect.
    int[] s_r = srect.getRect();
    int[] d_r = drect.getRect();
    result = QrResizeImage(src, dst, s_r, d_r);
    return result;
  }
  public static int cropImage(byte[] src, byte[] dst, QuramRect srect, QuramRect drect) {
    int result = 0;
    int[] s_r = srect.getRect();
    int[] d_r = drect.getRect();
    result = QrCropImage(src, dst, s_r, d_r);
    return result;
  }
  public static int cropImage(Bitmap src, byte[] dst, QuramRect srect, QuramRect drect) {
    int result = 0;
    int[] s_r = srect.getRect();
    int[] d_r = drect.getRect();
    result = QrCropImageWithBitmap(src, dst, s_r, d_r);
    return result;
  }
  public static int getBufferFromBitmap(Bitmap src, Buffer dst) {
    int result = 0;
    // The Buffer is handed to the native side as is; nothing here adjusts its position or limit.
    result = QrMakeBufferFromBitmap(src, dst);
    return result;
  }
  public static int convertYUV420ToBitmap(Bitmap bm, ByteBuffer bb, int width, int height) {
    int result = 0;
    // bb.array() needs a buffer backed by an accessible array; a direct or read-only ByteBuffer
    // throws instead.
    result = QrConvertYUV420ToRGBA(bm, bb.array(), width, height);
    return result;
  }
  public static native int QrResizeImage(byte[] src, byte[] dst, int[] srect, int[] drect);
  public static native int QrCropImage(byte[] src, byte[] dst, int[] srect, int[] drect);
  public static native int QrCropImageWithBitmap(Bitmap src, byte[] dst, int[] srect, int[] drect);
  public static native int QrMakeBufferFromBitmap(Bitmap src, Buffer dst);
  public static native int QrConvertYUV420ToRGBA(Bitmap src, byte[] dst, int width, int height);
}
