/*
 * Acting as the pager's listener, the view turns scroll callbacks into mCurrentPage and
 * mPageOffset, and onDraw places the filled dot from them. No dots appear until setViewPager is
 * called, because the count comes from the pager's adapter and is 0 without one. All sizes derive
 * from a 4 dp radius: each dot is two radii wide with a one-radius gap, so dot centres sit three
 * radii apart.
 */
package net.taldalor.xfinityshare.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot filled. With snap on, the
 * filled dot jumps when a page is selected; otherwise it slides along with the swipe. Page changes
 * are passed on to the listener given with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private boolean mSnap;
    private int mCurrentPage;
    private float mPageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp in pixels; at a density of 2 this is 8 px.
        mRadius = 4 * getResources().getDisplayMetrics().density;
        mPageFill.setColor(Color.TRANSPARENT);
        mStroke.setStyle(Paint.Style.STROKE);
        mStroke.setStrokeWidth(getResources().getDisplayMetrics().density);
        mStroke.setColor(Color.LTGRAY);
        mFill.setColor(Color.WHITE);
    }

    /**
     * Unhooks the previous pager so it no longer moves the dot. The new pager must not be null.
     */
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setSnap(boolean snap) {
        mSnap = snap;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    private int getCount() {
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for at least one dot is measured, so the view has a size before an adapter is set.
        // Example: radius 8 and 3 pages give 48 + 16 + 1 = 65 px plus padding.
        int count = Math.max(getCount(), 1);
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + (count - 1) * mRadius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float step = 3 * mRadius;
        // The row's span is count * step minus one trailing gap, and left is the centre of the
        // first dot. Example: width 100, radius 8 and 3 dots give a span of 64, so left = 18 + 8 =
        // 26.
        float left = (getWidth() - (count * step - mRadius)) / 2f + mRadius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * step;
            canvas.drawCircle(cx, cy, mRadius, mPageFill);
            canvas.drawCircle(cx, cy, mRadius, mStroke);
        }
        // With snap on, the filled dot sits only on whole pages. Otherwise, page 1 with offset 0.5
        // draws it halfway between the second and third dots.
        float offset = mSnap ? 0f : mPageOffset;
        canvas.drawCircle(left + (mCurrentPage + offset) * step, cy, mRadius, mFill);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!mSnap) {
            mCurrentPage = position;
            mPageOffset = positionOffset;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Without snap, a selection made mid-swipe is left to onPageScrolled. It is applied here
        // only when the last offset was zero.
        if (mSnap || mPageOffset == 0f) {
            mCurrentPage = position;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
