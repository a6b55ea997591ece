/*
 * An ImageView that draws its image and, when enabled, outlines a rectangle given through
 * updateArea with a 2-px opaque yellow stroke.
 */
package com.beltario.android.atom4u_LITE.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MinimapView extends ImageView{
	
	/**
	 * Off by default. setEnableDrawRect does not invalidate the view, so a change only shows on
	 * the next redraw.
	 */
	private boolean mEnableDrawRect = false;

	private Paint mStrokePaint = new Paint();
	private RectF mRect;

	public MinimapView(Context context, AttributeSet attrs){
		super(context, attrs);
		
		mStrokePaint.setColor(0xffffff00);
		mStrokePaint.setStrokeWidth(2);
		mStrokePaint.setStyle(Paint.Style.STROKE);

		mRect = new RectF();
	}
	
	/**
	 * update drawing area<p>
	 * 
	 * Sets the rectangle 'left, top, right, bottom' outlined over the image
	 * and redraws the view.
	 */
	public void updateArea(float left, float top, float right, float bottom){
		mRect.set(left, top, right, bottom);
		invalidate();
	}
	
	public void setEnableDrawRect(boolean enable){
		mEnableDrawRect = enable;
	}
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		
		// The rectangle is drawn in the view's own coordinates, over the image drawn by
		// super.onDraw.
		if(mEnableDrawRect){
			canvas.drawRect(mRect, mStrokePaint);
		}
	}
	
}
