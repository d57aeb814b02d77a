// Declaration of a web message that TaggedHolder names.
package webmsg;

public class WebMessageData {
    public final String data;
    public final byte[] arrayBuffer;

    public WebMessageData(String data) {
        this.data = data;
        this.arrayBuffer = null;
    }

    public WebMessageData(byte[] arrayBuffer) {
        this.data = null;
        this.arrayBuffer = arrayBuffer;
    }
}
