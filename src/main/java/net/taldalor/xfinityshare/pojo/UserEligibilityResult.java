package net.taldalor.xfinityshare.pojo;

/**
 * A contact's eligibility for shares and streams, with the server's code for each refusal.
 * UserEligibilityPojo is the record the lookup returns.
 */
public interface UserEligibilityResult {
	boolean isEligible();

	boolean isStreamEligible();

	String getShareErrorCode();

	String getStreamErrorCode();
}
