/*
 * Holds an upgrade-prompt policy made of a version string, a prompt flag, a prompt title and
 * message, a list of launch counts, two day limits and a market URL. Both factories start from
 * resource-backed defaults, and getParsedPolicy lets StoreInfoPolicyParser overwrite whichever
 * fields non-empty JSON supplies. The string and list getters substitute empty values for null,
 * because the public setters accept null.
 */
package net.taldalor.xfinityshare.policies;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import net.taldalor.xfinityshare.R;

import org.apache.commons.lang3.StringUtils;

public class StoreInfoPolicy {
	private String                     mVersion;
	private boolean                    mbShouldPrompt;
	private String                     mPromptTitle;
	private String                     mPromptMessage;
	private ArrayList<Integer>         mMinLaunchesToPrompt;
	private int                        mMinDaysBetweenPrompts;
	private int                        mMaxDaysToPrompt;
	private String                     mMarketUrl;
	
	/**
	 * The defaults are an empty version, prompting off, no launch counts, one day between prompts
	 * and 0 maximum days. The title, message and URL come from string resources.
	 */
	private StoreInfoPolicy(Context context) {
		mVersion      = "";
		mbShouldPrompt = false;
		
		mPromptTitle         = context.getString(R.string.upgrade_prompt_title);
		mPromptMessage       = context.getString(R.string.upgrade_prompt_message);
		mMinLaunchesToPrompt = new ArrayList<Integer>(); 
		mMinDaysBetweenPrompts = 1;
		mMaxDaysToPrompt=    0;
		
		mMarketUrl           = context.getResources().getString(R.string.playstore_url); 
	}
	
	public static StoreInfoPolicy getDefaultPolicy(Context context) {
		return new StoreInfoPolicy(context);
	}
	
	/**
	 * Null or empty data returns the defaults without parsing, and an IOException from parsing
	 * propagates to the caller.
	 */
	public static StoreInfoPolicy getParsedPolicy(Context context, String data) throws IOException{
		
		StoreInfoPolicy policy = new StoreInfoPolicy(context);
		if(!TextUtils.isEmpty(data)){
			StoreInfoPolicyParser parser = new StoreInfoPolicyParser();
			policy = parser.parse(data, policy);
		}
		
		return policy;
	}
	
	public String getVersion() {
		return mVersion == null ? "" :  mVersion;
	}
	
	public void setVersion(String version) {
		this.mVersion = version;
	}
	
	public boolean shouldPromptFlag() {
		return mbShouldPrompt;
	}
	
	public void setShouldPromptFlag(boolean setFlag) {
		this.mbShouldPrompt = setFlag;
	}
	
	public String getPromptTitle() {
		return mPromptTitle == null ? "" : mPromptTitle;
	}
	
	public void setPromptTitle(String title) {
		this.mPromptTitle = title;
	}
	
	public String getPromptMessage() {
		return mPromptMessage == null ? "" : mPromptMessage;
	}
	
	public void setPromptMessage(String message) {
		this.mPromptMessage = message;
	}
	
	public ArrayList<Integer> getMinLaunchesToPrompt() {
		// A null field yields a new empty list that is not stored, so adding to it leaves the
		// policy unchanged. A non-null field is returned as the live list itself.
		return mMinLaunchesToPrompt == null ? new ArrayList<Integer>() : mMinLaunchesToPrompt;
	}
	
	public void setMinLaunchesToPrompt(ArrayList<Integer> launches) {
		this.mMinLaunchesToPrompt = launches;
	}
	
	public int getMinimumDaysBetweenPrompts() {
		return mMinDaysBetweenPrompts;
	}
	
	public void setMinimumDaysBetweenPrompts(int minDays) {
		this.mMinDaysBetweenPrompts = minDays;
	}
	
	public int getMaximumDaysToPrompt() {
		return mMaxDaysToPrompt;
	}
	
	public void setMaximumDaysToPrompt(int maxDays) {
		this.mMaxDaysToPrompt = maxDays;
	}
	
	public String getMarketUrl() {
		return mMarketUrl == null ? "" : mMarketUrl;
	}
	
	public void setMarketUrl(String url) {
		this.mMarketUrl = url;
	}
	
	@Override
	public String toString() {
		// Unlike the getters, this prints the raw fields, so a null shows as "null". The launch
		// list is comma-joined, as in minLaunches:[3,10,20].
		String msg = "{";
		
		msg += "version:" + mVersion;
		msg += ", prompt:"+ mbShouldPrompt;
		msg += ", title:" + mPromptTitle;
		msg += ", message:"+ mPromptMessage;
		
		msg += ", minLaunches:[";
		if(mMinLaunchesToPrompt != null) {
			msg += StringUtils.join(mMinLaunchesToPrompt, ",");
		}
		msg += "]";
		
		msg += ", minDays:"+ mMinDaysBetweenPrompts;
		msg += ", maxDays:"+ mMaxDaysToPrompt;
		msg += ", url:"    + mMarketUrl ;
		
		msg += "}";
		
		return msg;
	}
}
