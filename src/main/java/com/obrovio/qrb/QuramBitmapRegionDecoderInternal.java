/*
 * Wraps a native region-decoder handle so that rectangles of a JPEG file can be decoded on demand.
 * Instances come from the native static factories, which receive a path and options, and
 * optionally a bitmap already decoded from the file. Every later call passes mHandle back to
 * QuramBitmapRegionDecoderNative. decodeRegion checks bounds against the native width and height
 * before decoding. recycle releases the handle once, after which every guarded method throws
 * IllegalStateException.
 */
package com.obrovio.qrb;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

/**
 * A patric decoder of Quram.
 */
public final class QuramBitmapRegionDecoderInternal {

    private static final boolean DEBUG = false;
    private static final String TAG = "QuramBitmapRegionDecoderInternal";

    /**
     * Native handle passed to every native call; QuramBitmapRegionDecoderNative.nativeDecodeRegion
     * returns null when it is 0.
     */
    public int mHandle = 0;
    public boolean mShared = true;
    /**
     * Set once by recycle and never cleared; checkRecycled and cancelDecoding read it to keep a
     * released handle out of native calls.
     */
    private boolean mRecycled = false;

    private QuramBitmapRegionDecoderInternal(int handle) {
        mHandle = handle;
    }

    /**
     * Checks the given range of the byte array. No decoder is created from a byte array.
     *
     * @param data A byte arry containing JPEG image data.
     * @param start The index of the start of data.
     * @param length Teh length of the data.
     * @param isShareable Not used.
     * @return null
     * @throws ArrayIndexOutOfBoundsException if the range lies outside the array.
     */
    public static QuramBitmapRegionDecoderInternal newInstance(byte[] data, int start, int length,
            boolean isShareable) throws IOException {

        // OR-ing the two values gives a negative number whenever either one is negative, since the
        // sign bit survives; for example, start 4 and length -1 give -1, so one comparison rejects
        // both cases.
        if ((start | length) < 0 || data.length < (start + length)) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return null;

    }

    /**
     * No decoder is created from a file descriptor.
     *
     * @param fd An open file descriptor on a JPEG image
     * @param isShareable Not used.
     * @return null
     */
    public static QuramBitmapRegionDecoderInternal newInstance(FileDescriptor fd,
            boolean isShareable) throws IOException {

        return null;

    }

    /**
     * No decoder is created from an input stream.
     *
     * @param is the input stream that holds the data
     * @param isShareable Not used.
     * @return null
     */
    public static QuramBitmapRegionDecoderInternal newInstance(InputStream is,
            boolean isShareable)
            throws IOException {
        // A stream that cannot mark and reset is wrapped in a 16 KiB BufferedInputStream, which
        // supports both.
        if (!is.markSupported()) {
            is = new BufferedInputStream(is, 16 * 1024);
        }
        if (is instanceof AssetManager.AssetInputStream) {

        }
        return null;

    }

    /**
     * Create a new region decoder for the given file path.
     *
     * @param pathName complete path name for the file @param isShareable If this is true, the caller must ensure
     * that the pathName is shareable for the duration
     * of the use of this decoder.
     * @param options QuramBitmapFactory.Options options to set
     * @return A decoder instance. If the image format is not supported, or the data cannot be decoded,
     *         null is returned.
     * @throws IOException QuramBitmapRegionDecoderInternal cannot read data from the supplied path.
     */
    public static QuramBitmapRegionDecoderInternal newInstance(String pathName,
            boolean isShareable, QuramBitmapFactory.Options options) throws IOException {

        // The native side builds the instance from the file path. A null result is logged only
        // when the caller has not set inCancelingRequested, so a cancelled open stays silent.
        QuramBitmapRegionDecoderInternal brdQuram =
        	QuramBitmapRegionDecoderNative.nativeNewInstance(pathName, isShareable, options);

        if (brdQuram == null && !options.inCancelingRequested) {
            Log.i(TAG, "newInstance is failed: " + pathName);
        }
        return brdQuram;
    }

