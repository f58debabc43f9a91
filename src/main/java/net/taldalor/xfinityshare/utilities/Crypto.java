package net.taldalor.xfinityshare.utilities;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * The legacy codec that Encryptor.encodeLegacy/decodeLegacy wrap: AES with a 128-bit key taken from
 * the SHA-256 digest of the password, output as upper-case hex. The same password and text always
 * give the same output.
 */
final class Crypto {

	private static final String KEY_DIGEST = "SHA-256";
	private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";
	private static final int KEY_BYTES = 16;

	String encrypt(String password, String text) throws InvalidKeyException, NoSuchAlgorithmException,
			IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException {
		byte[] result = cipher(Cipher.ENCRYPT_MODE, password).doFinal(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder(result.length * 2);
		for (byte b : result) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}

	/**
	 * Expects the hex that encrypt returned for the same password; an odd-length or non-hex text
	 * throws IllegalArgumentException.
	 */
	String decrypt(String password, String hexText) throws InvalidKeyException, NoSuchAlgorithmException,
			IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException {
		if (hexText.length() % 2 != 0) {
			throw new IllegalArgumentException("Invalid encrypted text length");
		}
		byte[] data = new byte[hexText.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hexText.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(cipher(Cipher.DECRYPT_MODE, password).doFinal(data), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String password) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException {
		byte[] digest = MessageDigest.getInstance(KEY_DIGEST).digest(password.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, KEY_BYTES), "AES"));
		return cipher;
	}
}
