/*
 * Plays a frame animation stored as consecutive image resources, decoding each frame with
 * BitmapFactory into one reused bitmap. setResId() sets the first resource and the frame count.
 * start() reads the frame size from the first resource, centres the target rectangle in the view
 * and allocates the decode buffer. Each onDraw waits out the frame interval, decodes frame
 * mCurIndex, draws it and calls invalidate() to continue. A missing or failed frame ends playback
 * through finishDraw, which notifies the listener and recycles the buffer.
 */
package com.beltario.android.atom4u_LITE.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.beltario.android.atom4u_LITE.R;
import com.beltario.listener.AnimationFinishListener;

import java.io.IOException;
import java.io.InputStream;

public class SKIAAnimationView extends View {
    private boolean mAnimFinish = true;

    private Context mContext;

    /**
     * -1 means no resource has been set; startResource refuses to play in that case.
     */
    private int mResID = -1;
    boolean isRestype = false;

    private Bitmap mDecodedBitmap = null;
    private Rect mSrcRect = new Rect();
    private Rect mTgtRect = new Rect();

    private int mFrameCount;
    private int mImageWidth; // the width of the image
    private int mImageHeight; // the height of the image

    private int mCurIndex;
    private int mViewWidth;
    private int mViewHeight;
    private AnimationFinishListener mListener;
    private boolean isRotateCanvas = false;

    Resources mRes = null;

    public SKIAAnimationView(Context context) {
        super(context);

        mContext = context;
        mFrameCount = 0;
        mCurIndex = 0;

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display dis = wm.getDefaultDisplay();
        DisplayMetrics metric = new DisplayMetrics();
        dis.getMetrics(metric);

        mViewWidth = metric.widthPixels;
        mViewHeight = metric.heightPixels;
        mRes = getResources();
    }

    public SKIAAnimationView(Context context, String filename) {
        super(context);

        mContext = context;

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display dis = wm.getDefaultDisplay();
        DisplayMetrics metric = new DisplayMetrics();
        dis.getMetrics(metric);

        mViewWidth = metric.widthPixels;
        mViewHeight = metric.heightPixels;

        mFrameCount = 0;
        mCurIndex = 0;
        mRes = getResources();
    }

    public SKIAAnimationView(Context context, String filename, int viewW, int viewH, int displayW,
            int displayH) {
        super(context);

        mContext = context;

        mViewWidth = viewW;
        mViewHeight = viewH;

        mFrameCount = 0;
        mCurIndex = 0;
        mRes = getResources();
    }

    /**
     * Must be called before start(); frameCnt bounds the indices prepareDraw will open, so
     * frameCnt 10 with resId R plays R through R+9.
     */
    public void setResId(int resId, int frameCnt) {
        mResID = resId;
        mFrameCount = frameCnt;
        isRestype = true;
    }

    public void setOnAnimFinishListener(AnimationFinishListener l) {
        mListener = l;
    }

    public void setViewSize(int w, int h) {
        mViewWidth = w;
        mViewHeight = h;
    }

    public void setDisplaySize(int w, int h) {
    }

    public void resetIndex() {
        mCurIndex = 0;
    }

    /**
     * mAnimFinish is cleared before startResource, which sets it back to true on a failed check,
     * so the following draw finishes at once.
     */
    public void start() {
        mCurIndex = 0;
        mAnimFinish = false;
        startResource();
        invalidate();
    }

    private void startResource() {
        if (!(mViewWidth > 0 && mViewHeight > 0)) {
            Toast.makeText(mContext, getResources().getString(R.string.view_size_is_not_initialized),
                    Toast.LENGTH_LONG).show();
            mAnimFinish = true;
            return;
        }

        if (mResID == -1) {
            Toast.makeText(mContext,
                    getResources().getString(R.string.file_not_found),
                    Toast.LENGTH_LONG).show();
            mAnimFinish = true;
            return;
        }

        // Reads only the size of the first frame; every later frame is decoded into a buffer of
        // this size.
        BitmapFactory.Options bnd = new BitmapFactory.Options();
        bnd.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mRes, mResID, bnd);

        mImageWidth = bnd.outWidth;
        mImageHeight = bnd.outHeight;

