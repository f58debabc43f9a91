package net.taldalor.xfinityshare.utilities;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryptor class
 *
 */
public abstract class Encryptor {

	/** Algorithm */
	public static final String HMAC_ALGORITHM = "HmacSHA1";

	/**
	 * Abstract class which provides the methods to allow the app to encrypt and decrypt data.
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidAlgorithmParameterException 
	 * @throws UnsupportedEncodingException 
	 * 
	 * */
	protected abstract String encrypt(final String passwod, final String text) 
			throws UnsupportedEncodingException,
	InvalidAlgorithmParameterException, InvalidKeyException,
	NoSuchAlgorithmException, BadPaddingException,
	IllegalBlockSizeException, NoSuchPaddingException;
	/**
	 * Expects text in the form that encrypt(password, text) returns, with the same password.
	 */
	protected abstract String decrypt(final String password, final String text) 
			throws UnsupportedEncodingException, InvalidAlgorithmParameterException, 
	InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, 
	IllegalBlockSizeException, NoSuchPaddingException;

	/**
	 * Use old crypto implementation
	 * @throws NoSuchPaddingException 
	 * @throws BadPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeyException 
	 */
	public final String encodeLegacy(String text) throws InvalidKeyException, NoSuchAlgorithmException, 
			IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException {
		// A new Crypto is made on every call, keyed with the same master key that encrypt(String)
		// and decrypt(String) use.
		Crypto c = new Crypto();
		return c.encrypt(getMK(), text);
	}

