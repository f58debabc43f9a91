/*
 * Draws three layers in order with one shared, restyled Paint: the centre disc, a 1-pixel outline
 * at the same radius, and then the ring arc stroked mRingWidth wide. The setters for progress and
 * ring colour only store the value and invalidate, so an animator can call them every frame. The
 * other colours and the width are fixed at creation. The drawable's alpha scales each colour's own
 * alpha rather than replacing it.
 */
package net.taldalor.xfinityshare.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A round progress indicator: a filled centre, a thin outline ring and, over it, an arc of the ring
 * colour that grows clockwise from the top with the progress (0..1). "progress" and "ringColor" are
 * animatable properties (ObjectAnimator).
 */
public class CircularProgressDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private final int mRingWidth;
    private final int mOutlineColor;
    private final int mCenterColor;
    private int mRingColor;
    private float mProgress;
    private int mAlpha = 255;

    /**
     * Package-private, so callers outside the package go through Builder.
     */
    CircularProgressDrawable(int ringWidth, int outlineColor, int ringColor, int centerColor) {
        mRingWidth = ringWidth;
        mOutlineColor = outlineColor;
        mRingColor = ringColor;
        mCenterColor = centerColor;
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidateSelf();
    }

    public int getRingColor() {
        return mRingColor;
    }

    public void setRingColor(int ringColor) {
        mRingColor = ringColor;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The radius is inset by half the ring width so the centred stroke stays inside the
        // bounds. Example: 100x80 bounds with a ring width of 10 give a radius of 35.
        float radius = Math.min(b.width(), b.height()) / 2f - mRingWidth / 2f;
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        mPaint.setStyle(Paint.Style.FILL);
        setPaintColor(mCenterColor);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);
        setPaintColor(mOutlineColor);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setStrokeWidth(mRingWidth);
        setPaintColor(mRingColor);
        mArcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The arc starts at -90 degrees (twelve o'clock) and sweeps clockwise. A progress of 0.25
        // draws a 90-degree quarter arc, and a sweep of 360 or more draws the whole circle.
        canvas.drawArc(mArcBounds, -90f, 360f * mProgress, false, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    private void setPaintColor(int color) {
        mPaint.setColor(color);
        // Must follow setColor, which overwrites the paint's alpha. Example: a colour alpha of 128
        // and a drawable alpha of 128 give 128*128/255 = 64.
        mPaint.setAlpha((color >>> 24) * mAlpha / 255);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Fields left unset stay 0, which means a zero-width ring and fully transparent colours.
     */
    public static class Builder {
        private int mRingWidth;
        private int mOutlineColor;
        private int mRingColor;
        private int mCenterColor;

        public Builder setRingWidth(int ringWidth) {
            mRingWidth = ringWidth;
            return this;
        }

        public Builder setOutlineColor(int outlineColor) {
            mOutlineColor = outlineColor;
            return this;
        }

        public Builder setRingColor(int ringColor) {
            mRingColor = ringColor;
            return this;
        }

        public Builder setCenterColor(int centerColor) {
            mCenterColor = centerColor;
            return this;
        }

        public CircularProgressDrawable create() {
            return new CircularProgressDrawable(mRingWidth, mOutlineColor, mRingColor, mCenterColor);
        }
    }
}
