// Stub (replacement for the kobjects Base64 of ksoap2, not served): hands on to the platform
// android.util.Base64 (whitespace in the input is ignored, as in kobjects).
package org.kobjects.base64;

public class Base64 {
    public static byte[] decode(String string) {
        return android.util.Base64.decode(string, android.util.Base64.DEFAULT);
    }
}
