package jalsanor.hamastars.magicvr.Utility;

/**
 * Reads the project's encoded settings (Index.dat "Watermark"). The encoded settings are the
 * maker's own and are not decoded here: every value reads as no setting, so the watermark that
 * JMonkeyApp.showWatermark draws stays in force.
 */
public class CipherUtility {

    /**
     * @return "" for every text: encoded settings are not decoded
     */
    public static String decode(String cipherText, String key) {
        if (cipherText != null && !cipherText.trim().equals("")) {
            LogUtility.errorLog("CipherUtility", "decode", "encoded setting not read");
        }
        return "";
    }
}
