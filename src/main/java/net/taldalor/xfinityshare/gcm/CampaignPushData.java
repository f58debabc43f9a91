/*
 * Holds the alert text, campaign name and summary text of a campaign push and carries them between
 * components as a Parcelable, either directly or wrapped in a Bundle under KEY.
 */
package net.taldalor.xfinityshare.gcm;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class CampaignPushData implements Parcelable {
	/* general push notification data members */
	private String mAlertText;
	private String mCampaignName;
	private String mSummaryText;
	
	public static final Parcelable.Creator<CampaignPushData> CREATOR = new Parcelable.Creator<CampaignPushData>() {
        public final CampaignPushData createFromParcel(Parcel in) {
            return new CampaignPushData(in);
        }

        public final CampaignPushData[] newArray(int size) {
            return new CampaignPushData[size];
        }
    };

	public static final String KEY = "data";
	
	public CampaignPushData() {

	}
	
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putParcelable(KEY, this);
		return bundle;
	}
	/**
	 * Returns null when the bundle has nothing under KEY.
	 */
	public static CampaignPushData fromBundle(Bundle bundle) {
		return (CampaignPushData)bundle.getParcelable(KEY);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Writes the three strings in the order the Parcel constructor reads them, so the two must
	 * change together. Null strings come back as null.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mAlertText);
		out.writeString(mCampaignName);
		out.writeString(mSummaryText);
	}
	
	public CampaignPushData(Parcel in) {
		this.mAlertText = in.readString();
		this.mCampaignName= in.readString();
		this.mSummaryText= in.readString();
 
	}
	
	public String getAlertText() {
		return mAlertText;
	}
	
	public void setAlertText(String alertText) {
		this.mAlertText = alertText;
	}
	
	public String getCampaignName() {
		return mCampaignName;
	}
	
	public void setCampaignName(String name) {
		this.mCampaignName = name;
	}
	
	public String getSummaryText() {
		return mSummaryText;
	}
	
	public void setSummaryText(String text) {
		this.mSummaryText = text;
	}
	
}
