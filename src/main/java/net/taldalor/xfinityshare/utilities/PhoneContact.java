/*
 * Holds one contact's display name, a phone number and its type, an email and its type, a photo
 * URI string and the contact id, all as plain strings with no checks.
 */
package net.taldalor.xfinityshare.utilities;

/**
 * Represents a phone contacts
 */

public class PhoneContact {
    private String mDisplayName;
    private String mPhoneNumber;
    private String mEmailId;
    private String mEmailType;
    private String mPhoneType;
    private String mPhotoUri;
    private String mContactId;

    /**
     * Parameters run name, phone, phone type, email, email type, photo URI, id, unlike the field
     * order, so callers must match this order.
     */
    public PhoneContact(String displayName, String phoneNumber, String phoneType, String emailId, String emailType, String photoUri, String contactId) {
        mPhoneNumber = phoneNumber;
        mDisplayName = displayName;
        mEmailId = emailId;
        mEmailType = emailType;
        mPhoneType = phoneType;
        mPhotoUri = photoUri;
        mContactId = contactId;
    }

    /**
     * Leaves every field null until a setter fills it.
     */
    public PhoneContact() {

    }

    @Override
    public String toString() {
        String str = " PhoneNumber " + mPhoneNumber;
        str += " DisplayName " + mDisplayName;
        str += " EmailId " + mEmailId;
        str += " EmailType " + mEmailType;
        str += " PhoneType " + mPhoneType;
        str += " PhotoUri " + mPhotoUri;
        str += " ContactId " + mContactId;
        return str;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }


    public String getEmailId() {
        return mEmailId;
    }

    public void setEmailId(String emailId) {
        mEmailId = emailId;
    }

    public String getEmailType() {
        return mEmailType;
    }

    public void setEmailType(String emailType) {
        mEmailType = emailType;
    }

    public String getPhoneType() {
        return mPhoneType;
    }

    public void setPhoneType(String phoneType) {
        mPhoneType = phoneType;
    }

    public String getPhotoUri() {
        return mPhotoUri;
    }

    public void setPhotoUri(String photoUri) {
        mPhotoUri = photoUri;
    }

    public String getContactId() {
        return mContactId;
    }

    public void setContactId(String contactId) {
        mContactId = contactId;
    }

}
