/*
 * Computes an MD5 hex digest of a string; one checked exception covers both a missing algorithm
 * and a missing encoding.
 */
package elmevan.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Tools {

	/**
	 * MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
	 */
	public static String md5(String text) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		byte[] bytes;
		try {
			bytes = digest.digest(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new NoSuchAlgorithmException(e);
		}
		StringBuilder sb = new StringBuilder(32);
		for (byte b : bytes) {
			// Each byte yields its high nibble, masked after the sign-extending shift, and then
			// its low nibble. Byte 0x0A gives 0a, so leading zeros stay and the result is always
			// 32 characters.
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}
