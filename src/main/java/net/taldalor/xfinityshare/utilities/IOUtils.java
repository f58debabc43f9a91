package net.taldalor.xfinityshare.utilities;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;


/**
 * Class containing some static utility methods.
 */
public final class IOUtils {

	/** TAG logging */
	private static final String TAG = IOUtils.class.getSimpleName();

	/**
	 * MD5 checksum
	 */
	private static final String MD5_CHECKSUM = "MD5";

	/**
	 * Encode type
	 */
	private static final String ENCODE_UTF_8 = "UTF-8";

	/**
	 * Buffer size for stream reads
	 */
	public static final int IO_BUFFER_SIZE = 8 * 1024;

	/**
	 * Encryption key
	 */
	public static final String CRYP_KEY = "CRYP_KEY_PLACEHOLDER";
	
	/**
	 * Defined constant String
	 */
	private static final String EMPTY_STRING = "";
	
	private IOUtils() {
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		org.apache.commons.io.IOUtils.copy(in, out);
	}

	public static void readFully(InputStream in, byte[] b, int off, int len) throws IOException {
		org.apache.commons.io.IOUtils.readFully(in, b, off, len);
	}

	/**
	 * Closing a stream
	 * 
	 * @param closeable
	 *          InputStream or OutputStream object
	 */
	public static void closeStream(Closeable closeable) {
		org.apache.commons.io.IOUtils.closeQuietly(closeable);
	}

	/**
	 * Function to convert an inputStream to a String
	 * 
	 * @param inputStream
	 * @return String
	 * @throws IOException
	 */
	public static String convertStreamToString(final InputStream inputStream) throws IOException {
		return org.apache.commons.io.IOUtils.toString(inputStream, ENCODE_UTF_8);
	}

	/**
	 * Function to convert an String to a inputStream
	 * 
	 * @param input
	 * @return InputStream
	 */
	public static InputStream convertStringToStream(final String input) {
		InputStream inputStream = null;

		try {
			// the library call declares no IOException
			if (false) {
				throw (IOException) null;
			}
			inputStream = org.apache.commons.io.IOUtils.toInputStream(input, ENCODE_UTF_8);
		} catch (IOException e) {
			// Reached only if the call above throws, and then the method returns null.
			Log.e(TAG, "Error converting input to String", e);
		}
		return inputStream;
	}

	/**
	 * Function to convert an inputStream to a byte array
	 * 
	 * @param inputStream
	 * @param size
	 *          - Byte array length
	 * @return byte array(Bytes from the stream)
	 */
	public static byte[] convertStreamToByteArray(final InputStream inputStream, final int size) {
		byte[] byteArray = null;

		try {
			// Returns null instead of throwing when the read fails; the failure is only logged.
			byteArray = org.apache.commons.io.IOUtils.toByteArray(inputStream, size);
		} catch (IOException e) {
			Log.w(TAG, "Error converting stream to byte array", e);
		}
		return byteArray;
	}

	/**
	 * Function to convert an inputStream to a byte array
	 * 
	 * @param inputStream
	 * @return byte array(Bytes from the stream)
	 */
	public static byte[] convertStreamToByteArray(final InputStream inputStream) {
		byte[] byteArray = null;

		try {
			// Returns null instead of throwing when the read fails; the failure is only logged.
			byteArray = org.apache.commons.io.IOUtils.toByteArray(inputStream);
		} catch (IOException e) {
			Log.w(TAG, "Error converting stream to byte array", e);
		}
		return byteArray;
	}

	/**
	 * Function to convert an file to a InputStream and then find the MD5 checksum of the file.
	 * 
	 * @param file
	 *          A file value
	 * @return byte array(MD5 digest)
	 * @throws NoSuchAlgorithmException
	 */
	public static byte[] getMD5Checksum(final File file) throws NoSuchAlgorithmException {

		MessageDigest md = MessageDigest.getInstance(MD5_CHECKSUM);
		DigestInputStream is = null;

		try {
			is = new DigestInputStream(new BufferedInputStream(new FileInputStream(file)), md);
			byte[] buffer = new byte[IO_BUFFER_SIZE];
			// Reading through the DigestInputStream is what feeds the digest. The buffer contents
			// are thrown away.
			while (is.read(buffer) != -1) {
				// no action
			}
		} catch (Exception e) {
			// Any failure, such as a missing file, is logged and no digest is returned.
			Log.e(TAG, e.getMessage(),e);
			return null;
		} finally {
			if (is != null) {				
				IOUtils.closeStream(is);
			}
		}

		return md.digest();
	}

