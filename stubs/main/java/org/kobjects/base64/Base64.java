// Stand-in for the kobjects Base64 class (org.kobjects.base64), which no registry serves: encodes
// with java.util.Base64.
package org.kobjects.base64;

public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
