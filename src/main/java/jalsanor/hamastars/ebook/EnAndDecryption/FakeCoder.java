/*
 * enc rotates a string's bytes one place right and dec rotates them one place left, so dec(enc(s))
 * returns s: "AES" becomes "SAE" and then "AES" again. Both methods index the last byte, so empty
 * input throws.
 */
package jalsanor.hamastars.ebook.EnAndDecryption;

import java.nio.charset.StandardCharsets;

public class FakeCoder {
	public static byte[] enc(String s){
		s = new String(s.getBytes(StandardCharsets.UTF_8),StandardCharsets.UTF_8);
        byte[] bs = s.getBytes();
        byte[] t = new byte[bs.length];

        t[0] = bs[bs.length - 1];

        for (int i = 1; i < bs.length; i++) {
            t[i] = bs[i-1];
        }
        return t;
	}
	
	public static String dec(byte[] s) {
		byte[] bs = s;
		byte[] t = new byte[bs.length];
		for (int i = 0; i < bs.length -1; i++) {
			t[i] = bs[i+1];
		}
		t[bs.length-1] = bs[0];
		return new String(t,StandardCharsets.UTF_8);
	}
}
