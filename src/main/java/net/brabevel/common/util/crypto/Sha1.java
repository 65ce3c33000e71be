/*
 * Computes the SHA-1 digest of a string's default-charset bytes as lowercase hex or Base64, and
 * returns the empty string if the algorithm is unavailable.
 */
package net.brabevel.common.util.crypto;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1 {
	/**
	 *@function		:	SHA1값을 구한다.
	 *@param		:	String text : 변환할 문자열
	 *@return		:	String : 변환된 문자열
	 */
	public static String hash(String text) {
		try {
			MessageDigest md;
			md = MessageDigest.getInstance("SHA-1");

			md.update(text.getBytes());
			byte byteData[] = md.digest();
			String hex_hash = "";
			for (byte b : byteData) {
				// Each of the 20 digest bytes becomes two lowercase hex digits, giving 40
				// characters.
				hex_hash += String.format("%02x", b);
			}
			return hex_hash;
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String hash(String text, boolean base64Encode) {
		try {
			if (base64Encode) {
				MessageDigest md;
				md = MessageDigest.getInstance("SHA-1");
				md.update(text.getBytes());

				byte byteData[] = md.digest();
				// The 20-byte digest becomes 28 Base64 characters with no line break.
				return Base64.encodeToString(byteData, Base64.NO_WRAP);
			}
			else
				return hash(text);
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}
