/*
 * A ViewPager whose paging can be switched off and which reports confirmed single taps to a
 * listener. A gesture detector watches events that pass through interception, and exceptions
 * thrown by ViewPager's touch handling are caught, so the event is reported as unhandled instead.
 */
package com.beltario.android.atom4u_LITE.Resultpreview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.beltario.listener.BeltarioViewPagerOnClickListener;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AtomResultPreviewPager extends ViewPager {
    /**
     * Toggled by setPagingEnabled and setPagingDisabled; when false, both touch methods return
     * false and the pager ignores touches.
     */
    private boolean enabled = true;
    private BeltarioViewPagerOnClickListener mBeltarioViewPagerOnClickListener;
    
    // 단일 탭을 감지하기 위한 제스처 디텍터
    private GestureDetector viewPagerGestureDetector;
    
    public AtomResultPreviewPager(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	// Both constructors create the detector because onInterceptTouchEvent uses it
    	// unconditionally while enabled.
    	viewPagerGestureDetector = new GestureDetector(context, new ClickConfirm());
    }
    
    public AtomResultPreviewPager(Context context) {
		super(context);
		viewPagerGestureDetector = new GestureDetector(context, new ClickConfirm());
	}
    
    /**
     * 뷰페이저 클릭 리스너를 설정할 수 있다.
     *
     * @param aBeltarioViewPagerOnClickListener
     */
    public void setBeltarioViewPagerOnClickListener(BeltarioViewPagerOnClickListener aBeltarioViewPagerOnClickListener) {
    	mBeltarioViewPagerOnClickListener = aBeltarioViewPagerOnClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
		// An exception from the superclass is logged with its stack trace under the tag "INFO",
		// and the event is reported unhandled.
		try {
			if (this.enabled) {
			    return super.onTouchEvent(event);
			}
		} catch (Exception e) {
			 StringWriter sw = new StringWriter();
			 e.printStackTrace(new PrintWriter(sw));
			 String exceptionAsString = sw.toString();
			 Log.e("INFO", exceptionAsString);
		}
       
        return false; 
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
		if (this.enabled) {
		    // The detector is fed only here, so it sees a gesture only until the pager intercepts
		    // it; after a drag is intercepted, the rest goes to onTouchEvent instead.
		    viewPagerGestureDetector.onTouchEvent(event);
		    try {
		    	// An exception here is swallowed, and control falls through to return false.
		    	return super.onInterceptTouchEvent(event);
		    } catch(Exception e) {
		    	
		    }
		}
		
	    return false;
    }

    public void setPagingEnabled() {
    	this.enabled = true;
    }    
    
    public void setPagingDisabled() {
    	this.enabled = false;
    }
    
    private class ClickConfirm extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent aEvent) {			
			// This fires only after the double-tap timeout passes without a second tap, and it
			// calls the listener registered through setBeltarioViewPagerOnClickListener.
			mBeltarioViewPagerOnClickListener.onClick(aEvent);
			return true;
		}
	}
}
