package net.taldalor.xfinityshare.view;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces by index: 0 light, 1 bold, 2 medium, 3 regular (titles use 1, text 3).
 * They are the platform's sans-serif family, built once and shared.
 */
public class XfinityFontProvider {

    public static final int LIGHT = 0;
    public static final int BOLD = 1;
    public static final int MEDIUM = 2;
    public static final int REGULAR = 3;

    private static final Typeface[] FONTS = new Typeface[4];

    public static synchronized Typeface getFont(Context context, int index) {
        if (index < 0 || index >= FONTS.length) {
            index = REGULAR;
        }
        if (FONTS[index] == null) {
            switch (index) {
            case LIGHT:
                FONTS[index] = Typeface.create("sans-serif-light", Typeface.NORMAL);
                break;
            case BOLD:
                FONTS[index] = Typeface.create("sans-serif", Typeface.BOLD);
                break;
            case MEDIUM:
                FONTS[index] = Typeface.create("sans-serif-medium", Typeface.NORMAL);
                break;
            default:
                FONTS[index] = Typeface.create("sans-serif", Typeface.NORMAL);
                break;
            }
        }
        return FONTS[index];
    }

    /** The index that matches a TextView's android:textStyle. */
    static int indexForStyle(Typeface current) {
        return current != null && current.isBold() ? BOLD : REGULAR;
    }
}
