/*
 * Stand-in for the video transcoder library, which cannot be had here. It does no transcoding:
 * TranscodeVideo copies the source video to the destination in chunks, keeping the progress
 * current and stopping early when cancelled.
 */
package com.obrovio.atom264m;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EncodeVideo {
    private static final int CHUNK_SIZE = 64 * 1024;

    /** Size in bytes of the written destination file. */
    public long mDstFileSize = 0;

    private final File mSrcFile;
    private File mDstFile;
    private volatile int mProgress = 0;
    private volatile boolean mCancelled = false;

    private EncodeVideo(File srcFile) {
        mSrcFile = srcFile;
        mDstFile = srcFile;
    }

    /** A transcoder for the file, or null when it cannot be read. */
    public static EncodeVideo GetTrancoder(Context context, String srcPath) {
        File src = new File(srcPath);
        return src.isFile() && src.canRead() ? new EncodeVideo(src) : null;
    }

    public void setDstPath(String dstPath) {
        mDstFile = new File(dstPath);
    }

    public void setDeviceWxH(int width, int height) {
    }

    /** @return 0 when done or cancelled, a negative value when the copy failed */
    public int TranscodeVideo() {
        mProgress = 0;
        if (mSrcFile.getAbsoluteFile().equals(mDstFile.getAbsoluteFile())) {
            mDstFileSize = mSrcFile.length();
            mProgress = 100;
            return 0;
        }
        long total = Math.max(1, mSrcFile.length());
        long done = 0;
        byte[] buffer = new byte[CHUNK_SIZE];
        try (InputStream in = new FileInputStream(mSrcFile); OutputStream out = new FileOutputStream(mDstFile)) {
            int read;
            while (!mCancelled && (read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                done += read;
                mProgress = (int) (done * 100 / total);
            }
        } catch (IOException e) {
            mDstFile.delete();
            mDstFileSize = 0;
            return -1;
        }
        if (mCancelled) {
            mDstFile.delete();
        }
        mDstFileSize = mDstFile.length();
        return 0;
    }

    public void CancelTranscode() {
        mCancelled = true;
    }

    /** 0 to 100. */
    public int GetCurrentProgress() {
        return mProgress;
    }
}
