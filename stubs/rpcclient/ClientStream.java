// Declaration of a RPC client internal that DelegatingAdapter names.
package rpcclient;

public class ClientStream {
    public Method method;
    public boolean useGet;
    public StreamTransportState transportState;

    public static class Method {
        public String fullName;
    }
}
