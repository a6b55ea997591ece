/*
 * Loads a micro thumbnail for one path on a background thread and hands it to a row view on the UI
 * thread.
 */
package com.beltario.android.atom4u_LITE.Resultview;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.beltario.android.atom4u_LITE.struct.PathString;
import com.beltario.android.atom4u_LITE.utils.ImageUtils;

public class ThumbnailLoader extends AsyncTask<Object, Void, Bitmap> {
	   private AtomResultListViewItem   mView;
	   private PathString mPath;
	   private ContentResolver mResolver;

	   public ThumbnailLoader(AtomResultListViewItem view, PathString path, ContentResolver resolver) {
	      mView = view;
	      mPath = path;
	      mResolver = resolver;
 	   }
	   @Override
	   protected Bitmap doInBackground(Object... params) {
		  Bitmap bitmap = null;
	      if(mPath != null) 
	    	  bitmap = ImageUtils.getThumbnail(mPath, mResolver, ImageUtils.ThumbnailType.BELTARIO_MICRO_THUMBNAIL);
		  return bitmap;
	   }
	   /**
	    * The view is redrawn in either case, so a row whose thumbnail failed shows no stale
	    * picture.
	    */
	   @Override
	   protected void onPostExecute(Bitmap bitmap) {
		   if(bitmap != null) mView.setThumbnail(bitmap);
		   else mView.setThumbnail(null);
		   mView.invalidate();
		   this.cancel(true);
	   }

}
