/*
 * Replaces the Button's typeface with the app font chosen by XfinityFontProvider from the style of
 * the typeface the attributes set.
 */
package net.taldalor.xfinityshare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button in the app's font.
 */
public class Button_PBA extends Button {

    public Button_PBA(Context context) {
        this(context, null);
    }

    public Button_PBA(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public Button_PBA(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getTypeface already reflects the XML text style here, because the superclass constructor
        // has applied the attributes.
        setTypeface(XfinityFontProvider.getFont(context, XfinityFontProvider.indexForStyle(getTypeface())));
    }
}
