/*
 * Provides RSA encryption and decryption with PKCS#1 padding for keys kept as Base64 strings,
 * key-pair generation, and 16-byte random keys with a byte-wise XOR. RSA_generateKeyPair emits the
 * public key in X.509 form and the private key in PKCS#8 form, which are the forms RSA_encrypt and
 * RSA_decrypt parse, so its output feeds them directly. The RSA_ and XOR methods print any
 * exception and return null rather than throw.
 */
package net.brabevel.common.util.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSA {
	/**
	 * Plain holder of the two Base64 key strings; the fields are public, so the getters are not
	 * the only way in.
	 */
	public static class RSAKeyPair {

		public RSAKeyPair(String rsaPublicKey, String rasPrivateKey) {
			m_rsaPublicKey = rsaPublicKey;
			m_rasPrivateKey = rasPrivateKey;
		}

		public String getRSAPrivateKey() {
			return m_rasPrivateKey;
		}

		public String getRSAPublicKey() {
			return m_rsaPublicKey;
		}

		public String m_rsaPublicKey;
		public String m_rasPrivateKey;
	}

	public static byte[] RSA_decrypt(byte[] encrypted, String strPrivateKey) {
		try {
			byte[] keyBytes = Base64.decode(strPrivateKey, Base64.DEFAULT);

			RSAPrivateKey privateKey = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
			// Uses the same padding as RSA_encrypt; ciphertext made with another key or padding
			// fails and yields null.
			Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);

			byte[] dest = cipher.doFinal(encrypted);
			return dest;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String RSA_decryptBase64Str(byte[] menc, String strPrivateKey) {
		byte[] dest = RSA_decrypt(menc, strPrivateKey);
		String result = null;
		if (dest == null) {
			return null;
		}
		try {
			// The decrypted bytes are read as UTF-8, so the plaintext must be UTF-8 text.
			result = new String(dest, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static byte[] RSA_encrypt(byte[] bytes, String strPublicKey) {
		try {
			byte[] publicKeyBytes = Base64.decode(strPublicKey, Base64.DEFAULT);

			RSAPublicKey pubKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKeyBytes));
			// With a 2048-bit key, PKCS#1 v1.5 padding allows at most 256 - 11 = 245 input bytes;
			// longer input fails and returns null.
			Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, pubKey);

			byte[] encrypted = cipher.doFinal(bytes);
			return encrypted;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String RSA_encryptedBase64Str(byte[] bytes, String strPublicKey) {
		byte[] menc = RSA_encrypt(bytes, strPublicKey);
		if (menc == null) {
			return null;
		}
		return Base64.encodeToString(menc, Base64.NO_WRAP);
	}

	public static RSAKeyPair RSA_generateKeyPair() {
		RSAKeyPair keyPair = null;
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(new RSAKeyGenParameterSpec(2048, new BigInteger("65537")));
			KeyPair rsaKeyPair = kpg.genKeyPair();

			String rsaPublicKey = Base64.encodeToString(rsaKeyPair.getPublic().getEncoded(), Base64.NO_WRAP);
			String rasPrivateKey = Base64.encodeToString(rsaKeyPair.getPrivate().getEncoded(), Base64.NO_WRAP);

			keyPair = new RSAKeyPair(rsaPublicKey, rasPrivateKey);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return keyPair;
	}

	public static byte[] SR_generatorKey() {
		SecureRandom sr = new SecureRandom();
		byte[] key = new byte[16];
		sr.nextBytes(key);

		return key;
	}

	public static byte[] XOR_encryptDecrypt(byte[] buff, byte[] key) {
		byte[] dest = null;
		try {
			// The mismatch is thrown and caught here, so the caller gets null. Applying the same
			// key twice restores the input: 0x5A ^ 0x0F = 0x55, and 0x55 ^ 0x0F = 0x5A.
			if (buff.length != key.length) {
				throw new Exception("buff and key length mismatch.");
			}
			dest = new byte[buff.length];

			for (int i = 0; i < buff.length; i++) {
				dest[i] = (byte) (buff[i] ^ key[i]);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			dest = null;
		}
		return dest;
	}

	/**
	 * 16 random bytes, sized to XOR a 16-byte buffer.
	 */
	public static byte[] XOR_generateKey() {
		SecureRandom sr = new SecureRandom();
		byte[] key = new byte[16];
		sr.nextBytes(key);

		return key;
	}
}
