package net.taldalor.xfinityshare.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.taldalor.xfinityshare.R;

/**
 * A button whose label and icon stay centred together, whatever the button's width. The label is a
 * child TextView (id textView) with the icon as its left or right compound drawable; the XML may set
 * android:text, android:textColor, android:textSize, android:drawableLeft and android:drawableRight.
 */
public class CenterAlignedTextImageButton extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 2;

    // Sorted ascending, as obtainStyledAttributes needs.
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor,
            android.R.attr.text, android.R.attr.drawableLeft, android.R.attr.drawableRight};

    private final TextView mTextView;

    public CenterAlignedTextImageButton(Context context) {
        this(context, null);
    }

    public CenterAlignedTextImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextView = new TextView_PBA(context);
        mTextView.setId(R.id.textView);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setDuplicateParentStateEnabled(true);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        if (a.hasValue(0)) {
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(0, 0));
        }
        if (a.hasValue(1)) {
            mTextView.setTextColor(a.getColorStateList(1));
        }
        mTextView.setText(a.getText(2));
        mTextView.setCompoundDrawablesWithIntrinsicBounds(a.getDrawable(3), null, a.getDrawable(4), null);
        a.recycle();
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
        setFocusable(true);
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setText(int resId) {
        mTextView.setText(resId);
    }

    public String getText() {
        return mTextView.getText().toString();
    }

    /** Puts the icon on the LEFT or RIGHT of the label, replacing any other icon. */
    public void setDrawable(int resId, int position) {
        Drawable drawable = resId == 0 ? null : getResources().getDrawable(resId);
        mTextView.setCompoundDrawablesWithIntrinsicBounds(position == LEFT ? drawable : null, null,
                position == RIGHT ? drawable : null, null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mTextView.setEnabled(enabled);
    }
}
