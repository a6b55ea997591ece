/*
 * Background task that resizes one image file to a requested size and shows it in an image view.
 * The size must be passed as an Integer in the first execute argument.
 */
package com.beltario.image;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.beltario.android.atom4u_LITE.utils.ImageUtils;

/***********************************************************************************************
 *
 *
 *                                      LoadPreviewImage
 *
 *
 ***********************************************************************************************/
public class LoadPreviewImage extends AsyncTask<Object, Void, Bitmap> {
    private ImageView imv = null;
    private String path = "";

    private int size;

    /**
     * The position argument is not stored.
     */
    public LoadPreviewImage(ImageView iv, String uri, int position) {
        imv = iv;
        this.path = uri;
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        this.size = (Integer) params[0];
        Bitmap bitmap = null;
        try {
            // A null path, or running out of memory while resizing, yields null, and onPostExecute
            // then clears the view.
            bitmap = path == null ? null : ImageUtils.resizeImage(path,this.size);
        } catch(OutOfMemoryError e) {

        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if(result!=null){
            imv.setImageBitmap(result);
        }else{
            imv.setImageBitmap(null);
        }

    }


}
