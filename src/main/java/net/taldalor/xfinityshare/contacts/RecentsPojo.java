/*
 * Pairs a group id with its contacts; the getters replace null with "" or a new empty list, and
 * changes to that new list are not kept.
 */
package net.taldalor.xfinityshare.contacts;

import java.util.ArrayList;

/**
 * Recent contacts POJO
 *
 */
public class RecentsPojo {

	private String mGroupId;
	private ArrayList<SharedContact> mContacts;

	public RecentsPojo(String groupId, ArrayList<SharedContact> contacts) {

		mGroupId = groupId;
		mContacts = contacts;
	}

	public String getGroupId() {
		return (mGroupId == null) ? "" : mGroupId;
	}

	public ArrayList<SharedContact> getContacts() {
		return (mContacts ==  null) ? new ArrayList<SharedContact>() : mContacts;
	}

}
