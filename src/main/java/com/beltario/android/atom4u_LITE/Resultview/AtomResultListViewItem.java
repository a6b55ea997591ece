/*
 * Builds a list row as a LinearLayout with a filename label and a thumbnail image. It also keeps
 * the PathString it represents, which getInfo returns. ThumbnailLoader fills in the image later
 * through setThumbnail.
 */
package com.beltario.android.atom4u_LITE.Resultview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltario.android.atom4u_LITE.R;
import com.beltario.android.atom4u_LITE.struct.PathString;

public class AtomResultListViewItem  extends LinearLayout{
	private ImageView mThumbnail;
    private TextView mFilename;
    private PathString mPathString;

	public AtomResultListViewItem(Context context) {
		super(context);
		initView(context);
	}

	public AtomResultListViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AtomResultListViewItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	/**
	 * Inflates the row layout into this view; the label and image lookups only work after this.
	 */
	private void initView(Context context)
	{
        View.inflate(context, R.layout.atom_result_list_row, this);

        mFilename = (TextView)findViewById(R.id.resultlist_title);       
		mThumbnail = (ImageView)findViewById(R.id.resultlist_image);
	}	
	public void setFilename(String filename) {
		mFilename.setText(filename);
	}
	
	/**
	 * Passing null clears the image, which ThumbnailLoader does when no thumbnail could be made.
	 */
	public void setThumbnail(Bitmap bitmap) {
		mThumbnail.setImageBitmap(bitmap);
	}
	public void setPathString(PathString path) {
		mPathString = path;
	}	
	public PathString getInfo() {
		return mPathString;
	}	
}