        if (mDecodedBitmap != null && !mDecodedBitmap.isRecycled()) {
            mDecodedBitmap.recycle();
            mDecodedBitmap = null;
        }

        mSrcRect.set(0, 0, mImageWidth, mImageHeight);
        // The target is the frame centred at its own size, with no scaling. In a 1080x1920 view a
        // 480x800 frame gets (300,560)-(780,1360); an 800x480 frame uses the swapped sides and
        // gets (720,140)-(1200,940).
        if (mImageWidth > mImageHeight) {
            mTgtRect.set((mViewHeight - mImageHeight) / 2, (mViewWidth - mImageWidth) / 2,
                    (mViewHeight - mImageHeight) / 2 + mImageHeight,
                    (mViewWidth - mImageWidth) / 2 + mImageWidth);
            isRotateCanvas = true;
        } else {
            mTgtRect.set((mViewWidth - mImageWidth) / 2, (mViewHeight - mImageHeight) / 2,
                    (mViewWidth - mImageWidth) / 2 + mImageWidth,
                    (mViewHeight - mImageHeight) / 2 + mImageHeight);
            isRotateCanvas = false;
        }

        // This buffer is handed to BitmapFactory as inBitmap for every frame, so frames must match
        // the first frame's size.
        mDecodedBitmap = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888);
    }

    public void finish() {
        mAnimFinish = true;
        if (mDecodedBitmap != null && !mDecodedBitmap.isRecycled()) {
            mDecodedBitmap.recycle();
            mDecodedBitmap = null;
        }
    }

    private Bitmap prepareDraw(int idx) {
        Bitmap bitmap = null;

        // Returns null when idx reaches mFrameCount, when no stream is opened, or when opening or
        // decoding throws; onDraw takes null as the end of the animation.
        if (idx < mFrameCount) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inMutable = true;

            // reuse the decode buffer for every frame
            opts.inBitmap = mDecodedBitmap;

            // frames are consecutive resource ids starting at mResID
            int resId = mResID + idx;
            InputStream in_s = null;
            try {
                in_s = mRes.openRawResource(resId);
                bitmap = BitmapFactory.decodeStream(in_s, null, opts);
            } catch (Exception e) {
            } finally {
                if (in_s != null) {
                    try {
                        in_s.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return bitmap;
    }

    private void finishDraw(Canvas canvas) {
        if (mListener != null) {
            mListener.OnFinishAnim();
        }
        finish();
    }

    /**
     * Time of the previous frame, in milliseconds; 0 lets the first frame through at once.
     */
    long framerateDistance = 0;

    @Override
    public void onDraw(Canvas canvas) {
        // keep at least 25 ms between frames
        long curTime = System.currentTimeMillis();
        // Polls in 5 ms sleeps on the drawing thread until at least 25 ms have passed since the
        // previous frame.
        while ((curTime - framerateDistance) < 25) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            curTime = System.currentTimeMillis();
        }

        framerateDistance = curTime;

        super.onDraw(canvas);

        canvas.drawColor(Color.WHITE);

        // While not playing, including before start(), each redraw goes through finishDraw, which
        // notifies the listener and recycles the buffer.
        if (!mAnimFinish) {
            Bitmap bitmap = prepareDraw(mCurIndex);

            if (bitmap == null) {
                finishDraw(canvas);
            }
            else {
                drawFrame(canvas, bitmap);
                // The index advances only after a frame is drawn, so the next redraw asks for the
                // following resource id.
                mCurIndex++;
                invalidate();
            }
        }
        else
            finishDraw(canvas);
    }

    public void drawFrame(Canvas canvas, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        // Uses the same rotation as in the Qmage view: for an 800x480 frame, it rotates 90 degrees
        // about (400,240) and then translates by (160,-80).
        if (isRotateCanvas) {
            int cx = mImageWidth / 2;
            int cy = mImageHeight / 2;

            int dx = cx - cy;
            int dy = dx - cy;

            canvas.save();

            canvas.rotate(90, cx, cy);
            canvas.translate(dx, dy);

            canvas.drawBitmap(bitmap, mSrcRect, mTgtRect, null);

            canvas.restore();
        }
        else {
            canvas.drawBitmap(bitmap, mSrcRect, mTgtRect, null);
        }
    }
}
