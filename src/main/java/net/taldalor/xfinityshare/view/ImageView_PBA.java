package net.taldalor.xfinityshare.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose image and background can be tinted with a colour state list, so the icon
 * follows the view's pressed / selected / enabled state; a null tint shows the original colours.
 */
public class ImageView_PBA extends ImageView {

    private ColorStateList mTint;
    /** Whether the shown drawable carries a tint that a null tint must clear. */
    private boolean mTinted;

    public ImageView_PBA(Context context) {
        super(context);
    }

    public ImageView_PBA(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView_PBA(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableTint(ColorStateList tint) {
        mTint = tint;
        applyTint();
    }

    public void setBackgroundTint(ColorStateList tint) {
        ViewCompat.setBackgroundTintList(this, tint);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyTint();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        applyTint();
    }

    private void applyTint() {
        Drawable drawable = getDrawable();
        if (drawable == null || (mTint == null && !mTinted)) {
            return;
        }
        mTinted = mTint != null;
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, mTint);
        if (wrapped != drawable) {
            super.setImageDrawable(wrapped);
        }
    }
}
