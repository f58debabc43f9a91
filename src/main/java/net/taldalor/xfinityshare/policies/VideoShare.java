/*
 * Supplies a size policy that allows a Long value only when it is at most
 * ConfigStub.getVideoMaxSize, and that limit is looked up again on every allow call.
 */
package net.taldalor.xfinityshare.policies;

import android.content.Context;

import net.taldalor.xfinityshare.login.utilities.ConfigStub;

public class VideoShare
{
    public static Policy<Long> getPolicy()
    {
        return new SizePolicy();
    }
    
    private static final class SizePolicy implements Policy<Long>
    {
        @Override
        public final boolean allow(final Context context, final Long value)
        {
            final long maxSize = ConfigStub.getVideoMaxSize(context);
            // A value equal to the limit passes; a null value throws NullPointerException when it
            // is unboxed.
            return value <= maxSize;
        }
    }

}
