/*
 * Builds the shared AES-CBC key, IV and ciphers from Config.AESKey, choosing the scheme by
 * Config.cipherVersion. Version "2" derives the key and IV from the uppercased MD5.MD5String hex
 * and uses PKCS7 padding. Any other version pads or cuts the raw key with selfKey and uses
 * NoPadding, so data lengths must then be multiples of 16. setCipherKey must run before a cipher
 * is built, and the static fields are shared by all callers.
 */
package jalsanor.hamastars.ebook.EnAndDecryption;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class CipherInit {
	private final static String DEV = "CipherInit";
	
	public static Cipher enCipher;
	public static SecretKeySpec keySpec;
	public static IvParameterSpec ivSpec;
	
	/**
	 * Replaces the static keySpec on every call, so the field always holds the spec from the
	 * latest call.
	 */
	public static SecretKeySpec getKeySpec(){
		if (Config.cipherVersion.equals("2")){ 
			keySpec = new SecretKeySpec(MD5.MD5String(Config.AESKey).toUpperCase().getBytes(),FakeCoder.dec(FakeCoder.enc((Environment.getExternalStorageDirectory().toString()+"AES").replace(Environment.getExternalStorageDirectory().toString(), ""))));
		}else {
			keySpec = new SecretKeySpec(selfKey(Config.AESKey).getBytes(),FakeCoder.dec(FakeCoder.enc((Environment.getExternalStorageDirectory().toString()+"AES").replace(Environment.getExternalStorageDirectory().toString(), ""))));
		}
		return keySpec;
	}
	
	public static IvParameterSpec getIvSpec(){
		if (Config.cipherVersion.equals("2")){ 
			ivSpec = new IvParameterSpec(MD5.MD5String(Config.AESKey).substring(8, 24).toUpperCase().getBytes());
		}else {
			ivSpec = new IvParameterSpec(selfKey(Config.AESKey).getBytes());
		}
		return ivSpec;
	}

	/**
	 * Creates a new decrypt cipher on each call. It returns null if getInstance fails and an
	 * uninitialised Cipher if init fails; both cases are only logged.
	 */
	public static Cipher getDeCipher() {
		Cipher cipher = null;
		try {
			if (Config.cipherVersion.equals("2")){ //MD5 Key
				cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			}else {
				cipher = Cipher.getInstance("AES/CBC/NoPadding");
			}
			cipher.init(Cipher.DECRYPT_MODE, getKeySpec(), getIvSpec());
		} catch (NoSuchAlgorithmException e) {
			DebugMessage.errorLog(DEV, "getDeCipher", "NoSuchAlgorithmException: "+e.toString());
		} catch (NoSuchPaddingException e) {
			DebugMessage.errorLog(DEV, "getDeCipher", "NoSuchPaddingException: "+e.toString());
		} catch (InvalidKeyException e) {
			DebugMessage.errorLog(DEV, "getDeCipher", "InvalidKeyException: "+e.toString());
		} catch (InvalidAlgorithmParameterException e) {
			DebugMessage.errorLog(DEV, "getDeCipher", "InvalidAlgorithmParameterException: "+e.toString());
		}
		return cipher;
	}

	@SuppressLint("TrulyRandom")
	public static Cipher getEnCipher() {
		// The cipher is built once and then reused, so later changes to Config.AESKey or
		// cipherVersion do not reach a cipher that is already cached.
		if (enCipher == null) {
			try {
				Cipher cipher;
				if (Config.cipherVersion.equals("2")){ //MD5 Key
					cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				}else { //NoPadding
					cipher = Cipher.getInstance("AES/CBC/NoPadding");
				}
				cipher.init(Cipher.ENCRYPT_MODE, getKeySpec(), getIvSpec());
				// This assignment happens only after init succeeds, so a failed attempt leaves
				// enCipher null and the next call tries again.
				enCipher = cipher;
		
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			}
		}
		return enCipher;
	}
	
	
	/**
	 * Pads the key with the digits i % 10 up to the next AES key length of 16, 24 or 32
	 * characters, or keeps its first 32 characters when longer. For example, "abc" has length 3,
	 * so i = 3..15 appends "3456789012345" to reach 16 characters; a 16-character key grows to 24.
	 */
	private static String selfKey(String content){
		String origonContent = new String(content);
		int num = origonContent.length();
		// Evaluates to "10", the modulus for the padding digits; the same prepend, replace and
		// round-trip pattern yields 0 and 32 below.
		String length = FakeCoder.dec(FakeCoder.enc((Environment.getExternalStorageDirectory().toString()+"10").replace(Environment.getExternalStorageDirectory().toString(), "")));
		
		if(num < 16){
			for(int i =num; i<16; i++){
				origonContent = origonContent + i%Integer.parseInt(length);
			}
		}else if(num < 24){
			for(int i =num; i<24; i++){
				origonContent = origonContent +i%Integer.parseInt(length);
			}
		}else if(num <32){
			for(int i =num; i<32; i++){
				origonContent = origonContent +i%Integer.parseInt(length);
			}
		}else{
			
			int a = Integer.parseInt(FakeCoder.dec(FakeCoder.enc((Environment.getExternalStorageDirectory().toString()+"0").replace(Environment.getExternalStorageDirectory().toString(), ""))));
			int b = Integer.parseInt(FakeCoder.dec(FakeCoder.enc((Environment.getExternalStorageDirectory().toString()+"32").replace(Environment.getExternalStorageDirectory().toString(), ""))));
			origonContent =content.substring(a, b);
		}
				
		return origonContent;
	}

	/**
	 * Only stores the key. An encrypt cipher already cached by getEnCipher keeps the old key.
	 */
	public static void setCipherKey(String cipherKey) {
		Log.d(DEV, DEV+".setCipherKey");
		Config.AESKey = cipherKey;
	}
	
}
