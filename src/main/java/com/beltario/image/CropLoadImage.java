package com.beltario.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.beltario.android.atom4u_LITE.config.GlobalValue;
import com.beltario.android.atom4u_LITE.utils.ImageUtils;
import com.beltario.android.atom4u_LITE.view.BoxControlView;
import com.beltario.android.atom4u_LITE.view.TouchImageView;
import com.obrovio.qrb.QuramBitmapFactory;

/**
 * Loads an image file off the UI thread for cropping and shows the result in a touch image view.
 * The image is sampled so that its longer side fits targetsize, and it is rotated upright using
 * the EXIF orientation tag. Decoding first tries the Quram decoder and falls back to the platform
 * decoder. Once done, the image view and the crop box view are re-measured. The path must arrive
 * as the second execute argument, because doInBackground stores it in a field before imgUrl reads
 * it.
 */
public class CropLoadImage extends AsyncTask<Object, Void, Bitmap> {
    private TouchImageView mImageView = null;
    private BoxControlView mBoxControlView = null;
    private Bitmap bitmap = null;
    private String path = "";
    private int targetsize ;

    @Override
    protected Bitmap doInBackground(Object...params) {
        try{
            path =(String)params[1];
            bitmap = imgUrl(params[0]);

        }catch(Exception e){
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if(result!=null){
            super.onPostExecute(result);
            mImageView.setImageBitmap(result);
            mImageView.measure(0, 0);
            mBoxControlView.measure(0,0);
            mImageView.invalidate();
        }
    }

    public CropLoadImage(TouchImageView iv, BoxControlView bv, int targetsize) {
        mImageView = iv;
        mBoxControlView = bv;
        this.targetsize = targetsize;
    }

    /**
     * Decodes the file named by the path field, not by its argument, so path must be set first.
     * The steps are: read the bounds, pick a sample size, decode, scale to targetsize, then
     * rotate.
     */
    public Bitmap imgUrl(Object params){
        Bitmap reSizedImage = null;

        /***************************************************************
         *               Get Orignal Image Size
         ***************************************************************/
        BitmapFactory.Options bnd = new BitmapFactory.Options();
        // Bounds-only decode gives the width and height without allocating pixels. A failed read
        // leaves them at -1, and null is returned.
        bnd.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bnd);

        if (bnd.outWidth == -1 || bnd.outHeight == -1)
            return null;

        int originalWidth = bnd.outWidth;
        int originalHeight = bnd.outHeight;
        // A sample size is computed only when the longer side exceeds MAX_IMAGE_SIZE. Smaller
        // files decode at full resolution.
        boolean useLargerDimension = Math.max(originalWidth, originalHeight) > GlobalValue.MAX_IMAGE_SIZE;

        /***************************************************************
         *               Decoding Orignal Image
         ***************************************************************/
        int samplesize = 1;
        Bitmap sampledImage;

        if (useLargerDimension) {
            samplesize = ImageUtils.computeSampleSize(originalWidth, originalHeight,targetsize,false);
        }

        QuramBitmapFactory.Options option = new QuramBitmapFactory.Options();
        option.inPreferredConfig =  7;
        option.inSampleSize = samplesize;

        sampledImage = QuramBitmapFactory.decodeFile(path, option);

        // A null result from the Quram decoder triggers a second decode with the platform decoder,
        // using the same sample size.
        if (sampledImage == null) {
            // do not use quram library
            BitmapFactory.Options      otheropts      = new BitmapFactory.Options();
            otheropts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            otheropts.inSampleSize = samplesize;
            sampledImage = BitmapFactory.decodeFile(path, otheropts);
        }
        int sampledW = sampledImage.getWidth();
        int sampledH = sampledImage.getHeight();

        int maxsampled = Math.max(sampledW, sampledH);

        /***************************************************************
         *               ReSize Orignal Image
         ***************************************************************/
        if (maxsampled <= targetsize) {
            reSizedImage = sampledImage;
        } else {
            float ratio = (float)targetsize / (float)maxsampled;
            int dstWidth = Math.round(sampledW * ratio);
            int dstHeight = Math.round(sampledH * ratio);

            reSizedImage = Bitmap.createScaledBitmap(sampledImage, dstWidth, dstHeight, true);
            sampledImage.recycle();
        }

        /***************************************************************
         *               Change Orientation
         ***************************************************************/
        try {
            ExifInterface exif = new ExifInterface(path);
            // The default of 0 and orientations other than 90, 180 and 270 leave the matrix as
            // identity, so no rotation is applied.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix m = new Matrix();
            switch(orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    Log.i("quram","90");
                    m.preRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    Log.i("quram","180");
                    m.preRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    Log.i("quram","270");
                    m.preRotate(270);
                    break;
            }

            // If reading EXIF or rotating throws, the catch below keeps the scaled but unrotated
            // image.
            reSizedImage = Bitmap.createBitmap(reSizedImage, 0, 0, reSizedImage.getWidth(), reSizedImage.getHeight(),  m, true);
        }
        catch (Exception ex) {
        }

        return reSizedImage;
    }
}
