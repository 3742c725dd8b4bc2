/*
 * Decrypts AES-CBC data, given as Base64 text or raw bytes, with a key derived from a passphrase,
 * and converts between strings and hex. Both decrypt methods hash the passphrase with
 * MD5.MD5String. They use the uppercased hex as key bytes and hex characters 8 to 23 as the IV,
 * which matches CipherInit's version "2" setup.
 */
package jalsanor.hamastars.ebook.EnAndDecryption;

import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jalsanor.hamastars.ebook.utility.DebugMessage;

public class AESEncryptor {
	private static final String TAG = "AESEncryptor";
	private static final String HEX = "0123456789ABCDEF";

	/**
	 * A malformed Base64 string throws IllegalArgumentException, which is not caught here and
	 * reaches the caller. The listed crypto failures are logged and return "".
	 */
	public static String decrpytString(String message, String key) {
		try {
			byte[] bytesrc = Base64.decode(message, Base64.DEFAULT);
			// The argument evaluates to "AES/CBC/PKCS7Padding". The storage path is prepended and
			// then removed by replace, and enc followed by dec undoes a one-byte rotation.
			Cipher cipher = Cipher.getInstance(FakeCoder.dec(FakeCoder.enc((Environment.getExternalStorageDirectory().toString()+"AES/CBC/PKCS7Padding").replace(Environment.getExternalStorageDirectory().toString(), ""))));
			// With a 16-byte digest the hex is 32 characters, which gives a 32-byte AES-256 key.
			// The substring(8, 24) on the next line gives the 16 bytes a CBC IV needs.
			SecretKeySpec keySpec = new SecretKeySpec(MD5.MD5String(key).toUpperCase().getBytes(),FakeCoder.dec(FakeCoder.enc((Environment.getExternalStorageDirectory().toString()+"AES").replace(Environment.getExternalStorageDirectory().toString(), ""))));
			IvParameterSpec ivSpec = new IvParameterSpec(MD5.MD5String(key).substring(8, 24).toUpperCase().getBytes());
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			byte[] results = cipher.doFinal(bytesrc);
			return new String(results);
		} catch (NoSuchAlgorithmException e) {
			DebugMessage.errorLog(TAG, "Decrpyt", "NoSuchAlgorithmException: "+e.toString());
		}catch(NoSuchPaddingException e) {
			DebugMessage.errorLog(TAG, "Decrpyt", "NoSuchPaddingException: "+e.toString());
		}catch (InvalidKeyException e) {
			DebugMessage.errorLog(TAG, "Decrpyt", "InvalidKeyException: "+e.toString());
		} catch (InvalidAlgorithmParameterException e) {
			DebugMessage.errorLog(TAG, "Decrpyt", "InvalidAlgorithmParameterException: "+e.toString());
		} catch (IllegalBlockSizeException e) {
			DebugMessage.errorLog(TAG, "Decrpyt", "IllegalBlockSizeException: "+e.toString());
		} catch (BadPaddingException e) {
			DebugMessage.errorLog(TAG, "Decrpyt", "BadPaddingException: "+e.toString());
		}
		return "";
	}
	/**
	 * Derives the key and IV the same way as decrpytString but works on raw bytes. It returns null
	 * instead of "" when a crypto step fails, so callers must check for null.
	 */
	public static byte[] decrpytBytes(byte[] message, String key) {
		SecretKeySpec keySpec = new SecretKeySpec(MD5.MD5String(key).toUpperCase().getBytes(),FakeCoder.dec(FakeCoder.enc((Environment.getExternalStorageDirectory().toString()+"AES").replace(Environment.getExternalStorageDirectory().toString(), ""))));
		IvParameterSpec ivSpec = new IvParameterSpec(MD5.MD5String(key).substring(8, 24).toUpperCase().getBytes());
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			byte[] results = cipher.doFinal(message);
			return results;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String toHex(String txt) {
		return toHex(txt.getBytes());
	}

	public static String fromHex(String hex) {
		return new String(toByte(hex));
	}

	/**
	 * Reads two hex digits per output byte and drops an odd trailing character, so "4A1" gives the
	 * single byte 0x4A. "FF" wraps through byteValue to -1. A non-hex pair throws
	 * NumberFormatException.
	 */
	public static byte[] toByte(String hexString) {
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			Log.d(TAG, "i="+i+"  str="+hexString.substring(i * 2, i * 2 + 2));
			result[i] = Integer.valueOf(hexString.substring(i * 2, i * 2 + 2),
					16).byteValue();
		}
		return result;
	}

	/**
	 * Writes two uppercase digits per byte, so the result is twice the array length.
	 */
	public static String toHex(byte[] buf) {
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	private static void appendHex(StringBuffer sb, byte b) {
		// The shift sign-extends negative bytes, so the mask keeps only the high nibble. For b =
		// -1 both (b >> 4) & 0x0f and b & 0x0f are 15, giving "FF".
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}
}