	/**
	 * Use old crypto implementation
	 * @throws NoSuchPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws BadPaddingException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeyException 
	 */
	public final String decodeLegacy(String text) throws InvalidKeyException, NoSuchAlgorithmException,
	BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Crypto c = new Crypto();
		return c.decrypt(getMK(), text);
	}

	/**
	 * Get the master key to be used for all encryption
	 */
	static String getMK() {
		// Every master-key path reads this one value: encrypt(String), decrypt(String), the legacy
		// pair and getHMACHash. Changing it makes data written under the old value unreadable and
		// changes every HMAC.
		return new String("MASTER_KEY_PLACEHOLDER");
	}

	/**
	 * Created on the first getInstance call and then reused, so the key cache in mKeystore lasts
	 * as long as this static reference.
	 */
	private static PKCSEncryptor sEncryptor = null;

	/** Get instance method */
	public static Encryptor getInstance() {
		if (sEncryptor == null) {
			sEncryptor = new PKCSEncryptor();
		}
		return sEncryptor;
	}

	/**
	 * PKCS Encryptor implementation
	 *
	 */
	static final class PKCSEncryptor extends Encryptor {

		/** Logging constants */
		public static final String TAG = "PKCSEncryptor";
		/**
		 * Maps the hex of salt followed by the hex of the password to the derived key. Only the
		 * most recently derived key is kept.
		 */
		private HashMap<String, SecretKey> mKeystore = new HashMap<String, SecretKey>();
		private SecureRandom random = new SecureRandom();
		/**
		 * Base64 output never contains ']', so splitting on it recovers the three fields. split
		 * treats it as a regex, and a lone ']' there matches literally.
		 */
		private static String DELIMITER = "]";

		private void addSecretKeyToCache(final String seed, final SecretKey key) {
			mKeystore.clear();
			mKeystore.put(seed, key);
		}

		private SecretKey getCachedValue(final String seed) {
			return mKeystore.get(seed);
		}

		/**
		 * Derive key from password using PBKDF2
		 * @param salt
		 * @param password
		 * @return SecretKey
		 */
		private SecretKey deriveKeyPbkdf2(byte[] salt, final String password) {
			try {
				// The salt is always SALT_LENGTH bytes, which is 64 hex characters. That fixes
				// where the salt part of the cache key ends and the password part begins.
				String seed = new StringBuilder(toHex(salt)).append(toHex(password.getBytes("UTF-8"))).toString();
				SecretKey keyValue = getCachedValue(seed);

				if (keyValue == null) {
					// 1000 iterations producing 256 bits gives a 32-byte key, which makes the
					// cipher AES-256.
					PBEKeySpec keySpecs = new PBEKeySpec(password.toCharArray(), salt, ITERATION_COUNT, KEY_LENGTH);
					SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(PBKDF2_DERIVATION_ALGORITHM);
					byte[] keyBytes = keyFactory.generateSecret(keySpecs).getEncoded();
					keyValue = new SecretKeySpec(keyBytes, "AES");
					addSecretKeyToCache(seed, keyValue);
				}
				return keyValue;
			} catch (GeneralSecurityException e) {
				// Checked derivation and encoding failures reach callers as unchecked
				// RuntimeExceptions.
				throw new RuntimeException(e);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}

		private byte[] generateSalt() { 
			byte[] b = new byte[SALT_LENGTH]; 
			random.nextBytes(b); 
			return b; 
		}

		private byte[] generateIv(int size) { 
			byte[] b = new byte[size]; 
			random.nextBytes(b); 
			return b; 
		}

		/**
		 * Encrypt the data in plainText. 
		 * @param password 
		 * @param plainText
		 * @return base64 encoded text
		 * @throws InvalidKeyException 
		 * @throws NoSuchAlgorithmException 
		 * @throws NoSuchPaddingException 
		 * @throws IllegalBlockSizeException 
		 * @throws InvalidAlgorithmParameterException 
		 * @throws UnsupportedEncodingException 
		 */
		@Override
		protected final String encrypt(final String password, final String plainText)
				throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
				InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
				NoSuchPaddingException {

			// Each call uses a fresh random salt, so every encrypt misses the key cache and runs a
			// full derivation. The same input therefore encrypts to different output each time.
			byte[] salt = generateSalt();
			long timeBefore = System.currentTimeMillis();
			SecretKey key = deriveKeyPbkdf2(salt, password);
			long timeAfter = System.currentTimeMillis();
			Log.d(TAG, String.format("PBKDF2 key derivation for encryption took %d [ms].", timeAfter - timeBefore));

			Cipher ciph = Cipher.getInstance(CIPHER_ALGORITHM);
			// For AES the block size, and so the IV, is 16 bytes.
			byte[] iv = generateIv(ciph.getBlockSize()); 
			ciph.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			Log.d(TAG, "Cipher IV: " + ( ( ciph.getIV() == null ) ? null : toHex( ciph.getIV() ) ) );

			byte cipherText[] = ciph.doFinal(plainText.getBytes("UTF-8"));
			// The format is salt]iv]ciphertext, each part Base64 without line breaks. For example,
			// a 32-byte salt is 44 characters, a 16-byte IV is 24, and a 5-byte input padded to
			// one 16-byte block is 24.
			return String.format("%s%s%s%s%s", toBase64(salt), DELIMITER, toBase64(iv), DELIMITER, toBase64(cipherText));
		}

		/**
		 * Decrypt the base64 encoded data. 
		 * @param password
		 * @param cipherText
		 * @return The decrypted data
		 * @throws NoSuchPaddingException 
		 * @throws IllegalBlockSizeException 
		 * @throws BadPaddingException 
		 * @throws NoSuchAlgorithmException 
		 * @throws InvalidKeyException 
		 * @throws InvalidAlgorithmParameterException 
		 * @throws UnsupportedEncodingException 
		 */
		@Override
		protected final String decrypt(final String password, final String cipherText) 
				throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
				NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

			// Any input that does not split into exactly three fields is rejected before any key
			// is derived.
			String[] fields = cipherText.split(DELIMITER);
			if (fields.length != 3) {
				throw new IllegalArgumentException("Invalid encypted text format");
			}
			byte[] salt = fromBase64(fields[0]);
			byte[] iv = fromBase64(fields[1]);
			byte[] ciphertext = fromBase64(fields[2]);

			long timeBefore = System.currentTimeMillis();
			// Uses the salt stored in the message. The derived key comes from the cache when this
			// salt and password were the last ones derived in this instance.
			SecretKey key = deriveKeyPbkdf2(salt, password);
			long timeAfter = System.currentTimeMillis();
			Log.d(TAG, String.format("PBKDF2 key derivation for decryption took %d [ms].", timeAfter - timeBefore));

			Cipher ciph = Cipher.getInstance(CIPHER_ALGORITHM);
			ciph.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
			Log.d(TAG, "Cipher IV: " + toHex( ciph.getIV() ));

			byte[] plaintext = ciph.doFinal(ciphertext);
			// Decodes as UTF-8 to match the encoding used in encrypt.
			return new String(plaintext, "UTF-8");
		}

		private String toBase64(byte[] bytes) {
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		}

		private byte[] fromBase64(String base64) {
			return Base64.decode(base64, Base64.NO_WRAP);
		}

		private String toHex(byte[] bytes) {
			StringBuffer sb = new StringBuffer();
			for (byte b : bytes) {
				// Each byte becomes exactly two upper-case hex digits, so a 32-byte array gives 64
				// characters.
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		}

		private static int SALT_LENGTH = 32;
		private static int ITERATION_COUNT = 1000;
		private static int KEY_LENGTH = 256;
		public static final String PBKDF2_DERIVATION_ALGORITHM = "PBKDF2WithHmacSHA1";
		private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding"; 

	}

	/**
	 * This method takes the data packet and performs an HMAC SHA1 digest
	 * of the data packet.
	 *
	 * @param data The packet data to be hashed
	 * @return Returns hashed string
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	public static String getHMACHash(final String data)
			throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
		// The master key's UTF-8 bytes are the HMAC key. The 20-byte SHA1 result Base64-encodes to
		// 28 characters.
		final SecretKey key = new SecretKeySpec(Encryptor.getMK().getBytes("UTF-8"), HMAC_ALGORITHM);
		final Mac mac = Mac.getInstance(HMAC_ALGORITHM);
		mac.init(key);
		byte[] hmacbytes = mac.doFinal(data.getBytes("UTF-8"));
		return Base64.encodeToString(hmacbytes, Base64.NO_WRAP);
	}

	/**
	 * Encrypt the data using the master key
	 * @param data The data to be encrypted
	 * @return The encrypted data
	 * @throws InvalidKeyException 
	 * @throws NoSuchAlgorithmException 
	 * @throws NoSuchPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws InvalidAlgorithmParameterException 
	 * @throws UnsupportedEncodingException 
	 */
	public String encrypt(String data) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, 
 InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		// Uses the master key as the password, so only decrypt(String) or decrypt(getMK(), ...)
		// can read the result.
		return encrypt(getMK(), data);
	}

	/**
	 * Decrypt the data using the masterkey
	 * @param data The data to be decrypted
	 * @return The decrypted data
	 * @throws NoSuchPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws BadPaddingException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeyException 
	 * @throws InvalidAlgorithmParameterException 
	 * @throws UnsupportedEncodingException 
	 */
	public String decrypt(String data) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, 
 InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		return decrypt(getMK(), data);
	}
}
