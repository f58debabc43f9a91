package net.taldalor.xfinityshare.utilities;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.LruCache;

/**
 * This class handles disk and memory caching of bitmaps.
 *
 */
public class ImageCache {

	/** Disk cache size */
	 private static final int DISK_CACHE_SIZE = 1024 * 1024 * 50;
   
    /**
     * Also the tag under which both retained fragment types are registered.
     */
    private static final String TAG = "ImageCache";

    /** Thumbnail directory */
    private static final String DISK_CACHE_SUBDIR = "thumbnails";

    /**
     * Its capacity and entry sizes are both in kilobytes, not item counts.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    private DiskLruImageCache mDiskCache;
    private final Object mDiskCacheLock = new Object();
    /**
     * Guarded by mDiskCacheLock. It stays true until InitDiskCacheTask has assigned mDiskCache,
     * and disk reads and writes wait on it.
     */
    private boolean mDiskCacheStarting = true;
   
    private Context mContext;
    /**
     * Used to fetch an instance of {@link ImageCache}.
     * @param context
     * @param fragmentManager
     * @param memCacheSizePercent
     * @return An existing retained instance with cache initialized or a new instance
     */
    public static ImageCache getInstance(Context context, FragmentManager fragmentManager, float memCacheSizePercent) {

        // Search for, or create an instance of the non-UI RetainFragment
        final RetainFragment mRetainFragment = findOrCreateRetainFragment(fragmentManager);

        // See if we already have an ImageCache stored in RetainFragment
        ImageCache imageCache = (ImageCache) mRetainFragment.getObject();

        // No existing ImageCache, create one and store it in RetainFragment
        if (imageCache == null) {
            // Stored in a retained fragment so the same cache survives configuration changes of
            // the host.
            imageCache = new ImageCache(context, memCacheSizePercent);
            mRetainFragment.setObject(imageCache);
        }

        return imageCache;
    }
    
    /**
     * Used to fetch an instance of {@link ImageCache}.
     * @param context
     * @param fragmentManager
     * @param memCacheSizePercent
     * @return An existing retained instance with cache initialized or a new instance
     */
    public static ImageCache getInstance(Context context, android.support.v4.app.FragmentManager fragmentManager, float memCacheSizePercent) {

        // Search for, or create an instance of the non-UI RetainFragment
        final RetainFragment_v4 mRetainFragment = findOrCreateRetainFragment(fragmentManager);

        // See if we already have an ImageCache stored in RetainFragment
        ImageCache imageCache = (ImageCache) mRetainFragment.getObject();

        // No existing ImageCache, create one and store it in RetainFragment
        if (imageCache == null) {
            imageCache = new ImageCache(context, memCacheSizePercent);
            mRetainFragment.setObject(imageCache);
        }

        return imageCache;
    }

    /**
     * Creating a new ImageCache object using the specified parameters.
     *
     * @param context The context to use
     * @param memCacheSizePercent The share of the maximum heap to use for the memory cache
     */
    private ImageCache(Context context, float memCacheSizePercent) {
		// Holds the application context so the cache, which outlives configuration changes, does
		// not keep an Activity alive.
		mContext = context.getApplicationContext();
        init(memCacheSizePercent);
    }

    /**
     * Initialize the cache, providing all parameters.
     *
     * @param memCacheSizePercent The share of the maximum heap to use for the memory cache
     */
    private void init(float memCacheSizePercent) {

        // Set up memory cache
        final int memCacheSize = calculateMemCacheSize(memCacheSizePercent);
        // memCacheSize is in KB, the same unit sizeOf returns.
        mMemoryCache = new LruCache<String, Bitmap>(memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                final int bitmapSize = getBitmapSize(bitmap) / 1024;
                // A bitmap under 1 KB still counts as 1, so tiny entries cannot fill the cache for
                // free. A 100x100 ARGB_8888 bitmap is 40000 bytes, which counts as 39.
                return bitmapSize == 0 ? 1 : bitmapSize;
            }
        };

