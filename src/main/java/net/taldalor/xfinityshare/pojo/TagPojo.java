/*
 * Mutable record for one tag: a numeric id, name, guid, creation and modification times, three
 * file counts, a cover URL and path, and a list of the tagged files. String getters return "" for
 * null fields, and getFiles returns an empty list when no files were set. getLatestTaggedDate
 * derives its value from the files, taking the newest created date among them. The counts are
 * stored as set and nothing here checks them against the file list.
 */
package net.taldalor.xfinityshare.pojo;

import java.util.ArrayList;

public class TagPojo {
    private long mId;

    private String mTagName = null;

    private String mTagGuid = null;

    /**
     * Read and written by getDate and setDate, whose names differ from the field's.
     */
    private long mCreateDate;

    private long mLastModifiedDate;

    private int mFileCount;

    private int mActiveFileCount;

    private int mDeletedFileCount;

    private String mCoverUrl = null;

    private String mCoverPath = null;

    /**
     * Null until addToFilesList or setFiles runs; setFiles can set it back to null.
     */
    private ArrayList<EventFilePojo> mFilesList = null;

    public TagPojo() {

    }

    /**
     * @return the id
     */
    public long getId() {
        return mId;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(long id) {
        this.mId = id;
    }

    /**
     * @return the tagName
     */
    public String getTagName() {
        return mTagName == null ? "" : mTagName;
    }

    /**
     * @param tagName
     *            the tagName to set
     */
    public void setTagName(String tagName) {
        this.mTagName = tagName;
    }

    /**
     * @return the tagGuid
     */
    public String getTagGuid() {
        return mTagGuid == null ? "" : mTagGuid;
    }

    /**
     * @param tagGuid
     *            the tagGuid to set
     */
    public void setTagGuid(String tagGuid) {
        this.mTagGuid = tagGuid;
    }

    /**
     * @return the date
     */
    public long getDate() {
        return this.mCreateDate;
    }

    /**
     * @param date
     *            the date to set
     */
    public void setDate(long date) {
        this.mCreateDate = date;
    }

    /**
     * @return the last modified date
     */
    public long getLastModifiedDate() {
        return this.mLastModifiedDate;
    }

    /**
     * @param date
     *            the date to set
     */
    public void setLastModifiedDate(long date) {
        this.mLastModifiedDate = date;
    }

    /**
     * @return the fileCount
     */
    public int getFileCount() {
        return mFileCount;
    }

    /**
     * @param fileCount
     *            the fileCount to set
     */
    public void setFileCount(int fileCount) {
        this.mFileCount = fileCount;
    }

    /**
     * @return the activeFileCount
     */
    public int getActiveFileCount() {
        return mActiveFileCount;
    }

    /**
     * @param activeFileCount
     *            the activeFileCount to set
     */
    public void setActiveFileCount(int activeFileCount) {
        this.mActiveFileCount = activeFileCount;
    }

    /**
     * @return the deletedFileCount
     */
    public int getDeletedFileCount() {
        return mDeletedFileCount;
    }

    /**
     * @param deletedFileCount
     *            the deletedFileCount to set
     */
    public void setDeletedFileCount(int deletedFileCount) {
        this.mDeletedFileCount = deletedFileCount;
    }

    /**
     * @return the coverUrl
     */
    public String getCoverUrl() {
        return mCoverUrl == null ? "" : mCoverUrl;
    }

    /**
     * @param coverUrl
     *            the coverUrl to set
     */
    public void setCoverUrl(String coverUrl) {
        this.mCoverUrl = coverUrl;
    }

    /**
     * @return the coverPath
     */
    public String getCoverPath() {
        return mCoverPath == null ? "" : mCoverPath;
    }

    /**
     * @param coverPath
     *            the coverPath to set
     */
    public void setCoverPath(String coverPath) {
        this.mCoverPath = coverPath;
    }

    /**
     * The empty list returned for a null field is not stored, so files must be added through
     * addToFilesList.
     */
    public ArrayList<EventFilePojo> getFiles() {
        return mFilesList == null ? new ArrayList<EventFilePojo>()
        : mFilesList;
    }

    public void addToFilesList(EventFilePojo eventFile) {
        if ( this.mFilesList == null ) {
            this.mFilesList = new ArrayList<EventFilePojo>();
        }
        this.mFilesList.add( eventFile );
    }

    /**
     * Stores the given list itself, so later changes by the caller show here; null clears the
     * files.
     */
    public void setFiles(ArrayList<EventFilePojo> filesList) {
        this.mFilesList = filesList;
    }

    /**
     * Returns the largest getCreatedDate() among the files, starting from 0, so with no files, or
     * only dates at or below 0, the result is 0; files created at 100 and 250 give 250.
     */
    public long getLatestTaggedDate() {
        long latestTaggedDate = 0L;
        if ( this.mFilesList != null ) {
            for (EventFilePojo file : this.mFilesList) {
                if ( file.getCreatedDate() > latestTaggedDate ) {
                    latestTaggedDate = file.getCreatedDate();
                }
            }
        }
        return latestTaggedDate;
    }

    /**
     * Prints raw fields, so unset strings show as "null"; files are joined in list order with no
     * separator.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append( "{" );
        builder.append( "id:" ).append( mId );
        builder.append( ",name:" ).append( mTagName );
        builder.append( ",guid:" ).append( mTagGuid );
        builder.append( ",create-date:" ).append( mCreateDate );
        builder.append( ",mod-date:" ).append( mLastModifiedDate );
        builder.append( ",file-count:" ).append( mFileCount );
        builder.append( ",active-count:" ).append( mActiveFileCount );
        builder.append( ",del-count:" ).append( mDeletedFileCount );
        builder.append( ",cover-url:" ).append( mCoverUrl );
        builder.append( ",cover-path:" ).append( mCoverPath );

        builder.append( ",files:[" );

        if (mFilesList != null) {
            for (EventFilePojo eventFilePojo : mFilesList) {
                builder.append( eventFilePojo.toString() );
            }
        }

        builder.append( "]" );
        builder.append( "}" );
        return builder.toString();
    }
}
