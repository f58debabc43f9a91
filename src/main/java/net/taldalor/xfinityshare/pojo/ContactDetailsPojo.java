/*
 * Mutable holder for one contact's display name, contact id and photo URI, plus its phone and
 * email entries, each kept as a list of ContactPojo.
 */
package net.taldalor.xfinityshare.pojo;

import java.util.List;

public class ContactDetailsPojo {
	private static final String TAG = ContactDetailsPojo.class.getSimpleName();

	private String mDisplayName;

	private int mContactId;
	private List<ContactPojo> phoneList;
	private List<ContactPojo> emailList;
	private String mPhotoUri;

	public String getmDisplayName() {
		return mDisplayName;
	}

	public void setmDisplayName(String mDisplayName) {
		this.mDisplayName = mDisplayName;
	}

	public int getmContactId() {
		return mContactId;
	}

	/**
	 * The lists are stored and returned as the same objects, not copies, and stay null until their
	 * setters are called.
	 */
	public List<ContactPojo> getPhoneList() {
		return phoneList;
	}

	public List<ContactPojo> getEmailList() {
		return emailList;
	}

	public String getmPhotoUri() {
		return mPhotoUri;
	}

	public void setmContactId(int mContactId) {
		this.mContactId = mContactId;
	}

	public void setPhoneList(List<ContactPojo> phoneList) {
		this.phoneList = phoneList;
	}

	public void setEmailList(List<ContactPojo> emailList) {
		this.emailList = emailList;
	}

	public void setmPhotoUri(String mPhotoUri) {
		this.mPhotoUri = mPhotoUri;
	}

}
