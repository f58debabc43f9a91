/*
 * Decodes an image file named by a file Uri into a bitmap sized for display, as the processBitmap
 * step of an ImageLoader subclass. processBitmap first reads only the file's bounds to choose a
 * target size. It then decodes a scaled copy and rotates it by the orientation ImageUtils reports
 * for the same path.
 */
package net.taldalor.xfinityshare.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class PhotoImageLoaderNew extends ImageLoader {
    private static final String TAG = PhotoImageLoaderNew.class.getSimpleName();

    private int mTargetWidth;
    private int mTargetHeight;
    private Context mContext;

    /**
     * imageWidth goes to the base loader, while bufferWidth and bufferHeight become the default
     * decode target; only the application context is stored, not the caller's context.
     */
    public PhotoImageLoaderNew(Context context, int imageWidth, int bufferWidth, int bufferHeight) {
        super(context, imageWidth, true);
        mTargetWidth = bufferWidth;
        mTargetHeight = bufferHeight;
        mContext = context.getApplicationContext();
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        int targetWidth = mTargetWidth;
        int targetHeight = mTargetHeight;
        // Images wider than tall switch to a fixed 768x576 target instead of the buffer size; for
        // example, a 4000x3000 photo decodes toward 768x576, while a 3000x4000 one keeps the
        // buffer dimensions.
        if (isImageLandscape((Uri) data)){
            targetWidth = 768;
            targetHeight = 576;
        }

        // The actual work of decoding the bitmap
        Bitmap bitmap = null;
        // An exception during decoding or rotation is only logged, so the caller gets null or the
        // unrotated scaled bitmap, depending on where it failed.
        try {
            if (data instanceof Uri) {
                String filePath = ((Uri)data).getPath();
                bitmap = ImageUtils.getScaledImageOptimized(filePath, targetWidth, targetHeight);
                int orientation = ImageUtils.getCameraPhotoOrientation(filePath);
                Log.d(TAG, "Orientation : " + orientation);
                bitmap = ImageUtils.rotate(bitmap, orientation);
            }
        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage(), exception);
        }

        return bitmap;
    }
    
    private boolean isImageLandscape(Uri data) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
        // pixels.
        BitmapFactory.decodeFile(data.getPath(), bounds);

        // Square images count as not landscape.
        return bounds.outWidth > bounds.outHeight;
    }
}
