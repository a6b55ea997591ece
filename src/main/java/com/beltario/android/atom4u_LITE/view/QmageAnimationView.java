/*
 * Plays a Qmage animation file through the native QmageAniLib decoder, one frame per redraw.
 * start() checks the file name, the view size and that the file exists, then reads the frame size,
 * allocates one reusable bitmap and creates the native animation info. Each onDraw decodes frame
 * mCurIndex into that bitmap, draws it, advances the index and calls invalidate() so the next
 * frame follows. When decoding reports no frame, the sequence restarts until LOOP_CNT passes are
 * done. finishDraw then destroys the native info, notifies the listener and recycles the bitmap.
 */
package com.beltario.android.atom4u_LITE.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.beltario.android.atom4u_LITE.R;
import com.beltario.listener.AnimationFinishListener;
import com.quram.qmageanilib.QmageAniLib;

import java.io.File;

public class QmageAnimationView extends View {

    /**
     * Starts true so nothing plays until start() clears it; onDraw decodes frames only while it is
     * false.
     */
    private boolean mAnimFinish = true;
    private int mTotalFileSize;

    private Context mContext;
    private String mCurFileName = null;

    /**
     * Bracket only the native decode call in onDraw, so mTotalDecodingTime excludes drawing and
     * the 50 ms pause.
     */
    private long t_start;
    private long t_end;

    private Bitmap mDecodedBitmap = null;
    private Rect mSrcRect = new Rect();
    private Rect mTgtRect = new Rect();

    private int mImageWidth;  //the width of the Qmage
    private int mImageHeight; //the height of the Qmage

    private int mCurIndex;
    private int mViewWidth;
    private int mViewHeight;

    private long mTotalDecodingTime;
    private boolean mCreatedAniInfo = false;

    private AnimationFinishListener mListener;
    private boolean isRotateCanvas = false;
    /**
     * Number of full passes through the frames before finishing; start() copies it into mLoop,
     * which onDraw counts down.
     */
    private final int LOOP_CNT = 3;
    private int mLoop = 0;

    public QmageAnimationView(Context context) {
        super(context);

        mContext = context;
        mCurFileName = null;
        mCurIndex = 0;
        mTotalDecodingTime = 0;
        mCreatedAniInfo = false;

        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Display dis = wm.getDefaultDisplay();
        DisplayMetrics metric = new DisplayMetrics();
        dis.getMetrics(metric);

        mViewWidth = metric.widthPixels;
        mViewHeight = metric.heightPixels;
    }

    public QmageAnimationView(Context context, String filename) {
        super(context);

        mContext = context;
        mCurFileName = filename;

        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Display dis = wm.getDefaultDisplay();
        DisplayMetrics metric = new DisplayMetrics();
        dis.getMetrics(metric);

        mViewWidth = metric.widthPixels;
        mViewHeight = metric.heightPixels;

        mCurIndex = 0;
        mTotalDecodingTime = 0;
        mCreatedAniInfo = false;

    }

    /**
     * Uses the given viewW and viewH as the target size instead of reading the display metrics.
     */
    public QmageAnimationView(Context context, String filename, int viewW, int viewH,
            int displayW, int displayH) {
        super(context);

        mContext = context;
        mCurFileName = filename;

        mViewWidth = viewW;
        mViewHeight = viewH;

        mCurIndex = 0;
        mTotalDecodingTime = 0;
        mCreatedAniInfo = false;
    }

