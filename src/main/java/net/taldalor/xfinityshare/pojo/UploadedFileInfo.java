/*
 * Records the state of one uploaded file: file, media and owner guids, a last-modified time, an
 * upload status string and a list of UploadedPart entries. Its strings start as "" in the field
 * initialisers and the getters return fields unchanged, so a setter given null makes the matching
 * getter return null. The parts list is created by the constructor and handed out directly by
 * getUploadedParts, so callers add parts to it in place.
 */
package net.taldalor.xfinityshare.pojo;

import java.util.ArrayList;

public class UploadedFileInfo {
    private String mFileGUID = "";

    private String mMediaGUID = "";

    private String mOwnerGUID = "";

    private long mLastModDate = 0;

    private String mUploadStatus = "";

    /**
     * Created in the constructor; setUploadedParts can replace it with another list, or with null.
     */
    private ArrayList<UploadedPart> mUploadedParts = null;

    public UploadedFileInfo() {
        this.mUploadedParts = new ArrayList<UploadedPart>();
    }

    /**
     * @return the fileGUID
     */
    public String getFileGUID() {
        return mFileGUID;
    }

    /**
     * @param fileGUID
     *            the fileGUID to set
     */
    public void setFileGUID(String fileGUID) {
        this.mFileGUID = fileGUID;
    }

    /**
     * @return the mediaGUID
     */
    public String getMediaGUID() {
        return mMediaGUID;
    }

    /**
     * @param mediaGUID
     *            the mediaGUID to set
     */
    public void setMediaGUID(String mediaGUID) {
        this.mMediaGUID = mediaGUID;
    }

    /**
     * @return the ownerGUID
     */
    public String getOwnerGUID() {
        return mOwnerGUID;
    }

    /**
     * @param ownerGUID
     *            the ownerGUID to set
     */
    public void setOwnerGUID(String ownerGUID) {
        this.mOwnerGUID = ownerGUID;
    }

    /**
     * @return the lastModDate
     */
    public long getLastModDate() {
        return mLastModDate;
    }

    /**
     * @param lastModDate
     *            the lastModDate to set
     */
    public void setLastModDate(long lastModDate) {
        this.mLastModDate = lastModDate;
    }

    /**
     * @return the uploadStatus
     */
    public String getUploadStatus() {
        return mUploadStatus;
    }

    /**
     * @param uploadStatus
     *            the uploadStatus to set
     */
    public void setUploadStatus(String uploadStatus) {
        this.mUploadStatus = uploadStatus;
    }

    /**
     * @return the uploadedParts
     */
    public ArrayList<UploadedPart> getUploadedParts() {
        // Returns the live list, not a copy, so changes by the caller alter this object.
        return mUploadedParts;
    }

    /**
     * @param uploadedParts
     *            the uploadedParts to set
     */
    public void setUploadedParts(ArrayList<UploadedPart> uploadedParts) {
        // Stores the given list itself, so the caller and this object share it afterwards.
        this.mUploadedParts = uploadedParts;
    }

    @Override
    public String toString() {
        // The capacity of 1024 only presizes the buffer; longer output still grows it as needed.
        StringBuffer uploadedFileInfoMsg = new StringBuffer( 1024 );
        uploadedFileInfoMsg = uploadedFileInfoMsg.append( "{ FileGUID: " )
                .append( mFileGUID )
                .append( " ,  MediaGUID: " )
                .append( mMediaGUID )
                .append( " ,  OwnerGUID: " )
                .append( mOwnerGUID )
                .append( " ,  LastModifiedDate: " )
                .append( mLastModDate )
                .append( " ,  UploadStatus: " )
                .append( mUploadStatus )
                .append( " , " );
        // Each part's toString() is followed by a comma, so two parts end the text as "p1,p2,}"
        // and no parts leave " , }".
        for (UploadedPart uplPart : mUploadedParts) {
            uploadedFileInfoMsg.append( uplPart ).append( "," );
        }

        return uploadedFileInfoMsg.append( "}" ).toString();
    }
}
