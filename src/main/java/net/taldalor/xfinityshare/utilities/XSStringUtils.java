/*
 * Static text helpers. One escapes a string for HTML by swapping reserved, typographic and Latin-1
 * characters for named entities, one builds a short initials label from a name, and one orders
 * dot-separated version strings. The methods share no state, and each calls a method on its String
 * arguments, so null input throws NullPointerException.
 */
package net.taldalor.xfinityshare.utilities;

import java.math.BigInteger;

/**
 * I this class are all function to use in string management.
 */
public class XSStringUtils {

	/**
	 * This function replace all the special characters of a string by his escape value.
	 *
	 * @param rawString
	 *
	 * @return String with all special chars replaced.
	 */
    public static String replaceSpecialCharacter(String rawString) {

        // "&" must be replaced first. If it ran later, it would re-escape the entities added
        // below, for example turning &quot; into &amp;quot;. A null rawString throws
        // NullPointerException.
        rawString = rawString.replaceAll("&", "&amp;");
        // The trademark sign is removed rather than escaped. Each pattern in this method is a
        // single character with no regex meaning, and no replacement holds $ or a backslash, so
        // replaceAll acts as a literal replace here. Adding a character such as ., $ or ( would
        // need escaping.
        rawString = rawString.replaceAll("\u2122", "");
        // These are the HTML-reserved characters besides the ampersand. The single quote is left
        // as it is.
        rawString = rawString.replaceAll("\"", "&quot;");
        rawString = rawString.replaceAll("<", "&lt;");
        rawString = rawString.replaceAll(">", "&gt;");
        // From here to the euro sign come typographic characters outside Latin-1: ligatures,
        // modifier accents, dashes, curly and low quotes, daggers, per mille and single angle
        // quotes.
        rawString = rawString.replaceAll("Œ", "&OElig;");
        rawString = rawString.replaceAll("œ", "&oelig;");
        rawString = rawString.replaceAll("Š", "&Scaron;");
        rawString = rawString.replaceAll("š", "&scaron;");
        rawString = rawString.replaceAll("Ÿ", "&Yuml;");
        rawString = rawString.replaceAll("ˆ", "&circ;");
        rawString = rawString.replaceAll("˜", "&tilde;");
        rawString = rawString.replaceAll("–", "&ndash;");
        rawString = rawString.replaceAll("—", "&mdash;");
        rawString = rawString.replaceAll("‘", "&lsquo;");
        rawString = rawString.replaceAll("’", "&rsquo;");
        rawString = rawString.replaceAll("‚", "&sbquo;");
        rawString = rawString.replaceAll("“", "&ldquo;");
        rawString = rawString.replaceAll("”", "&rdquo;");
        rawString = rawString.replaceAll("„", "&bdquo;");
        rawString = rawString.replaceAll("†", "&dagger;");
        rawString = rawString.replaceAll("‡", "&Dagger;");
        rawString = rawString.replaceAll("‰", "&permil;");
        rawString = rawString.replaceAll("‹", "&lsaquo;");
        rawString = rawString.replaceAll("›", "&rsaquo;");
        rawString = rawString.replaceAll("€", "&euro;");
        // From here on come Latin-1 characters from ¡ to þ in code-point order, each mapped to its
        // named entity. Characters not listed, such as ÿ or «, pass through unchanged.
        rawString = rawString.replaceAll("¡", "&iexcl;");
        rawString = rawString.replaceAll("¢", "&cent;");
        rawString = rawString.replaceAll("£", "&pound;");
        rawString = rawString.replaceAll("¤", "&curren;");
        rawString = rawString.replaceAll("¥", "&yen;");
        rawString = rawString.replaceAll("¦", "&brvbar;");
        rawString = rawString.replaceAll("§", "&sect;");
        rawString = rawString.replaceAll("¨", "&uml;");
        rawString = rawString.replaceAll("©", "&copy;");
        rawString = rawString.replaceAll("ª", "&ordf;");
        rawString = rawString.replaceAll("¬", "&not;");
        rawString = rawString.replaceAll("®", "&reg;");
        rawString = rawString.replaceAll("¯", "&macr;");
        rawString = rawString.replaceAll("°", "&deg;");
        rawString = rawString.replaceAll("±", "&plusmn;");
        rawString = rawString.replaceAll("²", "&sup2;");
        rawString = rawString.replaceAll("³", "&sup3;");
        rawString = rawString.replaceAll("´", "&acute;");
        rawString = rawString.replaceAll("µ", "&micro;");
        rawString = rawString.replaceAll("¶", "&para;");
        rawString = rawString.replaceAll("·", "&middot;");
        rawString = rawString.replaceAll("¸", "&cedil;");
        rawString = rawString.replaceAll("¹", "&sup1;");
        rawString = rawString.replaceAll("º", "&ordm;");
        rawString = rawString.replaceAll("»", "&raquo;");
        rawString = rawString.replaceAll("¼", "&frac14;");
        rawString = rawString.replaceAll("½", "&frac12;");
        rawString = rawString.replaceAll("¾", "&frac34;");
        rawString = rawString.replaceAll("¿", "&iquest;");
        rawString = rawString.replaceAll("À", "&Agrave;");
        rawString = rawString.replaceAll("Á", "&Aacute;");
        rawString = rawString.replaceAll("Â", "&Acirc;");
        rawString = rawString.replaceAll("Ã", "&Atilde;");
        rawString = rawString.replaceAll("Ä", "&Auml;");
        rawString = rawString.replaceAll("Å", "&Aring;");
        rawString = rawString.replaceAll("Æ", "&AElig;");
        rawString = rawString.replaceAll("Ç", "&Ccedil;");
        rawString = rawString.replaceAll("È", "&Egrave;");
        rawString = rawString.replaceAll("É", "&Eacute;");
        rawString = rawString.replaceAll("Ê", "&Ecirc;");
        rawString = rawString.replaceAll("Ë", "&Euml;");
        rawString = rawString.replaceAll("Ì", "&Igrave;");
        rawString = rawString.replaceAll("Í", "&Iacute;");
        rawString = rawString.replaceAll("Î", "&Icirc;");
        rawString = rawString.replaceAll("Ï", "&Iuml;");
        rawString = rawString.replaceAll("Ð", "&ETH;");
        rawString = rawString.replaceAll("Ñ", "&Ntilde;");
        rawString = rawString.replaceAll("Ò", "&Ograve;");
        rawString = rawString.replaceAll("Ó", "&Oacute;");
        rawString = rawString.replaceAll("Ô", "&Ocirc;");
        rawString = rawString.replaceAll("Õ", "&Otilde;");
        rawString = rawString.replaceAll("Ö", "&Ouml;");
        rawString = rawString.replaceAll("×", "&times;");
        rawString = rawString.replaceAll("Ø", "&Oslash;");
        rawString = rawString.replaceAll("Ù", "&Ugrave;");
        rawString = rawString.replaceAll("Ú", "&Uacute;");
        rawString = rawString.replaceAll("Û", "&Ucirc;");
        rawString = rawString.replaceAll("Ü", "&Uuml;");
        rawString = rawString.replaceAll("Ý", "&Yacute;");
        rawString = rawString.replaceAll("Þ", "&THORN;");
        rawString = rawString.replaceAll("ß", "&szlig;");
        rawString = rawString.replaceAll("à", "&agrave;");
        rawString = rawString.replaceAll("á", "&aacute;");
        rawString = rawString.replaceAll("â", "&acirc;");
        rawString = rawString.replaceAll("ã", "&atilde;");
        rawString = rawString.replaceAll("ä", "&auml;");
        rawString = rawString.replaceAll("å", "&aring;");
        rawString = rawString.replaceAll("æ", "&aelig;");
        rawString = rawString.replaceAll("ç", "&ccedil;");
        rawString = rawString.replaceAll("è", "&egrave;");
        rawString = rawString.replaceAll("é", "&eacute;");
        rawString = rawString.replaceAll("ê", "&ecirc;");
        rawString = rawString.replaceAll("ë", "&euml;");
        rawString = rawString.replaceAll("ì", "&igrave;");
        rawString = rawString.replaceAll("í", "&iacute;");
        rawString = rawString.replaceAll("î", "&icirc;");
        rawString = rawString.replaceAll("ï", "&iuml;");
        rawString = rawString.replaceAll("ð", "&eth;");
        rawString = rawString.replaceAll("ñ", "&ntilde;");
        rawString = rawString.replaceAll("ò", "&ograve;");
        rawString = rawString.replaceAll("ó", "&oacute;");
        rawString = rawString.replaceAll("ô", "&ocirc;");
        rawString = rawString.replaceAll("õ", "&otilde;");
        rawString = rawString.replaceAll("ö", "&ouml;");
        rawString = rawString.replaceAll("÷", "&divide;");
        rawString = rawString.replaceAll("ø", "&oslash;");
        rawString = rawString.replaceAll("ù", "&ugrave;");
        rawString = rawString.replaceAll("ú", "&uacute;");
        rawString = rawString.replaceAll("û", "&ucirc;");
        rawString = rawString.replaceAll("ü", "&uuml;");
        rawString = rawString.replaceAll("ý", "&yacute;");
        rawString = rawString.replaceAll("þ", "&thorn;");

        // Each replaceAll rescans the whole string, so the work grows with the string length times
        // the more than one hundred listed characters.
        return rawString;
    }

