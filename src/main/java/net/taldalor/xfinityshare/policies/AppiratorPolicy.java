/*
 * Holds a prompt policy made of three per-action counts, a back-off multiplier, a prompt flag and
 * limit, and the title, message and rating URL a prompt uses. Both factories build an instance
 * whose text comes from string resources and whose numbers use the field defaults. getParsedPolicy
 * then hands non-empty JSON to AppiratorPolicyParser, which overwrites only the fields the JSON
 * names, and callers read the result through the getters.
 */
package net.taldalor.xfinityshare.policies;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import net.taldalor.xfinityshare.R;

public class AppiratorPolicy {
	/**
	 * These are the defaults kept when no JSON is given or a key is absent: each of the three
	 * counts is 5, the multiplier is 2, prompting is off and the prompt limit is 5.
	 */
	private int     mSaveAndShareCount      =   5;
	private int     mShareFromCameraRollCount = 5;
	private double  mBackOffMultiplier      =   2;
	private int     mCastToTVCount          = 	 5;
	private boolean mShouldPrompt           =   false;
	private int     mMaxPrompts             =   5;
	private String  mPromptTitle            =   "";
	private String  mPromptMessage          =   "";
	private String  mRatingURL              =   "";
	
	/**
	 * The constructor is private, so instances come only from the two factories. The three
	 * resource lookups replace the empty-string initializers, so the Context must have resources.
	 */
	private AppiratorPolicy(Context context) {
		mPromptTitle    =   context.getResources().getString(R.string.appirator_prompt_title);
		mPromptMessage  =   context.getResources().getString(R.string.appirator_prompt_message);
		mRatingURL      =   context.getResources().getString(R.string.playstore_url);
	}
	
	public static AppiratorPolicy getDefaultPolicy(Context context) {
		return new AppiratorPolicy(context);
	}
	
	/**
	 * Null or empty data skips parsing and returns the defaults. Otherwise an IOException from the
	 * parser propagates, and no policy is returned.
	 */
	public static AppiratorPolicy getParsedPolicy(Context context, String data) throws IOException {
		AppiratorPolicy policy = new AppiratorPolicy(context);
		
		if (!TextUtils.isEmpty(data)) {
			AppiratorPolicyParser parser = new AppiratorPolicyParser();
			
			// The parser fills and returns this same instance, so the resource-based text stays
			// unless the JSON overrides it.
			policy = parser.parse(context, data, policy);
		} 

		return policy;		
	}
	
	
	public int getSaveAndShareCount() {
		return mSaveAndShareCount;
	}

	public void setSaveAndShareCount(int mSaveAndShareCount) {
		this.mSaveAndShareCount = mSaveAndShareCount;
	}

	public int getShareFromCameraRollCount() {
		return mShareFromCameraRollCount;
	}

	public void setShareFromCameraRollCount(int mShareFromCameraRollCount) {
		this.mShareFromCameraRollCount = mShareFromCameraRollCount;
	}

	public double getBackOffMultiplier() {
		return mBackOffMultiplier;
	}

	public void setBackOffMultiplier(double mBackOffMultiplier) {
		this.mBackOffMultiplier = mBackOffMultiplier;
	}

	public boolean shouldPrompt() {
		return mShouldPrompt;
	}

	public void setShouldPrompt(boolean mShouldPrompt) {
		this.mShouldPrompt = mShouldPrompt;
	}

	public int getMaxPrompts() {
		return mMaxPrompts;
	}

	public void setMaxPrompts(int mMaxPrompts) {
		this.mMaxPrompts = mMaxPrompts;
	}

	public String getPromptTitle() {
		return mPromptTitle;
	}

	public void setPromptTitle(String mPromptTitle) {
		this.mPromptTitle = mPromptTitle;
	}
	
	
	public String getPromptMessage() {
		return mPromptMessage;
	}

	public void setPromptMessage(String mPromptMessage) {
		this.mPromptMessage = mPromptMessage;
	}

	public String getRatingURL() {
		return mRatingURL;
	}

	public void setRatingURL(String mRatingURL) {
		this.mRatingURL = mRatingURL;
	}

	public int getCastToTVCount() {
		return mCastToTVCount;
	}

	public void setCastToTVCount(int mCastToTVCount) {
		this.mCastToTVCount = mCastToTVCount;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("appiraterInfo :{");
		sb.append("policy:{ ");
		sb.append("saveAndShareCount").append(": ").append(mSaveAndShareCount).append("\n");
		sb.append("shareFromCameraRollCount").append(": ").append(mShareFromCameraRollCount).append("\n");
		sb.append("castToTVCount").append(": ").append(mCastToTVCount).append(" }\n");
		sb.append("backOffMultiplier").append(":").append(mBackOffMultiplier).append("\n");
		sb.append("shouldPrompt").append(":").append(mShouldPrompt).append("\n");
		sb.append("maxPrompts").append(":").append(mMaxPrompts).append("\n");
		sb.append("promptTitle").append(":").append(mPromptTitle).append("\n");
		sb.append("promptMessage").append(":").append(mPromptMessage).append("\n");
		sb.append("ratingURL").append(":").append(mRatingURL);
		return sb.toString();
	}
}
