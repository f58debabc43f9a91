package net.taldalor.xfinityshare.utilities;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import net.taldalor.xfinityshare.service.RefreshContactsService;

/** 
 * 
 * Utilities for interacting with contacts frequently, lookups go through the
 * contacts cache instead of querying the phone book each time.
 *
 */
public class ContactsCacheUtil {
 
    private static final String TAG = ContactsCacheUtil.class.getSimpleName();
    
    /**
     * Format a number into the global dialup format - no extensions (x) to process,
     * with international format with country code specific
     * 
     * @param contactTN
     * @return the formatted number, or the input when it can't be parsed
     */
    public static String convertToCachePhoneNumber(String contactTN) {
        // If the call throws NumberParseException, the input comes back unchanged, so the result is not always in the
        // "+"-prefixed form.
        try {
            PhoneNumber p = PhoneNumberUtil.getInstance().parse(contactTN, "US");
            contactTN = new StringBuilder("+").append(p.getCountryCode()).append(p.getNationalNumber()).toString();
        } catch (NumberParseException e) {
        }
        return contactTN;
    }
    
    /**
     * Provides normalized TN from the given string.
     * 
     * @param tn - string may phone number or random strings
     * @return Normalized TN, or null when the TN is empty or not a phone number.
     */
    public static String getNormalizedPhoneNumber(String tn) {
        // The "+" form is built from the original tn. Only the phone-number check uses the text
        // with formatting removed.
        return TextUtils.isEmpty(tn) ? null :
                    TelephoneNumberUtils.isPhoneNumber(TelephoneNumberUtils.removeTNFormatting(tn)) ? convertToCachePhoneNumber(tn) : null;
    }
    
    /**
     * Indicate that given TN, parsed with "US" as default region, matches the
     * metadata of its region, like country code and number patterns.
     * 
     * @param contactTN
     * @return <code>true</code> if the TN is valid, otherwise <code>false</code>
     */
    public static boolean isValidNumber(String contactTN) {
        try {
            final PhoneNumber phone = PhoneNumberUtil.getInstance().parse(contactTN, "US");
            
            // Valid when the number's region has metadata and the number matches one of its
            // number types.
            return PhoneNumberUtil.getInstance().isValidNumber(phone);
        } catch (NumberParseException e) {
            // Error occurs while TN parsing
        }
        
        return false;
    }
    
    /**
     * Provides phone contact details from the given input TN via the available
     * phone contact cache.
     * <p>
     * This call doesn't block: when the cache is empty it only starts a service
     * to load the cache and returns <code>null</code>.
     * </p>
     * Below are the cache loaded and retrievable conditions:
     * <ul>- Contacts permission level is READ_CONTACTS</ul>
     * <ul>- Refresh contacts service is not running</ul>
     * <ul>- Cache is not empty</ul>
     * 
     * @param context
     * @param contactTN
     * @return the matched contact, or <code>null</code>
     */
    public static PhoneContact getContactByPhoneNumber(Context context, String contactTN) {
        
        PhoneContact contact = null;
        
        // A null result doesn't mean the contact is unknown. It is also returned without
        // READ_CONTACTS, while RefreshContactsService runs, and on the call that starts the
        // service.
        if(!PermissionUtil.hasSelfPermission(context, Manifest.permission.READ_CONTACTS)) {
            Log.d(TAG, "Contacts permission not granted.. Skipping");
        } else if (RefreshContactsService.isServiceRunning()) {
            Log.d(TAG, "Refresh contact service is being processed, return null");
        } else if (ContactsCache.isCacheEmpty()) {
            Log.d(TAG, "Cache is empty, refreshing contacts");
            RefreshContactsService.startService(context);
        } else {
            // Reached only after isCacheEmpty returned false, so getInstance normally returns the
            // existing instance without loading.
            ContactsCache phoneContactsCache = ContactsCache.getInstance(context);
            contact = phoneContactsCache.getContactByPhoneNumber(context, contactTN);
        }
        
        return contact;
    }

    /**
     * Provides phone contact details from the given input email address via the
     * available contact cache.
     * <p>
     * This call doesn't block: when the cache is empty it only starts a service
     * to load the cache and returns <code>null</code>.
     * </p>
     * Below are the cache loaded and retrievable conditions:
     * <ul>- Contacts permission level is READ_CONTACTS</ul>
     * <ul>- Refresh contacts service is not running</ul>
     * <ul>- Cache is not empty</ul>
     *
     * @param context
     * @param contactEmailAddress
     * @return the matched contact, or <code>null</code>
     */
    public static PhoneContact getContactByEmailAddress(Context context, String contactEmailAddress) {

        PhoneContact contact = null;

        // Same checks in the same order as getContactByPhoneNumber, with the same null cases.
        if(!PermissionUtil.hasSelfPermission(context, Manifest.permission.READ_CONTACTS)) {
            Log.d(TAG, "Contacts permission not granted.. Skipping");
        } else if (RefreshContactsService.isServiceRunning()) {
            Log.d(TAG, "Refresh contact service is being processed, return null");
        } else if (ContactsCache.isCacheEmpty()) {
            Log.d(TAG, "Cache is empty, refreshing contacts");
            RefreshContactsService.startService(context);
        } else {
            ContactsCache phoneContactsCache = ContactsCache.getInstance(context);
            contact = phoneContactsCache.getContactByEmailAddress(context, contactEmailAddress);
        }

        return contact;
    }
}
