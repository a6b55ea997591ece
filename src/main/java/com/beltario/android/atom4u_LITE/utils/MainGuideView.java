/*
 * Shows a guide layout inflated into this RelativeLayout, but only when created from XML while
 * external storage is mounted.
 */
package com.beltario.android.atom4u_LITE.utils;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.beltario.android.atom4u_LITE.R;

public class MainGuideView extends RelativeLayout {
    
    public MainGuideView(Context context){
        super(context);
    }
    
    public MainGuideView(Context context, AttributeSet attrs){
    	super(context, attrs);
    	// Otherwise, as with the code-only constructor, the view stays empty.
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    		LayoutInflater.from(context).inflate(R.layout.atom_guide_view, this);
    	}
    }
}
