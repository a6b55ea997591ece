/*
 * Draws a pie chart with a legend, like CircleGraphView, but takes Integer values, uses a fixed
 * 30-px legend text, and shows legend values as whole numbers. setData builds GraphAttribute
 * slices and invalidates the view, onMeasure derives len and Margin, and onDraw draws the arcs,
 * the legend, the mode-1 lines and the percent labels placed by calculateTextXY. It also logs each
 * measure pass and each label position.
 */
package com.beltario.android.atom4u_LITE.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class CircleGraphView2 extends View{
	
	private float backgroundWidth;
	private float backgroundHeight;
	private int drawMode;		//0:정상 그리기, 1:두개값 거리비교
	private float len;
	private int maxstrLen;
	private float Margin=0;
	private int mDataPoint;	//-1: dec 정수 , 0: dec정수, 1: dec __.9, 2: dec __.99
	private String strMeasure;	//'개'
	private ArrayList<GraphAttribute> arrAttributes = new ArrayList<GraphAttribute>();
	
	private int mode; //1: line폼
	private ArrayList<Integer> dataList; //표시할 data
	private ArrayList<String> nameList; //표시할 data 종류명
	private ArrayList<Integer> colorTypeList; //표시할 data 종류명의 색상값
	
	public CircleGraphView2(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	/**
	 * Here the two-slice mode-1 share is taken over the sum of both values, not over the first
	 * value. For [200, 50] the sum is 250, so the second slice is 20% (72°) and the first is 80%
	 * (288°), while the first slice's displayed value is still 200-50 = 150.
	 */
	public void setData(ArrayList<String> arrName, ArrayList<Integer> arrData, ArrayList<Integer> arrColor, ArrayList<Integer> data, ArrayList<String> name, ArrayList<Integer> nameColor, String measure, int dataPoint, int mode){
		dataList = data; nameList = name; colorTypeList = nameColor; this.mode = mode;
		if(mode == 1 && arrName.size() == 2) //line형 & 기본형
		{
			maxstrLen = 0; 
			arrAttributes.clear();
			float sum = 0;
			
			for(int i=0; i<arrData.size();i++){
				sum += arrData.get(i);
				if(maxstrLen < arrName.get(i).length()) maxstrLen = arrName.get(i).length();
			}
			
			// an empty total has no share
			float percent = sum == 0 ? 0 : arrData.get(1) / sum * 100 ;
			float percent2 = 100 - percent;
			float rad = (float) (360*(percent2/100));
			arrAttributes.add(new GraphAttribute(arrName.get(0), arrColor.get(0), arrData.get(0)-arrData.get(1), percent2, rad));
			rad = (float) (360*(percent/100));
			arrAttributes.add(new GraphAttribute(arrName.get(1), arrColor.get(1), arrData.get(1), percent, rad));
		}
		else
		{
			maxstrLen = 0; 
			arrAttributes.clear();
			float sum = 0;
			
			for(int i=0; i<arrData.size();i++){
				sum += arrData.get(i);
				if(maxstrLen < arrName.get(i).length()) maxstrLen = arrName.get(i).length();
			}
			
			for(int i=0; i<arrData.size();i++){
				// The Integer is unboxed and divided by the float sum, so this is float division:
				// [3, 1] gives 75% and 25%.
				float percent = (arrData.get(i)/sum)*100 ;
				float rad = (float) (360*(percent/100));
				arrAttributes.add(new GraphAttribute(arrName.get(i), arrColor.get(i), (float)arrData.get(i), percent, rad));
			}
		}
		
		strMeasure = measure;
		mDataPoint = dataPoint;
		drawMode = mode;
		invalidate();
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas){
		Log.d("in onDraw", "onDraw");
		
		Paint pnt = new Paint();
		RectF rect = new RectF();		
		pnt.setStyle(Paint.Style.FILL);
		pnt.setColor(Color.RED);
		pnt.setAntiAlias(true);
		rect.set(Margin/3, 0, (len +Margin/3), len);
		float prevData = 0;
		int getCount = 0;
		int pm = 0; //+,-홀짝방향
		
		float tempTextsize = len /arrAttributes.size();
		// Legend text is a fixed 30 px whatever len is, so rows step 2.5*30 = 75 px from 40% of
		// the height.
		tempTextsize = 30;
		float textCenter = -1;
		
		for(GraphAttribute g : arrAttributes){
			pnt.setStyle(Paint.Style.FILL);
			pnt.setColor(g.getColor());
			canvas.drawArc(rect, prevData, g.getRad(), true, pnt);
			
			pnt.setStyle(Paint.Style.FILL);
			pnt.setColor(g.getColor());
			pnt.setTextSize(tempTextsize);
			String strtemp;
			if(mDataPoint < 1) strtemp = NumberFormat.getInstance().format((long)g.getSize());
			else if(mDataPoint == 1) strtemp = String.format("%.1f", g.getSize());
			else strtemp = String.format("%.2f", g.getSize());
			
			if(getCount % 2 == 0){
				pm = 1;
			}
			if(getCount % 2 == 1){
				pm = -1;
			}
			
			if(textCenter == -1){
				
				textCenter = backgroundWidth/2 + (backgroundWidth/4);
				float textSize = ("●" + "  " + g.getName() + "   " + strtemp + strMeasure).length();
				textCenter -= (textSize/2)*10;
			}
			// The formatted value is parsed back with the default-locale NumberFormat and cut to
			// an int, so decimals never reach the legend: "12.7" is shown as 12.
			double d = NumberFormat.getInstance().parse(strtemp, new ParsePosition(0)).doubleValue();
			int strtempInt = (int) d;
			canvas.drawText("●  " +g.getName() + " : ",textCenter + 20,(float) (backgroundHeight*0.4 + getCount * tempTextsize *2.5), pnt);
			// The value column sits a fixed 280 px to the right of the name column.
			canvas.drawText(strtempInt + strMeasure ,textCenter + 280,(float) (backgroundHeight*0.4 + getCount * tempTextsize *2.5), pnt);
			
			prevData += g.getRad();
			++getCount;
		}
		if(mode == 1){
		for(int i=0; i< dataList.size(); i++){
			int value = dataList.get(i);
			String name = nameList.get(i);
			int colorType = colorTypeList.get(i);
			
			if(getCount % 2 == 0){
				pm = 1;
			}
			if(getCount % 2 == 1){
				pm = -1;
			}
			pnt.setColor(colorType);
			// The same alternating below/above-centre placement as CircleGraphView, but the value
			// is printed as an Integer.
			canvas.drawText("●  " + name +"   " + value , len +Margin  + 20 ,
					(float) (backgroundHeight/2 + ((-1)*pm)* (len*0.07) + ((getCount+2)/2*pm) * (len*0.14)), pnt);
			++getCount;
		}
		}
		
		//그래프 서클 안 퍼센트값 표시
		pnt.setStyle(Paint.Style.FILL);
		pnt.setColor(Color.WHITE);
		pnt.setTextSize(25);		
		prevData = 0;
		for(GraphAttribute g : arrAttributes){
			if(g.getPercent() > 5 || (drawMode == 1 && arrAttributes.size() == 2))//5퍼센트 이상만 표시, 기본형 2요소 일경우 항상 표시
			{
				float[] arrXY = calculateTextXY(prevData, g.getRad());
				canvas.drawText(String.format("%.1f", g.getPercent()) + "% ",arrXY[0], arrXY[1], pnt);
			}
			
			prevData += g.getRad();
		}
	}
	
	private float[] calculateTextXY(float prevRad, float rad){
		float r = len/2;
		float circleX = (float) (Margin / 3 + 10 + r);
		float circleY = len/2;
		
		float[] arrXY = new float[2];
		float tempPointAngle = (float) (prevRad + (rad / 2));
		
		arrXY[0] = circleX - 20 + (float) (r * Math.cos(Math.toRadians(tempPointAngle))) /2;
		arrXY[1] = 10 + circleY + (float) (r * Math.sin(Math.toRadians(tempPointAngle))) /2;
		Log.d("circle cal", prevRad + " " + arrXY[0] + " " + arrXY[1]);
		return arrXY;
	}
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		int h = MeasureSpec.getSize(heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		Log.d("RectGraphView", w + " " + h);
		backgroundWidth = w;
		backgroundHeight = h;
		// In portrait, len is 0.75w; otherwise it is min(h, w/2), and Margin is half of the
		// leftover width when that is positive.
		if(h > w){
			len = (float) (w*0.75);
		}
		else{
			len = h;
			if(h > backgroundWidth/2)
				len = backgroundWidth/2;
		}
		
		if((backgroundWidth - len) / 2 > 0) Margin = (backgroundWidth - len) / 2;		
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * One slice, as in CircleGraphView: label, colour, value, percent, and a sweep in degrees
	 * stored as Rad.
	 */
	public class GraphAttribute{
		private String Name;
		private int Color;
		private float Size;
		private float Percent;
		private float Rad;
		
		public GraphAttribute(String name, int color, float size, float percent, float rad){
			this.Name = name;
			this.Color = color;
			this.Size = size;
			this.Percent = percent;
			this.Rad = rad;
		}
		
		public int getColor() {
			return Color;
		}

		public void setColor(int color) {
			Color = color;
		}

		public String getName() {
			return Name;
		}

		public void setName(String name) {
			Name = name;
		}

		public float getSize() {
			return Size;
		}

		public void setSize(float size) {
			Size = size;
		}

		public float getPercent() {
			return Percent;
		}
		public void setPercent(float percent) {
			Percent = percent;
		}
		public float getRad() {
			return Rad;
		}	
		public void setRad(float rad) {
			Rad = rad;
		}
	}



}
