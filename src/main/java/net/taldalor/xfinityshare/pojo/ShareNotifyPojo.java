/*
 * Carries the data of one upload event: action type, title, event and tag guids, email targets, TN
 * targets and file guids. It is built from an UploadEventPojo, which sorts each shared contact
 * into the email or TN list by its mode type, or rebuilt from a Parcel. toBundle stores this
 * object under KEY and fromBundle reads it back through CREATOR, so both sides rely on the same
 * key. Getters replace null fields with "", ACTION_NO_SHARE or a new empty list.
 */
package net.taldalor.xfinityshare.pojo;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import net.taldalor.xfinityshare.contacts.ContactModeType;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.upload.UploadEventPojo;

public class ShareNotifyPojo implements Parcelable {
    /**
     * Bundle key used by both toBundle and fromBundle.
     */
    public static final String KEY = "data";

    private UploadActionType mUploadType = null;

    private String mEventTitle = null;

    private String mEventGuid = null;

    private String mTagGuid = null;

    private ArrayList<String> mEmailShareTargets = null;

    private ArrayList<String> mTNShareTargets = null;

    private ArrayList<String> mFileGuids = null;

    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match ShareNotifyPojo(Parcel): type id, title, event guid, tag guid, then
     * email, TN and file guid lists. The type is read through getUploadType(), so a null
     * mUploadType, as left when the object was built from a null UploadEventPojo, is written as
     * ACTION_NO_SHARE.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt( getUploadType().getTypeId() );
        dest.writeString( mEventTitle );
        dest.writeString( mEventGuid );
        dest.writeString( mTagGuid );
        dest.writeStringList( mEmailShareTargets );
        dest.writeStringList( mTNShareTargets );
        dest.writeStringList( mFileGuids );
    }

    /**
     * Reads in the order writeToParcel writes; fresh lists are made first because readStringList
     * fills an existing list. The type id goes back through UploadActionType.fromValue.
     */
    public ShareNotifyPojo(Parcel parcel) {
        mUploadType = UploadActionType.fromValue( parcel.readInt() );
        mEventTitle = parcel.readString();
        mEventGuid = parcel.readString();
        mTagGuid = parcel.readString();

        mEmailShareTargets = new ArrayList<String>();
        parcel.readStringList( mEmailShareTargets );

        mTNShareTargets = new ArrayList<String>();
        parcel.readStringList( mTNShareTargets );

        mFileGuids = new ArrayList<String>();
        parcel.readStringList( mFileGuids );
    }

    /**
     * With a null uploadEventPojo every field stays null and the getters fall back to their
     * defaults. For each shared contact, SHARE_EMAIL adds its mapped id to the email list,
     * SHARE_PHONE adds its mode value to the TN list, and any other mode is skipped.
     */
    public ShareNotifyPojo(final UploadEventPojo uploadEventPojo) {
        if ( uploadEventPojo != null ) {
            this.mUploadType = uploadEventPojo.getUploadType();
            this.mEventTitle = uploadEventPojo.getTitle();
            // The event guid field takes the event's file guid.
            this.mEventGuid = uploadEventPojo.getFileGuid();
            this.mTagGuid = uploadEventPojo.getTagGuid();

            mEmailShareTargets = new ArrayList<String>();
            mTNShareTargets = new ArrayList<String>();
            for (SharedContact sharedContact : uploadEventPojo
                    .getShareTargets()) {
                if ( sharedContact.getModeType() == ContactModeType.SHARE_EMAIL ) {
                    mEmailShareTargets.add( sharedContact.getMappedId() );
                } else if ( sharedContact.getModeType() == ContactModeType.SHARE_PHONE ) {
                    mTNShareTargets.add( sharedContact.getModeValue() );
                }
            }

            this.mFileGuids = new ArrayList<String>();
            // Copies the guids one by one into a list owned by this object.
            for (String fileGuid : uploadEventPojo.getAllFileGuids( false )) {
                this.mFileGuids.add( fileGuid );
            }

        }
    }

    public UploadActionType getUploadType() {
        return mUploadType == null ? UploadActionType.ACTION_NO_SHARE
                : mUploadType;
    }

    public void setUploadType(UploadActionType uploadType) {
        this.mUploadType = uploadType;
    }

    public String getEventTitle() {
        return mEventTitle == null ? "" : mEventTitle;
    }

    public void setEventTitle(String eventTitle) {
        this.mEventTitle = eventTitle;
    }

    public String getEventGuid() {
        return mEventGuid == null ? "" : mEventGuid;
    }

    public void setEventGuid(String eventGuid) {
        this.mEventGuid = eventGuid;
    }

    public String getTagGuid() {
        return mTagGuid == null ? "" : mTagGuid;
    }

    public void setTagGuid(String tagGuid) {
        this.mTagGuid = tagGuid;
    }

    /**
     * A null list yields a new empty list that is not kept, so adding to it changes nothing here.
     */
    public ArrayList<String> getEmailShareTargets() {
        return mEmailShareTargets == null ? new ArrayList<String>()
        : mEmailShareTargets;
    }

    /**
     * Stores the caller's list itself, so later changes by the caller show here; the same holds
     * for the other list setters.
     */
    public void setEmailShareTargets(ArrayList<String> emailShareTargets) {
        this.mEmailShareTargets = emailShareTargets;
    }

    public ArrayList<String> getTNShareTargets() {
        return mTNShareTargets == null ? new ArrayList<String>()
        : mTNShareTargets;
    }

    public void setTNShareTargets(ArrayList<String> tNShareTargets) {
        this.mTNShareTargets = tNShareTargets;
    }

    public ArrayList<String> getFileGuids() {
        return mFileGuids == null ? new ArrayList<String>()
        : mFileGuids;
    }

    public void setFileGuids(ArrayList<String> fileGuids) {
        this.mFileGuids = fileGuids;
    }

    /**
     * Calls toString() on the three lists through their getters, so a null list prints as an
     * empty list.
     */
    public String toString() {
        String str = "";
        str += "UploadType:" + mUploadType;
        str += ",EventTitle:" + mEventTitle;
        str += ",EventGuid:" + mEventGuid;
        str += ",TagGuid:" + mTagGuid;
        str += "EmailShareTargets:" + getEmailShareTargets().toString();
        str += ",TNShareTargets:" + getTNShareTargets().toString();
        str += ",FileGuids:" + getFileGuids().toString();

        return str;
    }

    /**
     * Puts this object into a new Bundle under KEY; the bundle then carries it through
     * writeToParcel and CREATOR.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable( KEY, this );
        return bundle;
    }

    /**
     * Returns what is stored under KEY, cast to ShareNotifyPojo; a bundle without that key gives
     * null.
     */
    public static ShareNotifyPojo fromBundle(Bundle bundle) {
        return (ShareNotifyPojo) bundle.getParcelable( KEY );
    }

    /**
     * Rebuilds instances through the Parcel constructor when fromBundle or any other parcel read
     * asks for one.
     */
    public static final Parcelable.Creator<ShareNotifyPojo> CREATOR = new Parcelable.Creator<ShareNotifyPojo>() {
        public ShareNotifyPojo createFromParcel(Parcel parcel) {
            return new ShareNotifyPojo( parcel );
        }

        public ShareNotifyPojo[] newArray(int size) {
            return new ShareNotifyPojo[size];
        }
    };
}
