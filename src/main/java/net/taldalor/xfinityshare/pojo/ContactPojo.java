/*
 * One phone or email entry of a contact: its value, its type label, a ContactModeType and a
 * selection flag that starts false and changes through setSelected.
 */
package net.taldalor.xfinityshare.pojo;

import net.taldalor.xfinityshare.contacts.ContactModeType;

public class ContactPojo {

	private String mValue;
	private String mType;
	private boolean isSelected;
	private ContactModeType mModeType;

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public ContactModeType getmModeType() {
		return mModeType;
	}

	public void setmModeType(ContactModeType mModeType) {
		this.mModeType = mModeType;
	}

	public String getmValue() {
		return mValue;
	}

	public String getmType() {
		return mType;
	}

	public void setmValue(String mValue) {
		this.mValue = mValue;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	/**
	 * Each new entry starts unselected; the value, type and mode are taken as given and may be
	 * null.
	 */
	public ContactPojo(String value, String type, ContactModeType modeType) {
		this.mValue = value;
		this.mType = type;
		this.mModeType = modeType;
		isSelected = false;
	}

}
