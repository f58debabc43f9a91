package net.taldalor.xfinityshare.pojo;

import net.taldalor.xfinityshare.contacts.ContactModeType;

/**
 * Holds the details for a particular share 
 * target for an event.
 */
public class EventSharePojo {

	// id : string The accountId for playing the media file (i.e. userID@device for quadio, <userID> for CIMA)
	private String mShareID;
	
	// cusIdType int Type of ID
	private ContactModeType mIDType;
	
	// cusDispName string Display name if this is coming from CUS
	private String mDisplayName;
	
	/**
	 * The share id starts as "" rather than null.
	 */
	public EventSharePojo() {
		this("");
	}
	
	/**
	 * Both constructors set the id type to SHARE_UNKNOWN_TYPE and the display name to "", so
	 * toString has a non-null type until setIDType(null) is called.
	 */
	public EventSharePojo(String shareID) {
		mShareID = shareID;
		mIDType = ContactModeType.SHARE_UNKNOWN_TYPE;
		mDisplayName = "";
	}

	/**
	 * For setting the target id to which 
	 * the event has been shared/streamed to
	 * @param shareID
	 */
	public void setShareID(String shareID) {
		this.mShareID = shareID;
	}

	/**
	 * Returns the target id to which the event has been shared
	 * @return
	 */
	public String getShareID() {
		return (mShareID != null) ? mShareID : "";
	}

	/**
	 * Returns the type of id for the target device
	 * Values should be one of those from ContactModeType
	 * @return
	 */
	public ContactModeType getIDType() {
		return (mIDType != null) ? mIDType : ContactModeType.SHARE_UNKNOWN_TYPE;
	}

	/**
	 * Sets the type of id for the target device
	 * Values should be one of those from ContactModeType
	 * @param IDType
	 */
	public void setIDType(ContactModeType IDType) {
		this.mIDType = IDType;
	}
	
	/**
	 * Sets the type of id for the target device
	 * Values should be one of those from ContactModeType
	 * @param IDType
	 */
	public void setIDType(int IDType) {
		// The int is mapped through ContactModeType.fromValue.
		this.mIDType = ContactModeType.fromValue(IDType);
	}

	/**
	 * Returns the display name for the target device
	 * Returns empty string if not sent from server.
	 * @return
	 */
	public String getDisplayName() {
		return (mDisplayName != null) ? mDisplayName : "";
	}

	/**
	 * Sets the display name for the target device
	 * @param DisplayName
	 */
	public void setDisplayName(String DisplayName) {
		this.mDisplayName = DisplayName;
	}
	
	@Override
	public String toString() {
		StringBuilder _builder = new StringBuilder();
		_builder.append("{");
		_builder.append("id:").append(mShareID);
		// Reads the type through getIDType, so a null mIDType falls back to
		// SHARE_UNKNOWN_TYPE.
		_builder.append(",type:").append(getIDType().name());
		_builder.append(",disp-name:").append(mDisplayName);
		_builder.append("}");
		return _builder.toString();
	}
}
