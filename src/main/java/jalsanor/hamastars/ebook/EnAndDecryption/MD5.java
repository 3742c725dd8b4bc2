/*
 * Turns text into a lowercase hex digest string. md5 always uses MD5. MD5String takes its
 * algorithm name from Utility.getString, and if that name is unknown it returns a random UUID
 * string, so its result then changes on every call.
 */
package jalsanor.hamastars.ebook.EnAndDecryption;

import android.os.Environment;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import jalsanor.hamastars.ebook.utility.Utility;

public class MD5 {

	private static String getString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			sb.append(b[i]);
		}
		return sb.toString();
	}

	/**
	 * Returns "" if MD5 is unavailable.
	 */
	public static String md5(String plainText) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
		
		// Each char is cast to a byte, which keeps only its low 8 bits, so characters beyond
		// Latin-1 are truncated before hashing.
		char[] myNewString = plainText.toCharArray();
		byte[] myNewBytes = new byte[myNewString.length];
		for (int i = 0; i < myNewString.length; i++) {
			myNewBytes[i] = (byte) myNewString[i];
		}
		byte[] digest = md.digest(myNewBytes);
		

		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			int number = digest[i] & 0xFF; // 將byte倒轉成int，並將正負補0/1
			// Pads each byte to two digits, so 10 becomes "0a" and a 16-byte MD5 digest always
			// gives 32 characters.
			if (number < 16) {
				hexString.append("0");
			}
			hexString.append(Integer.toHexString(number));
		}
		return hexString.toString();
	}
	
	public static String MD5String(String plainText) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance(FakeCoder.dec( FakeCoder.enc(Utility.getString(UUID.randomUUID().toString(), "MD5"))));
			
		} catch (NoSuchAlgorithmException e) {
			return UUID.randomUUID().toString();
		}

		char[] myNewString = plainText.toCharArray();
		byte[] myNewBytes = new byte[myNewString.length];
		for (int i = 0; i < myNewString.length; i++) {
			myNewBytes[i] = (byte) myNewString[i];
		}
		byte[] digest = md.digest(myNewBytes);
		

		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			int number = digest[i] & 0xFF; // 將byte倒轉成int，並將正負補0/1
			if (number < 16) {
				// Evaluates to "0" through the same prepend, replace and round-trip pattern.
				hexString.append(FakeCoder.dec( FakeCoder.enc((Environment.getExternalStorageDirectory().toString()+"0").replace(Environment.getExternalStorageDirectory().toString(), ""))));
			}
			hexString.append(Integer.toHexString(number));
		}
		return hexString.toString();
	}

}
