/*
 * Decodes images from bytes, file paths and content URIs into bitmaps reduced toward a requested
 * size, then rotates, scales, blurs or caches them, and builds Glide URLs for cover thumbnails.
 * Decoding takes two passes: a bounds-only pass reads the size, a sample size is derived from it,
 * and a second pass decodes the pixels. The transform helpers recycle the bitmap they are given
 * whenever they return a different one, so callers must switch to the returned bitmap. Most
 * failures become null, 0 or an empty string instead of being thrown.
 */
package net.taldalor.xfinityshare.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.taldalor.xfinityshare.common.constants.Constants;
import net.taldalor.xfinityshare.common.http.ServiceRequestURL;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.login.utilities.EStub;

public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();
    public static final String CRYP_KEY = "sw2de2";
    private static final long IN_MEMORY_DECODE_LIMIT = 5 * 1024 * 1024; // 5MB
    private static final String HTTP = "https://";
    private static final String BEARER_TOKEN = "Bearer";

    public static Bitmap getScaledImageOptimized(String photo, int requiredWidth, int requiredHeight){

        Bitmap bitmap = null;
        try {
            bitmap = getScaledImage(photo, requiredWidth, requiredHeight);
        } catch (final Exception e) {
            Log.e(TAG, "Exception during scaleImage ", e);
        }

        return bitmap;
    }

    /**
     * Buffers the whole stream because the byte-array decoder reads the data twice, first for
     * bounds and then for pixels, and a stream can be consumed only once.
     */
    @Deprecated
    public static Bitmap getscaledImage(InputStream is, int req_width, int req_height) {
        byte[] bytes = IOUtils.convertStreamToByteArray(is);
        Bitmap bmp = getScaledImage(bytes, req_width, req_height);
        if (bmp == null) {
            Log.d(TAG, "Failed to decode image");
        }
        return bmp;
    }

    /**
     * The bounds-only pass fills outWidth and outHeight without allocating pixels. The real pass
     * then uses the power-of-two inSampleSize from getScaleFactor. Each pass gets a new
     * ByteArrayInputStream because the first pass consumes its stream.
     */
    public static Bitmap getScaledImage(byte[] bytes, int req_width, int req_height) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(new ByteArrayInputStream(bytes), null, options);
        // Must be cleared, or the second pass would again return only bounds and no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = getScaleFactor(options.outWidth, options.outHeight,
                req_width, req_height);
        options.inPurgeable = true;
        options.inInputShareable = true;

        bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes), null, options);

        return bitmap;
    }

    /**
     * For a missing or undecodable file, the first pass leaves outWidth and outHeight at -1.
     * getScaleFactor then returns 1, and the second decode returns null, which
     * getScaledImageOptimized passes on.
     */
    public static Bitmap getScaledImage(String filePath, int req_width, int req_height) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = getScaleFactor(options.outWidth, options.outHeight,
                req_width, req_height);
        options.inPurgeable = true;
        options.inInputShareable = true;

        bitmap = BitmapFactory.decodeFile(filePath, options);

        return bitmap;
    }

    public static void closeStream(Closeable closeable) {
        IOUtils.closeStream(closeable);
    }


    // Power-of-two sample size bringing the larger image side close to the required height.
    private static int getScaleFactor(int widthImg, int heightImg, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (heightImg > reqHeight || widthImg > reqWidth) {
            // The log ratio equals log2(maxSide / reqHeight), rounded to the nearest power of two.
            // Example: 4000x3000 with 1920x1080 required gives log2(3.70) ≈ 1.89, which rounds to
            // 2, so the sample size is 4 and the image decodes at 1000x750.
            final double i = Math.log((double) reqHeight / Math.max(heightImg, widthImg)) /
                    Math.log(0.5);
            inSampleSize = (int) Math.pow(2, (int) Math.round(i));
        }
        return inSampleSize;
    }

    /**
     * setBackground exists from API 16, and older releases get setBackgroundDrawable. The lint
     * suppression is needed because only the runtime version check guards the newer call.
     */
    @SuppressLint("NewApi")
    public static void setViewBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Blurs with RenderScript's Gaussian intrinsic at radius 16 into a new ARGB_8888 bitmap of
     * equal size, whose four 8-bit channels match the U8_4 element. The source is recycled and the
     * RenderScript context destroyed before returning, so only the result may be used.
     */
    public static Bitmap getBlurredBitmap(final Context context, final Bitmap bitmap) {
        final Bitmap blurredBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // Initialize RenderScript and the script to be used
        RenderScript renderScript = RenderScript.create(context);
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        // Create the input/output Allocations
        Allocation inAlloc = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation outAlloc = Allocation.createFromBitmap(renderScript, blurredBitmap);
        // Set the radius of the blur
        scriptIntrinsicBlur.setRadius(16f);
        // Set the Allocation to be used as the input of our blur
        scriptIntrinsicBlur.setInput(inAlloc);
        // Render the blurred bitmap
        scriptIntrinsicBlur.forEach(outAlloc);
        outAlloc.copyTo(blurredBitmap);
        safeRecycle(bitmap);
        renderScript.destroy();

        return blurredBitmap;
    }


    /**
     * Returns a bitmap rotated by the specified angle.
     *
     * @param bitmap source
     * @param angle  rotation angle
     * @return rotated bitmap
     */
    public static Bitmap rotate(Bitmap bitmap, int angle) {
        // Returns the input unchanged for angle 0 or null. createBitmap sizes the output to the
        // rotated bounds, so 90 or 270 degrees swaps width and height. On OutOfMemoryError the
        // original is returned unrotated and not recycled.
        if (angle != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(angle, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            try {
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap may return the source itself, and recycling it then would destroy
                // the result.
                if (bitmap != rotatedBitmap) {
                    safeRecycle(bitmap);
                    bitmap = rotatedBitmap;
                }
            } catch (OutOfMemoryError ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }
        }
        return bitmap;
    }

    /**
     * An unopenable URI leaves the Rect at 0x0, and an undecodable one yields -1x-1.
     * decodeBitmap's integer division turns both into 0, then clamps the sample size to 1.
     */
    private static Rect getBitmapBounds(final Context context, final Uri uri) {
        InputStream is = null;
        Rect bounds = new Rect();
        try {
            is = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            bounds.right = options.outWidth;
            bounds.bottom = options.outHeight;
        } catch (final FileNotFoundException fne) {
            Log.e(TAG, fne.getMessage(), fne);
        } finally {
            closeStream(is);
        }
        return bounds;
    }

    /**
     * Returns the ORIENTATION value of the first row, or 0 for a null or empty cursor or a failed
     * query. The finally block closes the cursor even after the early return.
     */
    public static int getOrientation(final Context context, final Uri photoUri) {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
            cursor = context.getContentResolver().query(photoUri, projection, null, null, null);
            return cursor != null && cursor.moveToNext() ? cursor.getInt(0) : 0;
        } catch (final Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }


    /**
     * Decodes the image behind the given uri, subsampled and then scaled down so that it fits
     * the required size in either orientation.
     *
     * @param requiredWidth The requested width of the bitmap
     * @param requiredHeight The requested height of the bitmap
     * @return the decoded bitmap, or null if it could not be decoded.
     */
    private static Bitmap decodeBitmap(final Context context, final Uri uri, final int requiredWidth, final int requiredHeight) {
        Bitmap bitmap = null;
        InputStream is = null;

        try {
            final Rect bounds = getBitmapBounds(context, uri);
            // Keeps the smaller of the integer reductions needed to fit upright and turned by 90
            // degrees. Example: 4000x3000 into 1000x500 gives max(4, 6) = 6 upright and max(8, 3)
            // = 8 turned, so 6; the decoder rounds this down to the power of two 4, producing
            // 1000x750. Both required sizes must be non-zero since they are integer divisors.
            final int scaleFactor = Math.min(Math.max(bounds.width() / requiredWidth, bounds.height()
                    / requiredHeight), Math.max(bounds.width() / requiredHeight, bounds.height()
                    / requiredWidth));
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inSampleSize = Math.max(scaleFactor, 1);
            bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            is = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(is, null, bmOptions);
        } catch (final FileNotFoundException fne) {
            Log.e(TAG, "FileNotFoundException: " + uri);
        } finally {
            closeStream(is);
        }
        if (bitmap != null) {
            final float scaleW = (float) requiredWidth / bitmap.getWidth();
            final float scaleH = (float) requiredHeight / bitmap.getHeight();
            final float scaleWRotated = (float) requiredHeight / bitmap.getWidth();
            final float scaleHRotated = (float) requiredWidth / bitmap.getHeight();

            // Takes the larger of the upright and turned fits, so the result fits the box in at
            // least one orientation. Continuing the example, min(1.0, 0.667) upright against
            // min(0.5, 1.333) turned gives 0.667, so 1000x750 becomes 667x500. A factor of 1 or
            // more leaves the bitmap unscaled.
            final float scaleFactor = Math
                    .max(Math.min(scaleW, scaleH), Math.min(scaleWRotated, scaleHRotated));

            if (scaleFactor < 1) {
                Matrix matrix = new Matrix();
                matrix.setScale(scaleFactor, scaleFactor);
                bitmap = createBitmap(bitmap, matrix);
            }
        }

        return bitmap;
    }

    /**
     * Skips the orientation lookup when decoding fails. With onlyFilePath set, the URI's path is
     * read as a local file for its EXIF tag; otherwise the media store column gives the rotation.
     * createBitmap then recycles the unrotated bitmap.
     */
    public static Bitmap getBitmap(final Context context, Uri uri,
                                   final int requiredWidth, final int requiredHeight, boolean onlyFilePath) {
        Bitmap bitmap = decodeBitmap(context, uri, requiredWidth, requiredHeight);
        if (bitmap != null) {
            int rotation = onlyFilePath ? getCameraPhotoOrientation(uri.getPath()) : getOrientation(context, uri);
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                bitmap = createBitmap(bitmap, matrix);
            }
        }

        return bitmap;
    }

    /**
     * Only the three pure rotations are mapped to clockwise degrees. A missing tag, a normal or
     * mirrored orientation, a null path or an unreadable file all yield 0.
     */
    public static int getCameraPhotoOrientation(String imagePath) {
        int rotate = 0;

        try {
            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return rotate;
    }

    /**
     * Recycles the input unless createBitmap handed back the same instance, so the caller's
     * reference to the input must not be used afterward.
     */
    private static Bitmap createBitmap(final Bitmap bitmap, final Matrix matrix) {
        Bitmap createdbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        if (createdbitmap != bitmap) {
            safeRecycle(bitmap);
        }
        return createdbitmap;
    }

    /**
     * Scales the bitmap to fit centered into the given size.
     */
    public static Bitmap scaleFitToCenter(Bitmap bitmap, int dstWidth, int dstHeight) {
        return scaleFitToCenter(bitmap, dstWidth, dstHeight, 0);
    }

    /**
     * Scales the bitmap to fit centered into the given size; a non-zero rotation replaces
     * the scaling with a rotation around the bitmap's center.
     */
    public static Bitmap scaleFitToCenter(Bitmap bitmap, int dstWidth, int dstHeight, int rotation) {
        // CENTER keeps the aspect ratio, but createBitmap drops the centering offset and sizes the
        // output to the scaled content. For example, 1920x1080 into 1280x1280 gives 1280x720, not
        // a padded square.
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, dstWidth, dstHeight), Matrix.ScaleToFit.CENTER);
        if (rotation != 0) {
            matrix.setRotate(rotation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        }
        return createBitmap(bitmap, matrix);
    }

    /**
     * A file in the cache directory named from the seed is returned at once without decoding.
     * Otherwise the EXIF rotation is read before decoding, because a Bitmap carries no EXIF. The
     * image is then decoded toward 1920x1080, fitted to the cast image spec, rotated and written
     * with the same seed and spec. Decode failures and disk or I/O exceptions return an empty
     * string.
     */
    public static String writeImageToFile(Context context, String filePath, String seed) {
        String cloudPath = "";
        try {
            File destFile = new File(XSFileUtils.generateTempName(context.getCacheDir(), seed));
            if (destFile.exists()) {
                Log.d(TAG, String.format("Cache Hit +++ returning: %s ", destFile.getAbsolutePath()));
                cloudPath = destFile.getAbsolutePath();
            } else {
                Constants.ImageSpec spec = ConfigStub.getCastImageSpec(context);
                int rotation = getCameraPhotoOrientation(filePath);
                Log.d(TAG, "Camera Photo Orientation : " + rotation);
                Bitmap bitmap = getScaledImageOptimized(filePath, 1920, 1080);
                if (bitmap != null) {
                    // Fitting precedes rotation, so for a 90 or 270 degree photo the spec bounds
                    // the unrotated image and the saved result has its sides swapped.
                    bitmap = scaleFitToCenter(bitmap, spec.width, spec.height);

                    if (rotation != 0) {
                        bitmap = rotate(bitmap, rotation);
                    }
                    cloudPath = XSFileUtils.writeBitmapToFile(context, bitmap, seed, spec);
                } else {
                    Log.d(TAG, "Scaled Image Optimized returned null");
                }
            }
        } catch (NoDiskSpaceException e) {
            e.printStackTrace();
        } catch (DiskIOException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return cloudPath;
    }

    /**
     * Accepts null, and only logs for a bitmap that was already recycled.
     */
    public static void safeRecycle(Bitmap bitmap) {
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            } else {
                Log.d(TAG, "Bitmap already reccyled : Ignoring");
            }
        }
    }

    public static GlideUrl getCoverUrl(Context mContext, String coverString) {
        ServiceRequestURL request = APIStub.getURLBuilder(mContext, APIStub.APIName.XCLOUD_GET_THUMBNAIL_BYID).createNew();
        String url = coverString;
        boolean serviceHost = true;
        if(!coverString.startsWith(HTTP)) {
            url = request.getServiceDomainUrl() + coverString;
        } else {
            String host = Uri.parse(url).getHost();
            serviceHost = host != null && host.equalsIgnoreCase(Uri.parse(request.getServiceDomainUrl()).getHost());
        }

        LazyHeaders.Builder headers = new LazyHeaders.Builder();
        if (serviceHost) {
            headers.addHeader("Authorization", EStub.getTokenType(mContext) + " " + EStub.getAccessToken(mContext));
        }
        headers.addHeader("Content-Type","application/x-www-form-urlencoded");
        return new GlideUrl(url, headers.build());

    }
}
