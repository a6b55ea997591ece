/*
 * A ViewPager whose swiping can be switched off and which reports confirmed single taps to a
 * registered listener. While paging is enabled, onInterceptTouchEvent feeds every event to a
 * GestureDetector, and its ClickConfirm callback forwards confirmed taps to the listener. The
 * event then goes to the pager's own interception logic, and onTouchEvent passes events to the
 * pager for swiping. When disabled, both methods return false, so the pager neither scrolls nor
 * detects taps.
 */
package com.beltario.android.atom4u_LITE.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.beltario.listener.BeltarioViewPagerOnClickListener;

import java.io.PrintWriter;
import java.io.StringWriter;

public class BeltarioViewPager extends ViewPager{
	
	private BeltarioViewPagerOnClickListener mBeltarioViewPagerOnClickListener;

	private class ClickConfirm extends GestureDetector.SimpleOnGestureListener {
	    @Override
	    public boolean onSingleTapConfirmed(MotionEvent e) {
	    	// Precondition: setBeltarioViewPagerOnClickListener must be called before the first
	    	// confirmed tap, because the field is used here without a check.
	    	mBeltarioViewPagerOnClickListener.onClick(e);
	        return true;
	    }
	}
	
	/**
	 * Starts true; only setPagingEnabled and setPagingDisabled change it.
	 */
	private boolean enabled = true;
	private GestureDetector viewPagerGestureDetector ; 

	public BeltarioViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both constructors build the detector, so onInterceptTouchEvent always has one to feed.
		viewPagerGestureDetector  = new GestureDetector(context, new ClickConfirm());
	}
	
	public BeltarioViewPager(Context context) {
		super(context);
		viewPagerGestureDetector  = new GestureDetector(context, new ClickConfirm());
	}
	
	public void setBeltarioViewPagerOnClickListener(BeltarioViewPagerOnClickListener aBeltarioViewPagerOnClickListener){
		mBeltarioViewPagerOnClickListener = aBeltarioViewPagerOnClickListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try{
		    if (this.enabled) {
		        return super.onTouchEvent(ev);
		    }
		}catch(Exception e) {
			// Any exception from the pager's touch handling is logged with its full stack trace
			// under the tag "INFO", and the event is then reported as unhandled.
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			String exceptionAsString = sw.toString();
			Log.e("INFO", exceptionAsString);
	    }
	 
	    return false;
	}
	 
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
	    if (enabled) {
	    	// The detector sees each event here, before the pager decides whether to intercept, so
	    	// taps that land on child pages are still recognised.
	    	viewPagerGestureDetector.onTouchEvent(ev);
	        try{
	        	return super.onInterceptTouchEvent(ev);
	        }catch(Exception ex){
	        	
	        }
	    }
	    // Reached when paging is disabled or the pager's intercept throws; either way the event is
	    // left for the children.
	    return false;
	}

	public void setPagingEnabled() {
	    this.enabled = true;
	}
	 
	public void setPagingDisabled() {
	    this.enabled = false;
	}
}
