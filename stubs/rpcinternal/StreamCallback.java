// Declaration of a RPC internal that DelegatingAdapter names.
package rpcinternal;

public interface StreamCallback {
}
