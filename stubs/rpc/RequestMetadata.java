// Declaration of a RPC internal that DelegatingAdapter names.
package rpc;

public interface RequestMetadata {
}
