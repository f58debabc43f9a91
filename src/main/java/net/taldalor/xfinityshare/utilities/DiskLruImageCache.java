/*
 * Each bitmap is kept as a file in one folder, and the file's last-modified time serves as its
 * recency stamp. getBitmap refreshes that stamp on every hit. put writes the file and then calls
 * trimToSize, which deletes the files with the oldest stamps until the summed lengths fit the
 * limit. Every public method is synchronized on the instance, so a write and the trim that follows
 * it never interleave with another call on the same cache.
 */
package net.taldalor.xfinityshare.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Bitmap cache on disk: one PNG file per key (named by the MD5 of the key) in a folder of the
 * app's cache directory. When the folder grows past its maximum size, the least recently used
 * files are deleted.
 */
public class DiskLruImageCache {

    private static final String TAG = DiskLruImageCache.class.getSimpleName();

    private final File mDirectory;
    private final long mMaxBytes;

    /**
     * The external cache directory is preferred, and the internal one is used when IOUtils returns
     * null. A folder that cannot be made only produces a warning, so later writes end in put's
     * catch block.
     */
    public DiskLruImageCache(Context context, String uniqueName, int maxBytes) {
        File cacheRoot = IOUtils.getExternalCacheDir(context);
        if (cacheRoot == null) {
            cacheRoot = context.getCacheDir();
        }
        mDirectory = new File(cacheRoot, uniqueName);
        mMaxBytes = maxBytes;
        if (!mDirectory.isDirectory() && !mDirectory.mkdirs()) {
            Log.w(TAG, "Disk cache folder could not be made: " + mDirectory);
        }
    }

    private File fileFor(String key) {
        return new File(mDirectory, IOUtils.getKeyFromPath(key));
    }

    public synchronized boolean containsKey(String key) {
        return fileFor(key).isFile();
    }

    public synchronized void put(String key, Bitmap bitmap) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(fileFor(key));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.w(TAG, "Could not cache " + key, e);
        } finally {
            IOUtils.closeStream(out);
        }
        // Trimming runs even when the write failed. It includes the file just written, which,
        // being the newest, is deleted last.
        trimToSize();
    }

    public synchronized Bitmap getBitmap(String key) {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        // Marks the file as recently used.
        file.setLastModified(System.currentTimeMillis());
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public synchronized void remove(String key) {
        File file = fileFor(key);
        if (file.exists() && !file.delete()) {
            Log.w(TAG, "Could not remove " + key);
        }
    }

    /**
     * Every entry in the folder counts toward the total, and the entries are ordered
     * oldest-modified first.
     */
    private void trimToSize() {
        File[] files = mDirectory.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Example: with a limit of 100 bytes and files of 60 (oldest), 30 and 40 bytes, the total
        // is 130. Deleting the 60-byte file brings it to 70, and the loop stops.
        for (int i = 0; i < files.length && total > mMaxBytes; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