	/**
	 * Function to convert a string to byte array and then find the MD5 checksum of the string.
	 * 
	 * @param data
	 *          A string value
	 * @return byte array(MD5 digest)
	 * @throws NoSuchAlgorithmException
	 */
	public static byte[] getMD5Checksum(final String data) throws NoSuchAlgorithmException {

		MessageDigest md = MessageDigest.getInstance(MD5_CHECKSUM);
		DigestInputStream is = null;
		try {
			is = new DigestInputStream(new ByteArrayInputStream(data.getBytes()), md);
			byte[] buffer = new byte[data.length()];
			while (is.read(buffer) != -1) {
				// No action
			}
		} catch (Exception ex) {
			// digest of what was read so far is returned
		} finally {
			if (is != null) {				
				IOUtils.closeStream(is);
			}
		}

		return md.digest();
	}

	/**
	 * ETag, converts byte array to hex.
	 * 
	 * @param md5
	 *          MD5 byte array
	 * @param useUpper
	 *          Use upper-case hex or lower-case
	 */
	public static String toHex(final byte[] md5, final boolean useUpper) {
		String formatString = (useUpper) ? "X" : "x";

		// A signum of 1 makes the bytes read as an unsigned magnitude, so a leading byte of 0x80
		// or above does not give a negative number.
		BigInteger bi = new BigInteger(1, md5);
		// The width is twice the byte count, which restores leading zeros. A 16-byte MD5 uses
		// "%032x" and always yields 32 characters.
		return String.format("%0" + (md5.length << 1) + formatString, bi);
	}

	/**
	 * Creates a MD5 checksum (aka ETag), then renders it as a hexadecimal string
	 * 
	 * @param context
	 * @param fileItem
	 * @param useUpper
	 * @return key string
	 */

	public static String getETagForFile(final Context context, final File fileItem,
			final boolean useUpper) {

		// Stays empty if MD5 is unavailable or the file cannot be read.
		String etag = EMPTY_STRING;

		try {
			byte[] md5 = IOUtils.getMD5Checksum(fileItem);
			if (md5 != null) {
				etag = toHex(md5, useUpper);
			}
		} catch (NoSuchAlgorithmException e) {
			// keep the empty default
		}
		return etag;
	}

	
	/**
	 * Creates a MD5 checksum of the given string, then renders it as a lower-case hexadecimal string
	 * 
	 * @param inputKey
	 * @return key string
	 */

	public static String getKeyFromPath(String inputKey) {

		// Stays empty only if MD5 is unavailable.
		String etag = EMPTY_STRING;

		try {
			etag = toHex(IOUtils.getMD5Checksum(inputKey), false);
		} catch (NoSuchAlgorithmException e) {
			// keep the empty default
		} 
		return etag;
	}	
	
	/**
	 * Check whether the primary external storage is removable.
	 * 
	 * @return true if the external storage is removable
	 */
	public static boolean isExternalStorageRemovable() {
		return Environment.isExternalStorageRemovable();
	}

	public static File getExternalCacheDir(final Context context) {
		return context.getExternalCacheDir();
	}

	/**
	 * Formats a byte count as a human readable string.
	 * 
	 * @param bytes
	 *          The byte count
	 * @param si
	 *          Use units of 1000 instead of 1024
	 * @param includeIECBinPrefix
	 *          Append "i" to the unit prefix when si is not set
	 * @return The formatted size
	 */
	public static String humanReadableByteCount(long bytes, boolean si, boolean includeIECBinPrefix) {
		int unit = si ? 1000 : 1024;
		// Values below one unit, negatives included, come back as a plain count, e.g. "999 B".
		if (bytes < unit) return bytes + " B";
		// Gives the power of the unit. For 1536 with si false, exp is 1.
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		// The "i" is added only when si is false, so includeIECBinPrefix has no effect in 1000
		// mode. For example, 1536 with the prefix flag gives "1.5 KiB".
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + ( !si ? ( includeIECBinPrefix ? "i" : "" ) : "" );
		// With si false, 1536 gives "1.5 KB". Long.MAX_VALUE reaches at most exp 6 ('E'), so
		// charAt stays in range.
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}
}