    /**
     * Builds the decoder from the options alone, passing the handle they carry as a separate
     * argument; a null result is returned without logging.
     */
    public static QuramBitmapRegionDecoderInternal newInstance(
            QuramBitmapFactory.Options options) throws IOException {
        QuramBitmapRegionDecoderInternal brdQuram =
            QuramBitmapRegionDecoderNative.nativeNewInstanceWithOpt(options, options.getHandle());
        return brdQuram;
    }

    /**
     * Like the path variant, but also hands the native side a bitmap already decoded from the file
     * and the sample size it was decoded at.
     */
    public static QuramBitmapRegionDecoderInternal newInstanceWithDec(String pathName,
            Bitmap mDecodedBitmap, int settedSampleSize, boolean isShareable,
            QuramBitmapFactory.Options options) throws IOException {

        QuramBitmapRegionDecoderInternal brdQuram =
        	QuramBitmapRegionDecoderNative.nativeNewInstanceWithDec(
                    pathName, mDecodedBitmap, settedSampleSize, isShareable, options);
        if (brdQuram == null && !options.inCancelingRequested) {
            Log.i(TAG, "newInstanceWithDec is failed: " + pathName);
        }
        return brdQuram;

    }

    /**
     * Decode a rectangle region in the image specified by rect.
     *
     * @param rect the rectangle to be decoded
     * @param options Options that control downsampling and the bitmap config.
     * If the decoder has been recycled, an IllegalStateException will be thrown.
     * @return the decoded bitmap
     */
    public synchronized Bitmap decodeRegion(Rect rect, BitmapFactory.Options options) {

        checkRecycled("QuramBitmapRegionDecoderInternal.decodeRegion called on recycled "
                + "region decoder");

        // getWidth and getHeight each query the native handle. Right and bottom are exclusive
        // edges, so a rect may end exactly at the image size.
        if (rect.left < 0 || rect.top < 0 || rect.right > getWidth() || rect.bottom > getHeight()) {
            throw new IllegalArgumentException("rectangle is not inside the image");
        }

        // Rect corners become an origin plus a size: Rect(10, 20, 110, 220) is sent as x 10, y 20,
        // width 100, height 200. Scaling by inSampleSize happens in the native wrapper.
        return QuramBitmapRegionDecoderNative.nativeDecodeRegion(
                        mHandle, rect.left, rect.top, (rect.right - rect.left), (rect.bottom - rect.top), options);

    }

    /**
     * Get the width of the image.
     */
    public int getWidth() {

        checkRecycled("QuramBitmapRegionDecoderInternal.getWidth called on recycled region decoder");
        return QuramBitmapRegionDecoderNative.nativeGetWidth(mHandle);

    }

    /**
     * Get the height of the image.
     */
    public int getHeight() {

        checkRecycled("QuramBitmapRegionDecoderInternal.getHeight called on recycled region "
                + "decoder");
        return QuramBitmapRegionDecoderNative.nativeGetHeight(mHandle);

    }

    /**
     * Apps should call this method when they have finished using a QuramBitmapRegionDecoderInternal.
     * After this method is called, other methods called on this object
     * will throw IllegalStateException. This operation cannot be reversed, so it should only be called if you are sure
     * there are no further uses for the region decoder.
     */
    public synchronized void recycle() {
        // The flag makes repeated calls, including the one from finalize, release the native
        // handle only once. Because the method is synchronized, it cannot run while decodeRegion
        // holds the lock.
        if (!mRecycled) {
            QuramBitmapRegionDecoderNative.nativeClean(mHandle);
            mRecycled = true;
        }
    }

    /**
     * Check to see if a QuramBitmapRegionDecoderInternal has already been recycled.
     */
    public final boolean isRecycled() {
        return mRecycled;
    }

    private void checkRecycled(String errorMessage) {
        if (this.mRecycled) {
            throw new IllegalStateException(errorMessage);
        }
    }

    /**
     * Releases the native handle when a decoder that was never recycled is garbage-collected.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            recycle();
        } finally {
            super.finalize();
        }
    }

    /**
     * Not synchronized, so it does not wait for the lock held by a running decodeRegion and can be
     * called from another thread during a decode; after recycle it does nothing.
     */
    public void cancelDecoding() {
        if (!mRecycled) {
            QuramBitmapFactory.DecodeCancel(mHandle);
        }
    }
}
