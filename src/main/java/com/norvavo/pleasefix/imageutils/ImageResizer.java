package com.norvavo.pleasefix.imageutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads image files into ImageViews off the UI thread, scaled down to about the given size, through
 * the memory cache. A view shows the loading image until its bitmap is ready.
 */
public class ImageResizer {

    private final int mImageSize;
    private int mLoadingImage;
    private ImageCache mImageCache;

    /** The data last asked for each view, so a recycled view gets only its latest image. */
    private final Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();

    public ImageResizer(Context context, int imageSize) {
        mImageSize = imageSize;
    }

    public void setLoadingImage(int resId) {
        mLoadingImage = resId;
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
    }

    /**
     * Shows the image file at path in imageView.
     */
    public void loadImage(String path, ImageView imageView) {
        Bitmap bitmap = mImageCache != null ? mImageCache.getBitmapFromMemCache(path) : null;
        if (bitmap != null) {
            mRequests.remove(imageView);
            imageView.setImageBitmap(bitmap);
            return;
        }
        mRequests.put(imageView, path);
        imageView.setImageResource(mLoadingImage);
        new BitmapWorkerTask(path, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The image file decoded at the largest power-of-two reduction that keeps both sides at least
     * the size asked.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        while (options.outHeight / (inSampleSize * 2) >= reqHeight
                && options.outWidth / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private final String mPath;
        private final ImageView mImageView;

        BitmapWorkerTask(String path, ImageView imageView) {
            mPath = path;
            mImageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return decodeSampledBitmapFromFile(mPath, mImageSize, mImageSize);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            if (mImageCache != null) {
                mImageCache.addBitmapToCache(mPath, bitmap);
            }
            if (mPath.equals(mRequests.get(mImageView))) {
                mRequests.remove(mImageView);
                mImageView.setImageBitmap(bitmap);
            }
        }
    }
}
