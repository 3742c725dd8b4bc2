/*
 * Reversible byte masking stored as Base64 text. XEncode prepends a key byte, XORs every content
 * byte with it and Base64-encodes the result. XDecode reads the first byte as the key and reverses
 * the masking.
 */
package jalsanor.hamastars.ebook.EnAndDecryption;

import android.os.Environment;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class XCoder {
	
	/**
	 * 計算XEncode
	 */
	public static String XEncode(String content){
		String returnString = null;
		try{
			content = new String(content.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
		 
			byte[] contentBytes = content.getBytes();
			byte[] XencodeBytes = new byte[contentBytes.length + 1];
			
			// The key byte is 1. For example, "AB" (0x41, 0x42) becomes 0x01, 0x40, 0x43, which
			// Base64-encodes as "AUBD".
			XencodeBytes[0] = (byte)((Integer.parseInt(FakeCoder.dec(FakeCoder.enc((Environment.getExternalStorageDirectory().toString()+"1").replace(Environment.getExternalStorageDirectory().toString(), ""))))&0xff) ); 
			
			for (int i=1; i<XencodeBytes.length; i++){
				XencodeBytes[i] = (contentBytes[i-1]);
				XencodeBytes[i] = (byte) (XencodeBytes[i] ^ XencodeBytes[0]);
			}
			
			returnString = Base64.encodeToString(XencodeBytes, Base64.DEFAULT);
		}catch (Exception e){
			 // Evaluates to a single space, which is returned when encoding fails.
			 returnString = FakeCoder.dec( FakeCoder.enc((Environment.getExternalStorageDirectory().toString()+" ").replace(Environment.getExternalStorageDirectory().toString(), "")));
		}
		
		return returnString;
	}
	/**
	 * 將輸入的字串進行解碼，並回傳解碼後的字串
	 * @return 解碼後的字串
	 */
	public static String XDecode(String source){
		String returnString = "";
		try{
			byte[] sourceBytes = Base64.decode(source, Base64.DEFAULT);
			// Empty or undecodable input throws either here or in decode, and the catch leaves the
			// result as "".
			byte[] returnBytes = new byte[sourceBytes.length -1 ];
			for (int i=1; i<sourceBytes.length; i++){
				sourceBytes[i] = (byte) (sourceBytes[i] ^ sourceBytes[0]);
				returnBytes[i-1] = (sourceBytes[i]);
			}
			returnString = new String(returnBytes, StandardCharsets.UTF_8);
		}catch (Exception e){
			
		}
		return returnString;
	}

}
