/*
 * Mutable holder for one album: its GUID, name, last-modified date string, file count, deleted
 * flag and the EventFilePojo entries added to it. String getters turn null into "", and the file
 * list grows one entry at a time through addToActiveFiles.
 */
package net.taldalor.xfinityshare.pojo;

import java.util.ArrayList;

public class AlbumPojo {

	private String mAlbumGuid = "";
	private String mAlbumName = "";
	private String mLastModDate = "";
	private int mFileCount = 0;
	private boolean mIsDeleted = false;
	private ArrayList<EventFilePojo> mActiveFiles = new ArrayList<EventFilePojo>();

	public String getAlbumGuid() {
		return (mAlbumGuid == null) ? "" : mAlbumGuid;
	}

	public void setAlbumGuid(String id) {
		this.mAlbumGuid = id;
	}

	public String getAlbumName() {
		return (mAlbumName == null) ? "" : mAlbumName;
	}

	public void setAlbumName(String name) {
		this.mAlbumName = name;
	}

	public String getLastModDate() {
		return (mLastModDate == null) ? "" : mLastModDate;
	}

	public void setLastModDate(String date) {
		this.mLastModDate = date;
	}

	public int getFileCount() {
		return mFileCount;
	}

	public void setFileCount(int fileCount) {
		this.mFileCount = fileCount;
	}

	public boolean isDeleted() {
		return mIsDeleted;
	}

	public void setIsDeleted(boolean isDeleted) {
		this.mIsDeleted = isDeleted;
	}

	public ArrayList<EventFilePojo> getActiveFiles() {
		// Returns the stored list itself, so changes made by the caller change this album. Only
		// when the field is null is a fresh list returned, and that list is not kept.
		return (mActiveFiles != null) ? mActiveFiles
				: new ArrayList<EventFilePojo>();
	}

	public void addToActiveFiles(EventFilePojo pojo) {
		if (null == mActiveFiles) {
			mActiveFiles = new ArrayList<EventFilePojo>();
		}
		mActiveFiles.add(pojo);
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		builder.append("guid:" + mAlbumGuid);
		builder.append(", name:" + mAlbumName);
		builder.append(", date:" + mLastModDate);
		builder.append(", count:" + mFileCount);
		builder.append(", isDeleted:" + mIsDeleted);
		// Each entry is followed by a separator. With no files the output ends "isDeleted:false,
		// }", and with files A and B it ends "A, B, }".
		if (null != mActiveFiles) {
			builder.append(", ");
			for (EventFilePojo efp : mActiveFiles) {
				builder.append(efp.toString());
				builder.append(", ");
			}
		}
		builder.append("}");
		return builder.toString();
	}

}
