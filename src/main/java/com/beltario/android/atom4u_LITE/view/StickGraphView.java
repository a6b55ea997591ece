/*
 * Draws horizontal bars from a list of ReportData, one row per entry, each bar's length a
 * percentage of the canvas width. An entry can draw only its bar, only its label, or both, and any
 * entry with showAxis adds a shared axis with ten ticks. setData stores the data, rebuilds the
 * paints and invalidates. onDraw moves top and bottom down row by row and resets them at the end,
 * so every draw starts from the first row.
 */
package com.beltario.android.atom4u_LITE.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.beltario.android.atom4u_LITE.data.ReportData;

import java.util.ArrayList;

//막대 그래프를 그리기 위한 view
@SuppressLint("DrawAllocation")
public class StickGraphView extends View {

    private Paint graphPaint;
    private Paint axisLinePaint;
    private Paint axisTextPaint;

    private int hOffset = 30;
    private int hThick = 5;

    private int left = 0, top = 0, bottom = 30;
    private int scaleFactor = 7;
    private int wMargin = 50;
    /**
     * With scaleFactor 7 and wMargin 50, this is 750. Labels start 40 px past it, at x 790.
     */
    private float valueOffset = ((float) scaleFactor) * 100 + wMargin;
    /**
     * One tenth of the canvas width, set when the axis is drawn, which spaces the ten axis ticks so
     * that the tick of (i+1)*10 sits where a bar of that ratio ends.
     */
    private float axisOffset = valueOffset / 10;

    private ArrayList<ReportData> dataList;
    
    public StickGraphView(Context context) {
        super(context);
        initStickGraphView();
    }
    
    public StickGraphView(Context ctx, AttributeSet as) {
        super(ctx, as);
        initStickGraphView();
    }
    
    /**
     * Keeps the caller's list itself, not a copy, so later changes the caller makes show up on the
     * next draw.
     */
    public void setData(ArrayList<ReportData> dataList) {
        this.dataList = dataList;
        graphPaint = new Paint();
        axisLinePaint = new Paint();
        axisTextPaint = new Paint();

        axisLinePaint.setColor(Color.BLACK);
        axisLinePaint.setStrokeWidth(3);
        axisLinePaint.setAlpha(100);
        axisTextPaint.setColor(Color.BLACK);
        axisTextPaint.setTextSize(18);
        axisLinePaint.setStrokeWidth(3);
        invalidate();
    }
    
    /**
     * Clears whatever list is held, which after setData(ArrayList) is the caller's own list, and
     * leaves just this entry.
     */
    public void setData(ReportData data) {
        this.dataList.clear();
        this.dataList.add(data);
        graphPaint = new Paint();
        axisLinePaint = new Paint();
        axisTextPaint = new Paint();

        axisLinePaint.setColor(Color.BLACK);
        axisLinePaint.setStrokeWidth(3);
        axisLinePaint.setAlpha(100);
        axisTextPaint.setColor(Color.BLACK);
        axisTextPaint.setTextSize(18);
        axisLinePaint.setStrokeWidth(3);
        invalidate();
    }
    private final void initStickGraphView() {
        dataList = new ArrayList<ReportData>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = canvas.getWidth();
        canvas.save();
        boolean isDrawAxis = false;
        for (ReportData d : dataList) {
            
            // ratio is taken as a percentage: on a 1080 px canvas, ratio 50 gives a 540 px bar
            // starting at x 50.
            int graph_width = (int)(width * d.ratio / 100.0);
            graphPaint.setColor(d.color);
            graphPaint.setTextSize(20);
            graphPaint.setStrokeWidth(10);
            if (!d.textOnly)
                canvas.drawRect(left + wMargin, top + hThick, wMargin + graph_width, bottom + hThick, graphPaint);

            // Rows step down 30 px, the height of a bar, so consecutive bars do not overlap.
            top += hOffset;
            bottom += hOffset;
            if (!d.graphOnly) {
                canvas.drawText(d.title + " " + d.value + " " + d.measure, valueOffset + 40, bottom + hThick / 4,
                        graphPaint);
            }
            // The paint is reset after each row, because color, size and stroke are set again for
            // the next entry.
            graphPaint.reset();
            if(d.showAxis) isDrawAxis = true;
        }
        // The axis is drawn after the loop, so it sits below the last row: with three rows bottom
        // has reached 120 and the axis line is at y 170.
        if(isDrawAxis) drawAxis(canvas);
        resetData();
        canvas.restore();
    }
    
    public void drawAxis(Canvas canvas) {
        if( axisLinePaint != null) {
            axisOffset = canvas.getWidth() / 10f;
            canvas.drawLine(left+10, 10, left+10, bottom+50, axisLinePaint);
            canvas.drawLine(left+10, bottom+50, left+wMargin+10*axisOffset, bottom+50, axisLinePaint);
            
            for( int i=0; i <10; i++) {
                // Tick i sits where a bar of ratio (i+1)*10 ends, at x 50 + width*(i+1)/10, and is
                // labelled (i+1)*10, from 10 to 100.
                canvas.drawLine( left+wMargin+i*axisOffset+axisOffset, bottom+45, left+wMargin+i*axisOffset+axisOffset, bottom+55, axisLinePaint);
                canvas.drawText("" + (i+1)*10, left+wMargin+i*axisOffset + axisOffset, bottom+75, axisTextPaint);
            }
        }
    }
    /**
     * Restores the starting row position that onDraw advances while drawing, so each redraw starts
     * from the first row.
     */
    public void resetData() {
        top = 0;
        left = 0;
        bottom = 30;
    }

}
