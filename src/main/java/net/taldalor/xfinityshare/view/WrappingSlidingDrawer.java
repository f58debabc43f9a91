/*
 * Measures a SlidingDrawer to the size of its handle plus its content rather than the full space
 * its parent offers. The constructor reads the orientation once from the layout attributes. In
 * onMeasure, that orientation picks the axis along which handle and content are stacked; on the
 * other axis the drawer takes the larger of the two.
 */
package net.taldalor.xfinityshare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

/**
 * A SlidingDrawer that is only as tall (or wide) as its handle and content, instead of filling its
 * parent.
 */
public class WrappingSlidingDrawer extends SlidingDrawer {

    private final boolean mVertical;

    public WrappingSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An orientation value of 1 counts as vertical, and so do a missing attribute and null
        // attrs.
        mVertical = attrs == null
                || attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation", 1) == 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View handle = getHandle();
        View content = getContent();
        // The handle is measured first because its size limits the space left for the content.
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);
        if (mVertical) {
            // The content is capped at whatever the handle leaves: a 500 px height spec with a 60
            // px handle lets the content take at most 440 px.
            int height = MeasureSpec.getSize(heightMeasureSpec) - handle.getMeasuredHeight();
            content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            setMeasuredDimension(Math.max(handle.getMeasuredWidth(), content.getMeasuredWidth()),
                    handle.getMeasuredHeight() + content.getMeasuredHeight());
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec) - handle.getMeasuredWidth();
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), heightMeasureSpec);
            setMeasuredDimension(handle.getMeasuredWidth() + content.getMeasuredWidth(),
                    Math.max(handle.getMeasuredHeight(), content.getMeasuredHeight()));
        }
    }
}
