/*
 * Builds a ProgressBar with the platform's horizontal style and forces indeterminate mode, so it
 * shows a moving bar rather than a fill level.
 */
package net.taldalor.xfinityshare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The thin indeterminate bar shown while a video buffers.
 */
public class ButteryProgressBar extends ProgressBar {

    public ButteryProgressBar(Context context) {
        this(context, null);
    }

    public ButteryProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(true);
    }
}