        // The disk cache is initialized on a separate thread due to disk access.
        new InitDiskCacheTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Adds a bitmap to both memory and disk cache.
     * @param data Unique identifier for the bitmap to store
     * @param bitmap The bitmap to store
     */
    public void addBitmapToCache(String data, Bitmap bitmap) {
        // Null keys or bitmaps are ignored.
        if (data == null || bitmap == null) {
            return;
        }

        // Add to memory cache
        if (mMemoryCache != null && mMemoryCache.get(data) == null) {
            // An existing entry for the key is kept, not replaced.
            mMemoryCache.put(data, bitmap);
        }

        // Add to disk cache
        if (mDiskCache != null && !mDiskCache.containsKey(data)) {
            // Reached only once mDiskCache is non-null. A bitmap added before background init
            // finishes goes to memory only.
            synchronized (mDiskCacheLock) {
                // Wait while disk cache is started from background thread
                while (mDiskCacheStarting) {
                    try {
                        // Interrupts are swallowed and the loop goes back to waiting, which also
                        // covers spurious wakeups.
                        mDiskCacheLock.wait();
                    } catch (InterruptedException e) {}
                }
                if (mDiskCache != null) {
                    mDiskCache.put(data, bitmap);
                }
            }
        }
    }

    /**
     * Removes an entry from both the memory and the disk cache for a given key.
     * @param data
     */
    public void removeBitmapFromCache(String data) {
        if (data == null) return;

        if (mMemoryCache != null && mMemoryCache.get(data) != null) {
            mMemoryCache.remove(data);
        }
        if (mDiskCache != null) {
            // Runs without the lock and without waiting. It does nothing to the disk cache if init
            // has not yet assigned it.
            mDiskCache.remove(data);
        }
    }
    
    public void removeBitmapFromMemoryCache(String key) {
        if (key == null) return;

        if (mMemoryCache != null && mMemoryCache.get(key) != null) {
    		final Bitmap bitmap = mMemoryCache.remove(key);
    		// Unlike removeBitmapFromCache, this passes the removed bitmap to
    		// ImageUtils.safeRecycle and leaves the disk copy in place.
    		ImageUtils.safeRecycle(bitmap);
        }
    }

    /**
     * Get the bitmap in memory cache
     * @param data Unique identifier for which item to get
     * @return The bitmap if found in cache, null otherwise
     */
    public Bitmap getBitmapFromMemCache(String data) {
        if (mMemoryCache != null) {
            final Bitmap memBitmap = mMemoryCache.get(data);
            if (memBitmap != null) {
                return memBitmap;
            }
        }
        return null;
    }

    /**
     * Get the bitmap from disk.
     * @param data Unique identifier for which item to get
     * @return The bitmap if found in cache, null otherwise
     */
    public Bitmap getBitmapFromDisk(String data) {
        Bitmap bitmap = null;

        // Blocks the calling thread until background disk-cache init has finished.
        synchronized (mDiskCacheLock) {
            // Wait while disk cache is started from background thread
            while (mDiskCacheStarting) {
                try {
                    mDiskCacheLock.wait();
                } catch (InterruptedException e) {}
            }
            if (mDiskCache != null) {
                bitmap = mDiskCache.getBitmap(data);
            }
        }
        return bitmap;
    }

    /**
     * Get the size in bytes of a bitmap.
     * @param bitmap
     * @return size in bytes
     */
    public static int getBitmapSize(Bitmap bitmap) {
    	return bitmap.getByteCount();
    }