    public void setFileName(String filename) {
        mCurFileName = filename;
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
     * Needs a file name and a positive view size; on any failed check it shows a toast, leaves
     * mAnimFinish true and returns without invalidating.
     */
    public void start() {
        mLoop = LOOP_CNT;
        mCurIndex = 0;
        mTotalDecodingTime = 0;
        mTotalFileSize = 0;
        mAnimFinish = false;

        // Native info from an earlier run is released before the new file is parsed.
        if(mCreatedAniInfo) {
            QmageAniLib.DestroyAniInfoJNI ();
            mCreatedAniInfo = false;
        }

        if ( mCurFileName == null) {
            Toast.makeText(mContext, getResources().getString(R.string.no_file_selected), Toast.LENGTH_LONG).show();
            mAnimFinish = true;
            return;
        }

        if ( !(mViewWidth > 0 && mViewHeight > 0) ) {
            Toast.makeText(mContext, getResources().getString(R.string.view_size_is_not_initialized),
                    Toast.LENGTH_LONG).show();
            mAnimFinish = true;
            return;
        }

        File file = new File(mCurFileName);
        if (file != null && file.exists())
        {
            // Only one file is read, so the total equals its length; the int cast keeps just the
            // low 32 bits of a length past 2 GB.
            mTotalFileSize = (int) (mTotalFileSize + file.length());
        }
        else
        {
            Toast.makeText(mContext,
                    getResources().getString(R.string.file_not_found),
                    Toast.LENGTH_LONG).show();
            mAnimFinish = true;
            return;
        }

        int[] width = new int[1];
        int[] height = new int[1];
        // The native parser writes the frame width and height into the one-element arrays.
        QmageAniLib.ParseImageJNI(width, height, mCurFileName);

        mImageWidth = width[0];
        mImageHeight = height[0];

        // Any bitmap from a previous run is recycled before a new one is allocated at the new
        // frame size.
        if (mDecodedBitmap != null && !mDecodedBitmap.isRecycled()) {
            mDecodedBitmap.recycle();
            mDecodedBitmap = null;
        }

        mSrcRect.set(0, 0, mImageWidth, mImageHeight);
        // A landscape frame gets a target with the view sides swapped, drawn rotated: an 800x480
        // frame in a 1080x1920 view gives a 1920x1080 target.
        if(mImageWidth > mImageHeight) {
            mTgtRect.set(0, 0, mViewHeight, mViewWidth);
            isRotateCanvas = true;
        } else {
            mTgtRect.set(0, 0, mViewWidth, mViewHeight);
            isRotateCanvas = false;
        }

        // A result of 1 selects RGB_565, which halves memory per pixel; any other value uses
        // ARGB_8888.
        int setting_select = QmageAniLib.isRGB565Type();
        if(setting_select == 1)
            mDecodedBitmap = Bitmap.createBitmap(mImageWidth, mImageHeight,
                Bitmap.Config.RGB_565);
        else
            mDecodedBitmap = Bitmap.createBitmap(mImageWidth, mImageHeight,
                Bitmap.Config.ARGB_8888);

        if( QmageAniLib.CreateAniInfoJNI(mCurFileName) < 0 ) {
            QmageAniLib.DestroyAniInfoJNI ();
            mCreatedAniInfo = false;
            mAnimFinish = true;
            return;
        }
        mCreatedAniInfo = true;
        invalidate();

    }

    public void finish() {
        mAnimFinish = true;
        if (mDecodedBitmap != null && !mDecodedBitmap.isRecycled()) {
            mDecodedBitmap.recycle();
            mDecodedBitmap = null;
        }
    }

    /**
     * Decodes frame idx into the shared bitmap; onDraw treats a result of zero or less as the end
     * of the frames.
     */
    private int prepareDraw(int idx) {
        return QmageAniLib.DecodeImageJNI(mDecodedBitmap, idx);
    }

    @SuppressLint("DefaultLocale")
    private void showInformation(Canvas canvas) {
        String str, mbytes;
        // Converts bytes to megabytes: 3145728 bytes gives "3.00".
        float data = mTotalFileSize / (1024f * 1024f);
        mbytes = String.format("%.2f", data);
        // Text sits in the bottom 400 px of the view: with a height of 1920, offy is 1520 and the
        // five lines land at y 1620 to 1820.
        int offy = mViewHeight - 400;
        TextPaint txpaint = new TextPaint();
        txpaint.setARGB(128, 0, 0, 0);
        txpaint.setTextSize(35f);
        txpaint.setAntiAlias(true);
        // left
        str = "Qmage Animation Result : ";
        canvas.drawText(str, 50, offy + 100, txpaint);
        // normal
        txpaint.setTextSize(30f);
        str = "Frame Size : " + mImageWidth + "x" + mImageHeight;
        canvas.drawText(str, 150, offy + 150, txpaint);
        str = "Total Frame Count : " + mCurIndex + " frames";
        canvas.drawText(str, 150, offy + 200, txpaint);
        txpaint.setColor(Color.RED);
        str = "File Size : " + mbytes + " Mbytes";
        canvas.drawText(str, 150, offy + 250, txpaint);
        str = "Decoding Time : " + mTotalDecodingTime + " msec";
        canvas.drawText(str, 150, offy + 300, txpaint);
    }

    /**
     * Native info is destroyed before the listener runs, and the bitmap is recycled last, after
     * the listener returns.
     */
    private void finishDraw(Canvas canvas) {
        if(mCreatedAniInfo)
        {
            QmageAniLib.DestroyAniInfoJNI ();
            mCreatedAniInfo = false;
        }

        if (mListener != null) {
            mListener.OnFinishAnim();
        }
        finish();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.WHITE);

        if (!mAnimFinish) {
            t_start = System.currentTimeMillis();
            // At the end of the frames, one pass is used up; with LOOP_CNT 3 the third end reaches
            // 0 and finishes, otherwise frame 0 is decoded again at once.
            if (prepareDraw(mCurIndex) <= 0) {
                mLoop--;
                if (mLoop <= 0) {
                    finishDraw(canvas);
                    return;
                }
                mCurIndex = 0;
                prepareDraw(mCurIndex);
            }
            t_end = System.currentTimeMillis();
            drawFrame(canvas, mDecodedBitmap);

            // The decode time is accumulated across all passes, including the restart decode.
            mTotalDecodingTime += t_end - t_start;

            mCurIndex++;

            // Blocks the drawing thread for 50 ms, so each frame takes at least that long plus the
            // decode time.
            SystemClock.sleep(50);
            invalidate();
        }
    }

    public void drawFrame(Canvas canvas, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        // For an 800x480 frame, cx is 400 and cy 240, so the canvas turns 90 degrees about
        // (400,240) and then shifts by dx 160, dy -80.
        if(isRotateCanvas) {

            int cx = mImageWidth/2;
            int cy = mImageHeight/2;

            int dx = cx - cy;
            int dy = dx - cy;

            canvas.save();

            canvas.rotate(90, cx, cy);
            canvas.translate(dx, dy);

            canvas.drawBitmap(bitmap, mSrcRect, mTgtRect, null);

            canvas.restore();
        } else {
            canvas.drawBitmap(bitmap, mSrcRect, mTgtRect, null);
        }
    }
}
