/*
 * Wraps a type string and a key/value content map into JSON text for TCP messages. Both toString
 * and toEncodedString put the two under the keys Type and Content and convert them through
 * JSONUtility.hashMapToJsonObject, so their output is identical. addContent calls must come before
 * encoding, and a repeated key replaces the earlier value. toDecodedString returns its input
 * unchanged.
 */
package jalsanor.hamastars.magicvr.Network;

import java.util.HashMap;

import jalsanor.hamastars.magicvr.Utility.JSONUtility;

public class TCPPackage {

    protected String packageType = "";
    protected HashMap<String, Object> packageContent = null;

    public TCPPackage(String packageType) {
        this.packageType = packageType;
        packageContent = new HashMap<>();
    }

    public void addContent(String key, Object value) {
        packageContent.put(key, value);
    }

    public String toString() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("Type", packageType);
        data.put("Content", packageContent);
        return JSONUtility.hashMapToJsonObject(data).toString();
    }

    public String toEncodedString() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("Type", packageType);
        data.put("Content", packageContent);
        return JSONUtility.hashMapToJsonObject(data).toString();
    }

    public static String toDecodedString(String data) {
        return data;
    }

}
