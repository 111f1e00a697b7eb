// Stand-in for the standalone Decoder.BASE64Encoder class, which no registry serves: encodes with
// java.util.Base64.
package Decoder;

public class BASE64Encoder {
    public String encode(byte[] data) {
        // Gives one unbroken line, where the standalone encoder breaks lines every 76 characters.
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
