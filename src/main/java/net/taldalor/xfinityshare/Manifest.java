package net.taldalor.xfinityshare;

/**
 * Supports directly referencing permissions instead of using strings.
 */
public final class Manifest {
    /**
     * The lowercase name mirrors android.Manifest.permission, so references read the same way.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="net.taldalor.xfinityshare.permission.C2D_MESSAGE";
    }
}
