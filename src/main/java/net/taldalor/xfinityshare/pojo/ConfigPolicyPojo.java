/*
 * Pairs a configuration policy name with its string value. The name can be given directly as a
 * PolicyStub.ConfigPolicyName, or as a string that ConfigPolicyName.fromString converts.
 */
package net.taldalor.xfinityshare.pojo;

import net.taldalor.xfinityshare.login.utilities.PolicyStub;

public class ConfigPolicyPojo {

	// PRIVATE MEMBERS
	private PolicyStub.ConfigPolicyName mPolicyName;
	private String mPolicyValue;

	// CONSTRUCTOR
	public ConfigPolicyPojo(PolicyStub.ConfigPolicyName policy, String policyValue) {
		super();
		mPolicyName = policy;
		mPolicyValue = policyValue;
	}

	public ConfigPolicyPojo(String policy, String policyValue) {
		super();
		mPolicyName = PolicyStub.ConfigPolicyName.fromString(policy);
		mPolicyValue = policyValue;
	}

	// PUBLIC PROPERTY METHODS
	public PolicyStub.ConfigPolicyName getPolicy() {
		return mPolicyName;
	}

	/**
	 * Returns the value as given, so it may be null.
	 */
	public String getPolicyValue() {
		return mPolicyValue;
	}

}
