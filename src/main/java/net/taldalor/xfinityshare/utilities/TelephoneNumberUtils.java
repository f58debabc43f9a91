/*
 * Helpers for telephone numbers built on Android's PhoneNumberUtils and libphonenumber. They strip
 * separators, split the network and post-dial portions, compare numbers, detect a few emergency
 * dial strings, cut US-style prefixed numbers down to 10 digits and format numbers for display.
 * Most helpers return the empty string or false for empty input instead of calling the platform.
 */
package net.taldalor.xfinityshare.utilities;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import org.apache.commons.lang3.StringUtils;

public class TelephoneNumberUtils {

	private static final String TAG = TelephoneNumberUtils.class.getSimpleName();

	private static final String E911 = "911";
	private static final String E1911 = "1911";
	private static final String E0911 = "0911";
	private static final String E1010 = "1010";
	public static final String US = "US";
	private static final String EMPTY_STRING = "";

	public static boolean isGlobalPhoneNumber(String number) {
		return PhoneNumberUtils.isGlobalPhoneNumber(number);
	}

	public static String removeTNFormatting(String tn) {
		return StringUtils.isEmpty(tn) ? EMPTY_STRING : PhoneNumberUtils.stripSeparators(tn);
	}
	
	public static String getNetworkPortionFromTN(String tn){
		return StringUtils.isEmpty(tn) ? EMPTY_STRING :  PhoneNumberUtils.extractNetworkPortion(tn);
	}
	
	public static String getPostDialPortionFromTN(String tn){
		String postRawDialPartionString = EMPTY_STRING;
		if(StringUtils.isEmpty(tn)){
			 postRawDialPartionString = EMPTY_STRING;
		}else{
			PhoneNumberUtils.isGlobalPhoneNumber(tn);
			postRawDialPartionString = PhoneNumberUtils.extractPostDialPortion(tn);
		}
		
		return postRawDialPartionString;
	}

	public static String convertKeyPadLetterstoDigits(String tn) {
		return StringUtils.isEmpty(tn) ? EMPTY_STRING : PhoneNumberUtils.convertKeypadLettersToDigits(tn);
	}

	public static boolean compare(String tn1, String tn2) {
		// If either number is empty the result is false, even when both are empty.
		return !StringUtils.isEmpty(tn1) && !StringUtils.isEmpty(tn2) && PhoneNumberUtils.compare(tn1, tn2);
	}

	public static boolean isEmergencyNumber(String phoneNumber) {

		boolean isEmergencyNumber = false;
		final int DIGITS_LENGTH = 3;
		final int THRESHOLD = 7;

		String fourDigits = EMPTY_STRING;
		String threeDigits = EMPTY_STRING;

		int phoneNumberLength = phoneNumber.length();

		// Strings of 7 or more characters count when they start with 1010 and end with 911, so
		// "1010911" and "10102220911" both match, while shorter strings skip this check.
		if (phoneNumberLength >= THRESHOLD) {
			fourDigits = phoneNumber.substring(0, DIGITS_LENGTH + 1);
			threeDigits = phoneNumber.substring(phoneNumberLength - DIGITS_LENGTH, phoneNumberLength);
			isEmergencyNumber = fourDigits.equalsIgnoreCase(E1010) && threeDigits.equalsIgnoreCase(E911);
		}

		// The short forms must match the whole string, so "9110" is not an emergency number.
		return E911.equalsIgnoreCase(phoneNumber) || E1911.equalsIgnoreCase(phoneNumber)
				|| E0911.equalsIgnoreCase(phoneNumber) || isEmergencyNumber;
	}
	
	public static String formatTnTo10Digits(String tn ){
		
		// Strips a leading 1, 01, +1 or 001 only when exactly 10 digits remain, for example
		// "+12125550100" (12 characters) becomes "2125550100"; any other length is returned
		// unchanged.
		return  (!StringUtils.isEmpty(tn)) && (((tn.length() == 11 && tn.startsWith("1"))) || (( tn.length() == 12 && tn.startsWith("01"))) || 
				( (tn.length() == 12 && tn.startsWith("+1"))) || (( tn.length() == 13 && tn.startsWith("001")))) ? tn.substring(tn.length()-10) : tn;
		
	} 
	
	public static boolean isPhoneNumber(String number){
		if (TextUtils.isEmpty(number)) {
			return false;
		}
		char[] c = new char[number.length()];
		number.getChars(0, number.length(), c, 0);
		// Every character must be a non-separator for PhoneNumberUtils, so "555-1234" fails
		// because of the hyphen.
		for (char individual : c) {
			if (!PhoneNumberUtils.isNonSeparator(individual)){
				return false;
			}
		}
		return true;
	}
	
	public static boolean isValidVideoCapablePhoneNumber(String tn) {

		// Requires at least 10 characters, no post-dial portion and approval from
		// ContactsCacheUtil.
		return (tn.length() >= 10) && TextUtils.isEmpty(PhoneNumberUtils.extractPostDialPortion(tn)) && (ContactsCacheUtil.isValidNumber(tn));

	}
	
	public static String formatTN(String input) {
		String formattedTelephoneNumber = EMPTY_STRING;
		if(!TextUtils.isEmpty(input)){
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			// Strings that libphonenumber considers possible for the US get national formatting,
			// such as "2125550100" to "(212) 555-0100"; anything else, like a name, only has its
			// first letter capitalized.
			if(isPhoneNumber(input) && phoneUtil.isPossibleNumber(input, US)){
				PhoneNumber number = null;
				try {  
					number = phoneUtil.parse(input.substring(0), US);
				} catch (NumberParseException e) {
					Log.e(TAG, e.getMessage(), e);
				}

				formattedTelephoneNumber = phoneUtil.format(number, PhoneNumberFormat.NATIONAL);
			}else{
				formattedTelephoneNumber = StringUtils.capitalize(input);
			}
		}
		
		return formattedTelephoneNumber;
	}
}
