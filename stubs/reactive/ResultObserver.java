// Declaration of a Rx single observer that DelegatingAdapter names.
package reactive;

public interface ResultObserver {
    void dispatchResult(disposables.SubscriptionHandle subscription);

    void onError(Throwable error);

    void onSuccess(Object value);
}
