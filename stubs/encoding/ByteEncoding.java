// Declaration of a byte encoding that DelegatingAdapter names.
package encoding;

import java.util.Base64;

public class ByteEncoding {
    public static final ByteEncoding defaultEncoding = new ByteEncoding();

    public String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
