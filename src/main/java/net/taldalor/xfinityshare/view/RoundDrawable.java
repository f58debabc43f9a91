/*
 * Paints a bitmap as a circle by making it the texture of a paint's shader and then drawing a
 * filled circle with that paint. The constructor attaches the shader to the paint once.
 * onBoundsChange rebuilds the shader's matrix each time the bounds change, so draw only has to
 * place a circle at the centre of the bounds. Alpha and colour filter go onto that same paint. The
 * drawable always reports itself translucent, because the corners outside the circle stay
 * unpainted.
 */
package net.taldalor.xfinityshare.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap cropped to a circle (contact and profile pictures). The bitmap is scaled to cover
 * the bounds and centred.
 */
public class RoundDrawable extends Drawable {

    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final BitmapShader mShader;

    public RoundDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
        // CLAMP repeats the edge pixels wherever the shader is sampled outside the bitmap; with
        // the cover scale from onBoundsChange, the circle stays inside the scaled bitmap.
        mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint.setShader(mShader);
    }

    public static RoundDrawable fromBitmap(Bitmap bitmap) {
        // A null bitmap yields null instead of a drawable, so callers can pass a bitmap that has
        // not loaded yet.
        return bitmap == null ? null : new RoundDrawable(bitmap);
    }

    /** A round copy of a bitmap drawable; any other drawable is returned as it is. */
    public static Drawable fromDrawable(Drawable drawable) {
        // A BitmapDrawable that holds no bitmap is returned as it is rather than wrapped.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return new RoundDrawable(((BitmapDrawable) drawable).getBitmap());
        }
        return drawable;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The larger of the two ratios makes the bitmap cover the bounds on both axes. For
        // example, a 200x100 bitmap in 100x100 bounds gives max(0.5, 1.0) = 1.0, so the height
        // fits and the width overflows by 100.
        float scale = Math.max(bounds.width() / (float) mBitmap.getWidth(), bounds.height() / (float) mBitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Moves the scaled bitmap so its centre sits on the centre of the bounds; in the 200x100
        // example, x shifts by (100 - 200) / 2 = -50, cropping 50 px from each side.
        matrix.postTranslate(bounds.left + (bounds.width() - mBitmap.getWidth() * scale) / 2f,
                bounds.top + (bounds.height() - mBitmap.getHeight() * scale) / 2f);
        mShader.setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The radius is half the shorter side, so 100x60 bounds give a circle of radius 30 centred
        // in them.
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f, mPaint);
    }

    /**
     * The intrinsic size is the bitmap's own size, so a wrap_content view sizes itself to the
     * bitmap.
     */
    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
