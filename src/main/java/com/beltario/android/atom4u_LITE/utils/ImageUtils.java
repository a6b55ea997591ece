/*
 * Decodes image files into bitmaps bounded by a target size and looks up images and videos in the
 * MediaStore by file path. computeSampleSize picks a power-of-two inSampleSize. sampleImage
 * decodes once at that size, while resizeImage samples only above GlobalValue.MAX_IMAGE_SIZE, then
 * scales exactly and applies the EXIF rotation. Both decoders try QuramBitmapFactory first and
 * fall back to the platform BitmapFactory with the same sample size. getImageContentUri returns or
 * creates a content Uri for a file, and getThumbnail fetches a rotated MediaStore thumbnail.
 */
package com.beltario.android.atom4u_LITE.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.beltario.android.atom4u_LITE.config.GlobalValue;
import com.beltario.android.atom4u_LITE.struct.PathString;
import com.obrovio.qrb.QuramBitmapFactory;

import java.io.File;

public class ImageUtils {
	public enum ThumbnailType{
		BELTARIO_MINI_THUMBNAIL(1), BELTARIO_MICRO_THUMBNAIL(2);
		private int value;

		ThumbnailType(int value) {
			this.value = value;
		}
	}
	/**
	 * Doubles from 1 until the longer side, or the shorter one when minsize is true, divided by
	 * the factor is at most targetSize. For example, 4000x3000 at 1024 goes 4000, 2000, 1000 (or
	 * 3000, 1500, 750) and returns 4 either way. A side reaching 0 also stops the loop, so a
	 * targetSize of 0 or less returns the first factor that shrinks a side to 0.
	 */
	public static int computeSampleSize(int width, int height, int targetSize, boolean minsize) {
		 int initsampleSize=1;
		 boolean isInterMize = true;
		 while(isInterMize){
			 int resultWidth = width / initsampleSize;
			 int resultHeight = height / initsampleSize;
			 if(resultWidth==0||resultHeight==0){
				 isInterMize=false;
				 continue;
			 }
			 if(!minsize){
				 if(Math.max(resultWidth,resultHeight)<=targetSize){
					 isInterMize=false;
					 continue;
				 }
			 }else{
				 if(Math.min(resultWidth,resultHeight)<=targetSize){
					 isInterMize=false;
					 continue;
				 }
			 }
			 initsampleSize*=2;
		 }
		 return initsampleSize;
	}
	/**
	 * Returns null when the bounds pass cannot read a size. Otherwise the image is only
	 * subsampled, so its longer side ends up near targetsize but not necessarily equal to it.
	 */
	public static Bitmap sampleImage(String imagePath, int targetsize){
		Bitmap reSizedImage = null;
		BitmapFactory.Options bnd=new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile reads only the header and fills outWidth and
		// outHeight, which stay -1 when the file cannot be decoded.
		bnd.inJustDecodeBounds=true;
	    
		BitmapFactory.decodeFile(imagePath,bnd);
		if ((bnd.outWidth == -1) || (bnd.outHeight == -1))
	        return null;
		if(bnd.outWidth!=-1 && bnd.outHeight!=-1){
			final int resizeByFourSize=targetsize;
			int realWidth = bnd.outWidth;
			int realHeight = bnd.outHeight;
			int samplesize = computeSampleSize(realWidth,realHeight,resizeByFourSize,false);
			QuramBitmapFactory.Options option=new QuramBitmapFactory.Options();
			option.inPreferredConfig=7;
			option.inSampleSize=samplesize;
			reSizedImage=QuramBitmapFactory.decodeFile(imagePath, option);
			// Uses the same sample size, so the fallback yields the same dimensions.
			if(reSizedImage==null){
				BitmapFactory.Options otheropts=new BitmapFactory.Options();
				otheropts.inPreferredConfig=Bitmap.Config.ARGB_8888;
				otheropts.inSampleSize=samplesize;
				reSizedImage=BitmapFactory.decodeFile(imagePath, otheropts);
			}
		}
		return reSizedImage;
	}

