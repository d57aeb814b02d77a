// Declaration of a Rx subscription handle that DelegatingAdapter names.
package disposables;

public interface SubscriptionHandle {
}
