// Declaration of a RPC client internal that DelegatingAdapter names.
package rpcclient;

import rpc.RequestMetadata;

public class StreamTransportState {
    public final Object lock = new Object();

    public static void start(StreamTransportState state, RequestMetadata headers, String path) {
    }
}