	public static Bitmap resizeImage(String imagePath, int targetsize) {
		Bitmap reSizedImage = null;
		BitmapFactory.Options bnd=new BitmapFactory.Options();
		bnd.inJustDecodeBounds=true;
	    
		BitmapFactory.decodeFile(imagePath,bnd);
		if ((bnd.outWidth == -1) || (bnd.outHeight == -1))
	        return null;
		if(bnd.outWidth!=-1 && bnd.outHeight!=-1){
			final int resizeByFourSize=targetsize;
			int realWidth = bnd.outWidth;
			int realHeight = bnd.outHeight;
			int maxSize = Math.max(realWidth, realHeight);
			int samplesize = 1;//initial
			// Images already within MAX_IMAGE_SIZE are decoded at full size. The exact fit to
			// targetsize happens below.
			if(maxSize>GlobalValue.MAX_IMAGE_SIZE){
				samplesize = computeSampleSize(realWidth,realHeight,GlobalValue.MAX_IMAGE_SIZE,false);
			}
			
			QuramBitmapFactory.Options option=new QuramBitmapFactory.Options();
			option.inPreferredConfig=7;
			option.inSampleSize=samplesize;
			Bitmap sampledImage=QuramBitmapFactory.decodeFile(imagePath, option);
			
			if(sampledImage==null){
				BitmapFactory.Options otheropts=new BitmapFactory.Options();
				otheropts.inPreferredConfig=Bitmap.Config.ARGB_8888;
				otheropts.inSampleSize=samplesize;
				sampledImage=BitmapFactory.decodeFile(imagePath, otheropts);
			}
			
			if(sampledImage!=null){
				int sampledW = sampledImage.getWidth();
		        int sampledH = sampledImage.getHeight();
		        int maxsampled = Math.max(sampledW, sampledH);
		        
		        if (maxsampled <= resizeByFourSize){
		        	reSizedImage = sampledImage;
		        }
		        else{
		        	// Scales the longer side to exactly targetsize; for example, 1000x750 at 640
		        	// gives a scale of 0.64 and a 640x480 bitmap.
		        	float scale = (float)resizeByFourSize/(float)maxsampled;
		        	int dstWidth = Math.round((float) sampledW * scale);
		            int dstHeight = Math.round((float) sampledH * scale);
		            
		            reSizedImage = Bitmap.createScaledBitmap(sampledImage, dstWidth, dstHeight, true);
		            // createScaledBitmap may return its source, which must not be recycled in that
		            // case.
		            if(reSizedImage!=sampledImage){
		            	sampledImage.recycle();
		            }
		        }
	        
		        /*fit exif orientaion value*/
				int orientation = ExifInterface.ORIENTATION_NORMAL;
				try {
					ExifInterface exif = new ExifInterface(imagePath);
					orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
					
					Matrix m = new Matrix();
					
					// Only the three plain rotations change the matrix; mirrored and other values
					// keep the identity. A 90 or 270 turn swaps width and height.
					switch(orientation)
					{
						case ExifInterface.ORIENTATION_ROTATE_90:
							m.preRotate(90);
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							m.preRotate(180);
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							m.preRotate(270);
							break;
						default:
							break;
					}
					
					// If reading the EXIF data or this copy throws, the catch leaves reSizedImage
					// as the unrotated bitmap.
					reSizedImage = Bitmap.createBitmap(reSizedImage, 0, 0, reSizedImage.getWidth(), reSizedImage.getHeight(), m, true);
				} catch (Exception e) {
				}
			}
		}
		return reSizedImage;
	}

