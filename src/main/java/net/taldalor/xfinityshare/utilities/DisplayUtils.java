package net.taldalor.xfinityshare.utilities;

import android.content.Context;

/**
 * Screen density helpers.
 */
public class DisplayUtils {

    /** Density-independent pixels to device pixels, rounded. */
    public static int convertDPToPX(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
