package jalsanor.hamastars.magicvr.Utility;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the project's encoded settings (Index.dat "Watermark"): Base64 text of an
 * AES/ECB/PKCS5 block encrypted with a 16-character key.
 */
public class CipherUtility {

    /**
     * @return the plain text, or "" when the text is absent or cannot be read with the key
     */
    public static String decode(String cipherText, String key) {
        if (cipherText == null || cipherText.trim().equals("") || key == null) {
            return "";
        }
        try {
            byte[] data = Base64.decode(cipherText.trim(), Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtility.errorLog("CipherUtility", "decode", e.toString());
            return "";
        }
    }
}
