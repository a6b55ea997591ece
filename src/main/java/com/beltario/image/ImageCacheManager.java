/*
 * Wraps an LRU memory cache of ImageCacheItem entries keyed by strings, with a budget of one
 * eighth of the app's memory class. Sizes are counted in kilobytes, so the capacity and the
 * per-entry size use the same unit.
 */
package com.beltario.image;

import android.app.ActivityManager;
import android.content.Context;
import android.support.v4.util.LruCache;

/***********************************************************************************************
 *
 *
 *                                   ImageCacheManager
 *
 *
 ***********************************************************************************************/
public class ImageCacheManager {
    /*
     *  Cache size in KB
     */
    private static final int DEFAULT_CACHE_SIZE_PROPORTION = 8; // 1/8 of the app memory class

    private LruCache<String, ImageCacheItem> mMemoryCache;

    public ImageCacheManager(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final int memClass = activityManager.getMemoryClass();
        // The memory class is in megabytes, so this value is in kilobytes. For example, 64 MB
        // gives 64*1024/8 = 8192 KB.
        final int cacheSize = (1024 * memClass) / DEFAULT_CACHE_SIZE_PROPORTION;

        mMemoryCache = new LruCache<String, ImageCacheItem>(cacheSize) {
            @Override
            protected int sizeOf(String key, ImageCacheItem cacheItem) {
                // Integer division, so a bitmap under 1024 bytes counts as 0 KB against the
                // budget.
                return cacheItem.getByteCount() / 1024;
            }
        };
    }

    public ImageCacheItem get(String strKey) {
        // Null keys return null here, because the support LruCache throws on a null key.
        return null == strKey ? null : mMemoryCache.get(strKey);
    }

    public void put(String strKey, ImageCacheItem cacheItem) {
        mMemoryCache.put(strKey, cacheItem);
    }

    public void evictAll() {
        mMemoryCache.evictAll();
    }

    /**
     * Same effect as evictAll: every entry is dropped.
     */
    public void expireCache() {
        mMemoryCache.evictAll();
    }
}
