/*
 * Returns a Policy that allows a photo count only when it is below ConfigStub's selection limit
 * for the given Context.
 */
package net.taldalor.xfinityshare.policies;

import android.content.Context;

import net.taldalor.xfinityshare.login.utilities.ConfigStub;

public class PhotoShare {

    public static Policy<Integer> getPolicy() {
        return new PhotoCountPolicy();
    }

    private static final class PhotoCountPolicy implements Policy<Integer> {

        @Override
        public final boolean allow(final Context context, final Integer count) {
            final int maximumAllowedCount = ConfigStub.getPhotoSelectionLimit(context);
            // The comparison is strict: with a limit of 10, a count of 9 passes and 10 fails.
            return count < maximumAllowedCount;
        }

    }

}