	/**
	 * Finds the MediaStore image row whose DATA equals the file's absolute path and builds its
	 * content Uri from the _ID. With no row, it inserts one when the file exists and returns
	 * insert's result; otherwise it returns null.
	 */
	public static Uri getImageContentUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			Uri baseUri = Uri.parse("content://media/external/images/media");
			return Uri.withAppendedPath(baseUri, "" + id);
		} else {
			if (cursor != null)
				cursor.close();
			if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				return context.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Returns null when no row matches, when the thumbnail cannot be produced, or on
	 * out-of-memory. Data types other than image and movie leave contentUri null for the query.
	 */
	public static Bitmap getThumbnail(PathString pstr, ContentResolver cr, ThumbnailType type) {   
        String[] proj=null;
		int iThumbnailKind = 0;
		Uri contentUri = null;
		String selectionClause = null;
		Cursor cursor = null;
		try{
			 Bitmap thumbnail = null;
			 // data type 0: image, 1: video
			 if(pstr.getDataType()==GlobalValue.BELTARIO_DATATYPE_IMAGE){
				 proj = new String[]{
					       MediaStore.Images.Media._ID,
					       MediaStore.Images.Media.ORIENTATION
					       };
				 if(type == ThumbnailType.BELTARIO_MINI_THUMBNAIL){
					 iThumbnailKind = MediaStore.Images.Thumbnails.MINI_KIND;
				 }else{
					 iThumbnailKind = MediaStore.Images.Thumbnails.MICRO_KIND;
				 }
				 contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				 selectionClause = MediaStore.Images.Media.DATA + "=?";
			 }else if(pstr.getDataType()==GlobalValue.BELTARIO_DATATYPE_MOVIE){
				 proj = new String[]{
					       MediaStore.Video.Media._ID
					       };
				 if(type == ThumbnailType.BELTARIO_MINI_THUMBNAIL){
					 iThumbnailKind = MediaStore.Video.Thumbnails.MINI_KIND;
				 }else{
					 iThumbnailKind = MediaStore.Video.Thumbnails.MICRO_KIND;
				 }
				 contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				 selectionClause = MediaStore.Video.Media.DATA + "=?";
			 }
			     // Matches on pstr.toString(), the path as given and not its absolute form, so it
			     // must equal the stored DATA value exactly.
			     cursor = cr.query(contentUri,
			             proj, 								//Which columns to return
			             selectionClause,
			             new String[]{pstr.toString()},
			             null
			             );
			     // On an empty result, moveToFirst returns false and the getInt below throws
			     // CursorIndexOutOfBoundsException, which is caught and logged as a missing file.
			     cursor.moveToFirst();
			     int column_index = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
			     int thumbnailImageID = cursor.getInt(column_index);
			     if(pstr.getDataType()==GlobalValue.BELTARIO_DATATYPE_IMAGE){
			    	 thumbnail = MediaStore.Images.Thumbnails.getThumbnail(cr,thumbnailImageID, iThumbnailKind, null);
			    	 // Column 1 is ORIENTATION only because of the image projection's order. The
			    	 // video projection has no such column, so videos are not rotated.
			    	 int orientation = cursor.getInt(1);
			    	 Matrix matrix = new Matrix();
			    	 matrix.postRotate(orientation);
			    	 if(thumbnail!=null){
			    		 Bitmap rotateBitmap = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
			    		 if(rotateBitmap == null)
			    			 return null;
			    		 else
			    			 thumbnail = rotateBitmap;
			    	 }
			     }else if(pstr.getDataType()==GlobalValue.BELTARIO_DATATYPE_MOVIE){
			    	 thumbnail = MediaStore.Video.Thumbnails.getThumbnail(cr, thumbnailImageID, iThumbnailKind, null);
			     }
			 if(thumbnail!=null){
				return thumbnail;
			 }
		}catch(OutOfMemoryError e){
			Log.w("BELTARIO","Out of memory error is occured");
		}catch(CursorIndexOutOfBoundsException e){
			Log.w("BELTARIO","Can not find the file!");
		}
        finally {
			// Closes the cursor on every exit, including after the caught errors.
			try {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			} catch (Exception ex) {
			}
		}
	     return null;
	}
}
