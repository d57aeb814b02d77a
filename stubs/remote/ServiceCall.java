// Declaration of a remote call that TaggedHolder and DelegatingAdapter implement.
package remote;

public interface ServiceCall {
    void accept(Object client, Object completionSource);
}
