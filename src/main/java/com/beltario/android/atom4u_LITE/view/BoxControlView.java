/*
 * Draws a movable, resizable crop box with a 3x3 grid and eight drag handles over an image shown
 * by TouchImageView, and cuts the chosen region out of a bitmap. Touch events enter through the
 * listener set in sharedConstructing. ACTION_DOWN chooses between moving the whole box and moving
 * one handle, ACTION_MOVE calls rectBounding to shift edges and clamp them to the image bounds,
 * and ACTION_UP or ACTION_CANCEL clears the choice. onDraw paints the box and stores each handle's
 * hit rectangle for the next ACTION_DOWN. The box edges and image bounds are static, so all
 * instances and the static cropBitmap method share one box, and clamping uses whatever bounds
 * onMeasure or cropBitmap last copied from TouchImageView.
 */
package com.beltario.android.atom4u_LITE.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.beltario.android.atom4u.app.Atom4uCropFragment;
import com.beltario.android.atom4u_LITE.R;

@SuppressWarnings({ "unused" })
public class BoxControlView extends View {
	Context context;

	// 기타 변수들 선언
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int CLICK = 3;
	// Set to DRAG only when ACTION_DOWN lands strictly inside the box. It returns to NONE on
	// ACTION_UP or ACTION_CANCEL.
	int mode = NONE;
	// Pointer position of the previous handled event. rectBounding measures each move from it, and
	// every branch that moves an edge then resets it to the current point.
	PointF last = new PointF();
	PointF start = new PointF();
	float minScale = 1f;
	float maxScale = 6f;
	GestureDetector mDoubleTapDetector;
	ScaleGestureDetector mScaleDetector;
	// A single ACTION_DOWN sets at most one of these eight flags, because the handles are tested
	// in an else-if chain. rectBounding moves the matching edges while the flag is set, and
	// ACTION_UP or ACTION_CANCEL clears them all.
	boolean controllerRight = false;
	boolean controllerRD = false;
	boolean controllerBottom = false;
	boolean controllerLD = false;
	boolean controllerLeft = false;
	boolean controllerLT = false;
	boolean controllerTop = false;
	boolean controllerRT = false;
	float saveScale = 1f;
	Matrix matrix;
	
	// 사각형들 초기값 등 설정
	private static int CROP_BOX_LEFT = 300; 
	private static int CROP_BOX_TOP = 600; 
	private static int CROP_BOX_RIGHT = 800; 
	private static int CROP_BOX_BOTTOM = 1000; 
	
	float[] m;

	int viewWidth, viewHeight;
	int oldMeasuredHeight, oldMeasuredWidth;

	protected float origWidth, origHeight;

	private Rect cropBoxRect = null;

	// Result of the last cropBitmap call, read back through getCropBitmap.
	private static Bitmap cropBitmap = null;

	/**
	 * 박스 컨트롤러의 사각형들
	 */
	private Rect RIGHT_BUTTON_RECT = null;
	private Rect RD_BUTTON_RECT = null;
	private Rect BOTTOM_BUTTON_RECT = null;
	private Rect LD_BUTTON_RECT = null;
	private Rect LEFT_BUTTON_RECT = null;
	private Rect LT_BUTTON_RECT = null;
	private Rect TOP_BUTTON_RECT = null;
	private Rect RT_BUTTON_RECT = null;

	/**
	 * 컨트롤 이미지 불러오기
	 */
	private Bitmap cropScaleRTBtn = null;
	private Bitmap cropScaleLTBtn = null;
	private Bitmap cropScaleLDBtn = null;
	private Bitmap cropScaleRDBtn = null;
	private Bitmap cropScaleLeftBtn = null;
	private Bitmap cropScaleRightBtn = null;
	private Bitmap cropScaleTopBtn = null;
	private Bitmap cropScaleBottomBtn = null;

	public BoxControlView(Context context) {
		super(context);
		sharedConstructing(context);
	}

