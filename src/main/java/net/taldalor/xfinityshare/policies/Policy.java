package net.taldalor.xfinityshare.policies;

import android.content.Context;

/**
 * Declares necessary behavior for a policy
 *
 * @param <T> type of the input checked by the policy
 */
public interface Policy <T> {
    /**
     * Returns true when the input passes the policy for the given context.
     */
    boolean allow(Context context, T input);
}
