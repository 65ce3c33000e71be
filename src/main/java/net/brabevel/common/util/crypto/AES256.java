/*
 * Wraps the platform Cipher for AES over byte arrays, files and Base64 strings, and adds PBKDF2
 * password-to-key derivation and hex formatting. A String algorithm name picks the file cipher
 * mode through getTransformation, and encryption and decryption of a file must be given the same
 * name to round-trip. The key-wrapping helpers always use CBC, so getCryptKey and
 * getKeyFromCryptKey undo each other when given the same IV and password. The progress overload of
 * encrypt shares one static flag with setEncryptCancel, which can stop its copy loop between
 * buffers.
 */
package net.brabevel.common.util.crypto;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import net.brabevel.common.util.FileUtil;

public class AES256 {

	private static final boolean enabled = true;
	public static final int AES256_KEY_LEN = 32;
	public static final int AES128_KEY_LEN = 16;

	public static final int BUFFER_SIZE = (1024 * 8);

	/**
	 * Static, so it is shared by every caller of the class: the progress encrypt sets it before
	 * its loop and clears it after, and setEncryptCancel clears it to stop a running loop.
	 */
	private static boolean encrypting = false;

	public static final String ALGORITHM_AES256 = "aes256";
	public static final String ALGORITHM_AES128 = "aes128";

	static class Callbacks {

		public static final int RESULT_OK = 0;
		public static final int RESULT_FAILED = -1;

		public interface Callback0 {
			public abstract void onDone();
		}

		public interface Callback1 {
			public abstract void onDone(int nResult);
		}

		public interface Callback2 {
			public abstract void onDone(int nResult, Object arg1);
		}

		public interface Callback3 {
			public abstract void onDone(int nResult, Object arg1, Object arg2);
		}

		public interface Callback4 {
			public abstract void onDone(int nResult, Object arg1, Object arg2, Object arg3);
		}
	}

	private static final String CTR_TRANSFORMATION = "AES/CTR/NoPadding";
	private static final String CBC_TRANSFORMATION = "AES/CBC/PKCS7Padding";
	
