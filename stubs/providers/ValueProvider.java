// Declaration of a value provider that DelegatingAdapter names.
package providers;

public interface ValueProvider {
    Object getCachedValue();
}
