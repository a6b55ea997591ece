/*
 * The crop screen's picture. It shows its bitmap fitted and centred, and pans and pinch-zooms it
 * with the touches that the crop box above it leaves to it. The static figures tell BoxControlView
 * where the shown picture lies: the space left and above it and its shown size.
 */
package com.beltario.android.atom4u_LITE.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
	/** True once a picture has been fitted into the view. */
	public static boolean getDrawableCheckFlag = false;

	private static float sRedundantXSpace = 0;
	private static float sRedundantYSpace = 0;
	private static float sShownWidth = 0;
	private static float sShownHeight = 0;
	private static boolean sOverlapTouch = false;

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 6f;

	private final Matrix mMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private final PointF mLast = new PointF();
	private float mSaveScale = 1f;
	private ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context) {
		super(context);
		sharedConstructing(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		sharedConstructing(context);
	}

	private void sharedConstructing(Context context) {
		getDrawableCheckFlag = false;
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mSaveScale * factor));
				factor = newScale / mSaveScale;
				mSaveScale = newScale;
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTrans();
				return true;
			}
		});

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					// Only a touch that the crop box did not take is the picture's.
					sOverlapTouch = BoxControlView.getOverlapTouch();
					mLast.set(event.getX(), event.getY());
				}
				if (!sOverlapTouch) {
					return false;
				}
				mScaleDetector.onTouchEvent(event);
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_MOVE:
					if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
						mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
						fixTrans();
					}
					mLast.set(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_POINTER_UP:
					mLast.set(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					sOverlapTouch = false;
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		getDrawableCheckFlag = false;
		fitImage(getWidth(), getHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? getWidth() : MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? getHeight() : MeasureSpec.getSize(heightMeasureSpec);
		if (!getDrawableCheckFlag || width != getWidth() || height != getHeight()) {
			fitImage(width, height);
		}
	}

	/** Scales the picture to fit the view and centres it. */
	private void fitImage(int viewWidth, int viewHeight) {
		Drawable drawable = getDrawable();
		if (drawable == null || viewWidth <= 0 || viewHeight <= 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		float scale = Math.min((float) viewWidth / drawable.getIntrinsicWidth(),
				(float) viewHeight / drawable.getIntrinsicHeight());
		mSaveScale = 1f;
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate((viewWidth - scale * drawable.getIntrinsicWidth()) / 2,
				(viewHeight - scale * drawable.getIntrinsicHeight()) / 2);
		getDrawableCheckFlag = true;
		applyMatrix();
	}

	/** Keeps a picture larger than the view covering it, and a smaller one centred. */
	private void fixTrans() {
		applyMatrix();
		mMatrix.postTranslate(fixAxis(sRedundantXSpace, sShownWidth, getWidth()),
				fixAxis(sRedundantYSpace, sShownHeight, getHeight()));
		applyMatrix();
	}

	private static float fixAxis(float trans, float shown, float view) {
		if (shown <= view) {
			return (view - shown) / 2 - trans;
		}
		return Math.min(0, Math.max(view - shown, trans)) - trans;
	}

	/** Shows the picture through the matrix and keeps the figures that BoxControlView reads current. */
	private void applyMatrix() {
		Drawable drawable = getDrawable();
		mMatrix.getValues(mValues);
		sRedundantXSpace = mValues[Matrix.MTRANS_X];
		sRedundantYSpace = mValues[Matrix.MTRANS_Y];
		sShownWidth = mValues[Matrix.MSCALE_X] * drawable.getIntrinsicWidth();
		sShownHeight = mValues[Matrix.MSCALE_Y] * drawable.getIntrinsicHeight();
		setImageMatrix(mMatrix);
	}

	public static float RET_REDUNDANT_X_SPACE() {
		return sRedundantXSpace;
	}

	public static float RET_REDUNDANT_Y_SPACE() {
		return sRedundantYSpace;
	}

	public static float RET_ORI_WIDTH() {
		return sShownWidth;
	}

	public static float RET_ORI_HEIGHT() {
		return sShownHeight;
	}

	/** True while the picture itself handles a touch. */
	public static boolean retoverlapTouch() {
		return sOverlapTouch;
	}
}
