package net.taldalor.xfinityshare.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads bitmaps into ImageViews off the main thread. The key of an image is String.valueOf(data);
 * a bitmap is taken from the memory cache, else from the disk cache, else made by processBitmap
 * (which subclasses implement) and then cached. The loading image shows meanwhile, and a view
 * that is reused for other data drops the earlier, now useless, work.
 */
public abstract class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();

    private static final int FADE_IN_TIME = 200;

    private final Context mAppContext;
    private final Resources mResources;
    private ImageCache mImageCache;
    private Bitmap mLoadingBitmap;
    private boolean mFadeInBitmap;

    /**
     * @param loadingImageResId the image shown while loading, or 0 for none
     */
    public ImageLoader(Context context, int loadingImageResId, boolean fadeIn) {
        mAppContext = context.getApplicationContext();
        mResources = context.getResources();
        mFadeInBitmap = fadeIn;
        if (loadingImageResId != 0) {
            setLoadingImage(loadingImageResId);
        }
    }

    /** Makes the bitmap for the data; runs on a worker thread. */
    protected abstract Bitmap processBitmap(Object data);

    public void addImageCache(android.app.FragmentManager fragmentManager, float memCacheSizePercent) {
        mImageCache = ImageCache.getInstance(mAppContext, fragmentManager, memCacheSizePercent);
    }

    public void addImageCache(android.support.v4.app.FragmentManager fragmentManager, float memCacheSizePercent) {
        mImageCache = ImageCache.getInstance(mAppContext, fragmentManager, memCacheSizePercent);
    }

    public void setLoadingImage(int resId) {
        mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
    }

    public void setImageFadeIn(boolean fadeIn) {
        mFadeInBitmap = fadeIn;
    }

    public void loadImage(Object data, ImageView imageView) {
        if (data == null) {
            return;
        }
        Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(String.valueOf(data));
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (cancelPotentialWork(data, imageView)) {
            BitmapWorkerTask task = new BitmapWorkerTask(data, imageView);
            imageView.setImageDrawable(new AsyncDrawable(mResources, mLoadingBitmap, task));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /** Drops (and recycles) the data's bitmap from the memory cache, e.g. when its page goes. */
    public void removeImageFromMemory(Object data) {
        if (mImageCache != null) {
            mImageCache.removeBitmapFromMemoryCache(String.valueOf(data));
        }
    }

    /** Drops the data's bitmap from both caches, so that the next load makes it again. */
    public void removeImageFromCache(Object data) {
        if (mImageCache != null) {
            mImageCache.removeBitmapFromCache(String.valueOf(data));
        }
    }

    /** Cancels the view's work for other data; false when the same data is already loading. */
    private static boolean cancelPotentialWork(Object data, ImageView imageView) {
        BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null) {
            if (data.equals(task.mData)) {
                return false;
            }
            task.cancel(true);
        }
        return true;
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        Drawable drawable = imageView == null ? null : imageView.getDrawable();
        return drawable instanceof AsyncDrawable ? ((AsyncDrawable) drawable).mTaskReference.get() : null;
    }

    private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        if (mFadeInBitmap) {
            TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                    new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(mResources, bitmap)});
            imageView.setImageDrawable(transition);
            transition.startTransition(FADE_IN_TIME);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private final Object mData;
        private final WeakReference<ImageView> mImageViewReference;

        BitmapWorkerTask(Object data, ImageView imageView) {
            mData = data;
            mImageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            String key = String.valueOf(mData);
            Bitmap bitmap = null;
            if (mImageCache != null && !isCancelled()) {
                bitmap = mImageCache.getBitmapFromDisk(key);
            }
            if (bitmap == null && !isCancelled()) {
                bitmap = processBitmap(mData);
            }
            if (bitmap != null && mImageCache != null) {
                mImageCache.addBitmapToCache(key, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView = mImageViewReference.get();
            if (!isCancelled() && bitmap != null && imageView != null && getBitmapWorkerTask(imageView) == this) {
                setImageBitmap(imageView, bitmap);
            } else if (bitmap == null) {
                Log.d(TAG, "No image for " + mData);
            }
        }
    }

    /** The loading image, holding on to the work that will replace it. */
    private static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> mTaskReference;

        AsyncDrawable(Resources resources, Bitmap bitmap, BitmapWorkerTask task) {
            super(resources, bitmap);
            mTaskReference = new WeakReference<BitmapWorkerTask>(task);
        }
    }
}