	/**
	 * This function get the initials of a name string, ignoring blanks and take only the two first.
	 * Words made only of digits are taken whole.
	 *
	 * @param name 
	 *            : string that contains the name and last name with blanks between two words.
	 *
	 * @return String with at most the first two initials.
	 */
    public static String getInitial(String name) {
        // The label is built word by word and then cut to two characters, so the input "  john 42
        // smith" builds j42s and returns j4. Letter case is kept as written.
        String UserProfImgName = "";

        //Split Data based on whitespace
        String[] userProf = name.split("\\s+");

        for (String input : userProf) {
            // Leading whitespace makes split return an empty first element, which is skipped here.
            // Empty or blank input therefore returns an empty string.
            if (!input.isEmpty()) {
                if (input.matches("[0-9]+")) {
                    UserProfImgName = UserProfImgName + input;
                } else {
                    UserProfImgName = UserProfImgName + input.charAt(0);
                }
            }
        }
        // A result of one character or none is returned as built.
        if (UserProfImgName.length() >= 2) {
            UserProfImgName = UserProfImgName.substring(0, 2);
        }

        return UserProfImgName;
    }

	/**
	 * Compares dot-separated versions part by part, as numbers where both parts are digits and
	 * otherwise as text ignoring case; a missing part counts as "0".
	 */
    public static int compareVersions(String a, String b) {
        // split drops trailing empty parts, so "1." reads as "1" and then equals "1.0" through the
        // padding below.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            // Digit-only parts compare as BigInteger, so 1.10 ranks above 1.9, 01 equals 1, and
            // long digit runs cannot overflow. Any other pair compares as text, so 10 against 9a
            // is negative because 1 sorts before 9.
            int c = (x.matches("\\d+") && y.matches("\\d+"))
                    ? new BigInteger(x).compareTo(new BigInteger(y))
                    : x.compareToIgnoreCase(y);
            if (c != 0) {
                // Callers should use only the sign, since compareToIgnoreCase can return any
                // magnitude.
                return c;
            }
        }
        return 0;
    }
}
