package net.taldalor.xfinityshare.contacts;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.utilities.TelephoneNumberUtils;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

public class SharedContact implements Parcelable {
	
	private String mDisplayName;
	private String mstrRegisteredUsername;
	private String mPhotoURI;
	private ContactShareType mShareType;
	private String mContactId;
	private ContactModeType mModeType;
	private String mModeValue;
	private String mMappedId;
	
	private boolean mIsSelected;
	
	private ArrayList mTnList;
	private ArrayList mEmailList;
	private Map<String, String> mTnMap;
	private Map<String, String>  mEmailMap;
	
	public SharedContact() {
		
		// The mapped id starts as "" rather than null, so getMappedId returns "" here and does not
		// fall back to the mode value. Contact id "0" is what equals treats as having no id, and
		// new contacts start selected.
		mDisplayName = "";
		mstrRegisteredUsername = "";
		mPhotoURI = "";
		mShareType = ContactShareType.SHARE_NONE;
		mContactId = "0";
		mModeType = ContactModeType.SHARE_PHONE;
		mModeValue = "";
		mMappedId = "";
		mIsSelected = true;
		mTnList = new ArrayList();
		mEmailList = new ArrayList();
		mTnMap = new HashMap();
		mEmailMap = new HashMap();
	}

	/**
	 * Copies through the getters, so null fields take the getters' defaults. Non-null lists and
	 * maps are shared with aContact, not copied, so a change to one contact's lists or maps shows
	 * in the other.
	 */
	public SharedContact(SharedContact aContact) {

		mDisplayName = aContact.getDisplayName();
		mstrRegisteredUsername = aContact.getRegisteredUsername();
		mPhotoURI = aContact.getPhotoURI();
		mShareType = aContact.getShareType();
		mContactId = aContact.getContactId();
		mModeType = aContact.getModeType();
		mModeValue = aContact.getModeValue();
		mMappedId = aContact.getMappedId();
		mIsSelected = aContact.isSelected();
		mTnList = aContact.getTnList();
		mEmailList = aContact.getEmailList();
		mTnMap = aContact.getTnMap();
		mEmailMap = aContact.getEmailMap();
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here is the wire format. The Parcel constructor must read the same values, as
	 * the same types, in the same order. The two maps go last, each as a count followed by key and
	 * value strings.
	 */
	public void writeToParcel(Parcel out, int flags) {

		out.writeString(mDisplayName);
		out.writeString(mstrRegisteredUsername);
		out.writeString(mPhotoURI);
		out.writeInt(mShareType.getTypeId());
		out.writeString(mContactId);
		out.writeInt(mModeType.getTypeId());
		out.writeString(mModeValue);
		out.writeString(mMappedId);
		out.writeByte((byte) (mIsSelected ? 1 : 0));
		out.writeStringList(mTnList);
		out.writeStringList(mEmailList);
		 writeToParcel(out, mTnMap);
		 writeToParcel(out, mEmailMap);
		 
	}

	/**
	 * Returns Email Map
	 * 
	 * @return
	 */
	public Map<String, String> getEmailMap() {
		return mEmailMap;
	}
	
	/**
	 * Sets Email Map
	 * @param mEmailMap
	 */
	public void setEmailMap(Map<String, String> mEmailMap) {
		this.mEmailMap = mEmailMap;
	}
	

	/**
	 * Required by Parcelable; createFromParcel delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<SharedContact> CREATOR = new Parcelable.Creator<SharedContact>() {
		public SharedContact createFromParcel(Parcel in) {
			return new SharedContact(in);
		}

		public SharedContact[] newArray(int size) {

			return new SharedContact[size];
		}
	};

	
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, and any mismatch shifts every
	 * later read. The lists and maps start empty here and are then filled from the parcel.
	 */
	public SharedContact(Parcel in) {

		mDisplayName = in.readString();
		mstrRegisteredUsername = in.readString();
		mPhotoURI = in.readString();
		mShareType = ContactShareType.fromValue(in.readInt());
		mContactId = in.readString();
		mModeType = ContactModeType.fromValue(in.readInt());
		mModeValue = in.readString();
		mMappedId = in.readString();
		// Written as 1 or 0; any non-zero byte reads as selected.
		mIsSelected = in.readByte() != 0;
		mTnList = new ArrayList();
		in.readStringList(mTnList);
		mEmailList = new ArrayList();
		in.readStringList(mEmailList);
		mTnMap = new HashMap<String, String>();
		readTnMap(in);
		mEmailMap = new HashMap<String, String>();
		readEmailMap(in);
		 
		
	
	}

	/**
	 * Writes the entry count, then the key and value of each entry, which is the layout readTnMap
	 * and readEmailMap expect. A map holding "a" to "1" goes out as 1, "a", "1". The map must not
	 * be null, since size() is called first.
	 */
	public void writeToParcel(Parcel out, Map<String, String> aTnMap) {
		out.writeInt(aTnMap.size());
		for(Map.Entry<String, String> entry : aTnMap.entrySet()) {
			out.writeString(entry.getKey());
			out.writeString(entry.getValue());
		}
	}
	
	/**
	 * Returns Tn Map
	 * @return
	 */
	public Map<String, String> getTnMap() {
		return  mTnMap ;
	}
	
	/**
	 * sets Tn Id Map
	 * @param aTnMap
	 */
	public void setTnMap(Map<String, String> aTnMap) {
		mTnMap = aTnMap;
	}
	
	/**
	 * reads Email Map from the parcel
	 * @param aParcel
	 */
	private void readEmailMap(Parcel aParcel) {
		
		// The count read first bounds the loop; an empty map was written as 0, so no strings
		// follow it.
		int entryCount = aParcel.readInt();
		for (int i=0; i< entryCount; i++) {
			 String key = aParcel.readString();
			 String value = aParcel.readString();
			 mEmailMap.put(key, value);
		}	
	}
	
	/**
	 * reads Tn Map from the parcel
	 * @param aParcel
	 */
	private void readTnMap(Parcel aParcel) {
		
		int entryCount = aParcel.readInt();
		for (int i = 0; i< entryCount; i++) {
			 String key = aParcel.readString();
			 String value = aParcel.readString();
			 mTnMap.put(key, value);
		}	
	}

	/**
	 * Gets Name For display
	 * @return
	 */
	public String getDisplayName() {

		if(mDisplayName == null) {
			return "";
		} else {
			return mDisplayName;
		}

	}

	/**
	 * Sets name To Display
	 * @param displayName
	 */
	public void setDisplayName(String displayName) {

		mDisplayName = displayName;
	}

	/**
	 * Gets Photo Uri
	 * @return
	 */
	public String getPhotoURI() {

		if(mPhotoURI == null) {
			return "";
		} else {
			return mPhotoURI;
		}
		
	}

	/**
	 * Sets Photo URi
	 * @param aPhotoURi
	 */
	public void setPhotoURI(String aPhotoURi) {
		mPhotoURI = aPhotoURi;		
	}

	/**
	 * gets Contact Share type
	 * @return
	 */
	public ContactShareType getShareType() {

		if(mShareType == null) {
			return ContactShareType.SHARE_NONE;
		} else {
			return mShareType;
		}

	}

	/**
	 * Sets Contact Share type
	 * @param shareType
	 */
	public void setShareType(ContactShareType shareType) {

		mShareType = shareType;
	}

	/**
	 * Sets share type from integer ID
	 * @param shareType
	 */
	public void setShareType(int shareType) {

		mShareType = ContactShareType.fromValue(shareType);

	}

	/**
	 * gets Contact Mode type
	 * @return
	 */
	public ContactModeType getModeType() {

		if(mModeType == null) {
			return ContactModeType.SHARE_PHONE;
		} else {
			return mModeType;
		}

	}

	/**
	 * Set Contact Mode
	 * @param modeType
	 */
	public void setModeType(ContactModeType modeType) {

		mModeType = modeType;
	}

	/**
	 * Set Contact Mode type
	 * @param modeType
	 */
	public void setModeType(int modeType) {

		mModeType = ContactModeType.fromValue(modeType);

	}

	/**
	 * Gets contactId
	 * @return
	 */
	public String getContactId() {

		// Null reads as "0", the value equals treats as having no contact id.
		if(mContactId == null) {
			return "0";
		} else {
			return mContactId;
		}

	}

	/**
	 * Sets ContactId
	 * @param contactId
	 */
	public void setContactId(String contactId) {

		mContactId = contactId;
	}

	/**
	 * Gets Modetype value
	 * @return
	 */
	public String getModeValue() {

		if(mModeValue == null) {
			return "";
		} else {
			return mModeValue;
		}

	}

	/**
	 * sets ModeValue
	 * @param modeValue
	 */
	public void setModeValue(String modeValue) {

		if(modeValue != null) {
			mModeValue = modeValue.trim().toLowerCase();
		}

	}

	/**
	 * Gets MappedID
	 * @return
	 */
	public String getMappedId() {

		//If Mapped Uid is null fall back to ModeValue
		return (mMappedId == null)?getModeValue():mMappedId;
	}
	
	/**
	 * Sets MappedID
	 * @param mappedId
	 */
	public void setMappedId(String mappedId) {

		if(mappedId != null) {
			// Normalized the same way as the mode value; null leaves the current mapped id
			// unchanged.
			mMappedId = mappedId.trim().toLowerCase();
		}

	}
	
	/**
	 * Is Contact Selected
	 * @return
	 */
	public boolean isSelected() {

		return mIsSelected;
	}

	/**
	 * Sets Selected Contact
	 * @param value
	 */
	public void setSelected(boolean value) {

		mIsSelected = value;
	}

	/**
	 * Sets the selected state of the contact
	 *
	 * @param isChecked True if the user click to check, false if they unchecked
	 */
	public void toggleChecked(boolean isChecked) {
			// Same effect as setSelected.
			mIsSelected = isChecked;
	}

	/**
	 * Gets Tn List
	 * @return
	 */
	public ArrayList<String> getTnList() {

		// A null list yields a new empty list that is not stored, so adding to it does not change
		// this contact.
		return (mTnList == null)? new ArrayList<String>(): mTnList;
	}

	/**
	 * Sets TnList
	 * @param tnList
	 */
	public void setTnList(ArrayList<String> tnList) {

		mTnList = tnList;
	}

	/**
	 * Gets Email's List
	 * @return
	 */
	public ArrayList<String> getEmailList() {

		return (mEmailList == null)? new ArrayList<String>(): mEmailList;
	}

	/**
	 * Sets Email'sList
	 * @param emailList
	 */
	public void setEmailList(ArrayList<String> emailList) {

		mEmailList = emailList;
	}

	/**
	 * Get if the contact is the user's home contact.
	 *
	 * @param aContext The application context.
	 * @return {@code true} if this contact is the user's home contact or {@code false} otherwise.
	 */
	public boolean isHome(Context aContext) {
		// Home if the mode value equals the stored user id or the localized home string, or if the
		// mapped uid matches either the mode value or the mapped id. Every comparison ignores
		// case.
		return mModeValue.equalsIgnoreCase(XSPrefManager.getUserID(aContext))
				|| EStub.getMappedUid(aContext).equalsIgnoreCase(mModeValue)
				|| EStub.getMappedUid(aContext).equalsIgnoreCase(mMappedId)
				|| mModeValue.equalsIgnoreCase(aContext.getString(R.string.home));
	}

	/**
	 * Determines if the specified share type is available for this contact. The default implementation says that the
	 * share type is available.
	 *
	 * @param aShareType The share type to check for availability.
	 * @return {@code true} if the share type is available or {@code false} otherwise.
	 */
	public boolean isEligible(ContactShareType aShareType) {
		// Every share type counts as eligible unless a subclass overrides this.
		return true;
	}

	/**
	 * Returns true if this contact is a native contact.
	 *
	 * @return {@code true} if this contact is a native contact or {@code false} otherwise.
	 */
	public boolean isNativeContact(){
		return true;
	}

	/**
	 * Returns a properly formatted name string to display for the contact.
	 *
	 * @return The properly formatted name string to display.
	 */
	public String getNameForDisplay(){
		// Returns the raw field, unlike getDisplayName, so this can be null.
		return mDisplayName;
	}

	@Override
	public int hashCode() {
		// equals matches on any one of mode value, contact id or mapped id, so no field is shared by
		// every equal pair; a constant keeps hashCode consistent with equals.
		return 1;
	}

	@Override
	public boolean equals(Object o) {

		boolean result = false;

		if(o instanceof SharedContact){
			SharedContact tempo = (SharedContact)o;
			// Two contacts are equal when any one of these holds: the same mode value (ignoring
			// case) and mode type; the same contact id, unless this contact's id is "0" or "-1";
			// or the same mapped id when both are non-empty.
			if ((getModeValue().equalsIgnoreCase(tempo.getModeValue())
					&& getModeType().equals(tempo.getModeType()))
					|| (!getContactId().equalsIgnoreCase("0") && !getContactId().equalsIgnoreCase("-1") &&
					getContactId().equalsIgnoreCase(tempo.getContactId()))
					|| (!getMappedId().isEmpty() && !tempo.getMappedId().isEmpty() && getMappedId().equalsIgnoreCase(tempo.getMappedId())) ) {

				result = true;
			}
		}

		return result;
	}

	
	@Override
	public String toString() {

		String returnString = "{";
		returnString += "name:" + mDisplayName;
		returnString += ", registeredname:" + mstrRegisteredUsername;
		returnString += ", photo:" + mPhotoURI;
		returnString += ", type:" + mShareType.name();
		returnString += ", id:" + mContactId;
		returnString += ", modetype:" + mModeType.name();
		returnString += ", modevalue:" + mModeValue;
		returnString += ", mappedId:" + mMappedId;
		returnString += ", selected:" + mIsSelected;
		returnString += ", mtnList:" + mTnList.toString();
		returnString += ", mEmailList:" + mEmailList.toString();
		returnString += ", mTnMap:" + mTnMap.toString();
		returnString += ", mEmailMap:" + mEmailMap.toString();
		returnString += "}";
		return returnString;
	}

	/**
	 * Takes in a tn and runs it through TelephoneNumberUtils.formatTnTo10Digits, after
	 * it runs TelephoneNumberUtils.removeTNFormatting on it.
	 *
	 * @param aTn the tn that will be formatted
	 *
	 * @return the formatted tn
	 */
	public String formatTN(String aTn)
	{
		return TelephoneNumberUtils.formatTnTo10Digits(TelephoneNumberUtils.removeTNFormatting(aTn));
	}

	/**
	 * Gets Registered Name
	 * @return
	 */
	public String getRegisteredUsername() {
		return mstrRegisteredUsername == null ? "" : mstrRegisteredUsername;
	}
	
	/**
	 * Sets Registered Name
	 * @param aName
	 */
	public void setRegisteredUsername(String aName) {
		mstrRegisteredUsername = aName;
	}
	
	/**
	 * adds eligible tn ids
	 * @param aTn
	 * @param aTnId
	 */
	public void addEligibleTnId(String aTn, String aTnId) {
		
		// Keys by the number after formatting is stripped and it is reduced to 10 digits, so
		// inputs that format to the same number share one entry and the last id wins.
		mTnMap.put(formatTN(aTn), aTnId);
	}
	
	/**
	 * adds eligible Email ids
	 * @param aEmail
	 * @param aEmailId
	 */
	public void addEligibleEmailId(String aEmail, String aEmailId) {
		
		// The email is used as given, without normalizing, and a repeated key replaces its id.
		mEmailMap.put(aEmail, aEmailId);
	}
}
