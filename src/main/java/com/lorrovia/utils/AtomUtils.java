/*
 * Wraps two native JPEG encoder libraries behind static entry points. Each entry point checks that
 * the libraries loaded, validates its arguments, fills an AtomOptions and calls one private native
 * method. File sources whose detected type is not JPEG are decoded and scaled with BitmapFactory
 * first, then sent down the Bitmap path. Most encodeAtomJPEG overloads only default the
 * compression level to COMPRESS_NORMAL and delegate. Instances add a batch mode that must be
 * driven in order: init sizes a thread pool and per-frame result slots, addImage queues AtomThread
 * tasks that fill those slots, and finish polls the slots until every queued frame is done, then
 * tears the pool down.
 */
package com.lorrovia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AtomUtils {
  // Query Image Type
  public static final int ATOM_IMAGE_UNKNOWN = 0;
  /**
   * getMimeType maps each of these codes from QrGetImageType to a MIME string. ATOM_IMAGE_AGIF
   * gives the same image/gif as ATOM_IMAGE_GIF. ATOM_IMAGE_UNKNOWN, or any value not listed, falls
   * back to a lookup by file extension.
   */
  public static final int ATOM_IMAGE_JPEG = 1;
  public static final int ATOM_IMAGE_BMP = 2;
  public static final int ATOM_IMAGE_PNG = 3;
  public static final int ATOM_IMAGE_GIF = 4;
  public static final int ATOM_IMAGE_WBMP = 5;
  public static final int ATOM_IMAGE_AGIF = 6;

  // JPEG option
  public static final int FAST_PROFILE = 0x00;
  /**
   * Values for AtomOptions.profile. The constructor defaults to BASELINE_PROFILE, and
   * convertJpegToAtomFast switches to FAST_PROFILE.
   */
  public static final int MAIN_PROFILE = 0x100;
  public static final int BASELINE_PROFILE = 0x10;

  /**
   * Values for AtomOptions.level. The AtomOptions constructor starts from NORMAL_QUALITY.
   */
  public static final int EXTREME_COMPRESSION = 0xFF03;
  public static final int HIGH_COMPRESSION = 0xFF02;
  public static final int NORMAL_QUALITY = 0xFF01;
  public static final int HIGH_QUALITY = 0xFF00;

  /**
   * Aliases of the four level values, used as the default level by the short encodeAtomJPEG
   * overloads. COMPRESS_LOW holds the same value as HIGH_QUALITY, and COMPRESS_NORMAL the same as
   * NORMAL_QUALITY.
   */
  public static final int COMPRESS_EXTREME = EXTREME_COMPRESSION;
  public static final int COMPRESS_HIGH = HIGH_COMPRESSION;
  public static final int COMPRESS_NORMAL = NORMAL_QUALITY;
  public static final int COMPRESS_LOW = HIGH_QUALITY;

  public static final int HUFFMAN_STANDARD = 0;
  public static final int HUFFMAN_OPTIMIZED = 1;

  public static final int ATOM_DOMAIN_LUMINANCE = 0;
  public static final int ATOM_DOMAIN_COEFF = 1;

  /**
   * Values for AtomOptions.rotation. The nine-argument convertJpegToAtomJPEG passes a caller value
   * through unchecked, while convertJpegToAtomFast pins ATOM_ROTATION_0.
   */
  public static final int ATOM_ROTATION_ORIENTATION = 4;
  public static final int ATOM_ROTATION_0 = 0;
  public static final int ATOM_ROTATION_90 = 1;
  public static final int ATOM_ROTATION_180 = 2;
  public static final int ATOM_ROTATION_270 = 3;

  /**
   * Values for AtomOptions.tableType. The constructor defaults to ATOM_TABLE_TYPE2, and the
   * int[]-to-file encodeAtomJPEG overload uses ATOM_TABLE_TYPE5.
   */
  public static final int ATOM_TABLE_STANDARD = 0;
  public static final int ATOM_TABLE_TYPE1 = 1;
  public static final int ATOM_TABLE_TYPE2 = 2;
  public static final int ATOM_TABLE_TYPE3 = 3;
  public static final int ATOM_TABLE_TYPE4 = 4;
  public static final int ATOM_TABLE_TYPE5 = 5;

  /**
   * Pixel-format codes passed as the type argument of the native compress calls. The byte[] argb
   * overloads tag their input RGBA8888, the int[] file overload tags it BGRA8888, and YUV420 is
   * the default raw type for batch frames.
   */
  public static final int YUV420 = 2;
  public static final int YUV422_H2V1 = 3;
  public static final int YUV444 = 15;
  public static final int RGBA8888 = 7;
  public static final int BGRA8888 = 8;

  static final boolean supportThreadPoolAPI = false;

  /**
   * init sets this to true and finish clears it. While it is true, setFrameCount ignores changes,
   * so the queue capacity and slot array keep the size they were given in init.
   */
  private boolean mIsWorking = false;
  /**
   * The raw format AtomThread passes for byte[] frames. It is read when each task runs, not when
   * the frame is added.
   */
  private int inputColorType = YUV420;

  /**
   * The slot index for the next queued frame, which is also the number of frames queued since
   * init. It never exceeds mFrameCount and finish resets it to 0.
   */
  private int mCurrentFrame = 0;
  /**
   * In init this sizes both the work-queue capacity and mThreadInfo. setFrameCount limits it to 1
   * through 100.
   */
  private int mFrameCount = 20;

  /**
   * Pool shape handed to ThreadPoolExecutor in init: 4 core threads, at most 10, and extra idle
   * threads live for mKeepAliveTime seconds.
   */
  private int mCorePoolSize = 4;
  private int mMaxPoolSize = 10;
  private long mKeepAliveTime = 10;
  private ThreadPoolExecutor mQsisTPE = null;
  private ArrayBlockingQueue<Runnable> mWorkQueue = null;

  /**
   * Holds one result slot per frame index. Pool threads write the slots and finish polls them.
   */
  private ThreadInformation[] mThreadInfo;

  /**
   * Becomes true once both libraries have loaded. Every guarded entry point tests it first and
   * only calls loadLib() to retry while it is false, because the && stops early.
   */
  static boolean loadLib = false;

  static String ATOM_UTILS_TAG = "AtomUtils";

  static {
    // UnsatisfiedLinkError is an Error, not an Exception, so the multi-catch must name it.
    // Catching it leaves the flag false instead of failing class initialisation.
    try {
      System.loadLibrary("atomcore");
      System.loadLibrary("atomjpeg");
      Log.e(ATOM_UTILS_TAG, "Load complete");
      loadLib = true;
    } catch (Exception | UnsatisfiedLinkError e) {
      loadLib = false;
      Log.e(ATOM_UTILS_TAG, "Load fail : " + e.toString());
    }
  }

  /**
   * Retries both loads and reports the outcome. It sets the static flag only on success, so a
   * later call can try again after a failure.
   */
  private static boolean loadLib () {
    boolean _loadlib = false;

    try {
      System.loadLibrary("atomcore");
      System.loadLibrary("atomjpeg");
      _loadlib = true;
      loadLib = true;
    } catch (Exception | UnsatisfiedLinkError e) {
      _loadlib = false;
      Log.e(ATOM_UTILS_TAG, "Load fail : " + e.toString());
    }

    return _loadlib;
  }

  /**
   * The options record handed to every native compress and convert call. A width and height of 0,0
   * means keep the source size. The file-source paths reject any other pair unless both values are
   * positive.
   */
  public static class AtomOptions {
    public int width;
    public int height;
    public int profile; ///< FAST_PROFILE = 0x00, MAIN_PROFILE = 0x100, BASELINE_PROFILE = 0x10
    public int level; /**< COMPRESS_EXTREME = 0xFF03, COMPRESS_HIGH = 0xFF02,
                        COMPRESS_NORMAL = 0xFF01, COMPRESS_LOW = 0xFF00 */
    public int ratio;
    public int copyEXIF;
    public int domain; ///< 0 : luminance domain, 1 : coeff domain.
    public int rotation; /**< 0 : 0-degree, 1 : 90-degree, 2 : 180-degree, 3 : 270-degree,
                            4 : orientation. */
    public int tableType;
    /**< 0 : Standard, 1 : Type-1, 2 : Type-2, 3 : Type-3, 4 : Type-4, 5 : Type-5. */
    public int atomQuality;
    /**
     * The int[]-to-file encodeAtomJPEG overload is the only caller here that sets this, to 1.
     */
    public int postConversion;
    public int maxTask;

    /**
     * Defaults: no resize (0,0), baseline profile, normal quality, coefficient domain, table type
     * 2 and rotation 0.
     */
    public AtomOptions() {
      this.width = 0;
      this.height = 0;
      this.profile = BASELINE_PROFILE;
      this.level = NORMAL_QUALITY;
      this.ratio = 0;
      this.copyEXIF = 0;
      this.domain = ATOM_DOMAIN_COEFF;
      this.rotation = 0;
      this.tableType = ATOM_TABLE_TYPE2;
      this.atomQuality = 0;
      this.postConversion = 0;
      this.maxTask = 0;
    }
  }

  /**
   * Returns -1 when the libraries can't be loaded and 0 for a null path. Otherwise it returns
   * whatever QrGetJPEGInfo returns.
   */
  public static int getJPEGFileSize(String srcName) {
    if (loadLib == false && loadLib() == false) {
      return -1;
    }

    if (srcName == null) {
      return 0;
    }

    return QrGetJPEGInfo(srcName);
  }

  public static native int QrGetImageType(String url);

  public static native int doDFESeq(String src, String dst,
               int quality, int blur, int unit);

  public static native int doDFE(String dstImage, String srcEdge,
               int threshold, int window, int mode);

  public static native int QrGetJPEGInfo(String srcName);

  public static native double QrGetQualitOfJPEG(String path);

  /**
   * Private native encoders. Each is reached only through a public wrapper that has already
   * checked library loading and null arguments. The byte[] destinations arrive with their full
   * array length as bufferLength.
   */
  private static native int QrConvertJpegToAtomJPEGF2F(String srcName,
                                                       String dstName,
                                                       AtomOptions ao);

  private static native int QrConvertJpegToAtomJPEGF2B(String srcName,
                                                       byte[] dstBuffer,
                                                       int bufferLength,
                                                       AtomOptions ao);

  private static native int QrCompressToAtomJPEGBM2F(Bitmap bm, String dstName, AtomOptions ao);

  private static native int QrCompressToAtomJPEGBM2B(Bitmap bm, byte[] dstBuffer,
                                          int bufferLength, AtomOptions ao);

  private static native int QrCompressToAtomJPEGB2F(byte[] srcBuffer, int width, int height,
                                         int type, String dstName, AtomOptions ao);

  private static native int QrCompressToAtomJPEGB2B(byte[] srcBuffer, int width, int height,
                                         int type, byte[] dstBuffer, int bufferLength, AtomOptions ao);

  private static native int QrCompressToAtomJPEGI2F(int[] srcBuffer, int width, int height,
                                         int type, String dstName, AtomOptions ao);

  private static native int QrCompressToAtomJPEGI2B(int[] srcBuffer, int width, int height,
                                         int type, byte[] dstBuffer, int bufferLength, AtomOptions ao);

  /**
   * Receives a raw native address and a long[] destination with no length argument. The wrapper
   * rejects addresses of 0 or less.
   */
  private static native int QrCompressToAtomJPEGBA2BA(long bufferAddress, int width, int height,
                                          int type, long[] dstBuffer, AtomOptions ao);

  private static native int QrMakeAtomJPEGtoIntBuffer(String srcName, int[] buffer,
                                                     int bufferLength,
                                                     int dstWidth, int dstHeight,
                                                     int compressLevel);

  private static native int QrMakeAtomJPEGBitmapToIntBuffer(Bitmap bm, int[] buffer,
                                                           int bufferLength,
                                                           int dstWidth, int dstHeight,
                                                           int compressLevel);

  private static native int QrMakeAtomJPEGABufferToBuffer(long bufferAddress, int width, int height,
                                                         int type, byte[] buffer, int bufferLength,
                                                         int dstWidth, int dstHeight,
                                                         int compressLevel);


  /**
   * Reached only through compressToJPEG, which forwards the level, speed and thread count
   * unchanged.
   */
  private static native int QrConvertAtomJPEG(byte[] argb, int srcWidth, int srcHeight,
                                              byte[] dstBuffer, int dstLength,
                                              int compressLevel, int compressSpeed,
                                              int threadNum);

  /**
   * Asks the native detector first. Only an unrecognised code falls back to the extension table,
   * so the result can be null when neither source knows the file.
   */
  public static String getMimeType(String url) {
    String type = null;
    int bmptype = QrGetImageType(url);

    if (bmptype == ATOM_IMAGE_JPEG) {
      type = "image/jpeg";
    } else if (bmptype == ATOM_IMAGE_BMP) {
      type = "image/bmp";
    } else if (bmptype == ATOM_IMAGE_PNG) {
      type = "image/png";
    } else if (bmptype == ATOM_IMAGE_GIF) {
      type = "image/gif";
    } else if (bmptype == ATOM_IMAGE_WBMP) {
      type = "image/vnd.wap.wbmp";
    } else if (bmptype == ATOM_IMAGE_AGIF) {
      type = "image/gif";
    } else {
      String extension = MimeTypeMap.getFileExtensionFromUrl(url);
      if (extension != null) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        type = mime.getMimeTypeFromExtension(extension);
      }
    }

    return type;
  }

  /**
   * Builds options from the arguments and leaves rotation at its default of 0.
   */
  public static int convertJpegToAtomJPEG(String srcName, String dstName,
                                          int dstWidth, int dstHeight,
                                          int  profile, int copyexif,
                                          int compressLevel, int ratio) {
    AtomOptions ao = new AtomOptions();
    ao.width = dstWidth;
    ao.height = dstHeight;
    ao.profile = profile;
    ao.copyEXIF = copyexif;
    ao.level = compressLevel;
    ao.ratio = ratio;
    return convertJpegToAtomJPEG(srcName, dstName, ao);
  }

  /**
   * The same as the overload above, but it also passes a caller-chosen rotation.
   */
  public static int convertJpegToAtomJPEG(String srcName, String dstName,
                                          int dstWidth, int dstHeight,
                                          int profile, int copyexif, int rotation,
                                          int compressLevel, int ratio) {
    AtomOptions ao = new AtomOptions();
    ao.width = dstWidth;
    ao.height = dstHeight;
    ao.profile = profile;
    ao.copyEXIF = copyexif;
    ao.rotation = rotation;
    ao.level = compressLevel;
    ao.ratio = ratio;
    return convertJpegToAtomJPEG(srcName, dstName, ao);
  }

  /**
   * Returns -1 when the libraries can't be loaded, when a path is null, or when the sizes are
   * invalid. Returns 0 when a non-JPEG source can't be decoded. Otherwise it returns the native
   * result.
   */
  public static int convertJpegToAtomJPEG(String srcName, String dstName, AtomOptions ao) {
    int result = -1;
    Bitmap bm = null;

    if (loadLib == false && loadLib() == false) {
      return result;
    }

    if (srcName == null || dstName == null) {
      Log.e(ATOM_UTILS_TAG, "encodeAtomJPEG return error : srcName = " + srcName + ", dstName = " + dstName);
      return result;
    }

    if (ao == null) {
      ao = new AtomOptions();
    }

    // Example: 0,0 keeps the source size and 640,480 resizes. 640,0 or -1,-1 falls to the else
    // branch, logs, and returns -1.
    if ((ao.width > 0 && ao.height > 0) || (ao.width == 0 && ao.height == 0)) {
      String mimeType = getMimeType(srcName);

      // JPEG sources go straight to the native file-to-file encoder with the options. Every other
      // type, including an unknown type with a null MIME string, is decoded through Bitmap.
      if ("image/jpeg".equals(mimeType)) {
        result = QrConvertJpegToAtomJPEGF2F(srcName, dstName, ao);
      } else {
        int sample_size = 1;
        BitmapFactory.Options o = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcName, o);

        // The power-of-two subsampling stops once either dimension is no longer more than twice
        // the target, so the decoded image stays larger than the target. Example: 4000x3000 to
        // 800x600 goes 1 to 2 to 4, then 750 is not more than 1200, so it decodes at 1000x750 and
        // scales down. The cap is 8, and the loop is skipped when there is no target size.
        while (ao.width > 0 && o.outHeight/sample_size > ao.height * 2 && o.outWidth/sample_size > ao.width * 2 && sample_size < 8) {
          sample_size *= 2;
        }

        o.inSampleSize = sample_size;
        o.inJustDecodeBounds = false;

        Bitmap bm0 = BitmapFactory.decodeFile(srcName, o);

        // An undecodable source returns 0, not the -1 used for argument or library failures.
        if (bm0 == null) {
          return 0;
        }

        if (ao.width == 0 && ao.height == 0) {
          bm = bm0;
        } else {
          bm = Bitmap.createScaledBitmap(bm0, ao.width, ao.height, true);
        }

        if (bm == null) {
          return 0;
        }

        Log.i(ATOM_UTILS_TAG, "use Bitmap : " + mimeType);
        // The bitmap already has ao's size, or ao is 0,0, so compressToAtomJPEG encodes it without
        // a second scale.
        result = compressToAtomJPEG(bm, dstName, ao);
      }
    } else {
      Log.e(ATOM_UTILS_TAG, "dstWidth & dstHeight must be greater then Zero");
    }

    return result;
  }
  /**
   * Mirrors the file-destination version. The native JPEG path and the Bitmap path both receive
   * the whole dstBuffer, and the return value comes from native code.
   */
  public static int convertJpegToAtomJPEG(String srcName, byte[] dstBuffer, AtomOptions ao) {
    int result = -1;
    Bitmap bm = null;

    if (loadLib == false && loadLib() == false) {
      return result;
    }

    if (srcName == null || dstBuffer == null) {
      Log.e(ATOM_UTILS_TAG, "encodeAtomJPEG return error : srcName = " + srcName + ", dstName = " + dstBuffer);
      return result;
    }

    if (ao == null) {
      ao = new AtomOptions();
    }

    if ((ao.width > 0 && ao.height > 0) || (ao.width == 0 && ao.height == 0)) {
      String mimeType = getMimeType(srcName);

      if ("image/jpeg".equals(mimeType)) {
        result = QrConvertJpegToAtomJPEGF2B(srcName, dstBuffer, dstBuffer.length, ao);
      } else {
        int sample_size = 1;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcName, o);

        while (ao.width > 0 && o.outHeight/sample_size > ao.height * 2 && o.outWidth/sample_size > ao.width * 2 && sample_size < 8) {
          sample_size *= 2;
        }

        o.inSampleSize = sample_size;
        o.inJustDecodeBounds = false;

        Bitmap bm0 = BitmapFactory.decodeFile(srcName, o);

        if (bm0 == null) {
          return 0;
        }

        if (ao.width == 0 && ao.height == 0) {
          bm = bm0;
        } else {
          bm = Bitmap.createScaledBitmap(bm0, ao.width, ao.height, true);
        }

        if (bm == null) {
          return 0;
        }

        Log.i(ATOM_UTILS_TAG, "use Bitmap : " + mimeType);
        result = compressToAtomJPEG(bm, dstBuffer, ao);
      }
    } else {
      Log.e(ATOM_UTILS_TAG, "dstWidth & dstHeight must be greater then Zero");
    }

    return result;
  }


  /**
   * Encodes the bitmap as-is when ao matches its size or ao is 0,0, and otherwise scales it to
   * ao's size first. A zero-sized bitmap or a failed scale returns -1.
   */
  public static int compressToAtomJPEG(Bitmap bm, String dstName, AtomOptions ao) {
    int result = -1;

    if (loadLib == false && loadLib() == false) {
      return result;
    }

    if (bm == null || dstName == null) {
      Log.e(ATOM_UTILS_TAG, "encodeAtomJPEG return error : bm = " + bm + ", dstName = " + dstName);
      return result;
    }

    if (bm.getWidth() == 0 || bm.getHeight() == 0) {
      return result;
    }

    if (ao == null) {
      ao = new AtomOptions();
    }

    // The exact-size check comes first, so a bitmap that already has the target size is not copied
    // by createScaledBitmap.
    if (ao.width == bm.getWidth() && ao.height == bm.getHeight()) {
      result = QrCompressToAtomJPEGBM2F(bm, dstName, ao);
    } else {
      Bitmap bm0 = null;

      if (ao.width == 0 && ao.height == 0) {
        bm0 = bm;
      } else {
        bm0 = Bitmap.createScaledBitmap(bm, ao.width, ao.height, true);
      }

      if (bm0 != null) {
        result = QrCompressToAtomJPEGBM2F(bm0, dstName, ao);
      }
    }

    return result;
  }

  /**
   * The same flow as the file version, but it encodes into dstBuffer and passes the array's full
   * length.
   */
  public static int compressToAtomJPEG(Bitmap bm, byte[] dstBuffer, AtomOptions ao) {
    int result = -1;

    if (loadLib == false && loadLib() == false) {
      return result;
    }

    if (bm == null || dstBuffer == null) {
      Log.e(ATOM_UTILS_TAG, "encodeAtomJPEG return error : bm = " + bm + ", dstBuffer = " + dstBuffer);
      return result;
    }

    if (bm.getWidth() == 0 || bm.getHeight() == 0) {
      return result;
    }

    if (ao == null) {
      ao = new AtomOptions();
    }

    if (ao.width == bm.getWidth() && ao.height == bm.getHeight()) {
      result = QrCompressToAtomJPEGBM2B(bm, dstBuffer, dstBuffer.length, ao);
    } else {
      Bitmap bm0 = null;

      if (ao.width == 0 && ao.height == 0) {
        bm0 = bm;
      } else {
        bm0 = Bitmap.createScaledBitmap(bm, ao.width, ao.height, true);
      }

      if (bm0 != null)
        result = QrCompressToAtomJPEGBM2B(bm0, dstBuffer, dstBuffer.length, ao);
    }

    return result;
  }

  /**
   * No scaling happens on the Java side. The raw buffer, its declared size and type, and ao's
   * target size all go to native code. A width or height of exactly 0 returns -1.
   */
  public static int compressToAtomJPEG(byte[] srcBuffer, int width, int height,
      int type, String dstName, AtomOptions ao) {
    int result = -1;

    if (loadLib == false && loadLib() == false) {
      return result;
    }

    if (srcBuffer == null || dstName == null) {
      Log.e(ATOM_UTILS_TAG, "encodeAtomJPEG return error : srcBuffer = " + srcBuffer + ", dstName = " + dstName);
      return result;
    }

    if (width == 0 || height == 0) {
      return result;
    }

    if (ao == null) {
      ao = new AtomOptions();
    }

    result = QrCompressToAtomJPEGB2F(srcBuffer, width, height, type, dstName, ao);

    return result;
  }

  /**
   * The byte[] counterpart of the overload above, writing into dstBuffer with its full length.
   */
  public static int compressToAtomJPEG(byte[] srcBuffer, int width, int height,
      int type, byte[] dstBuffer, AtomOptions ao) {
    int result = -1;

    if (loadLib == false && loadLib() == false) {
      return result;
    }

    if (srcBuffer == null || dstBuffer == null) {
      Log.e(ATOM_UTILS_TAG, "encodeAtomJPEG return error : srcBuffer = " + srcBuffer + ", dstBuffer = " + dstBuffer);
      return result;
    }

    if (width == 0 || height == 0) {
      return result;
    }

    if (ao == null) {
      ao = new AtomOptions();
    }

    result = QrCompressToAtomJPEGB2B(srcBuffer, width, height, type, dstBuffer, dstBuffer.length, ao);

    return result;
  }

  /**
   * The same checks as the byte[] source versions, with pixels supplied as an int[].
   */
  public static int compressToAtomJPEG(int[] srcBuffer, int width, int height,
      int type, String dstName, AtomOptions ao) {
    int result = -1;

    if (loadLib == false && loadLib() == false) {
      return result;
    }

    if (srcBuffer == null || dstName == null) {
      Log.e(ATOM_UTILS_TAG, "encodeAtomJPEG return error : srcBuffer = " + srcBuffer + ", dstName = " + dstName);
      return result;
    }

    if (width == 0 || height == 0) {
      return result;
    }

    if (ao == null) {
      ao = new AtomOptions();
    }

    result = QrCompressToAtomJPEGI2F(srcBuffer, width, height, type, dstName, ao);

    return result;
  }

  public static int compressToAtomJPEG(int[] srcBuffer, int width, int height,
      int type, byte[] dstBuffer, AtomOptions ao) {
    int result = -1;

    if (loadLib == false && loadLib() == false) {
      return result;
    }

    if (srcBuffer == null || dstBuffer == null) {
      Log.e(ATOM_UTILS_TAG, "encodeAtomJPEG return error : srcBuffer = " + srcBuffer + ", dstBuffer = " + dstBuffer);
      return result;
    }

    if (width == 0 || height == 0) {
      return result;
    }

    if (ao == null) {
      ao = new AtomOptions();
    }

    result = QrCompressToAtomJPEGI2B(srcBuffer, width, height, type, dstBuffer, dstBuffer.length, ao);

    return result;
  }

  /**
   * A non-positive address or a null destination is rejected with -1 before the native call.
   */
  public static int compressToAtomJPEG(long bufferAddress, int width, int height,
          int type, long[] dstBuffer, AtomOptions ao) {
    int result = -1;

    if (loadLib == false && loadLib() == false) {
      return result;
    }

    if (bufferAddress <= 0 || dstBuffer == null) {
      Log.e(ATOM_UTILS_TAG, "encodeAtomJPEG return error : bufferAddress = " + bufferAddress + ", dstBuffer = " + dstBuffer);
      return result;
    }

    if (width == 0 || height == 0) {
      return result;
    }

    if (ao == null) {
      ao = new AtomOptions();
    }

    result = QrCompressToAtomJPEGBA2BA(bufferAddress, width, height, type, dstBuffer, ao);

    return result;
  }

  /**
   * The short encodeAtomJPEG overloads all fill in COMPRESS_NORMAL and delegate to the form that
   * takes a level.
   */
  public static int encodeAtomJPEG(String srcName, String dstName, int dstWidth, int dstHeight) {
    return encodeAtomJPEG(srcName, dstName, dstWidth, dstHeight, COMPRESS_NORMAL);
  }

  /**
   * Goes through convertJpegToAtomJPEG rather than a native call, so non-JPEG sources still get
   * the decode-and-scale path and the default options.
   */
  public static int encodeAtomJPEG(String srcName, String dstName, int dstWidth,
                                   int dstHeight, int compressLevel) {
    AtomOptions ao = new AtomOptions();
    ao.width = dstWidth;
    ao.height = dstHeight;
    ao.level = compressLevel;
    return convertJpegToAtomJPEG(srcName, dstName, ao);
  }

  public static int encodeAtomJPEG(String srcName, byte[] dstBuffer, int dstWidth, int dstHeight) {
    return encodeAtomJPEG(srcName, dstBuffer, dstWidth, dstHeight, COMPRESS_NORMAL);
  }

  public static int encodeAtomJPEG(String srcName, byte[] dstBuffer, int dstWidth,
                                   int dstHeight, int compressLevel) {
    AtomOptions ao = new AtomOptions();
    ao.width = dstWidth;
    ao.height = dstHeight;
    ao.level = compressLevel;
    return convertJpegToAtomJPEG(srcName, dstBuffer, ao);
  }

  public static int encodeAtomJPEG(String srcName, int[] dstBuffer, int dstWidth, int dstHeight) {
      return encodeAtomJPEG(srcName, dstBuffer, dstWidth, dstHeight, COMPRESS_NORMAL);
  }

  /**
   * Skips MIME detection and BitmapFactory entirely. The path, the int[] length and the target
   * size go straight to QrMakeAtomJPEGtoIntBuffer, under the same size rule as
   * convertJpegToAtomJPEG.
   */
  public static int encodeAtomJPEG(String srcName, int[] dstBuffer, int dstWidth,
                                   int dstHeight, int compressLevel) {
    int result = -1;

    if (loadLib == false && loadLib() == false) {
      return result;
    }

    if (srcName == null || dstBuffer == null) {
      Log.e(ATOM_UTILS_TAG, "encodeAtomJPEG return error : srcName = " + srcName + ", dstBuffer = " + dstBuffer);
      return result;
    }

    if ((dstWidth > 0 && dstHeight > 0) || (dstWidth == 0 && dstHeight == 0)) {
      result = QrMakeAtomJPEGtoIntBuffer(srcName, dstBuffer,
                                         dstBuffer.length,
                                         dstWidth, dstHeight,
                                         compressLevel);
    } else {
      Log.e(ATOM_UTILS_TAG, "dstWidth & dstHeight must be greater then Zero");
    }

    return result;
  }

  public static int encodeAtomJPEG(Bitmap bm, String dstName, int dstWidth, int dstHeight) {
    return encodeAtomJPEG(bm, dstName, dstWidth, dstHeight, COMPRESS_NORMAL);
  }

  public static int encodeAtomJPEG(Bitmap bm, String dstName, int dstWidth, int dstHeight, int compressLevel) {
    AtomOptions ao = new AtomOptions();
    ao.width = dstWidth;
    ao.height = dstHeight;
    ao.level = compressLevel;
    return compressToAtomJPEG(bm, dstName, ao);
  }

  public static int encodeAtomJPEG(Bitmap bm, byte[] buffer, int dstWidth, int dstHeight) {
    return encodeAtomJPEG(bm, buffer, dstWidth, dstHeight, COMPRESS_NORMAL);
  }

  public static int encodeAtomJPEG(Bitmap bm, byte[] buffer, int dstWidth, int dstHeight, int compressLevel) {
    AtomOptions ao = new AtomOptions();
    ao.width = dstWidth;
    ao.height = dstHeight;
    ao.level = compressLevel;
    return compressToAtomJPEG(bm, buffer, ao);
  }

  public static int encodeAtomJPEG(Bitmap bm, int[] buffer, int dstWidth, int dstHeight) {
    return encodeAtomJPEG(bm, buffer, dstWidth, dstHeight, COMPRESS_NORMAL);
  }

  /**
   * The target size and level are passed as plain arguments rather than through AtomOptions.
   */
  public static int encodeAtomJPEG(Bitmap bm, int[] buffer, int dstWidth, int dstHeight, int compressLevel) {
    int result = -1;

    if (loadLib == false && loadLib() == false) {
      return result;
    }

    if (bm == null || buffer == null) {
      Log.e(ATOM_UTILS_TAG, "encodeAtomJPEG return error : bm = " + bm + ", buffer = " + buffer);
      return result;
    }

    if ((dstWidth > 0 && dstHeight > 0) || (dstWidth == 0 && dstHeight == 0)) {
      // Example: a 640x480 target needs at least 153600 ints. The second check also demands at
      // least 16384 ints, so a 0,0 target still needs that many. Both failures return -1 without
      // logging.
      if (buffer.length < ((dstWidth*dstHeight)/2)) {
        return result;
      }

      if (buffer.length < 16 * 1024) {
        return result;
      }

      result = QrMakeAtomJPEGBitmapToIntBuffer(bm, buffer,
          buffer.length,
          dstWidth, dstHeight,
          compressLevel);
    } else {
      Log.e(ATOM_UTILS_TAG, "dstWidth & dstHeight must be greater then Zero");
    }

    return result;
  }

  /**
   * Uses the source size as the target size, so nothing is resized.
   */
  public static int encodeAtomJPEG(byte[] argb1, byte[] argb2, int srcWidth, int srcHeight,
      int flag, byte[] dstBuffer) {
    return encodeAtomJPEG(argb1, argb2, srcWidth, srcHeight, flag, dstBuffer, srcWidth, srcHeight);
  }

  // flag 1 encodes the first buffer, flag 2 the second one
  public static int encodeAtomJPEG(byte[] argb1, byte[] argb2, int srcWidth, int srcHeight,
                                   int flag, byte[] dstBuffer, int dstWidth, int dstHeight) {
    int ret = -1;

    // Any flag other than 1 or 2 returns -1 without encoding either buffer.
    switch (flag) {
    case 2:
      ret = encodeAtomJPEG(argb2, srcWidth, srcHeight, dstBuffer, dstWidth, dstHeight);
      break;
    case 1:
      ret = encodeAtomJPEG(argb1, srcWidth, srcHeight, dstBuffer, dstWidth, dstHeight);
      break;
      default:
        break;
    }
    return ret;
  }

  public static int encodeAtomJPEG(byte[] rawImage, int rawType, int srcWidth, int srcHeight, String dstName, int dstWidth, int dstHeight) {
    return encodeAtomJPEG(rawImage, rawType, srcWidth, srcHeight, dstName, dstWidth, dstHeight, COMPRESS_NORMAL);
  }

  /**
   * The argument order changes here: compressToAtomJPEG takes width and height before the type,
   * and dstWidth and dstHeight travel in ao.
   */
  public static int encodeAtomJPEG(byte[] rawImage, int rawType, int srcWidth, int srcHeight, String dstName, int dstWidth, int dstHeight, int compressLevel) {
    AtomOptions ao = new AtomOptions();
    ao.width = dstWidth;
    ao.height = dstHeight;
    ao.level = compressLevel;
    return compressToAtomJPEG(rawImage, srcWidth, srcHeight, rawType, dstName, ao);
  }

  public static int encodeAtomJPEG(byte[] argb, int srcWidth, int srcHeight, String dstName, int dstWidth, int dstHeight) {
    return encodeAtomJPEG(argb, srcWidth, srcHeight, dstName, dstWidth, dstHeight, COMPRESS_NORMAL);
  }

  /**
   * The byte array is tagged RGBA8888 whatever the parameter name suggests, and all other options
   * keep their defaults.
   */
  public static int encodeAtomJPEG(byte[] argb, int srcWidth, int srcHeight, String dstName, int dstWidth, int dstHeight, int compressLevel) {
    AtomOptions ao = new AtomOptions();
    ao.width = dstWidth;
    ao.height = dstHeight;
    ao.level = compressLevel;
    return compressToAtomJPEG(argb, srcWidth, srcHeight, RGBA8888, dstName, ao);
  }

  public static int encodeAtomJPEG(byte[] argb, int srcWidth, int srcHeight, byte[] dstBuffer, int dstWidth, int dstHeight) {
    return encodeAtomJPEG(argb, srcWidth, srcHeight, dstBuffer, dstWidth, dstHeight, COMPRESS_NORMAL);
  }
  /**
   * The buffer-destination twin of the overload above, again tagged RGBA8888.
   */
  public static int encodeAtomJPEG(byte[] argb, int srcWidth, int srcHeight, byte[] dstBuffer, int dstWidth, int dstHeight, int compressLevel) {
    AtomOptions ao = new AtomOptions();
    ao.width = dstWidth;
    ao.height = dstHeight;
    ao.level = compressLevel;
    return compressToAtomJPEG(argb, srcWidth, srcHeight, RGBA8888, dstBuffer, ao);
  }

  public static int encodeAtomJPEG(int[] argb, int srcWidth, int srcHeight, String dstName, int dstWidth, int dstHeight) {
    return encodeAtomJPEG(argb, srcWidth, srcHeight, dstName, dstWidth, dstHeight, COMPRESS_NORMAL);
  }

  // compressLevel is ignored here; a fixed level of -1 is used
  public static int encodeAtomJPEG(int[] argb, int srcWidth, int srcHeight, String dstName, int dstWidth, int dstHeight, int compressLevel) {
    AtomOptions ao = new AtomOptions();
    ao.width = dstWidth;
    ao.height = dstHeight;
    ao.level = -1;
    // Unlike the byte[] overloads, int pixels are tagged BGRA8888 and use table type 5 with
    // postConversion 1.
    ao.tableType = ATOM_TABLE_TYPE5;
    ao.postConversion = 1;
    return compressToAtomJPEG(argb, srcWidth, srcHeight, BGRA8888, dstName, ao);
  }

  public static int encodeAtomJPEG(long bufferAddress, int width, int height, int type, byte[] buffer, int dstWidth, int dstHeight) {
    return encodeAtomJPEG(bufferAddress, width, height, type, buffer, dstWidth, dstHeight, COMPRESS_NORMAL);
  }

  /**
   * Returns -1 for a null buffer or an invalid size pair. The native call gets the buffer length
   * and level directly, with no AtomOptions.
   */
  public static int encodeAtomJPEG(long bufferAddress, int width, int height, int type, byte[] buffer, int dstWidth, int dstHeight, int compressLevel) {
    int result = -1;
    if (buffer == null) {
      Log.e(ATOM_UTILS_TAG, "encodeAtomJPEG return error. buffer " + buffer);
      return result;
    }

    if ((dstWidth > 0 && dstHeight > 0) || (dstWidth == 0 && dstHeight == 0)) {
      result = QrMakeAtomJPEGABufferToBuffer(bufferAddress, width, height, type, buffer, buffer.length, dstWidth, dstHeight, compressLevel);
    } else {
      Log.e(ATOM_UTILS_TAG, "dstWidth & dstHeight must be greater then Zero");
    }
    return result;
  }

  public static int encodeAtomJPEG(long bufferAddress, int width, int height, int type, long[] buffer, int dstWidth, int dstHeight) {
    return encodeAtomJPEG(bufferAddress, width, height, type, buffer, dstWidth, dstHeight, COMPRESS_NORMAL);
  }

  /**
   * Routes through compressToAtomJPEG(long, ...), which rejects non-positive addresses before
   * reaching native code.
   */
  public static int encodeAtomJPEG(long bufferAddress, int width, int height, int type, long[] buffer, int dstWidth, int dstHeight, int compressLevel) {
    AtomOptions ao = new AtomOptions();
    ao.width = dstWidth;
    ao.height = dstHeight;
    ao.level = compressLevel;
    return compressToAtomJPEG(bufferAddress, width, height, type, buffer, ao);
  }

  /**
   * Sets FAST_PROFILE and copyEXIF 1. The remaining fields are set to the same values the
   * AtomOptions constructor already gives them.
   */
  public static int convertJpegToAtomFast(String srcName, String dstName, int dstWidth,
                                          int dstHeight, int compressLevel) {
    AtomOptions ao = new AtomOptions();
    ao.width = dstWidth;
    ao.height = dstHeight;
    ao.profile = FAST_PROFILE;
    ao.copyEXIF = 1;
    ao.tableType = ATOM_TABLE_TYPE2;
    ao.rotation = ATOM_ROTATION_0;
    ao.domain = ATOM_DOMAIN_COEFF;
    ao.level = compressLevel;
    ao.ratio = 0;
    return convertJpegToAtomJPEG(srcName, dstName, ao);
  }

  /**
   * Returns the native value unchanged.
   */
  public static double getQualityOfJPEG(String path) {
    return QrGetQualitOfJPEG(path);
  }

  /**
   * Only null arrays are checked here. The source size, level, speed and thread count reach native
   * code as given.
   */
  public static int compressToJPEG(byte[] argb, int srcWidth, int srcHeight, byte[] dstBuffer,
      int compressLevel, int compressSpeed, int threadNum) {
    int result = -1;

    if (loadLib == false && loadLib() == false) {
      return result;
    }

    if (argb == null || dstBuffer == null) {
      Log.e(ATOM_UTILS_TAG, "encodeAtomJPEG return error : argb = " + argb + ", dstName = " + dstBuffer);
      return result;
    }
    result = QrConvertAtomJPEG(argb, srcWidth, srcHeight, dstBuffer, dstBuffer.length,
        compressLevel, compressSpeed, threadNum);
    return result;
  }

  /**
   * AtomThread reads this field when each task runs, so a change can affect byte[] frames that are
   * queued but not yet started.
   */
  public void setInputColorType(int type) {
    inputColorType = type;
  }

  public int getFrameCount() {
    return mFrameCount;
  }

  /**
   * A count outside 1 through 100, or any count while a batch is running, is ignored silently. To
   * take effect it must be set before init.
   */
  public void setFrameCount(int count) {
    if (count > 0 && count <= 100 && mIsWorking == false) {
      mFrameCount = count;
    }
  }

  /**
   * An inner class so each task can read the owner's inputColorType and write into its
   * mThreadInfo. The path constructor encodes a file, and the byte[] constructor encodes a raw
   * frame.
   */
  class AtomThread implements Runnable {
    private String inputPath = null;
    private String outputPath = null;
    private byte[] yuv = null;
    private int idx = 0;
    private int ret = 0;
    private int w, h;

    public AtomThread(String inPath, String outPath, int width, int height, int idx) {
      this.inputPath = inPath;
      this.outputPath = outPath;
      this.idx = idx;
      w = width;
      h = height;
    }

    public AtomThread(byte[] inyuv, String outPath, int width, int height, int idx) {
      this.yuv = inyuv;
      this.outputPath = outPath;
      this.idx = idx;
      w = width;
      h = height;
    }

    @Override
    public void run() {

      if (inputPath != null) {
        // For a file, width and height are the target size, so 0,0 keeps the source size.
        ret = encodeAtomJPEG(inputPath, outputPath, w, h, COMPRESS_NORMAL);
      } else {
        // For a raw frame, w and h serve as both source and target size, so nothing is resized.
        ret = encodeAtomJPEG(yuv, inputColorType, w, h, outputPath, w, h, COMPRESS_NORMAL);
      }

      mThreadInfo[idx].index = idx;
      mThreadInfo[idx].inputPath = inputPath;
      mThreadInfo[idx].outputPath = outputPath;
      // ret is written last and is volatile. Once finish sees it leave -2, the earlier writes to
      // the slot are visible as well.
      mThreadInfo[idx].ret = ret;
    }
  }

  /**
   * One record per frame slot. A ret of -2 marks the frame as pending, and finish treats any other
   * value as done.
   */
  class ThreadInformation {
    public ThreadInformation() {
      index = -1;
      ret = -2;
      inputPath = null;
      outputPath = null;
    }
    int index = -1;
    /**
     * Volatile because pool threads write this value while finish polls it from the calling
     * thread.
     */
    volatile int ret = -2;
    String inputPath = null;
    String outputPath = null;
  }

  /**
   * Must run before addImage, which does nothing while the pool is null. Both the queue capacity
   * and the slot array take the current mFrameCount.
   */
  public void init() {
    mWorkQueue = new ArrayBlockingQueue<Runnable>(mFrameCount);
    // Because addImage queues at most mFrameCount tasks, the queue never fills. Example with 20
    // frames: 4 tasks run on the core threads and 16 wait in a queue of capacity 20, so the pool
    // never grows toward 10 threads and never rejects a task.
    mQsisTPE = new ThreadPoolExecutor(mCorePoolSize, mMaxPoolSize, mKeepAliveTime, TimeUnit.SECONDS, mWorkQueue);

    mThreadInfo = new ThreadInformation[mFrameCount];

    // Each slot starts pending (-2) so finish waits for it once a frame is queued into it.
    for (int ii = 0; ii < mFrameCount; ii++) {
      mThreadInfo[ii] = new ThreadInformation();
      mThreadInfo[ii].index = ii;
      mThreadInfo[ii].ret = -2;
    }

    mIsWorking = true;
  }

  /**
   * Each call takes the next slot index. Calls after mFrameCount frames have been queued are
   * dropped silently.
   */
  public void addImage(String srcJPEGName, String dstJPEGName, int width, int height) {

    if (mQsisTPE == null) {
      return;
    }

    if (mCurrentFrame < mFrameCount) {
      mQsisTPE.execute(new AtomThread(srcJPEGName, dstJPEGName, width, height, mCurrentFrame));
      mCurrentFrame++;
    }
  }

  /**
   * The raw-frame version. The frame is encoded later on a pool thread using the inputColorType in
   * effect at that time.
   */
  public void addImage(byte[] yuv, String dstJPEGName, int width, int height) {
    if (mQsisTPE == null) {
      return;
    }

    if (mCurrentFrame < mFrameCount) {
      mQsisTPE.execute(new AtomThread(yuv, dstJPEGName, width, height, mCurrentFrame));
      mCurrentFrame++;
    }
  }

  /**
   * Polls every millisecond until every slot below mCurrentFrame has left -2. If interrupted, it
   * prints the stack trace and keeps polling. It then resets the batch state and returns 1
   * whatever the per-frame results were.
   */
  public int finish() {
    while (true) {
      boolean isworking = false;

      // only the added frames are waited for
      for (int ii = 0; ii < mCurrentFrame; ii++) {
        if (mThreadInfo[ii].ret == -2) {
          // wait Thread Q
          isworking = true;
        }
      }

      if (isworking == false) {
        break;
      }

      try {
        Thread.sleep(1);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    mCurrentFrame = 0;
    mWorkQueue = null;
    // By this point every queued task has finished, so shutdown only lets the idle worker threads
    // exit.
    mQsisTPE.shutdown();
    mQsisTPE = null;
    mThreadInfo = null;
    mIsWorking = false;
    return 1;
  }
}
