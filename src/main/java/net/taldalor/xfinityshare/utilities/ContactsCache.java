package net.taldalor.xfinityshare.utilities;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 
 * {@link ContactsCache} class responsible to generate and provide phone contacts
 * details in single instance. To load the cache use <code>getInstance(Context)</code>
 * and to rebuild it use <code>refresh(Context)</code>, which drops the current
 * instance before loading a new one.
 * 
 */
public class ContactsCache {
    
    private static final String TAG = ContactsCache.class.getName();
    
    /** Maximum number of entries held in each cache. */
    private static final int MAX_ENTRIES = 300;
    
    private static ContactsCache contactsCache = null;
    
    private LruCache<String, PhoneContact> contactsTNCache;
    private LruCache<String, String> invalidTNCache;
    
    private LruCache<String, PhoneContact> contactsEmailCache;
    private LruCache<String, String> invalidEmailCache;
 
    private ContactsCache() {
        contactsTNCache = new LruCache<String, PhoneContact>(MAX_ENTRIES);
        contactsEmailCache =  new LruCache<String, PhoneContact>(MAX_ENTRIES);
        invalidTNCache = new LruCache<String, String>(MAX_ENTRIES);
        invalidEmailCache = new LruCache<String, String>(MAX_ENTRIES);
    }

    /**
     * This method is responsible to provide single instance of contact cache, 
     * this method also responsible to load contacts cache for the first time 
     * with the maximum size of {@value #MAX_ENTRIES}. To refresh cache instance
     * use <code>refresh()</code>, which drops the current instance and calls
     * this method to load the cache with latest contact data.
     * 
     * @param context the context calling object
     * @return single instance of type {@code ContactsCache}
     */
    public synchronized static ContactsCache getInstance(Context context) {
        
        // The first call runs both full provider loads on the calling thread while holding the
        // class lock, so it can be slow. Later calls return the existing instance.
        if(contactsCache == null) {
            contactsCache = new ContactsCache();
            contactsCache.loadPhoneContact(context, null);
            contactsCache.loadEmailContacts(context, null);
        }
        
        return contactsCache;
    }
    
    /**
     * Tells whether the cache instance has been created yet.
     *  
     * @return <code>true</code> if no cache instance exists, else <code>false</code>.
     */
    public static boolean isCacheEmpty() {
        // Unlike getInstance, this never builds an instance, so callers can test it without
        // starting a load.
        return contactsCache == null;
    }
    
    /**
     * Call this method on changing contacts in the phone or for the changing of
     * contacts permission level, this drops the current instance and loads a
     * new cache with the latest contacts.
     * 
     * @param context
     * @return the newly loaded cache
     */
    public synchronized static ContactsCache refresh(Context context) {
        // Only the static reference is dropped; callers that still hold the old instance keep its
        // entries. The next getInstance builds fresh caches, including empty invalid caches.
        contactsCache = null;
        return getInstance(context);
    }
    
    /**
     * Simply to create a raw cursor to retrieve phone contact details via 
     * given TN based on cursor selection criteria. 
     * 
     * @param context
     * @param tn
     * @return cursor of the matched contact's numbers, or <code>null</code>
     */
    private Cursor getContactCursor(Context context, String tn) {
        
        Cursor contactCursor = null;
        
        if(!TextUtils.isEmpty(tn)) {
            // The number is encoded because it becomes a URI path segment; characters like '#' or
            // '/' would otherwise change the path.
            Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(tn));
            
            String[] projection = new String[] {
                Phone._ID,
            };
            
            Cursor c = context.getContentResolver().query(lookupUri, projection, null, null, null);
            
            String contactId = "";
            if (c != null) {
                // When the lookup returns several rows, only the last row's id is kept, so only
                // that contact's numbers are queried.
                while (c.moveToNext()) {
                    contactId = c.getString(c.getColumnIndexOrThrow(Phone._ID));
                }
                c.close();
            }
            
            // With no match, contactId stays empty and the method returns null, so callers must
            // handle a null cursor.
            if(!TextUtils.isEmpty(contactId)) {
                Uri contactUri = Phone.CONTENT_URI;
                contactCursor = context.getContentResolver().query(contactUri,
                                                              new String[] {
                                                                  Phone.DISPLAY_NAME,
                                                                  Phone.NUMBER,
                                                                  Phone.TYPE,
                                                                  Phone.LABEL,
                                                                  Phone.CONTACT_ID,
                                                                  Phone._ID,
                                                                  Phone.PHOTO_THUMBNAIL_URI,
                                                                  Phone.DISPLAY_NAME_SOURCE,
                                                                  Phone.DISPLAY_NAME_PRIMARY,
                                                                  Phone.TYPE,
                                                                  Phone.PHOTO_URI
                                                              },
                                                              Phone.CONTACT_ID + "=?", 
                                                              new String[] {contactId},
                                                              null);
            }
        }
        
