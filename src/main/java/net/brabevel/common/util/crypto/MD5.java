package net.brabevel.common.util.crypto;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public class MD5 {
	private static String toBase64(byte[] hash) {
		return Base64.encodeToString(hash, Base64.NO_WRAP);
	}

	/**
	 * Returns the Base64-encoded MD5 sum for the file at the given path. If the
	 * MD5 could not be calculated for some reason, returns null.
	 **/
	public static String getHash(String path) {
		String result = null;
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		DigestInputStream dis = null;
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			fis = new FileInputStream(new File(path));
			bis = new BufferedInputStream(fis);
			dis = new DigestInputStream(bis, md);

			while (dis.read() != -1) ;

			result = toBase64(md.digest());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (fis != null)
					fis.close();
				if (bis != null)
					bis.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
