package net.taldalor.xfinityshare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's font (bold text style keeps the bold face).
 */
public class TextView_PBA extends TextView {

    public TextView_PBA(Context context) {
        this(context, null);
    }

    public TextView_PBA(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextView_PBA(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(XfinityFontProvider.getFont(context, XfinityFontProvider.indexForStyle(getTypeface())));
    }
}
