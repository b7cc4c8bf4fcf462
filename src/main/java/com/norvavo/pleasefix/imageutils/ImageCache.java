package com.norvavo.pleasefix.imageutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

/**
 * Memory cache of decoded bitmaps, kept across configuration changes in a retained fragment of the
 * activity.
 */
public class ImageCache {

    private static final String TAG = "ImageCache";

    private LruCache<String, Bitmap> mMemoryCache;

    private ImageCache(ImageCacheParams cacheParams) {
        // Sizes are counted in kilobytes.
        mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                int size = bitmap.getByteCount() / 1024;
                return size == 0 ? 1 : size;
            }
        };
    }

    /**
     * The cache held by the activity's retained fragment for these parameters, created on first
     * use.
     */
    public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
        String tag = TAG + "_" + cacheParams.uniqueName;
        RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(tag);
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            fragmentManager.beginTransaction().add(retainFragment, tag).commitAllowingStateLoss();
        }
        if (retainFragment.mImageCache == null) {
            retainFragment.mImageCache = new ImageCache(cacheParams);
        }
        return retainFragment.mImageCache;
    }

    public void addBitmapToCache(String data, Bitmap bitmap) {
        if (data != null && bitmap != null && mMemoryCache.get(data) == null) {
            mMemoryCache.put(data, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String data) {
        return mMemoryCache.get(data);
    }

    public static class ImageCacheParams {
        private String uniqueName;
        private int memCacheSize = 5 * 1024;

        public ImageCacheParams(Context context, String uniqueName) {
            this.uniqueName = uniqueName;
        }

        /**
         * Sets the memory cache to this share (0.01 to 0.8) of the application's maximum memory.
         */
        public void setMemCacheSizePercent(float percent) {
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    /**
     * Headless fragment kept across configuration changes, holding the cache.
     */
    public static class RetainFragment extends Fragment {
        private ImageCache mImageCache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }
}
