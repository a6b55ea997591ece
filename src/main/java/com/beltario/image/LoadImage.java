/*
 * Background task that builds a mini thumbnail for one grid item, stores it in the shared cache
 * and shows it in the given image view unless cancelled. A folder is shown through its delegate
 * sub-item, and an item that cannot be selected gets no thumbnail. The cache key always uses the
 * original item's string, so the adapter finds the entry on later draws.
 */
package com.beltario.image;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.beltario.android.atom4u_LITE.struct.Directory;
import com.beltario.android.atom4u_LITE.struct.PathString;
import com.beltario.android.atom4u_LITE.utils.ImageUtils;

public class LoadImage extends AsyncTask <Object, Void, ImageCacheItem>{
    private ImageView imv = null;
    private PathString path = null;
    private int position;

    /**
     * Kept separately because path may be replaced by a folder's delegate item, but the cache key
     * must match the adapter's key for the original item.
     */
    private String orguri = "";

    private ImageCacheManager mImageCacheManager = null;

    private ContentResolver mResolver;

    public LoadImage(ImageView imv, PathString uri, int position, ContentResolver resolver, ImageCacheManager imageCacheManager ) {
        this.imv = imv;
        this.path = uri;
        orguri = uri.toString();
        this.position = position;
        mImageCacheManager =imageCacheManager;

        // A null path leads doInBackground to return null, and the view is then cleared.
        if(uri instanceof Directory){
            this.path = ((Directory)uri).getDelegateSubItemPathToString();
        }else{
            if(uri.isSelectable()){
                this.path = uri;
            }else{
                this.path = null;
            }
        }
        mResolver = resolver;
    }

    @Override
    protected ImageCacheItem doInBackground(Object... params) {
        ImageCacheItem cache = null;

        String key = ImageKey.makeKey(orguri,position);

        // Cancellation is checked before and after the slow thumbnail work. A task cancelled
        // before the last check neither caches nor shows its result.
        if ( isCancelled() ) {
            return null;
        }

        Bitmap bitmap = null;

        if ( path != null ) {
            bitmap = ImageUtils.getThumbnail(path,mResolver, ImageUtils.ThumbnailType.BELTARIO_MINI_THUMBNAIL);
        }

        if (null == bitmap) {
            return null;
        }

        if ( isCancelled() ) {
            return null;
        }

        // The stored original size is the thumbnail's own size, not the source file's.
        int org_wdt = bitmap.getWidth();
        int org_hgt = bitmap.getHeight();

        cache = new ImageCacheItem(bitmap, org_wdt, org_hgt, path.getFileSize());

        if ( isCancelled() ) {
            return null;
        }

        if(null != key) {
            if (cache != null) {
                addBitmapToMemoryCache(key, cache);
            }
        }
        return cache;
    }

    @Override
    protected void onPostExecute(ImageCacheItem result) {
        // A cancelled task leaves the view alone, because the cell may already belong to another
        // position.
        if ( !isCancelled() ) {
            if (result != null) {
                if(result.getBitmap()!=null) {
                    imv.setImageBitmap(result.getBitmap());
                }else{
                    imv.setImageBitmap(null);
                }
            } else {
                imv.setImageBitmap(null);
            }
        }
    }

    private void addBitmapToMemoryCache(String key, ImageCacheItem cacheItem) {
        // An existing entry for the key is kept, and a second load of the same item does not
        // replace it.
        if (mImageCacheManager.get(key) == null) {
            if (null != key  &&  null != cacheItem) {
                mImageCacheManager.put(key, cacheItem);
            }
        }
    }
}
