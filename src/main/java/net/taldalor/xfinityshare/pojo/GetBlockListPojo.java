package net.taldalor.xfinityshare.pojo;

import java.util.ArrayList;

/**
 * POJO class for holding the response returned
 * from getBlockedList API
 */
public class GetBlockListPojo {

	// code
	private String mStatusCode;

	// msg
	private String mStatusMessage;
	
	// list of all blocked users
	private ArrayList<BlockedEntry> mBlockedList = new ArrayList<GetBlockListPojo.BlockedEntry>();
	
	/**
	 * Returns the code value as sent in response
	 * Returns empty string if not set
	 * @return
	 */
	public String getStatusCode() {
		return (mStatusCode != null) ? mStatusCode : "";
	}

	/**
	 * Sets the code value as sent in response
	 * @param mStatusCode
	 */
	public void setStatusCode(String mStatusCode) {
		this.mStatusCode = mStatusCode;
	}

	/**
	 * Returns the msg value as sent in response
	 * Returns empty string if not sent
	 * @return
	 */
	public String getStatusMessage() {
		return (mStatusMessage != null) ? mStatusMessage : "";
	}

	/**
	 * Sets the msg value as sent in response
	 * @param mStatusMessage
	 */
	public void setStatusMessage(String mStatusMessage) {
		this.mStatusMessage = mStatusMessage;
	}
	
	/**
	 * List of objects for blocked Entries
	 * @return the blockedList
	 */
	public ArrayList<BlockedEntry> getBlockedList() {
		// When the field is null a new empty list is returned on every call and is not stored, so
		// additions to it are lost. Use addToBlockedList instead.
		return (mBlockedList != null) ? mBlockedList : new ArrayList<GetBlockListPojo.BlockedEntry>();
	}
	
	/**
	 * Adds a new Blocked Entry to the blocked List.
	 * @param contactId contact that is blocked
	 * @param isShareBlocked TRUE if sharing to the given contact is blocked, FALSE otherwise
	 * @param isStreamBlocked TRUE if streaming to the given contact is blocked, FALSE otherwise
	 */
	public void addToBlockedList(String contactId, boolean isShareBlocked, boolean isStreamBlocked) {
		// There is no de-duplication by contactId, so the same uid can be listed twice with
		// different flags.
		BlockedEntry _blockedEntryObj = new BlockedEntry(contactId, isShareBlocked, isStreamBlocked);
		if (null == mBlockedList) {
			mBlockedList = new ArrayList<GetBlockListPojo.BlockedEntry>();
		}
		mBlockedList.add(_blockedEntryObj);
	}
	
	/**
	 * Entry uids are read through getUid, so a null uid prints as "". The code and msg are read
	 * raw and print as "null".
	 */
	@Override
	public String toString() {
		StringBuilder _builder = new StringBuilder();
		_builder.append("{");
		_builder.append("code:").append(mStatusCode);
		_builder.append(",msg:").append(mStatusMessage);
		_builder.append(",list:").append("[");
		if (null != mBlockedList) {
			for (BlockedEntry _blockedEntryObj : mBlockedList) {
				_builder.append("{");
				_builder.append("uid:").append(_blockedEntryObj.getUid());
				_builder.append(",share:").append(_blockedEntryObj.isShareBlocked());
				_builder.append(",stream:").append(_blockedEntryObj.isStreamBlocked());
				_builder.append("}");
			}
		}
		_builder.append("]");
		_builder.append("}");
		return _builder.toString();
	}
	
	/**
	 * POJO class for holding details of a single blocked entry
	 */
	public static class BlockedEntry {
		
		// cuid : string User ID that is currently blocked.
		private String mUid;
		// shareBlocked : boolean Is User currently share blocked.
		private boolean mIsShareBlocked;
		// streamBlocked : boolean Is User currently stream blocked.
		private boolean mIsStreamBlocked;
		
		//flag set for showing list as selectable in delete block screen
		private boolean mIsSelected;
		
		/**
		 * Entries always start unselected. The selected flag is screen state and is never filled
		 * in from the response.
		 */
		public BlockedEntry(String uid, boolean isShareBlocked, boolean isStreamBlocked) {
			this.mUid = uid;
			this.mIsShareBlocked = isShareBlocked;
			this.mIsStreamBlocked = isStreamBlocked;
			this.mIsSelected = false; 	// default
		}
		
		/**
		 * @return the mUid
		 */
		public String getUid() {
			// A null uid reads as "".
			return (mUid != null) ? mUid : "";
		}
		
		/**
		 * @return the mIsShareBlocked
		 */
		public boolean isShareBlocked() {
			return mIsShareBlocked;
		}
		
		/**
		 * @return the mIsStreamBlocked
		 */
		public boolean isStreamBlocked() {
			return mIsStreamBlocked;
		}
		/**
		 * @return the mIsSelected
		 */
		public boolean isSelected() {
			return mIsSelected;
		}

		/**
		 * @param isSelected the mIsSelected to set
		 */
		public void setSelected(boolean isSelected) {
			this.mIsSelected = isSelected;
		}
		
		/**
		 * Sets the flag to the value given rather than flipping it, so it behaves the same as
		 * setSelected.
		 */
		public void toggleChecked(boolean isChecked) {
			this.mIsSelected = isChecked; 
		}
		
	}
}
