/*
 * Pairs a thumbnail bitmap with the source image's original width, height and file size, for
 * display strings and for cache size accounting.
 */
package com.beltario.image;

import android.graphics.Bitmap;

import java.util.Locale;

public class ImageCacheItem {
    private Bitmap mBitmap;
    private int    mOrgWdt;
    private int    mOrgHgt;
    private int    mHgt;
    private int    mWdt;
    private long   mFileSize = 0;

    /**
     * The current width and height come from the bitmap itself. With a null bitmap they stay 0.
     */
    public ImageCacheItem(Bitmap bm, int org_wdt, int org_hgt, long filesize) {
        mBitmap = bm;
        mWdt = 0;
        mHgt = 0;

        mOrgWdt = org_wdt;
        mOrgHgt = org_hgt;
        mFileSize = filesize;

        if (mBitmap != null) {
            mWdt = mBitmap.getWidth();
            mHgt = mBitmap.getHeight();
        }
    }

    /**
     * Returns 0 for a null or recycled bitmap, so such entries add nothing to the cache size.
     */
    public int getByteCount() {
        int bytecount = 0;

        if (mBitmap != null) {
            bytecount = mBitmap.getByteCount();
        }

        return bytecount;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public String getOrgSizeString() {
        // Integer division by 1024. For example, 4000x3000 and 2,560,000 bytes give "4000X3000",
        // then a line break and "2500 KB".
        String str = String.format(Locale.getDefault(), "%dX%d\n%d KB", mOrgWdt, mOrgHgt, (mFileSize / 1024));
        return str;
    }

    public String getSizeString() {
        return mWdt + "X" + mHgt;
    }

    /**
     * Frees the pixels and zeroes all dimensions, but the file size is kept.
     */
    public void recycle() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }

        mWdt = mHgt = 0;
        mOrgWdt = mOrgHgt = 0;
    }

    public int getOrgWidth() {
        return mOrgWdt;
    }

    public int getOrgHeight() {
        return mOrgHgt;
    }

    public int getWidth() {
        return mWdt;
    }

    public int getHeight() {
        return mHgt;
    }
}