    /**
     * Locate an existing instance of this Fragment or if not found, create and add it using FragmentManager.
     * @param fm The FragmentManager manager to use.
     * @return The existing instance of the Fragment or the new instance if just created.
     */
    public static RetainFragment findOrCreateRetainFragment(FragmentManager fm) {
        // Check to see if we have retained the worker fragment.
        RetainFragment mRetainFragment = (RetainFragment) fm.findFragmentByTag(TAG);

        // If not retained (or first time running), we need to create and add it.
        if (mRetainFragment == null) {
            mRetainFragment = new RetainFragment();
            // commitAllowingStateLoss lets this run even after the host has saved its state. The
            // add is committed, not executed at once.
            fm.beginTransaction().add(mRetainFragment, TAG).commitAllowingStateLoss();
        }

        return mRetainFragment;
    }

    /**
     * Locate an existing instance of this Fragment or if not found, create and add it using FragmentManager.
     * @param fm The FragmentManager manager to use.
     * @return The existing instance of the Fragment or the new instance if just created.
     */
    public static RetainFragment_v4 findOrCreateRetainFragment(android.support.v4.app.FragmentManager fm) {
        // Check to see if we have retained the worker fragment.
        RetainFragment_v4 mRetainFragment = (RetainFragment_v4) fm.findFragmentByTag(TAG);

        // If not retained (or first time running), we need to create and add it.
        if (mRetainFragment == null) {
            mRetainFragment = new RetainFragment_v4();
            // commitAllowingStateLoss lets this run even after the host has saved its state. The
            // add is committed, not executed at once.
            fm.beginTransaction().add(mRetainFragment, TAG).commitAllowingStateLoss();
        }

        return mRetainFragment;
    }
    
    public static int calculateMemCacheSize(float memCacheSizePercent) {
        // Both bounds are inclusive. Anything outside 0.05 to 0.8 throws.
        if (memCacheSizePercent < 0.05f || memCacheSizePercent > 0.8f) {
            throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                    + "between 0.05 and 0.8 (inclusive)");
        }
        // The result is in KB. For example, a 64 MB heap at 0.25 gives 16384.
        return Math.round(memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024);
    }

    /**
     * A simple retained Fragment which holds a reference to a single ImageCache.
     */
    public static class RetainFragment extends android.app.Fragment {
        /**
         * Kept across configuration changes because onCreate sets the fragment as retained.
         */
        private Object mObject;

        /**
         * Empty constructor as per the Fragment documentation
         */
        public RetainFragment() {}

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Make sure this Fragment is retained over a configuration change
            setRetainInstance(true);
        }

        /**
         * Store a single object in this Fragment.
         * @param object The object to store
         */
        public void setObject(Object object) {
            mObject = object;
        }

        /**
         * Get the stored object from this Fragment.
         * @return The stored object
         */
        public Object getObject() {
            return mObject;
        }
    }
    
    /**
     * A simple retained Fragment which holds a reference to a single ImageCache.
     */
    public static class RetainFragment_v4 extends Fragment  {
        /**
         * Kept across configuration changes because onCreate sets the fragment as retained.
         */
        private Object mObject;

        /**
         * Empty constructor as per the Fragment documentation
         */
        public RetainFragment_v4() {}

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Make sure this Fragment is retained over a configuration change
            setRetainInstance(true);
        }

        /**
         * Store a single object in this Fragment.
         * @param object The object to store
         */
        public void setObject(Object object) {
            mObject = object;
        }

        /**
         * Get the stored object from this Fragment.
         * @return The stored object
         */
        public Object getObject() {
            return mObject;
        }
    }

    /**
     * The initDiskCache task used to initialize the disk cache.
     */
    class InitDiskCacheTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            synchronized (mDiskCacheLock) {
                
                // Created while holding the lock, so waiters only wake once mDiskCache is
                // assigned.
                mDiskCache = new DiskLruImageCache(mContext, DISK_CACHE_SUBDIR, DISK_CACHE_SIZE);
                
                // The flag must change before notifyAll, or woken waiters would go straight back
                // to waiting.
                mDiskCacheStarting = false; // Finished initialization
                mDiskCacheLock.notifyAll(); // Wake any waiting threads
            }
            return null;
        }
    }
}
