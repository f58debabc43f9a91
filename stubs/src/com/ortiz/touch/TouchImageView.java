package com.ortiz.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Stand-in for the TouchImageView widget (com.ortiz.touch, which no registry serves): an ImageView
 * whose picture can be zoomed with two fingers (up to 4x) and moved while zoomed. A new picture
 * starts unzoomed; while zoomed, the parent (e.g. a pager) does not take the touches.
 */
public class TouchImageView extends ImageView {

    /**
     * Zoom stops at 4x in this stub, while the library's default maximum is 3x and can be changed
     * with setMaxZoom, which this stub does not have.
     */
    private static final float MAX_ZOOM = 4f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleType mFitType;
    private float mZoom = 1f;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mDragDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFitType = getScaleType();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * detector.getScaleFactor()));
                if (zoom == 1f) {
                    resetZoom();
                } else {
                    if (getScaleType() != ScaleType.MATRIX) {
                        mMatrix.set(getImageMatrix());
                        setScaleType(ScaleType.MATRIX);
                    }
                    mMatrix.postScale(zoom / mZoom, zoom / mZoom, detector.getFocusX(), detector.getFocusY());
                    mZoom = zoom;
                    setImageMatrix(mMatrix);
                }
                return true;
            }
        });
        // Only two-finger zoom and dragging are handled here: unlike the library, this stub has no
        // double-tap zoom and no fling after a drag.
        mDragDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (mZoom > 1f) {
                    mMatrix.postTranslate(-dx, -dy);
                    setImageMatrix(mMatrix);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mDragDetector.onTouchEvent(event);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(mZoom > 1f);
        }
        return true;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        resetZoom();
    }

    private void resetZoom() {
        mZoom = 1f;
        mMatrix.reset();
        setScaleType(mFitType);
    }
}
