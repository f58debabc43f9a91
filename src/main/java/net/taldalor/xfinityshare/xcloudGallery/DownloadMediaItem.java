package net.taldalor.xfinityshare.xcloudGallery;

/**
 * One cloud file of the download screen (a row of {@link DownloadMediaCursor}).
 */
public class DownloadMediaItem {

    private long mId;
    private String mFileGuid;
    private String mFileName;
    private int mType;
    private String mCoverUrl;
    private String mCoverPath;
    private String mAssetUrl;
    private String mFileSize;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getFileGuid() {
        return mFileGuid;
    }

    public void setFileGuid(String fileGuid) {
        mFileGuid = fileGuid;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    /** The derived file type, compared with {@link net.taldalor.xfinityshare.types.DerivedFileType} values. */
    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        mCoverUrl = coverUrl;
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    public void setCoverPath(String coverPath) {
        mCoverPath = coverPath;
    }

    public String getAssetUrl() {
        return mAssetUrl;
    }

    public void setAssetUrl(String assetUrl) {
        mAssetUrl = assetUrl;
    }

    /** The size in bytes as a decimal string ("0" when the server gave none). */
    public String getFileSize() {
        return mFileSize;
    }

    public void setFileSize(String fileSize) {
        mFileSize = fileSize;
    }

    /** Items are the same file when their row ids match, so a selection survives a reload. */
    @Override
    public boolean equals(Object o) {
        return o instanceof DownloadMediaItem && ((DownloadMediaItem) o).mId == mId;
    }

    @Override
    public int hashCode() {
        return (int) (mId ^ (mId >>> 32));
    }

    @Override
    public String toString() {
        return mFileGuid;
    }
}
