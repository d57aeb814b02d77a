// Declaration of a RPC internal that DelegatingAdapter names.
package rpcinternal;

public class StreamState {
    public Listener listener;
    public Object stateId;

    public interface Listener {
        void onStateChanged(Object stateId, boolean enabled);
    }
}