        return contactCursor;
    }
    
    /**
     * Provides contact cursor retrieved from available contacts via phone DB,
     * the given TN for contact selection is optional here, when it is not provided
     * it retrieves all numbers of contacts in visible groups, otherwise selects
     * the number details of the contact found for the given TN.
     * 
     * @param context
     * @param tn
     * @return
     */
    public Cursor getTNContactsCursor(Context context, String tn) {
        
        Cursor contactsCursor = null;
        
        if(!TextUtils.isEmpty(tn)) {
            contactsCursor = getContactCursor(context, tn);
        } else {
            Uri contactUri = Phone.CONTENT_URI;
            // NUMBER <> '' drops empty numbers and also NULL ones, because a comparison with NULL
            // is never true in SQL. getShareableContacts calls length() on every number and needs
            // them non-null.
            contactsCursor = context.getContentResolver().query(contactUri, new String[] {
                                                                    Phone.DISPLAY_NAME,
                                                                    Phone.NUMBER,
                                                                    Phone.TYPE,
                                                                    Phone.LABEL,
                                                                    Phone.CONTACT_ID,
                                                                    Phone._ID,
                                                                    Phone.PHOTO_THUMBNAIL_URI,
                                                                    Phone.DISPLAY_NAME_SOURCE,
                                                                    Phone.DISPLAY_NAME_PRIMARY,
                                                                    Phone.TYPE,
                                                                    Phone.PHOTO_URI
                                                               }, 
                                                               new StringBuilder().append(Phone.IN_VISIBLE_GROUP).append("=1 AND ")
                                                                                  .append(Phone.NUMBER).append("<> ?").toString(), 
                                                               new String[] {""},
                                                               null);
        } 
        
        return contactsCursor;
    }
    
    /**
     * Provides contact cursor retrieved from available contacts via email address
     * DB, the given Email address for contact selection is optional here, when 
     * it is not provided it retrieves all email addresses of contacts in visible
     * groups, otherwise selects contact details of the linked email id.
     * 
     * @param context
     * @param emailId
     * @return
     */
    public Cursor getEmailContactsCursor(Context context, String emailId) {
        Cursor contactsCursor = null;
        
        StringBuilder selection = new StringBuilder(Email.IN_VISIBLE_GROUP);
        selection.append("=1 AND ").append(Email.ADDRESS);
        // Without an address, every non-empty address in visible groups is selected. With one,
        // only rows whose address equals it exactly are selected.
        selection.append(TextUtils.isEmpty(emailId) ? " <> ?" : " = ?");
        
        String[] selectionArgs = TextUtils.isEmpty(emailId) ? new String[] {""} : new String[] {emailId};
        
        Uri contactUri = Email.CONTENT_URI;
        
        contactsCursor = context.getContentResolver().query(contactUri, new String[] {
                Email.DISPLAY_NAME_PRIMARY, // 0
                Email.ADDRESS,              // 1
                Email.TYPE,                 // 2
                Email.LABEL,                // 3
                Email.CONTACT_ID,           // 4
                Email._ID,                  // 5
                Email.PHOTO_THUMBNAIL_URI,  // 6
                Email.DISPLAY_NAME_SOURCE,  // 7
                Email.ADDRESS,              // 8
                Email.DISPLAY_NAME_PRIMARY, // 9
                Email.PHOTO_URI             //10 
        },selection.toString(),selectionArgs, null);
        
        return contactsCursor;
    }
    
    /**
     * This method responsible for phone contact cache load, provide tn if it 
     * needs to load upto the maximum size of {@value #MAX_ENTRIES} only, these
     * contacts key will be valid TN with "+" and country code.
     * 
     * @param context
     * @param tn
     */
    private void loadPhoneContact(Context context, String tn) {
        
        Cursor tnContactsCursor = null;
            try {
                tnContactsCursor = getTNContactsCursor(context, tn);
                if (tnContactsCursor != null) {
                    int contactIdIndex = tnContactsCursor.getColumnIndex(Phone.CONTACT_ID);
                    int phoneNumberIndex = tnContactsCursor.getColumnIndex(Phone.NUMBER);
                    int displayNameIndex = tnContactsCursor.getColumnIndex(Phone.DISPLAY_NAME);
                    int phoneLableIndex = tnContactsCursor.getColumnIndex(Phone.TYPE);
                    int photoUriIndex = tnContactsCursor.getColumnIndex(Phone.PHOTO_URI);
                    
                    PhoneContact contactValue = null;
                    
                    int loopCount = 0;
                    
                    while (tnContactsCursor.moveToNext() && loopCount < MAX_ENTRIES) {
                        
                        String contactId = tnContactsCursor.getString(contactIdIndex);
                        String phoneLable = tnContactsCursor.getString(phoneLableIndex);
                        String phoneNumber = tnContactsCursor.getString(phoneNumberIndex);
                        String displayName = tnContactsCursor.getString(displayNameIndex);
                        String photoUri = tnContactsCursor.getString(photoUriIndex);
                        
                        contactValue = new PhoneContact(displayName, phoneNumber, phoneLable, null, null, photoUri, contactId);
                        
                        /* contact key is the normalized network portion of the number */
                        String contactKey = ContactsCacheUtil.convertToCachePhoneNumber(TelephoneNumberUtils.getNetworkPortionFromTN(TelephoneNumberUtils.removeTNFormatting(phoneNumber)));
                        
                        // The first row for a key wins. Repeated keys neither replace it nor count
                        // toward MAX_ENTRIES, so one load adds at most 300 new keys. Past 300
                        // entries the LruCache drops the least recently used.
                        if(contactsTNCache.get(contactKey) == null) {
                            contactsTNCache.put(contactKey, contactValue);
                            loopCount++;
                        }
                    }
                }
            } catch (Exception e) {
                // The failure is logged and swallowed. Entries put before it stay in the cache.
                Log.e(TAG, e.getMessage(), e);
            } finally {
                if (tnContactsCursor != null && !tnContactsCursor.isClosed()) {
                    tnContactsCursor.close();
                }
            }
    }
    
    /**
     * This method responsible for email contact cache load, provide email id if
     * it needs to load upto the maximum size of {@value #MAX_ENTRIES} only.
     * 
     * @param context
     * @param emailId
     */
    private void loadEmailContacts(Context context, String emailId) {
        
        Cursor emailContactsCursor = null;
            try {
                emailContactsCursor = getEmailContactsCursor(context, emailId);
                if (emailContactsCursor != null) {
                    int contactIdIndex = emailContactsCursor.getColumnIndex(Email.CONTACT_ID);
                    int emailIdIndex = emailContactsCursor.getColumnIndex(Email.ADDRESS);
                    int displayNameIndex = emailContactsCursor.getColumnIndex(Email.DISPLAY_NAME_PRIMARY);
                    int emailLabelIndex = emailContactsCursor.getColumnIndex(Email.TYPE);
                    int photoUriIndex = emailContactsCursor.getColumnIndex(Email.PHOTO_URI);
                    
                    PhoneContact contactValue = null;
                    
                    String contactId = "";
                    String phoneLable = "";
                    String phoneNumber = "";
                    String displayName = "";
                    String photoUri = "";
                    
                    int loopCount = 0;
                    
                    while (emailContactsCursor.moveToNext() && loopCount < MAX_ENTRIES) {
                        contactId = emailContactsCursor.getString(contactIdIndex);
                        displayName = emailContactsCursor.getString(displayNameIndex);
                        phoneNumber = emailContactsCursor.getString(emailIdIndex);
                        // TYPE is read as an int and stored as its decimal text.
                        phoneLable = Integer.toString(emailContactsCursor.getInt(emailLabelIndex));
                        photoUri = emailContactsCursor.getString(photoUriIndex);
                        
                        contactValue = new PhoneContact(displayName, null, null, phoneNumber, phoneLable, photoUri, contactId);
                        
                        // The address is the key exactly as the provider returns it, with no
                        // normalization, so lookups must pass the same text.
                        if(contactsEmailCache.get(phoneNumber) == null) {
                            contactsEmailCache.put(phoneNumber, contactValue);
                            loopCount++;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            } finally {
                if (emailContactsCursor != null && !emailContactsCursor.isClosed()) {
                    emailContactsCursor.close();
                }
            }
    }
    
    /**
     * Provide share contact details via the {@link PhoneContact} for the given 
     * telephone number, this intakes any valid TNs with country code and returns 
     * available TN details in contact.
     * 
     * @param context
     * @param tn
     * @return
     */
    public PhoneContact getContactByPhoneNumber(Context context, String tn) {
        
        PhoneContact phoneContact = null;
        
        /* Numbers already known to have no contact are skipped; unknown ones are loaded once */
        if(!TextUtils.isEmpty(TelephoneNumberUtils.removeTNFormatting(tn))) {
            // Built with the same steps as the keys in loadPhoneContact; a key built any other way
            // would not hit the cache.
            String contactKey = ContactsCacheUtil.convertToCachePhoneNumber(TelephoneNumberUtils.getNetworkPortionFromTN(TelephoneNumberUtils.removeTNFormatting(tn)));
            
            if(invalidTNCache.get(contactKey) == null) {
                phoneContact = contactsTNCache.get(contactKey);
                if(phoneContact == null) {
                    // A miss runs a targeted load: the key goes to the phone lookup, and every
                    // number of the matched contact is added, so later lookups of that contact's
                    // other numbers hit without another query.
                    loadPhoneContact(context, contactKey);
                    phoneContact = contactsTNCache.get(contactKey);
                    
                    if(phoneContact == null) {
                        // Remembered as having no contact, so the provider is not queried again
                        // for this key. The mark lasts until LRU eviction or until refresh builds
                        // a new instance.
                        invalidTNCache.put(contactKey, tn);
                    }
                }
            }
        }
        
        return phoneContact;
    }
    
    /**
     * Provide share contact details via the {@link PhoneContact} for the given 
     * Email, this intakes any valid emails this returns available EmailID details
     *  on contact.
     * 
     * @param context
     * @param emailId
     * @return
     */
    public PhoneContact getContactByEmailAddress(Context context, String emailId) {
        
        PhoneContact emailContact = null;
        
        /* Addresses already known to have no contact are skipped; unknown ones are loaded once */
        if(!TextUtils.isEmpty(emailId) && invalidEmailCache.get(emailId) == null) {
            
                emailContact = contactsEmailCache.get(emailId);
                if(emailContact == null) {
                    loadEmailContacts(context, emailId);
                    emailContact = contactsEmailCache.get(emailId);
                    
                    if(emailContact == null) {
                        invalidEmailCache.put(emailId, emailId);
                    }
                }
        }
        
        return emailContact;
    }
    
    /**
     * This method provides shareable contact list cursor to send for the listing
     * component, this method intakes not only the available TNs but also available
     * valid email ids. Each contact is listed once, and TNs must have at least 10
     * characters, no post-dial portion and be valid numbers.
     * 
     * @param context
     * @return cursor of shareable contacts sorted by display name
     */
    public Cursor getShareableContacts(Context context) {
        
        Cursor contactCursor = null;
        
        MatrixCursor contactCursorMatrix = null;
        // The dummy column is always filled with an empty string.
        contactCursorMatrix = new MatrixCursor(new String[]{ "contact_id",
                                                             "display_name",
                                                             "id_value",
                                                             "dummy"});
        
        ArrayList<String> addedContent = new ArrayList<String>();
        ArrayList<ShareableContact> shareableCollection = new ArrayList<ShareableContact>();
        
        try {
            
            contactCursor = getEmailContactsCursor(context, null);
            if(contactCursor != null) {
                int contactIdIndex = contactCursor.getColumnIndex(Email.CONTACT_ID);
                int displayNameIndex = contactCursor.getColumnIndex(Email.DISPLAY_NAME_PRIMARY);
                int emailAddressIndex = contactCursor.getColumnIndex(Email.ADDRESS);
                
                while(contactCursor.moveToNext()) {
                    String contactId = contactCursor.getString(contactIdIndex);
                    String displayName = contactCursor.getString(displayNameIndex);
                    String emailId = contactCursor.getString(emailAddressIndex);
                    
                    if(ContactsUtil.isValidEmail(emailId)) {
                        
                        displayName = TextUtils.isEmpty(displayName) ? emailId : (displayName);
                        
                        // Emails are read before numbers, so a contact with a valid email is
                        // listed with its first valid email and its numbers are skipped. Each
                        // contains call scans the list, so the work grows with the square of the
                        // row count.
                        if(!addedContent.contains(contactId)) {
                            addedContent.add(contactId);
                            shareableCollection.add(new ShareableContact(contactId, displayName, emailId));
                        }
                    }
                }
                contactCursor.close();
            }
            
            contactCursor = getTNContactsCursor(context, null);
            if(contactCursor != null) {
                
                int contactIdIndex = contactCursor.getColumnIndex(Phone.CONTACT_ID);
                int displayNameIndex = contactCursor.getColumnIndex(Phone.DISPLAY_NAME);
                int phoneNumberIndex = contactCursor.getColumnIndex(Phone.NUMBER);
                String nxxSubScriberNumber;
                
                while(contactCursor.moveToNext()) {
                    String contactId = contactCursor.getString(contactIdIndex);
                    String displayName = contactCursor.getString(displayNameIndex);
                    String phoneNumber = contactCursor.getString(phoneNumberIndex);

                    /* Only TNs with at least 10 characters are listed, which leaves out
                     * short codes like 611 and emergency numbers like 911. */
                    if (phoneNumber.length() >= 10) {
                        
                        // A number with a pause or wait part is left out. For example,
                        // "5551234567,123" has the post-dial portion ",123".
                        nxxSubScriberNumber = PhoneNumberUtils.extractPostDialPortion(phoneNumber);
                        if(TextUtils.isEmpty(nxxSubScriberNumber)) {
                            if(ContactsCacheUtil.isValidNumber(phoneNumber)) {
                                
                                /* Fall back to the TN when the contact has no name */
                                displayName = TextUtils.isEmpty(displayName) ? phoneNumber : (displayName);
                                
                                if(!addedContent.contains(contactId)) {
                                    addedContent.add(contactId);
                                    shareableCollection.add(new ShareableContact(contactId, displayName, phoneNumber));
                                }
                            }
                        }
                    }
                }
                
                contactCursor.close();
            } 
            
            /* Sort shareable contacts by display name, ignoring case */
            Collections.sort(shareableCollection, new Comparator<ShareableContact>() {

                @Override
                public int compare(ShareableContact lhs, ShareableContact rhs) {
                    
                    // Never null: ShareableContact turns null names into empty strings, and empty
                    // names were already replaced by the email or number.
                    return lhs.displayName.compareToIgnoreCase(rhs.displayName);
                }
            });
            
            for(ShareableContact sharableContact : shareableCollection) {
                contactCursorMatrix.addRow(new Object[]{sharableContact.contactId, sharableContact.displayName, sharableContact.idValue, ""});
            }
        
        } finally {
            // Closes the last cursor if an exception left it open. Exceptions are not caught here
            // and reach the caller.
            if (contactCursor != null && !contactCursor.isClosed()) {
                contactCursor.close();
            }
        }
    
        return contactCursorMatrix;
    }
    
    /**
     * One listed row. Null fields become empty strings.
     */
    private static class ShareableContact {
        
        String contactId;
        String displayName;
        String idValue;
        
        public ShareableContact(String contactId, String displayName, String idValue) {
            this.contactId = contactId == null ? "" : contactId; 
            this.displayName = displayName == null ? "" : displayName;
            this.idValue = idValue == null ? "" : idValue;
        }
    }
}
