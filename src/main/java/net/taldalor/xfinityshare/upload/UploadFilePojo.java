/*
 * Describes one file of an upload event: its GUID and eTag, name, size, duration, MIME type, local
 * asset and cover paths, upload URL and upload status. String getters return "" for null, and the
 * status getter falls back to NOT_UPLOADED. getDerivedFileType classifies the file from its MIME
 * type. UploadEventPojo builds these objects and reads them when it sums sizes, collects GUIDs and
 * writes the event JSON.
 */
package net.taldalor.xfinityshare.upload;

import android.text.TextUtils;

import net.taldalor.xfinityshare.types.DerivedFileType;

public class UploadFilePojo 
{
	
	private long 	mId 			= -1;
	private String 	mFileGuid 		= "";
	private String 	mEtag			= "";
	private String 	mFileName 		= "";
	private long 	mFileSize 		= 0;
	private int 	mDuration		= 0;
	private String 	mMimeType 		= "";
	private long 	mCreatedDate 	= 0;
	private String 	mUploadUrl		= "";
	private String 	mAssetPath 		= "";
	private String  mCoverPath		= "";
	private UStatus mUploadStatus	= UStatus.NOT_UPLOADED;
	
	
	public long getId() 
	{
		return mId;
	}

	public void setId(final long id) 
	{
		mId = id;
	}
	
	public String getFileGuid() 
	{
		return (mFileGuid == null) ? "" : mFileGuid;
	}

	public void setFileGuid(final String streamID) 
	{
		mFileGuid = streamID;
	}
	
	public String getEtag() 
	{
		return (mEtag == null) ? "" : mEtag;
	}

	public void setEtag(final String extra) 
	{
		mEtag = extra;
	}

	public String getFileName() 
	{
		return (mFileName == null) ? "" : mFileName;
	}

	public void setFileName(final String fileName) 
	{
		mFileName = fileName;
	}

	public long getFileSize() 
	{
		return mFileSize;
	}

	public void setFileSize(final long fileSize) 
	{
		mFileSize = fileSize;
	}
	
	public int getDuration() 
	{
		return mDuration;
	}

	public void setDuration(final int duration) 
	{
		mDuration = duration;
	}

	public String getMimeType() 
	{
		return (mMimeType == null) ? "" : mMimeType;
	}

	public void setMimeType(final String mimeType) 
	{
		this.mMimeType = mimeType;
	}
	
	public DerivedFileType getDerivedFileType() 
	{
		if (TextUtils.isEmpty(mMimeType)) {
			return DerivedFileType.UNKNOWN;
		}
		
		// The check is a case-insensitive substring test, with "video/" checked first. For
		// example, "Video/MP4" gives VIDEO, "image/jpeg" gives PHOTO and "application/pdf" gives
		// UNKNOWN.
		return mMimeType.toLowerCase().contains("video/") ? DerivedFileType.VIDEO : 
			(mMimeType.toLowerCase().contains("image/") ? DerivedFileType.PHOTO : DerivedFileType.UNKNOWN);
	}
	
	public long getCreatedDate() 
	{
		return mCreatedDate;
	}

	public void setCreatedDate(final long createdDate) 
	{
		mCreatedDate = createdDate;
	}

	public String getUploadUrl() 
	{
		return (mUploadUrl == null) ? "" : mUploadUrl;
	}

	public void setUploadUrl(final String uploadUrl) 
	{
		mUploadUrl = uploadUrl;
	}

	public String getAssetPath() 
	{
		return (mAssetPath == null) ? "" : mAssetPath;
	}

	public void setAssetPath(final String assetPath) 
	{
		mAssetPath = assetPath;
	}
	
	public String getCoverPath() 
	{
		return (mCoverPath == null) ? "" : mCoverPath;
	}

	public void setCoverPath(final String coverPath) 
	{
		mCoverPath = coverPath;
	}

	public UStatus getUploadStatus() 
	{
		return (mUploadStatus == null) ? UStatus.NOT_UPLOADED : mUploadStatus;
	}

	public void setUploadStatus(final UStatus uploadStatus) 
	{
		this.mUploadStatus = uploadStatus;
	}
	
	public void setUploadStatus(final int status) 
	{
		// An id with no matching constant, such as 5, becomes NOT_UPLOADED.
		this.mUploadStatus = UStatus.fromValue(status);
	}

	@Override
	public String toString() 
	{
		StringBuilder builder = new StringBuilder();
		builder.append("{id:").append(mId);
		builder.append(",fguid:").append(mFileGuid);
		builder.append(",etag:").append(mEtag);
		builder.append(",name:").append(mFileName);
		builder.append(",size:").append(mFileSize);
		builder.append(",duration:").append(mDuration);
		builder.append(",mime:").append(mMimeType);
		builder.append(",date:").append(mCreatedDate);
		builder.append(",upload-url:").append(mUploadUrl);
		builder.append(",asset-path:").append(mAssetPath);
		builder.append(",cover-path:").append(mCoverPath);
		builder.append(",status:").append(mUploadStatus.name());
		builder.append("}");
		
		return builder.toString();
	}


    /**
     * The ids do not follow declaration order: PART_UPLOADED is 3 and UPLOADED is 2. Stored or
     * compared status must therefore use getStatusId and fromValue, not ordinal().
     */
    public enum UStatus 
    {
    	NOT_UPLOADED(0),
    	META_UPLOADED(1),
    	PART_UPLOADED(3),
    	UPLOADED(2);
    	
		UStatus(int status) {
			this.status = status;
		}


    	int status;

		public final int getStatusId() {
			return this.status;
		}
    	
		/**
		 * Returns the constant whose id matches. Unmatched values fall back to NOT_UPLOADED.
		 */
		public static UStatus fromValue(int status) {
			for (UStatus s : values()) {
				if (s.getStatusId() == status) {
					return s;
				}
			}

			return NOT_UPLOADED;
		}
    }
}