	/**
	 * CTR needs no padding, so the output is as long as the input; the key length (16, 24 or 32
	 * bytes) sets the AES variant and the IV must be 16 bytes. Any failure is printed and returns
	 * null.
	 */
	public static byte[] AES128CTR_decrypt(byte[] data, byte[] key, byte[] iv) {
		try {

			Key decryptKey = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance(CTR_TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, decryptKey, new IvParameterSpec(iv));

			byte[] dest = cipher.doFinal(data);
			return dest;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static byte[] AES128CTR_encrypt(byte[] data, byte[] key, byte[] iv) {
		try {
			Key encryptKey = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance(CTR_TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, encryptKey, new IvParameterSpec(iv));

			byte[] dest = cipher.doFinal(data);
			return dest;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Example: null, "" or "aes256" give CBC with PKCS7 padding; "aes128", the getDefAlgorithm
	 * value, or any other string gives CTR with no padding.
	 */
	private static String getTransformation(String algorithm)
	{
		if ( TextUtils.isEmpty(algorithm) || algorithm.equals(ALGORITHM_AES256) )
			return CBC_TRANSFORMATION;
		
		return CTR_TRANSFORMATION;
	}
	
	/**
	 *@function		:	디스크 암호화 해제.
	 *@param		:	byte[] ivBytes : init vector
	 *@param		:	byte[] secretKey : 디스크 암호화 키
	 *@param		:	String srcPath : 암호화 파일 경로
	 *@param		:	String destPath : 디스크 파일 경로
	 *@return		:	boolean(true/false)
	 */
	public static boolean decrypt(byte[] ivBytes, byte[] secretKey, String algorithm, String srcPath, String destPath) throws Exception {
		
		// The algorithm name must match the one used to encrypt, because CBC and CTR output cannot
		// be read in the other mode. Exceptions propagate, so true only means the copy finished.
		if (enabled) {
			IvParameterSpec iv = new IvParameterSpec(ivBytes);
			SecretKeySpec skeySpec = new SecretKeySpec(secretKey, "AES");

			Cipher cipher = Cipher.getInstance(getTransformation(algorithm));

			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

			FileInputStream is = new FileInputStream(srcPath);
			FileOutputStream fos = new FileOutputStream(destPath);
			CipherOutputStream out = new CipherOutputStream(fos, cipher);

			int numRead = 0;
			byte[] buf = new byte[BUFFER_SIZE];
			while ((numRead = is.read(buf)) != -1) {
				out.write(buf, 0, numRead);
			}
			is.close();
			// Closing the CipherOutputStream runs the cipher's final step, which for CBC writes
			// the last block after checking and stripping the padding, and then closes the file
			// stream; without it the output is truncated.
			out.close();
		}

		return true;
	}
	
	public static String decryptKey(String ivStr, String strKey, String strSecretKey) {
		String result = "";
		try {
			// IV and key are the strings' raw default-charset bytes, so they must come to 16 bytes
			// and 16, 24 or 32 bytes; only the encrypted secret is Base64. Any failure returns the
			// empty string.
			byte[] secretKey = decryptKey(ivStr.getBytes(), strKey.getBytes(), Base64.decode(strSecretKey, Base64.DEFAULT));
			result = new String(secretKey, "UTF-8");
		}
		catch (Exception e) {}
		return result;
	}
	/**
	 *@function		:	AES 암호 해제.
	 *@param		:	byte[] strInitVector : init vector
	 *@param		:	byte[] strKey : 대칭키
	 *@param		:	byte[] encryptedSecretKey : 암호화된 디스크 암호화 키
	 *@return		:	byte[] --> 디스크 암호화 키
	 */
	public static byte[] decryptKey(byte[] strInitVector, byte[] strKey, byte[] encryptedSecretKey) throws Exception {
		byte[] decryptedSecretKey;

		IvParameterSpec iv = new IvParameterSpec(strInitVector);
		SecretKeySpec skeySpec = new SecretKeySpec(strKey, "AES");

		// Fixed to CBC whatever algorithm the files use; a wrong key or IV usually surfaces as a
		// padding exception thrown to the caller.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

		cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
		decryptedSecretKey = cipher.doFinal(encryptedSecretKey);

		return decryptedSecretKey;
	}

	/**
	 * Always CBC with PKCS7 padding, which matches decrypt given "aes256" or an empty name; it
	 * reports no progress and does not check the cancel flag.
	 */
	public static void encrypt(byte[] ivBytes, byte[] secretKey, String srcPath, String destPath) throws Exception {
		IvParameterSpec iv = new IvParameterSpec(ivBytes);
		SecretKeySpec skeySpec = new SecretKeySpec(secretKey, "AES");

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

		FileInputStream is = new FileInputStream(srcPath);
		FileOutputStream fos = new FileOutputStream(destPath);
		CipherOutputStream out = new CipherOutputStream(fos, cipher);

		int numRead = 0;
		byte[] buf = new byte[BUFFER_SIZE];
		while ((numRead = is.read(buf)) != -1) {
			out.write(buf, 0, numRead);
		}

		is.close();
		out.close();
	}

	/**
	 *@function		:	디스크 암호화 설정.
	 *@param		:	byte[] ivBytes : init vector
	 *@param		:	byte[] secretKey : 디스크 암호화 키
	 *@param		:	String srcPath : 암호화할 디스크 파일 경로
	 *@param		:	String destPath : 암호화된 파일 경로
	 */
	public static void encrypt(byte[] ivBytes, byte[] secretKey, String algorithm, String srcPath, String destPath, ProgressCallback callback) throws Exception {

		IvParameterSpec iv = new IvParameterSpec(ivBytes);
		SecretKeySpec skeySpec = new SecretKeySpec(secretKey, "AES");

		Cipher cipher = Cipher.getInstance(getTransformation(algorithm));
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

		FileInputStream is = new FileInputStream(srcPath);
		FileOutputStream fos = new FileOutputStream(destPath);
		CipherOutputStream out = new CipherOutputStream(fos, cipher);

		byte[] buf = new byte[BUFFER_SIZE];
		long totalRead = 0;
		long fileSize = FileUtil.getFileSize(srcPath);
		int numRead = 0;

		// Set just before the loop so that a cancel issued earlier does not stop this run; after a
		// cancel the loop exits before the next read, and the close below still finalizes the
		// partial output.
		encrypting = true;

		// setEncryptCancel() clears the flag to stop the loop early
		while (encrypting && (numRead = is.read(buf)) != -1) {
			out.write(buf, 0, numRead);
			totalRead += numRead;

			// Percent is bytes read over the file size: 8192 of 32768 bytes gives 25.0.
			if (callback != null)
				callback.onProgress(((float)totalRead / (float)fileSize) * 100, totalRead);
		}

		encrypting = false;

		is.close();
		out.close();
	}

	/**
	 * The IV and the key to wrap are Base64, and strSecretKey is a password that getSecretKey
	 * turns into a 32-byte AES key. getKeyFromCryptKey reverses this but takes the password second
	 * and the wrapped key third.
	 */
	public static String getCryptKey(String strInitVector, String strKey, String strSecretKey) throws Exception {
		byte[] ivBytes = Base64.decode(strInitVector.getBytes(), Base64.DEFAULT);
		byte[] keyBytes = Base64.decode(strKey.getBytes(), Base64.DEFAULT);
		byte[] encrytedKey = AES256.encryptKey(ivBytes, AES256.getSecretKey(strSecretKey.toCharArray()), keyBytes);
		return Base64.encodeToString(encrytedKey, Base64.NO_WRAP);
	}
	
	public static String getDefAlgorithm() {
		return ALGORITHM_AES128;
	}
	
	public static int getDefCryptKeyLen() {
		return AES128_KEY_LEN;
	}

	public static byte[] getKeyFromCryptKey(String strInitVector, String strKey, String strSecretKey) throws Exception {
		byte[] ivBytes = Base64.decode(strInitVector.getBytes(), Base64.DEFAULT);
		byte[] keyBytes = Base64.decode(strSecretKey, Base64.DEFAULT);
		return AES256.decryptKey(ivBytes, AES256.getSecretKey(strKey.toCharArray()), keyBytes);
	}

	public static byte[] getSecretKey(char[] password) throws Exception {
		// 1000 PBKDF2 iterations yielding 32 * 8 = 256 bits, so the returned key is 32 bytes long.
		PBEKeySpec pbeKeySpec = new PBEKeySpec(password, new byte[AES256_KEY_LEN], 1000, AES256_KEY_LEN * 8);
		SecretKey secretKey;
		// Only the factory algorithm name depends on the platform level; both branches use the
		// same spec.
		if (Build.VERSION.SDK_INT >= 19) {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit");
			secretKey = factory.generateSecret(pbeKeySpec);
		} else {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			secretKey = factory.generateSecret(pbeKeySpec);
		}
		return secretKey.getEncoded();
	}

	/**
	 *@function		:	대칭키를 AES로 암호화 함.
	 *@param		: 	strInitVector(in) : initVector
	 *@param		:	strKey(in): 대칭키
	 *@param		:	strSecretKey(in) : 대칭 암호화 키
	 *@return		: 	String  암호화된 키 문자열.
	 */
	public static String encryptKey(String strInitVector, String strKey, String strSecretKey) {
		String result = "";
		try {
			// Unlike getCryptKey, all three strings are taken as raw default-charset bytes, not
			// Base64 or a password.
			byte[] encrypted = encryptKey(strInitVector.getBytes(), strKey.getBytes(), strSecretKey.getBytes());
			result = Base64.encodeToString(encrypted, Base64.NO_WRAP);
		}
		catch (Exception e) {}
		return result;
	}

	/**
	 *@function		: 	AES 암호화.
	 *@param		: 	byte[] strInitVector(in) : init vector
	 *@param		:	byte[] strKey(in): 대칭키
	 *@param		:	byte[] strSecretKey(in) : 대칭 암호화 키
	 *@return		: 	byte[] 암호화 키
	 */
	@SuppressLint("TrulyRandom")
	public static byte[] encryptKey(byte[] strInitVector, byte[] strKey, byte[] strSecretKey) throws Exception {
		byte[] encryption;

		IvParameterSpec iv = new IvParameterSpec(strInitVector);
		SecretKeySpec skeySpec = new SecretKeySpec(strKey, "AES");

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
		encryption = cipher.doFinal(strSecretKey);
		return encryption;
	}

	public static String toHexString(byte[] buf) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			// Adding 256 forces three hex digits so substring(1) keeps a zero-padded pair: 0x0a
			// gives 266, "10a", "0a"; byte -1 gives 511, "1ff", "ff".
			int t = (((int) buf[i]) & 0xff) + 256;
			result.append(Integer.toHexString(t).substring(1));
		}
		return result.toString();
	}

	public static void setEncryptCancel() {
		encrypting = false;
	}
	
	/**
	 * total counts bytes read from the source, not cipher bytes written.
	 */
	public interface ProgressCallback {

		/**
		 * onProgress
		 * 
		 * @param percent
		 *            percent
		 * @param total
		 *            bytes processed so far
		 */
		public void onProgress(float percent, long total);
	}
}
