/*
 * Builds the same Type/Content JSON text as TCPPackage for UDP messages, through
 * JSONUtility.hashMapToJsonObject. toString and toEncodedString give identical output. Content
 * added with addContent before encoding is included, and a repeated key overwrites the earlier
 * value. Unlike TCPPackage, it has no decoding counterpart.
 */
package jalsanor.hamastars.magicvr.Network;

import java.util.HashMap;

import jalsanor.hamastars.magicvr.Utility.JSONUtility;

public class UDPPackage {

    protected String packageType = "";
    protected HashMap<String, Object> packageContent = null;

    public UDPPackage(String packageType) {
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

}