	public BoxControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		sharedConstructing(context);
	}
	
	// Copied from TouchImageView at the start of every touch event, and this view ignores the
	// event while it is true. It is also set true when a press misses the box and all handles, and
	// cleared on ACTION_UP or ACTION_CANCEL.
	private static boolean OVERLAP_TOUCH=false;
	
	@SuppressLint("ClickableViewAccessibility")
	private void sharedConstructing(Context context) {
		
		//크롭 박스 초기화
		initCropBox();
		super.setClickable(true);
		this.context = context;
		
		//매트릭스 선언
		matrix = new Matrix();
		m = new float[9];
		

		setOnTouchListener(new OnTouchListener() {
			
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//이미지뷰와 터치 불필요 이벤트 튕기기
				OVERLAP_TOUCH=TouchImageView.retoverlapTouch();
				if(!OVERLAP_TOUCH){
				PointF curr = new PointF(event.getX(), event.getY());
				//멀티 터치
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				//싱글 터치
				case MotionEvent.ACTION_DOWN:
					// Clickability is restored for each new press because a missed press below
					// turns it off.
					setClickable(true);
					last.set(curr);

					// The interior test runs first and uses strict bounds. Each handle rectangle
					// reaches half its size inside the box, so a press on a handle's inner half
					// moves the whole box instead of resizing it.
					if (curr.x > CROP_BOX_LEFT && curr.x < CROP_BOX_RIGHT && curr.y > CROP_BOX_TOP && curr.y < CROP_BOX_BOTTOM)
						mode = DRAG;

					else if (curr.x >= RIGHT_BUTTON_RECT.left &&  curr.x <= RIGHT_BUTTON_RECT.right && curr.y >= RIGHT_BUTTON_RECT.top &&  curr.y <= RIGHT_BUTTON_RECT.bottom)
						controllerRight = true;

					else if (curr.x >= RD_BUTTON_RECT.left &&  curr.x <= RD_BUTTON_RECT.right && curr.y >= RD_BUTTON_RECT.top &&  curr.y <= RD_BUTTON_RECT.bottom)
						controllerRD = true;

					else if (curr.x >= BOTTOM_BUTTON_RECT.left &&  curr.x <= BOTTOM_BUTTON_RECT.right && curr.y >= BOTTOM_BUTTON_RECT.top &&  curr.y <= BOTTOM_BUTTON_RECT.bottom)
						controllerBottom = true;

					else if (curr.x >= LD_BUTTON_RECT.left &&  curr.x <= LD_BUTTON_RECT.right && curr.y >= LD_BUTTON_RECT.top &&  curr.y <= LD_BUTTON_RECT.bottom)
						controllerLD = true;

					else if (curr.x >= LEFT_BUTTON_RECT.left &&  curr.x <= LEFT_BUTTON_RECT.right && curr.y >= LEFT_BUTTON_RECT.top &&  curr.y <= LEFT_BUTTON_RECT.bottom)
						controllerLeft = true;

					else if (curr.x >= LT_BUTTON_RECT.left &&  curr.x <= LT_BUTTON_RECT.right && curr.y >= LT_BUTTON_RECT.top &&  curr.y <= LT_BUTTON_RECT.bottom)
						controllerLT = true;

					else if (curr.x >= TOP_BUTTON_RECT.left &&  curr.x <= TOP_BUTTON_RECT.right && curr.y >= TOP_BUTTON_RECT.top &&  curr.y <= TOP_BUTTON_RECT.bottom)
						controllerTop = true;

					else if (curr.x >= RT_BUTTON_RECT.left &&  curr.x <= RT_BUTTON_RECT.right && curr.y >= RT_BUTTON_RECT.top &&  curr.y <= RT_BUTTON_RECT.bottom)
						controllerRT = true;

					// The press hit neither the box nor a handle. With clickability off and the
					// listener returning false, View's default handling no longer treats this
					// press as a click on this view.
					if (mode != DRAG && controllerRight != true && controllerRD != true && controllerBottom != true && controllerLD != true && controllerLeft != true && controllerLT != true && controllerTop != true && controllerRT != true)
					{
						OVERLAP_TOUCH=true;
						setClickable(false);
					}
					break;
					//손을 뗏을때 원래 값으로 복귀
				case MotionEvent.ACTION_CANCEL:
				// Ends every gesture by clearing the mode and all handle flags, so the next
				// ACTION_DOWN starts from a clean state.
				case MotionEvent.ACTION_UP:
					mode = NONE;
					controllerRight = false;
					controllerRD = false;
					controllerBottom = false;
					controllerLD = false;
					controllerLeft = false;
					controllerLT = false;
					controllerTop = false;
					controllerRT = false;
					OVERLAP_TOUCH=false;
					break;

				// Lifting one of several fingers changes nothing; only the full lift or a cancel
				// resets state.
				case MotionEvent.ACTION_POINTER_UP:
					break;
				case MotionEvent.ACTION_MOVE:				
					// All movement goes through rectBounding, which moves no edge unless
					// ACTION_DOWN set the drag mode or a handle flag.
					rectBounding(curr);
				}
			}
			// Returning false lets every event continue to View's own touch handling after this
			// listener.
			return false;
			}
		});
	}

	// Shifts all four edges by the same delta, keeping the size, and moves last to the current
	// point so the next move is measured from here. Compound assignment narrows each float sum
	// back to int, so any fraction is dropped.
	void makeRect(float deltaX, float deltaY, PointF curr)
	{
		CROP_BOX_LEFT += deltaX;
		CROP_BOX_RIGHT += deltaX;
		CROP_BOX_TOP += deltaY;
		CROP_BOX_BOTTOM += deltaY;
		last.set(curr.x, curr.y);
	}
	
	// Image bounds copied from TouchImageView by onMeasure or cropBitmap. The clamps treat the X
	// and Y space as the image's left and top offset in the view, and the ORI values as its shown
	// width and height. All four are 0 until the first copy.
	private static int RET_REDUNDANT_X_SPACE=0;
	private static int RET_REDUNDANT_Y_SPACE=0;
	private static int RET_ORI_WIDTH=0;
	private static int RET_ORI_HEIGHT=0;
	
	// hgt_value and wdt_value hold the box size from the end of the previous rectBounding call.
	// The PREV fields hold edges saved by earlier calls so they can be restored.
	float deltaX;
	float deltaY; 
	private int hgt_value;
	private int wdt_value;
	private int hgt_value_PREVTOP;
	private int hgt_value_PREVBOTTOM;
	private int wdt_value_PREVLEFT;
	private int wdt_value_PREVRIGHT;
	private int min_PREVLEFT;
	private int min_PREVRIGHT;
	private int min_PREVTOP;
	private int min_PREVBOTTOM;
	
	// Applies one ACTION_MOVE. It moves the whole box or the grabbed edges by the pointer delta
	// and clamps them to the image bounds. It then requires each side to stay longer than 200
	// pixels and requests a redraw.
	void rectBounding(PointF curr){

		
		/** x or y축 이동거리를 계산해준다 */

		deltaX = curr.x - last.x;
		deltaY = curr.y - last.y; 

		/** 중심이동 */
		if(mode == DRAG) 
		{

			makeRect(deltaX, deltaY, curr);

			/** 이미지 바운더리 넘어가지 않게 하기위해 넘어가면 원복해준다  */
			if(CROP_BOX_TOP < RET_REDUNDANT_Y_SPACE){
				// If the box is no taller than at the end of the previous move, it first returns
				// to the saved top and bottom; otherwise the current edges are saved. In both
				// cases it is then shifted down by the shortfall, so its top sits on the image's
				// top edge and its height is kept.
				if(CROP_BOX_BOTTOM - CROP_BOX_TOP <= hgt_value){
					CROP_BOX_TOP = hgt_value_PREVTOP;
					CROP_BOX_BOTTOM = hgt_value_PREVBOTTOM;
				}else{
					hgt_value_PREVTOP = CROP_BOX_TOP;
					hgt_value_PREVBOTTOM = CROP_BOX_BOTTOM;
				}
				int temp = RET_REDUNDANT_Y_SPACE- CROP_BOX_TOP;
				
				CROP_BOX_TOP += temp;
				CROP_BOX_BOTTOM += temp;
			}
			// Same handling as the top edge, using widths and the saved left and right edges.
			if(CROP_BOX_LEFT < RET_REDUNDANT_X_SPACE){
				if(CROP_BOX_RIGHT - CROP_BOX_LEFT <= wdt_value){
					CROP_BOX_LEFT = wdt_value_PREVLEFT;
					CROP_BOX_RIGHT = wdt_value_PREVRIGHT;
				}else{
					wdt_value_PREVLEFT = CROP_BOX_LEFT;
					wdt_value_PREVRIGHT = CROP_BOX_RIGHT;
				}
				int temp = RET_REDUNDANT_X_SPACE- CROP_BOX_LEFT;
				
				CROP_BOX_LEFT += temp;
				CROP_BOX_RIGHT += temp;
			}
			// Overflow past the right or bottom image edge shifts the whole box back and keeps its
			// size. With X space 0, shown width 720 and right edge at 750, temp is 30, so the box
			// moves 30 pixels left.
			if(CROP_BOX_RIGHT > RET_REDUNDANT_X_SPACE+RET_ORI_WIDTH){
				int temp = CROP_BOX_RIGHT - (RET_REDUNDANT_X_SPACE+RET_ORI_WIDTH);
				CROP_BOX_LEFT -= temp;
				CROP_BOX_RIGHT -= temp;
			}
			if(CROP_BOX_BOTTOM > RET_REDUNDANT_Y_SPACE+RET_ORI_HEIGHT){
				int temp = CROP_BOX_BOTTOM - (RET_REDUNDANT_Y_SPACE+RET_ORI_HEIGHT);
				CROP_BOX_TOP -= temp;
				CROP_BOX_BOTTOM -= temp;
			}
			
		}

		/** top only */
		if(controllerTop)
		{
			CROP_BOX_TOP += deltaY;
			last.set(curr.x, curr.y);
			if(CROP_BOX_TOP < RET_REDUNDANT_Y_SPACE){
				int temp = RET_REDUNDANT_Y_SPACE- CROP_BOX_TOP;
				CROP_BOX_TOP += temp;
			}
		}

		/** bottom only */
		if(controllerBottom)
		{
			CROP_BOX_BOTTOM += deltaY;
			last.set(curr.x, curr.y);
			if(CROP_BOX_BOTTOM > RET_REDUNDANT_Y_SPACE+RET_ORI_HEIGHT){
				int temp = CROP_BOX_BOTTOM - (RET_REDUNDANT_Y_SPACE+RET_ORI_HEIGHT);
				CROP_BOX_BOTTOM -= temp;
			}

		} 

		/** left only */
		if(controllerLeft)
		{
			CROP_BOX_LEFT += deltaX;
			last.set(curr.x, curr.y);
			if(CROP_BOX_LEFT < RET_REDUNDANT_X_SPACE){
				int temp = RET_REDUNDANT_X_SPACE- CROP_BOX_LEFT;
				CROP_BOX_LEFT += temp;
			}
		} 

		/** right only */
		if(controllerRight)
		{
			CROP_BOX_RIGHT += deltaX;
			last.set(curr.x, curr.y);
			if(CROP_BOX_RIGHT > RET_REDUNDANT_X_SPACE+RET_ORI_WIDTH){
				int temp = CROP_BOX_RIGHT - (RET_REDUNDANT_X_SPACE+RET_ORI_WIDTH);
				CROP_BOX_RIGHT -= temp;
			}

		} 

		/** LT top left */
		if(controllerLT)
		{
			CROP_BOX_LEFT += deltaX;
			CROP_BOX_TOP += deltaY;
			last.set(curr.x, curr.y);
			if(CROP_BOX_LEFT < RET_REDUNDANT_X_SPACE){
				int temp = RET_REDUNDANT_X_SPACE- CROP_BOX_LEFT;
				CROP_BOX_LEFT += temp;
			}
			if(CROP_BOX_TOP < RET_REDUNDANT_Y_SPACE){
				int temp = RET_REDUNDANT_Y_SPACE- CROP_BOX_TOP;
				CROP_BOX_TOP += temp;
			}
		} 
		/** LD left down */
		if(controllerLD)
		{
			CROP_BOX_LEFT += deltaX;
			CROP_BOX_BOTTOM += deltaY;
			last.set(curr.x, curr.y);
			if(CROP_BOX_LEFT < RET_REDUNDANT_X_SPACE){
				int temp = RET_REDUNDANT_X_SPACE- CROP_BOX_LEFT;
				CROP_BOX_LEFT += temp;
			}
			if(CROP_BOX_BOTTOM > RET_REDUNDANT_Y_SPACE+RET_ORI_HEIGHT){
				int temp = CROP_BOX_BOTTOM - (RET_REDUNDANT_Y_SPACE+RET_ORI_HEIGHT);
				CROP_BOX_BOTTOM -= temp;
			}
		} 

		/** RT right top */
		if(controllerRT)
		{
			CROP_BOX_RIGHT += deltaX;
			CROP_BOX_TOP += deltaY;
			last.set(curr.x, curr.y);
			if(CROP_BOX_RIGHT > RET_REDUNDANT_X_SPACE+RET_ORI_WIDTH){
				int temp = CROP_BOX_RIGHT - (RET_REDUNDANT_X_SPACE+RET_ORI_WIDTH);
				CROP_BOX_RIGHT -= temp;
			}
			if(CROP_BOX_TOP < RET_REDUNDANT_Y_SPACE){
				int temp = RET_REDUNDANT_Y_SPACE- CROP_BOX_TOP;
				CROP_BOX_TOP += temp;
			}
		}
		/** RD right down */
		if(controllerRD)
		{
			CROP_BOX_RIGHT += deltaX;
			CROP_BOX_BOTTOM += deltaY;
			last.set(curr.x, curr.y);
			if(CROP_BOX_RIGHT > RET_REDUNDANT_X_SPACE+RET_ORI_WIDTH){
				int temp = CROP_BOX_RIGHT - (RET_REDUNDANT_X_SPACE+RET_ORI_WIDTH);
				CROP_BOX_RIGHT -= temp;
			}
			if(CROP_BOX_BOTTOM > RET_REDUNDANT_Y_SPACE+RET_ORI_HEIGHT){
				int temp = CROP_BOX_BOTTOM - (RET_REDUNDANT_Y_SPACE+RET_ORI_HEIGHT);
				CROP_BOX_BOTTOM -= temp;
			}
		}
		
		// Minimum size check. If a change left the box 200 pixels wide or narrower, both
		// horizontal edges go back to the last values that passed; the vertical check works the
		// same way. The saved values start at 0, but the starting 500 by 400 box passes, so the
		// first call fills them.
		if(CROP_BOX_RIGHT - CROP_BOX_LEFT <= 200){
			CROP_BOX_LEFT = min_PREVLEFT;
			CROP_BOX_RIGHT = min_PREVRIGHT;
		}else{
			min_PREVLEFT = CROP_BOX_LEFT;
			min_PREVRIGHT = CROP_BOX_RIGHT;
		}
		if(CROP_BOX_BOTTOM - CROP_BOX_TOP <= 200){
			CROP_BOX_BOTTOM = min_PREVBOTTOM;
			CROP_BOX_TOP = min_PREVTOP;
		}else{
			min_PREVBOTTOM = CROP_BOX_BOTTOM;
			min_PREVTOP = CROP_BOX_TOP;
		}
		// Schedules onDraw, which repaints and also refreshes the handle hit rectangles used by
		// the next press.
		invalidate();
		// Saved for the next call's drag clamps, which compare the current size against these.
		wdt_value = CROP_BOX_RIGHT - CROP_BOX_LEFT;
		hgt_value = CROP_BOX_BOTTOM - CROP_BOX_TOP;
	}

	/**
	 * 화면에 그리기 위해 사용되는 함수
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		/**
		 * 빨간 네모 상자를 그린다.
		 */
		cropBoxRect = new Rect(CROP_BOX_LEFT, CROP_BOX_TOP, CROP_BOX_RIGHT, CROP_BOX_BOTTOM);
		// Paints and paths are rebuilt on every draw from the current shared edges.
		Paint boxBoundaryPaint = new Paint();
		boxBoundaryPaint.setAntiAlias(true);
		boxBoundaryPaint.setStyle(Paint.Style.STROKE);
		boxBoundaryPaint.setColor(Color.RED);
		boxBoundaryPaint.setStrokeWidth(5f);
		canvas.drawRect(cropBoxRect, boxBoundaryPaint);

		/**
		 * 네모 박스 안의 격자를 그린다.
		 */
		Paint paintInsideBox = new Paint();
		paintInsideBox.setAntiAlias(true);
		paintInsideBox.setStyle(Paint.Style.STROKE);
		paintInsideBox.setColor(Color.WHITE);
		paintInsideBox.setStrokeWidth(3f);
		Path lineInBox1 = new Path();		
		Path lineInBox2 = new Path();
		Path lineInBox3 = new Path();
		Path lineInBox4 = new Path();
		// Grid lines fall at one and two thirds of each side, using integer division. For left 300
		// and right 800, the width 500 gives 166, so the vertical lines are at x 466 and 632.
		lineInBox1.moveTo(CROP_BOX_LEFT+((CROP_BOX_RIGHT-CROP_BOX_LEFT)/3), CROP_BOX_TOP);
		lineInBox1.lineTo(CROP_BOX_LEFT+((CROP_BOX_RIGHT-CROP_BOX_LEFT)/3), CROP_BOX_BOTTOM);
		lineInBox2.moveTo(CROP_BOX_LEFT+(((CROP_BOX_RIGHT-CROP_BOX_LEFT)/3)*2), CROP_BOX_TOP);
		lineInBox2.lineTo(CROP_BOX_LEFT+(((CROP_BOX_RIGHT-CROP_BOX_LEFT)/3)*2), CROP_BOX_BOTTOM);
		lineInBox3.moveTo(CROP_BOX_LEFT, CROP_BOX_TOP+((CROP_BOX_BOTTOM-CROP_BOX_TOP)/3));
		lineInBox3.lineTo(CROP_BOX_RIGHT, CROP_BOX_TOP+((CROP_BOX_BOTTOM-CROP_BOX_TOP)/3));
		lineInBox4.moveTo(CROP_BOX_LEFT, CROP_BOX_TOP+(((CROP_BOX_BOTTOM-CROP_BOX_TOP)/3)*2));
		lineInBox4.lineTo(CROP_BOX_RIGHT, CROP_BOX_TOP+(((CROP_BOX_BOTTOM-CROP_BOX_TOP)/3)*2));

		canvas.drawPath(lineInBox1, paintInsideBox);
		canvas.drawPath(lineInBox2, paintInsideBox);
		canvas.drawPath(lineInBox3, paintInsideBox);
		canvas.drawPath(lineInBox4, paintInsideBox);

		/**
		 * 크기 조절 못을 그려준다.
		 */	    

		Rect ScaleRTBtnRect = new Rect(CROP_BOX_RIGHT-cropScaleRTBtn.getWidth(), CROP_BOX_TOP-cropScaleRTBtn.getHeight(), CROP_BOX_RIGHT-cropScaleRTBtn.getWidth()+(cropScaleRTBtn.getWidth()*2), CROP_BOX_TOP-cropScaleRTBtn.getHeight()+(cropScaleRTBtn.getHeight()*2));
		// Each handle rectangle is twice its bitmap's size and centred on a corner or edge
		// midpoint, and the bitmap is stretched to fill it. A 40 by 40 bitmap at the corner (800,
		// 600) gets the area from 760 to 840 across and 560 to 640 down.
		Rect ScaleLTBtnRect = new Rect(CROP_BOX_LEFT-cropScaleLTBtn.getWidth(), CROP_BOX_TOP-cropScaleLTBtn.getHeight(), CROP_BOX_LEFT-cropScaleLTBtn.getWidth()+(cropScaleLTBtn.getWidth()*2), CROP_BOX_TOP-cropScaleLTBtn.getHeight()+(cropScaleLTBtn.getHeight()*2));
		Rect ScaleLDBtnRect = new Rect(CROP_BOX_LEFT-cropScaleLDBtn.getWidth(), CROP_BOX_BOTTOM-cropScaleLDBtn.getHeight(), CROP_BOX_LEFT-cropScaleLDBtn.getWidth()+(cropScaleLDBtn.getWidth()*2), CROP_BOX_BOTTOM-cropScaleLDBtn.getHeight()+(cropScaleLDBtn.getHeight()*2));
		Rect ScaleRDBtnRect = new Rect(CROP_BOX_RIGHT-cropScaleRDBtn.getWidth(), CROP_BOX_BOTTOM-cropScaleRDBtn.getHeight(), CROP_BOX_RIGHT-cropScaleRDBtn.getWidth()+(cropScaleRDBtn.getWidth()*2), CROP_BOX_BOTTOM-cropScaleRDBtn.getHeight()+(cropScaleRDBtn.getHeight()*2));	    
		Rect ScaleLeftBtnRect = new Rect(CROP_BOX_LEFT-cropScaleLeftBtn.getWidth(), (CROP_BOX_BOTTOM+CROP_BOX_TOP)/2-cropScaleLeftBtn.getHeight(), CROP_BOX_LEFT-cropScaleLeftBtn.getWidth()+(cropScaleLeftBtn.getWidth()*2), (CROP_BOX_BOTTOM+CROP_BOX_TOP)/2-cropScaleLeftBtn.getHeight()+(cropScaleLeftBtn.getHeight()*2));
		Rect ScaleRightBtnRect = new Rect(CROP_BOX_RIGHT-cropScaleRightBtn.getWidth(), (CROP_BOX_BOTTOM+CROP_BOX_TOP)/2-cropScaleRightBtn.getHeight(), CROP_BOX_RIGHT-cropScaleRightBtn.getWidth()+(cropScaleRightBtn.getWidth()*2), (CROP_BOX_BOTTOM+CROP_BOX_TOP)/2-cropScaleRightBtn.getHeight()+(cropScaleRightBtn.getHeight()*2));	    
		Rect ScaleTopBtnRect = new Rect((CROP_BOX_LEFT+CROP_BOX_RIGHT)/2-cropScaleTopBtn.getWidth(), CROP_BOX_TOP-cropScaleTopBtn.getHeight(), (CROP_BOX_LEFT+CROP_BOX_RIGHT)/2-cropScaleTopBtn.getWidth()+(cropScaleTopBtn.getWidth()*2), CROP_BOX_TOP-cropScaleTopBtn.getHeight()+(cropScaleTopBtn.getHeight()*2));
		Rect ScaleBottomBtnRect = new Rect((CROP_BOX_LEFT+CROP_BOX_RIGHT)/2-cropScaleBottomBtn.getWidth(), CROP_BOX_BOTTOM-cropScaleBottomBtn.getHeight(), (CROP_BOX_LEFT+CROP_BOX_RIGHT)/2-cropScaleBottomBtn.getWidth()+(cropScaleBottomBtn.getWidth()*2), CROP_BOX_BOTTOM-cropScaleBottomBtn.getHeight()+(cropScaleBottomBtn.getHeight()*2));

		canvas.drawBitmap(cropScaleRTBtn, null, ScaleRTBtnRect,null);
		canvas.drawBitmap(cropScaleLTBtn, null, ScaleLTBtnRect,null);
		canvas.drawBitmap(cropScaleLDBtn, null, ScaleLDBtnRect,null);
		canvas.drawBitmap(cropScaleRDBtn, null, ScaleRDBtnRect,null);
		canvas.drawBitmap(cropScaleLeftBtn, null, ScaleLeftBtnRect,null);
		canvas.drawBitmap(cropScaleRightBtn, null, ScaleRightBtnRect,null);
		canvas.drawBitmap(cropScaleTopBtn, null, ScaleTopBtnRect,null);
		canvas.drawBitmap(cropScaleBottomBtn, null, ScaleBottomBtnRect,null);

		// Stored for the touch listener, so the next ACTION_DOWN tests against the handles exactly
		// where they were just drawn.
		RIGHT_BUTTON_RECT = ScaleRightBtnRect;
		RD_BUTTON_RECT = ScaleRDBtnRect;
		BOTTOM_BUTTON_RECT = ScaleBottomBtnRect;
		LD_BUTTON_RECT = ScaleLDBtnRect;
		LEFT_BUTTON_RECT = ScaleLeftBtnRect;
		LT_BUTTON_RECT = ScaleLTBtnRect;
		TOP_BUTTON_RECT = ScaleTopBtnRect;
		RT_BUTTON_RECT = ScaleRTBtnRect;

		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		/*
		 * 그리기 전에 TouchImageView의 수치값을 불러와 둔다.
		 */

		if(TouchImageView.getDrawableCheckFlag)
		{
			// Bounds are copied only while TouchImageView's flag is set, otherwise the previous
			// values stay. The casts to int drop any fraction.
			RET_REDUNDANT_X_SPACE=(int)TouchImageView.RET_REDUNDANT_X_SPACE();
			RET_REDUNDANT_Y_SPACE=(int)TouchImageView.RET_REDUNDANT_Y_SPACE();
			RET_ORI_WIDTH=(int)TouchImageView.RET_ORI_WIDTH();
			RET_ORI_HEIGHT=(int)TouchImageView.RET_ORI_HEIGHT();
		}
	}

	// Decodes the same handle drawable once for each of the eight handles and resets the shared
	// box edges to their starting values. It runs from sharedConstructing, so constructing any
	// instance puts the box back at its start.
	private void initCropBox()
	{
		// 사각형, 크롭 파일 가져오기 
		cropScaleRTBtn = BitmapFactory.decodeResource(getResources(), R.drawable.crop_handler);
		cropScaleLTBtn = BitmapFactory.decodeResource(getResources(), R.drawable.crop_handler);
		cropScaleLDBtn = BitmapFactory.decodeResource(getResources(), R.drawable.crop_handler);
		cropScaleRDBtn = BitmapFactory.decodeResource(getResources(), R.drawable.crop_handler);
		cropScaleLeftBtn = BitmapFactory.decodeResource(getResources(), R.drawable.crop_handler);
		cropScaleRightBtn = BitmapFactory.decodeResource(getResources(), R.drawable.crop_handler);
		cropScaleTopBtn = BitmapFactory.decodeResource(getResources(), R.drawable.crop_handler);
		cropScaleBottomBtn = BitmapFactory.decodeResource(getResources(), R.drawable.crop_handler);

		CROP_BOX_LEFT = 300; 
		CROP_BOX_TOP = 600; 
		CROP_BOX_RIGHT = 800; 
		CROP_BOX_BOTTOM = 1000; 

	}

	// Refreshes the image bounds, takes the bitmap from Atom4uCropFragment, and scales it to the
	// shown image size so that view offsets map one to one onto its pixels. It then cuts out the
	// box. When the flag is clear, the previous bounds and the previous cropBitmap are used.
	public static void cropBitmap(){
		if(TouchImageView.getDrawableCheckFlag)
		{
			RET_REDUNDANT_X_SPACE=(int)TouchImageView.RET_REDUNDANT_X_SPACE();
			RET_REDUNDANT_Y_SPACE=(int)TouchImageView.RET_REDUNDANT_Y_SPACE();
			RET_ORI_WIDTH=(int)TouchImageView.RET_ORI_WIDTH();
			RET_ORI_HEIGHT=(int)TouchImageView.RET_ORI_HEIGHT();
			cropBitmap=Atom4uCropFragment.retBitmap();
			cropBitmap = Bitmap.createScaledBitmap(cropBitmap, RET_ORI_WIDTH, RET_ORI_HEIGHT, false);
		}
		// Only a move keeps the box inside the picture, so a box left where it started is shifted
		// into the picture here and cut to its size.
		int width = Math.min(CROP_BOX_RIGHT - CROP_BOX_LEFT, RET_ORI_WIDTH);
		int height = Math.min(CROP_BOX_BOTTOM - CROP_BOX_TOP, RET_ORI_HEIGHT);
		// With X space 0, shown width 720 and the box at 300 to 800, the width stays 500. Left
		// becomes max(0, min(300, 220)), which is 220, so the box runs from 220 to 720.
		CROP_BOX_LEFT = Math.max(RET_REDUNDANT_X_SPACE, Math.min(CROP_BOX_LEFT, RET_REDUNDANT_X_SPACE + RET_ORI_WIDTH - width));
		CROP_BOX_TOP = Math.max(RET_REDUNDANT_Y_SPACE, Math.min(CROP_BOX_TOP, RET_REDUNDANT_Y_SPACE + RET_ORI_HEIGHT - height));
		CROP_BOX_RIGHT = CROP_BOX_LEFT + width;
		CROP_BOX_BOTTOM = CROP_BOX_TOP + height;
		// Subtracting the image offset from the box edges gives the start pixel in the scaled
		// bitmap, and the clamping above keeps the region within its width and height.
		cropBitmap = Bitmap.createBitmap(cropBitmap, CROP_BOX_LEFT-RET_REDUNDANT_X_SPACE, CROP_BOX_TOP-RET_REDUNDANT_Y_SPACE, CROP_BOX_RIGHT-CROP_BOX_LEFT, CROP_BOX_BOTTOM-CROP_BOX_TOP);
	}

	// Returns the result of the last cropBitmap call, or null if it has not run.
	public static Bitmap getCropBitmap()
	{
		return cropBitmap;
	}
	
	// Exposes the shared flag, which reflects the latest touch event this view processed.
	public static boolean getOverlapTouch()
	{
		return OVERLAP_TOUCH;
	}
}
